/*
 * Static helpers for calendar features: opening a calendar app, escaping text for iCalendar (ICS)
 * values, and turning a CalendarEvent's month text plus day number into a Calendar at midnight.
 * The methods keep no state and do not depend on each other. ExportResult is a plain holder that
 * callers fill with an export's outcome and counts.
 */
package com.mitavan.studentcc.helpers;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.CalendarContract;
import android.widget.Toast;

import com.mitavan.studentcc.models.CalendarEvent;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class CalendarHelper {

    /**
     * Tries the Google Calendar app's launch intent first. If that package has no launcher, it
     * views the calendar provider's time URI at the current instant. FLAG_ACTIVITY_NEW_TASK lets a
     * non-Activity context start either one. Any exception, such as no app handling the view, ends
     * in a toast.
     */
    public static void openCalendar(Context context) {
        try {

            Intent intent = context.getPackageManager().getLaunchIntentForPackage("com.google.android.calendar");
            if (intent != null) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
                return;
            }

            Uri.Builder builder = CalendarContract.CONTENT_URI.buildUpon();
            builder.appendPath("time");
            builder.appendPath(String.valueOf(System.currentTimeMillis()));
            Intent calendarIntent = new Intent(Intent.ACTION_VIEW).setData(builder.build());
            calendarIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(calendarIntent);
        } catch (Exception e) {
            Toast.makeText(context, "Please open Google Calendar to view synced events", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Null becomes the empty string. Backslashes are doubled first so the backslashes added for
     * semicolons, commas and newlines are not doubled again, e.g. "Lab, Room 2" becomes "Lab\,
     * Room 2".
     */
    public static String escapeIcsText(String str) {
        if (str == null) return "";
        return str.replace("\\", "\\\\").replace(";", "\\;").replace(",", "\\,").replace("\n", "\\n");
    }

    /**
     * Returns null if the event or its month is null, if the date is not positive, or if no
     * pattern or token rule recognizes the month. The numeric fields are Calendar constants: 1
     * year, 2 month, 5 day of month, 11 to 14 hour, minute, second, millisecond.
     */
    public static Calendar toCalendar(CalendarEvent calendarEvent) {
        if (calendarEvent != null) {
            String str = calendarEvent.month;
            if (str != null && calendarEvent.date > 0) {
                str = str.trim();
                // The first pattern that parses strictly wins. DateFormat.parse may stop before
                // the end of the text, so "2024-03-15" is taken by "yyyy-MM" and the day still
                // comes from the event. Calendar.getInstance is lenient, so date 31 with "April
                // 2024" rolls to 1 May.
                String[] strArr = {"MMMM yyyy", "MMM yyyy", "MMM-yyyy", "MMMM-yyyy", "yyyy-MM", "MM-yyyy", "yyyy-MM-dd"};
                for (int i = 0; i < 7; i++) {
                    String str2 = strArr[i];
                    try {
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(str2, Locale.ENGLISH);
                        simpleDateFormat.setLenient(false);
                        Date parse = simpleDateFormat.parse(str);
                        if (parse != null) {
                            Calendar instance = Calendar.getInstance();
                            instance.setTime(parse);
                            instance.set(5, calendarEvent.date);
                            instance.set(11, 0);
                            instance.set(12, 0);
                            instance.set(13, 0);
                            instance.set(14, 0);
                            return instance;
                        }
                    } catch (Exception e) {
                    }
                }

                // Fallback: pick the year and month out of the separate tokens.
                try {
                    // Each token is read as a four-digit year, as a month number 1 to 12 stored
                    // zero-based, or as a month name matched by prefix or, from three letters up,
                    // by substring. Names are checked January first, so "MA" means March, and a
                    // later token overrides an earlier one. For example, "Sept_2024" gives
                    // September 2024.
                    String[] split = str.split("[\\s\\-_]+");
                    if (split.length >= 2) {
                        String[] strArr2 = {"JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY", "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER", "NOVEMBER", "DECEMBER"};
                        int i2 = -1;
                        int i3 = -1;
                        for (String str3 : split) {
                            if (str3.matches("\\d{4}")) {
                                i3 = Integer.parseInt(str3);
                            } else if (str3.matches("\\d{1,2}")) {
                                int parseInt = Integer.parseInt(str3);
                                if (parseInt >= 1 && parseInt <= 12) {
                                    i2 = parseInt - 1;
                                }
                            } else {
                                String upperCase = str3.toUpperCase(Locale.ENGLISH);
                                for (int i4 = 0; i4 < 12; i4++) {
                                    if (strArr2[i4].startsWith(upperCase) || (upperCase.length() >= 3 && strArr2[i4].contains(upperCase))) {
                                        i2 = i4;
                                        break;
                                    }
                                }
                            }
                        }
                        // The year must be above 2000 and a month must be found. The Calendar
                        // starts at now, so all date fields are set and the time is cleared.
                        if (i3 > 2000 && i2 >= 0) {
                            Calendar instance2 = Calendar.getInstance();
                            instance2.set(1, i3);
                            instance2.set(2, i2);
                            instance2.set(5, calendarEvent.date);
                            instance2.set(11, 0);
                            instance2.set(12, 0);
                            instance2.set(13, 0);
                            instance2.set(14, 0);
                            return instance2;
                        }
                    }
                } catch (Exception e2) {
                }
            }
        }
        return null;
    }

    /**
     * calendarName defaults to "Google Calendar". The other fields start as false, null or zero
     * until a caller sets them.
     */
    public static final class ExportResult {
        public boolean success;
        public String errorMessage;
        public int insertedCount;
        public int duplicateCount;
        public int totalCount;
        public String calendarName;

        public ExportResult() {
            this.calendarName = "Google Calendar";
        }
    }
}
