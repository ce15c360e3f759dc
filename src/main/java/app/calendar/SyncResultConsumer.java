/*
 * Closes the dialog it was built with as soon as a sync ends, then reports the outcome only while
 * the fragment is still attached. A failure becomes a long Toast with the throwable's message, and
 * a result picks one of three follow-up dialogs whose buttons are ImportDialogClickListener
 * instances bound to the same fragment with action ids 1 to 5.
 */
package app.calendar;

import android.content.DialogInterface;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.mitavan.studentcc.helpers.CalendarHelper;

/**
 * Handles the outcome of a calendar sync. Mode 0 receives an ExportResult, and any other mode
 * receives the failure Throwable.
 */
public final class SyncResultConsumer implements io.reactivex.rxjava3.functions.Consumer {
    public final SessionMonitor fragment;
    public final AlertDialog dialog;
    public final int mode;

    public SyncResultConsumer(SessionMonitor fragment, AlertDialog dialog, int mode) {
        this.mode = mode;
        this.fragment = fragment;
        this.dialog = dialog;
    }

    @Override // io.reactivex.rxjava3.functions.Consumer
    public final void accept(Object value) {
        int mode = this.mode;
        AlertDialog dialog = this.dialog;
        SessionMonitor fragment = this.fragment;
        if (mode != 0) {
            Throwable error = (Throwable) value;
            int noFlags = SessionMonitor.NO_FLAGS;
            // The dialog is dismissed only while it is still showing, and this happens whether or
            // not the fragment is still attached.
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
            // requireContext throws once the fragment is detached, so the isAdded check keeps a
            // late result from crashing, and the message is then dropped.
            if (fragment.isAdded()) {
                Toast.makeText(fragment.requireContext(), "Sync failed: " + error.getMessage(), Toast.LENGTH_LONG).show();
            }
            return;
        }
        // In mode 0 the value must be an ExportResult; anything else fails this cast before the
        // dialog is dismissed.
        CalendarHelper.ExportResult res = (CalendarHelper.ExportResult) value;
        int noFlags = SessionMonitor.NO_FLAGS;
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (fragment.isAdded()) {
            // insertedCount is shown as the number of events added. Its buttons map to action 1
            // (open calendar) and action 2 (reload events).
            if (res.success && res.insertedCount > 0) {
                String message = "Successfully added " + res.insertedCount + " academic events directly to " + res.calendarName + "!\n\nHolidays, instructional days, and exams are now on your calendar.";
                MaterialAlertDialogBuilder materialAlertDialogBuilder = new MaterialAlertDialogBuilder(fragment.requireContext());
                materialAlertDialogBuilder.setTitle("Google Calendar Synced");
                materialAlertDialogBuilder.setMessage(message);
                materialAlertDialogBuilder.setPositiveButton("Open Google Calendar", new ImportDialogClickListener(fragment, 1));
                materialAlertDialogBuilder.setNeutralButton("Import via .ics", new ImportDialogClickListener(fragment, 2));
                // A null listener leaves the Done button only closing the dialog.
                materialAlertDialogBuilder.setNegativeButton("Done", (DialogInterface.OnClickListener) null);
                materialAlertDialogBuilder.show();
            } else if (!res.success || res.duplicateCount <= 0 || res.duplicateCount != res.totalCount) {
                String reason = res.errorMessage;
                // A null errorMessage falls back to a generic reason.
                if (reason == null) {
                    reason = "Direct device sync could not write events to the calendar.";
                }
                new MaterialAlertDialogBuilder(fragment.requireContext()).setTitle("Import to Google Calendar").setMessage(reason + "\n\nYou can import the full academic calendar directly into Google Calendar with 1 tap.").setPositiveButton("Import into Google Calendar", new ImportDialogClickListener(fragment, 5)).setNegativeButton("Cancel", (DialogInterface.OnClickListener) null).show();
            } else {
                // Reached only with success, no inserted events, and duplicateCount above zero and
                // equal to totalCount; calendarName appears twice in the message.
                String alreadySyncedMessage = "All " + res.duplicateCount + " academic events are already present in " + res.calendarName + ".\n\nIf you don't see them in Google Calendar, ensure that " + res.calendarName + " is checked in Google Calendar's side drawer, or tap 'Re-import via .ics'.";
                MaterialAlertDialogBuilder alreadySyncedBuilder = new MaterialAlertDialogBuilder(fragment.requireContext());
                alreadySyncedBuilder.setTitle("Already Synced");
                alreadySyncedBuilder.setMessage(alreadySyncedMessage);
                alreadySyncedBuilder.setPositiveButton("Open Google Calendar", new ImportDialogClickListener(fragment, 3));
                alreadySyncedBuilder.setNeutralButton("Re-import via .ics", new ImportDialogClickListener(fragment, 4));
                alreadySyncedBuilder.setNegativeButton("Done", (DialogInterface.OnClickListener) null);
                alreadySyncedBuilder.show();
            }
        }
    }
}
