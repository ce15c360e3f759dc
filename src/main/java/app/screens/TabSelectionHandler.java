/*
 * Keeps the calendar screen's month in step with its tabs: selecting or reselecting a tab sets the
 * fragment's current month to the subscriptions entry at the tab's position, clears the selected
 * day in both the fragment and its day adapter, then redraws the month; unselecting does nothing.
 */
package app.screens;

import com.google.android.material.tabs.TabLayout;

public final class TabSelectionHandler implements TabLayout.OnTabSelectedListener {
    public final CalendarFragment fragment;

    public TabSelectionHandler(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTabReselected(TabLayout.Tab tab) {
        int tabPosition = tab.getPosition();
        // Tabs at or beyond the size of subscriptions are ignored, so with two entries a tab at
        // position 2 changes nothing.
        if (tabPosition < this.fragment.subscriptions.size()) {
            this.fragment.currentMonth = (String) this.fragment.subscriptions.get(tab.getPosition());
            this.fragment.selectedDay = -1;
            CalendarFragment.DayAdapter dayAdapter = this.fragment.dayAdapter;
            // Both selections are reset to -1 before notifyDataSetChanged so no day stays
            // highlighted in the newly shown month.
            dayAdapter.selectedDayNumber = -1;
            dayAdapter.notifyDataSetChanged();
            CalendarFragment.showMonth(this.fragment, this.fragment.currentMonth);
        }
    }

    @Override
    public final void onTabSelected(TabLayout.Tab tab) {
        int tabPosition = tab.getPosition();
        if (tabPosition < this.fragment.subscriptions.size()) {
            this.fragment.currentMonth = (String) this.fragment.subscriptions.get(tab.getPosition());
            this.fragment.selectedDay = -1;
            CalendarFragment.DayAdapter dayAdapter = this.fragment.dayAdapter;
            dayAdapter.selectedDayNumber = -1;
            dayAdapter.notifyDataSetChanged();
            CalendarFragment.showMonth(this.fragment, this.fragment.currentMonth);
        }
    }

    @Override
    public final void onTabUnselected(TabLayout.Tab tab) {
    }
}
