/*
 * Robolectric tests that feed FCM data messages straight into VTOPFirebaseMessagingService through
 * deliver and check what follows. An announcement ends up in InAppMessageStore, as one posted
 * notification, as a row in the open inbox and as a Snackbar on MainActivity that sits above the
 * bottom navigation and opens the message's link. An app_update message posts notification 3001,
 * whose tap intent UpdateNotificationManager recognises until clearUpdateAction removes its
 * action. ExamNotificationReceiver builds its reminder from rows inserted into Room. The network
 * is cut for the whole class through MainScreenTest's helpers and restored afterwards.
 */
package com.mitavan.studentcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.mitavan.studentcc.activities.InAppMessagesActivity;
import com.mitavan.studentcc.activities.LauncherActivity;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.UpdateNotificationManager;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Exam;
import com.mitavan.studentcc.receivers.ExamNotificationReceiver;
import com.mitavan.studentcc.services.VTOPFirebaseMessagingService;

import java.util.concurrent.TimeUnit;
import java.util.Collections;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import testing.FakeAndroidKeyStore;
import tk.fenrenix.vtopchennai.R;

/** Pushes reach the inbox and Home, update topics and taps, the exam reminder. */
@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {
    /**
     * The Robolectric application, used for preferences, system services and the database in every
     * test.
     */
    final Context context = RuntimeEnvironment.getApplication();

    /**
     * Runs once before all tests, so every delivery and activity here runs without network access.
     */
    @BeforeClass
    public static void noNetwork() {
        MainScreenTest.noNetwork();
    }

    @AfterClass
    public static void restoreNetwork() {
        MainScreenTest.restoreNetwork();
    }

    /** Hands one FCM data message to the app's messaging service as FCM delivers it. */
    static void deliver(String... pairs) {
        // The action is the one FirebaseMessagingService.handleIntent treats as an incoming
        // message, and the extras added next carry its data pairs.
        Intent intent = new Intent(FirebaseMessagingService.ACTION_MESSAGING_EVENT);
        // The pairs are read two at a time as key then value, so deliver("type", "announcement")
        // adds the extra type=announcement. An odd count throws ArrayIndexOutOfBoundsException on
        // the last key.
        for (int i = 0; i < pairs.length; i += 2) intent.putExtra(pairs[i], pairs[i + 1]);
        // A new service is built and created for each message, so no service instance is shared
        // between deliveries.
        Robolectric.buildService(VTOPFirebaseMessagingService.class).create().get().handleIntent(intent);
    }

    /**
     * Depth-first search that checks the view itself before its children and returns the first
     * TextView with this id, or null when none matches. A non-TextView with the id is skipped, and
     * its children are still searched.
     */
    static TextView findText(View view, int id) {
        if (view.getId() == id && view instanceof TextView) return (TextView) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        }
        return null;
    }

    NotificationManager notifications() {
        return (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Test
    public void pushIsStoredListedInTheOpenInboxAndShownOnHome() {
        // Installed before any credential preference is written below.
        FakeAndroidKeyStore.install();
        // The username and student type are written so that both activities are built in a
        // signed-in state.
        AppHelper.getCredentialPrefs(context).edit().putString("username", "21BCE1234").putString("student_type", "hosteller").commit();
        AppHelper.getAppPrefs(context).edit().putBoolean("isVTOPSignedIn", true).commit();
        // Both activities are alive at once, so a single delivery must reach the Home screen and
        // the open inbox together.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        InAppMessagesActivity inbox = Robolectric.buildActivity(InAppMessagesActivity.class).setup().get();
        // Lets start-up work finish first. Because the inbox is empty at this point, the count of
        // 1 later comes from this push alone.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertEquals(0, inbox.adapter.getItemCount());

        deliver("type", "announcement", "title", "Fee deadline", "body", "Pay by Friday", "url", "https://example.org/fees");
        // Runs whatever the delivery posted to the main looper before the checks read the store,
        // the notifications and the views.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);

        // With a single message delivered, index 0 is that message.
        assertEquals("Fee deadline", app.core.InAppMessageStore.getInstance().getMessages().get(0).title);
        assertEquals(1, shadowOf(notifications()).getAllNotifications().size());
        assertEquals(1, inbox.adapter.getItemCount());
        View root = main.getWindow().getDecorView();
        // The Snackbar text joins the title and body as "title: body".
        assertEquals("Fee deadline: Pay by Friday", findText(root, com.google.android.material.R.id.snackbar_text).getText().toString());
        TextView open = findText(root, com.google.android.material.R.id.snackbar_action);
        assertEquals("Open", open.getText().toString());
        View bar = main.findViewById(R.id.bottom_navigation);
        int[] snackbarAt = new int[2], barAt = new int[2];
        // Two levels up from the action button is taken as the Snackbar's own layout, whose height
        // gives its bottom edge.
        View snackbar = (View) open.getParent().getParent();
        snackbar.getLocationOnScreen(snackbarAt);
        bar.getLocationOnScreen(barAt);
        // Index 1 holds the y coordinate. The Snackbar's bottom (top plus height) must not pass
        // the bar's top, so the bar does not cover it.
        assertTrue(snackbarAt[1] + snackbar.getHeight() <= barAt[1]);
        open.performClick();
        // Tapping Open must start a VIEW intent for the message's url extra.
        Intent link = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("https://example.org/fees", link.getDataString());
        // Drops the database instance so the next test opens a new one.
        AppDatabase.resetInstance(context);
    }

    @Test
    public void startSubscribesTheUpdateTopicAndAnUpdateTapIsAnUpdateIntent() {
        // Clearing the singleton lets onCreate build a new manager.
        UpdateNotificationManager.instance = null;
        // The topic is removed first, so the contains check below can only pass if onCreate
        // subscribes again.
        FirebaseMessaging.getInstance().unsubscribeFromTopic("update_notifications");
        ((VTOP) context).onCreate();
        ShadowLooper.idleMainLooper();
        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("update_notifications"));
        // Besides the subscription itself, onCreate records it under this key in
        // firebase_messaging_prefs.
        assertTrue(context.getSharedPreferences("firebase_messaging_prefs", 0).getBoolean("topic_update_notifications_subscribed", false));

        deliver("type", "app_update", "version_name", "v1.8.0");
        // 3001 is the notification id the update message is posted under.
        Notification posted = shadowOf(notifications()).getNotification(3001);
        // The saved intent is the one the notification's PendingIntent would launch when tapped.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(LauncherActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(UpdateNotificationManager.isUpdateIntent(tap));
        // Clearing removes the intent's action, after which isUpdateIntent no longer matches the
        // same intent.
        UpdateNotificationManager.clearUpdateAction(tap);
        assertNull(tap.getAction());
        assertFalse(UpdateNotificationManager.isUpdateIntent(tap));
    }

    @Test
    public void examTwentyMinutesAheadPostsAReminderWithWhatTheDatabaseHolds() {
        Course course = new Course();
        course.id = 1;
        course.code = "CSE2001";
        course.title = "Algorithms";
        Exam exam = new Exam();
        exam.id = 1;
        exam.title = "CAT1";
        exam.courseId = 1;
        // 20 × 60,000 = 1,200,000 ms from now, and the exam ends 90 minutes (5,400,000 ms) after
        // it starts.
        exam.startTime = System.currentTimeMillis() + 20 * 60_000L;
        exam.endTime = exam.startTime + 90 * 60_000L;
        AppDatabase db = AppDatabase.getInstance(context);
        // The inserts run on the io scheduler and the test blocks until both finish, so the rows
        // exist before the receiver reads them.
        Completable.fromAction(() -> {
            db.coursesDao().insertCourses(Collections.singletonList(course)).blockingAwait();
            db.examsDao().insert(Collections.singletonList(exam)).blockingAwait();
        }).subscribeOn(Schedulers.io()).blockingAwait();

        // Called directly with an empty intent, as an alarm would fire it.
        new ExamNotificationReceiver().onReceive(context, new Intent());
        // Polls until a notification with id 1 exists, because the reminder is posted after
        // onReceive returns.
        MainScreenTest.waitFor("the exam reminder", () -> shadowOf(notifications()).getNotification(1) != null);
        Notification reminder = shadowOf(notifications()).getNotification(1);
        assertEquals("exams", reminder.getChannelId());
        // The content text joins the exam's course code and title, which come from the course row
        // matched through courseId.
        assertEquals("CSE2001 - Algorithms", shadowOf(reminder).getContentText().toString());
        assertTrue(shadowOf(reminder).getContentTitle().toString().startsWith("Upcoming exam: "));
        // The venue and seat, which the query does not select, are not claimed ("TBA").
        assertNull(reminder.extras.getCharSequence(Notification.EXTRA_BIG_TEXT));
        // Drops the database instance so the next test opens a new one.
        AppDatabase.resetInstance(context);
    }
}
