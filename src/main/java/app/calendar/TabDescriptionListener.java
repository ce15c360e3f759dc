/*
 * On each layout change of its view, sets that view's content description and the tab's tooltip to
 * the description at the fixed position.
 */
package app.calendar;

import android.view.View;

import androidx.appcompat.widget.TooltipCompat;

import com.google.android.material.tabs.TabLayout;

public final class TabDescriptionListener implements View.OnLayoutChangeListener {
    public final String[] descriptions;
    public final int position;
    public final TabLayout.Tab tab;

    public TabDescriptionListener(String[] descriptions, int position, TabLayout.Tab tab) {
        this.descriptions = descriptions;
        this.position = position;
        this.tab = tab;
    }

    @Override
    public final void onLayoutChange(
        View v,
        int left,
        int top,
        int right,
        int bottom,
        int oldLeft,
        int oldTop,
        int oldRight,
        int oldBottom
    ) {
        // position must index into descriptions, or every layout pass throws
        // ArrayIndexOutOfBoundsException.
        v.setContentDescription(descriptions[position]);
        TooltipCompat.setTooltipText(tab.view, descriptions[position]);
    }
}
