/*
 * Runs one sync pass: sync() claims a single-run flag, checks the session tokens, seeds a
 * SyncState (plus cached courses and slots from the database in quick mode), builds a list of
 * SyncNode tasks with section dependencies and hands it to TaskRunner. Tasks share this bridge's
 * HttpClient, a session-expired flag and a completion counter, and ProgressTask wraps each fetch
 * with progress callbacks before and after it runs. The staged SyncData is then checked, written
 * by DataActivator and reported as a SyncResult. fetchCgpaSummary, buildRequestParams and
 * markIfSessionExpired are helpers tasks use to build portal requests and detect a lost session.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import app.analytics.MultiCallback;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Slot;
import com.mitavan.studentcc.services.QuickSyncService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * NativeSyncBridge runs the native sync task graph and activates the staged
 * data in the database.
 */
public final class NativeSyncBridge {
    private static final String TAG = "NativeSyncBridge";

    public interface ProgressListener {
    }

    /**
     * Guards sync() against overlapping runs: compareAndSet claims it and the finally block in
     * sync() releases it, so a run that throws still frees the bridge for the next call.
     */
    public final AtomicBoolean syncInProgress = new AtomicBoolean(false);
    /**
     * Read both when the task list is built (5 tasks instead of 13) and when sync() chooses its
     * checks, so it should not change while a run is in progress.
     */
    public volatile boolean quickSync = false;

    public final Context context;
    public final AppDatabase database;
    /**
     * A single client shared by every task that receives this bridge.
     */
    public final HttpClient client;

    /**
     * Only the service's application context is kept; a null or empty cookie leaves the client's
     * cookie as the client set it.
     */
    public NativeSyncBridge(AppDatabase database, String rawCookie, QuickSyncService service) {
        this.database = database;
        this.context = service.getApplicationContext();
        this.client = new HttpClient();
        if (rawCookie != null && !rawCookie.isEmpty()) {
            this.client.cookie = rawCookie;
        }
    }

    /**
     * Outcome of sync(): requiresLogin is true only on the session-expired path, and data is
     * non-null only after a successful database write.
     */
    public static final class SyncResult {
        public final boolean success;
        public final boolean requiresLogin;
        public final String message;
        public final long durationMs;
        public final SyncData data;

        public SyncResult(boolean success, boolean requiresLogin, String message, long durationMs, SyncData data) {
            this.success = success;
            this.requiresLogin = requiresLogin;
            this.message = message;
            this.durationMs = durationMs;
            this.data = data;
        }

        /**
         * Failure with no login flag and no data.
         */
        public static SyncResult error(String message, long durationMs) {
            return new SyncResult(false, false, message, durationMs, null);
        }
    }

    /**
     * Run native sync using auth tokens and manage concurrent atomic flag.
     */
    public final SyncResult sync(String csrfToken, String cookie, String semSubId, String regNo, MultiCallback listener) {
        // A second caller returns here before the try starts, so the finally block does not clear
        // the flag that the running call still holds.
        if (!syncInProgress.compareAndSet(false, true)) {
            return SyncResult.error("Synchronization already in progress", 0L);
        }

        long startTimeMillis = System.currentTimeMillis();
        try {
            // All four tokens must be non-empty; the check sits inside the try so the flag is
            // still released on this early return.
            if (csrfToken.isEmpty() || cookie.isEmpty() || semSubId.isEmpty() || regNo.isEmpty()) {
                return SyncResult.error("Invalid or missing session authentication tokens", 0L);
            }

            // Build sync state
            SyncState syncState = new SyncState(regNo);
            // Written under the state's lock because buildRequestParams reads csrfToken under the
            // same lock from the task threads.
            synchronized (syncState) {
                syncState.csrfToken = csrfToken;
                syncState.cookie = cookie;
                syncState.semesterSubId = semSubId;
            }

            // Pre-load cached courses and slots in Quick Sync mode
            if (this.quickSync) {
                // Cached rows are only a fallback: any exception while loading them is swallowed
                // and the run continues with empty caches, which later makes attendance and marks
                // depend on COURSES.
                try {
                    List<Course> cachedCoursesList = database.courseDao().getAllCourses().get();
                    List<Slot> cachedSlotsList = database.courseDao().getAllSlots().get();
                    if (cachedCoursesList != null && !cachedCoursesList.isEmpty()) {
                        syncState.data.cachedCourses.addAll(cachedCoursesList);
                    }
                    if (cachedSlotsList != null && !cachedSlotsList.isEmpty()) {
                        syncState.data.cachedSlots.addAll(cachedSlotsList);
                    }
                } catch (Exception ignored) {}
            }

            // Shared by all tasks: any task may set sessionExpired through markIfSessionExpired,
            // and the counter is the completion count used for progress.
            AtomicBoolean sessionExpired = new AtomicBoolean(false);
            AtomicInteger semaphore = new AtomicInteger(0);

            // Build the DAG tasks list
            ArrayList<SyncNode> steps = buildTaskList(syncState, sessionExpired, semaphore, listener);

            // Run TaskRunner
            TaskRunner runner = new TaskRunner();
            TaskRunner.TaskResult runnerResult = runner.runTasks(steps, syncState);

            long durationMillis = System.currentTimeMillis() - startTimeMillis;

            // A lost session takes precedence over task failures, so the caller is told to log in
            // again even if tasks also failed.
            if (sessionExpired.get()) {
                Log.w(TAG, "Native API session unauthorized or expired (HTTP 401)");
                return new SyncResult(
                    false,
                    true,
                    "Native API session unauthorized (HTTP 401): vtopcc5.vit.ac.in requires native session; legacy portal cookies rejected",
                    durationMillis,
                    null
                );
            }

            if (!runnerResult.succeeded) {
                Log.w(TAG, "Sync DAG execution failed: one or more essential tasks failed");
                String errorMessage = null;
                // A COURSES failure is reported first; otherwise the message names the first
                // FAILED section the states map yields, with its failure message or "unknown
                // error" when none was recorded.
                if (runnerResult.states.get(SyncSection.COURSES) == TaskRunner.TaskState.FAILED) {
                    TaskResult coursesFailure = runnerResult.failures.get(SyncSection.COURSES);
                    errorMessage = "Courses synchronization failed: " + 
                        (coursesFailure != null ? coursesFailure.message : "No courses found");
                } else {
                    for (Map.Entry<SyncSection, TaskRunner.TaskState> e : runnerResult.states.entrySet()) {
                        if (e.getValue() == TaskRunner.TaskState.FAILED) {
                            TaskResult failure = runnerResult.failures.get(e.getKey());
                            errorMessage = e.getKey() + " failed: " + 
                                (failure != null ? failure.message : "unknown error");
                            break;
                        }
                    }
                }
                return SyncResult.error(errorMessage != null ? errorMessage : "Essential synchronization tasks failed", durationMillis);
            }

            SyncData data = syncState.data;

            // Verify referential integrity consistency
            if (!this.quickSync) {
                // Full sync requires every staged child row to point at a staged course and
                // refuses to write an empty course list; quick sync skips the cross-check and only
                // needs fresh or cached courses.
                String consistencyError = data.validateConsistency();
                if (consistencyError != null) {
                    Log.e(TAG, "Staged consistency check failed: " + consistencyError);
                    return SyncResult.error("Consistency check failed: " + consistencyError, durationMillis);
                }

                if (data.courses.isEmpty()) {
                    Log.e(TAG, "Sync produced zero courses. Aborting activation to prevent database corruption.");
                    return SyncResult.error("No courses found in timetable response", durationMillis);
                }
            } else {
                if (data.courses.isEmpty() && data.cachedCourses.isEmpty()) {
                    Log.e(TAG, "Quick sync produced zero fresh courses and no cached courses exist.");
                    return SyncResult.error("No courses found in timetable response or local cache", durationMillis);
                }
            }

            // Reports total out of total before the database write begins.
            listener.notifySyncProgress(steps.size(), steps.size(), "Saving to database...");

            // Activate the staged snapshot in a single transaction
            DataActivator activator = new DataActivator(database, context);
            // Activation gets the same quick-mode flag, and the duration is recomputed afterwards
            // so it includes the write.
            DataActivator.ActivationResult activationResult = activator.activate(data, this.quickSync);
            durationMillis = System.currentTimeMillis() - startTimeMillis;

            if (!activationResult.success) {
                Log.e(TAG, "Transactional activation rolled back: " + activationResult.message);
                return SyncResult.error("Database transaction failed: " + activationResult.message, durationMillis);
            }

            // The write succeeded, but if marks, detailed attendance records or fresh courses are
            // empty the result carries this message, e.g. a quick sync that kept cached courses; a
            // null message means every part was filled.
            if (data.marks.isEmpty() || data.attendanceRecords.isEmpty() || data.courses.isEmpty()) {
                return new SyncResult(
                    true,
                    false,
                    "Courses and attendance synced; marks or attendance records pending",
                    durationMillis,
                    data
                );
            }

            return new SyncResult(true, false, null, durationMillis, data);

        } catch (Exception e) {
            Log.e(TAG, "Unexpected error in native sync: " + e.getMessage(), e);
            long elapsed = System.currentTimeMillis() - startTimeMillis;
            return SyncResult.error("Unexpected error: " + e.getMessage(), elapsed);
        } finally {
            syncInProgress.set(false);
        }
    }

    /**
     * Adds tasks in a fixed order, with each task's dependency set naming the sections it
     * requires. Quick sync adds only credits, courses, attendance summary, detailed attendance and
     * marks, which matches totalSteps of 5 against 13 for the full list; adding or removing a task
     * means changing those counts.
     */
    public final ArrayList<SyncNode> buildTaskList(final SyncState state, AtomicBoolean sessionExpired, AtomicInteger semaphore, MultiCallback listener) {
        ArrayList<SyncNode> tasks = new ArrayList<>();
        int totalSteps = quickSync ? 5 : 13;

        // 1. Credits
        Set<SyncSection> creditsDeps = Collections.<SyncSection>emptySet();
        tasks.add(new CreditsSyncTask(this, creditsDeps, semaphore, totalSteps, listener));

        // 2. Profile info
        if (!quickSync) {
            Set<SyncSection> profileDeps = Collections.<SyncSection>emptySet();
            tasks.add(new ProfileSyncTask(this, profileDeps, semaphore, totalSteps, listener, sessionExpired));
        }

        // 3. Proctor
        if (!quickSync) {
            Set<SyncSection> proctorDeps = Collections.<SyncSection>emptySet();
            tasks.add(new ProctorSyncTask(this, proctorDeps, semaphore, totalSteps, listener, sessionExpired));
        }

        // 4. Spotlight
        if (!quickSync) {
            Set<SyncSection> spotlightDeps = Collections.<SyncSection>emptySet();
            tasks.add(new SpotlightSyncTask(this, spotlightDeps, semaphore, totalSteps, listener, sessionExpired));
        }

        // 5. Receipts
        if (!quickSync) {
            Set<SyncSection> receiptsDeps = Collections.<SyncSection>emptySet();
            tasks.add(new ReceiptsSyncTask(this, receiptsDeps, semaphore, totalSteps, listener, sessionExpired));
        }

        // 6. Leave History
        if (!quickSync) {
            Set<SyncSection> leaveDeps = Collections.<SyncSection>emptySet();
            tasks.add(new LeaveSyncTask(this, leaveDeps, semaphore, totalSteps, listener, sessionExpired));
        }

        // 7. Calendar
        if (!quickSync) {
            Set<SyncSection> calendarDeps = Collections.<SyncSection>emptySet();
            tasks.add(new CalendarSyncTask(this, calendarDeps, semaphore, totalSteps, listener, sessionExpired));
        }

        // 8. Courses
        Set<SyncSection> coursesDeps = Collections.<SyncSection>emptySet();
        tasks.add(new CourseSyncTask(this, coursesDeps, semaphore, totalSteps, listener, sessionExpired));

        // 9. Timetable (requires COURSES)
        if (!quickSync) {
            List<SyncSection> timetableDepsList = Arrays.<SyncSection>asList(SyncSection.COURSES);
            Set<SyncSection> timetableDeps = new HashSet<>(timetableDepsList);
            tasks.add(new TimetableSyncTask(timetableDeps, semaphore, totalSteps, listener));
        }

        // 10. Attendance Summary (requires COURSES unless quick sync already has courses)
        boolean hasCachedCourses = !state.data.cachedCourses.isEmpty() || !state.data.courses.isEmpty();
        Set<SyncSection> attendanceDeps;
        if (quickSync && hasCachedCourses) {
            attendanceDeps = Collections.<SyncSection>emptySet();
        } else {
            List<SyncSection> attendanceDepsList = Arrays.<SyncSection>asList(SyncSection.COURSES);
            attendanceDeps = new HashSet<>(attendanceDepsList);
        }
        tasks.add(new AttendanceSummaryTask(attendanceDeps, semaphore, totalSteps, listener));

        // 11. Detailed Attendance (requires ATTENDANCE_SUMMARY)
        List<SyncSection> detailedAttDepsList = Arrays.<SyncSection>asList(SyncSection.ATTENDANCE_SUMMARY);
        Set<SyncSection> detailedAttDeps = new HashSet<>(detailedAttDepsList);
        // Detailed attendance always waits for the attendance summary, in both modes.
        tasks.add(new DetailedAttendanceTask(this, detailedAttDeps, semaphore, totalSteps, listener, sessionExpired));

        // 12. Marks (same dependencies as Attendance Summary)
        tasks.add(new MarksSyncTask(this, attendanceDeps, semaphore, totalSteps, listener, sessionExpired));

        // 13. Exams (requires COURSES)
        if (!quickSync) {
            List<SyncSection> examsDepsList = Arrays.<SyncSection>asList(SyncSection.COURSES);
            Set<SyncSection> examsDeps = new HashSet<>(examsDepsList);
            tasks.add(new ExamsSyncTask(this, examsDeps, semaphore, totalSteps, listener, sessionExpired));
        }

        return tasks;
    }

    /**
     * Fills the staged summary with cumulative grade values from up to two requests; a null or
     * blank register number makes it return without any request.
     */
    public final void fetchCgpaSummary(final SyncState state) {
        HttpClient current = this.client;
        if (state.getRegNo() == null || state.getRegNo().trim().isEmpty()) {
            return;
        }

        HashMap<String, String> summary = new HashMap<>();
        try {
            HashMap<String, String> params = NativeSyncBridge.buildRequestParams(state);
            HttpClient.HttpResponse response = current.fetchCgpa(state.getCookie(), params);
            // Unsuccessful or auth-failed responses are ignored; a body that looks like JSON goes
            // to the JSON parser, otherwise it is parsed as a grades page.
            if (response.isSuccess && response.body != null && !response.isAuthFailure()) {
                Map<String, String> parsed = response.body != null && VtopJsonParsers.looksLikeJson(response.body)
                    ? VtopJsonParsers.parseCgpa(response.body)
                    : PortalParser.parseGrades(response.body);
                summary.putAll(parsed);
            }
        } catch (Exception error) {
            // Failure here is not fatal; the grade-history request below still runs because the
            // keys are missing.
            Log.w(TAG, "Optional native cumulative summary is unavailable; checking grade history.");
        }

        // Falls back to the grade-history post only when either key is missing, and putIfAbsent
        // keeps values from the first source, e.g. a first-response cgpa survives while
        // creditsEarned comes from history.
        if (!summary.containsKey("cgpa") || !summary.containsKey("creditsEarned")) {
            try {
                HashMap<String, String> params = NativeSyncBridge.buildRequestParams(state);
                HttpClient.HttpResponse response = current.postFormWithRetry("/examinations/examGradeView/StudentGradeHistory", params, state.getCookie(), 1);
                if (response.isSuccess && response.body != null && !response.isAuthFailure()) {
                    Map<String, String> parsed = response.body != null && VtopJsonParsers.looksLikeJson(response.body)
                        ? VtopJsonParsers.parseCgpa(response.body)
                        : PortalParser.parseGrades(response.body);
                    for (Map.Entry<String, String> entry : parsed.entrySet()) {
                        summary.putIfAbsent(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception error) {
                Log.w(TAG, "Optional grade history is unavailable; retaining any native summary.");
            }
        }

        // Writes only when at least one of the two keys was found, and tags the summary with the
        // register number under cgpaAccount.
        if (summary.containsKey("cgpa") || summary.containsKey("creditsEarned")) {
            SyncData data = state.data;
            data.summary.putAll(summary);
            data.summary.put("cgpaAccount", state.getRegNo());
        }
    }

    /**
     * Builds the common form fields: the register number under three keys, the semester under
     * three keys only when it is non-null, and _csrf only when a token is set, read under the
     * state's lock.
     */
    public static HashMap<String, String> buildRequestParams(SyncState state) {
        HashMap<String, String> params = new HashMap<>();
        params.put("regNo", state.getRegNo());
        params.put("registerNumber", state.getRegNo());
        params.put("authorizedID", state.getRegNo());
        params.put("verifyMenu", "true");
        if (state.getSemesterSubId() != null) {
            params.put("semesterId", state.getSemesterSubId());
            params.put("semSubId", state.getSemesterSubId());
            params.put("semesterSubId", state.getSemesterSubId());
        }
        String csrfToken;
        synchronized (state) {
            csrfToken = state.csrfToken;
        }
        if (csrfToken != null) {
            String currentCsrfToken;
            synchronized (state) {
                currentCsrfToken = state.csrfToken;
            }
            params.put("_csrf", currentCsrfToken);
        }
        return params;
    }

    /**
     * Sets the shared flag and returns true when a response shows a lost session; otherwise it
     * returns false and leaves the flag as it was.
     */
    public static boolean markIfSessionExpired(HttpClient.HttpResponse response, AtomicBoolean sessionExpired) {
        // Status 401 or 403, or the response's own auth-failure test, is enough without looking at
        // the body.
        if (response.statusCode == 401 || response.statusCode == 403 || response.isAuthFailure()) {
            sessionExpired.set(true);
            return true;
        }
        String body = response.body;
        // A null or blank body is never treated as expired.
        if (body != null && !body.trim().isEmpty()) {
            // Lowercasing with a fixed locale keeps the matches case-insensitive; a login form or
            // expiry text in an otherwise successful response still counts as a lost session.
            String lowerBody = body.toLowerCase(Locale.US);
            if (lowerBody.contains("name=\"uname\"")
                || lowerBody.contains("id=\"uname\"")
                || lowerBody.contains("action=\"dologin\"")
                || lowerBody.contains("form id=\"vtoploginform\"")
                || lowerBody.contains("session timed out")
                || lowerBody.contains("session expired")
                || lowerBody.contains("you are not authorized")
                || lowerBody.contains("not authorized")
                || lowerBody.contains("login to your account")) {
                sessionExpired.set(true);
                return true;
            }
        }
        return false;
    }

    /**
     * Base for tasks that report progress: subclasses implement fetch, and execute reports before
     * and after it using the counter shared by all tasks of a run.
     */
    public static abstract class ProgressTask extends SyncNode {
        public final AtomicInteger completed;
        public final int total;
        public final ProgressListener progressListener;
        /**
         * Fixed per task at construction and returned by isEssential, replacing SyncNode's default
         * of true.
         */
        public final boolean essential;

        public ProgressTask(SyncSection type, Set<SyncSection> deps, AtomicInteger completed, int total, ProgressListener progressListener, boolean essential) {
            super(type, deps);
            this.completed = completed;
            this.total = total;
            this.progressListener = progressListener;
            this.essential = essential;
        }

        @Override
        public final boolean isEssential() { return essential; }

        /**
         * Sections without a case here, such as the credits task's, get the generic label.
         */
        public static String labelFor(SyncSection type) {
            switch (type) {
                case COURSES: return "Downloading Course Info";
                case TIMETABLE: return "Downloading Timetable";
                case ATTENDANCE_SUMMARY: return "Downloading Attendance";
                case DETAILED_ATTENDANCE: return "Downloading Detailed Attendance";
                case MARKS: return "Downloading Marks";
                case PROFILE: return "Downloading Profile";
                case EXAMS: return "Downloading Exam Schedule";
                case PROCTOR: return "Downloading Staff Info";
                case SPOTLIGHT: return "Downloading Spotlight";
                case RECEIPTS: return "Downloading Receipts";
                case LEAVE: return "Downloading Leave History";
                case CALENDAR: return "Downloading Academic Calendar";
                default: return "Syncing Data...";
            }
        }

        @Override
        public final TaskResult execute(SyncState state) {
            SyncSection type = this.section;
            int localTotal = this.total;
            AtomicInteger ac = this.completed;
            ProgressListener callback = this.progressListener;

            // The listener is cast to MultiCallback before each call, so it must be one at
            // runtime; a null listener skips reporting.
            if (callback != null) {
                int currentComplete = ac.get();
                String progressLabel = labelFor(type);
                ((MultiCallback)callback).notifySyncProgress(currentComplete, localTotal, progressLabel);
            }

            TaskResult exec = fetch(state);

            // Incremented after fetch returns, whatever its result, so failed tasks also advance
            // the count.
            int newComplete = ac.incrementAndGet();

            if (callback != null) {
                String progressLabel = labelFor(type);
                ((MultiCallback)callback).notifySyncProgress(newComplete, localTotal, progressLabel);
            }
            return exec;
        }

        public abstract TaskResult fetch(SyncState state);
    }
}
