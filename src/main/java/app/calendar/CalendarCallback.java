/*
 * Serves as one callback object for a calendar screen, covering four roles, and the int tag picks
 * the branch that apply and accept run. onActivityResult takes the calendar permission result and
 * either starts the sync or offers an .ics fallback dialog. onChanged stores a new plan result and
 * redraws the selected day. apply with tag 3 writes events into the device calendar provider and
 * returns an ExportResult; any other tag writes an .ics file to the cache and returns it, or null.
 * accept rebuilds the month tabs, opens the .ics file, or shows load and export errors. All of
 * these read and write shared state on the SessionMonitor fragment.
 */
package app.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.lifecycle.Observer;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.tabs.TabLayout;
import com.mitavan.studentcc.helpers.CalendarHelper;
import com.mitavan.studentcc.models.CalendarEvent;
import com.mitavan.studentcc.planning.PlanViewModel;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public final class CalendarCallback
  implements ActivityResultCallback,
    Observer,
    io.reactivex.rxjava3.functions.Function,
    io.reactivex.rxjava3.functions.Consumer {

  /**
   * Selects the branch in apply and accept; onActivityResult and onChanged never read this field.
   */
  public final int tag;
  /**
   * Owner of all shared state touched here: pendingEvents, eventsByMonth, monthTabs, selectedDay,
   * selectedMonth and planState.
   */
  public final SessionMonitor fragment;

  /**
   * @noinspection ClassEscapesDefinedScope
   */
  public CalendarCallback(SessionMonitor f, int id) {
    this.tag = id;
    this.fragment = f;
  }

  @Override
  public final void onActivityResult(Object input) {
    // Maps each requested permission name to its granted flag; the cast is unchecked.
    final Map<String, Boolean> perms = (Map<String, Boolean>) input;
    final int tag = SessionMonitor.NO_FLAGS;
    SessionMonitor f = this.fragment;
    // A key missing from the map gives null, which Boolean.TRUE.equals treats as denied.
    boolean readGranted =
        Boolean.TRUE.equals(perms.get(android.Manifest.permission.READ_CALENDAR));
    boolean writeGranted =
        Boolean.TRUE.equals(perms.get(android.Manifest.permission.WRITE_CALENDAR));

    // Both permissions must be granted, the same pair apply's tag 3 branch checks before querying
    // the provider; granting only one leads to the fallback dialog.
    if (readGranted && writeGranted) {
      // ✅ Permission granted: Proceed to add directly to Google Calendar
      f.syncToGoogleCalendar();
    } else {
      // ❌ Permission denied: show option to open the ICS file as fallback
      if (f.isAdded()) {
        // Shown only while the fragment is attached, because requireContext throws otherwise; the
        // positive button hands off to CalendarDialogClickListener with id 0, and Cancel with a
        // null listener just dismisses.
        new MaterialAlertDialogBuilder(f.requireContext())
            .setTitle("Calendar Permission Needed")
            .setMessage(
                "StudentCC needs Calendar permission to automatically sync academic dates to your Google Calendar.\n\n"
                    + "Alternatively, you can open the calendar file (.ics) directly in Google Calendar without permissions.")
            .setPositiveButton("Open in Google Calendar", new CalendarDialogClickListener(f, 0))
            .setNegativeButton("Cancel", null)
            .show();
      }
    }
  }

  @Override
  public final void onChanged(Object input) {
    PlanViewModel.PlanResult planResult = (PlanViewModel.PlanResult) input;
    SessionMonitor f = this.fragment;

    // Stored even when no day is selected, so the value is in place before any later showDay call.
    f.planState = planResult;
    // Same guard as the holiday toggle in CalendarClickListener: a positive day and a non-empty
    // month mean a day is on screen to redraw.
    if (f.selectedDay > 0 && !f.selectedMonth.isEmpty()) {
      String month = f.selectedMonth;
      int day = f.selectedDay;
      f.showDay(day, month);
    }
  }

  @Override
  public final void accept(Object result) {
    int tag = this.tag;
    SessionMonitor f = this.fragment;
    switch (tag) {
      case 4:
        java.util.List<CalendarEvent> loadedEvents =
            (java.util.List<CalendarEvent>) result;
        final int ltag = SessionMonitor.NO_FLAGS;
        // Replaces the list wholesale rather than merging with earlier loads.
        f.pendingEvents.clear();
        if (loadedEvents != null) {
          f.pendingEvents.addAll(loadedEvents);
        }

        // The fragment's own map is cleared and refilled, so anything holding this map sees the
        // new grouping.
        java.util.Map<String, java.util.List<CalendarEvent>> groups = f.eventsByMonth;
        groups.clear();
        java.util.ArrayList<String> sortedMonthsList = new java.util.ArrayList<>();
        sortedMonthsList.clear();

        for (CalendarEvent e : loadedEvents) {
          String monName;
          // An event with a month string is filed under parseMonth's result formatted as an
          // English "MMMM yyyy" label (full month name, space, four-digit year); a blank or null
          // month files it under the current month.
          if (e.month != null && !e.month.trim().isEmpty()) {
            java.util.Calendar monCal = SessionMonitor.parseMonth(e.month.trim());
            monName =
                new java.text.SimpleDateFormat(
                        "MMMM yyyy", java.util.Locale.ENGLISH)
                    .format(monCal.getTime());
          } else {
            monName =
                new java.text.SimpleDateFormat(
                        "MMMM yyyy", java.util.Locale.ENGLISH)
                    .format(java.util.Calendar.getInstance().getTime());
          }
          // The list is created the first time a label is seen, and events keep their loaded order
          // within each month.
          groups.computeIfAbsent(monName, k -> new java.util.ArrayList<>()).add(e);
        }

        // Generate standard upcoming month tabs (current month + 3 months ahead)
        java.util.ArrayList<String> fullMonthsList = new java.util.ArrayList<>();
        // Builds the current month and the next three; Calendar.add rolls the year, so starting in
        // the eleventh month gives the eleventh and twelfth months, then the first and second of
        // the next year.
        java.util.Calendar iter = java.util.Calendar.getInstance();
        java.text.SimpleDateFormat sdf =
            new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.ENGLISH);
        for (int i = 0; i < 4; i++) {
          fullMonthsList.add(sdf.format(iter.getTime()));
          iter.add(java.util.Calendar.MONTH, 1);
        }

        // Merge fullMonthsList with loaded months (ensuring we don't lose any months with actual
        // events)
        java.util.Set<String> monthSet = new java.util.LinkedHashSet<>(fullMonthsList);
        monthSet.addAll(groups.keySet());
        java.util.List<String> combinedMonths = new java.util.ArrayList<>(monthSet);

        // Sort them chronologically
        combinedMonths.sort(java.util.Comparator.comparing(m -> f.parseMonth(m).getTimeInMillis()));
        sortedMonthsList.addAll(combinedMonths);

        // Fallback just in case
        if (sortedMonthsList.isEmpty()) {
          sortedMonthsList.add(
              new java.text.SimpleDateFormat(
                      "MMMM yyyy",
                      java.util.Locale.ENGLISH)
                  .format(java.util.Calendar.getInstance().getTime()));
        }

        // -1 fails the selectedDay > 0 guards in onChanged and the holiday toggle, so neither
        // redraws a stale day from before the rebuild.
        f.selectedDay = -1;

        // The listener is removed first so that adding tabs, which can select the first one, does
        // not reach monthTabListener while the list is half built.
        f.monthTabs.removeAllTabs();
        f.monthTabs.clearOnTabSelectedListeners();

        for (String name : sortedMonthsList) {
          f.monthTabs.addTab(f.monthTabs.newTab().setText(name));
        }

        // Reattached only after every tab exists, so the select call below reaches the listener
        // with the full tab set.
        f.monthTabs.addOnTabSelectedListener(f.monthTabListener);

        // Get current month and select its tab!
        if (!sortedMonthsList.isEmpty()) {
          java.util.Calendar iteration = java.util.Calendar.getInstance();
          String currentMonthLabel =
              new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.ENGLISH)
                  .format(iteration.getTime());
          // The current month's label was added as the first standard month, so it is normally
          // found; -1 falls through to tab 0.
          int index = sortedMonthsList.indexOf(currentMonthLabel);
          TabLayout.Tab tab = (index >= 0 && index < f.monthTabs.getTabCount()) ? f.monthTabs.getTabAt(index) : null;
          if (tab == null) {
            tab = f.monthTabs.getTabAt(0); // Fallback to first tab
          }
          if (tab != null) {
            tab.select(); // Triggers the OnTabSelectedListener!
          }
        }
        break;
      case 5:
        // A Throwable without a message shows as "Error loading calendar: null", since string
        // concatenation prints null.
        Throwable err = (Throwable) result;
        int etag2 = SessionMonitor.NO_FLAGS;
        Toast.makeText(f.requireContext(), "Error loading calendar: " + err.getMessage(), Toast.LENGTH_LONG)
            .show();
        break;
      case 7:
        // The generated .ics file; null or a file that no longer exists goes to the "Failed to
        // create" toast.
        File icsFile = (File) result;
        int etag3 = SessionMonitor.NO_FLAGS;
        if (icsFile != null && icsFile.exists()) {
          Context context = f.requireContext();
          String message;
          if (!icsFile.exists()) {
            message = "Could not create calendar file";
          } else {
            try {
              // The authority is the package name plus ".fileprovider"; getUriForFile throws when
              // no provider path covers the file, which lands in the catch below.
              Uri uri =
                  FileProvider.getUriForFile(
                      context, context.getPackageName() + ".fileprovider", icsFile);
              try {
                // An explicit grant to the Google Calendar package; a failure here is ignored
                // because the intent also carries FLAG_GRANT_READ_URI_PERMISSION.
                context.grantUriPermission(
                    "com.google.android.calendar", uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
              } catch (Exception ignored) {
              }
              PackageManager packageManager = context.getPackageManager();
              // Prefer the Google Calendar app, otherwise let the user pick an app
              Intent intent = new Intent(Intent.ACTION_VIEW);
              intent.setDataAndType(uri, "text/calendar");
              // Restricts the intent to that package; resolveActivity returns null when it is not
              // installed, and the chooser path is used instead.
              intent.setPackage("com.google.android.calendar");
              intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
              if (intent.resolveActivity(packageManager) != null) {
                context.startActivity(intent);
                // Returning here skips the toast, which is only for failures.
                return;
              }
              Intent viewIntent = new Intent(Intent.ACTION_VIEW);
              viewIntent.setDataAndType(uri, "text/calendar");
              viewIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
              // Without a package set, any app handling text/calendar can be picked.
              Intent chooser = Intent.createChooser(viewIntent, "Open with Google Calendar");
              chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
              context.startActivity(chooser);
              return;
            } catch (Exception e) {
              Log.e("GoogleCalendarHelper", "Error opening ICS", e);
              // Any failure while opening is shown to the user as a short toast.
              message = "Error opening calendar: " + e.getMessage();
            }
          }
          Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        } else {
          Toast.makeText(f.requireContext(), "Failed to create calendar file", Toast.LENGTH_SHORT)
              .show();
        }
        break;
      default:
        // The fallback for every other tag, treating the result as an export error.
        Throwable eErr = (Throwable) result;
        final int exportTag = SessionMonitor.NO_FLAGS;
        Toast.makeText(
                f.requireContext(), "Error exporting calendar: " + eErr.getMessage(), Toast.LENGTH_SHORT)
            .show();
    }
  }

  @Override
  @SuppressWarnings("unchecked")
  public final Object apply(@androidx.annotation.NonNull Object obj) {
    int tag = this.tag;
    SessionMonitor f = this.fragment;
    switch (tag) {
      case 3:
        // Events to insert into the device calendar; the outcome goes back as an ExportResult
        // rather than an exception.
        java.util.List<CalendarEvent> events = (java.util.List<CalendarEvent>) obj;
        final int ftag = SessionMonitor.NO_FLAGS;
        Context context = f.requireContext();

        CalendarHelper.ExportResult res = new CalendarHelper.ExportResult();
        // Returns before any permission or provider access; success is left untouched.
        if (events == null || events.isEmpty()) {
          res.errorMessage = "No academic events found to sync.";
          return res;
        }

        // Both permissions are checked again here because the provider query and inserts below
        // need them.
        if (context == null
            || ContextCompat.checkSelfPermission(context, android.Manifest.permission.WRITE_CALENDAR)
                != android.content.pm.PackageManager.PERMISSION_GRANTED
            || ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_CALENDAR)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
          res.errorMessage = "Calendar permission not granted.";
          return res;
        }

        android.content.ContentResolver resolver = context.getContentResolver();
        // -1 means no writable calendar has been chosen yet, which is tested after the scan.
        long calendarId = -1L;
        String calendarName = "Google Calendar";

        // Find best writable calendar account (prioritize Google Account primary calendars)
        try (android.database.Cursor cursor =
            resolver.query(
                android.provider.CalendarContract.Calendars.CONTENT_URI,
                new String[] {
                  android.provider.CalendarContract.Calendars._ID,
                  android.provider.CalendarContract.Calendars.ACCOUNT_NAME,
                  android.provider.CalendarContract.Calendars.ACCOUNT_TYPE,
                  android.provider.CalendarContract.Calendars.CALENDAR_DISPLAY_NAME,
                  android.provider.CalendarContract.Calendars.IS_PRIMARY,
                  android.provider.CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL,
                  android.provider.CalendarContract.Calendars.VISIBLE
                },
                null,
                null,
                null)) {
          if (cursor != null) {
            // Starts at -1 so any qualifying calendar wins, since scores begin at
            // CAL_ACCESS_CONTRIBUTOR or higher; the strict > keeps the first calendar seen on a
            // tie.
            int bestScore = -1;
            while (cursor.moveToNext()) {
              long id = cursor.getLong(0);
              String accName = cursor.getString(1);
              String accType = cursor.getString(2);
              String accDisplayName = cursor.getString(3);
              int isPrimary = 0;
              // A failed column read keeps the default: not primary, no access (so the calendar is
              // skipped), or visible.
              try {
                isPrimary = cursor.getInt(4);
              } catch (Exception ignored) {
              }

              int accessLevel = android.provider.CalendarContract.Calendars.CAL_ACCESS_NONE;
              try {
                accessLevel = cursor.getInt(5);
              } catch (Exception ignored) {
              }

              int visible = 1;
              try {
                visible = cursor.getInt(6);
              } catch (Exception ignored) {
              }

              // Only consider calendars the user can write to; the access level is the base score
              if (accessLevel >= android.provider.CalendarContract.Calendars.CAL_ACCESS_CONTRIBUTOR) { // 500+
                // Worked example: a Google calendar whose display name matches its account name,
                // with owner access (700), primary and visible, scores 700 + 1500 + 300 + 100 =
                // 2600; a visible non-Google contributor calendar scores 500 + 100 = 600.
                int score = accessLevel;
                if ("com.google".equalsIgnoreCase(accType)) {
                  // Prefer the main account events calendar (e.g. name matches account name or
                  // contains "Events")
                  if (accName != null
                      && accDisplayName != null
                      && (accName.equalsIgnoreCase(accDisplayName)
                          || accDisplayName.toLowerCase().contains("events")
                          || accDisplayName.toLowerCase().contains("personal"))) {
                    score += 1500;
                  } else {
                    score += 1000; // Strongly prefer native Google accounts
                  }
                }
                if (isPrimary == 1) {
                  score += 300; // Slight preference for primary calendar
                }
                if (visible == 1) {
                  score += 100;
                }
                if (score > bestScore) {
                  bestScore = score;
                  calendarId = id;
                  // The name falls back from display name to account name to "Google Calendar".
                  calendarName =
                      accDisplayName != null && !accDisplayName.isEmpty()
                          ? accDisplayName
                          : (accName != null ? accName : "Google Calendar");
                }
              }
            }
          }
        } catch (Exception e) {
          // Any failure during the calendar scan aborts the whole sync with that message.
          Log.e("GoogleCalendarHelper", "Could not access device calendars", e);
          res.errorMessage = "Could not access device calendars: " + e.getMessage();
          return res;
        }

        if (calendarId == -1L) {
          res.errorMessage = "No writable calendar account found on device.";
          Log.w("GoogleCalendarHelper", res.errorMessage);
          return res;
        }

        // Set before any insert, so the result carries the calendar name even if every insert
        // fails.
        res.calendarName = calendarName;

        int insertedCount = 0;
        int duplicateCount = 0;
        int totalAttempted = 0;
        int failedCount = 0;
        String lastError = null;

        for (CalendarEvent evt : events) {
          java.util.Calendar cal = CalendarHelper.toCalendar(evt);
          // Events that CalendarHelper.toCalendar cannot convert are skipped and not counted in
          // totalAttempted.
          if (cal == null) continue;

          totalAttempted++;

          // All-day events in Android Calendar provider must be at 00:00:00.000 UTC time relative
          // to the day
          java.util.Calendar utcCal =
              java.util.Calendar.getInstance(java.util.TimeZone.getTimeZone("UTC"));
          // Copies the local year, month and day onto UTC midnight so the date does not shift;
          // local midnight in UTC+5:30 is 18:30 UTC on the previous day, which would land the
          // event a day early.
          utcCal.set(
              cal.get(java.util.Calendar.YEAR),
              cal.get(java.util.Calendar.MONTH),
              cal.get(java.util.Calendar.DAY_OF_MONTH),
              0,
              0,
              0);
          // set() leaves the milliseconds from getInstance in place, so they are zeroed to make
          // the start exact.
          utcCal.set(java.util.Calendar.MILLISECOND, 0);
          long startMillis = utcCal.getTimeInMillis();

          // For all-day events, DTEND is the start of the next day
          java.util.Calendar endUtcCal = (java.util.Calendar) utcCal.clone();
          // UTC has no daylight shifts, so the end is always exactly 86,400,000 ms after the
          // start.
          endUtcCal.add(java.util.Calendar.DAY_OF_MONTH, 1);
          long endMillis = endUtcCal.getTimeInMillis();

          String title = evt.text != null && !evt.text.trim().isEmpty() ? evt.text.trim() : "VIT Academic Event";
          String description = "StudentCC VIT Academic Calendar\n" +
              "Type: " + (evt.type != null ? evt.type : "Event") +
              (evt.category != null ? " (" + evt.category + ")" : "");

          // Duplicate check: Check if an event with same calendarId, title, and startTime (within 12 hours tolerance) exists
          long dupTolerance = 12 * 60 * 60 * 1000L;
          // For a start S, the window matches DTSTART from S − 43,200,000 ms to S + 43,200,000
          // ms, which is 12 hours before to 12 hours after: the event's own day, not the next.
          long queryStart = startMillis - dupTolerance;
          long queryEnd = startMillis + dupTolerance;
          boolean exists = false;

          // Duplicates are matched on calendar, exact title and the start window, so an event
          // whose title changed is inserted again.
          try (android.database.Cursor dupCursor = resolver.query(
              android.provider.CalendarContract.Events.CONTENT_URI,
              new String[] { android.provider.CalendarContract.Events._ID },
              android.provider.CalendarContract.Events.CALENDAR_ID + " = ? AND " +
                  android.provider.CalendarContract.Events.TITLE + " = ? AND " +
                  android.provider.CalendarContract.Events.DTSTART + " >= ? AND " +
                  android.provider.CalendarContract.Events.DTSTART + " <= ?",
              new String[] {
                String.valueOf(calendarId),
                title,
                String.valueOf(queryStart),
                String.valueOf(queryEnd)
              },
              null)) {
            // Any matching row counts as a duplicate; a failed query leaves exists false, so the
            // event is inserted anyway.
            if (dupCursor != null && dupCursor.moveToFirst()) {
              exists = true;
            }
          } catch (Exception ignored) {
          }

          if (exists) {
            duplicateCount++;
            continue;
          }

          // Insert all-day event with all required columns
          android.content.ContentValues values = new android.content.ContentValues();
          values.put(android.provider.CalendarContract.Events.CALENDAR_ID, calendarId);
          values.put(android.provider.CalendarContract.Events.TITLE, title);
          values.put(android.provider.CalendarContract.Events.DESCRIPTION, description);
          values.put(android.provider.CalendarContract.Events.DTSTART, startMillis);
          values.put(android.provider.CalendarContract.Events.DTEND, endMillis);
          // ALL_DAY together with the UTC zone matches the UTC-midnight start and end computed
          // above.
          values.put(android.provider.CalendarContract.Events.ALL_DAY, 1);
          values.put(android.provider.CalendarContract.Events.EVENT_TIMEZONE, "UTC");
          values.put(
              android.provider.CalendarContract.Events.STATUS,
              android.provider.CalendarContract.Events.STATUS_CONFIRMED);
          // Marks the event as free time so it does not block the user's schedule.
          values.put(
              android.provider.CalendarContract.Events.AVAILABILITY,
              android.provider.CalendarContract.Events.AVAILABILITY_FREE);

          try {
            android.net.Uri insertedUri =
                resolver.insert(
                    android.provider.CalendarContract.Events.CONTENT_URI, values);
            // A null URI is counted as a failure with its own message, without an exception.
            if (insertedUri != null) {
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

        res.totalCount = totalAttempted;
        res.insertedCount = insertedCount;
        res.duplicateCount = duplicateCount;

        // Worked cases: 5 attempted, 5 duplicates gives success; 0 inserted, 0 duplicates, 3
        // failed gives failure with lastError; 0 inserted, 2 duplicates, 3 failed and 0 attempted
        // both reach the else and count as success.
        if (insertedCount > 0 || (duplicateCount > 0 && duplicateCount == totalAttempted)) {
          res.success = true;
        } else if (failedCount > 0 && insertedCount == 0 && duplicateCount == 0) {
          res.success = false;
          res.errorMessage = lastError != null ? lastError : "Failed to insert events into calendar.";
        } else {
          res.success = true;
        }

        return res;
      default:
        List<CalendarEvent> icsEvents = (List<CalendarEvent>) obj;
        final int itag = SessionMonitor.NO_FLAGS;
        Context icsContext = f.requireContext();
        File icsFile;
        try {
          // mkdirs' result is not checked; if the directory is missing, FileOutputStream throws
          // into the catch.
          File calendarDir = new File(icsContext.getCacheDir(), "calendar");
          if (!calendarDir.exists()) {
            calendarDir.mkdirs();
          }
          // A fixed name, so each export overwrites the previous file because FileOutputStream
          // truncates.
          icsFile = new File(calendarDir, "vit_academic_calendar.ics");
          // DTSTAMP uses UTC with a Z suffix, while dayFormat keeps the device's default zone for
          // the DATE values.
          DateFormat stampFormat = new SimpleDateFormat("yyyyMMdd'T'HHmmss'Z'", Locale.US);
          stampFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
          DateFormat dayFormat = new SimpleDateFormat("yyyyMMdd", Locale.US);
          // One stamp shared by every event in the file.
          String stamp = stampFormat.format(Calendar.getInstance().getTime());
          try (PrintWriter writer =
              new PrintWriter(
                  new OutputStreamWriter(new FileOutputStream(icsFile), StandardCharsets.UTF_8))) {
            writer.println("BEGIN:VCALENDAR");
            writer.println("VERSION:2.0");
            writer.println("PRODID:-//StudentCC//VIT Academic Calendar//EN");
            writer.println("CALSCALE:GREGORIAN");
            writer.println("METHOD:PUBLISH");
            writer.println("X-WR-CALNAME:VIT Academic Calendar");
            writer.println("X-WR-TIMEZONE:Asia/Kolkata");
            // Events without a positive id get sequential UIDs
            int uidCounter = 0;
            for (CalendarEvent icsEvent : icsEvents) {
              Calendar start = CalendarHelper.toCalendar(icsEvent);
              if (start == null) continue;

              // All-day event: DTEND is the following day
              Calendar end = (Calendar) start.clone();
              // DTEND is exclusive in iCalendar; adding a day rolls the year, so the last day of a
              // year ends on the first day of the next.
              end.add(Calendar.DAY_OF_YEAR, 1);
              String startDate = dayFormat.format(start.getTime());
              String endDate = dayFormat.format(end.getTime());
              String summary =
                  CalendarHelper.escapeIcsText(
                      icsEvent.text != null && !icsEvent.text.trim().isEmpty()
                          ? icsEvent.text.trim()
                          : "VIT Academic Event");
              String details =
                  CalendarHelper.escapeIcsText(
                      "VIT Academic Calendar \u2022 "
                          + (icsEvent.type != null ? icsEvent.type : "Event")
                          + (icsEvent.category != null ? " (" + icsEvent.category + ")" : ""));
              writer.println("BEGIN:VEVENT");
              int uid;
              // Events with ids 12, 0 and -3 get the UIDs vit_event_12, vit_event_0 and
              // vit_event_1.
              if (icsEvent.id > 0) {
                uid = icsEvent.id;
              } else {
                uid = uidCounter++;
              }
              writer.println("UID:vit_event_" + uid + "@studentcc");
              writer.println("DTSTAMP:" + stamp);
              writer.println("DTSTART;VALUE=DATE:" + startDate);
              writer.println("DTEND;VALUE=DATE:" + endDate);
              writer.println("SUMMARY:" + summary);
              writer.println("DESCRIPTION:" + details);
              writer.println("STATUS:CONFIRMED");
              // TRANSPARENT marks the time as free, matching AVAILABILITY_FREE in the provider
              // branch.
              writer.println("TRANSP:TRANSPARENT");
              writer.println("END:VEVENT");
            }
            writer.println("END:VCALENDAR");
          }
        } catch (Exception e) {
          Log.e("GoogleCalendarHelper", "Error generating ICS file", e);
          // A null return signals that the file could not be written.
          icsFile = null;
        }
        return icsFile;
    }
  }
}
