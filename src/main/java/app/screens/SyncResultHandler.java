/*
 * Finishes an asynchronous calendar sync. It closes the progress dialog and, if the fragment is
 * still attached, reports the outcome. A result object leads to one of three follow-up dialogs
 * whose buttons use FragmentActionClickListener codes, while an error leads to a long toast. One
 * class serves both callbacks, and the action code decides whether obj is read as a
 * CalendarOptions result or as a Throwable.
 */
package app.screens;

import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.core.CalendarHelper;
import reactive.ResultConsumer;
import text.MessageFormatter;

/**
 * Action 0 handles a sync result, any other action handles a sync error.
 */
public final class SyncResultHandler implements ResultConsumer {
    public final int action;
    /**
     * Dismissed on both the result path and the error path, so the spinner closes however the sync
     * ends.
     */
    public final AlertDialog progressDialog;
    public final CalendarFragment fragment;

    public SyncResultHandler(CalendarFragment fragment, AlertDialog progressDialog, int action) {
        this.action = action;
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public final void accept(Object obj) {
        Context context;
        MaterialAlertDialogBuilder materialAlertDialogBuilder;
        CalendarFragment fragment = this.fragment;
        AlertDialog alertDialog = this.progressDialog;
        switch (this.action) {
            case 0:
                // A result of any other type would throw ClassCastException here, before the
                // progress dialog is dismissed.
                CalendarHelper.CalendarOptions res = (CalendarHelper.CalendarOptions) obj;
                // The dismiss happens before the attachment check, so the progress dialog is
                // closed even when the fragment has already left the screen.
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                // requireContext below would throw if the fragment were detached, so the handler
                // returns quietly instead.
                if (!fragment.isAdded()) {
                    return;
                }
                // Chosen only when this sync wrote new events. For example, addedCount 12 produces
                // "Successfully added 12 academic events directly to" followed by the calendar
                // name.
                if (res.synced && res.addedCount > 0) {
                    materialAlertDialogBuilder = new MaterialAlertDialogBuilder(fragment.requireContext()).setTitle("Google Calendar Synced").setMessage(MessageFormatter.build(new StringBuilder("Successfully added ").append(res.addedCount).append(" academic events directly to "), res.calendarName, "!\n\nHolidays, instructional days, and exams are now on your calendar.")).setPositiveButton("Open Google Calendar", new FragmentActionClickListener(fragment, 1)).setNeutralButton("Import via .ics", new FragmentActionClickListener(fragment, 2)).setNegativeButton("Done", null);
                } else if (res.synced && res.totalCount > 0 && res.totalCount == res.presentCount) {
                    materialAlertDialogBuilder = new MaterialAlertDialogBuilder(fragment.requireContext()).setTitle("Already Synced").setMessage(MessageFormatter.build(new StringBuilder("All ").append(res.totalCount).append(" academic events are already present in ").append(res.calendarName).append(".\n\nIf you don't see them in Google Calendar, ensure that "), res.calendarName, " is checked in Google Calendar's side drawer, or tap 'Re-import via .ics'.")).setPositiveButton("Open Google Calendar", new FragmentActionClickListener(fragment, 3)).setNeutralButton("Re-import via .ics", new FragmentActionClickListener(fragment, 4)).setNegativeButton("Done", null);
                } else {
                    // Covers a failed sync and partial outcomes, such as synced with nothing added
                    // while presentCount is below totalCount. It shows errorMessage when one is
                    // set, otherwise a default line, and offers a single import button.
                    materialAlertDialogBuilder = new MaterialAlertDialogBuilder(fragment.requireContext()).setTitle("Import to Google Calendar").setMessage((res.errorMessage != null ? res.errorMessage : "Direct device sync could not write events to the calendar.") + "\n\nYou can import the full academic calendar directly into Google Calendar with 1 tap.").setPositiveButton("Import into Google Calendar", new FragmentActionClickListener(fragment, 5)).setNegativeButton("Cancel", null);
                }
                materialAlertDialogBuilder.show();
                break;
            default:
                Throwable e = (Throwable) obj;
                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }
                if (!fragment.isAdded()) {
                    return;
                }
                context = fragment.requireContext();
                // If the exception has no message, string concatenation shows "Sync failed: null".
                Toast.makeText(context, "Sync failed: " + e.getMessage(), Toast.LENGTH_LONG).show();
                break;
        }
    }
}
