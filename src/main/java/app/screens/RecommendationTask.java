/*
 * Computes skip advice for the coming week on a background thread and returns the list together
 * with a semester projection. It sets up a SkipAdvisorEngine with the two thresholds, then reads
 * all attendance rows and calendar events with blocking DAO calls. From the attendance rows it
 * derives the overall percentage. It walks seven days starting today: Sundays and days with
 * holiday-like calendar events become holiday entries, and the engine judges every other day. Days
 * the engine reports as having no classes are dropped. The result is an Object[] of the list and
 * the engine's buildProjection output.
 */
package app.screens;

import android.util.Log;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.models.CalendarEvent;
import com.mitavan.studentcc.models.SkipRecommendation;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.mitavan.studentcc.helpers.SkipAdvisorEngine;

/**
 * Raw Callable, so callers must cast the result. call returns a two-element Object[], with the
 * recommendation list at index 0 and the projection at index 1.
 */
public final class RecommendationTask implements Callable {
    public final SkipAdvisorFragment fragment;
    public final float overallThreshold;
    public final float courseThreshold;

    @Override
    public final Object call() {
        SkipAdvisorFragment fragment = this.fragment;

        SkipAdvisorEngine skipAdvisorEngine = new SkipAdvisorEngine(fragment.requireContext());
        // The overall threshold becomes the engine's targetPercent and the per-course threshold
        // becomes minimumPercent. Both are set before any engine method runs.
        skipAdvisorEngine.targetPercent = this.overallThreshold;
        skipAdvisorEngine.minimumPercent = this.courseThreshold;

        AppDatabase appDatabase = AppDatabase.getInstance(skipAdvisorEngine.appContext);
        ArrayList arrayList = new ArrayList();
        try {
            // blockingGet blocks the current thread. SkipAdvisorFragment runs this task on the
            // computation scheduler for that reason.
            List<Attendance> attendanceList = (List) appDatabase.attendanceDao().getAll().blockingGet();

            // With no attendance, nothing is added and the method still returns an empty list plus
            // the projection.
            if (attendanceList == null || attendanceList.isEmpty()) {
                Log.w("SkipAdvisorEngine", "No attendance data available");
            } else {
                int totalAttended = 0;
                int totalClasses = 0;
                for (Attendance attendance : attendanceList) {
                    // A row with a null attended or total count is left out of both sums, so the
                    // two totals stay in step.
                    if (attendance.attended != null && attendance.total != null) {
                        totalAttended += attendance.attended;
                        totalClasses += attendance.total;
                    }
                }
                // For example, 45 attended of 50 gives 45 / 50 * 100 = 90.0. If no usable rows
                // remain, the result is 0 rather than a float division by zero.
                float currentOverall = totalClasses == 0 ? 0 : (float) totalAttended / totalClasses * 100f;
                
                List<CalendarEvent> events = new ArrayList<>();
                // If the calendar read fails, events stays empty, so only Sundays are treated as
                // holidays.
                try {
                    events = (List<CalendarEvent>) appDatabase.calendarEventDao().getAll().blockingGet();
                } catch (Exception e) {
                    // Ignore database fetch error
                }

                java.util.Calendar calendar = java.util.Calendar.getInstance();
                java.text.SimpleDateFormat daySdf = new java.text.SimpleDateFormat("EEEE", java.util.Locale.ENGLISH);
                java.text.SimpleDateFormat monthSdf = new java.text.SimpleDateFormat("MMMM yyyy", java.util.Locale.ENGLISH);
                // Seven days, counting today as day 0.
                int numDays = 7;

                // Look ahead over the coming days, starting today
                for (int i = 0; i < numDays; i++) {
                    // Clones so the base calendar stays at today, and each day is offset by i from
                    // it rather than cumulatively.
                    java.util.Calendar checkCal = (java.util.Calendar) calendar.clone();
                    checkCal.add(java.util.Calendar.DAY_OF_YEAR, i);

                    java.util.Date date = checkCal.getTime();
                    String dayName = daySdf.format(date);
                    int dayOfMonth = checkCal.get(java.util.Calendar.DAY_OF_MONTH);
                    String monthYearStr = monthSdf.format(date);

                    boolean isHoliday = false;
                    String holidayName = null;

                    // Sunday is checked first, so a calendar event on a Sunday never replaces the
                    // "Sunday Weekend" label.
                    if (checkCal.get(java.util.Calendar.DAY_OF_WEEK) == java.util.Calendar.SUNDAY) {
                        isHoliday = true;
                        holidayName = "Sunday Weekend";
                    } else if (events != null) {
                        for (CalendarEvent event : events) {
                            // An event matches on the day-of-month number and on its month string.
                            // The month string is compared, ignoring case, to the English "MMMM
                            // yyyy" form: the full month name, a space, then a four-digit year.
                            if (event.date == dayOfMonth && event.month != null && event.month.equalsIgnoreCase(monthYearStr)) {
                                String content = (event.text + " " + event.category + " " + event.type).toLowerCase(java.util.Locale.ENGLISH);
                                // Text, category and type are joined and lowercased, then searched
                                // for any of the keywords. The first matching event supplies the
                                // holiday name, and the loop stops there.
                                if (content.contains("holiday") || content.contains("no instructional") || content.contains("non-instructional") || content.contains("non instructional") || content.contains("vacation") || content.contains("recess")) {
                                    isHoliday = true;
                                    holidayName = event.text;
                                    break;
                                }
                            }
                        }
                    }

                    SkipRecommendation recommendation;
                    // A holiday keeps the overall percentage unchanged after a skip, is marked
                    // skippable, and carries no classes.
                    if (isHoliday) {
                        recommendation = new SkipRecommendation();
                        recommendation.date = date.getTime();
                        recommendation.dayOfWeek = dayName;
                        recommendation.currentOverall = currentOverall;
                        recommendation.overallAfterSkip = currentOverall;
                        recommendation.calculatedAt = System.currentTimeMillis();
                        recommendation.isHoliday = true;
                        recommendation.holidayName = holidayName;
                        recommendation.canSkip = true;
                        recommendation.hasClasses = false;
                        recommendation.numClasses = 0;
                    } else {
                        recommendation = skipAdvisorEngine.buildSkipRecommendation(date, dayName, attendanceList, currentOverall);
                        // Days without classes are skipped, so the list can hold fewer than seven
                        // entries.
                        if (!recommendation.hasClasses) {
                            continue;
                        }
                    }
                    arrayList.add(recommendation);
                }
                arrayList.size();
            }
        } catch (Exception e) {
            Log.e("SkipAdvisorEngine", "Error calculating recommendations", e);
        }
        // buildProjection runs even when attendance was empty or the calculation failed.
        Object[] resultArray = {arrayList, skipAdvisorEngine.buildProjection()};
        return resultArray;
    }

    public RecommendationTask(SkipAdvisorFragment fragment, float overallThreshold, float courseThreshold) {
        this.fragment = fragment;
        this.overallThreshold = overallThreshold;
        this.courseThreshold = courseThreshold;
    }
}
