/*
 * Robolectric tests of Home's quick-sync button. Each test starts a local HTTP server through
 * PortalServer on a free port and, where it needs a live session, logs in over HttpURLConnection
 * to get a session cookie and the page's _csrf token. It then stores both along with signed-in
 * preferences, taps the button on MainActivity and runs the QuickSyncService it starts until the
 * service stops itself. Results are read back from Room on the io scheduler, from the DATA_UPDATED
 * broadcast and from MainActivity's syncDataState. A last test calls VtopJsonParsers directly on
 * an attendance payload given as a bare array.
 */
package com.mitavan.studentcc;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.webkit.CookieManager;

import com.google.android.material.tabs.TabLayout;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.models.AttendanceRecord;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.CumulativeMark;
import com.mitavan.studentcc.models.Mark;
import com.mitavan.studentcc.services.QuickSyncService;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.sync.ResponseInspector;
import app.sync.VtopJsonParsers;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.calendar.HomeFragment;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import portal.PortalServer;
import testing.FakeAndroidKeyStore;
import tk.fenrenix.vtopchennai.R;

/** The Home quick-sync button: QuickSyncService's HTTP sync against the portal stand-in, and its end. */
@RunWith(RobolectricTestRunner.class)
public class QuickSyncTest {
    /** The semester of stubs/portal/student.properties. */
    static final String SEMESTER = "CH20242505";
    /**
     * Set in setUp for each test.
     */
    Application app;
    /**
     * The local server for this test, stopped in tearDown.
     */
    HttpServer portal;
    String baseUrl;

    @BeforeClass
    public static void noNetwork() {
        MainScreenTest.noNetwork();
    }

    @AfterClass
    public static void restoreNetwork() {
        MainScreenTest.restoreNetwork();
    }

    @Before
    public void setUp() throws IOException {
        FakeAndroidKeyStore.install();
        app = RuntimeEnvironment.getApplication();
        // Port 0 lets the system choose a free port, so tests never collide on a fixed one.
        portal = PortalServer.start(0);
        baseUrl = "http://localhost:" + portal.getAddress().getPort();
    }

    @After
    public void tearDown() {
        // Stops the server with no delay, then drops the database instance so rows do not carry
        // into the next test.
        portal.stop(0);
        AppDatabase.resetInstance(app);
    }

    /** Signs in to the stand-in as the WebView would: the session cookie and the page's _csrf. */
    String[] portalSession() throws IOException {
        // The request is sent as a POST, because HttpURLConnection switches to POST once output is
        // enabled and written.
        HttpURLConnection login = (HttpURLConnection) new URL(baseUrl + "/vtop/login").openConnection();
        login.setDoOutput(true);
        // Form-encoded credentials for the server's login page.
        login.getOutputStream().write("username=21BCE1001&password=portal-pass".getBytes(UTF_8));
        // Captures the value attribute of the page's _csrf input; find uses the first match.
        Matcher csrf = Pattern.compile("name=\"_csrf\" value=\"([^\"]+)\"")
                .matcher(new String(login.getInputStream().readAllBytes(), UTF_8));
        // Fails here if the login page carried no token.
        assertTrue(csrf.find());
        // Returns {cookie, csrf}. Cutting Set-Cookie at the first ';' keeps only "name=value" and
        // drops attributes such as Path.
        return new String[]{login.getHeaderField("Set-Cookie").split(";")[0], csrf.group(1)};
    }

    /** Signed in as the sign-in and a full sync leave it, the session cookie where the WebView keeps it. */
    void signIn(String cookie, String csrf) {
        // The same registration number that portalSession posted.
        AppHelper.getCredentialPrefs(app).edit().putString("username", "21BCE1001")
                .putString("student_type", "hosteller").commit();
        // All semester keys use SEMESTER, and the token and base URL are the ones this test's
        // server issued.
        AppHelper.getAppPrefs(app).edit().putBoolean("isVTOPSignedIn", true)
                .putString("semester", "Winter Semester 2024-25").putString("semesterID", SEMESTER)
                .putString("semesterSubId", SEMESTER)
                .putString("semestersMapJson", "{\"Winter Semester 2024-25\":\"" + SEMESTER + "\"}")
                .putString("last_csrf", csrf).putString("vtop_native_base_url", baseUrl).commit();
        // Stored under baseUrl, so a lookup for that URL in CookieManager finds the session.
        CookieManager.getInstance().setCookie(baseUrl, cookie);
    }

    /**
     * Polls every 20 ms and idles the main looper between checks, giving up after 20,000 ms with
     * an AssertionError. One more idle after success runs anything the last step posted. An
     * interrupt also ends in AssertionError.
     */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 20_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
    }

    /** Taps Home's quick-sync button and runs the service it starts until the service stops itself. */
    MainActivity quickSyncFromHome() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity's start-up posts run before the queue of started services is drained.
        ShadowLooper.idleMainLooper();
        // Empties the queue of services started during start-up, so the next read returns only
        // what the tap starts.
        while (shadowOf(app).getNextStartedService() != null) {
            // services the start-up started
        }
        activity.findViewById(R.id.image_button_quick_sync).performClick();
        ShadowLooper.idleMainLooper();
        Intent quickSync = shadowOf(app).getNextStartedService();
        // The quick sync, and no WebView session of VTOPService.
        assertEquals(QuickSyncService.class.getName(), quickSync.getComponent().getClassName());
        // A second read is null, so the tap started exactly one service.
        assertNull(shadowOf(app).getNextStartedService());
        // The loading flag is set as soon as the tap is handled, before the service has run.
        assertTrue(activity.syncDataState.getBoolean("isLoading"));

        // Built with the captured intent, and startCommand(0, 1) delivers it with no flags and
        // start id 1, as the system would.
        QuickSyncService service = Robolectric.buildService(QuickSyncService.class, quickSync).create().startCommand(0, 1).get();
        // The service's end is taken to be its own stopSelf, polled through waitFor.
        waitFor("the quick sync's end", () -> shadowOf(service).isStoppedBySelf());
        return activity;
    }

    boolean dataUpdatedSent() {
        // Scans every broadcast sent so far in the test, not only the latest one.
        for (Intent i : shadowOf(app).getBroadcastIntents()) if ("DATA_UPDATED".equals(i.getAction())) return true;
        return false;
    }

    /**
     * Unchecked cast. Callers fix T with a type witness such as QuickSyncTest.<Course>rows(...),
     * and a wrong T fails only when an element is used.
     */
    static <T> List<T> rows(Single<?> query) {
        // Subscribing on io runs the Room query off the main thread, and blockingGet waits for its
        // list.
        return (List<T>) query.subscribeOn(Schedulers.io()).blockingGet();
    }

    @Test
    public void quickSyncButtonSyncsFromThePortalAndMainLearnsTheEnd() throws IOException {
        String[] session = portalSession();
        signIn(session[0], session[1]);
        MainActivity activity = quickSyncFromHome();
        AppDatabase db = AppDatabase.getInstance(app);

        List<String> codes = new ArrayList<>();
        for (Course c : QuickSyncTest.<Course>rows(db.coursesDao().getCourses())) codes.add(c.code);
        // The codes, counts and totals below are what the local server's data yields after one
        // quick sync.
        assertEquals(Arrays.asList("BCSE301L", "BCSE302P"), codes);
        List<String> attendance = new ArrayList<>();
        for (Attendance a : QuickSyncTest.<Attendance>rows(db.attendanceDao().getAll())) attendance.add(a.attended + "/" + a.total);
        assertEquals(Arrays.asList("3/4", "2/2"), attendance);
        assertEquals(6, QuickSyncTest.<AttendanceRecord>rows(db.attendanceRecordDao().getAll()).size());
        assertEquals(3, QuickSyncTest.<Mark>rows(db.marksDao().getMarks()).size());
        List<String> cumulative = new ArrayList<>();
        // Each row shows its theory total when theoryTotal is non-null and its lab total
        // otherwise. For example, BCSE302P has no theory total, so it shows lab 8.0/10.0.
        for (CumulativeMark m : QuickSyncTest.<CumulativeMark>rows(db.marksDao().getCumulativeMarks())) {
            cumulative.add(m.courseCode + " " + (m.theoryTotal != null ? m.theoryTotal + "/" + m.theoryMax : m.labTotal + "/" + m.labMax));
        }
        assertEquals(Arrays.asList("BCSE301L 21.3/25.0", "BCSE302P 8.0/10.0"), cumulative);

        // The broadcast and the cleared flag show that MainActivity learned the sync had ended.
        assertTrue(dataUpdatedSent());
        assertFalse(activity.syncDataState.getBoolean("isLoading"));
    }

    @Test
    public void quickSyncKeepsTheStoredTimetableOnHomesDayPage() throws IOException {
        // A full sync's timetable over the courses' slots, with the slot ids the quick sync gives them again.
        AppDatabase db = AppDatabase.getInstance(app);
        // Two courses, their slots and one period for each are written before signing in, blocking
        // on io until all three inserts finish.
        Completable.fromAction(() -> {
            db.coursesDao().insertCourses(Arrays.asList(MainScreenTest.course(1, "BCSE301L", "Software Engineering"),
                    MainScreenTest.course(2, "BCSE302P", "Database Systems Lab"))).blockingAwait();
            db.coursesDao().insertSlots(Arrays.asList(MainScreenTest.slot(1, "A1", 1), MainScreenTest.slot(3, "L31", 2))).blockingAwait();
            db.timetableDao().insertAll(Arrays.asList(MainScreenTest.period(1, "08:00", "08:50", 1),
                    MainScreenTest.period(2, "14:00", "14:50", 3))).blockingAwait();
        }).subscribeOn(Schedulers.io()).blockingAwait();
        // The session is taken only after the stored rows exist, so the quick sync runs over them.
        String[] session = portalSession();
        signIn(session[0], session[1]);
        MainActivity activity = quickSyncFromHome();

        assertTrue(dataUpdatedSent());
        // The semester's term is over: Tuesday's page offers the regular Tuesday classes.
        HomeFragment home = (HomeFragment) MainScreenTest.shownTab(activity);
        ((TabLayout) home.requireView().findViewById(R.id.tab_layout_days)).getTabAt(MainScreenTest.TUESDAY).view.performClick();
        // Waits until Tuesday's page shows the offer, since the page fills asynchronously.
        waitFor("Tuesday's offer", () -> SignInTest.findText(MainScreenTest.page(home, MainScreenTest.TUESDAY), "View Tuesday classes") != null);
        SignInTest.findText(MainScreenTest.page(home, MainScreenTest.TUESDAY), "View Tuesday classes").performClick();
        // Both stored periods' courses are still listed after the quick sync, in this order.
        assertEquals(Arrays.asList("Software Engineering", "Database Systems Lab"),
                MainScreenTest.texts(MainScreenTest.openDay(activity, MainScreenTest.TUESDAY), R.id.text_view_course_name));
    }

    @Test
    public void requestWithoutTheSessionIsRefusedAndTheServiceReportsItAndStops() {
        // The server never issued this cookie and the token is stale, so the quick sync has no
        // valid session.
        signIn("JSESSIONID=NEVERISSUED", "stale-csrf");
        MainActivity activity = quickSyncFromHome();

        // The expiry message is shown as a toast.
        assertEquals("Your VTOP session has expired. Run a full sync to sign in again.", ShadowToast.getTextOfLatestToast());
        // No courses were written.
        assertTrue(rows(AppDatabase.getInstance(app).coursesDao().getCourses()).isEmpty());
        // No DATA_UPDATED broadcast went out, yet the loading flag is cleared.
        assertFalse(dataUpdatedSent());
        assertFalse(activity.syncDataState.getBoolean("isLoading"));
    }

    @Test
    public void attendanceDetailGivenAsABareArrayKeepsItsDayFirstDate() {
        // The course id 1, the slot "A1" and a new Counters are passed as they stand; only the
        // date parsing is checked.
        List<AttendanceRecord> records = VtopJsonParsers.parseAttendanceRecords(
                "[{\"attendanceDate\":\"15-03-2024\",\"attendanceStatus\":\"Present\"}]", 1, "A1", new ResponseInspector.Counters());
        assertEquals(1, records.size());
        // The record's date is epoch milliseconds. Formatting it back gives 2024-03-15, so
        // "15-03-2024" was read day first, not month first.
        assertEquals("2024-03-15", new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(new Date(records.get(0).date)));
    }
}
