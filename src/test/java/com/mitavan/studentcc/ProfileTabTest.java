/*
 * Exercises the Profile tab of MainActivity under Robolectric. Each test opens the tab through
 * openProfile, finds rows in its recycler list with row or withId, taps them and checks the
 * started intent, the fragment shown or the dialog raised. Because the list recycles views, both
 * lookups scroll through every adapter position and idle the main looper before searching the
 * laid-out children. setUp signs a user in through the credential and app preferences, and
 * tearDown resets the database. The class-wide network hooks are MainScreenTest's.
 */
package com.mitavan.studentcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.mitavan.studentcc.activities.FlappyGameActivity;
import com.mitavan.studentcc.activities.FlappyGameListener;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.activities.ThemeSelectorActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.models.InAppMessage;

import java.util.Collections;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import app.calendar.ContentFragment;
import app.calendar.MarksFragment;
import app.core.InAppMessageStore;
import app.home.SettingsFragment;
import app.listeners.FlappyScoreUpdater;
import testing.FakeAndroidKeyStore;
import tk.fenrenix.vtopchennai.R;

/**
 * The Profile tab's rows and cards as the bottom bar opens it: theme picker, content pages, links,
 * the sharing card, announcements, the game, and the sync row's spinner.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileTabTest {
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
        AppHelper.getAppPrefs(context).edit().putBoolean("isVTOPSignedIn", true).putString("semester", "Test Semester").commit();
    }

    @After
    public void tearDown() {
        AppDatabase.resetInstance(context);
    }

    /**
     * Takes a controller that is already set up, so callers decide how the activity is built. The
     * looper is idled before the tap so the bottom bar is ready, and after it so work posted by
     * the tap runs.
     */
    static MainActivity openProfile(ActivityController<MainActivity> controller) {
        MainActivity activity = controller.get();
        ShadowLooper.idleMainLooper();
        activity.bottomBar.findViewById(R.id.item_profile).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    static SettingsFragment profile(MainActivity activity) {
        // Pending transactions run first so a fragment added by the last tap can be found by its
        // tag.
        activity.getSupportFragmentManager().executePendingTransactions();
        return (SettingsFragment) activity.getSupportFragmentManager().findFragmentByTag("PROFILE_FRAGMENT_TAG");
    }

    /** Scrolls the Profile list until a view with the text is laid out; returns its tap target. */
    static View row(MainActivity activity, String text) {
        RecyclerView list = profile(activity).requireView().findViewById(R.id.recycler_view_profile);
        // Only rows near the scroll position exist as views, so each position is scrolled to and
        // laid out in turn. From the matching text view the search climbs to the nearest ancestor
        // with a click listener, since the label need not be the tap target.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            View found = find(list, text);
            while (found != null && !found.hasOnClickListeners()) found = (View) found.getParent();
            if (found != null) return found;
        }
        // Throwing here rather than returning null makes a missing row fail at the lookup itself.
        throw new AssertionError("no row " + text);
    }

    static View find(View view, String text) {
        // Depth-first search that compares text with contentEquals, which accepts styled
        // CharSequence text as well as plain strings; the first match in child order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /**
     * Same scrolling search by view id, but it returns null when the view is absent so callers can
     * assert on the result.
     */
    static View withId(MainActivity activity, int id) {
        RecyclerView list = profile(activity).requireView().findViewById(R.id.recycler_view_profile);
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            list.scrollToPosition(i);
            ShadowLooper.idleMainLooper();
            View found = list.findViewById(id);
            if (found != null) return found;
        }
        return null;
    }

    String tap(MainActivity activity, int title) {
        row(activity, context.getString(title)).performClick();
        ShadowLooper.idleMainLooper();
        Intent next = shadowOf(activity).getNextStartedActivity();
        // The tap is expected to start an activity: an explicit intent yields its class name, and
        // any other intent its data URI, such as a link.
        return next.getComponent() != null ? next.getComponent().getClassName() : next.getDataString();
    }

    static ContentFragment page(MainActivity activity) {
        activity.getSupportFragmentManager().executePendingTransactions();
        // Content pages are placed in android.R.id.content, so once back pops one this returns
        // null.
        Fragment page = activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        return page instanceof ContentFragment ? (ContentFragment) page : null;
    }

    @Test
    public void eachRowOpensWhatItNames() {
        MainActivity activity = openProfile(Robolectric.buildActivity(MainActivity.class).setup());
        assertEquals(ThemeSelectorActivity.class.getName(), tap(activity, R.string.colour_theme));
        assertEquals(FlappyGameActivity.class.getName(), tap(activity, R.string.app_name));
        assertEquals("https://code.example/developer", tap(activity, R.string.developer));
        assertEquals("https://code.example/developer/project/issues", tap(activity, R.string.report_issue));
        row(activity, context.getString(R.string.feedback)).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals("https://forms.example/club-onboarding", shadowOf(activity).getNextStartedActivity().getDataString());

        // Each pair is a row title and the content type its page must carry. The toolbar title
        // must equal the row title, and back must remove the page before the next row is tried.
        int[][] pages = {{R.string.exam_schedule, ContentFragment.CONTENT_EXAM_SCHEDULE},
                {R.string.staff, ContentFragment.CONTENT_STAFF}, {R.string.receipts, ContentFragment.CONTENT_RECEIPTS}};
        for (int[] expected : pages) {
            row(activity, context.getString(expected[0])).performClick();
            ContentFragment page = page(activity);
            assertEquals(expected[1], page.contentType);
            MaterialToolbar toolbar = page.requireView().findViewById(R.id.toolbar_content);
            assertEquals(context.getString(expected[0]), toolbar.getTitle().toString());
            activity.getOnBackPressedDispatcher().onBackPressed();
            assertNull(page(activity));
        }
    }

    @Test
    public void pickingAThemeRecreatesTheMainScreenInIt() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity before = openProfile(controller);
        // The picker is built apart from the main screen; tapping position 0 must start a restart
        // intent and finish the picker.
        ThemeSelectorActivity picker = Robolectric.buildActivity(ThemeSelectorActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("Theme", picker.getSupportActionBar().getTitle().toString());
        picker.recyclerView.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent restart = shadowOf(picker).getNextStartedActivity();
        assertTrue(picker.isFinishing());

        // Delivering the restart intent through the original controller must yield a new
        // MainActivity instance whose theme resolves colorPrimary to the purple theme colour.
        controller.newIntent(restart);
        ShadowLooper.idleMainLooper();
        MainActivity after = controller.get();
        assertNotSame(before, after);
        TypedValue primary = new TypedValue();
        after.getTheme().resolveAttribute(androidx.appcompat.R.attr.colorPrimary, primary, true);
        assertEquals(ContextCompat.getColor(context, R.color.theme_purple_primary), primary.data);
    }

    @Test
    public void examPageEmptyStatePostsSyncData() {
        MainActivity activity = openProfile(Robolectric.buildActivity(MainActivity.class).setup());
        row(activity, context.getString(R.string.exam_schedule)).performClick();
        ShadowLooper.idleMainLooper();
        ContentFragment page = page(activity);
        // The page loads asynchronously, so the empty view is awaited; tapping it must set the
        // activity's syncing flag.
        MainScreenTest.waitFor("the empty exam page", () -> page.emptyView.getVisibility() == View.VISIBLE);
        assertEquals(context.getString(R.string.exam_schedule_sync), page.emptyView.getText().toString());
        page.emptyView.performClick();
        assertTrue(activity.syncManager.isSyncing);
    }

    @Test
    public void afterAContentPageTheTabStillReloadsOnDataUpdated() {
        MainActivity activity = openProfile(Robolectric.buildActivity(MainActivity.class).setup());
        // Opening and closing a content page first checks that the Profile fragment still reloads
        // afterwards.
        row(activity, context.getString(R.string.receipts)).performClick();
        activity.getOnBackPressedDispatcher().onBackPressed();
        ShadowLooper.idleMainLooper();

        InAppMessage message = new InAppMessage();
        message.id = "m1";
        message.title = "Hostel fees due";
        message.message = "Pay before Friday";
        InAppMessageStore.getInstance().saveMessages(Collections.singletonList(message));
        // The dataUpdated fragment result is the reload signal. The saved message must then appear
        // as a row with its body text and open the messages screen when tapped.
        activity.getSupportFragmentManager().setFragmentResult("dataUpdated", new Bundle());
        ShadowLooper.idleMainLooper();
        View announcement = row(activity, "Hostel fees due");
        assertNotNull(find(announcement, "Pay before Friday"));
        announcement.performClick();
        assertEquals("com.mitavan.studentcc.activities.InAppMessagesActivity",
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void manageSharingLeadsToTheProfileSharingCard() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        activity.bottomBar.findViewById(R.id.item_performance).performClick();
        ShadowLooper.idleMainLooper();
        activity.getSupportFragmentManager().executePendingTransactions();
        MarksFragment marks = (MarksFragment) activity.getSupportFragmentManager().findFragmentById(R.id.frame_layout_fragment_container);
        // The help dialog's neutral button is the path from the Performance tab to the Profile
        // sharing card.
        marks.requireView().findViewById(R.id.marks_help_button).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        ShadowLooper.idleMainLooper();

        assertNotNull(profile(activity));
        View info = withId(activity, R.id.button_studentcc_sharing_info);
        assertNotNull(withId(activity, R.id.switch_studentcc_sharing));
        // The info button's dialog must show the consent text as its message.
        info.performClick();
        TextView about = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(context.getString(R.string.studentcc_sharing_consent), about.getText().toString());
    }

    @Test
    public void syncRowShowsNoSpinnerWhenNoSyncRuns() {
        MainActivity activity = openProfile(Robolectric.buildActivity(MainActivity.class).setup());
        View sync = row(activity, context.getString(R.string.sync));
        // The container holding the spinner must stay gone, and the row enabled, while no sync
        // runs.
        assertEquals(View.GONE, sync.findViewById(R.id.relative_layout_extra_container).getVisibility());
        assertTrue(sync.isEnabled());
    }

    @Test
    public void gameStartsOnTheStartCommandsScreen() {
        FlappyGameActivity game = Robolectric.buildActivity(FlappyGameActivity.class).setup().get();
        // Play is expected to lay out six pipes and hide the start instructions.
        game.playButton.performClick();
        try {
            assertEquals(6, game.gameView.pipes.size());
            assertFalse(game.startInstructions.getVisibility() == View.VISIBLE);
            // The live CGPA starts at 6.0 and climbs to the summit's 9.0 without a jump.
            new FlappyScoreUpdater((FlappyGameListener) game.gameView.callbacks, 0, 1).run();
            assertEquals("CGPA: 6.0", game.cgpaText.getText().toString());
            new FlappyScoreUpdater((FlappyGameListener) game.gameView.callbacks, 699, 1).run();
            assertEquals("CGPA: 9.0", game.cgpaText.getText().toString());
            // A game that ends at the summit also keeps its score as the new high score.
            new FlappyScoreUpdater((FlappyGameListener) game.gameView.callbacks, 700, 0).run();
            assertEquals(700, game.prefs.getInt("flappy_high_score", 0));
            assertEquals("High Score: 700", game.highScoreText.getText().toString());
        } finally {
            // Stopping the game thread in finally keeps it from running past the test, even when
            // an assertion fails.
            game.gameView.gameThread.running = false;
        }
    }
}
