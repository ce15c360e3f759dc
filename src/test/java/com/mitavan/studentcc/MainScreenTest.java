/*
 * Drives the launcher and main activities under Robolectric with preferences and database rows
 * written the way sign-in and sync would leave them. Each test's setUp installs the fake keystore
 * and takes the application context. tearDown resets the database singleton so rows do not carry
 * over into the next test. Asynchronous work is awaited with waitFor, which polls a condition
 * while draining the main looper. HostelTest and LayoutsTest reuse this class's network gate and
 * helpers. LayoutsTest also reuses its setup, sign-in, seeding and view search through an
 * instance.
 */
package com.mitavan.studentcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.mitavan.studentcc.activities.LauncherActivity;
import com.mitavan.studentcc.activities.LoginActivity;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.RemoteConfigHelper;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Slot;
import com.mitavan.studentcc.models.Timetable;
import com.mitavan.studentcc.planning.ScheduleOverrideRepository;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.calendar.GpaCalculatorFragment;
import app.calendar.HomeFragment;
import app.calendar.MarksFragment;
import app.home.HostelFragment;
import app.home.SettingsFragment;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import testing.FakeAndroidKeyStore;
import tk.fenrenix.vtopchennai.R;

/** The main screen as the app runs it: launcher route, bottom tabs, Home's day tabs, maintenance. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Used both as the tab index passed to getTabAt and as the weekday passed to dateForWeekday,
     * and period stores its slot in the tuesday field.
     */
    static final int TUESDAY = 2;
    /**
     * Static because noNetwork and restoreNetwork are class-level methods; holds the selector in
     * force before the swap.
     */
    static ProxySelector systemProxies;
    Context context;

    /** The start-up update check would reach the release host: only local stand-ins are reached, every other host goes to a closed local port. */
    @BeforeClass
    public static void noNetwork() {
        systemProxies = ProxySelector.getDefault();
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                return Collections.singletonList("localhost".equals(uri.getHost()) || "127.0.0.1".equals(uri.getHost())
                        ? Proxy.NO_PROXY : new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", 9)));
            }

            // Failed connections are not recorded here; the caller simply gets its connection
            // error.
            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
    }

    @AfterClass
    public static void restoreNetwork() {
        ProxySelector.setDefault(systemProxies);
    }

    @Before
    public void setUp() {
        FakeAndroidKeyStore.install();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Drops the database singleton so the next test starts with empty tables.
        AppDatabase.resetInstance(context);
    }

    /**
     * The condition is checked before each wait, so waitFor returns at once if it already holds.
     * Between checks it drains the main looper and sleeps 20 ms, letting io-thread work and posted
     * callbacks progress. The limit is ten seconds.
     */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            // The timeout is checked only after a failed check, so a condition that becomes true
            // on the last poll still passes.
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out waiting for " + what);
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupted sleep fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
        }
    }

    /** Signed in as the sign-in step and the semester step of the sync leave it. */
    void signIn(String studentType) {
        AppHelper.getCredentialPrefs(context).edit().putString("username", "21BCE1234")
                .putString("student_type", studentType).commit();
        // A semester of the portal's form whose term holds this week's Tuesday.
        LocalDate day = ScheduleOverrideRepository.dateForWeekday(TUESDAY);
        // The academic year starts in June: a Tuesday in September of a year gives that year, and
        // one in March gives the year before.
        int year = day.getMonthValue() >= 6 ? day.getYear() : day.getYear() - 1;
        // "CH", the start year, the next year's last two digits, then "01" for the June-on half or
        // "05" otherwise. A start year of 2030 in autumn gives "CH20303101".
        String semesterId = "CH" + year + (year + 1) % 100 + (day.getMonthValue() >= 6 ? "01" : "05");
        // The semester's display name is mapped to the same ID in semestersMapJson.
        AppHelper.getAppPrefs(context).edit().putBoolean("isVTOPSignedIn", true)
                .putString("semester", "Test Semester").putString("semesterID", semesterId)
                .putString("semestersMapJson", "{\"Test Semester\":\"" + semesterId + "\"}").commit();
    }

    MainActivity startMain() {
        // setup runs create, start and resume; idling the looper then runs the work they posted.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static Fragment shownTab(MainActivity activity) {
        // Runs pending fragment transactions first, so a tab committed asynchronously is the one
        // found.
        activity.getSupportFragmentManager().executePendingTransactions();
        return activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
    }

    @Test
    public void launcherOpensMainWhenSignedInElseLogin() {
        Intent incoming = new Intent("OPEN_FROM_WIDGET").putExtra("target_tab", "gpa");
        LauncherActivity launcher = Robolectric.buildActivity(LauncherActivity.class, incoming).setup().get();
        // Not signed in, the launcher starts LoginActivity and finishes itself.
        Intent next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(launcher.isFinishing());

        // Once the flag is set, the same intent leads to MainActivity with its action and extra
        // passed on.
        AppHelper.getAppPrefs(context).edit().putBoolean("isVTOPSignedIn", true).commit();
        launcher = Robolectric.buildActivity(LauncherActivity.class, incoming).setup().get();
        next = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("OPEN_FROM_WIDGET", next.getAction());
        assertEquals("gpa", next.getStringExtra("target_tab"));
    }

    @Test
    public void bottomItemsShowTheirTabsAndDayScholarsStayHome() {
        signIn("hosteller");
        MainActivity activity = startMain();
        assertTrue(shownTab(activity) instanceof HomeFragment);
        Map<Integer, Class<?>> tabs = new HashMap<>();
        tabs.put(R.id.item_performance, MarksFragment.class);
        tabs.put(R.id.item_gpa_calculator, GpaCalculatorFragment.class);
        tabs.put(R.id.item_hostel_info, HostelFragment.class);
        tabs.put(R.id.item_profile, SettingsFragment.class);
        for (int item : new int[]{R.id.item_performance, R.id.item_gpa_calculator, R.id.item_hostel_info, R.id.item_profile}) {
            activity.bottomBar.findViewById(item).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(tabs.get(item), shownTab(activity).getClass());
            // Each tab has created its view, not just been added.
            assertNotNull(shownTab(activity).getView());
        }

        // Changed after the main screen started, so the hostel click below must read the student
        // type at click time. A day scholar stays on Home with the home item selected.
        AppHelper.getCredentialPrefs(context).edit().putString("student_type", "day_scholar").commit();
        activity.bottomBar.findViewById(R.id.item_hostel_info).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(shownTab(activity) instanceof HomeFragment);
        assertEquals(R.id.item_home, activity.bottomBar.getSelectedItemId());
    }

    /** Two courses on Tuesday's 08:00 and 08:55 periods, stored as the timetable step of the sync stores them. */
    void storeTimetable() {
        AppDatabase db = AppDatabase.getInstance(context);
        Course algorithms = course(1, "CSE2001", "Algorithms");
        Course networks = course(2, "CSE3001", "Computer Networks");
        // Slot B1 belongs to course 1 and G1 to course 2; each period's tuesday field holds a slot
        // id, which links a period to its course.
        Slot b1 = slot(1, "B1", 1);
        Slot g1 = slot(2, "G1", 2);
        Timetable first = period(1, "08:00", "08:50", 1);
        Timetable second = period(2, "08:55", "09:45", 2);
        // The inserts run off the main thread inside one Completable and have finished before
        // storeTimetable returns.
        Completable.fromAction(() -> {
            db.coursesDao().insertCourses(Arrays.asList(algorithms, networks)).blockingAwait();
            db.coursesDao().insertSlots(Arrays.asList(b1, g1)).blockingAwait();
            db.timetableDao().insertAll(Arrays.asList(first, second)).blockingAwait();
        }).subscribeOn(Schedulers.io()).blockingAwait();
    }

    /**
     * Type is fixed, while venue and faculty come from the id: id 2 gives "AB1-202" and "Faculty
     * 2".
     */
    static Course course(int id, String code, String title) {
        Course c = new Course();
        c.id = id;
        c.code = code;
        c.title = title;
        c.type = "Embedded Theory";
        c.venue = "AB1-20" + id;
        c.faculty = "Faculty " + id;
        return c;
    }

    static Slot slot(int id, String name, int courseId) {
        Slot s = new Slot();
        s.id = id;
        s.slot = name;
        s.courseId = courseId;
        return s;
    }

    /**
     * Only the tuesday field is set; the other weekday fields keep their defaults.
     */
    static Timetable period(int id, String start, String end, int tuesdaySlot) {
        Timetable t = new Timetable();
        t.id = id;
        t.startTime = start;
        t.endTime = end;
        t.tuesday = tuesdaySlot;
        return t;
    }

    /** Picks the day tab and returns the day's page once its classes are shown (a reused page shows its last day until then). */
    static RecyclerView openDay(MainActivity activity, int day) {
        HomeFragment home = (HomeFragment) shownTab(activity);
        TabLayout tabs = home.requireView().findViewById(R.id.tab_layout_days);
        tabs.getTabAt(day).view.performClick();
        // Both must hold: the pager is on the chosen day, and that day's page shows course names.
        waitFor("the day's classes", () -> home.timetablePager.getCurrentItem() == day
                && !texts(page(home, day), R.id.text_view_course_name).isEmpty());
        return (RecyclerView) page(home, day);
    }

    static View page(HomeFragment home, int day) {
        // A ViewPager2's first child is its internal RecyclerView, and the page is the holder at
        // adapter position day.
        RecyclerView.ViewHolder holder = ((RecyclerView) home.timetablePager.getChildAt(0)).findViewHolderForAdapterPosition(day);
        // Before the page is laid out there is no holder, so an empty view is returned; texts then
        // finds nothing and waitFor keeps polling.
        return holder == null ? new View(home.requireContext()) : holder.itemView;
    }

    /**
     * Walks the tree depth-first from the given view itself and collects the text of every
     * TextView with the id, in layout order. With View.NO_ID it gathers TextViews that have no id.
     */
    static List<String> texts(View view, int id) {
        List<String> found = new ArrayList<>();
        if (view.getId() == id && view instanceof TextView) found.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(texts(((ViewGroup) view).getChildAt(i), id));
        }
        return found;
    }

    @Test
    public void homeListsTheChosenDaysClassesFromTheDatabase() {
        signIn("hosteller");
        storeTimetable();
        MainActivity activity = startMain();
        RecyclerView tuesday = openDay(activity, TUESDAY);
        assertEquals(Arrays.asList("Algorithms", "Computer Networks"), texts(tuesday, R.id.text_view_course_name));
    }

    @Test
    public void holidayOverrideEmptiesTheDay() {
        signIn("hosteller");
        storeTimetable();
        MainActivity activity = startMain();
        openDay(activity, TUESDAY);
        HomeFragment home = (HomeFragment) shownTab(activity);
        TabLayout tabs = home.requireView().findViewById(R.id.tab_layout_days);
        // A long click on the day tab opens a list of choices, and the test picks the first one.
        tabs.getTabAt(TUESDAY).view.performLongClick();
        AlertDialog choices = (AlertDialog) ShadowDialog.getLatestDialog();
        choices.getListView().performItemClick(null, 0, 0);
        ShadowLooper.idleMainLooper();

        // The holiday message is sought among TextViews without an id.
        waitFor("the holiday page", () -> texts(page(home, TUESDAY), View.NO_ID).contains("Holiday \u2014 No classes"));
        assertEquals(Collections.emptyList(), texts(page(home, TUESDAY), R.id.text_view_course_name));
    }

    /** The dialog showing Remote Config's maintenance message (the start-up prompts may stand above it). */
    static Dialog maintenanceDialog() {
        // All shown dialogs are scanned because start-up prompts may be shown above the
        // maintenance dialog.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            TextView message = d.findViewById(android.R.id.message);
            // contentEquals compares against the CharSequence without converting it to a String
            // first.
            if (message != null && "VTOP is being upgraded".contentEquals(message.getText())) return d;
        }
        return null;
    }

    @Test
    public void maintenanceModeBlocksTheMainScreen() {
        signIn("hosteller");
        Map<String, Object> config = new HashMap<>();
        config.put("maintenance_mode", true);
        config.put("maintenance_message", "VTOP is being upgraded");
        // Remote Config uses defaults when no fetched value exists, and the network is blocked
        // here. The defaults are set before the activity starts so it reads maintenance mode on
        // start-up.
        RemoteConfigHelper.remoteConfig.setDefaultsAsync(config);
        MainActivity activity = startMain();
        waitFor("the maintenance dialog", () -> maintenanceDialog() != null);
        Dialog dialog = maintenanceDialog();
        assertTrue(dialog.isShowing());
        // Not cancelable, so back or an outside tap cannot dismiss it.
        assertFalse(shadowOf(dialog).isCancelable());
        ((AlertDialog) dialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The dialog's only way out, its positive button, finishes the main activity.
        assertTrue(activity.isFinishing());
    }
}
