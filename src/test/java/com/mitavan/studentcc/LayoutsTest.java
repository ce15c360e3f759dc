/*
 * Checks view geometry on a fixed 411 by 891 dp screen under Robolectric. Each test reuses a
 * MainScreenTest instance for setup, teardown, sign-in, timetable seeding and activity start, and
 * uses that class's static helpers through the static import. Non-local network is blocked for the
 * whole class. Where overlapping views matter, tap sends real down and up touch events through a
 * root view, so the view on top receives them as it would on a device, unlike performClick.
 * Positions are compared in window coordinates against the bottom bar.
 */
package com.mitavan.studentcc;

import static com.mitavan.studentcc.MainScreenTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mitavan.studentcc.activities.LoginActivity;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.models.Timetable;
import com.mitavan.studentcc.planning.CourseData;

import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.calendar.HomeFragment;
import app.screens.SkipAdvisorFragment;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import tk.fenrenix.vtopchennai.R;

/**
 * Layouts as a new user meets them on a phone-sized screen: sign-in's mess buttons, Home's class cards and calendar
 * card, the skip advisor laid over Home, the tabs under the bottom bar.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp")
public class LayoutsTest {
    /**
     * The delegate whose setUp and tearDown run around each test here; its context is the
     * application set by its setUp.
     */
    final MainScreenTest main = new MainScreenTest();

    @BeforeClass
    public static void closeNetwork() {
        noNetwork();
    }

    @AfterClass
    public static void openNetwork() {
        restoreNetwork();
    }

    @Before
    public void setUp() {
        main.setUp();
    }

    @After
    public void tearDown() {
        main.tearDown();
    }

    /** A tap at the middle of target, delivered to root as the screen delivers it. */
    static void tap(View root, View target) {
        // Window locations of the root (r) and the target (t).
        int[] r = new int[2], t = new int[2];
        root.getLocationInWindow(r);
        target.getLocationInWindow(t);
        // The target's centre relative to the root. A 200 by 60 target at window 100,300 under a
        // root at 0,80 gives x = 100 + 100 = 200 and y = 220 + 30 = 250.
        float x = t[0] - r[0] + target.getWidth() / 2f, y = t[1] - r[1] + target.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        // A down event and an up event 50 ms later at the same point make a tap; meta state 0
        // means no modifier keys.
        root.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Runs the click handling that the touch events posted.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void homeShowsEveryClassCardAndATapOnACardOpensItsSheet() {
        main.signIn("hosteller");
        main.storeTimetable();
        MainActivity activity = main.startMain();
        // openDay returns only once Tuesday's page shows its course names.
        RecyclerView tuesday = openDay(activity, TUESDAY);
        assertEquals(2, tuesday.getChildCount());
        // Each of the two seeded cards ends inside the list's height, so no card is cut off at the
        // bottom.
        for (int i = 0; i < 2; i++) assertTrue(tuesday.getChildAt(i).getBottom() <= tuesday.getHeight());

        // Taps the course name on the second card, the one for Computer Networks.
        tap(tuesday, tuesday.getChildAt(1).findViewById(R.id.text_view_course_name));
        // The sheet must be a showing BottomSheetDialog whose title view carries the tapped
        // course.
        waitFor("the class sheet", () -> {
            Dialog sheet = ShadowDialog.getLatestDialog();
            return sheet instanceof BottomSheetDialog && sheet.isShowing() && texts(sheet.getWindow().getDecorView(),
                    R.id.text_view_course_title).contains("Computer Networks");
        });
    }

    @Test
    public void skipAdvisorListsEveryDayWithClassesAndBlocksHome() {
        main.signIn("hosteller");
        // One class a day on the next three days that are weekdays both here and in the schedule's zone.
        ZoneId zone = CourseData.ZONE;
        // The period is built with a Tuesday slot and then cleared, so only the days chosen below
        // hold the class.
        Timetable period = period(1, "08:00", "08:50", 1);
        period.tuesday = null;
        int days = 0;
        // Starts from tomorrow and counts three days. A day is skipped if it is Sunday in the
        // schedule's zone or in the default zone, because the two zones may disagree on the date.
        for (int i = 1; days < 3; i++) {
            LocalDate day = LocalDate.now(zone).plusDays(i);
            if (day.getDayOfWeek() == DayOfWeek.SUNDAY || LocalDate.now().plusDays(i).getDayOfWeek() == DayOfWeek.SUNDAY) continue;
            try {
                // Sets the public field named by the lower-case weekday, for example WEDNESDAY to
                // "wednesday", to slot 1. getField finds only public fields, so a missing one
                // fails the test.
                Timetable.class.getField(day.getDayOfWeek().name().toLowerCase(Locale.ROOT)).set(period, 1);
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
            days++;
        }
        // 18 attended of 20 is 90 percent, the stored percentage.
        Attendance attendance = new Attendance();
        attendance.courseId = 1;
        attendance.attended = 18;
        attendance.total = 20;
        attendance.percentage = 90;
        AppDatabase db = AppDatabase.getInstance(main.context);
        // All four inserts run on an io thread inside one Completable, and the test blocks until
        // they finish.
        Completable.fromAction(() -> {
            db.coursesDao().insertCourses(Collections.singletonList(course(1, "CSE2001", "Algorithms"))).blockingAwait();
            db.coursesDao().insertSlots(Collections.singletonList(slot(1, "B1", 1))).blockingAwait();
            db.timetableDao().insertAll(Collections.singletonList(period)).blockingAwait();
            db.attendanceDao().insertAll(Collections.singletonList(attendance)).blockingAwait();
        }).subscribeOn(Schedulers.io()).blockingAwait();

        MainActivity activity = main.startMain();
        HomeFragment home = (HomeFragment) shownTab(activity);
        home.requireView().findViewById(R.id.chip_skip_advisor).performClick();
        ShadowLooper.idleMainLooper();
        // The advisor is found in android.R.id.content, the whole content area, which is how it
        // covers Home.
        SkipAdvisorFragment advisor = (SkipAdvisorFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        // Waits until the list is visible, non-empty and has a bound child for every item, so the
        // text search below sees every row.
        waitFor("the advice", () -> advisor.recyclerView.getVisibility() == View.VISIBLE && !advisor.items.isEmpty()
                && advisor.recyclerView.getChildCount() == advisor.items.size());
        // The week ahead holds one Sunday, listed as a day off.
        List<String> classDays = texts(advisor.recyclerView, R.id.num_classes).stream()
                .filter(t -> !t.equals("Holiday")).collect(Collectors.toList());
        assertEquals(Arrays.asList("1 class", "1 class", "1 class"), classDays);
        // Three class days plus the one holiday row: 3 + 1 = 4.
        assertEquals(4, advisor.recyclerView.getChildCount());

        // A tap where Home's bottom bar lies stays on the advisor.
        tap(activity.getWindow().getDecorView(), activity.bottomBar.findViewById(R.id.item_profile));
        // Home is still the shown tab, so the tap never reached the bottom bar.
        assertTrue(shownTab(activity) instanceof HomeFragment);
    }

    @Test
    public void signInMessButtonsGiveTheirLabelsTheWholeWidth() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Hosteller and male are chosen first, as a user does before picking a mess.
        SignInTest.click(login, R.id.button_hosteller);
        SignInTest.click(login, R.id.button_male);
        // The layout gives each label its button's whole width, not the button style's side padding.
        for (int id : new int[]{R.id.button_veg, R.id.button_non_veg, R.id.button_special, R.id.button_others}) {
            Button button = login.findViewById(id);
            // Total padding includes compound drawable padding, so a sum of 0 leaves the label the
            // whole width.
            assertEquals(0, button.getTotalPaddingLeft() + button.getTotalPaddingRight());
        }
    }

    @Test
    public void homeCalendarCardIsItsOwnLabelledCardApartFromTheBiometricLog() {
        main.signIn("hosteller");
        View home = shownTab(main.startMain()).requireView();
        ViewGroup calendarCard = home.findViewById(R.id.calendar_card);
        // The biometric date view must not sit inside the calendar card.
        assertNull(calendarCard.findViewById(R.id.text_biometric_date));
        // The card's first child is a TextView with non-empty text, serving as its label.
        assertTrue(((TextView) calendarCard.getChildAt(0)).getText().length() > 0);
    }

    @Test
    public void everyTabRunsUnderTheBottomBarAndKeepsItsContentClearOfIt() {
        main.signIn("hosteller");
        MainActivity activity = main.startMain();
        View bar = activity.bottomBar;
        int[] at = new int[2];
        bar.getLocationInWindow(at);
        // The bar's bottom edge in window coordinates, against which each tab's bottom is
        // compared.
        int barBottom = at[1] + bar.getHeight();
        // Home pads its timetable pages and Performance its list; the other tabs pad themselves.
        int[][] tabs = {{R.id.item_home, 0}, {R.id.item_performance, 0}, {R.id.item_gpa_calculator, bar.getHeight()},
                {R.id.item_hostel_info, bar.getHeight()}, {R.id.item_profile, bar.getHeight()}};
        for (int[] tab : tabs) {
            bar.findViewById(tab[0]).performClick();
            ShadowLooper.idleMainLooper();
            View view = shownTab(activity).requireView();
            view.getLocationInWindow(at);
            // Every tab's view ends exactly at the bar's bottom, so it runs under the bar.
            assertEquals(barBottom, at[1] + view.getHeight());
            assertEquals(tab[1], view.getPaddingBottom());
        }
        // So do the screens opened in a tab's place: the calendar from Home, the mess tracker from Hostel.
        int[][] screens = {{R.id.item_home, R.id.calendar_card}, {R.id.item_hostel_info, R.id.card_mess_tracker}};
        for (int[] screen : screens) {
            bar.findViewById(screen[0]).performClick();
            ShadowLooper.idleMainLooper();
            activity.findViewById(screen[1]).performClick();
            ShadowLooper.idleMainLooper();
            // Each opened screen pads its bottom by the bar's height.
            assertEquals(bar.getHeight(), shownTab(activity).requireView().getPaddingBottom());
        }
    }
}
