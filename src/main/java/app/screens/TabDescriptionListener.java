/*
 * Reapplies a tab's description on each layout change of the given view, setting it as the view's
 * content description and passing it with tab.view to h1.a.
 */
package app.screens;

import android.view.View;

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
    public final void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
        int index = HomeFragment.index;
        String[] strings = descriptions;
        int position = this.position;
        // position must be a valid index into descriptions, or every layout pass throws
        // ArrayIndexOutOfBoundsException.
        view.setContentDescription(strings[position]);
        androidx.appcompat.widget.h1.a(tab.view, descriptions[position]);
    }
}
