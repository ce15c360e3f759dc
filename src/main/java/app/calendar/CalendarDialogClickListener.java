package app.calendar;

import android.content.DialogInterface;

/** "Open in Google Calendar" of the permission-denied dialog (CalendarCallback): the .ics import. */
public final class CalendarDialogClickListener implements DialogInterface.OnClickListener {
    public final SessionMonitor fragment;
    public final int action;

    public CalendarDialogClickListener(SessionMonitor fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        fragment.importViaIcs();
    }
}
