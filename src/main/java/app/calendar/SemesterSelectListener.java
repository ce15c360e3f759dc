/*
 * Applies the semester picked in a single-choice dialog. The chosen name is resolved against a
 * stored JSON map of names to ids and compared with the saved semester. When either differs, the
 * preferences are rewritten and per-semester caches, class alarms and widgets are refreshed.
 * Afterwards it always posts a "dataUpdated" fragment result and shows a toast. Only on a change
 * does it offer a sync, whose Sync Now button hands off to LogoutSyncDialogListener with action 1.
 */
package app.calendar;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.util.Iterator;

import org.json.JSONObject;

import app.home.SettingsFragment;
import app.listeners.DialogActionListener;
import app.sync.DatasetFreshness;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.MultiCallback;
import com.mitavan.studentcc.widgets.AttendanceWidget;
import com.mitavan.studentcc.widgets.TodayTimetableWidget;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;

/**
 * Listener for when a semester is selected in the dialog.
 * Handles preference and cache clearing when a new semester is selected.
 */
public final class SemesterSelectListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;
    public final String[] semesters;
    /**
     * One-element holder for the index checked in the dialog, written elsewhere and read at click
     * time. The which argument is ignored, so selection[0] must be a valid index into semesters.
     */
    public final int[] selection;

    public SemesterSelectListener(SettingsFragment fragment, String[] semesters, int[] selection) {
        this.fragment = fragment;
        this.semesters = semesters;
        this.selection = selection;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String newSemester = semesters[selection[0]];
        String trimmedNewSemester = newSemester != null ? newSemester.trim() : "";
        boolean semesterChanged = false;
        Context context = fragment.requireContext();
        if (context != null && newSemester != null) {
            Context appCtx = context.getApplicationContext();
            String nextSem = trimmedNewSemester;
            // A blank choice writes nothing and leaves semesterChanged false, but it still reaches
            // the toast below.
            if (!nextSem.isEmpty()) {
                SharedPreferences prefs = AppHelper.getAppPrefs(appCtx);
                // Both the saved and the new names are trimmed before comparison, so surrounding
                // spaces never count as a change.
                String previousSemesterClean = prefs.getString("semester", "");
                if (previousSemesterClean == null)
                    previousSemesterClean = "";
                previousSemesterClean = previousSemesterClean.trim();
                String resolvedSemesterId = "";
                String mappedSemester = nextSem;
                String previousSemCanonical = previousSemesterClean;
                String semesterMapJson = prefs.getString("semestersMapJson", "");
                // If there is no map, or it fails to parse, the trimmed choice is kept as the name
                // and no id is resolved.
                if (semesterMapJson != null
                        && !semesterMapJson.trim().isEmpty()) {
                    try {
                        JSONObject semesterMap = new JSONObject(semesterMapJson);
                        String directId;
                        if (semesterMap.has(nextSem)) {
                            directId = semesterMap.optString(nextSem, "");
                            mappedSemester = nextSem;
                            resolvedSemesterId = directId != null ? directId.trim() : "";
                        } else {
                            // Fall back to a case-insensitive match on the trimmed keys
                            Iterator<String> keys = semesterMap.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                if (key == null)
                                    continue;
                                // Example: the choice "winter semester" matches the key " Winter
                                // Semester ", so the stored name becomes "Winter Semester" and the
                                // id is that key's trimmed value.
                                if (key.trim().equalsIgnoreCase(nextSem)) {
                                    mappedSemester = key.trim();
                                    String id = semesterMap.optString(key, "");
                                    resolvedSemesterId = id != null ? id.trim() : "";
                                    break;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }
                String resolvedSemesterIdLocal = resolvedSemesterId;

                // A change means either a different name, or the same name with a non-empty id
                // that differs from the saved semesterID. With an empty id the name alone decides,
                // and re-picking the saved semester with its saved id is a no-op.
                semesterChanged = !mappedSemester.equals(previousSemCanonical)
                        || (!resolvedSemesterIdLocal.isEmpty() && !resolvedSemesterIdLocal
                                .equals(prefs.getString("semesterID", "")));
                if (semesterChanged) {
                    // Attendance totals are zeroed so that figures from the previous semester are
                    // not shown for the new one.
                    SharedPreferences.Editor editor = prefs
                            .edit()
                            .putString("semester", mappedSemester)
                            .putFloat("overallAttendance", 0f)
                            .putInt("attendedClasses", 0)
                            .putInt("totalClasses", 0);
                    if (!resolvedSemesterIdLocal.isEmpty()) {
                        editor.putString("semesterID", resolvedSemesterIdLocal)
                                .putString("semesterSubId", resolvedSemesterIdLocal)
                                .putString("last_vtop_semester_id", resolvedSemesterIdLocal)
                                .putString("last_vtop_semester_owner",
                                        AppHelper.getVerifiedUsername(appCtx));
                    } else {
                        // With no id, the old ids are dropped rather than left pointing at the
                        // previous semester; last_vtop_semester_owner is left as it was.
                        editor.remove("semesterID")
                                .remove("semesterSubId")
                                .remove("last_vtop_semester_id");
                    }
                    // commit writes synchronously, so the new semester is stored before the
                    // fragment result and the sync prompt below run.
                    editor.commit();
                    // Failures while clearing the snapshot and freshness stores are swallowed, so
                    // the semester switch itself still completes.
                    try {
                        appCtx.getSharedPreferences(
                                "academic_snapshot_scope",
                                Context.MODE_PRIVATE)
                                .edit()
                                .clear()
                                .commit();
                    } catch (Throwable ignored) {
                    }
                    try {
                        DatasetFreshness.getInstance();
                        // Clearing dataset_freshness_prefs means no freshness recorded for the
                        // previous semester carries over.
                        appCtx.getApplicationContext()
                                .getSharedPreferences("dataset_freshness_prefs", Context.MODE_PRIVATE)
                                .edit()
                                .clear()
                                .apply();
                    } catch (Throwable ignored) {
                    }
                    // Run the first task in the background and handle its completion on the main thread:
                    // the previous semester's class alarms are cancelled, then the widgets redrawn.
                    Completable backgroundWork = Completable.fromAction(() -> AppHelper.clearTimetableAlarms(appCtx))
                            .subscribeOn(Schedulers.io());
                    Completable completable = backgroundWork.observeOn(AndroidSchedulers.mainThread());
                    MultiCallback errorCallback = new MultiCallback(5);
                    // Widgets are redrawn on the main thread only after the alarms are cleared;
                    // errors go to errorCallback instead.
                    completable.subscribe(() -> {
                        TodayTimetableWidget.updateAll(appCtx);
                        AttendanceWidget.updateAll(appCtx);
                    }, errorCallback);
                }
            }
        }

        // Notify fragment to update the semester display immediately
        Bundle result = new Bundle();
        // newSemester is the untrimmed dialog entry, not the mapped name that was stored.
        String finalMessage = (semesterChanged ? "Semester changed to: " : "Current semester: ")
                + newSemester;
        // The bundle is empty, so the result key alone tells the fragment to reload its display.
        fragment.getParentFragmentManager().setFragmentResult("dataUpdated", result);

        // Show toast with appropriate message based on what changed
        Toast.makeText(fragment.requireContext(), finalMessage, Toast.LENGTH_SHORT).show();

        // Offer to sync data for the selected semester when it changed
        if (semesterChanged)
            new MaterialAlertDialogBuilder(fragment.requireContext()).setTitle("Semester Changed")
                .setMessage("Would you like to sync data for the new semester?")
                .setNegativeButton("Later", new DialogActionListener(6))
                .setPositiveButton("Sync Now", new LogoutSyncDialogListener(fragment, 1)).show();
    }
}
