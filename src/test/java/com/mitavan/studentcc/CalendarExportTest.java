/*
 * Drives the academic calendar screen's add-to-calendar button under Robolectric and checks two
 * outcomes. With calendar permission, the screen writes all-day events into an in-process calendar
 * provider, shows the counts, and inserts nothing on a second tap. With permission denied, it
 * writes an .ics file into the cache directory and starts a chooser for it. Each test stores
 * CalendarEvent rows through AppDatabase on a worker thread, opens the screen from Home's calendar
 * card, and reads results back from the dialogs and the provider's SQLite table. setUp clears
 * FileProvider's static root map and marks the user signed in; tearDown drops the database
 * instance so the next test starts empty.
 */
package com.mitavan.studentcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.FileProvider;

import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.models.CalendarEvent;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import app.calendar.SessionMonitor;
import tk.fenrenix.vtopchennai.R;

/** Home's calendar card → the academic calendar, and its "Add to Calendar" into the calendar provider or an .ics file. */
@RunWith(RobolectricTestRunner.class)
public class CalendarExportTest {
    /**
     * Robolectric's application for the current test, set in setUp and used for prefs, the
     * database, broadcasts and permission grants.
     */
    Application app;

    /** The device's calendar provider: one writable Google calendar and its events table. */
    public static class DeviceCalendar extends ContentProvider {
        /**
         * Static so that inserted() can read what the screen wrote. onCreate replaces it each time
         * Robolectric sets the provider up, so rows never carry over from an earlier test that
         * registered it.
         */
        static SQLiteDatabase events;

        @Override
        public boolean onCreate() {
            // create(null) opens an in-memory database. The column names are those of
            // CalendarContract.Events, so the screen's ContentValues insert without any mapping.
            events = SQLiteDatabase.create(null);
            events.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, title TEXT, description TEXT,"
                    + " dtstart INTEGER, dtend INTEGER, allDay INTEGER, eventTimezone TEXT, eventStatus INTEGER, availability INTEGER)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Any calendars URI answers with one fixed row laid out in the caller's projection
            // order, so the screen's projection must have exactly seven columns, or
            // MatrixCursor.addRow throws. Its first value, 7, is the calendar id that inserted()
            // filters on.
            if (uri.getPath().startsWith("/calendars")) {
                MatrixCursor calendars = new MatrixCursor(projection);
                calendars.addRow(new Object[]{7L, "me@gmail.com", "com.google", "me@gmail.com", 1, 700, 1});
                return calendars;
            }
            // Selection and arguments go straight to SQLite, so the screen's lookup for existing
            // events sees exactly the rows that earlier inserts left.
            return events.query("events", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // The SQLite row id is appended to the request URI to form the returned event URI; a
            // failed insert yields -1, which is appended as it is.
            return ContentUris.withAppendedId(uri, events.insert("events", null, values));
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes and updates report zero rows and change nothing.
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /**
     * Runs once before the class's first test; the switch lives in MainScreenTest and is undone by
     * restoreNetwork after the last test.
     */
    @BeforeClass
    public static void noNetwork() {
        MainScreenTest.noNetwork();
    }

    @AfterClass
    public static void restoreNetwork() {
        MainScreenTest.restoreNetwork();
    }

    @Before
    public void setUp() throws ReflectiveOperationException {
        app = RuntimeEnvironment.getApplication();
        // FileProvider keeps its roots per authority for the process; each test has new app directories.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        // commit writes synchronously, so the activity built afterwards already reads the
        // signed-in flag.
        AppHelper.getAppPrefs(app).edit().putBoolean("isVTOPSignedIn", true).commit();
    }

    @After
    public void tearDown() {
        // The next test's getInstance then opens a fresh database without this test's events.
        AppDatabase.resetInstance(app);
    }

    /** The academic calendar's events as the full sync's calendar step stores them. */
    void storeEvents() throws InterruptedException {
        // Two events on different days of the same month; the .ics test expects a DTSTART line for
        // each of these days.
        storeEvents(new CalendarEvent("March 2025", 10, "Last instructional day", "Instructional Day", "", "Academic"),
                new CalendarEvent("March 2025", 14, "Holi", "Holiday", "", "Holiday"));
    }

    void storeEvents(CalendarEvent... events) throws InterruptedException {
        // The insert runs off the calling thread, and join blocks until it ends, so the rows exist
        // before any screen reads them.
        Thread insert = new Thread(() -> AppDatabase.getInstance(app).calendarEventDao().insert(Arrays.asList(events)));
        insert.start();
        insert.join();
    }

    /** Home's calendar card opens the calendar screen. */
    static SessionMonitor openCalendar(MainActivity main) {
        // shownTab is the fragment the main screen currently shows. After the click and a looper
        // idle, that fragment is the calendar screen; the cast throws if the card opened anything
        // else.
        MainScreenTest.shownTab(main).requireView().findViewById(R.id.calendar_card).performClick();
        ShadowLooper.idleMainLooper();
        return (SessionMonitor) MainScreenTest.shownTab(main);
    }

    static AlertDialog dialog(String title) {
        // Polls until the latest dialog is an AlertDialog whose title reads exactly this text and
        // which is still showing; the isShowing check skips an already dismissed dialog carrying
        // the same title.
        MainScreenTest.waitFor(title, () -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            // A dialog that isn't an AlertDialog has no appcompat title view here, so it counts as
            // not yet shown.
            TextView shown = latest instanceof AlertDialog ? latest.findViewById(androidx.appcompat.R.id.alertTitle) : null;
            return shown != null && title.contentEquals(shown.getText()) && latest.isShowing();
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    static String message(AlertDialog dialog) {
        // Throws NullPointerException if the dialog has no message view.
        return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
    }

    static int inserted() {
        // Counts only all-day rows in calendar 7, the id of the provider's one calendar row, so
        // timed rows or rows in other calendars don't count.
        try (Cursor c = DeviceCalendar.events.rawQuery("SELECT title FROM events WHERE calendar_id = 7 AND allDay = 1", null)) {
            return c.getCount();
        }
    }

    @Test
    public void addToCalendarInsertsTheEventsOnceAndShowsTheCounts() throws Exception {
        // Registers DeviceCalendar under the calendar authority; setup runs onCreate, which gives
        // this test a new empty events table.
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SessionMonitor calendar = openCalendar(main);

        // A sync that stores the events reaches the open screen through its DATA_UPDATED broadcast.
        storeEvents();
        // setPackage keeps the broadcast to this app's own receivers.
        app.sendBroadcast(new Intent("DATA_UPDATED").setPackage(app.getPackageName()));
        // allEvents reaching 2 shows the already open screen reloaded on the broadcast rather than
        // only when it opened.
        MainScreenTest.waitFor("the synced events", () -> calendar.allEvents.size() == 2);

        calendar.requireView().findViewById(R.id.btn_add_to_calendar).performClick();
        AlertDialog synced = dialog("Google Calendar Synced");
        // The message is also the assertion text, so a failure shows what the dialog actually
        // said.
        assertTrue(message(synced), message(synced).startsWith("Successfully added 2 academic events directly to me@gmail.com!"));
        assertEquals(2, inserted());
        // Dismisses with the negative button so the second tap starts with no dialog on top.
        synced.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();

        calendar.lastActionTime = 0L; // past the double-tap guard
        calendar.requireView().findViewById(R.id.btn_add_to_calendar).performClick();
        AlertDialog again = dialog("Already Synced");
        // The second tap finds both events already in the calendar and inserts none, so the count
        // stays at 2.
        assertTrue(message(again), message(again).startsWith("All 2 academic events are already present in me@gmail.com."));
        assertEquals(2, inserted());
    }

    @Test
    public void sameTitledEventsOnAMonthsLastDayAndTheNextDayAreBothAdded() throws Exception {
        Robolectric.setupContentProvider(DeviceCalendar.class, CalendarContract.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        // Stored in day-of-month order, so 1 January's event is added before 31 December's.
        storeEvents(new CalendarEvent("December 2024", 31, "Instructional Day", "Instructional Day", "", "Academic"),
                new CalendarEvent("January 2025", 1, "Instructional Day", "Instructional Day", "", "Academic"));
        // The events are stored before the screen opens, so it loads them on start and no
        // broadcast is needed.
        SessionMonitor calendar = openCalendar(Robolectric.buildActivity(MainActivity.class).setup().get());
        MainScreenTest.waitFor("the events", () -> calendar.allEvents.size() == 2);

        calendar.requireView().findViewById(R.id.btn_add_to_calendar).performClick();
        AlertDialog synced = dialog("Google Calendar Synced");
        // The titles match and the days are consecutive across a month and year boundary, so both
        // inserts count only if the screen tells the two events apart by their dates.
        assertTrue(message(synced), message(synced).startsWith("Successfully added 2 academic events"));
        assertEquals(2, inserted());
    }

    @Test
    public void deniedPermissionWritesTheIcsFileAndOffersToOpenIt() throws Exception {
        // No provider is registered and no permission is granted here, so the tap asks for
        // permissions instead of writing.
        storeEvents();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        SessionMonitor calendar = openCalendar(main);
        calendar.requireView().findViewById(R.id.btn_add_to_calendar).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Read and write are requested together, in that order.
        assertEquals(Arrays.asList(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR), Arrays.asList(request.requestedPermissions));
        // Delivers the denial straight to the activity, as the system would after its prompt.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});

        while (shadowOf(main).getNextStartedActivity() != null) ; // what the main screen started before
        // The positive button on the permission dialog chooses the file export.
        dialog("Calendar Permission Needed").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The file is read only after the wait below sees an activity started.
        File ics = new File(app.getCacheDir(), "calendar/vit_academic_calendar.ics");
        MainScreenTest.waitFor("the opened .ics file", () -> shadowOf(main).peekNextStartedActivity() != null);
        String text = new String(Files.readAllBytes(ics.toPath()), StandardCharsets.UTF_8);
        // Each event is an all-day DATE value; the first event's DTEND is the day after its
        // DTSTART, the exclusive end that iCalendar uses for all-day events.
        for (String line : new String[]{"DTSTART;VALUE=DATE:20250310", "DTEND;VALUE=DATE:20250311", "SUMMARY:Last instructional day",
                "DTSTART;VALUE=DATE:20250314", "SUMMARY:Holi"}) {
            assertTrue(text, text.contains(line));
        }

        // Without the Google Calendar app the file is offered to any app that opens calendars.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        // The chooser wraps a view intent whose data is the FileProvider URI for the file under
        // this app's ".fileprovider" authority, with the text/calendar MIME type.
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(FileProvider.getUriForFile(app, app.getPackageName() + ".fileprovider", ics), view.getData());
        assertEquals("text/calendar", view.getType());
    }
}
