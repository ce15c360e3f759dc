/*
 * Labels each tab that TabLayoutMediator creates with the entry in titles at the tab's position,
 * then calls h1.a with the tab's view and null. Kinds 0 and 1 use the title as given, and other
 * kinds uppercase it.
 */
package app.screens;

import androidx.appcompat.widget.h1;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.List;

public final class TabTitleConfigurator implements TabLayoutMediator.TabConfigurationStrategy {
    public final int kind;
    /**
     * Must hold at least as many entries as there are tabs, or list.get throws
     * IndexOutOfBoundsException.
     */
    public final List titles;

    public TabTitleConfigurator(int i, List list) {
        this.kind = i;
        this.titles = list;
    }

    @Override
    public final void onConfigureTab(TabLayout.Tab tab, int i) {
        int i2 = this.kind;
        List list = this.titles;
        switch (i2) {
            case 0:
                tab.setText((CharSequence) list.get(i));
                h1.a(tab.view, null);
                return;
            case 1:
                tab.setText((CharSequence) list.get(i));
                TabLayout.TabView tabView = tab.view;
                h1.a(tabView, null);
                return;
            default:
                // Needs String entries for this cast, and uppercases in the default locale, so
                // "notes" becomes "NOTES".
                tab.setText(((String) list.get(i)).toUpperCase());
                h1.a(tab.view, null);
                return;
        }
    }
}
