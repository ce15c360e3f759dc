/*
 * Runs the portal sync against scripted answers under Robolectric and checks what it stores and
 * what the screens then show. VTOPService is created in-process and handed out for binding.
 * playPortal drives the service's WebView, finishing each expected page load and answering each
 * evaluated script through answer(). HTTP requests from FastScraper, BiometricRepository and
 * OfficialOdRepository go to a LocalPortal that serves HTML by path. Results are read back through
 * raw SQL in query(), from prefs, from scheduled alarms and from fragment views. setUp swaps those
 * static clients and tearDown restores them, closes the portal and resets the database and the
 * animation clock, so one test's state doesn't reach the next.
 */
package com.mitavan.studentcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.widget.TextView;

import com.mitavan.studentcc.activities.LoginActivity;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.BiometricRepository;
import com.mitavan.studentcc.helpers.OfficialOdRepository;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.planning.CourseData;
import com.mitavan.studentcc.planning.ScheduleCalculator;
import com.mitavan.studentcc.planning.ScheduleOverrideRepository;
import com.mitavan.studentcc.planning.SnapshotManager;
import com.mitavan.studentcc.receivers.TimetableNotificationReceiver;
import com.mitavan.studentcc.services.VTOPService;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import app.calendar.HomeFragment;
import app.calendar.LeaveFragment;
import app.core.FastScraper;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import testing.FakeAndroidKeyStore;
import testing.LocalPortal;
import tk.fenrenix.vtopchennai.R;

/** The full portal sync and what depends on it: marks, grades, name, class alarms, attendance, OD count. */
@RunWith(RobolectricTestRunner.class)
public class FullSyncTest {
    /**
     * Timetable page returned for the processViewTimeTable script: two courses with their slots,
     * which the class alarms later follow.
     */
    static final String TIMETABLE = "<table><tr><th>Sl.No</th><th>Course</th><th>L T P J C</th><th>Class Nbr</th><th>Slot - Venue</th><th>Faculty</th></tr>"
            + "<tr><td>1</td><td>CSE2001 - Algorithms (Embedded Theory)</td><td>3 0 0 0 3</td><td>CH01</td><td>A1+B1+C1 - AB1-201</td><td>Dr A</td></tr>"
            + "<tr><td>2</td><td>CSE3001 - Computer Networks (Theory Only)</td><td>3 0 0 0 3</td><td>CH02</td><td>D1+E1 - AB1-202</td><td>Dr B</td></tr></table>";
    /**
     * One course at 30 attended of 40 (75 %); the WebView script returns it, and LocalPortal
     * serves it over HTTP for the timeout test.
     */
    static final String ATTENDANCE = "<table><tr><th>Course Code</th><th>Course Title</th><th>Course Type</th><th>Slot</th>"
            + "<th>Attended Classes</th><th>Total Classes</th><th>Attendance Percentage</th></tr>"
            + "<tr><td>CSE2001</td><td>Algorithms</td><td>Embedded Theory</td><td>A1</td><td>30</td><td>40</td><td>75</td></tr></table>";
    /**
     * Nested marks table: the outer row names the course and the inner table holds a CAT-1
     * component scored 40, which the first test reads back from marks.
     */
    static final String MARKS = "<table><tr><td>1</td><td>CH01</td><td>CSE2001</td><td>Algorithms</td></tr><tr><td colspan=\"4\"><table>"
            + "<tr><td>Sl.No.</td><td>Mark Title</td><td>Max. Mark</td><td>Weightage %</td><td>Status</td><td>Scored Mark</td><td>Weightage Mark</td><td>Class Average</td></tr>"
            + "<tr><td>1</td><td>CAT-1</td><td>50</td><td>15</td><td>Present</td><td>40</td><td>12</td><td>30</td></tr></table></td></tr></table>";
    /**
     * Grade A for CSE2001, read back from cumulative_marks.
     */
    static final String GRADES = "<table><tr><th>Sl.No</th><th>Course Code</th><th>Course Title</th><th>Credits</th><th>Grade</th></tr>"
            + "<tr><td>1</td><td>CSE2001</td><td>Algorithms</td><td>3</td><td>A</td></tr></table>";
    /**
     * The name row becomes the "name" pref and Home's greeting.
     */
    static final String PROFILE = "<table><tr><td>Student Name</td><td>ASHA KUMAR</td></tr><tr><td>Register Number</td><td>21BCE1234</td></tr></table>";

    Application app;
    VTOPService service;
    LocalPortal portal;
    /**
     * The static clients in force before setUp, put back in tearDown.
     */
    OkHttpClient savedScraper;
    OkHttpClient savedBiometric;
    /**
     * Derived from today's date in setUp, so the semester's term holds the current weeks.
     */
    String semesterId;

    @BeforeClass
    public static void noNetwork() {
        MainScreenTest.noNetwork();
    }

    @AfterClass
    public static void restoreNetwork() {
        MainScreenTest.restoreNetwork();
    }

    @Before
    public void setUp() throws Exception {
        FakeAndroidKeyStore.install();
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(VTOPService.class).create().get();
        // bindService for VTOPService now returns this instance's binder, so the screens talk to
        // the service whose WebView the test drives.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VTOPService.class), service.onBind(null));
        portal = new LocalPortal();
        // HTTP pages that LocalPortal serves by path; the OD page starts with a total of 2.
        portal.pages.put("/vtop/getStudViewBioList", BiometricTest.PUNCHES);
        portal.pages.put("/vtop/processViewStudentAttendance", ATTENDANCE);
        portal.pages.put("/vtop/searchStudentOdDetails", od(2));
        savedScraper = FastScraper.BACKGROUND_CLIENT;
        savedBiometric = BiometricRepository.HTTP_CLIENT;
        FastScraper.BACKGROUND_CLIENT = portal.client();
        BiometricRepository.HTTP_CLIENT = portal.client();
        // Clearing the singleton makes getInstance build a new repository, whose client is then
        // pointed at the portal.
        OfficialOdRepository.instance = null;
        OfficialOdRepository.getInstance(app).client = portal.client();
        // A semester of the portal's form ("CH" year, next year, term) whose term holds the coming weeks.
        LocalDate today = LocalDate.now();
        // Example for year Y: in a month from June to November, fall is true and the id is "CH" +
        // Y + the last two digits of Y+1 + "01". December keeps year Y but takes term "05", and
        // January to May use Y-1 with "05".
        boolean fall = today.getMonthValue() >= 6 && today.getMonthValue() < 12;
        int year = today.getMonthValue() >= 6 ? today.getYear() : today.getYear() - 1;
        semesterId = "CH" + year + (year + 1) % 100 + (fall ? "01" : "05");
    }

    @After
    public void tearDown() throws Exception {
        FastScraper.BACKGROUND_CLIENT = savedScraper;
        BiometricRepository.HTTP_CLIENT = savedBiometric;
        OfficialOdRepository.instance = null;
        portal.close();
        AppDatabase.resetInstance(app);
        // waitFor moves the looper clock far ahead; the main thread's animation clock keeps that time and
        // would hold the next tests' animations (a ViewPager2 scroll) until their clock catches up.
        ((ThreadLocal<?>) ReflectionHelpers.getStaticField(android.view.animation.AnimationUtils.class, "sAnimationState")).remove();
    }

    /** The portal's OD details page with its total. */
    static String od(int total) {
        // The total appears as "Total Count : n"; tests replace this page in the pages map to
        // change Home's OD stat.
        return "<div id=\"Details\"><h5>OD Count details</h5><p>Total Count : " + total + "</p><table>"
                + "<tr><th>Type</th><th>Reason</th><th>Basis</th><th>Date</th><th>Time</th><th>Remarks</th></tr>"
                + "<tr><td>OD</td><td>Symposium</td><td>Event</td><td>01-Dec-2025</td><td>09:00</td><td>Approved</td></tr></table></div>";
    }

    /** The session the sign-in leaves: its cookie, its csrf token and the authorised user agent. */
    void session() {
        CookieManager.getInstance().setCookie(VTOPService.BASE_URL, "JSESSIONID=abc");
        // The cookie, the csrf token and the user agent are what the HTTP fallback sends; the
        // attendance test checks all three.
        AppHelper.getAppPrefs(app).edit().putString("last_csrf", "tok").putString("authorisedUserAgent", "Agent/1").commit();
    }

    static void waitFor(String what, BooleanSupplier done) {
        // Advances the main looper's clock by 100 ms each round instead of sleeping, so delayed
        // work such as timeouts fires quickly; it gives up after 20 s of wall-clock time.
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        }
    }

    /** A page as evaluateJavascript hands a string back: JSON-quoted, with "/" left as it is. */
    static String quoted(String html) {
        return JSONObject.quote(html).replace("\\/", "/");
    }

    /** What the portal's page returns for each script the sync runs in the WebView. */
    String answer(String script) {
        // Checks run in order and the first match wins, so the attendance setup script (containing
        // window.__attendanceHTML = '') is caught before the read script that starts with
        // window.__attendanceHTML.
        if (script.contains("captchaBlock")) return "{\"captcha\":null}";
        if (script.contains("#vtopLoginForm [name")) {
            // The login script also sets up the session, as a real sign-in would.
            session();
            return "{\"authorised\":true,\"error_message\":null,\"error_code\":0}";
        }
        if (script.contains("StudentTimeTableChn")) {
            return quoted("<select id=\"semesterSubId\"><option value=\"" + semesterId + "\">Fall Semester</option></select>");
        }
        if (script.contains("processViewTimeTable")) return quoted(TIMETABLE);
        if (script.contains("window.__attendanceHTML = ''")) {
            // htmlLength equals the length of the page that the following read script returns.
            return "{\"csrf\":\"tok\",\"authorizedID\":\"21BCE1234\",\"htmlLength\":" + ATTENDANCE.length() + "}";
        }
        if (script.startsWith("window.__attendanceHTML")) return quoted(ATTENDANCE);
        if (script.contains("doStudentMarkView")) return quoted(MARKS);
        if (script.contains("StudentGradeHistory")) return "{\"cgpa\":8.5,\"total_credits\":40}";
        if (script.contains("#vtopLoginForm')")) return "true";
        if (script.contains("doStudentGradeView")) return quoted(GRADES);
        if (script.contains("myProfileInfo")) return quoted(PROFILE);
        if (script.contains("viewProctorDetails")) return "{}";
        if (script.contains("url : 'home'")) return "{\"spotlight\":[]}";
        if (script.contains("getReceiptsApplno")) return "{\"receipts\":[]}";
        if (script.contains("p2p/Payments")) return "{}";
        if (script.contains("processViewCalendar")) return "{\"month\":\"x\",\"days\":[]}";
        // Any other script gets an empty JSON string.
        return "\"\"";
    }

    /** Plays the portal: finishes each page the WebView loads and answers each script, until done. */
    void playPortal(BooleanSupplier done) {
        // The one-element array lets the lambda remember the last callback it answered, so each
        // evaluated script is answered once even though every round sees it.
        ValueCallback<?>[] answered = {null};
        waitFor("the sync's end", () -> {
            // A load counts as finished once the WebView's last loaded URL ends with the page the
            // service expects; onPageFinished is called by hand and is called again on each round
            // while that page is still expected.
            if (service.expectedPage != null && String.valueOf(shadowOf(service.webView).getLastLoadedUrl()).endsWith(service.expectedPage)) {
                shadowOf(service.webView).getWebViewClient().onPageFinished(service.webView, VTOPService.BASE_URL + service.expectedPage);
            }
            ValueCallback<String> callback = (ValueCallback<String>) shadowOf(service.webView).getLastEvaluatedJavascriptCallback();
            if (callback != null && callback != answered[0]) {
                answered[0] = callback;
                callback.onReceiveValue(answer(shadowOf(service.webView).getLastEvaluatedJavascript()));
            }
            return done.getAsBoolean();
        });
    }

    static String query(String sql) {
        try (Cursor c = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getReadableDatabase().query(sql)) {
            StringBuilder rows = new StringBuilder();
            while (c.moveToNext()) {
                // Columns are joined with "|" and each row ends with ";", so "CSE2001|A;" is one
                // row of two columns; a null column appends as "null".
                for (int i = 0; i < c.getColumnCount(); i++) rows.append(i == 0 ? "" : "|").append(c.getString(i));
                rows.append(';');
            }
            return rows.toString();
        }
    }

    static boolean classAlarmSet(Application app) {
        // Alarms without a PendingIntent operation are skipped; any alarm aimed at
        // TimetableNotificationReceiver counts.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (alarm.operation != null && TimetableNotificationReceiver.class.getName()
                    .equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) return true;
        }
        return false;
    }

    @Test
    public void signInSyncStoresMarksGradeNameAndScopeAndHomeShowsThem() {
        LoginActivity login = SignInTest.filledLogin();
        // Signs in through the filled login screen, then plays the portal until the login activity
        // finishes.
        SignInTest.click(login, R.id.button_sign_in);
        playPortal(login::isFinishing);

        assertEquals("CSE2001|A;", query("SELECT course_code, grade FROM cumulative_marks"));
        assertEquals("CAT-1|40;", query("SELECT title, score FROM marks"));
        SharedPreferences prefs = AppHelper.getAppPrefs(app);
        assertEquals("ASHA KUMAR", prefs.getString("name", null));
        SharedPreferences scope = app.getSharedPreferences("academic_snapshot_scope", 0);
        // The snapshot scope prefs record which account and semester the synced data belongs to.
        assertEquals("21BCE1234 " + semesterId, scope.getString("account", null) + " " + scope.getString("semester", null));

        // The main screen re-arms the class alarms from the synced timetable and greets the student.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the class alarms", () -> classAlarmSet(app));
        // Each class's reminders come half an hour before it starts and at its start.
        CourseData planner = Single.fromCallable(() -> new SnapshotManager(app).computeState()).subscribeOn(Schedulers.io()).blockingGet();
        // Start instants of every class in the next 55 days, with this account's and semester's
        // stored overrides applied, to match the alarms against.
        Set<Long> starts = new HashSet<>();
        for (ScheduleCalculator.ScheduledClass c : new ScheduleCalculator(planner, new ScheduleOverrideRepository(app).loadOverrides(
                new SnapshotManager.ScopeKey(planner.account, planner.semester))).classesBetween(planner.today(), planner.today().plusDays(55), false)) {
            starts.add(c.date.atTime(c.startTime).atZone(CourseData.ZONE).toInstant().toEpochMilli());
        }
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (TimetableNotificationReceiver.class.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) {
                // A class alarm must fire at a class start or 30 minutes before one; adding 30 ×
                // 60 000 ms to an early reminder's time gives the start it precedes.
                assertTrue(starts.contains(alarm.triggerAtTime) || starts.contains(alarm.triggerAtTime + 30 * 60_000L));
            }
        }
        HomeFragment home = (HomeFragment) MainScreenTest.shownTab(main);
        assertEquals("ASHA KUMAR", ((TextView) home.requireView().findViewById(R.id.text_view_name)).getText().toString());
        // 30 attended of 40 shows as 75.00%.
        waitFor("the attendance stat", () -> "75.00%".equals(home.adapter.stats.get(0).value));
        // A day scholar at 30 of 40 is told how many classes bring 85 %.
        assertEquals("Attend 27 more for 85%", home.adapter.stats.get(0).label);
        // The punch card shows an entry from BiometricTest.PUNCHES, which LocalPortal serves over
        // HTTP.
        assertTrue(MainScreenTest.texts(home.punchContainer, android.view.View.NO_ID).containsAll(Arrays.asList("Main Gate", "08:05 AM", "IN")));
    }

    @Test
    public void attendanceTimeoutFetchesThePageOverHttpAndStoresIt() throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        Completable.fromAction(() -> {
            // A course with its A1 slot exists before the load, as it would after a timetable
            // sync.
            db.coursesDao().insertCourses(Arrays.asList(MainScreenTest.course(1, "CSE2001", "Algorithms"))).blockingAwait();
            db.coursesDao().insertSlots(Arrays.asList(MainScreenTest.slot(1, "A1", 1))).blockingAwait();
        }).subscribeOn(Schedulers.io()).blockingAwait();
        session();
        // Fields that sign-in would otherwise have set on the service.
        service.semesterCode = semesterId;
        service.loginUsername = "21BCE1234";

        service.loadAttendance();
        // The WebView's request never answers; after 30 s the page is fetched over HTTP.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor("the attendance summary", () -> AppHelper.getAppPrefs(app).getInt("attendedClasses", 0) == 30);
        assertEquals("30|40;", query("SELECT attended, total FROM attendance"));
        // takeRequest returns the first request the server received, which must be the attendance
        // POST.
        RecordedRequest request = portal.server.takeRequest();
        assertEquals("/vtop/processViewStudentAttendance", request.getPath());
        assertEquals("JSESSIONID=abc|Agent/1", request.getHeader("Cookie") + "|" + request.getHeader("User-Agent"));
        // The form-encoded body starts with the csrf token, the semester and the user id.
        assertTrue(request.getBody().readUtf8().startsWith("_csrf=tok&semesterSubId=" + semesterId + "&authorizedID=21BCE1234"));
    }

    @Test
    public void odCountOnHomeChangesAfterTheSync() {
        session();
        AppHelper.getCredentialPrefs(app).edit().putString("username", "21BCE1234").commit();
        AppHelper.getAppPrefs(app).edit().putBoolean("isVTOPSignedIn", true).putString("semesterID", semesterId).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        HomeFragment home = (HomeFragment) MainScreenTest.shownTab(main);
        // The stat starts from the total of 2 that setUp serves.
        waitFor("the OD count", () -> "2/40".equals(home.adapter.stats.get(1).value));

        portal.pages.put("/vtop/searchStudentOdDetails", od(5));
        // Calling finishSync alone, without a full sync, refreshes the OD count from the new page.
        service.finishSync();
        waitFor("the new OD count", () -> "5/40".equals(home.adapter.stats.get(1).value));
    }

    @Test
    public void homesSyncButtonShowsTheNameAtTheSyncsEnd() {
        AppHelper.getCredentialPrefs(app).edit().putString("username", "21BCE1234").putString("password", "secret").commit();
        AppHelper.getAppPrefs(app).edit().putBoolean("isVTOPSignedIn", true).commit();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView name = MainScreenTest.shownTab(main).requireView().findViewById(R.id.text_view_name);
        assertEquals(app.getString(R.string.name), name.getText().toString());
        main.findViewById(R.id.image_button_sync).performClick();
        playPortal(() -> "ASHA KUMAR".equals(name.getText().toString()));
    }

    @Test
    public void announcementsReadBeforeTheSyncStayReadAndNewOnesAreUnread() {
        service.onSpotlightResult("{\"spotlight\":[{\"category\":\"Exams\",\"announcement\":\"CAT-1 schedule\",\"link\":null}]}");
        waitFor("the announcement", () -> "1;".equals(query("SELECT COUNT(*) FROM spotlight")));
        // Opening Spotlight marks every announcement read.
        AppDatabase.getInstance(app).spotlightDao().markAllAsRead().subscribeOn(Schedulers.io()).blockingAwait();

        service.onSpotlightResult("{\"spotlight\":[{\"category\":\"Hostel\",\"announcement\":\"Mess survey\",\"link\":null},"
                + "{\"category\":\"Exams\",\"announcement\":\"CAT-1 schedule\",\"link\":null}]}");
        waitFor("the new announcements", () -> "2;".equals(query("SELECT COUNT(*) FROM spotlight")));
        // The repeated CAT-1 row keeps is_read 1 from markAllAsRead, and the new row is unread;
        // ordering by id shows the rows now follow the order of the latest result.
        assertEquals("Mess survey|0;CAT-1 schedule|1;", query("SELECT announcement, is_read FROM spotlight ORDER BY id"));
    }

    @Test
    public void examScheduleReadsTwoDigitYearsAndKeepsExamsWithoutADate() {
        Course course = new Course();
        course.id = 1;
        course.code = "CSE2001";
        AppDatabase.getInstance(app).coursesDao().insertCourses(Arrays.asList(course)).subscribeOn(Schedulers.io()).blockingAwait();
        service.onExamScheduleResult(quoted("<table><tr><th>Course Code</th><th>Exam Date</th><th>Exam Time</th><th>Venue</th></tr>"
                + "<tr><td>CSE2001</td><td>12-Nov-25</td><td>10:00 AM - 11:30 AM</td><td>AB1-101</td></tr>"
                + "<tr><td>CSE2001</td><td></td><td></td><td>AB1-102</td></tr></table>"));
        // The two-digit year is read in the 2000s and the time as 10:00 in Asia/Kolkata; the row
        // with an empty date and time is still stored, with a null start.
        waitFor("the exams", () -> "2;".equals(query("SELECT COUNT(*) FROM exams")));
        long start = LocalDateTime.of(2025, 11, 12, 10, 0).atZone(ZoneId.of("Asia/Kolkata")).toInstant().toEpochMilli();
        // ORDER BY start_time IS NULL sorts the row that has a start (0) before the one without
        // (1).
        assertEquals("AB1-101|" + start + ";AB1-102|null;", query("SELECT venue, start_time FROM exams ORDER BY start_time IS NULL"));
    }

    @Test
    public void leaveScreenShowsTheActiveLeaveAndTheHistoryNewestFirst() {
        String today = new SimpleDateFormat("dd-MMM-yyyy", Locale.ENGLISH).format(new Date());
        String row = "{\"leaveId\":\"%s\",\"leaveType\":\"Outing\",\"fromDate\":\"%s\",\"toDate\":\"%s\",\"status\":\"%s\"}";
        // One approved leave dated today plus a closed and a rejected one on other dates; only the
        // approved one dated today is expected as the active leave.
        service.onLeavesResult("{\"leaves\":[" + String.format(row, "LV1", "08-Oct-2025", "09-Oct-2025", "LEAVE_CLOSED") + ","
                + String.format(row, "LV2", today, today, "REQUEST_APPROVED") + ","
                + String.format(row, "LV3", "07-Nov-2025", "08-Nov-2025", "REJECTED") + "]}");
        waitFor("the leave rows", () -> "3;".equals(query("SELECT COUNT(*) FROM leave")));
        AppHelper.getCredentialPrefs(app).edit().putString("student_type", "hosteller").commit();
        AppHelper.getAppPrefs(app).edit().putBoolean("isVTOPSignedIn", true).commit();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.bottomBar.findViewById(R.id.item_hostel_info).performClick();
        ShadowLooper.idleMainLooper();
        main.findViewById(R.id.card_leave).performClick();
        main.getSupportFragmentManager().executePendingTransactions();
        // The leave screen is laid over android.R.id.content.
        LeaveFragment leave = (LeaveFragment) main.getSupportFragmentManager().findFragmentById(android.R.id.content);
        waitFor("the active leave", () -> leave.activeLeaveCard.getVisibility() == android.view.View.VISIBLE);
        assertEquals("LV2", leave.activeLeaveIdText.getText().toString());
        // History is newest first, so LV3's later dates put it ahead of LV1.
        assertEquals(Arrays.asList("LV3", "LV1"), Arrays.asList(leave.adapter.items.get(0).getLeaveId(), leave.adapter.items.get(1).getLeaveId()));
    }
}
