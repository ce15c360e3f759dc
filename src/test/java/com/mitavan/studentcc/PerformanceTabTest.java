/*
 * Drives the app's Performance tab and sharing flow under Robolectric against a local HTTP server
 * on a loopback port reserved for each test. setUp points the app's sharing base URL at that port
 * and clears cached singletons. Each test stores a course with marks through storeCourse and has
 * other participants post totals with othersShare. It then opens the tab with openCourse or runs a
 * sharing flow with finish. Assertions poll with waitFor or awaitEquals, which pump the main
 * looper between checks because list reloads, statistics fetches and sign-in callbacks arrive
 * there asynchronously. tearDown stops the server and resets the database so no rows carry over
 * between tests.
 */
package com.mitavan.studentcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.startup.InitializationProvider;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.NetworkType;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkerParameters;
import androidx.work.impl.WorkManagerImpl;
import androidx.work.impl.model.WorkSpec;

import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.integrations.studentcc.StudentCCSharingWorker;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Mark;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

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
import org.robolectric.shadows.ShadowLooper;

import app.calendar.MarksFragment;
import app.grades.StatisticsCache;
import app.statistics.CyrerioStatsCard;
import app.ui.CourseMarksAdapter;
import consent.SharingManager;
import consent.StatsClient;
import cyrerio.stats.StatsRepository;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import portal.PortalServer;
import portal.StatisticsService;
import testing.FakeAndroidKeyStore;
import tk.fenrenix.vtopchennai.R;

/**
 * The Performance tab on Robolectric's 320 dp screen: a course row opens with its class statistics,
 * the grade prediction gets the course's pass/fail state, sharing reaches the statistics stand-in,
 * the Class insights card shows CyreRio's (stand-in) statistics, and a temporary sharing failure is
 * retried by WorkManager.
 */
@RunWith(RobolectricTestRunner.class)
public class PerformanceTabTest {
    static final String SEMESTER = "CH20252605";
    static final String USER = "21BCE1234";
    Context context;
    HttpServer server;
    /**
     * Reserved in setUp, but the server in startStandIn binds it only later, so the app's URL
     * names this port even while nothing listens on it.
     */
    int port;

    @BeforeClass
    public static void noNetwork() {
        // The class-wide network hooks are shared with MainScreenTest, so every test here runs
        // under whatever setting that class applies.
        MainScreenTest.noNetwork();
    }

    @AfterClass
    public static void restoreNetwork() {
        MainScreenTest.restoreNetwork();
    }

    @Before
    public void setUp() throws IOException {
        FakeAndroidKeyStore.install();
        context = RuntimeEnvironment.getApplication();
        // Binding port 0 lets the system pick a free loopback port, and the socket is closed at
        // once so the server can bind the same port later. Until startStandIn runs, connections to
        // it fail, which the retry test relies on.
        try (ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = free.getLocalPort();
        }
        // The base URL has to be in place before any sharing code runs, and the singletons cleared
        // next keep an instance from an earlier test from being reused.
        context.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE).edit()
                .putString("studentcc_api_base_url", "http://127.0.0.1:" + port + "/").commit();
        StatsClient.instance = null;
        StatisticsCache.instance = null;
        StatsRepository.instance = null;
        SharingManager.resetInstance();
        // A signed-in user whose selected semester name maps through semestersMapJson to SEMESTER,
        // so the stored courses belong to the semester the tab shows.
        AppHelper.getCredentialPrefs(context).edit().putString("username", USER).putString("student_type", "hosteller").commit();
        AppHelper.getAppPrefs(context).edit().putBoolean("isVTOPSignedIn", true).putString("semester", "Winter 2025-26")
                .putString("semestersMapJson", "{\"Winter 2025-26\":\"" + SEMESTER + "\"}").commit();
    }

    @After
    public void tearDown() {
        // server stays null in tests that never start one.
        if (server != null) server.stop(0);
        AppDatabase.resetInstance(context);
    }

    /**
     * Binds the reserved port and registers the statistics endpoints; a test calls this only once
     * it wants the service reachable.
     */
    void startStandIn() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StatisticsService.register(server);
        server.start();
    }

    /** A theory course of the semester with its marks: CAT-1 (of 15), CAT-2 (of 15), DA (of 30) and, if given, FAT (of 40). */
    void storeCourse(int id, double... weightages) {
        Course course = new Course();
        course.id = id;
        course.code = "BCSE10" + id + "L";
        course.title = "Course " + id;
        course.type = "Theory Only";
        course.semesterId = SEMESTER;
        course.vtopClassId = classId(id);
        // Titles and maxima pair with the weightages by position, so three values give only the
        // internals (of 60) and a fourth adds FAT; more than four would run past these arrays.
        String[] titles = {"CAT-1", "CAT-2", "Digital Assignment", "FAT"};
        double[] maxima = {15, 15, 30, 40};
        List<Mark> marks = new ArrayList<>();
        for (int i = 0; i < weightages.length; i++) marks.add(mark(id, titles[i], weightages[i], maxima[i]));
        AppDatabase db = AppDatabase.getInstance(context);
        // The inserts run on an io thread and the test blocks until both finish, so the rows exist
        // before any screen queries them; the course is inserted before its marks.
        Completable.fromAction(() -> {
            db.coursesDao().insertCourses(Collections.singletonList(course)).blockingAwait();
            db.marksDao().insertMarks(marks).blockingAwait();
        }).subscribeOn(Schedulers.io()).blockingAwait();
    }

    /**
     * Derives the class id from the course id so the stored course, othersShare and
     * classStatistics all name the same class; course 1 gives CH2025260501.
     */
    static String classId(int courseId) {
        return "CH202526050" + courseId;
    }

    static Mark mark(int courseId, String title, double weightage, double max) {
        Mark m = new Mark();
        m.courseId = courseId;
        m.title = title;
        m.weightage = weightage;
        m.maxWeightage = max;
        // Score equals weightage and maxScore equals the maximum, so the student earns exactly the
        // weightages passed: storeCourse(1, 12, 13, 20) totals 45 of 60.
        m.score = weightage;
        m.maxScore = max;
        // Marks start unread; the note on awaitEquals says the list reloads once they are read, so
        // early values on screen may change.
        m.isRead = false;
        return m;
    }

    /** Another student's total (internal of 60, or final of 100) for the course's class, as the app posts it. */
    void othersShare(String participant, int courseId, int basis, double total) throws IOException {
        // A basis of 60 posts the INTERNAL_60 stage and any other basis FINAL_100. Each caller
        // uses its own participant header, so two posts count as two students.
        request("POST", "/v1/contributions", participant, "{\"campus\":\"CH\",\"semesterId\":\"" + SEMESTER + "\",\"classId\":\""
                + classId(courseId) + "\",\"stage\":\"" + (basis == 60 ? "INTERNAL_60" : "FINAL_100") + "\",\"marksBasis\":" + basis
                + ",\"courseCode\":\"BCSE10" + courseId + "L\",\"total\":" + total + "}");
    }

    JSONObject classStatistics(int courseId) throws Exception {
        // Reads the internal stage's statistics as a separate "reader" participant and parses the
        // body, which carries fields such as count and mean.
        return new JSONObject(request("GET", "/v1/class-statistics?campus=CH&semesterId=" + SEMESTER + "&classId=" + classId(courseId)
                + "&stage=INTERNAL_60", "reader", null));
    }

    String request(String method, String path, String participant, String body) throws IOException {
        // Every call targets the reserved loopback port with a fixed bearer token and the
        // participant header that tells contributors apart.
        HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("Authorization", "Bearer test-token");
        connection.setRequestProperty("X-StudentCC-Participant", participant);
        if (body != null) {
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        // HttpURLConnection throws IOException from getInputStream on an error status, so a
        // rejected request fails the test rather than returning a body.
        try (InputStream in = connection.getInputStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    static void waitFor(String what, BooleanSupplier done) {
        // Fifteen-second deadline. Each pass idles the main looper before sleeping 20 ms, so
        // callbacks posted there can run and change the condition.
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Waits until the value settles on the expected one (the list reloads when marks are read). */
    static void awaitEquals(Object expected, Supplier<Object> actual) {
        long end = System.currentTimeMillis() + 15_000;
        // Unlike waitFor, this does not throw on timeout; the final assertEquals reports the last
        // value seen against the expected one.
        while (!expected.equals(actual.get()) && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        assertEquals(expected, actual.get());
    }

    /** Runs a sharing flow to its end; its network steps wait on the main thread's sign-in callbacks. */
    static SharingManager.SharingState finish(Single<SharingManager.SharingState> flow) {
        // A one-element array carries the emitted state out of the lambda, which cannot assign a
        // local; waitFor pumps the main looper so the flow's main-thread steps can complete.
        SharingManager.SharingState[] state = {null};
        flow.subscribe(s -> state[0] = s);
        waitFor("the sharing run", () -> state[0] != null);
        return state[0];
    }

    /** Opens the Performance tab and taps the course's row; returns the list. */
    static RecyclerView openCourse(int courseId) {
        // setup() takes the activity through create, start and resume before the bottom bar is
        // tapped.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.bottomBar.findViewById(R.id.item_performance).performClick();
        ShadowLooper.idleMainLooper();
        // Runs the tab switch's pending transaction so the container already holds MarksFragment
        // when it is looked up.
        activity.getSupportFragmentManager().executePendingTransactions();
        MarksFragment marks = (MarksFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
        // The course list loads asynchronously, so the row is awaited before its header is tapped
        // to expand the statistics panel.
        waitFor("the course row", () -> row(marks.recyclerView, courseId) != null);
        row(marks.recyclerView, courseId).headerView.performClick();
        ShadowLooper.idleMainLooper();
        return marks.recyclerView;
    }

    static CourseMarksAdapter.CourseViewHolder row(RecyclerView list, int courseId) {
        // Looks rows up by item id, so the adapter's stable ids have to equal course ids; the
        // result is null while the row is not bound.
        return (CourseMarksAdapter.CourseViewHolder) list.findViewHolderForItemId(courseId);
    }

    /** Each statistics row as "label: value", while the metrics are shown. */
    static List<String> statisticsRows(RecyclerView list, int courseId) {
        List<String> rows = new ArrayList<>();
        CourseMarksAdapter.CourseViewHolder holder = row(list, courseId);
        // Returning an empty list while the row is unbound or its metrics hidden lets awaitEquals
        // keep polling instead of failing early.
        if (holder == null || holder.statisticsPanel.metricsLayout.getVisibility() != View.VISIBLE) return rows;
        ViewGroup metrics = (ViewGroup) holder.statisticsPanel.metricsLayout;
        for (int i = 0; i < metrics.getChildCount(); i++) {
            ViewGroup line = (ViewGroup) metrics.getChildAt(i);
            // Each metrics child is a two-view line, label first and value second.
            rows.add(((TextView) line.getChildAt(0)).getText() + ": " + ((TextView) line.getChildAt(1)).getText());
        }
        return rows;
    }

    @Test
    public void courseRowOpensOnANarrowScreenWithLabelledStatistics() throws IOException {
        // Only the two other participants share, so the student's own 45 is left out. Their totals
        // 40 and 50 give mean 45, standard deviation sqrt((25+25)/2) = 5, and 2 students.
        startStandIn();
        storeCourse(1, 12, 13, 20);
        othersShare("other-1", 1, 60, 40);
        othersShare("other-2", 1, 60, 50);

        RecyclerView list = openCourse(1);

        assertEquals(320, context.getResources().getConfiguration().screenWidthDp);
        awaitEquals(Arrays.asList("Class mean: 45", "Std. dev.: 5", "Students: 2"), () -> statisticsRows(list, 1));
    }

    /** 63 of 100 would be a C against the class's 70 ± 10, but the FAT below 40 % fails the course. */
    @Test
    public void failingCourseGetsTheFailedPredictionUnderRelativeGrading() throws IOException {
        startStandIn();
        // Internals 14+14+27 = 55 of 60 plus FAT 8 of 40 make 63 of 100, but 8/40 is 20 %. The
        // others' finals 60 and 80 give the class 70 with deviation 10.
        storeCourse(2, 14, 14, 27, 8);
        othersShare("other-1", 2, 100, 60);
        othersShare("other-2", 2, 100, 80);

        RecyclerView list = openCourse(2);

        String failed = context.getString(R.string.vit_grade_predicted, "F", context.getString(R.string.vit_grade_relative));
        awaitEquals(failed, () -> row(list, 2) == null ? "" : row(list, 2).statisticsPanel.gradePrediction.gradeText.getText().toString());
        // predictionMode is checked alongside the text so the panel's state, not only its wording,
        // reflects the fail.
        assertEquals(3, row(list, 2).statisticsPanel.predictionMode);
    }

    @Test
    public void sharingPostsTheTotalAndTheCardShowsWhatTheServiceComputes() throws Exception {
        startStandIn();
        storeCourse(3, 12, 13, 20);
        othersShare("other-1", 3, 60, 35);
        SharingManager sharing = SharingManager.getInstance(context);
        sharing.verifySnapshot(USER, SEMESTER);

        finish(sharing.start());

        // The student's shared 12+13+20 = 45 joins the other's 35: count 2, mean 40 and standard
        // deviation 5, which the row is then expected to show.
        assertEquals(2, classStatistics(3).getInt("count"));
        RecyclerView list = openCourse(3);
        awaitEquals(Arrays.asList("Class mean: 40", "Std. dev.: 5", "Students: 2"), () -> statisticsRows(list, 3));
    }

    @Test
    public void switchingSharingOnInTheProfileCardShowsHowTheRunEnded() throws Exception {
        startStandIn();
        storeCourse(6, 12, 13, 20);
        SharingManager sharing = SharingManager.getInstance(context);
        sharing.verifySnapshot(USER, SEMESTER);
        MainActivity activity = ProfileTabTest.openProfile(Robolectric.buildActivity(MainActivity.class).setup());

        // The switch's parent is taken as the card, so the status text and progress bar are looked
        // up beside the switch.
        View card = (View) ProfileTabTest.withId(activity, R.id.switch_studentcc_sharing).getParent();
        card.findViewById(R.id.switch_studentcc_sharing).performClick();
        // Waits for a non-empty status message and a state that is no longer busy. The card must
        // then show that same message, re-enable the switch and hide its spinner.
        waitFor("the run's end", () -> !sharing.statusMessage.isEmpty() && !sharing.currentState().busy);

        awaitEquals(sharing.statusMessage, () -> ((TextView) card.findViewById(R.id.text_studentcc_sharing_status)).getText().toString());
        assertTrue(card.findViewById(R.id.switch_studentcc_sharing).isEnabled());
        assertEquals(View.GONE, card.findViewById(R.id.progress_studentcc_sharing).getVisibility());
    }

    /** The CyreRio stand-in holds the marks 40, 45 and 50 for the class of course 5. */
    @Test
    public void withSharingOnTheClassInsightsCardShowsCyrerioStatistics() throws IOException {
        // PortalServer on port 0 picks its own port, and both the sharing and the insights base
        // URLs are pointed at it, replacing the URL setUp wrote.
        server = PortalServer.start(0);
        String standIn = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        AppHelper.getAppPrefs(context).edit().putString("studentcc_api_base_url", standIn).putString("cyrerio_base_url", standIn).commit();
        storeCourse(5, 12, 13, 20);
        SharingManager sharing = SharingManager.getInstance(context);
        sharing.verifySnapshot(USER, SEMESTER);
        finish(sharing.start());

        RecyclerView list = openCourse(5);

        // Marks 40, 45 and 50 give mean 45 and population standard deviation sqrt((25+0+25)/3) ≈
        // 4.08, with count 3. The lambda yields null until the row and its card exist.
        awaitEquals(Arrays.asList("45", "4.08", "3"), () -> {
            CyrerioStatsCard card = row(list, 5) == null ? null : row(list, 5).insightsPanel;
            return card == null ? null : Arrays.asList(card.meanText.getText().toString(), card.sdText.getText().toString(),
                    card.countText.getText().toString());
        });
    }

    @Test
    public void temporaryFailureEnqueuesTheRetryWhichSharesAgain() throws Exception {
        // The manifest's start-up provider initialises WorkManager, as it does when the app starts.
        Robolectric.setupContentProvider(InitializationProvider.class, "tk.fenrenix.vtopchennai.androidx-startup");
        storeCourse(4, 12, 13, 20);
        SharingManager sharing = SharingManager.getInstance(context);
        sharing.verifySnapshot(USER, SEMESTER);

        // Nothing listens on the service's port yet.
        SharingManager.SharingState state = finish(sharing.start());

        // The post cannot connect because nothing listens on the reserved port, and start()
        // reports that with this message.
        assertEquals("StudentCC could not be reached. Your totals are saved and will retry automatically when connected.",
                state.statusMessage);
        // Exactly one piece of work tagged with the worker's class name is expected to be queued.
        List<WorkInfo> work = WorkManager.getInstance(context).getWorkInfosByTag(StudentCCSharingWorker.class.getName()).get();
        assertEquals(1, work.size());
        // The spec is read from WorkManager's own database on an io thread; its CONNECTED network
        // constraint is what holds the retry until a connection exists.
        WorkSpec spec = Single.fromCallable(() -> WorkManagerImpl.getInstance(context).getWorkDatabase().workSpecDao()
                .getWorkSpec(work.get(0).getId().toString())).subscribeOn(Schedulers.io()).blockingGet();
        assertEquals(NetworkType.CONNECTED, spec.constraints.getRequiredNetworkType());

        // With the server now listening, the worker is run directly rather than through
        // WorkManager's scheduler, using the queued work's id, empty input and a direct executor.
        startStandIn();
        WorkerParameters parameters = new WorkerParameters(work.get(0).getId(), Data.EMPTY, Collections.emptyList(),
                new WorkerParameters.RuntimeExtras(), 1, 0, Runnable::run, null, null, null, null);
        ListenableWorker.Result[] result = {null};
        // doWork runs on its own thread because it blocks, while waitFor keeps pumping the main
        // looper for the main-thread callbacks the network steps wait on.
        new Thread(() -> result[0] = new StudentCCSharingWorker(context, parameters).doWork()).start();
        waitFor("the worker's run", () -> result[0] != null);

        assertEquals(ListenableWorker.Result.success(), result[0]);
        // The retry posted only the student's 45 of 60, so the class shows count 1 and mean 45.
        JSONObject statistics = classStatistics(4);
        assertEquals(1, statistics.getInt("count"));
        assertEquals(45.0, statistics.getDouble("mean"), 0.001);
    }
}
