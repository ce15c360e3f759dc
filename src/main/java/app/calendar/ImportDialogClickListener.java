/*
 * Runs the follow-up action chosen in a sync result dialog. Each instance is built with a fixed
 * action id, and a click either starts an .ics import on the fragment or opens the calendar app
 * with the fragment's context.
 */
package app.calendar;

import android.content.DialogInterface;

import com.mitavan.studentcc.helpers.CalendarHelper;

public final class ImportDialogClickListener implements DialogInterface.OnClickListener {
    public final SessionMonitor fragment;
    public final int actionId;

    public ImportDialogClickListener(SessionMonitor fragment, int actionId) {
        this.actionId = actionId;
        this.fragment = fragment;
    }

    /**
     * The which argument is ignored, so the button pressed is known only through the action id
     * fixed in the constructor.
     */
    @Override // android.content.DialogInterface.OnClickListener
    public final void onClick(DialogInterface dialogInterface, int which) {
        int actionId = this.actionId;
        SessionMonitor fragment = this.fragment;
        // Only ids 1 and 3 open the device calendar. Ids 0, 2 and 4 import the events through the
        // .ics file, and so does every other id through the default branch, including 5.
        switch (actionId) {
            case 0: {
                int noFlags = SessionMonitor.NO_FLAGS;
                fragment.importViaIcs();
                return;
            }
            case 1: {
                int noFlags = SessionMonitor.NO_FLAGS;
                // requireContext throws once the fragment is detached, so a click that arrives
                // after that fails here instead of opening the calendar.
                CalendarHelper.openCalendar(fragment.requireContext());
                return;
            }
            case 2: {
                int noFlags = SessionMonitor.NO_FLAGS;
                fragment.importViaIcs();
                return;
            }
            case 3: {
                int noFlags = SessionMonitor.NO_FLAGS;
                CalendarHelper.openCalendar(fragment.requireContext());
                return;
            }
            case 4: {
                int noFlags = SessionMonitor.NO_FLAGS;
                fragment.importViaIcs();
                return;
            }
            default: {
                int noFlags = SessionMonitor.NO_FLAGS;
                fragment.importViaIcs();
                return;
            }
        }
    }
}
