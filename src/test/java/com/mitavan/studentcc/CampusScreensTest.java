/*
 * Checks the campus screens under Robolectric on a tall h1000dp configuration: the events hub and
 * Spotlight opened from Profile rows, the faculty directory from Home's chip, and the up control
 * that closes each overlaid screen. Tests find views by their exact text through findText, open a
 * screen by tapping the nearest clickable ancestor of a row's title, and take the overlay to be
 * whatever fragment sits in android.R.id.content. waitFor idles the main looper in 20 ms steps for
 * up to ten seconds while background loads finish. setUp installs FakeAndroidKeyStore and stores a
 * signed-in hosteller's credentials; tearDown drops the database instance.
 */
package com.mitavan.studentcc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.SpotlightAnnouncements;
import com.mitavan.studentcc.models.EventClub;
import com.mitavan.studentcc.models.EventHubEvent;
import com.mitavan.studentcc.models.Faculty;
import com.mitavan.studentcc.models.Spotlight;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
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
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import app.calendar.EventListFragment;
import app.calendar.EventsFragment;
import app.screens.FacultyListFragment;
import app.ui.SpotlightAdapter;
import io.reactivex.rxjava3.schedulers.Schedulers;
import portal.PortalServer;
import testing.FakeAndroidKeyStore;
import tk.fenrenix.vtopchennai.R;

/**
 * The campus screens: the events hub and Spotlight opened from Profile, the faculty directory from Home. A tall
 * screen shows every Profile row.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class CampusScreensTest {
    /**
     * The application context, reused for prefs and the database.
     */
    Context context;

    @BeforeClass
    public static void noNetwork() {
        MainScreenTest.noNetwork();
    }

    @AfterClass
    public static void restoreNetwork() {
        MainScreenTest.restoreNetwork();
    }

    @Before
    public void setUp() {
        FakeAndroidKeyStore.install();
        context = RuntimeEnvironment.getApplication();
        AppHelper.getCredentialPrefs(context).edit().putString("username", "21BCE1234")
                .putString("student_type", "hosteller").commit();
        // commit writes synchronously, so the activity that each test builds reads these values.
        AppHelper.getAppPrefs(context).edit().putBoolean("isVTOPSignedIn", true).commit();
    }

    @After
    public void tearDown() {
        AppDatabase.resetInstance(context);
    }

    /**
     * Between checks it idles the main looper and sleeps 20 ms so that background threads can post
     * results; it fails with the given description after 10 000 ms of wall-clock time.
     */
    static void waitFor(String what, BooleanSupplier done) {
        long end = System.currentTimeMillis() + 10_000;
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

    /**
     * Depth-first search for the first TextView whose text equals the string exactly; it returns
     * null when none matches.
     */
    static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The screen laid over the main screen, if any. */
    static Fragment overlay(MainActivity activity) {
        // Runs queued fragment transactions first, so a screen added by the last click is already
        // found.
        activity.getSupportFragmentManager().executePendingTransactions();
        // Returns null when nothing covers the main screen, which the back-navigation assertions
        // rely on.
        return activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Taps the Profile tab's row with this title and returns the screen it lays over the main screen. */
    static Fragment openFromProfile(MainActivity activity, int title) {
        ((BottomNavigationView) activity.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.item_profile);
        ShadowLooper.idleMainLooper();
        View row = findText(activity.findViewById(R.id.recycler_view_profile), activity.getString(title));
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        ShadowLooper.idleMainLooper();
        return overlay(activity);
    }

    /**
     * Builds, starts and resumes MainActivity, then runs the work it posted to the main looper.
     */
    MainActivity startMain() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void profileRowsOpenTheEventsHubAndSpotlight() {
        MainActivity activity = startMain();
        Fragment events = openFromProfile(activity, R.string.events_hub);
        assertTrue(events instanceof EventsFragment);
        // No network is reachable here, so the fetch fails. Waiting for the refresh indicator to
        // stop keeps the back tap from racing the load.
        waitFor("the failed fetch", () -> !((EventsFragment) events).refreshLayout.isRefreshing());
        ImageButton back = events.requireView().findViewById(R.id.back_button);
        // getCreatedFromResId shows which drawable resource the back button was given.
        assertEquals(R.drawable.ic_arrow_back, shadowOf(back.getDrawable()).getCreatedFromResId());
        back.performClick();
        ShadowLooper.idleMainLooper();
        assertNull(overlay(activity));

        Fragment spotlight = openFromProfile(activity, R.string.spotlight);
        assertTrue(spotlight instanceof EventListFragment);
        // A clickable root with a background consumes touches, so taps on Spotlight don't reach
        // the main screen beneath it.
        assertTrue(spotlight.requireView().isClickable());
        assertNotNull(spotlight.requireView().getBackground());
    }

    @Test
    public void eventsHubListsTheStandInsEventsAndAClubsEventsAndACapitalisedSearchFindsItsEvent() throws IOException {
        // start(0) binds a free port; the hub's base URL pref is pointed at that port before the
        // screen opens.
        HttpServer standIn = PortalServer.start(0);
        try {
            AppHelper.getAppPrefs(context).edit().putString("events_hub_base_url",
                    "http://127.0.0.1:" + standIn.getAddress().getPort() + "/EventHub/").commit();
            EventsFragment hub = (EventsFragment) openFromProfile(startMain(), R.string.events_hub);
            waitFor("the hub page", () -> !hub.refreshLayout.isRefreshing());

            List<String> clubs = new ArrayList<>();
            for (EventClub club : hub.clubsAdapter.clubs) clubs.add(club.name);
            // The chip list starts with All, followed by the three clubs.
            assertEquals(Arrays.asList("All", "Music Club", "Coding Club", "Robotics Club"), clubs);
            // The upcoming events, soonest first; the stand-in's past one is left out.
            assertEquals(Arrays.asList("Code Golf", "Music Night", "Drone Building Workshop", "Hackathon 24h"), titles(hub.eventsAdapter.items));
            // The soonest event is marked free.
            assertTrue(hub.eventsAdapter.items.get(0).isFree);
            // Filtering happens as the text is set: the list is read back without waiting, and the
            // upper-case query still matches.
            hub.searchEditText.setText("MUSIC");
            assertEquals(Collections.singletonList("Music Night"), titles(hub.eventsAdapter.items));

            hub.searchEditText.setText("");
            // Tapping a club chip reloads from the server, so the test waits for the refresh to
            // end before reading that club's two events.
            findText(hub.clubsRecycler, "Coding Club").performClick();
            waitFor("the club's events", () -> !hub.refreshLayout.isRefreshing());
            assertEquals(Arrays.asList("Code Golf", "Hackathon 24h"), titles(hub.eventsAdapter.items));
        } finally {
            // Stopping in finally releases the port even when an assertion fails.
            standIn.stop(0);
        }
    }

    static List<String> titles(List<EventHubEvent> events) {
        List<String> titles = new ArrayList<>();
        for (EventHubEvent event : events) titles.add(event.title);
        return titles;
    }

    static Spotlight stored(String announcement) {
        Spotlight s = new Spotlight();
        s.category = "VTOP";
        s.announcement = announcement;
        // The signature comes from the text's hashCode, so the two stored items get their own
        // signatures.
        s.signature = announcement.hashCode();
        return s;
    }

    @Test
    public void spotlightListsStoredItemsThenBuiltInAnnouncementsAndLeavesNoneUnread() {
        AppDatabase db = AppDatabase.getInstance(context);
        // Subscribing on the io scheduler keeps the Room write off the main thread, and
        // blockingAwait returns once it completes.
        db.spotlightDao().insertAll(Arrays.asList(stored("Fee payment open"), stored("CAT-1 schedule out")))
                .subscribeOn(Schedulers.io()).blockingAwait();
        EventListFragment spotlight = (EventListFragment) openFromProfile(startMain(), R.string.spotlight);
        waitFor("the spotlight list", () -> spotlight.recyclerView.getAdapter() != null);

        List<Spotlight> shown = ((SpotlightAdapter) spotlight.recyclerView.getAdapter()).items;
        // The two stored items come first, followed by every built-in announcement, so index 2
        // holds the first built-in one.
        assertEquals(2 + SpotlightAnnouncements.ANNOUNCEMENTS.size(), shown.size());
        assertEquals("Fee payment open", shown.get(0).announcement);
        assertEquals(SpotlightAnnouncements.ANNOUNCEMENTS.get(0).announcement, shown.get(2).announcement);
        // The list marks the stored items read in the background, so the unread count is polled
        // until it reaches 0.
        waitFor("every stored item read", () -> Integer.valueOf(0).equals(
                db.spotlightDao().countUnread().subscribeOn(Schedulers.io()).blockingGet()));
    }

    @Test
    public void facultyChipListsTheShippedFacultyAndASearchNarrowsIt() {
        MainActivity activity = startMain();
        activity.findViewById(R.id.chip_faculty).performClick();
        FacultyListFragment faculty = (FacultyListFragment) overlay(activity);
        // The list loads asynchronously; with no search it holds four entries.
        waitFor("the faculty list", () -> !faculty.filteredFaculties.isEmpty());
        assertEquals(4, faculty.filteredFaculties.size());

        // setQuery with submit false still filters as the text changes; the upper-case query
        // narrows the list to one name.
        faculty.searchView.setQuery("MEERA", false);
        ShadowLooper.idleMainLooper();
        List<String> names = new ArrayList<>();
        for (Faculty f : faculty.filteredFaculties) names.add(f.getEmpName());
        assertEquals(Collections.singletonList("Meera Krishnan"), names);
    }

    @Test
    public void leaveFacultyAndPlacementShowAnUpArrowThatTakesTheUserBack() {
        MainActivity activity = startMain();
        BottomNavigationView bar = activity.findViewById(R.id.bottom_navigation);
        // Each pair gives the bottom tab to select and the view on that tab that opens the screen
        // under test.
        int[][] screens = {{R.id.item_home, R.id.chip_faculty}, {R.id.item_home, R.id.chip_placement_tracker},
                {R.id.item_hostel_info, R.id.card_leave}};
        for (int[] screen : screens) {
            bar.setSelectedItemId(screen[0]);
            ShadowLooper.idleMainLooper();
            activity.findViewById(screen[1]).performClick();
            ArrayList<View> up = new ArrayList<>();
            // Finds the up control by its content description "Back"; each screen must have
            // exactly one.
            overlay(activity).requireView().findViewsWithText(up, "Back", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
            assertEquals(1, up.size());
            up.get(0).performClick();
            ShadowLooper.idleMainLooper();
            // The overlay is gone after the tap, so the next pair starts from the plain main
            // screen.
            assertNull(overlay(activity));
        }
    }
}
