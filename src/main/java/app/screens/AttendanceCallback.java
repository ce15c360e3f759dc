/*
 * Handles results for the attendance calculator screen through one class whose fixed mode decides
 * how accept reads its argument. Mode 0 fills the heatmap and the attended badge from attendance
 * records. Mode 3 finds the nearest upcoming Last Instructional Day in calendar events and sets
 * the fragment's max and lock dates. Mode 4 renders a semester projection, mode 8 previews
 * affected course slots, and modes 5, 7 and any other mode log and toast an error. It also reloads
 * on a fragment result and maps target chips to the target field, writing directly into the
 * fragment's fields.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.mitavan.studentcc.helpers.SkipAdvisorEngine;
import io.reactivex.rxjava3.functions.Consumer;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mitavan.studentcc.models.AttendanceRecord;
import com.mitavan.studentcc.models.CalendarEvent;
import com.mitavan.studentcc.widgets.AttendanceHeatmapView;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import app.calendar.AttendanceCalculatorFragment;
import tk.fenrenix.vtopchennai.R;

public final class AttendanceCallback implements Consumer, AttendanceHeatmapView.OnDayClickListener,
        androidx.fragment.app.FragmentResultListener, ChipGroup.OnCheckedStateChangeListener {
    public final AttendanceCalculatorFragment fragment;
    /**
     * Fixed at construction, so each RxJava subscription needs its own instance built with the
     * mode matching the type of value it emits.
     */
    public final int mode;

    public AttendanceCallback(AttendanceCalculatorFragment f, int mode) {
        this.mode = mode;
        this.fragment = f;
    }

    @Override
    public void onFragmentResult(String k, Bundle r) {
        // The result key and bundle are ignored; any result triggers a reload, but only while the
        // fragment is attached, since a detached fragment has no views to refresh.
        if (fragment.isAdded()) {
            fragment.refreshData();
        }
    }

    @Override
    public void onCheckedChanged(ChipGroup group, List<Integer> checkedIds) {
        // Only the first checked id is read. An empty list (chip unchecked) or an id other than
        // the four target chips leaves the target text as it is.
        if (!checkedIds.isEmpty()) {
            int id = checkedIds.get(0);
            if (id == R.id.chip_target_75) fragment.targetInput.setText("75");
            else if (id == R.id.chip_target_80) fragment.targetInput.setText("80");
            else if (id == R.id.chip_target_85) fragment.targetInput.setText("85");
            else if (id == R.id.chip_target_90) fragment.targetInput.setText("90");
        }
    }

    @Override
    public void accept(Object result) {
        // The cases below run only on the value cast to what that mode expects; a mismatched value
        // fails with a ClassCastException at the cast.
        switch (mode) {
            case 0: {
                List<AttendanceRecord> records = (List<AttendanceRecord>) result;
                if (fragment.attendanceHeatmap != null) {
                    fragment.attendanceHeatmap.setAttendanceData(records);
                }
                // Count present and on-duty records for the attended badge
                if (fragment.heatmapTotalBadge != null && records != null) {
                    int totalPresent = 0;
                    for (com.mitavan.studentcc.models.AttendanceRecord r : records) {
                        // Null status becomes an empty string, which matches no rule and is not
                        // counted; " Present " becomes "present" and counts, as do "p" and "od"
                        // exactly.
                        String st = r.status != null ? r.status.trim().toLowerCase() : "";
                        if (st.contains("present") || st.equals("p")
                                || st.contains("on duty") || st.contains("duty") || st.equals("od")) {
                            totalPresent++;
                        }
                    }
                    // When records is null the badge keeps its previous text, while the heatmap
                    // still receives the null list.
                    fragment.heatmapTotalBadge.setText(totalPresent + " Attended");
                }
                break;
            }
            case 3: {
                List<CalendarEvent> events = (List<CalendarEvent>) result;
                if (events != null && !events.isEmpty()) {
                    // Find the nearest upcoming Last Instructional Day (LID)
                    SimpleDateFormat parser = new SimpleDateFormat("MMMM yyyy", Locale.ENGLISH);
                    // Holds the current moment, including time of day, and is the reference for
                    // "upcoming".
                    java.util.Calendar today = java.util.Calendar.getInstance();
                    java.util.Calendar lastInstructionalDayCalendar = null;

                    for (CalendarEvent event : events) {
                        // Events without text or month can't be matched or dated, so they are
                        // skipped.
                        if (event.text == null || event.month == null) continue;

                        // Combine text, category and type for more robust detection
                        String combinedText = (event.text + " " + (event.category != null ? event.category : "") + " " + (event.type != null ? event.type : "")).toLowerCase(Locale.ENGLISH);
                        // Use word boundaries to avoid matching "lid" inside other words
                        boolean isLidKeyword = combinedText.matches(".*\\b(lid|l\\.i\\.d)\\b.*") ||
                                             combinedText.contains("last instructional day") ||
                                             combinedText.contains("last instruction day");

                        if (isLidKeyword) {
                            // A month string that fails to parse throws; the catch below drops
                            // only that event and the scan continues.
                            try {
                                // A "MMMM yyyy" pattern yields the first day of that month at
                                // midnight; the next lines then move it to the event's day number.
                                java.util.Date eventDate = parser.parse(event.month);
                                if (eventDate != null) {
                                    java.util.Calendar eventCal = java.util.Calendar.getInstance();
                                    eventCal.setTime(eventDate);
                                    eventCal.set(java.util.Calendar.DATE, event.date);

                                    // Strictly after now, and since the event time is midnight, an
                                    // LID falling on today is treated as passed and excluded.
                                    if (eventCal.after(today)) {
                                        // Keeps the earliest qualifying date, so with several
                                        // upcoming LID events the nearest one wins.
                                        if (lastInstructionalDayCalendar == null || eventCal.before(lastInstructionalDayCalendar)) {
                                            // A clone is stored because eventCal is rebuilt per
                                            // event and the result is later changed field by
                                            // field.
                                            lastInstructionalDayCalendar = (java.util.Calendar) eventCal.clone();
                                        }
                                    }
                                }
                            } catch (Exception ignored) {}
                        }
                    }

                    // If no upcoming LID is found, max date, lock date, key and note all keep
                    // their earlier values.
                    if (lastInstructionalDayCalendar != null) {
                        java.util.Calendar lidEnd = (java.util.Calendar) lastInstructionalDayCalendar.clone();
                        // Pushing the bound to 23:59:59.999 makes the whole LID day count as
                        // within range.
                        lidEnd.set(java.util.Calendar.HOUR_OF_DAY, 23);
                        lidEnd.set(java.util.Calendar.MINUTE, 59);
                        lidEnd.set(java.util.Calendar.SECOND, 59);
                        lidEnd.set(java.util.Calendar.MILLISECOND, 999);
                        fragment.maxDateMillis = lidEnd.getTimeInMillis();

                        // Set only when still null, so a lock date already set (mode 4 writes one
                        // from the projection's week start) is not overwritten.
                        if (fragment.lockDateMillis == null) {
                            java.util.Calendar lockStart = (java.util.Calendar) lastInstructionalDayCalendar.clone();
                            // Seven days before the LID, at midnight: an LID on a Friday gives a
                            // lock starting the previous Friday at 00:00.
                            lockStart.add(java.util.Calendar.DATE, -7);
                            lockStart.set(java.util.Calendar.HOUR_OF_DAY, 0);
                            lockStart.set(java.util.Calendar.MINUTE, 0);
                            lockStart.set(java.util.Calendar.SECOND, 0);
                            lockStart.set(java.util.Calendar.MILLISECOND, 0);
                            fragment.lockDateMillis = lockStart.getTimeInMillis();
                        }
                        // The LID is stored as text in "dd MMM yyyy" form and reused in the note
                        // below.
                        fragment.selectedCourseKey = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(lastInstructionalDayCalendar.getTime());

                        if (fragment.lidNoteView != null) {
                            fragment.lidNoteView.setText("* Attendance is strictly counted up to the Last Instructional Day (LID: "
                                    + fragment.selectedCourseKey + ") and never beyond.");
                        }
                    }
                }
                break;
            }
            case 5: {
                // Modes 5 and 7 differ only in log text and whether the throwable's message is
                // shown in the toast.
                Throwable err = (Throwable) result;
                Log.e("AttendanceCalc", "Error counting missed slots", err);
                Toast.makeText(fragment.requireContext(), "Error computing missed slots", Toast.LENGTH_SHORT).show();
                break;
            }
            case 7: {
                Throwable errApply = (Throwable) result;
                Log.e("AttendanceCalc", "Apply error", errApply);
                Toast.makeText(fragment.requireContext(), "Error applying changes: " + errApply.getMessage(), Toast.LENGTH_SHORT).show();
                break;
            }
            case 8: {
                List<AttendanceCalculatorFragment.CourseInfo> courses = (List<AttendanceCalculatorFragment.CourseInfo>) result;
                // The fragment's list is replaced, not merged, so it always mirrors the latest
                // preview.
                fragment.scheduledDates.clear();
                fragment.scheduledDates.addAll(courses);
                // Old chips are removed first so repeated previews don't stack.
                fragment.coursePreviewLayout.removeAllViews();
                for (AttendanceCalculatorFragment.CourseInfo course : courses) {
                    Chip chip = new Chip(fragment.requireContext());
                    // Show course code with course title if available
                    StringBuilder chipText = new StringBuilder();
                    // Label falls back from course code to course type to the word "Course"; a
                    // code "C1" with name "N" and 2 credit hours reads "C1 (N) : -2 classes".
                    if (!TextUtils.isEmpty(course.courseCode)) {
                        chipText.append(course.courseCode);
                    } else {
                        chipText.append(!TextUtils.isEmpty(course.courseType) ? course.courseType : "Course");
                    }
                    if (!TextUtils.isEmpty(course.courseName)) {
                        chipText.append(" (").append(course.courseName).append(")");
                    }
                    chipText.append(" : -").append(course.creditHours);
                    // Singular only for exactly one; zero reads "classes".
                    chipText.append(course.creditHours == 1 ? " class" : " classes");
                    chip.setText(chipText.toString());
                    chip.setCheckable(false);
                    chip.setClickable(false);
                    fragment.coursePreviewLayout.addView(chip);
                }
                // The apply button is enabled only when at least one slot was found; the toast
                // appears only then.
                boolean hasCourses = !courses.isEmpty();
                fragment.applyButton.setEnabled(hasCourses);
                if (hasCourses) {
                    Toast.makeText(fragment.requireContext(), "Found " + courses.size() + " affected course slots", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            case 4:
                SkipAdvisorEngine.SemesterProjection p = (SkipAdvisorEngine.SemesterProjection) result;
                if (p != null) {
                    // Returns from accept entirely, so nothing below, including the two update
                    // calls, runs on a detached fragment.
                    if (!fragment.isAdded()) return;

                    // Projection totals are copied into fragment fields before any view is
                    // touched, so they are set even where the views are null.
                    fragment.overallOdCount = p.remainingClasses;
                    fragment.fatLabWeekActive = p.isCurrentWeek;
                    // A non-null week start overrides any lock date, including one set by mode 3.
                    if (p.weekStart != null) {
                        fragment.lockDateMillis = p.weekStart.getTime();
                    }
                    // Both per-course maps are cleared and refilled only inside the container
                    // branch below, so with no container they stay empty.
                    fragment.odCountByCourse.clear();
                    fragment.labCourseFlags.clear();

                    if (fragment.projectionRemainingClasses != null) {
                        fragment.projectionRemainingClasses.setText(p.remainingClasses + " classes");
                    }
                    if (fragment.projectionRemainingDays != null) {
                        fragment.projectionRemainingDays.setText(p.remainingDays + " days");
                    }
                    if (fragment.projectionMaxOverall != null) {
                        // Two decimals with the English locale, so a progress of 81.236 shows as
                        // "81.24%" regardless of device locale.
                        fragment.projectionMaxOverall.setText(String.format(Locale.ENGLISH, "%.2f%%", p.progress));
                    }

                    if (fragment.fatLabBanner != null) {
                        fragment.fatLabBanner.setVisibility(p.isCurrentWeek ? View.VISIBLE : View.GONE);
                    }

                    if (p.semesterEnd != null && fragment.projectionSubtitle != null) {
                        String dateStr = new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(p.semesterEnd);
                        fragment.projectionSubtitle.setText("Calculated up to LID (" + dateStr + ") • Timetable cross-referenced");
                    }

                    // render per-course forecasts
                    if (fragment.courseForecastsContainer != null) {
                        // Rows are rebuilt from scratch on each projection.
                        fragment.courseForecastsContainer.removeAllViews();
                        android.view.LayoutInflater inflater = android.view.LayoutInflater.from(fragment.requireContext());

                        for (java.util.Map.Entry<String, SkipAdvisorEngine.SemesterProjection.CourseProjection> entry : p.courses.entrySet()) {
                            SkipAdvisorEngine.SemesterProjection.CourseProjection proj = entry.getValue();
                            // Null projections are skipped and get neither a row nor map entries.
                            if (proj == null) continue;

                            // Keyed by course code, so two projections with the same code leave
                            // the later one in both maps.
                            fragment.odCountByCourse.put(proj.courseCode, proj.remaining);
                            fragment.labCourseFlags.put(proj.courseCode, proj.lab);

                            View row = inflater.inflate(R.layout.item_semester_subject_row, fragment.courseForecastsContainer, false);

                            TextView tvCode = row.findViewById(R.id.text_subject_code);
                            TextView tvTitle = row.findViewById(R.id.text_subject_title);
                            TextView tvAttBadge = row.findViewById(R.id.text_subject_att_badge);
                            TextView tvClassesDesc = row.findViewById(R.id.text_subject_classes);
                            TextView tvMarksBadge = row.findViewById(R.id.text_subject_marks_badge);

                            // Show course title if available, otherwise show course code
                            String displayName = (proj.courseTitle != null && !proj.courseTitle.isEmpty())
                                    ? proj.courseTitle
                                    : proj.courseCode;
                            tvCode.setText(displayName);

                            // Show course code and course type as description
                            String desc;
                            // The FAT lab week check comes first, so a locked lab course shows the
                            // lock text rather than the lab text.
                            if (proj.fatLabWeek) {
                                desc = proj.courseCode + " • 🔒 Lab Attendance Locked (FAT Lab week)";
                            } else if (proj.lab) {
                                desc = proj.courseCode + " • Lab Course • Locks 1 week before LID";
                            } else {
                                desc = proj.courseCode + " • Theory Course • Runs till LID";
                            }
                            tvTitle.setText(desc);

                            tvAttBadge.setText(String.format(Locale.ENGLISH, "%.2f%%", proj.percent));
                            // For example 30 attended of 40 total with 12 remaining reads "30/40
                            // attended • 12 classes left".
                            tvClassesDesc.setText(String.format(Locale.ENGLISH, "%d/%d attended • %d classes left",
                                    proj.attended, proj.total, proj.remaining));

                            tvMarksBadge.setText(String.format(Locale.ENGLISH, "Max: %.2f%%", proj.maxPercent));
                            tvMarksBadge.setTextColor(0xFF10B981); // Green maximum

                            fragment.courseForecastsContainer.addView(row);
                        }
                    }
                    // Called only after the per-course maps above have been refilled.
                    fragment.updateSingleSkipResult();
                    fragment.updateTargetSimulation();
                }
                break;
            // Every mode without its own case lands here and must be given a Throwable.
            default: {
                Throwable err2 = (Throwable) result;
                Log.e("AttendanceCalc", "Slot preview error", err2);
                Toast.makeText(fragment.requireContext(), "Error preparing preview: " + err2.getMessage(), Toast.LENGTH_SHORT).show();
                break;
            }
        }
    }
}
