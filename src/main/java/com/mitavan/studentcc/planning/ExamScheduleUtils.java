/*
 * Helpers for attendance-aware planning: splitting requested extra hours against a 75% attendance
 * floor, summing weekly-scheduled hours over a date span, and finding the earliest upcoming
 * assessment in a list of calendar events. findNextAssessment filters event text with
 * ASSESSMENT_PATTERN and turns each event's month text and day number into a Calendar through
 * parseMonthYear. Every date comparison first passes through startOfDay, so time of day never
 * affects ordering. The methods keep no state between calls.
 */
package com.mitavan.studentcc.planning;

import com.mitavan.studentcc.models.CalendarEvent;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Pattern;

public final class ExamScheduleUtils {
    /**
     * Matches case-insensitively and as whole words: CAT followed by I, II, 1 or 2 with an
     * optional hyphen or en dash, the spelled-out continuous assessment test, FAT, or the
     * spelled-out final assessment test; callers use find(), so the match may sit anywhere in the
     * text.
     */
    public static final Pattern ASSESSMENT_PATTERN = Pattern.compile(
            "(?i)\\b(CAT\\s*[-–]?\\s*(I{1,2}|[12])|CONTINUOUS\\s+ASSESSMENT\\s+TEST|FAT|FINAL\\s+ASSESSMENT\\s+TEST)\\b");

    /**
     * Returns the requested extra hours and how many of them can go to events while attendance
     * stays at or above 75%. Negative inputs clamp to zero, and planned never drops below base.
     * For base 20, planned 20, extra 4: total 24, required 18, limit 24, so event hours are min(4,
     * 6) = 4. For base 10, planned 20, extra 4, the limit 14 is below 18, so event hours are 0.
     */
    public static HoursSplit computeHoursSplit(int baseHours, int plannedHours, int extraRequested) {
        int base = Math.max(0, baseHours);
        int planned = Math.max(base, plannedHours);
        int wantedExtra = Math.max(0, extraRequested);
        int total = planned + wantedExtra;
        if (total == 0) return new HoursSplit(0, 0);

        // 75% of all hours must remain attended
        int futureLimit = base + wantedExtra;
        // The tiny epsilon keeps an exact product such as 24 * 0.75 = 18 from rounding up to 19
        // through floating-point error.
        int requiredTotal = (int) Math.ceil(total * 0.75d - 1e-9d);
        if (futureLimit < requiredTotal) return new HoursSplit(wantedExtra, 0);

        int eventHours = Math.min(wantedExtra, Math.max(0, futureLimit - requiredTotal));
        Math.max(0, wantedExtra - eventHours);
        return new HoursSplit(wantedExtra, eventHours);
    }

    /**
     * Sums hours for every day from start to end inclusive, compared at day granularity. Keys are
     * Calendar.DAY_OF_WEEK values (1 Sunday to 7 Saturday), and missing, null or non-positive
     * entries add nothing. Both inputs are cloned, so the caller's calendars are untouched, and a
     * start after end returns 0.
     */
    public static int countHoursBetween(Calendar start, Calendar end, Map<Integer, Integer> hoursByWeekday) {
        if (hoursByWeekday == null || hoursByWeekday.isEmpty()) return 0;
        Calendar cursor = (Calendar) start.clone();
        startOfDay(cursor);
        Calendar stop = (Calendar) end.clone();
        startOfDay(stop);
        if (cursor.after(stop)) return 0;
        int total = 0;
        while (!cursor.after(stop)) {
            Integer hours = hoursByWeekday.get(cursor.get(Calendar.DAY_OF_WEEK));
            if (hours != null && hours > 0) total += hours;
            cursor.add(Calendar.DAY_OF_YEAR, 1);
        }
        return total;
    }

    /**
     * Returns the earliest assessment dated on or after the start of fromDate (or of now when
     * fromDate is null), or null when none qualifies. Events with null text or month, or a
     * non-positive day, are skipped. On equal dates the first event in list order is kept, because
     * only a strictly earlier date replaces nearest.
     */
    public static AssessmentDate findNextAssessment(List<CalendarEvent> events, Calendar fromDate) {
        if (events == null || events.isEmpty()) return null;
        Calendar today = fromDate != null ? (Calendar) fromDate.clone() : Calendar.getInstance();
        startOfDay(today);
        Calendar nearest = null;

        for (CalendarEvent event : events) {
            if (event == null || event.text == null || event.month == null || event.date <= 0) continue;
            String eventText = event.text.trim();
            if (!ASSESSMENT_PATTERN.matcher(eventText).find()) continue;

            Calendar date = parseMonthYear(event.month, event.date);
            if (date == null || date.before(today)) continue;

            if (nearest == null || date.before(nearest)) {
                String normalized = eventText.toUpperCase(Locale.US).replaceAll("[\\s\\-–]+", "");
                boolean record = normalized.contains("CATII") || normalized.contains("CAT2")
                        || normalized.contains("CATI") || normalized.contains("CAT1")
                        || normalized.contains("FAT") || normalized.contains("FINALASSESSMENT");
                nearest = date;
            }
        }

        return nearest == null ? null : new AssessmentDate(nearest);
    }

    /**
     * Tries full and short US month names followed by the year, separated by a space or a hyphen,
     * in that order and with strict parsing, then sets the given day and clears the time. Runs of
     * whitespace collapse to one space first, and text that no pattern accepts returns null.
     */
    private static Calendar parseMonthYear(String monthText, int day) {
        if (monthText == null || monthText.trim().isEmpty() || day < 1 || day > 31) return null;
        String normalized = monthText.trim().replaceAll("\\s+", " ");
        String[] patterns = {"MMMM yyyy", "MMM yyyy", "MMMM-yyyy", "MMM-yyyy"};
        for (String pattern : patterns) {
            try {
                SimpleDateFormat parser = new SimpleDateFormat(pattern, Locale.US);
                parser.setLenient(false);
                Date parsed = parser.parse(normalized);
                if (parsed == null) continue;
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(parsed);
                calendar.set(Calendar.DAY_OF_MONTH, day);
                startOfDay(calendar);
                return calendar;
            } catch (ParseException ignored) {
            }
        }
        return null;
    }

    /**
     * Clears hour, minute, second and millisecond in place, leaving the date and time zone as they
     * were.
     */
    public static void startOfDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * In results from computeHoursSplit, eventHours never exceeds extraHours.
     */
    public static final class HoursSplit {
        public final int extraHours;
        public final int eventHours;

        public HoursSplit(int extraHours, int eventHours) {
            this.extraHours = extraHours;
            this.eventHours = eventHours;
        }
    }

    public static final class AssessmentDate {
        public final Calendar date;

        public AssessmentDate(Calendar date) {
            this.date = date;
        }
    }
}
