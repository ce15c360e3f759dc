/*
 * Checks the all-semesters analytics screen from start to finish, with no network. setUp holds all
 * io-scheduler work on a TestScheduler that is never advanced, and binds the app to one
 * VTOPService instance that the test drives by hand. Past-semester pages come from an OkHttp
 * interceptor installed as FastScraper.BACKGROUND_CLIENT, and page() picks its rows from the
 * semesterSubId in each posted body. The sync test seeds the current semester and opens the screen
 * from the profile tab. It then answers the service's semester-list script and checks the three
 * cards. A second test checks that an unreadable stored history is left untouched when a summary
 * is saved.
 */
package com.mitavan.studentcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mitavan.studentcc.activities.AllSemestersAnalyticsActivity;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.MultiSemesterRepository;
import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.SemesterSummary;
import com.mitavan.studentcc.services.VTOPService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.core.FastScraper;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.Buffer;
import testing.FakeAndroidKeyStore;
import tk.fenrenix.vtopchennai.R;

/** Profile → all-semesters analytics, its sync of the past semesters through the portal session, and its list. */
@RunWith(RobolectricTestRunner.class)
public class AllSemestersAnalyticsTest {
    /**
     * The current semesterSubId, stored in prefs and listed first in the portal menu; its card
     * shows the CSE courses from the local database, which page() never produces.
     */
    static final String CURRENT = "CH20242501";
    Application app;
    VTOPService service;

    @Before
    public void setUp() {
        FakeAndroidKeyStore.install();
        // Background fetches of the main screen and the session wait here: nothing reaches the network.
        TestScheduler held = new TestScheduler();
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> held);
        app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(VTOPService.class).create().get();
        // Any bindService call for VTOPService gets this instance's binder, so the screen's sync
        // runs on the same service whose finishSync and webView the test uses below.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VTOPService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        // Clears the fake portal client and the Room instance so that later tests neither reach
        // the interceptor nor see this test's rows.
        FastScraper.BACKGROUND_CLIENT = null;
        AppDatabase.resetInstance(app);
    }

    /** The portal's grade view and attendance view of a past semester, by the semesterSubId posted. */
    static String page(String path, String body) {
        // Only one past semester id is tested for. For example, a body carrying CH20232405 gives
        // MAT1024 and PHY1024, and any other body, such as the fall 2023 id, gives MAT1023 and
        // PHY1023.
        String semester = body.contains("CH20232405") ? "24" : "23";
        if (path.endsWith("doStudentGradeView")) {
            return "<table><tr><th>Sl.No.</th><th>Course Code</th><th>Course Title</th><th>Credits</th><th>Grade</th></tr>"
                    + "<tr><td>1</td><td>MAT10" + semester + "</td><td>Calculus " + semester + "</td><td>4</td><td>A</td></tr>"
                    + "<tr><td>2</td><td>PHY10" + semester + "</td><td>Physics " + semester + "</td><td>3</td><td>B</td></tr>"
                    + "<tr><td colspan=\"5\">GPA : 8.1</td></tr></table>";
        }
        // Attendance view: 40 of 50 and 27 of 30, the same for both past semesters.
        return "<table id=\"studentDetailsList\"><tr><th>Sl.No.</th><th>Course Code</th><th>Course Title</th><th>Course Type</th>"
                + "<th>Slot</th><th>Faculty</th><th>Attended Classes</th><th>Total Classes</th><th>Attendance Percentage</th></tr>"
                + "<tr><td>1</td><td>MAT10" + semester + "</td><td>Calculus " + semester + "</td><td>TH</td><td>A1</td><td>F</td><td>40</td><td>50</td><td>80%</td></tr>"
                + "<tr><td>2</td><td>PHY10" + semester + "</td><td>Physics " + semester + "</td><td>TH</td><td>B1</td><td>F</td><td>27</td><td>30</td><td>90%</td></tr></table>";
    }

    /** FastScraper's client answers as the portal does, without a connection. */
    static OkHttpClient portal() {
        // The interceptor never calls chain.proceed, so every request ends here with a 200 HTML
        // page built from the path and the posted form.
        return new OkHttpClient.Builder().addInterceptor(chain -> {
            Buffer body = new Buffer();
            // Reads the posted form to find the semester, so each request routed here must have a
            // body; a bodiless request would fail on the null body.
            chain.request().body().writeTo(body);
            String html = page(chain.request().url().encodedPath(), body.readUtf8());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200).message("OK")
                    .body(ResponseBody.create(MediaType.parse("text/html"), html)).build();
        }).build();
    }

    /** The current semester as the full sync leaves it: two courses with their attendance. */
    void storeCurrentSemester() throws InterruptedException {
        AppHelper.getCredentialPrefs(app).edit().putString("username", "21BCE1234").putString("password", "p").commit();
        // commit writes synchronously, so the signed-in flag, semester and totals are stored
        // before MainActivity reads them.
        AppHelper.getAppPrefs(app).edit().putBoolean("isVTOPSignedIn", true).putString("semester", "Fall Semester 2024-25")
                .putString("semesterSubId", CURRENT).putInt("attendedClasses", 36).putInt("totalClasses", 40)
                .putFloat("overallAttendance", 90f).commit();
        AppDatabase db = AppDatabase.getInstance(app);
        List<Course> courses = new ArrayList<>();
        List<Attendance> attendance = new ArrayList<>();
        for (int id = 1; id <= 2; id++) {
            Course c = new Course();
            c.id = id;
            c.code = "CSE300" + id;
            c.title = "Course " + id;
            courses.add(c);
            Attendance a = new Attendance();
            a.courseId = id;
            a.attended = 18;
            a.total = 20;
            a.percentage = 90;
            attendance.add(a);
        }
        // Inserts courses, then attendance, each blocking until done, on a separate thread; join
        // makes both tables full before the activity is built.
        Thread insert = new Thread(() -> {
            db.coursesDao().insertCourses(courses).blockingAwait();
            db.attendanceDao().insertAll(attendance).blockingAwait();
        });
        insert.start();
        insert.join();
    }

    @Test
    public void syncStoresThePastSemestersAndTheScreenListsThemWithTheCurrentOne() throws Exception {
        storeCurrentSemester();
        FastScraper.BACKGROUND_CLIENT = portal();

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.item_profile);
        ShadowLooper.idleMainLooper();
        // The label text is found first, then the walk climbs the parents to the view that carries
        // the click handler.
        View row = SignInTest.findText(main.getWindow().getDecorView(), app.getString(R.string.all_semesters_analytics));
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(AllSemestersAnalyticsActivity.class.getName(), opened.getComponent().getClassName());
        // Robolectric only records the started intent, so the screen is built from that intent
        // here.
        AllSemestersAnalyticsActivity screen = Robolectric.buildActivity(AllSemestersAnalyticsActivity.class, opened).setup().get();
        LinearLayout cards = screen.semesterCardsContainer;
        // Before any sync, only the current semester, from local data, has a card.
        MainScreenTest.waitFor("the current semester", () -> cards.getChildCount() == 1);

        screen.syncButton.performClick();
        ShadowLooper.idleMainLooper();
        // The session signs in and syncs the current semester; then it is asked for the portal's semester list.
        service.finishSync();
        ShadowLooper.idleMainLooper();
        // After finishSync the service's last script targets the timetable page, whose semester
        // select the screen reads for the list of past semesters.
        assertTrue(shadowOf(service.webView).getLastEvaluatedJavascript().contains("StudentTimeTableChn"));
        String menu = "<select id=\"semesterSubId\"><option value=\"\">-- Choose --</option>"
                + "<option value=\"" + CURRENT + "\">Fall Semester 2024-25</option>"
                + "<option value=\"CH20232405\">Winter Semester 2023-24</option>"
                + "<option value=\"CH20232401\">Fall Semester 2023-24</option></select>";
        // evaluateJavascript hands back a JSON-encoded string, so the select's HTML is quoted the
        // same way. Its empty "-- Choose --" option must not become a card, since three options
        // with ids give three cards.
        shadowOf(service.webView).getLastEvaluatedJavascriptCallback().onReceiveValue(JSONObject.quote(menu));
        MainScreenTest.waitFor("the three semesters", () -> !screen.isSyncing && cards.getChildCount() == 3);

        // Cards follow the menu order; the first keeps the database courses and the second is the
        // CH20232405 semester, hence the 24 codes.
        assertEquals("✓ All semesters attendance & marks updated!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Fall Semester 2024-25", "Winter Semester 2023-24", "Fall Semester 2023-24"),
                MainScreenTest.texts(cards, R.id.text_sem_breakdown_name));
        assertEquals(Arrays.asList("CSE3001", "CSE3002"), MainScreenTest.texts(cards.getChildAt(0), R.id.text_subject_code));
        assertEquals(Arrays.asList("MAT1024", "PHY1024"), MainScreenTest.texts(cards.getChildAt(1), R.id.text_subject_code));
        // Each past card sums page()'s two rows: 40 + 27 = 67 attended of 50 + 30 = 80 total.
        // subList skips the current semester's card.
        assertEquals(Arrays.asList("67 / 80 classes", "67 / 80 classes"),
                MainScreenTest.texts(cards, R.id.text_sem_breakdown_classes).subList(1, 3));
        assertEquals("3 Semesters Analyzed", screen.subtitleView.getText().toString());
    }

    @Test
    public void aStoredHistoryThatCannotBeReadIsKeptWhenASemesterIsSaved() {
        MultiSemesterRepository repository = new MultiSemesterRepository(app);
        SharedPreferences prefs = app.getSharedPreferences("multi_semester_analytics_pref", 0);
        // A truncated JSON array that cannot be parsed.
        prefs.edit().putString("key_semesters_summary_data", "[{\"semesterId\":").commit();
        SemesterSummary summary = new SemesterSummary(CURRENT, "Fall Semester 2024-25");
        summary.totalClasses = 40;
        repository.saveSummary(summary);
        // saveSummary leaves the unreadable value as it was instead of replacing it with a list
        // holding only the new summary.
        assertEquals("[{\"semesterId\":", prefs.getString("key_semesters_summary_data", null));
    }
}
