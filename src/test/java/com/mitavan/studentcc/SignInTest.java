/*
 * Robolectric tests of LoginActivity's form, of the portal's login answers passed through
 * VTOPService, and of logout from MainActivity's profile tab. setUp sends RxJava's io scheduler to
 * a TestScheduler that no test advances, so io work stays queued. It also registers a created
 * VTOPService as the binder for that component, so LoginActivity's binding receives this exact
 * instance. Tests drive the service by calling its callbacks directly (onCaptchaResult, the last
 * evaluated JavaScript callback, onPageFinished, finishSync) and idle the main looper after each
 * step. tearDown restores RxJava's plugins and drops the database instance.
 */
package com.mitavan.studentcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.sqlite.db.SupportSQLiteDatabase;

import app.vtop.CaptchaDialogFragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.mitavan.studentcc.activities.LoginActivity;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.models.Exam;
import com.mitavan.studentcc.models.Leave;
import com.mitavan.studentcc.models.Spotlight;
import com.mitavan.studentcc.receivers.ExamNotificationReceiver;
import com.mitavan.studentcc.services.VTOPService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import testing.FakeAndroidKeyStore;
import tk.fenrenix.vtopchennai.R;

/** Sign-in on LoginActivity, the portal's login answers through VTOPService, and logout. */
@RunWith(RobolectricTestRunner.class)
public class SignInTest {
    /** A 1x1 PNG, as the captcha script returns it from the login page's canvas. */
    static final String CAPTCHA = "{\"captcha\":\"data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNk+M9QDwADhgGAWjR9awAAAABJRU5ErkJggg==\"}";

    /**
     * Set in setUp for each test.
     */
    Application app;
    /**
     * The created VTOPService whose binder the login screen receives.
     */
    VTOPService service;

    @Before
    public void setUp() {
        FakeAndroidKeyStore.install();
        // Background fetches (update check, about.json, sharing) wait here: nothing reaches the network.
        TestScheduler held = new TestScheduler();
        // Every request for the io scheduler gets the same held scheduler.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> held);
        app = RuntimeEnvironment.getApplication();
        // Created but never started, so the tests call its callbacks themselves.
        service = Robolectric.buildService(VTOPService.class).create().get();
        // Robolectric answers a bindService call for this component with this binder, so
        // login.sessionHelper.service becomes this same object.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, VTOPService.class), service.onBind(null));
    }

    @After
    public void tearDown() {
        RxJavaPlugins.reset();
        AppDatabase.resetInstance(app);
    }

    /**
     * Idles the main looper after the click, so posted work runs before the caller checks.
     */
    static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    /**
     * Sets the text without idling the main looper.
     */
    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static LoginActivity filledLogin() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.edit_text_username, "21BCE1234");
        // A password with a space and a double quote, which the hosteller test checks reaches the
        // service unchanged.
        type(login, R.id.edit_text_password, "pa ss\"1");
        return login;
    }

    @Test
    public void emptyRegistrationNumberOrPasswordShowsItsErrorAndStartsNoSession() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // A whitespace-only registration number counts as missing.
        type(login, R.id.edit_text_username, "  ");
        type(login, R.id.edit_text_password, "secret");
        click(login, R.id.button_sign_in);
        assertEquals("Registration number is required", ((EditText) login.findViewById(R.id.edit_text_username)).getError().toString());
        // The rejected form neither starts a service nor binds one, and the session helper is not
        // syncing.
        assertNull(shadowOf(app).getNextStartedService());
        type(login, R.id.edit_text_username, "21BCE1234");
        type(login, R.id.edit_text_password, "");
        click(login, R.id.button_sign_in);
        assertEquals("Password is required", ((EditText) login.findViewById(R.id.edit_text_password)).getError().toString());
        assertNull(shadowOf(app).getNextStartedService());
        // No binding was made for either rejected form.
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertFalse(login.sessionHelper.isSyncing);
    }

    @Test
    public void hostellerFormStoresHostelProfileAndStartsTheSession() {
        LoginActivity login = filledLogin();
        // Each choice maps to a stored code: female to "female", non-veg to "N" and the CG block
        // to "CG".
        click(login, R.id.button_hosteller);
        click(login, R.id.button_female);
        click(login, R.id.button_non_veg);
        click(login, R.id.button_cg_block);
        // The room number field is visible once a block has been chosen.
        assertEquals(View.VISIBLE, login.findViewById(R.id.layout_room_number).getVisibility());
        // The surrounding spaces are trimmed, and "512" is stored.
        type(login, R.id.edit_text_room_number, " 512 ");
        click(login, R.id.button_sign_in);

        SharedPreferences credentials = AppHelper.getCredentialPrefs(app);
        assertEquals("hosteller", credentials.getString("student_type", null));
        assertEquals("female", credentials.getString("gender", null));
        assertEquals("CG", credentials.getString("hostel_block", null));
        assertEquals("N", credentials.getString("mess_type", null));
        assertEquals("512", credentials.getString("room_number", null));
        assertEquals(VTOPService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertTrue(login.sessionHelper.isSyncing);
        // The helper holds the very service registered in setUp, which received the password as
        // typed.
        assertSame(service, login.sessionHelper.service);
        assertEquals("pa ss\"1", service.loginPassword);
    }

    /** The captcha script's answer shows the captcha dialog; the typed text is posted by the login script. */
    CaptchaDialogFragment captcha(LoginActivity login) {
        // Hands the captcha script's JSON answer to the service, then finds the dialog the login
        // screen shows under the tag "captcha".
        service.onCaptchaResult(CAPTCHA);
        ShadowLooper.idleMainLooper();
        return (CaptchaDialogFragment) login.getSupportFragmentManager().findFragmentByTag("captcha");
    }

    void signIn(CaptchaDialogFragment dialog, String loginResult) {
        // The dialog's input field and positive button stand for a user typing and confirming the
        // captcha.
        dialog.input.setText("ab12");
        ((AlertDialog) dialog.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        // The typed text must appear as a quoted string inside the script the WebView last
        // evaluated.
        assertTrue(shadowOf(service.webView).getLastEvaluatedJavascript().contains("\"ab12\""));
        // Passing loginResult to that script's callback stands for the page's reply to the login
        // attempt.
        shadowOf(service.webView).getLastEvaluatedJavascriptCallback().onReceiveValue(loginResult);
        ShadowLooper.idleMainLooper();
    }

    /**
     * Builds an unauthorised login answer. The message is placed between quotes as it stands, so
     * it must contain no double quote or backslash.
     */
    static String result(int code, String message) {
        return "{\"authorised\":false,\"error_message\":\"" + message + "\",\"error_code\":" + code + "}";
    }

    @Test
    public void portalLoginAnswersShowTheirMessagesAndSuccessOpensMain() {
        LoginActivity login = filledLogin();
        click(login, R.id.button_sign_in);

        // The first captcha comes without a message; a wrong one reloads the login page, whose new captcha comes with it.
        CaptchaDialogFragment first = captcha(login);
        // The first captcha dialog carries no message.
        assertNull(first.message);
        // Error code 1 with this message is the wrong-captcha answer.
        signIn(first, result(1, "Invalid Captcha"));
        assertTrue(shadowOf(service.webView).getLastLoadedUrl().endsWith("/vtop/login"));
        // Finishing the reloaded login page runs the captcha script again, and its callback then
        // receives CAPTCHA.
        shadowOf(service.webView).getWebViewClient().onPageFinished(service.webView, VTOPService.BASE_URL + "/login");
        ShadowLooper.idleMainLooper();
        shadowOf(service.webView).getLastEvaluatedJavascriptCallback().onReceiveValue(CAPTCHA);
        ShadowLooper.idleMainLooper();
        CaptchaDialogFragment again = (CaptchaDialogFragment) login.getSupportFragmentManager().findFragmentByTag("captcha");
        // The new dialog carries the previous answer's message.
        assertEquals("Invalid Captcha", again.message);

        // The other answers end the session with their message; the form can be sent again.
        String[] ending = {"Invalid Username / Password", "Your Account is Locked",
                "Maximum login attempts reached, open VTOP in your browser to reset your password"};
        CaptchaDialogFragment dialog = again;
        // Sends error codes 2, 3 and 4 with these messages in order. For example, i = 0 gives
        // result(2, "Invalid Username / Password").
        for (int i = 0; i < ending.length; i++) {
            signIn(dialog, result(i + 2, ending[i]));
            assertEquals(ending[i], ShadowToast.getTextOfLatestToast());
            assertFalse(login.sessionHelper.isSyncing);
            assertTrue(login.findViewById(R.id.button_sign_in).isEnabled());
            // Sending the form again starts a new session, and its captcha dialog is used in the
            // next round or in the final successful sign-in.
            click(login, R.id.button_sign_in);
            dialog = captcha(login);
        }

        // An authorised answer marks the app signed in and loads the content page.
        signIn(dialog, "{\"authorised\":true,\"error_message\":null,\"error_code\":0}");
        assertTrue(AppHelper.getAppPrefs(app).getBoolean("isVTOPSignedIn", false));
        assertTrue(shadowOf(service.webView).getLastLoadedUrl().endsWith("/vtop/content"));
        // The sync steps run on the content page; their end reports completion to the login screen.
        service.finishSync();
        ShadowLooper.idleMainLooper();
        // Once the sync ends, LoginActivity starts MainActivity and finishes itself.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    /**
     * A minimal leave row with an id, a start date and a status, enough for one insert.
     */
    static Leave leave() {
        Leave leave = new Leave();
        leave.leaveId = "L1";
        leave.fromDate = "2024-01-05";
        leave.status = "Approved";
        return leave;
    }

    /**
     * Depth-first search for the first TextView whose text has exactly these characters.
     * contentEquals compares any CharSequence, including styled text. Returns null when nothing
     * matches.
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

    /**
     * The name is backtick-quoted into the SQL, and callers pass only literal names or names read
     * from sqlite_master.
     */
    static int count(String table) {
        // try-with-resources closes the cursor after reading the single COUNT(*) value.
        try (Cursor c = AppDatabase.getInstance(RuntimeEnvironment.getApplication()).getOpenHelper().getReadableDatabase().query("SELECT COUNT(*) FROM `" + table + "`")) {
            c.moveToFirst();
            return c.getInt(0);
        }
    }

    @Test
    public void logoutEmptiesTablesAndPreferencesAndOpensLogin() throws Exception {
        AppDatabase db = AppDatabase.getInstance(app);
        Spotlight spotlight = new Spotlight();
        spotlight.announcement = "Exams";
        // A plain thread is used because the io scheduler is held by setUp, and running off the
        // main thread keeps Room from refusing the blocking inserts.
        Thread insert = new Thread(() -> {
            db.leaveDao().insertAll(Arrays.asList(leave())).blockingAwait();
            db.spotlightDao().insertAll(Arrays.asList(spotlight)).blockingAwait();
        });
        insert.start();
        // Joined before counting, so both inserts have finished.
        insert.join();
        // Both counts are non-negative, so the product is 1 only when each table holds exactly one
        // row; an empty table gives 0.
        assertEquals(1, count("leave") * count("spotlight"));
        AppHelper.getAppPrefs(app).edit().putBoolean("isSignedIn", true).putBoolean("isVTOPSignedIn", true).putString("name", "A").commit();
        // A fourth preference store, checked separately after logout.
        app.getSharedPreferences("dated_schedule_overrides", 0).edit().putString("2024-01-05", "holiday").commit();
        AppHelper.getCredentialPrefs(app).edit().putString("username", "21BCE1234").putString("password", "p").commit();
        Exam exam = new Exam();
        // A start 86,400,000 ms (one day) from now gives scheduleExamAlarms a future exam to set
        // an alarm for.
        exam.startTime = System.currentTimeMillis() + 86_400_000L;
        AppHelper.scheduleExamAlarms(app, Arrays.asList(exam));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.item_profile);
        ShadowLooper.idleMainLooper();
        // Finds the text of the logout label, then climbs to its first clickable ancestor, and
        // clicks that ancestor below.
        View row = findText(main.getWindow().getDecorView(), app.getString(R.string.logout));
        while (!row.isClickable()) row = (View) row.getParent();
        row.performClick();
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles after the confirmation's positive button, so the logout work posted by it runs
        // before the checks.
        ShadowLooper.idleMainLooper();

        SupportSQLiteDatabase sql = AppDatabase.getInstance(app).getOpenHelper().getReadableDatabase();
        List<String> tables = new ArrayList<>();
        // Lists every table except the bookkeeping tables of Android, SQLite and Room.
        try (Cursor c = sql.query("SELECT name FROM sqlite_master WHERE type='table' AND name NOT IN ('android_metadata','sqlite_sequence','room_master_table')")) {
            while (c.moveToNext()) tables.add(c.getString(0));
        }
        // Both seeded tables are in the list, so the check that every table is empty is not
        // passing on an empty list.
        assertTrue(tables.containsAll(Arrays.asList("leave", "spotlight")));
        // The table name is the assertion message, so a failure names the table that still has
        // rows.
        for (String table : tables) assertEquals(table, 0, count(table));
        assertTrue(AppHelper.getAppPrefs(app).getAll().isEmpty());
        assertTrue(app.getSharedPreferences("dated_schedule_overrides", 0).getAll().isEmpty());
        assertTrue(AppHelper.getCredentialPrefs(app).getAll().isEmpty());
        // The exam's reminder is cancelled with the rest.
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(app.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            // No remaining alarm targets ExamNotificationReceiver, so the exam alarm scheduled
            // above was cancelled.
            assertNotEquals(ExamNotificationReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        }
        // Logout finishes MainActivity and opens LoginActivity.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());
    }
}
