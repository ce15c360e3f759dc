/*
 * Action on the no-classes message card: onAction marks the day expanded in
 * DayTimetableAdapter.expandedDays and rebinds that page, so DayScheduleConsumer then shows the
 * regular classes.
 */
package app.ui;

import tk.fenrenix.vtopchennai.R;

public final class RevealRegularClassesAction implements ScheduleMessageItem.ScheduleMessageAction {
    public final DayTimetableAdapter adapter;
    public final int dayIndex;
    public final String dayName;

    public RevealRegularClassesAction(DayTimetableAdapter adapter, int dayIndex, String dayName) {
        this.adapter = adapter;
        this.dayIndex = dayIndex;
        this.dayName = dayName;
    }

    @Override
    public final String getTitle() {
        // For dayName Friday the title reads "View Friday classes".
        return "View " + this.dayName + " classes";
    }

    @Override
    public final int getLabelRes() {
        return R.string.no_classes;
    }

    @Override
    public final void onAction() {
        DayTimetableAdapter dayAdapter = this.adapter;
        int dayId = this.dayIndex;
        dayAdapter.expandedDays[dayId] = true;
        dayAdapter.notifyItemChanged(dayId);
    }
}
