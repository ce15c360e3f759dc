/*
 * Runs one synchronisation of a student's portal data and writes it to the local database. runSync
 * allows only one run at a time, builds a SessionState, preloads cached courses in quick mode,
 * then asks buildTasks for the task list with its dependencies and hands that list to TaskGraph.
 * The outcome becomes a SyncResult: expired session, failed essential task, failed consistency
 * check, failed activation, partial success or full success. Tasks share the session's StagedData,
 * an auth-expired flag and a completion counter. isSessionExpired, buildRequestParams and
 * mergeCumulativeSummary serve them, and ProgressTask reports progress around each fetch.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import app.listeners.DispatchListener;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.OdLoader;
import com.mitavan.studentcc.helpers.OfficialOdRepository;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Slot;
import com.mitavan.studentcc.planning.SnapshotManager;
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

public final class SyncBridge {
    public final AppDatabase database;
    public final Context context;
    public final VtopClient client;
    /**
     * Ensures only one runSync runs at a time: set by compareAndSet on entry and cleared in
     * runSync's finally block.
     */
    public final AtomicBoolean authInProgress = new AtomicBoolean(false);
    /**
     * Selects the reduced run: 5 tasks instead of 13, cached courses from the database, no
     * consistency check, and an activation told the run is quick. It is read several times during
     * a run rather than captured once.
     */
    public volatile boolean quickMode = false;

    /**
     * Outcome of one run. Failures and the unauthorized result carry no staged data. Partial and
     * full success both report success true and keep the staged data; they differ only in the
     * message.
     */
    public static final class SyncResult {
        public final boolean success;
        public final boolean unauthorized;
        public final String message;
        public final long durationMs;
        public final StagedData staged;

        public SyncResult(boolean success, boolean unauthorized, String message, long durationMs, StagedData staged) {
            this.success = success;
            this.unauthorized = unauthorized;
            this.message = message;
            this.durationMs = durationMs;
            this.staged = staged;
        }

        public static SyncResult failure(String msg, long duration) {
            return new SyncResult(false, false, msg, duration, null);
        }

        /**
         * Counts as success; the message only says that some sections came back empty.
         */
        public static SyncResult partial(long duration, StagedData staged) {
            return new SyncResult(true, false, "Courses and attendance synced; marks or attendance records pending", duration, staged);
        }

        public static SyncResult unauthorizedResult(long duration) {
            return new SyncResult(false, true, "Native API session unauthorized (HTTP 401): vtopcc5.vit.ac.in requires native session; legacy portal cookies rejected", duration, null);
        }

        public static SyncResult successResult(long duration, StagedData staged) {
            return new SyncResult(true, false, null, duration, staged);
        }
    }

    public interface ProgressListener {
    }

    /**
     * service must be non-null, because its application context is read at once.
     */
    public SyncBridge(AppDatabase database, String userAgent, QuickSyncService service) {
        this.database = database;
        this.context = service.getApplicationContext();
        // The host is a setting, so the portal can be pointed at another address (a local server).
        this.client = new VtopClient(context.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE)
                .getString("vtop_native_base_url", VtopClient.DEFAULT_BASE_URL));
        // A null or empty user agent leaves the client with its own default.
        if (userAgent != null && !userAgent.isEmpty() && !userAgent.isEmpty()) {
            client.userAgent = userAgent;
        }
    }

    /**
     * A second call while one is running fails at once and leaves the flag alone, because the
     * running call owns it. A null token throws at isEmpty. That exception is caught below and
     * reported as an unexpected error. account is the registration number, cookie the portal
     * session's Cookie header and semester the semester to sync.
     */
    public final SyncResult runSync(String csrfToken, String account, String cookie, String semester, final DispatchListener listener) {
        if (!authInProgress.compareAndSet(false, true)) {
            return SyncResult.failure("Synchronization already in progress", 0);
        }
        // The early returns below report a duration of 0; later returns report the time elapsed
        // since this point.
        long startTime = System.currentTimeMillis();
        try {
            // Empty values fail before any network work. The return still passes through finally,
            // so the flag is cleared.
            if (csrfToken.isEmpty() || account.isEmpty() || cookie.isEmpty() || semester.isEmpty()) {
                return SyncResult.failure("Invalid or missing session authentication tokens", 0);
            }
            // The writes happen under the session lock, the same lock buildRequestParams takes to
            // read csrfToken.
            SessionState session = new SessionState(semester);
            synchronized (session) {
                session.csrfToken = csrfToken;
                session.regNo = account;
                session.sessionToken = cookie;
            }

            // Stops the run when SnapshotManager reports that the account and semester no longer
            // match the selected scope. With no context, the check is skipped.
            if (context != null && !SnapshotManager.matchesScope(context, account, semester)) {
                return SyncResult.failure("Selected account or semester changed", 0);
            }

            if (quickMode) {
                // The database reads block here. Any exception, including a failed read or cast,
                // is swallowed, and the run goes on with an empty cache.
                try {
                    List<Course> iterable = (List<Course>) database.coursesDao().getCourses().blockingGet();
                    List<Slot> cachedSlots = (List<Slot>) database.coursesDao().getAllSlots().blockingGet();
                    // Cached data is reused only when every cached course belongs to the requested semester.
                    boolean cachedCoursesMatchSemester = iterable != null && !iterable.isEmpty();
                    if (cachedCoursesMatchSemester) {
                        for (Course course : iterable) {
                            // The compare is trimmed and case-insensitive: a requested "fs24"
                            // matches a cached " FS24 ". A single course whose semester is null,
                            // blank or different discards the whole cache.
                            if (course.semesterId == null || course.semesterId.trim().isEmpty() || !semester.trim().equalsIgnoreCase(course.semesterId.trim())) {
                                cachedCoursesMatchSemester = false;
                                break;
                            }
                        }
                    }
                    if (cachedCoursesMatchSemester) {
                        session.monitor.cachedCourses.addAll(iterable);
                        // Slots are taken only together with matching courses, never on their own.
                        if (cachedSlots != null && !cachedSlots.isEmpty()) {
                            session.monitor.cachedSlots.addAll(cachedSlots);
                        }
                    }
                } catch (Exception ignored) {
                }
            }

            // Any task can set this through isSessionExpired. It is checked before the graph
            // result, so an expired session reports unauthorized even when essential tasks also
            // failed.
            AtomicBoolean authExpired = new AtomicBoolean(false);
            // Shared by every ProgressTask; each completed fetch adds one.
            AtomicInteger completed = new AtomicInteger(0);

            // Built after the quick-mode preload, because the attendance dependencies depend on
            // whether cached courses were loaded.
            ArrayList<SyncTask> tasks = buildTasks(session, authExpired, completed, listener);

            TaskGraph dispatcher = new TaskGraph();
            // The graph returns a success flag plus status and result maps keyed by SyncSection,
            // which are read below.
            TaskGraph.GraphResult result = dispatcher.run(tasks, session);
            long duration = System.currentTimeMillis() - startTime;

            if (authExpired.get()) {
                Log.w("NativeSyncBridge", "Native API session unauthorized or expired (HTTP 401)");
                return SyncResult.unauthorizedResult(duration);
            }

            if (!result.success) {
                Log.w("NativeSyncBridge", "Sync DAG execution failed: one or more essential tasks failed");
                String errorMessage = null;
                // A courses failure takes priority for the message. Otherwise the first FAILED
                // entry the statuses map yields is reported, and a missing TaskResult gives the
                // fallback text.
                if (result.statuses.get(SyncSection.COURSES) == TaskGraph.TaskStatus.FAILED) {
                    TaskResult taskResult = result.results.get(SyncSection.COURSES);
                    errorMessage = "Courses synchronization failed: " + (taskResult != null ? taskResult.message : "No courses found");
                } else {
                    for (Map.Entry<SyncSection, TaskGraph.TaskStatus> entry : result.statuses.entrySet()) {
                        if (entry.getValue() == TaskGraph.TaskStatus.FAILED) {
                            TaskResult taskResult = result.results.get(entry.getKey());
                            errorMessage = entry.getKey() + " failed: " + (taskResult != null ? taskResult.message : "unknown error");
                            break;
                        }
                    }
                }
                return SyncResult.failure(errorMessage != null ? errorMessage : "Essential synchronization tasks failed", duration);
            }

            StagedData staged = session.monitor;
            // A full run must pass validate and must have fresh courses; cached courses do not
            // count there. A quick run skips validate and needs either fresh or cached courses.
            if (!quickMode) {
                String invalidation = staged.validate();
                if (invalidation != null) {
                    Log.e("NativeSyncBridge", "Staged consistency check failed: " + invalidation);
                    return SyncResult.failure("Consistency check failed: " + invalidation, duration);
                }
                if (staged.courses.isEmpty()) {
                    Log.e("NativeSyncBridge", "Sync produced zero courses. Aborting activation to prevent database corruption.");
                    return SyncResult.failure("No courses found in timetable response", duration);
                }
            } else if (staged.courses.isEmpty() && staged.cachedCourses.isEmpty()) {
                Log.e("NativeSyncBridge", "Quick sync produced zero fresh courses and no cached courses exist.");
                return SyncResult.failure("No courses found in timetable response or local cache", duration);
            }

            // Progress is shown as complete (total of total) before the database write.
            listener.updateProgress(tasks.size(), tasks.size(), "Saving to database...");
            // Records which account this snapshot belongs to, for use during activation.
            staged.extras.put("snapshotAccount", account);
            DataActivator activator = new DataActivator(database, context);
            DataActivator.ActivationResult activation = activator.activate(staged, quickMode);
            duration = System.currentTimeMillis() - startTime;

            // Nothing is reported as success unless activation succeeds; its failure message is
            // passed on.
            if (!activation.success) {
                Log.e("NativeSyncBridge", "Transactional activation rolled back: " + activation.message);
                return SyncResult.failure("Database transaction failed: " + activation.message, duration);
            }

            if (context != null) {
                // Started only after a successful activation. An exception while creating or
                // starting the loader is ignored and does not change the result.
                try {
                    // The OD summary is refetched off this thread; OdLoader kind 1 then tells the
                    // screens through OD_COUNT_UPDATED.
                    OfficialOdRepository odRepository = OfficialOdRepository.getInstance(context);
                    OdLoader odLoader = new OdLoader(odRepository, 1);
                    new Thread(odLoader, "od-refresh").start();
                } catch (Exception ignored) {
                }
                // Recomputed so the duration includes starting the refresh thread.
                duration = System.currentTimeMillis() - startTime;
            }

            // The run counts as partial when marks, attendance records or fresh courses are empty.
            // A quick run that fetched no fresh courses ends here even when cached ones were used.
            if (staged.marks.isEmpty() || staged.attendanceRecords.isEmpty() || staged.courses.isEmpty()) {
                int detectedCourses = staged.courses.size();
                int cachedCourses = staged.cachedCourses.size();
                int attendanceSummaries = staged.attendanceSummaries.size();
                int marks = staged.marks.size();
                int attendanceRecords = staged.attendanceRecords.size();
                return SyncResult.partial(duration, staged);
            }

            return SyncResult.successResult(duration, staged);
        } catch (Exception ex) {
            // Also catches the NullPointerException from null tokens; a null exception message
            // shows as "null".
            Log.e("NativeSyncBridge", "Unexpected error in native sync: " + ex.getMessage(), ex);
            return SyncResult.failure("Unexpected error: " + ex.getMessage(), System.currentTimeMillis() - startTime);
        } finally {
            // Runs on every path after the guard was taken, including the early returns above.
            authInProgress.set(false);
        }
    }

    /**
     * Builds the task list for one run. Credits and Courses, and in a full run also Profile,
     * Proctor, Spotlight, Receipts, Leave and Calendar, have no dependencies. Timetable and Exam
     * Schedule wait on COURSES, detailed attendance waits on ATTENDANCE_SUMMARY, and Marks shares
     * the attendance dependencies.
     */
    public final ArrayList<SyncTask> buildTasks(
            SessionState session,
            AtomicBoolean authExpired,
            AtomicInteger completed,
            DispatchListener listener) {
        ArrayList<SyncTask> tasks = new ArrayList<>();
        // Must equal the number of tasks added below, 5 for quick or 13 for full, so that progress
        // reaches the total.
        int totalTasks = quickMode ? 5 : 13;
        SyncSection coursesTaskType = SyncSection.COURSES;

        tasks.add(new CreditsTask(this, Collections.emptySet(), completed, totalTasks, listener));
        if (!quickMode) {
            tasks.add(new ProfileTask(this, Collections.emptySet(), completed, totalTasks, listener, authExpired));
            tasks.add(new ProctorTask(this, Collections.emptySet(), completed, totalTasks, listener, authExpired));
            tasks.add(new SpotlightTask(this, Collections.emptySet(), completed, totalTasks, listener, authExpired));
            tasks.add(new ReceiptsTask(this, Collections.emptySet(), completed, totalTasks, listener, authExpired));
            tasks.add(new LeaveTask(this, Collections.emptySet(), completed, totalTasks, listener, authExpired));
            tasks.add(new CalendarTask(this, Collections.emptySet(), completed, totalTasks, listener, authExpired));
        }

        tasks.add(new CoursesTask(this, Collections.emptySet(), completed, totalTasks, listener, authExpired));

        if (!quickMode) {
            Set<SyncSection> timetableDeps = new HashSet<>(Arrays.asList(coursesTaskType));
            tasks.add(new SlotsTask(SyncSection.TIMETABLE, timetableDeps, completed, totalTasks, listener, true));
        }

        Set<SyncSection> attendanceDeps;
        // When called from runSync, the session is new and no task has run yet, so this reflects
        // only the quick-mode cache loaded earlier.
        boolean hasAnyCachedData = !session.monitor.cachedCourses.isEmpty() || !session.monitor.courses.isEmpty();
        // In a quick run with cached courses, attendance and marks start without waiting for
        // COURSES; otherwise they wait for it.
        if (quickMode && hasAnyCachedData) {
            attendanceDeps = Collections.emptySet();
        } else {
            attendanceDeps = new HashSet<>(Arrays.asList(coursesTaskType));
        }
        SyncSection attendanceTaskType = SyncSection.ATTENDANCE_SUMMARY;
        tasks.add(new AttendanceFetchStep(attendanceTaskType, attendanceDeps, completed, totalTasks, listener, true));

        Set<SyncSection> detailedAttendanceDeps = new HashSet<>(Arrays.asList(attendanceTaskType));
        tasks.add(new DetailedAttendanceTask(this, detailedAttendanceDeps, completed, totalTasks, listener, authExpired));

        // Uses the same dependency set as attendance, so marks also skip waiting for COURSES in a
        // cached quick run.
        tasks.add(new MarksTask(this, attendanceDeps, completed, totalTasks, listener, authExpired));

        if (!quickMode) {
            Set<SyncSection> examDeps = new HashSet<>(Arrays.asList(coursesTaskType));
            tasks.add(new ExamScheduleTask(this, examDeps, completed, totalTasks, listener, authExpired));
        }

        return tasks;
    }

    /**
     * Marks the session expired for status 401 or 403, for a response the client flags as an auth
     * failure, or for a body that looks like the login form or an expiry notice. Matching runs on
     * the body lower-cased with Locale.US. The flag is only ever set here, never cleared. Example:
     * status 200 with a body containing "Session Expired" returns true and sets the flag.
     */
    public static boolean isSessionExpired(VtopClient.Response response, AtomicBoolean authExpired) {
        if (response.statusCode == 401 || response.statusCode == 403 || response.isAuthFailure()) {
            authExpired.set(true);
            return true;
        }
        String body = response.body;
        // A null or blank body with a non-auth status counts as a live session.
        if (body == null || body.trim().isEmpty()) return false;
        String lower = body.toLowerCase(Locale.US);
        if (lower.contains("name=\"uname\"") || lower.contains("id=\"uname\"") || lower.contains("action=\"dologin\"") ||
                lower.contains("form id=\"vtoploginform\"") || lower.contains("session timed out") ||
                lower.contains("session expired") || lower.contains("you are not authorized") ||
                lower.contains("not authorized") || lower.contains("login to your account")) {
            authExpired.set(true);
            return true;
        }
        return false;
    }

    /**
     * The value from getRegNo() is sent under three key names and getUserId() under three
     * more. Semester keys are added only when getUserId() is non-null, and _csrf only when
     * csrfToken is non-null.
     */
    public static HashMap<String, String> buildRequestParams(SessionState session) {
        HashMap<String, String> params = new HashMap<>();
        // A null registration number is stored as a null value under all three keys.
        params.put("regNo", session.getRegNo());
        params.put("registerNumber", session.getRegNo());
        params.put("authorizedID", session.getRegNo());
        params.put("verifyMenu", "true");
        if (session.getUserId() != null) {
            params.put("semesterId", session.getUserId());
            params.put("semSubId", session.getUserId());
            params.put("semesterSubId", session.getUserId());
        }
        String token;
        // Read under the session lock, matching the way runSync writes the token.
        synchronized (session) {
            token = session.csrfToken;
        }
        if (token != null) {
            params.put("_csrf", token);
        }
        return params;
    }

    /**
     * Fetches cumulative grade figures into extras. The CGPA page is tried first. Grade history is
     * tried only when cgpa or creditsEarned is still missing, and putIfAbsent keeps values from
     * the first source. Example: if the first source gives cgpa only and history gives both, cgpa
     * stays from the first and creditsEarned comes from history. Failures are logged, never
     * thrown.
     */
    public final void mergeCumulativeSummary(SessionState session) {
        VtopClient client = this.client;
        // Without a registration number, no request is made.
        if (session.getRegNo() == null || session.getRegNo().trim().isEmpty()) {
            return;
        }
        Map<String, String> fetched = new HashMap<>();
        try {
            HashMap<String, String> params = buildRequestParams(session);
            VtopClient.Response response = client.fetchCgpaPage(session.getSessionToken(), params);
            if (response.successful && response.body != null && !response.isAuthFailure()) {
                // The body is parsed as JSON when it looks like JSON, otherwise as the HTML grade
                // summary.
                Map<String, String> parsed = VtopJsonParsers.looksLikeJson(response.body)
                        ? VtopJsonParsers.parseCgpa(response.body)
                        : VtopHtmlParser.parseGradeSummary(response.body);
                fetched.putAll(parsed);
            }
        } catch (Exception ignored) {
            Log.w("NativeSyncBridge", "Optional native cumulative summary is unavailable; checking grade history.");
        }

        if (!fetched.containsKey("cgpa") || !fetched.containsKey("creditsEarned")) {
            try {
                HashMap<String, String> params = buildRequestParams(session);
                VtopClient.Response response = client.postForm("/examinations/examGradeView/StudentGradeHistory", params, session.getSessionToken(), 1);
                if (response.successful && response.body != null && !response.isAuthFailure()) {
                    Map<String, String> parsed = VtopJsonParsers.looksLikeJson(response.body)
                            ? VtopJsonParsers.parseCgpa(response.body)
                            : VtopHtmlParser.parseGradeSummary(response.body);
                    for (Map.Entry<String, String> entry : parsed.entrySet()) {
                        fetched.putIfAbsent(entry.getKey(), entry.getValue());
                    }
                }
            } catch (Exception ignored) {
                Log.w("NativeSyncBridge", "Optional grade history is unavailable; retaining any native summary.");
            }
        }
        // Extras change only when at least one of the two key figures was found; cgpaAccount ties
        // them to this registration number.
        if (fetched.containsKey("cgpa") || fetched.containsKey("creditsEarned")) {
            session.monitor.extras.putAll(fetched);
            session.monitor.extras.put("cgpaAccount", session.getRegNo());
        }
    }

    /**
     * Base for tasks that report progress. execute reports the shared count before the fetch and
     * the incremented count after it, both with the same label. The listener is cast to
     * DispatchListener, so it must be one.
     */
    public abstract static class ProgressTask extends SyncTask {
        public final AtomicInteger completedCount;
        public final int total;
        public final ProgressListener listener;
        public final boolean essential;

        public ProgressTask(SyncSection category, Set<SyncSection> dependencies, AtomicInteger completedCount, int total, ProgressListener listener, boolean essential) {
            super(category, dependencies);
            this.completedCount = completedCount;
            this.total = total;
            this.listener = listener;
            this.essential = essential;
        }

        /**
         * Labels are chosen by SyncSection ordinal, so reordering that enum's constants changes
         * which label appears. Ordinals not listed, such as 0, 1 and 3, show the generic text.
         */
        public static String progressLabel(SyncSection type) {
            switch (type.ordinal()) {
                case 2: return "Downloading Profile";
                case 4: return "Downloading Course Info";
                case 5: return "Downloading Timetable";
                case 6: return "Downloading Attendance";
                case 7: return "Downloading Detailed Attendance";
                case 8: return "Downloading Marks";
                case 10: return "Downloading Exam Schedule";
                case 11: return "Downloading Staff Info";
                case 13: return "Downloading Spotlight";
                case 14: return "Downloading Receipts";
                case 15: return "Downloading Academic Calendar";
                case 16: return "Downloading Leave History";
                default: return "Syncing Data...";
            }
        }

        @Override
        public final TaskResult execute(SessionState session) throws java.io.IOException {
            SyncSection type = category;
            int totalVal = total;
            AtomicInteger count = completedCount;
            ProgressListener listener = this.listener;
            if (listener != null) {
                int current = count.get();
                String msg = progressLabel(type);
                ((DispatchListener) listener).updateProgress(current, totalVal, msg);
            }
            // If fetch throws, the counter is not incremented and no second update is sent.
            TaskResult res = fetch(session);
            // The counter is shared by all tasks in the run, so next counts every finished task,
            // not just this one.
            int next = count.incrementAndGet();
            if (listener != null) {
                String msg = progressLabel(type);
                ((DispatchListener) listener).updateProgress(next, totalVal, msg);
            }
            return res;
        }

        @Override
        public final boolean isEssential() {
            return essential;
        }

        /** A portal request that fails in transport throws; FetchRetryTask records it as a failure. */
        public abstract TaskResult fetch(SessionState session) throws java.io.IOException;
    }
}
