/*
 * Sets each tab's text from the titles list by tab index for a TabLayoutMediator and clears the
 * tab's tooltip. Variants 0 and 1 behave the same, while any other variant upper-cases the title.
 */
package app.calendar;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

public final class TabTitleConfigurator implements TabLayoutMediator.TabConfigurationStrategy {

    public final int variant;
    public final List titles;

    public TabTitleConfigurator(int i, List list) {
        this.variant = i;
        this.titles = list;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int i) {
        int variant = this.variant;
        List titles = this.titles;
        switch (variant) {
            case 0:
                // titles must hold a CharSequence at every tab index, and the default branch needs
                // a String there because it casts to String.
                tab.setText((CharSequence) titles.get(i));
                androidx.appcompat.widget.TooltipCompat.setTooltipText(tab.view, null);
                return;
            case 1:
                tab.setText((CharSequence) titles.get(i));
                androidx.appcompat.widget.TooltipCompat.setTooltipText(tab.view, null);
                return;
            default:
                // toUpperCase uses the default locale, so "Events" becomes "EVENTS".
                tab.setText(((String) titles.get(i)).toUpperCase());
                androidx.appcompat.widget.TooltipCompat.setTooltipText(tab.view, null);
                return;
        }
    }
}
