/*
 * Bundles several callbacks for an AttendanceCalculatorFragment into one class, and the
 * constructor's kind chooses what accept does with its argument. Kind 4 turns a missed-slots
 * calculation into preview chips and sets the apply button's state. Kind 3 feeds attendance
 * records to the heatmap and its attended count. Kind 2 renders a semester projection, with any
 * simulated skips, as per-course forecast rows and overall figures. Kind 5 and any other kind
 * report an error with a toast. The fragment-result and chip-group callbacks ignore kind, and
 * every path reads or writes the fragment's own fields, such as selectedDates, generatedDates and
 * the per-course maps.
 */
package app.calendar;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mitavan.studentcc.helpers.SkipAdvisorEngine.SemesterProjection;
import com.mitavan.studentcc.models.AttendanceRecord;
import com.mitavan.studentcc.planning.AttendanceMath;
import com.mitavan.studentcc.planning.AttendanceSummaryBuilder.AttendanceSummary;
import com.mitavan.studentcc.planning.CourseData;
import com.mitavan.studentcc.planning.ScheduleCalculator;
import com.mitavan.studentcc.widgets.AttendanceHeatmapView;

import java.time.Instant;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import io.reactivex.rxjava3.functions.Consumer;
import tk.fenrenix.vtopchennai.R;

/**
 * One instance can be registered as any of the listener types it implements; the accept branch
 * that runs is fixed by kind.
 */
public final class AttendanceCalcListener implements androidx.fragment.app.FragmentResultListener, AttendanceHeatmapView.OnDayClickListener, Consumer, ChipGroup.OnCheckedStateChangeListener {
    /**
     * Kinds 2, 3, 4 and 5 have their own cases in accept, and every other value falls to the
     * error-toast default.
     */
    public final int kind;
    public final AttendanceCalculatorFragment fragment;

    public AttendanceCalcListener(AttendanceCalculatorFragment fragment, int kind) {
        this.kind = kind;
        this.fragment = fragment;
    }

    /**
     * The key and bundle are ignored; any result delivered here only triggers a reload, which is
     * skipped once the fragment is no longer attached.
     */
    @Override
    public final void onFragmentResult(String key, Bundle bundle) {
        DateTimeFormatter dateTimeFormatter = AttendanceCalculatorFragment.DATE_FORMAT_NUMERIC;
        AttendanceCalculatorFragment calculatorFragment = fragment;
        if (calculatorFragment.isAdded()) {
            calculatorFragment.refreshData();
        }
    }

    /**
     * The type of arg depends on kind: an Object[] for 2 and 4, a List of AttendanceRecord for 3,
     * and a Throwable for 5 and the default. A mismatched type throws ClassCastException at the
     * cast.
     */
    @Override
    public final void accept(Object arg) {
        switch (kind) {
            case 4:
                // result2 holds the course data, the scheduled classes in the chosen range and the
                // missed-slots calculation, in that order.
                Object[] result2 = (Object[]) arg;
                DateTimeFormatter dateTimeFormatter2 = AttendanceCalculatorFragment.DATE_FORMAT_NUMERIC;
                AttendanceCalculatorFragment calculatorFragment2 = fragment;
                calculatorFragment2.getClass();
                CourseData courseData = (CourseData) result2[0];
                List scheduledClasses = (List) result2[1];
                AttendanceMath.MissedSlotsResult calculation = (AttendanceMath.MissedSlotsResult) result2[2];
                // selectedDates is cleared before the add, so afterwards it holds exactly the
                // latest range's classes.
                calculatorFragment2.selectedDates.clear();
                calculatorFragment2.selectedDates.addAll(scheduledClasses);
                // With no classes, the apply button is disabled and the method returns before the
                // preview container or generatedDates are touched.
                if (scheduledClasses.isEmpty()) {
                    Toast.makeText(calculatorFragment2.requireContext(), "No scheduled classes in the selected date range", Toast.LENGTH_SHORT).show();
                    calculatorFragment2.applyButton.setEnabled(false);
                    return;
                }
                // Maps each course name to its distinct session codes in first-seen order;
                // CollectionFactory(0) supplies a new empty list for a name not yet present.
                HashMap courseSessions = new HashMap();
                for (ScheduleCalculator.ScheduledClass sessionItem : (List<ScheduleCalculator.ScheduledClass>) scheduledClasses) {
                    courseSessions.computeIfAbsent(sessionItem.courseName, new CollectionFactory(0));
                    List sessionCodes = (List) courseSessions.get(sessionItem.courseName);
                    // Duplicate codes are skipped, so a course with several classes on the same
                    // codes lists them once.
                    if (!sessionCodes.contains(sessionItem.sessionCodes)) {
                        sessionCodes.add(sessionItem.sessionCodes);
                    }
                }
                calculatorFragment2.generatedDates.clear();
                for (AttendanceMath.CourseImpact plan : calculation.courses) {
                    // Courses given zero or negative units by the calculation are left out of both
                    // the summaries and the chips.
                    if (plan.units <= 0) continue;
                    CourseData.CourseEntry courseItem = plan.course;
                    List sessionCodesList = (List) courseSessions.getOrDefault(courseItem.name, Collections.emptyList());
                    // For example, codes [A1, TA1] join to "A1+TA1". A course with no matching
                    // scheduled class gets an empty string from the empty default list.
                    String joinedCodes = String.join("+", sessionCodesList);
                    calculatorFragment2.generatedDates.add(new AttendanceCalculatorFragment.CourseSummary(joinedCodes, courseItem.code, courseItem.title(), courseItem.isLab, plan.units, plan.percentBefore, plan.percentAfter));
                }
                // Old chips are removed first, so repeated calculations don't stack previews.
                calculatorFragment2.coursePreviewContainer.removeAllViews();
                double overallBefore = calculation.overallBefore;
                double overallAfterSim = calculation.overallAfter;
                int classesAffected = calculation.totalUnits;
                // The overall chip appears only when both percentages are numbers; for example,
                // 82.5, 80.0 and 3 units read "Overall: 82.50% → 80.00% (-3 units)".
                if (!Double.isNaN(overallBefore) && !Double.isNaN(overallAfterSim)) {
                    Chip overallChip = new Chip(calculatorFragment2.requireContext());
                    overallChip.setText(String.format(Locale.ENGLISH, "Overall: %.2f%% \u2192 %.2f%% (-%d %s)", overallBefore, overallAfterSim, classesAffected, classesAffected == 1 ? "unit" : "units"));
                    overallChip.setCheckable(false);
                    overallChip.setClickable(false);
                    calculatorFragment2.coursePreviewContainer.addView(overallChip);
                }
                for (AttendanceCalculatorFragment.CourseSummary item : (ArrayList<AttendanceCalculatorFragment.CourseSummary>) calculatorFragment2.generatedDates) {
                    Chip courseChip = new Chip(calculatorFragment2.requireContext());
                    StringBuilder chipText = new StringBuilder();
                    // The label falls back from the code to the title, then to the literal
                    // "Course" when both are empty.
                    String baseName = !TextUtils.isEmpty(item.summaryCode) ? item.summaryCode : (!TextUtils.isEmpty(item.summaryTitle) ? item.summaryTitle : "Course");
                    chipText.append(baseName);
                    if (item.summaryFlag) chipText.append(" [Lab]");
                    if (!TextUtils.isEmpty(item.summarySlots)) {
                        chipText.append(" (").append(item.summarySlots).append(")");
                    }
                    // For example, a lab with code X, slots L1+L2 and 2 units reads "X [Lab]
                    // (L1+L2) : -2 units"; a count of 1 uses the singular.
                    chipText.append(" : -").append(item.summaryCount).append(item.summaryCount == 1 ? " unit" : " units");
                    // The before and after percentages are appended only when both are finite, so
                    // NaN or infinite values are never printed.
                    if (Double.isFinite(item.summaryPercent) && Double.isFinite(item.summaryTarget)) {
                        chipText.append(String.format(Locale.ENGLISH, " (%.2f%% \u2192 %.2f%%)", item.summaryPercent, item.summaryTarget));
                    }
                    courseChip.setText(chipText.toString());
                    courseChip.setCheckable(false);
                    courseChip.setClickable(false);
                    calculatorFragment2.coursePreviewContainer.addView(courseChip);
                }
                // Apply is enabled only when at least one course had positive units, and the toast
                // reports the component count and the total units.
                boolean hasItems = !calculatorFragment2.generatedDates.isEmpty();
                calculatorFragment2.applyButton.setEnabled(hasItems);
                Toast.makeText(calculatorFragment2.requireContext(), hasItems ? "Found " + calculatorFragment2.generatedDates.size() + " affected components (" + classesAffected + " units)" : "No classes found for the selected range", Toast.LENGTH_SHORT).show();
                return;
            case 3:
                // Records may be null: the heatmap still receives them, but the badge is updated
                // only for a non-null list.
                List<AttendanceRecord> records = (List<AttendanceRecord>) arg;
                if (fragment.heatmapView != null) {
                    fragment.heatmapView.setAttendanceData(records);
                }
                if (fragment.heatmapTotalBadge != null && records != null) {
                    int presentCount = 0;
                    for (AttendanceRecord r : records) {
                        // Status is matched after trimming and lowercasing; a null status becomes
                        // empty and never counts.
                        String s = r.status != null ? r.status.trim().toLowerCase() : "";
                        // A status containing present or duty, or exactly p or od, counts as
                        // attended; anything else does not.
                        if (s.contains("present") || s.equals("p") || s.contains("on duty") || s.contains("duty") || s.equals("od")) {
                            presentCount++;
                        }
                    }
                    fragment.heatmapTotalBadge.setText(presentCount + " Attended");
                    return;
                }
                return;
            case 2:
                // results holds the semester projection followed by the simulation summary.
                Object[] results = (Object[]) arg;
                DateTimeFormatter dateTimeFormatter3 = AttendanceCalculatorFragment.DATE_FORMAT_NUMERIC;
                AttendanceCalculatorFragment calculatorFragment = fragment;
                calculatorFragment.getClass();
                SemesterProjection projection = (SemesterProjection) results[0];
                AttendanceSummary simulation = (AttendanceSummary) results[1];
                // Nothing is rendered without a projection or once the fragment has been detached.
                if (projection == null || !calculatorFragment.isAdded()) {
                    return;
                }
                calculatorFragment.totalRemainingClasses = projection.remainingClasses;
                int simulatedCount = simulation.plannedUnits;
                // Planned skips are taken off the remaining total and clamped at zero; for
                // example, 40 remaining and 5 planned give 35, while 3 and 5 give 0.
                calculatorFragment.totalRemainingClasses = Math.max(0, calculatorFragment.totalRemainingClasses - simulatedCount);
                calculatorFragment.labWeekActive = projection.isCurrentWeek;
                if (projection.semesterEnd != null) {
                    // The end date's epoch milliseconds are turned into a calendar date in
                    // CourseData.zone before formatting.
                    calculatorFragment.selectedDate = Instant.ofEpochMilli(projection.semesterEnd.getTime()).atZone(CourseData.zone).toLocalDate();
                    // pendingMessage keeps the formatted end date; the LID note and the subtitle
                    // below both print it.
                    calculatorFragment.pendingMessage = calculatorFragment.selectedDate.format(AttendanceCalculatorFragment.DATE_FORMAT_SHORT_MONTH);
                    LocalDate labLockDate = projection.weekStart != null ? Instant.ofEpochMilli(projection.weekStart.getTime()).atZone(CourseData.zone).toLocalDate() : calculatorFragment.selectedDate.minusDays(6);
                    if (calculatorFragment.lidNoteView != null) {
                        calculatorFragment.lidNoteView.setText("* Attendance is strictly counted up to the Last Instructional Day (LID: " + calculatorFragment.pendingMessage + ") and never beyond.");
                    }
                } else {
                    // Without an end date both fields are cleared, so the subtitle falls back to
                    // its "unavailable" text.
                    calculatorFragment.selectedDate = null;
                    calculatorFragment.pendingMessage = null;
                }
                // Both maps are refilled from scratch for this projection, so courses missing from
                // it drop out.
                calculatorFragment.remainingByCourse.clear();
                calculatorFragment.labByCourse.clear();
                if (calculatorFragment.remainingClassesView != null) {
                    calculatorFragment.remainingClassesView.setText(projection.remainingClasses + " classes");
                    // With simulated skips this reads, for example, "35 (-5 sim)"; otherwise the
                    // projection's own remaining count is shown.
                    calculatorFragment.remainingClassesView.setText(simulatedCount > 0 ? calculatorFragment.totalRemainingClasses + " (-" + simulatedCount + " sim)" : projection.remainingClasses + " classes");
                }
                if (calculatorFragment.remainingDaysView != null) {
                    calculatorFragment.remainingDaysView.setText(projection.remainingDays + " days");
                }
                if (calculatorFragment.maxOverallView != null) {
                    calculatorFragment.maxOverallView.setText(String.format(Locale.ENGLISH, "%.2f%%", projection.progress));
                }
                if (calculatorFragment.fatLabBannerLayout != null) {
                    calculatorFragment.fatLabBannerLayout.setVisibility(projection.isCurrentWeek ? View.VISIBLE : View.GONE);
                }
                if (calculatorFragment.projectionSubtitleView != null) {
                    String subtitle = "Teaching-end date unavailable in synced calendar";
                    if (calculatorFragment.pendingMessage != null) {
                        // The wording depends on whether the end date has already passed; the
                        // simulation prefix is added afterwards.
                        subtitle = projection.isPastEnd ? ("Last Instructional Day passed (" + calculatorFragment.pendingMessage + ") \u2022 Semester concluded") : ("Calculated up to LID (" + calculatorFragment.pendingMessage + ") \u2022 Timetable cross-referenced");
                        calculatorFragment.projectionSubtitleView.setText(subtitle);
                    } else {
                        calculatorFragment.projectionSubtitleView.setText(subtitle);
                    }
                    // For example, with 5 simulated classes the text becomes "Simulated preview
                    // (-5 classes) • " followed by the chosen subtitle.
                    calculatorFragment.projectionSubtitleView.setText(simulatedCount > 0 ? "Simulated preview (-" + simulatedCount + " classes) \u2022 " + subtitle : subtitle);
                }
                // These sums feed the overall maximum under simulation, and they are filled only
                // while the forecast container exists.
                long maxAttendedSum = 0L;
                long maxTotalSum = 0L;
                if (calculatorFragment.courseForecastsContainer != null) {
                    calculatorFragment.courseForecastsContainer.removeAllViews();
                    LayoutInflater layoutInflater = LayoutInflater.from(calculatorFragment.requireContext());
                    // Null entries are skipped; each course is keyed by its code, or by its title
                    // when the code is null.
                    for (SemesterProjection.CourseProjection projectionItem : (Collection<SemesterProjection.CourseProjection>) projection.courses.values()) {
                        if (projectionItem == null) continue;
                        String courseName = projectionItem.courseCode != null ? projectionItem.courseCode : projectionItem.courseTitle;
                        calculatorFragment.remainingByCourse.put(courseName, projectionItem.remaining);
                        // Worked example: total 30, attended 25, remaining 10 and planned 4 give
                        // postSimTotal 34, simulatedRemaining 6 and postSimMax 30 + max(10, 4) =
                        // 40.
                        int plannedUnits = simulation.plannedUnitsFor(courseName);
                        int postSimTotal = projectionItem.total + plannedUnits;
                        int simulatedRemaining = Math.max(0, projectionItem.remaining - plannedUnits);
                        long numerator = projectionItem.total;
                        long postSimMax = numerator + Math.max(projectionItem.remaining, plannedUnits);
                        // Only courses with at least one counted class add to the overall sums, so
                        // a course with total 0 has no effect on the overall maximum.
                        if (projectionItem.total > 0) {
                            maxAttendedSum += (long) (projectionItem.attended) + simulatedRemaining;
                            maxTotalSum += postSimMax;
                        }
                        // The map ends up holding the post-simulation remaining count, replacing
                        // the raw value stored above.
                        calculatorFragment.remainingByCourse.put(courseName, simulatedRemaining);
                        calculatorFragment.labByCourse.put(courseName, projectionItem.lab);
                        View rowItem = layoutInflater.inflate(R.layout.item_semester_subject_row, calculatorFragment.courseForecastsContainer, false);
                        TextView codeBadge = rowItem.findViewById(R.id.text_subject_code);
                        TextView subjectTitle = rowItem.findViewById(R.id.text_subject_title);
                        TextView attendanceBadge = rowItem.findViewById(R.id.text_subject_att_badge);
                        TextView classesText = rowItem.findViewById(R.id.text_subject_classes);
                        TextView marksBadge = rowItem.findViewById(R.id.text_subject_marks_badge);
                        codeBadge.setText(projectionItem.category != null && !projectionItem.category.isEmpty() ? projectionItem.category : projectionItem.courseTitle);
                        // The FAT lab week flag takes priority over the lab flag; any other course
                        // is described as theory.
                        subjectTitle.setText(projectionItem.fatLabWeek ? (projectionItem.courseTitle + " \u2022 \ud83d\udd12 Lab Attendance Locked (FAT Lab week)") : (projectionItem.lab ? projectionItem.courseTitle + " \u2022 Lab Course \u2022 Locks 1 week before LID" : projectionItem.courseTitle + " \u2022 Theory Course \u2022 Runs till LID"));
                        attendanceBadge.setText(String.format(Locale.ENGLISH, "%.2f%%", projectionItem.percent));
                        classesText.setText(projectionItem.attended + "/" + projectionItem.total + " attended \u2022 " + projectionItem.remaining + " classes left");
                        marksBadge.setText(String.format(Locale.ENGLISH, "Max: %.2f%%", projectionItem.maxPercent));
                        // Simulated figures replace the plain ones only when this course has
                        // planned units. With the example above, the badge shows percent(25, 34)
                        // and the max shows percent(31, 40).
                        if (plannedUnits > 0 && postSimTotal > 0) {
                            double postSimAtt = AttendanceMath.percent(projectionItem.attended, postSimTotal);
                            // A zero postSimMax falls back to the simulated attendance percentage
                            // itself.
                            double postSimMaxPct = postSimMax > 0L ? AttendanceMath.percent((long) projectionItem.attended + simulatedRemaining, postSimMax) : postSimAtt;
                            attendanceBadge.setText(String.format(Locale.ENGLISH, "%.2f%% (Sim)", postSimAtt));
                            // The badge colour switches at the 75 percent threshold.
                            attendanceBadge.setTextColor(postSimAtt >= 75.0 ? -680437 : -770210);
                            classesText.setText(projectionItem.attended + "/" + postSimTotal + " sim (-" + plannedUnits + " \u2022 was " + projectionItem.attended + "/" + projectionItem.total + ") \u2022 " + simulatedRemaining + " left");
                            marksBadge.setText(String.format(Locale.ENGLISH, "Max: %.2f%%", postSimMaxPct));
                        } else {
                            attendanceBadge.setText(String.format(Locale.ENGLISH, "%.2f%%", projectionItem.percent));
                            attendanceBadge.setTextColor(projectionItem.percent >= 75.0 ? -15681151 : -770210);
                            classesText.setText(projectionItem.attended + "/" + projectionItem.total + " attended \u2022 " + projectionItem.remaining + " classes left");
                            marksBadge.setText(String.format(Locale.ENGLISH, "Max: %.2f%%", projectionItem.maxPercent));
                        }
                        marksBadge.setTextColor(-15681151);
                        calculatorFragment.courseForecastsContainer.addView(rowItem);
                    }
                }
                if (calculatorFragment.maxOverallView != null) {
                    // Summed figures are used only when a simulation is active and some course
                    // contributed; otherwise the projection's own progress stays. For example,
                    // courses adding 31/40 and 20/25 give percent(51, 65).
                    double overallMax = simulatedCount > 0 && maxTotalSum > 0L ? AttendanceMath.percent(maxAttendedSum, maxTotalSum) : projection.progress;
                    calculatorFragment.maxOverallView.setText(String.format(Locale.ENGLISH, "%.2f%%", overallMax));
                }
                // Called last, after totalRemainingClasses and the per-course maps have been
                // rebuilt for this projection.
                calculatorFragment.updateSingleSkipResult();
                calculatorFragment.updateTargetSimulation();
                return;
            default:
                // Any kind without its own case lands here with a Throwable, and the apply button
                // is enabled again.
                Throwable throwable2 = (Throwable) arg;
                DateTimeFormatter dateTimeFormatter5 = AttendanceCalculatorFragment.DATE_FORMAT_NUMERIC;
                AttendanceCalculatorFragment calculatorFragment3 = fragment;
                // requireContext throws when the fragment is detached, so the button and toast are
                // touched only while it is attached.
                if (calculatorFragment3.isAdded()) {
                    calculatorFragment3.applyButton.setEnabled(true);
                    Toast.makeText(calculatorFragment3.requireContext(), "Could not save simulation preview", Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 5:
                Throwable throwable = (Throwable) arg;
                DateTimeFormatter dateTimeFormatter4 = AttendanceCalculatorFragment.DATE_FORMAT_NUMERIC;
                AttendanceCalculatorFragment calculatorFragment4 = fragment;
                calculatorFragment4.getClass();
                // A failed missed-slots calculation is logged with its stack trace under the
                // AttendanceCalc tag, then shown as a toast.
                Log.e("AttendanceCalc", "Error computing missed slots", throwable);
                Toast.makeText(calculatorFragment4.requireContext(), "Error computing missed slots", Toast.LENGTH_SHORT).show();
                return;
        }
    }

    @Override
    public final void onCheckedChanged(ChipGroup group, List list) {
        DateTimeFormatter dateTimeFormatter = AttendanceCalculatorFragment.DATE_FORMAT_NUMERIC;
        AttendanceCalculatorFragment calculatorFragment = fragment;
        calculatorFragment.getClass();
        // With no chip checked nothing changes; otherwise only the first checked id is read.
        if (list.isEmpty()) {
            return;
        }
        int id = (Integer) list.get(0);
        // Each preset chip writes its number into the target field, and an unknown id leaves the
        // field as it was.
        if (id == R.id.chip_target_75) {
            calculatorFragment.targetInput.setText("75");
        } else if (id == R.id.chip_target_80) {
            calculatorFragment.targetInput.setText("80");
        } else if (id == R.id.chip_target_85) {
            calculatorFragment.targetInput.setText("85");
        } else if (id == R.id.chip_target_90) {
            calculatorFragment.targetInput.setText("90");
        }
    }
}
