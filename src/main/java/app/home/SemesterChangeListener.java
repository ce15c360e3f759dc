/*
 * Handles the confirm click of a semester picker dialog. It reads the picked name and resolves it
 * against a JSON map of names to IDs kept in app preferences. When the name or the ID differs from
 * what is stored, it rewrites the semester keys, zeroes the attendance totals, clears two cached
 * preference files and starts a two-step AppContextTask chain. Every click then posts a
 * "dataUpdated" result to the parent fragment manager, shows a toast and offers an immediate sync
 * through SyncClickListener.
 */
package app.home;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import app.data.AnalyticsRegistry;
import app.dialogs.DismissListener;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.mitavan.studentcc.helpers.PreferencesHelper;

import java.util.Iterator;

import org.json.JSONObject;

public final class SemesterChangeListener implements DialogInterface.OnClickListener {
    public final SettingsFragment fragment;
    public final String[] semesterNames;
    /**
     * A one-element array, so the dialog's choice callback can write index 0 and this listener can
     * read it later; index 0 must be a valid position in semesterNames or the lookup below throws.
     */
    public final int[] selectedIndex;

    public SemesterChangeListener(SettingsFragment fragment, String[] semesterNames, int[] selectedIndex) {
        this.fragment = fragment;
        this.semesterNames = semesterNames;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        SettingsFragment fragment = this.fragment;
        String[] semesterNames = this.semesterNames;
        int[] selectedIndex = this.selectedIndex;
        int i = SettingsFragment.classInitToken;
        fragment.getClass();
        String selectedSemester = semesterNames[selectedIndex[0]];
        boolean changed = false;
        Context context = fragment.requireContext();
        if (context != null && selectedSemester != null) {
            Context appContext = context.getApplicationContext();
            String requestedSemester = selectedSemester.trim();
            // A blank or whitespace-only pick skips every preference write, but the event, toast
            // and sync dialog below still run.
            if (!requestedSemester.isEmpty()) {
                SharedPreferences prefs = PreferencesHelper.getAppPrefs(appContext);
                String previousSemester = prefs.getString("semester", "");
                // Trimmed so that a stored " Spring " compares equal to a picked "Spring" and does
                // not count as a change.
                previousSemester = previousSemester == null ? "" : previousSemester.trim();
                String semesterId = "";
                String mapJson = prefs.getString("semestersMapJson", "");
                // With no map stored, semesterId stays empty, so only a change of name can trigger
                // an update.
                if (mapJson != null && !mapJson.trim().isEmpty()) {
                    // Any parse failure is swallowed, which leaves semesterId empty and the name
                    // as picked, and the handler carries on.
                    try {
                        JSONObject json = new JSONObject(mapJson);
                        if (json.has(requestedSemester)) {
                            semesterId = json.optString(requestedSemester, "").trim();
                        } else {
                            // Fall back to a case-insensitive match on the semester name.
                            Iterator<String> keys = json.keys();
                            while (keys.hasNext()) {
                                String key = keys.next();
                                if (key != null && key.trim().equalsIgnoreCase(requestedSemester)) {
                                    // On a case-insensitive hit the map's own spelling replaces
                                    // the pick, so picking "spring" with the key "Spring" stores
                                    // "Spring".
                                    requestedSemester = key.trim();
                                    semesterId = json.optString(key, "").trim();
                                    break;
                                }
                            }
                        }
                    } catch (Exception ignored) {
                    }
                }

                String savedSemesterId = prefs.getString("semesterID", "");
                // Example: with previous "A", pick "A", map ID "7" and saved ID "5", the names
                // match but the IDs differ, so it counts as a change; the same name with an empty
                // map ID is no change.
                boolean semesterChanged = !requestedSemester.equals(previousSemester)
                        || (!semesterId.isEmpty() && !semesterId.equals(savedSemesterId));
                if (semesterChanged) {
                    changed = true;
                    // The attendance totals are zeroed because they belong to the previous
                    // semester.
                    SharedPreferences.Editor editor = prefs.edit()
                            .putString("semester", requestedSemester)
                            .putFloat("overallAttendance", 0.0f)
                            .putInt("attendedClasses", 0)
                            .putInt("totalClasses", 0);
                    if (!semesterId.isEmpty()) {
                        editor.putString("semesterID", semesterId)
                                .putString("semesterSubId", semesterId)
                                .putString("last_vtop_semester_id", semesterId)
                                .putString("last_vtop_semester_owner", PreferencesHelper.getVerifiedUsername(appContext));
                    } else {
                        // With no ID, the old ID keys are removed so they cannot keep the previous
                        // semester's ID; last_vtop_semester_owner is left as it is.
                        editor.remove("semesterID")
                                .remove("semesterSubId")
                                .remove("last_vtop_semester_id");
                    }
                    // commit() writes synchronously, so the new keys are stored before the steps
                    // below begin.
                    editor.commit();

                    // Drop cached data scoped to the previous semester.
                    try {
                        // Each cache clear has its own try block, so a failure in one still lets
                        // the other and the task chain run.
                        appContext.getSharedPreferences("academic_snapshot_scope", Context.MODE_PRIVATE)
                                .edit()
                                .clear()
                                .commit();
                    } catch (Throwable ignored) {
                    }
                    try {
                        AnalyticsRegistry.getInstance().getClass();
                        appContext.getApplicationContext()
                                .getSharedPreferences("dataset_freshness_prefs", Context.MODE_PRIVATE)
                                .edit()
                                .clear()
                                .apply();
                    } catch (Throwable ignored) {
                    }

                    // AppContextTask kind 1 goes to the head of the chain, while kind 2 and the
                    // error consumer are attached by the final call on the last line of this
                    // block.
                    AppContextTask backgroundTask = new AppContextTask(appContext, 1);
                    m4.g_2 subscribed = new m4.e_2(backgroundTask, 0).g(A4.a_2.a);
                    e4.p_2 mainScheduler = d4.a_2.a();
                    e4.b_2 observed = new m4.f_2(subscribed, mainScheduler);
                    AppContextTask followUpTask = new AppContextTask(appContext, 2);
                    SemesterChangeErrorConsumer errorConsumer = new SemesterChangeErrorConsumer(8);
                    observed.a(new l4.e_2(followUpTask, errorConsumer));
                }
            }
        }
        // This runs even when nothing changed, so listeners for "dataUpdated" are notified when
        // the same semester is picked again.
        fragment.getParentFragmentManager().Q(new Bundle(), "dataUpdated");
        // The toast shows the untrimmed pick, not the map's spelling that was stored.
        Toast.makeText(fragment.requireContext(),
                (changed ? "Semester changed to: " : "Current semester: ") + selectedSemester,
                Toast.LENGTH_SHORT).show();
        // The sync prompt appears only when the semester changed.
        if (changed) new MaterialAlertDialogBuilder(fragment.requireContext())
                .setTitle("Semester Changed")
                .setMessage("Would you like to sync data for the new semester?")
                .setNegativeButton("Later", new DismissListener(6))
                .setPositiveButton("Sync Now", new SyncClickListener(fragment, 1))
                .show();
    }
}
