/*
 * Keeps CalendarFragment's month view in step with its tabs: selecting a tab or reselecting the
 * current one reads the month string at that tab's position in allEvents, clears the selected day
 * and the holiday-classes flag, and redraws through renderMonth.
 */
package app.calendar;

import com.google.android.material.tabs.TabLayout;

public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final CalendarFragment fragment;

    public TabSelectionListener(CalendarFragment fragment) {
        this.fragment = fragment;
    }

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public final void onTabReselected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        CalendarFragment fragment = this.fragment;
        // Positions at or past the end of allEvents are ignored, so a tab with no matching entry
        // changes nothing.
        if (position < fragment.allEvents.size()) {
            fragment.selectedMonth = (String) fragment.allEvents.get(tab.getPosition());
            // The day is reset to -1 on both the fragment and the adapter, and
            // notifyDataSetChanged redraws the day list before the new month renders.
            fragment.selectedDay = -1;
            fragment.showHolidayClasses = false;
            CalendarFragment.DayAdapter dayAdapter = fragment.dayAdapter;
            dayAdapter.selectedDay = -1;
            dayAdapter.notifyDataSetChanged();
            CalendarFragment.renderMonth(fragment, fragment.selectedMonth);
        }
    }

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public final void onTabSelected(TabLayout.Tab tab) {
        int position = tab.getPosition();
        CalendarFragment fragment = this.fragment;
        if (position < fragment.allEvents.size()) {
            fragment.selectedMonth = (String) fragment.allEvents.get(tab.getPosition());
            fragment.selectedDay = -1;
            fragment.showHolidayClasses = false;
            CalendarFragment.DayAdapter dayAdapter = fragment.dayAdapter;
            dayAdapter.selectedDay = -1;
            dayAdapter.notifyDataSetChanged();
            CalendarFragment.renderMonth(fragment, fragment.selectedMonth);
        }
    }

    @Override // com.google.android.material.tabs.TabLayout.OnTabSelectedListener
    public final void onTabUnselected(TabLayout.Tab tab) {
    }
}
