/*
 * Adds nothing to ScheduleMessageItem except that getItemId returns 0 for every position.
 */
package app.calendar;

import app.ui.ScheduleMessageItem;

public final class StaticItemIdAdapter extends ScheduleMessageItem {
    @Override
    public final long getItemId(int position) {
        return 0L;
    }

    public StaticItemIdAdapter(int type, String message, ScheduleMessageItem.ScheduleMessageAction action) {
        super(type, message, action);
    }

}
