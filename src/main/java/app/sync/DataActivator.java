/*
 * Runs one activation. It checks that the payload still matches the selected account and semester,
 * validates it unless told to skip, and writes it through DataSyncTask inside a single database
 * transaction. It then runs context-dependent side effects: saving the snapshot scope, copying
 * CGPA and credits to SharedPreferences, verifying CGPA and snapshot sharing, scheduling a
 * timetable refresh and notifying the widget. Outcomes are returned as an ActivationResult rather
 * than thrown, and several side-effect failures are swallowed or only logged after the commit.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.DataSyncTask;
import com.mitavan.studentcc.planning.SnapshotManager;
import com.mitavan.studentcc.widgets.TodayTimetableWidget;
import consent.SharingManager;
import app.util.AppUtils;

import java.util.Map;

/**
 * Applies a staged payload to the database inside one transaction, then runs the post-commit
 * side effects (snapshot scope, CGPA preferences, snapshot verification, schedule refresh,
 * widget update).
 */
public final class DataActivator
{
    public final AppDatabase database;
    public final Context context;

    public DataActivator(final AppDatabase database, final Context context)
    {
        this.database = database;
        // The application context is kept instead of the caller's. A null context disables the
        // scope check and every context-dependent step below.
        this.context = context != null ? context.getApplicationContext() : null;
    }

    /**
     * @param skipValidation true to skip the consistency check of the staged payload.
     */
    public ActivationResult activate(final StagedData staged, final boolean skipValidation)
    {
        final Map<String, String> extras = staged.extras;
        final String activationAccount = extras.get("snapshotAccount");
        final String activationSemester = staged.semesterId;
        final Context appContext = context;
        // Runs only when the payload carries a snapshotAccount, and rejects the payload before any
        // write if the current selection no longer matches.
        if (appContext != null
                && activationAccount != null
                && !SnapshotManager.matchesScope(appContext, activationAccount, activationSemester))
        {
            return fail("Selected account or semester changed");
        }
        // Account the snapshot verification below is bound to
        final String activationUsername = appContext == null
                ? null : AppHelper.getVerifiedUsername(appContext);

        // Reject payloads that fail the consistency check
        if (!skipValidation)
        {
            final String consistencyFailure = staged.validate();
            if (consistencyFailure != null)
            {
                Log.e("DataActivator", "Activation rejected due to consistency violation: " + consistencyFailure);
                // Validation failures raise the shared session failure counter as well as being
                // returned.
                SessionState.getInstance().failureCount.incrementAndGet();
                Log.w("StudentCCMetrics",
                        "[ValidationFailure] Dataset 'staged_consistency' failed validation: " + consistencyFailure);
                return fail(consistencyFailure);
            }
        }

        try
        {
            // An exception from the task rolls the transaction back and reaches the outer catch,
            // which returns a failed result.
            database.runInTransaction(new DataSyncTask(this, activationAccount, staged, new int[]{0,0,0,0}, skipValidation));
            // Audit queries on the populated tables
            try {
                java.util.List<?> marksList = (java.util.List<?>) database.marksDao().getMarks().blockingGet();
                if (marksList != null) {
                    marksList.size();
                }
                java.util.List<?> attendanceList = (java.util.List<?>) database.attendanceDao().getAll().blockingGet();
                if (attendanceList != null) {
                    attendanceList.size();
                }
                java.util.List<?> coursesList = (java.util.List<?>) database.coursesDao().getCourses().blockingGet();
                if (coursesList != null) {
                    coursesList.size();
                }
            } catch (Exception e) {
                // Audit query failures are only logged; they do not fail an activation whose
                // transaction has committed.
                Log.w("DataActivator", "Persistence audit query warning: " + e.getMessage());
            }

            staged.marks.size();
            staged.attendanceRecords.size();
            staged.courses.size();

            // The scope is saved only when attendance summaries were staged, so a payload without
            // them leaves the previous scope in place.
            if (appContext != null
                    && activationAccount != null
                    && !staged.attendanceSummaries.isEmpty())
            {
                SnapshotManager.saveSnapshotScope(appContext, activationAccount, activationSemester);
            }

            // Mirror the scraped CGPA and credits into SharedPreferences when they belong to
            // the signed-in account.
            if (appContext != null
                    && (extras.containsKey("cgpa") || extras.containsKey("creditsEarned"))
                    && extras.containsKey("cgpaAccount"))
            {
                try
                {
                    // The comparison ignores case; a mismatch throws into the catch below, so
                    // nothing is written to preferences.
                    if (!AppHelper.getVerifiedUsername(appContext)
                            .equalsIgnoreCase(extras.get("cgpaAccount")))
                    {
                        throw new IllegalStateException("Stale CGPA extraction identity");
                    }
                    final android.content.SharedPreferences.Editor prefs = appContext
                            .getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE)
                            .edit();
                    // A non-numeric cgpa string throws NumberFormatException here, which skips
                    // every preference write, credits included.
                    final Double cgpaValue = extras.containsKey("cgpa")
                            ? Double.valueOf(extras.get("cgpa"))
                            : null;
                    // CGPA is stored and shared only when AppUtils.toPassingFlag returns non-null
                    // for it; credits are judged separately.
                    final boolean acceptCgpa = AppUtils.toPassingFlag(cgpaValue) != null;
                    if (acceptCgpa)
                    {
                        prefs.putFloat("cgpa", cgpaValue.floatValue());
                    }
                    if (extras.containsKey("creditsEarned"))
                    {
                        final double creditValue = Double.parseDouble(extras.get("creditsEarned"));
                        // Negative, NaN and infinite values are dropped; for example "-2" parses
                        // but is not stored.
                        if (Double.isFinite(creditValue) && creditValue >= 0)
                        {
                            prefs.putFloat("totalCredits", (float) creditValue);
                        }
                    }
                    // Both keys are committed together, and only if no earlier step in this block
                    // threw.
                    prefs.apply();
                    if (acceptCgpa)
                    {
                        final SharingManager sharing = SharingManager.getInstance(appContext);
                        sharing.verifyCgpa(extras.get("cgpaAccount"), cgpaValue);
                        sharing.refreshCourseTotal(extras.get("cgpaAccount"));
                    }
                }
                catch (Exception error)
                {
                    // A failure here leaves the committed database untouched.
                }
            }

            // Runs only when marks were staged, and uses the username captured before the
            // transaction.
            if (appContext != null && !staged.marks.isEmpty())
            {
                try
                {
                    SharingManager.getInstance(appContext).verifySnapshot(activationUsername, activationSemester);
                }
                catch (Exception error)
                {
                    // Snapshot verification failures are ignored.
                }
            }

            // Post-commit side effects below run outside the transaction.
            if (appContext != null)
            {
                final Context syncContext = appContext;
                com.mitavan.studentcc.planning.TimetableAlarms.scheduleRefresh(syncContext);
                // Ask the home-screen widget to refresh.
                try {
                    TodayTimetableWidget.notifyUpdate(syncContext);
                } catch (Exception e) {
                    Log.w("DataActivator", "Widget update notification failed: " + e.getMessage());
                }
            }

            return new ActivationResult(null, true);
        }
        catch (Exception e)
        {
            Log.e("DataActivator", "Transactional activation rolled back due to error: " + e.getMessage(), e);
            // The failure counter is raised only when a context exists.
            if (appContext != null)
            {
                final String message = e.getMessage();
                SessionState.getInstance().failureCount.incrementAndGet();
                Log.w("StudentCCMetrics",
                        "[CacheRefreshFailure] Refresh failed for dataset 'database_transaction': " + message);
            }
            // Falls back to toString when the exception has no message, so a failed result always
            // carries text.
            return fail(e.getMessage() != null ? e.getMessage() : e.toString());
        }
    }

    /**
     * Outcome of an activation: a success flag and an optional error message.
     */
    public static final class ActivationResult
    {
        public final boolean success;
        public final String message;

        /**
         * The argument order is message first, then the success flag.
         */
        public ActivationResult(String message, boolean success)
        {
            this.success = success;
            this.message = message;
        }
    }

    private static ActivationResult fail(String message)
    {
        return new ActivationResult(message, false);
    }
}
