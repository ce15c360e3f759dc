/*
 * Turns a dialog button press into one of two calendar actions on the fragment, using a fixed
 * action code set when the listener is built. SyncResultHandler wires codes 1 to 4 to its
 * sync-result dialog buttons and code 5 to its fallback import button.
 */
package app.screens;

import android.content.DialogInterface;

import app.core.CalendarHelper;

/**
 * Dialog button handler: actions 1 and 3 open the calendar app, every other action starts the .ics import.
 */
public final class FragmentActionClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final CalendarFragment fragment;

    public FragmentActionClickListener(CalendarFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        CalendarFragment fragment = this.fragment;
        // The dialog's which argument is ignored, so only the constructor's code picks the branch.
        // Codes 0, 2 and 4, and any other value such as 5, all start the .ics import.
        switch (this.action) {
            case 0:
                fragment.importViaIcs();
                break;
            case 1:
                // requireContext throws IllegalStateException if the fragment is no longer
                // attached when the button is pressed.
                CalendarHelper.openCalendarApp(fragment.requireContext());
                break;
            case 2:
                fragment.importViaIcs();
                break;
            case 3:
                CalendarHelper.openCalendarApp(fragment.requireContext());
                break;
            case 4:
                fragment.importViaIcs();
                break;
            default:
                fragment.importViaIcs();
                break;
        }
    }
}
