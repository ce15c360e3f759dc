/*
 * Serves as several callbacks for one calendar fragment, choosing its behaviour from the mode
 * given at construction. onActivityResult takes a calendar-permission result and ignores the mode.
 * If both permissions were granted it starts a sync. Otherwise it offers an .ics file instead.
 * apply either inserts events into the best-scoring writable device calendar and returns a
 * SyncResult, or writes the events to a cached .ics file and returns that file (or null). accept
 * consumes those outcomes: it opens the file, rebuilds the fragment's month tabs from a loaded
 * event list, or shows an error toast.
 */
package app.screens;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CalendarContract;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.FileProvider;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.mitavan.studentcc.models.CalendarEvent;

import app.core.CalendarHelper;
import app.functions.CompleteAction;
import app.functions.ResultConsumer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class CalendarResultHandler implements CalendarFragment.DayClickListener, ActivityResultCallback, ResultConsumer, CompleteAction {

    /**
     * Selects the branch taken. In accept, 6 opens a file, 2 applies an event list, 3 reports a
     * load error, and any other value reports an export error. In apply, 4 syncs to the device
     * calendar and any other value writes the .ics file.
     */
    public final int mode;

    /**
     * Fragment whose context, event collections, month tabs and sync or export actions every
     * branch reads or mutates.
     */
    public final CalendarFragment fragment;

    /**
     * Receives the map from a multiple-permission request. A missing key or a non-TRUE value
     * counts as denied, so sync starts only when both read and write calendar permissions were
     * granted.
     */
    @Override
    public final void onActivityResult(Object param1) {
        Map map = (Map) param1;
        int i = CalendarFragment.DEFAULT_FLAGS;
        CalendarFragment calendarFragment = this.fragment;
        boolean equals = Boolean.TRUE.equals(map.get("android.permission.READ_CALENDAR"));
        boolean equals2 = Boolean.TRUE.equals(map.get("android.permission.WRITE_CALENDAR"));
        if (equals && equals2) {
            calendarFragment.syncToGoogleCalendar();
        } else if (calendarFragment.isAdded()) {
            new MaterialAlertDialogBuilder(calendarFragment.requireContext())
                    .setTitle("Calendar Permission Needed")
                    .setMessage(
                            "StudentCC needs Calendar permission to automatically sync academic dates to your Google Calendar.\n\nAlternatively, you can open the calendar file (.ics) directly in Google Calendar without permissions.")
                    .setPositiveButton("Open in Google Calendar", (dialog, which) -> {
                        // The .ics route writes a file and hands it to another app, so it works
                        // without the calendar permissions that were just refused.
                        CalendarFragment fragment = this.fragment;

                        int flags = CalendarFragment.DEFAULT_FLAGS;

                        fragment.downloadAndOpenICS();
                    })
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    @Override
    public final void accept(Object obj) {
        CalendarFragment calendarFragment = this.fragment;
        switch (this.mode) {
            // Receives the file produced by the default apply branch, which is null when
            // generation failed.
            case 6:
                File file = (File) obj;
                int i = CalendarFragment.DEFAULT_FLAGS;
                if (file != null) {
                    if (file.exists()) {
                        Context context = calendarFragment.requireContext();
                        String str = "Could not create calendar file";
                        if (file.exists()) {
                            try {
                                // The authority must match a FileProvider declared as the package
                                // name plus ".fileprovider". Otherwise getUriForFile throws, which
                                // the catch below turns into an error toast.
                                String authority = context.getPackageName() + ".fileprovider";
                                Uri fileUri = FileProvider.getUriForFile(context, authority, file);

                                try {
                                    // Failure here is ignored because the intent below also
                                    // carries FLAG_GRANT_READ_URI_PERMISSION, which grants read
                                    // access to whichever app handles it.
                                    context.grantUriPermission(
                                            "com.google.android.calendar", fileUri,
                                            Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                } catch (Exception ignored) {
                                }

                                PackageManager packageManager = context.getPackageManager();
                                Intent intent = new Intent(Intent.ACTION_VIEW);
                                intent.setDataAndType(fileUri, "text/calendar");
                                intent.setPackage("com.google.android.calendar");
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);

                                // Tries the Google Calendar app explicitly first. If it is not
                                // installed, resolveActivity returns null and control falls
                                // through to a chooser over any app that views text/calendar.
                                if (intent.resolveActivity(packageManager) != null) {
                                    context.startActivity(intent);
                                    return;
                                }

                                Intent fallback = new Intent(Intent.ACTION_VIEW);
                                fallback.setDataAndType(fileUri, "text/calendar");
                                fallback.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                Intent chooser = Intent.createChooser(
                                        fallback, "Open with Google Calendar");
                                // NEW_TASK is set because the start goes through a plain Context
                                // rather than an Activity.
                                chooser.addFlags(
                                        Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(chooser);
                                return;
                            } catch (Exception e) {
                                Log.e("GoogleCalendarHelper", "Error opening ICS", e);
                                str = "Error opening calendar: " + e.getMessage();
                            }
                        }
                        // Reached only when opening threw, so the toast shows the exception
                        // message set in the catch.
                        Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Covers both a null file and a file that no longer exists.
                Toast.makeText(calendarFragment.requireContext(), "Failed to create calendar file",
                        Toast.LENGTH_SHORT).show();
                return;
            case 2:
                // A null list is treated as empty: events, eventsByMonth and subscriptions are all
                // cleared, and only the upcoming-month tabs remain.
                List list = (List) obj;
                calendarFragment.events.clear();
                if (list != null) {
                    calendarFragment.events.addAll(list);
                }
                calendarFragment.eventsByMonth.clear();
                calendarFragment.subscriptions.clear();
                Iterator it = list != null ? list.iterator() : Collections.emptyIterator();
                while (it.hasNext()) {
                    CalendarEvent calendarEvent = (CalendarEvent) it.next();
                    String str2 = calendarEvent.month;
                    // A blank or missing month falls back to the current month. Otherwise the
                    // value is parsed and re-formatted, so differently written forms of one month
                    // that parseMonth accepts end up under the same key.
                    String monthKey = (str2 == null || str2.trim().isEmpty())
                            ? CalendarFragment.formatMonth(Calendar.getInstance())
                            : CalendarFragment.formatMonth(CalendarFragment.parseMonth(str2.trim()));
                    ((List) calendarFragment.eventsByMonth.computeIfAbsent(monthKey, k -> new ArrayList<>()))
                            .add(calendarEvent);
                }
                // Always offer the current month and the three following ones as tabs
                ArrayList arrayList = new ArrayList();
                Calendar instance = Calendar.getInstance();
                for (int i4 = 0; i4 < 4; i4++) {
                    arrayList.add(CalendarFragment.formatMonth(instance));
                    // Advancing the same Calendar instance yields the current month followed by
                    // the next three, in that order.
                    instance.add(Calendar.MONTH, 1);
                }
                // The LinkedHashSet drops months that are both upcoming and already have events,
                // so each month gets one tab. The list is then ordered by the fragment's
                // monthSortKey.
                LinkedHashSet linkedHashSet = new LinkedHashSet(arrayList);
                linkedHashSet.addAll(calendarFragment.eventsByMonth.keySet());
                ArrayList arrayList2 = new ArrayList(linkedHashSet);
                arrayList2.sort(Comparator.comparing(calendarFragment::monthSortKey));
                calendarFragment.subscriptions.addAll(arrayList2);
                if (calendarFragment.subscriptions.isEmpty()) {
                    calendarFragment.subscriptions.add(
                            CalendarFragment.formatMonth(Calendar.getInstance()));
                }
                // The day selection is reset before the tabs are rebuilt, so a day index from the
                // previous month set is not carried over.
                calendarFragment.selectedDay = -1;
                calendarFragment.monthTabs.removeAllTabs();
                // Old listeners are removed before the new handler is added, so listeners do not
                // pile up when events are reloaded. The handler is registered only after all tabs
                // exist.
                calendarFragment.monthTabs.clearOnTabSelectedListeners();
                ArrayList arrayList3 = calendarFragment.subscriptions;
                for (int i5 = 0; i5 < arrayList3.size(); i5++) {
                    String month = (String) arrayList3.get(i5);
                    TabLayout tabLayout = calendarFragment.monthTabs;
                    tabLayout.addTab(tabLayout.newTab().setText(month));
                }
                TabSelectionHandler selectionHandler = new TabSelectionHandler(calendarFragment);
                calendarFragment.monthTabs.addOnTabSelectedListener(selectionHandler);
                if (!calendarFragment.subscriptions.isEmpty()) {
                    String currentMonth = CalendarFragment.formatMonth(Calendar.getInstance());
                    // The current month is normally present because it was the first month added
                    // above. If it cannot be found, the first tab is selected instead. The
                    // selection is made after the listener is attached, so the handler is told
                    // about it.
                    int currentIndex = calendarFragment.subscriptions.indexOf(currentMonth);
                    TabLayout.Tab targetTab = null;
                    if (currentIndex >= 0
                            && currentIndex < calendarFragment.monthTabs.getTabCount()) {
                        targetTab = calendarFragment.monthTabs.getTabAt(currentIndex);
                    }
                    if (targetTab == null) {
                        targetTab = calendarFragment.monthTabs.getTabAt(0);
                    }
                    if (targetTab != null) {
                        targetTab.select();
                    }
                }
                return;
            case 3:
                // Load failures use a long toast, whereas export failures in the default branch
                // use a short one.
                Throwable th2 = (Throwable) obj;
                int i9 = CalendarFragment.DEFAULT_FLAGS;
                Toast.makeText(calendarFragment.requireContext(),
                        "Error loading calendar: " + th2.getMessage(), Toast.LENGTH_LONG).show();
                return;
            default:
                Throwable th = (Throwable) obj;
                int i8 = CalendarFragment.DEFAULT_FLAGS;
                Toast.makeText(calendarFragment.requireContext(),
                        "Error exporting calendar: " + th.getMessage(), Toast.LENGTH_SHORT).show();
                return;
        }
    }

    @Override
    public final Object apply(Object obj) {
        CalendarFragment calendarFragment = this.fragment;
        switch (this.mode) {
            // Sync branch: takes the event list and returns a SyncResult. Every early return
            // leaves success unset and fills errorMessage instead.
            case 4: {
                List list = (List) obj;
                int i = CalendarFragment.DEFAULT_FLAGS;
                Context context = calendarFragment.requireContext();
                CalendarHelper.SyncResult result = new CalendarHelper.SyncResult();
                // An empty or null list ends the sync before any permission check or provider
                // query.
                if (list == null || list.isEmpty()) {
                    result.errorMessage = "No academic events found to sync.";
                    return result;
                }
                if (context == null
                        || w.a_2.checkSelfPermission(context, "android.permission.WRITE_CALENDAR") != 0
                        || w.a_2.checkSelfPermission(context, "android.permission.READ_CALENDAR") != 0) {
                    result.errorMessage = "Calendar permission not granted.";
                    return result;
                }
                ContentResolver contentResolver = context.getContentResolver();

                // Pick the best writable calendar, preferring the primary Google account calendar
                long calendarId = -1L;
                String calendarName = "Google Calendar";
                int bestScore = -1;
                // Scans every calendar on the device. A query that throws aborts the sync with the
                // exception message, while a null cursor just leaves calendarId at -1.
                try (Cursor cursor = contentResolver.query(CalendarContract.Calendars.CONTENT_URI,
                        new String[]{"_id", "account_name", "account_type", "calendar_displayName",
                                "isPrimary", "calendar_access_level", "visible"},
                        null, null, null)) {
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            long id = cursor.getLong(0);
                            String accountName = cursor.getString(1);
                            String accountType = cursor.getString(2);
                            String displayName = cursor.getString(3);
                            int isPrimary;
                            // Columns that fail to read fall back to defaults: isPrimary to 0,
                            // access level to 0 (which excludes the calendar), and visible to 1.
                            try {
                                isPrimary = cursor.getInt(4);
                            } catch (Exception e) {
                                isPrimary = 0;
                            }
                            // The score starts as the calendar's access level. Example: a
                            // Google-account calendar with access 700 whose display name equals
                            // its account name, and which is primary and visible, scores
                            // 700+1000+500+300+100 = 2600. A visible local calendar with the same
                            // access scores 800.
                            int score = 0;
                            try {
                                score = cursor.getInt(5);
                            } catch (Exception ignored) {
                            }
                            int visible = 1;
                            try {
                                visible = cursor.getInt(6);
                            } catch (Exception ignored) {
                            }
                            // Access level 500 and above allows adding events
                            if (score >= 500) {
                                if ("com.google".equalsIgnoreCase(accountType)) {
                                    score += 1000;
                                    if (accountName != null && displayName != null
                                            && (accountName.equalsIgnoreCase(displayName)
                                            || displayName.toLowerCase().contains("events")
                                            || displayName.toLowerCase().contains("personal"))) {
                                        score += 500;
                                    }
                                }
                                if (isPrimary == 1) {
                                    score += 300;
                                }
                                if (visible == 1) {
                                    score += 100;
                                }
                                // The strict comparison keeps the first calendar seen when two
                                // calendars tie.
                                if (score > bestScore) {
                                    // The display name is preferred, then the account name, then a
                                    // fixed label.
                                    calendarName = displayName != null && !displayName.isEmpty() ? displayName
                                            : accountName != null ? accountName : "Google Calendar";
                                    bestScore = score;
                                    calendarId = id;
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    Log.e("GoogleCalendarHelper", "Could not access device calendars", e);
                    result.errorMessage = "Could not access device calendars: " + e.getMessage();
                    return result;
                }
                // Still -1 only when no calendar reached access level 500.
                if (calendarId == -1L) {
                    Log.w("GoogleCalendarHelper", "No writable calendar account found on device.");
                    result.errorMessage = "No writable calendar account found on device.";
                    return result;
                }
                result.calendarName = calendarName;

                int totalCount = 0;
                String lastError = null;
                int insertedCount = 0;
                int skippedCount = 0;
                int failedCount = 0;
                for (CalendarEvent event : (List<CalendarEvent>) list) {
                    // Events whose date cannot be parsed are skipped and not counted in
                    // totalCount.
                    Calendar date = CalendarHelper.parseEventDate(event);
                    if (date == null) {
                        continue;
                    }
                    totalCount++;
                    // All-day events are stored at UTC midnight
                    Calendar start = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
                    start.set(date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
                    start.set(Calendar.MILLISECOND, 0);
                    long startMillis = start.getTimeInMillis();
                    Calendar end = (Calendar) start.clone();
                    end.add(Calendar.DAY_OF_MONTH, 1);
                    long endMillis = end.getTimeInMillis();
                    String text = event.text;
                    // A blank or missing text falls back to a fixed title, so all such events
                    // share one title and therefore match each other in the duplicate check.
                    String title = text != null && !text.trim().isEmpty() ? event.text.trim() : "VIT Academic Event";
                    String type = event.type;
                    if (type == null) {
                        type = "Event";
                    }
                    String description = "StudentCC VIT Academic Calendar\nType: " + type
                            + (event.category != null ? " (" + event.category + ")" : "");

                    // Look for an event with the same title starting between 12 hours before and 36 hours after
                    long rangeStart = startMillis - 43200000L;
                    long rangeEnd = startMillis + 129600000L;
                    boolean exists = false;
                    try (Cursor existing = contentResolver.query(CalendarContract.Events.CONTENT_URI,
                            new String[]{"_id"},
                            "calendar_id = ? AND title = ? AND dtstart >= ? AND dtstart <= ?",
                            new String[]{String.valueOf(calendarId), title, String.valueOf(rangeStart),
                                    String.valueOf(rangeEnd)}, null)) {
                        // If the lookup throws, exists stays false, so an insert is still
                        // attempted.
                        exists = existing != null && existing.moveToFirst();
                    } catch (Exception ignored) {
                    }

                    if (exists) {
                        skippedCount++;
                    } else {
                        try {
                            ContentValues values = new ContentValues();
                            values.put("calendar_id", calendarId);
                            values.put("title", title);
                            values.put("description", description);
                            values.put("dtstart", startMillis);
                            values.put("dtend", endMillis);
                            values.put("allDay", 1);
                            values.put("eventTimezone", "UTC");
                            // The value 1 is STATUS_CONFIRMED for eventStatus and
                            // AVAILABILITY_FREE for availability, as defined by CalendarContract.
                            values.put("eventStatus", 1);
                            values.put("availability", 1);
                            if (contentResolver.insert(CalendarContract.Events.CONTENT_URI, values) != null) {
                                insertedCount++;
                            } else {
                                failedCount++;
                                lastError = "CalendarProvider returned null URI";
                            }
                        } catch (Exception e) {
                            failedCount++;
                            lastError = e.getClass().getSimpleName() + ": " + e.getMessage();
                            Log.e("GoogleCalendarHelper", "Failed to insert event: " + title, e);
                        }
                    }
                }
                result.totalCount = totalCount;
                result.insertedCount = insertedCount;
                result.skippedCount = skippedCount;
                // The sync fails only when nothing was inserted or skipped and at least one insert
                // failed. For example, 3 inserted and 2 failed still counts as success, and
                // failedCount is not reported. A list whose dates all fail to parse also ends with
                // success and a totalCount of 0.
                if (insertedCount == 0 && skippedCount == 0 && failedCount > 0) {
                    result.success = false;
                    result.errorMessage = lastError == null ? "Failed to insert events into calendar." : lastError;
                    return result;
                }
                result.success = true;
                return result;
            }
            // Export branch: writes the events as an iCalendar file in the cache and returns it,
            // or returns null when any step throws.
            default: {
                List list = (List) obj;
                int i = CalendarFragment.DEFAULT_FLAGS;
                Context context = calendarFragment.requireContext();
                try {
                    File dir = new File(context.getCacheDir(), "calendar");
                    if (!dir.exists()) {
                        // The result of mkdirs is not checked. If the directory is missing,
                        // opening the output stream throws, and that exception is caught below.
                        dir.mkdirs();
                    }
                    // A fixed file name means each export overwrites the previous one.
                    File file = new File(dir, "vit_academic_calendar.ics");
                    // DTSTAMP is formatted in UTC with a literal Z suffix. Event dates use
                    // dateFormat, which keeps the default time zone.
                    SimpleDateFormat stampFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
                    stampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
                    String stamp = stampFormat.format(Calendar.getInstance().getTime());
                    try (PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file),
                            StandardCharsets.UTF_8))) {
                        writer.println("BEGIN:VCALENDAR");
                        writer.println("VERSION:2.0");
                        writer.println("PRODID:-//StudentCC//VIT Academic Calendar//EN");
                        writer.println("CALSCALE:GREGORIAN");
                        writer.println("METHOD:PUBLISH");
                        writer.println("X-WR-CALNAME:VIT Academic Calendar");
                        writer.println("X-WR-TIMEZONE:Asia/Kolkata");
                        // Events without an id get sequential UIDs starting at 0
                        int fallbackId = 0;
                        for (CalendarEvent event : (List<CalendarEvent>) list) {
                            Calendar date = CalendarHelper.parseEventDate(event);
                            if (date == null) {
                                continue;
                            }
                            Calendar nextDay = (Calendar) date.clone();
                            // DTEND is the next day because the iCalendar end date is exclusive,
                            // so a one-day all-day event spans exactly its own date.
                            nextDay.add(Calendar.DAY_OF_YEAR, 1);
                            String startDate = dateFormat.format(date.getTime());
                            String endDate = dateFormat.format(nextDay.getTime());
                            String text = event.text;
                            String summary = CalendarHelper.escapeIcsText(
                                    text != null && !text.trim().isEmpty() ? event.text.trim() : "VIT Academic Event");
                            String type = event.type;
                            if (type == null) {
                                type = "Event";
                            }
                            String description = CalendarHelper.escapeIcsText("VIT Academic Calendar \u2022 " + type
                                    + (event.category != null ? " (" + event.category + ")" : ""));
                            writer.println("BEGIN:VEVENT");
                            int uid;
                            if (event.id > 0) {
                                uid = event.id;
                            } else {
                                uid = fallbackId++;
                            }
                            writer.println("UID:vit_event_" + uid + "@studentcc");
                            writer.println("DTSTAMP:" + stamp);
                            writer.println("DTSTART;VALUE=DATE:" + startDate);
                            writer.println("DTEND;VALUE=DATE:" + endDate);
                            writer.println("SUMMARY:" + summary);
                            writer.println("DESCRIPTION:" + description);
                            writer.println("STATUS:CONFIRMED");
                            writer.println("TRANSP:TRANSPARENT");
                            writer.println("END:VEVENT");
                        }
                        writer.println("END:VCALENDAR");
                    }
                    // The file is returned only after try-with-resources has closed the writer, so
                    // its contents are flushed.
                    return file;
                } catch (Exception e) {
                    Log.e("GoogleCalendarHelper", "Error generating ICS file", e);
                    // A null return makes accept in mode 6 show the "Failed to create calendar
                    // file" toast.
                    return null;
                }
            }
        }
    }

    public CalendarResultHandler(CalendarFragment calendarFragment, int mode) {
        this.mode = mode;
        this.fragment = calendarFragment;
    }
}
