/*
 * Runs the Hostel tab end to end under Robolectric against a local HTTP server that serves a
 * hostel document built on each request from the current date. setUp starts the server, stores its
 * URL in the app preferences and stores a signed-in hosteller in block A, room 120. So the laundry
 * entry always names today's day of month and includes that room. A class-wide proxy selector
 * taken from MainScreenTest lets only local hosts through. After each test the server stops and
 * the database singleton is reset, so no stored menu rows reach the next test.
 */
package com.mitavan.studentcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.widget.EditText;
import android.widget.TextView;

import app.home.HostelFragment;
import app.screens.MessTrackerFragment;

import com.google.mlkit.common.internal.MlKitInitProvider;
import com.google.mlkit.vision.common.InputImage;
import com.mitavan.studentcc.activities.LoginActivity;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.HostelDataHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.rxjava3.schedulers.Schedulers;
import testing.FakeAndroidKeyStore;
import tk.fenrenix.vtopchennai.R;

/** The Hostel tab, its data fetched from a local hostel document, the laundry notice at sign-in, the mess tracker. */
@RunWith(RobolectricTestRunner.class)
public class HostelTest {
    /**
     * Sunday comes first so that Calendar.DAY_OF_WEEK minus one indexes this array: Tuesday is 3
     * in Calendar and maps to index 2.
     */
    static final String[] DAYS = {"Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"};
    Context context;
    HttpServer server;

    /** A hostel document whose block A laundry day for room 120 is today. */
    static String document() {
        // Joins the seven menu objects into one JSON list, adding a comma only once the builder
        // holds an entry. Each breakfast names its own day, such as "Idli on Monday", so the shown
        // day can be read from the breakfast text alone.
        StringBuilder list = new StringBuilder();
        for (String day : DAYS) {
            list.append(list.length() == 0 ? "" : ",").append("{\"Day\":\"").append(day).append("\",\"Breakfast\":\"Idli on ")
                    .append(day).append("\",\"Lunch\":\"Rice\",\"Snacks\":\"Tea\",\"Dinner\":\"Dosa\"}");
        }
        // Day of month, not of week: on the 14th the laundry entry's date is "14", which makes the
        // entry today's.
        int today = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
        // The menus sit under the key "M-V", the same key the first test later deletes stored rows
        // by; the room list holds 120, the room stored in setUp.
        return "{\"menus\":{\"M-V\":{\"list\":[" + list + "]}},\"laundry\":{\"A\":[{\"date\":\"" + today
                + "\",\"room\":\"118, 119, 120, 121\"}]}}";
    }

    @BeforeClass
    public static void noNetwork() {
        MainScreenTest.noNetwork();
    }

    @AfterClass
    public static void restoreNetwork() {
        // Puts back the selector saved by noNetwork so later test classes see the original one.
        MainScreenTest.restoreNetwork();
    }

    @Before
    public void setUp() throws IOException {
        // Installed ahead of the preference writes below.
        FakeAndroidKeyStore.install();
        context = RuntimeEnvironment.getApplication();
        HostelDataHelper.instance = null; // as in a new process: earlier tests' helper holds a closed database
        // Port 0 lets the system choose a free port, read back below when the URL is built; a
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The body is rebuilt on every request, so a fetch always carries the current date. The
        // length sent is the UTF-8 byte count, not the character count.
        server.createContext("/hostel_data.json", exchange -> {
            byte[] body = document().getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            // Closing the response stream completes the exchange.
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        // commit writes synchronously, so the flag and URL are in place before any activity is
        // built.
        AppHelper.getAppPrefs(context).edit().putBoolean("isVTOPSignedIn", true)
                .putString("hostel_data_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/hostel_data.json").commit();
        // A hosteller in block A, room 120, matching the room list of the served laundry entry.
        AppHelper.getCredentialPrefs(context).edit().putString("username", "21BCE1234").putString("student_type", "hosteller")
                .putString("gender", "male").putString("mess_type", "V").putString("hostel_block", "A")
                .putString("room_number", "120").commit();
    }

    @After
    public void tearDown() {
        // A delay of 0 stops the server without waiting for open exchanges.
        server.stop(0);
        AppDatabase.resetInstance(context);
    }

    static String text(MainActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Kept as a field so the mess tracker test can pause, stop and destroy the same activity.
     */
    ActivityController<MainActivity> controller;

    /**
     * setup takes the activity through create, start and resume. The click on the bottom bar's
     * hostel item then opens the tab, and idling the main looper runs the posted fragment work
     * before the activity is returned.
     */
    MainActivity openHostelTab() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        activity.bottomBar.findViewById(R.id.item_hostel_info).performClick();
        ShadowLooper.idleMainLooper();
        return activity;
    }

    @Test
    public void emptyHostelTabFetchesTheDocumentAndShowsEachDaysMenuAndTheLaundryDay() {
        MainActivity activity = openHostelTab();
        Calendar day = Calendar.getInstance();
        // Today's name, which the breakfast text must carry.
        String today = DAYS[day.get(Calendar.DAY_OF_WEEK) - 1];
        // waitFor polls for up to ten seconds while draining the main looper, giving the fetch and
        // the database work time to land.
        MainScreenTest.waitFor("today's menu", () -> text(activity, R.id.text_view_breakfast).equals("Idli on " + today));
        MainScreenTest.waitFor("the laundry day", () -> text(activity, R.id.text_view_laundry).contains("Room 118, 119, 120, 121"));
        // Besides the room list, the laundry line must open with the "laundry today" string, since
        // the entry's date is today's day of month.
        assertTrue(text(activity, R.id.text_view_laundry).startsWith(context.getString(R.string.laundry_today)));

        // The next day's menu, from the stored rows, then from the fetched document when no row is stored.
        day.add(Calendar.DATE, 1);
        // Read after the day is moved forward, so on a Saturday it wraps to index 0, "Sunday".
        String tomorrow = DAYS[day.get(Calendar.DAY_OF_WEEK) - 1];
        assertEquals("Next", ((TextView) activity.findViewById(R.id.button_next_day)).getText().toString());
        activity.findViewById(R.id.button_next_day).performClick();
        MainScreenTest.waitFor("tomorrow's menu", () -> text(activity, R.id.text_view_breakfast).equals("Idli on " + tomorrow));
        // Deletes the stored M-V rows on an io thread and blocks until done. The previous and next
        // clicks after it can then only show the menus from a fetched document.
        AppDatabase.getInstance(context).messMenuDao().deleteByMessType("M-V").subscribeOn(Schedulers.io()).blockingAwait();
        activity.findViewById(R.id.button_previous_day).performClick();
        MainScreenTest.waitFor("today's menu again", () -> text(activity, R.id.text_view_breakfast).equals("Idli on " + today));
        activity.findViewById(R.id.button_next_day).performClick();
        MainScreenTest.waitFor("tomorrow's menu again", () -> text(activity, R.id.text_view_breakfast).equals("Idli on " + tomorrow));
    }

    @Test
    public void hostellerSigningInGetsTheLaundryNoticeOfTheFetchedSchedule() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // Calls the session helper's completion callback directly, as a finished sign-in would.
        login.sessionHelper.callback.onComplete();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Polls until a notification is posted under id 2012, the id the assertions below read.
        MainScreenTest.waitFor("the laundry notice", () -> shadowOf(manager).getNotification(2012) != null);
        Notification notice = shadowOf(manager).getNotification(2012);
        // The text names room 120, the room stored in setUp.
        assertEquals("Your laundry is scheduled today for room 120",
                notice.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
    }

    @Test
    public void messTrackerSavesManualExpensesAndReadsTheAmountOfABill() {
        MainActivity activity = openHostelTab();
        activity.findViewById(R.id.card_mess_tracker).performClick();
        ShadowLooper.idleMainLooper();
        // The balance is shown with a rupee sign and two decimals.
        MainScreenTest.waitFor("the balance", () -> text(activity, R.id.text_view_balance).equals("₹7800.00"));

        activity.findViewById(R.id.fab_add_manual).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // A lone "." is no number: the dialog says so and saves nothing.
        ((EditText) dialog.findViewById(R.id.edit_text_amount)).setText(".");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // A toast reports the bad input.
        assertEquals("Invalid number", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.fab_add_manual).performClick();
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.edit_text_amount)).setText("250");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // 7800.00 − 250 = 7550.00: the saved expense is taken off the balance.
        MainScreenTest.waitFor("the new balance", () -> text(activity, R.id.text_view_balance).equals("₹7550.00"));

        // A bill goes to ML Kit's recognizer; its recognised text gives the amount the dialog offers.
        MessTrackerFragment tracker = (MessTrackerFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.frame_layout_fragment_container);
        // Registers ML Kit's init provider under this authority so ML Kit is initialised before
        // uploadBill runs its recogniser.
        Robolectric.setupContentProvider(MlKitInitProvider.class, "tk.fenrenix.vtopchennai.mlkitinitprovider");
        // A blank 40 by 20 bitmap with rotation 0: only the path through the recogniser is
        // exercised here.
        tracker.uploadBill(InputImage.fromBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 0));
        // A bill holding several numbers, with the total written with a space after its grouping
        // comma.
        String bill = "MESS BILL 12/03/2024 No 4411\nMeals 2 x 45.00\nTotal 1, 250.50";
        // The amount is parsed as the recogniser path would parse it and handed to confirmExpense
        // as a float, together with the full text.
        tracker.confirmExpense(bill, (float) MessTrackerFragment.parseLargestAmount(bill, MessTrackerFragment.BILL_AMOUNT, 0), 0);
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The offered amount is the total 1250.5, read from "1, 250.50" as one number, not any
        // other number on the bill.
        assertEquals("1250.5", ((EditText) dialog.findViewById(R.id.edit_text_amount)).getText().toString());
        assertEquals(bill, ((EditText) dialog.findViewById(R.id.edit_text_items)).getText().toString());
        // Leaving the screen while a bill is still being read drops the recognizer's late answer.
        dialog.dismiss();
        // Counted before the second upload, so a toast from a late answer would raise the count.
        int toasts = ShadowToast.shownToastCount();
        tracker.uploadBill(InputImage.fromBitmap(Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888), 0));
        // The activity is torn down while recognition may still be running.
        controller.pause().stop().destroy();
        // For three seconds the main looper is idled in 100 ms steps, giving any late result time
        // to arrive and be posted.
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(toasts, ShadowToast.shownToastCount());
    }
}
