/*
 * Works out which account and semester are current and builds CourseData state for them.
 * saveSnapshotScope records a database snapshot's fingerprint under the current scope, and
 * computeState compares a fresh fingerprint with the recorded one to decide whether the stored
 * snapshot still matches. Both check the scope again after the build, since it may change
 * meanwhile.
 */
package com.mitavan.studentcc.planning;

import app.sync.DatasetFreshness;
import app.util.AppUtils;

import android.content.Context;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;

import io.reactivex.rxjava3.subjects.PublishSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.util.LinkedHashMap;
import java.util.Locale;

public final class SnapshotManager {

    /**
     * The account is upper-cased with Locale.ROOT, so one id typed in any case gives one key under
     * every device locale; the semester is only normalized.
     */
    public static final class ScopeKey {
        public final String account, semester;

        /**
         * The newline keeps account AB with semester C apart from account A with semester BC
         * before hashing; the hash keys the plan and override preferences.
         */
        public final String scopeHash() { return CourseData.hashKey(account + "\n" + semester); }

        public ScopeKey(String accountId, String SemId) { account = CourseData.normalize(accountId).toUpperCase(Locale.ROOT); semester = CourseData.normalize(SemId); }
    }

    public final Context appContext;public final AppDatabase database;public final Subject<Object> relay;


    public SnapshotManager(Context context) {
        relay = PublishSubject.create().toSerialized();
        // Keeps the application context, which lives as long as the process, so this long-lived
        // object does not hold an activity.
        appContext = context.getApplicationContext();
        database = AppDatabase.getInstance(appContext);
    }

    public static void saveSnapshotScope(Context context, String account, String sem) {
        if (!matchesScope(context, account, sem)) return;
        var snapshotData = new CourseData(account, sem, System.currentTimeMillis(), System.currentTimeMillis(), true, AppDatabase.getInstance(context).academicSnapshotDao().buildSnapshot());
        // The scope is checked before and after the snapshot build; the scope preferences are
        // written only if it is unchanged and the snapshot has at least one course.
        if (snapshotData.scopeMatches && !snapshotData.courses.isEmpty() && matchesScope(context, account, sem))
            context.getSharedPreferences("academic_snapshot_scope", Context.MODE_PRIVATE).edit()
                    .putString("account", snapshotData.account).putString("semester", snapshotData.semester)
                    .putString("fingerprint", snapshotData.fingerprint).putLong("updated", snapshotData.updatedMillis).commit();
    }

    /**
     * apply writes in the background, so the call does not block.
     */
    public static void clearSyncing(Context context) { context.getSharedPreferences("academic_snapshot_scope", Context.MODE_PRIVATE).edit().putBoolean("syncing", false).apply(); }

    public static boolean matchesScope(Context context, String account, String sem) {
        // Normalizes the same way as ScopeKey, so both sides compare like with like.
        var normalizedAcc = CourseData.normalize(account).toUpperCase(Locale.ROOT);var normalizedSem = CourseData.normalize(sem);

        var scope = currentScope(context);
        return normalizedAcc.equals(scope.account) && normalizedSem.equals(scope.semester);
    }

    public static ScopeKey currentScope(Context context) {
        var prefs = AppHelper.getAppPrefs(context);
        var username = AppHelper.getVerifiedUsername(context);
        var rawSemester = prefs.getString("semester", "");
        // The semester is resolved from the stored semester, the semester map JSON and semesterID,
        // with semesterSubId used when semesterID is absent.
        var semester = AppUtils.resolveCourseCode(rawSemester, prefs.getString("semestersMapJson", ""),
                prefs.getString("semesterID", prefs.getString("semesterSubId", "")));
        // Falls back to the last stored semester id only when nothing resolved, the raw semester
        // is blank and that id was saved for this same username.
        if (semester.isEmpty() && CourseData.normalize(rawSemester).isEmpty() &&
                username.equals(prefs.getString("last_vtop_semester_owner", "")))
            semester = prefs.getString("last_vtop_semester_id", "");
        return new ScopeKey(username, semester);
    }

    public final CourseData computeState()
    {
        var scope = currentScope(appContext);
        var sharedPreferences = appContext.getSharedPreferences("academic_snapshot_scope", Context.MODE_PRIVATE);

        long timeStamp = System.currentTimeMillis();
        long snap      = sharedPreferences.getLong("updated", 0);
        var account = scope.account;

        var snapshot = account.equals(sharedPreferences.getString("account", ""))
                && scope.semester.equals(sharedPreferences.getString("semester", ""));

        var fingerprint = this.database.academicSnapshotDao().buildSnapshot();
        Object zone = CourseData.ZONE;
        var semester = scope.semester;

        var data1 = new CourseData(account, semester, timeStamp, snap, snapshot, fingerprint);

        boolean matches = false;
        // matches stays false unless the stored scope equals the current one, the fresh
        // fingerprint equals the stored one, and the scope is unchanged after the build.
        if (snapshot)
        {
            var storedFingerprint = sharedPreferences.getString("fingerprint", "");
            if (data1.fingerprint.equals(storedFingerprint)) {
                // The scope may have changed while the snapshot was being built.
                var current = currentScope(appContext);
                matches = account.equals(current.account) && semester.equals(current.semester);
            }
        }


        // Insertion order keeps the five datasets in the listed order; a dataset with no stored
        // time reads 0.
        var freshness = new LinkedHashMap<String, Long>();
        DatasetFreshness.getInstance();

        for (String dataset : new String[]{"profile_courses", "timetable", "calendar", "detailed_attendance", "marks"}) {

            freshness.put(dataset, dataset == null ? 0L
                    : appContext.getApplicationContext()
                    .getSharedPreferences("dataset_freshness_prefs", Context.MODE_PRIVATE)
                    .getLong(DatasetFreshness.buildKey(appContext, dataset), 0L));

        }

        var syncing = sharedPreferences.getBoolean("syncing", false);

        var data2 = new CourseData( scope.account ,scope.semester, timeStamp, snap, matches, syncing, fingerprint, freshness);
        return data2;
    }
}
