/*
 * After each layout change of the view it is attached to, calls h1.a with the held tab's view and
 * null. kind selects a branch, but all three branches make the same call.
 */
package app.screens;

import android.view.View;

import androidx.appcompat.widget.h1;

import com.google.android.material.tabs.TabLayout;

public final class TabLayoutChangeListener implements View.OnLayoutChangeListener {
    public final int kind;
    /**
     * The tab whose view is passed on, fixed at construction.
     */
    public final TabLayout.Tab tab;

    public TabLayoutChangeListener(TabLayout.Tab tab, int i) {
        this.kind = i;
        this.tab = tab;
    }

    @Override
    public final void onLayoutChange(View view, int i, int i2, int i3, int i4, int i5, int i6, int i7, int i8) {
        // The other layout bounds are ignored; only the held tab is used.
        int i9 = this.kind;
        TabLayout.Tab tab = this.tab;
        switch (i9) {
            case 0:
                TabLayout.TabView tabView = tab.view;
                h1.a(tabView, null);
                return;
            case 1:
                TabLayout.TabView tabView2 = tab.view;
                h1.a(tabView2, null);
                return;
            default:
                TabLayout.TabView tabView3 = tab.view;
                h1.a(tabView3, null);
                return;
        }
    }
}
