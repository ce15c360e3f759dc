/*
 * Binds one course's details and attendance into a bottom-sheet layout once a Single delivers the
 * course, together with an optional missed-units plan. onSuccess fills the title, code, faculty,
 * venue and slot views. It then folds any planned missed classes into the total and derives the
 * shown percentage, the progress bar, a details dialog and the 75% status line from those
 * simulated counts. For students who are not exempted, a second Single runs CourseFacultyLoader on
 * the io scheduler and appends an expected score to the status line on the main thread. Only
 * success reveals the content; an error hides the loading spinner and shows a short message.
 */
package app.ui.screens;

import android.content.Context;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.color.MaterialColors;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.planning.AttendanceCalculator;
import com.mitavan.studentcc.planning.MissedUnitsPlanner;

import java.text.DecimalFormat;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import tk.fenrenix.vtopchennai.R;

public final class CourseAttendanceBinder implements SingleObserver<Pair<Course.AllData, MissedUnitsPlanner.PlanningResult>> {
    /**
     * Must contain every view id looked up in onSuccess, including progress_bar_loading and
     * linear_layout_container, which are toggled at the end.
     */
    public final View rootView;
    public final Context context;
    public final AppDatabase database;
    public final BottomSheetDialog bottomSheet;

    public CourseAttendanceBinder(View rootView, Context context, AppDatabase database, BottomSheetDialog bottomSheet) {
        this.rootView = rootView;
        this.context = context;
        this.database = database;
        this.bottomSheet = bottomSheet;
    }

    @Override
    public void onError(@NonNull Throwable e) {
        rootView.findViewById(R.id.progress_bar_loading).setVisibility(View.GONE);
        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(@NonNull Pair<Course.AllData, MissedUnitsPlanner.PlanningResult> pair) {
        Course.AllData course = pair.first;
        MissedUnitsPlanner.PlanningResult simulation = pair.second;

        TextView courseTitleTextView = rootView.findViewById(R.id.text_view_course_title);
        TextView courseCodeTextView = rootView.findViewById(R.id.text_view_course_code);
        TextView facultyTextView = rootView.findViewById(R.id.text_view_faculty);
        TextView venueTextView = rootView.findViewById(R.id.text_view_venue);
        TextView attendanceExcess = rootView.findViewById(R.id.text_view_attendance_excess);
        TextView attendanceTextView = rootView.findViewById(R.id.text_view_attendance);
        Chip slotChip = rootView.findViewById(R.id.chip_slot);
        ProgressBar attendanceProgressBar = rootView.findViewById(R.id.progress_bar_attendance);

        courseTitleTextView.setText(course.courseTitle);
        courseCodeTextView.setText(course.courseCode);
        facultyTextView.setText(Html.fromHtml(context.getString(R.string.faculty, course.faculty), Html.FROM_HTML_MODE_LEGACY));
        venueTextView.setText(Html.fromHtml(context.getString(R.string.venue, course.venue), Html.FROM_HTML_MODE_LEGACY));

        // Any course type other than exactly "lab" gets the theory icon.
        slotChip.setChipIconResource(course.courseType.equals("lab") ? R.drawable.ic_lab : R.drawable.ic_theory);
        slotChip.setText(course.slot);

        // Without a stored percentage the simulation, the details dialog and the status line are
        // all skipped, and this branch leaves the visibility of attendanceExcess unchanged.
        if (course.attendancePercentage == null) {
            attendanceTextView.setText(context.getString(R.string.na));
            attendanceProgressBar.setProgress(0);
        } else {
            attendanceTextView.setText(new DecimalFormat("#'%'").format(course.attendancePercentage));
            attendanceProgressBar.setProgress(course.attendancePercentage);

            // With a simulation applied, the missed classes are added to the total and the
            // simulated percentage is shown as "percentage%*"; the change is carried into the
            // attendance-excess line below
            int simMissed;
            if (simulation != null && course.courseId != null) {
                // missedUnits is keyed by courseId, and a course that is absent from the plan
                // counts as zero planned misses.
                simMissed = simulation.missedUnits.getOrDefault(course.courseId, 0);
            } else {
                simMissed = 0;
            }
            int simAttended = course.attendanceAttended != null ? course.attendanceAttended : 0;
            // Planned misses only raise the total and never the attended count. For example, 30
            // attended of 40 with 4 planned misses gives simAttended 30 and simTotal 44.
            int simTotal = (course.attendanceTotal != null ? course.attendanceTotal : 0) + simMissed;
            int shownPercentage;
            // The simTotal > 0 guard avoids dividing by zero. Without planned misses the stored
            // percentage is shown unchanged, even if it differs from attended/total.
            if (simMissed > 0 && simTotal > 0) {
                shownPercentage = (int) Math.round(AttendanceCalculator.percentage(simAttended, simTotal));
            } else {
                shownPercentage = course.attendancePercentage;
            }
            // The trailing asterisk marks a simulated value. Unsimulated values use the plain "N%"
            // format.
            attendanceTextView.setText(simMissed > 0
                    ? String.format(Locale.ENGLISH, "%d%%*", shownPercentage)
                    : new DecimalFormat("#'%'").format(shownPercentage));
            attendanceProgressBar.setProgress(shownPercentage);

            // The dialog reads the captured simulated figures. With 30 of 44, it reports 14
            // classes missed, which includes the 4 planned ones.
            attendanceTextView.setOnClickListener(v -> {
                StringBuilder message = new StringBuilder();

                message.append("Attendance: ").append(simAttended).append("/").append(simTotal).append("\n\n");
                message.append("Detailed Information:\n");
                message.append("• Current Percentage: ").append(shownPercentage).append("%\n");
                if (simMissed > 0) {
                    message.append("• Treated as missed: ").append(simMissed).append(" class(es)\n");
                }
                message.append("• Classes Attended: ").append(simAttended).append("\n");
                message.append("• Total Classes: ").append(simTotal).append("\n");
                message.append("• Classes Missed: ").append(simTotal - simAttended).append("\n");

                // The raw line appears only when the total is positive. For example, 30 of 44
                // prints "68.18%".
                if (simTotal > 0) {
                    message.append("• Raw Percentage: ").append(String.format(Locale.ENGLISH, "%.2f%%", simAttended * 100.0 / simTotal)).append("\n");
                }

                new MaterialAlertDialogBuilder(v.getContext())
                        .setTitle("Attendance Details")
                        .setMessage(message.toString())
                        .setPositiveButton("Close", null)
                        .show();
            });

            // The status line needs both stored counts and a positive simulated total; otherwise
            // it is hidden in the else branch.
            if (course.attendanceAttended != null
                    && course.attendanceTotal != null
                    && simTotal > 0) {
                boolean is75 = AttendanceCalculator.meetsThreshold(simAttended, simTotal, 75.0);

                if (!is75) {
                    // The secondary progress marks the 75 target only when the simulated counts
                    // fall short of it.
                    attendanceProgressBar.setSecondaryProgress(75);
                }

                // Example: 4 planned misses with a stored 80% gives "Sim (-4 · was 80%): " in
                // front of the status text.
                String simPrefix = simMissed > 0
                        ? String.format(Locale.ENGLISH, "Sim (-%d · was %d%%): ", simMissed, course.attendancePercentage)
                        : "";

                // A missing "cgpa" value reads as 0.0, so nobody is exempted until a CGPA of 9.0
                // or more is stored.
                double cgpa = context.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE).getFloat("cgpa", 0.0f);
                boolean isExempted = cgpa >= 9.0;

                attendanceExcess.setVisibility(View.VISIBLE);

                // The exempted text and green colour win even when the simulated attendance is
                // below 75%.
                if (isExempted) {
                    attendanceExcess.setText(simPrefix + "Exempted from 75% criteria (9+ CGPA)");
                    attendanceExcess.setTextColor(0xff2e7d32); // Green
                } else if (is75) {
                    long skippable = AttendanceCalculator.classesCanSkip(simAttended, simTotal, 75.0);
                    attendanceExcess.setText(simPrefix + (skippable > 0 ? "You can skip " + skippable + " more" : "On edge (75%)"));
                    // A positive skip count keeps whatever text colour the view already had; only
                    // the zero case is recoloured.
                    if (skippable == 0) {
                        attendanceExcess.setTextColor(MaterialColors.getColor(attendanceExcess, R.attr.colorSecondary));
                    }
                } else {
                    long needed = AttendanceCalculator.classesNeeded(simAttended, simTotal, 75.0);
                    // A negative count from classesNeeded is treated as unreachable.
                    attendanceExcess.setText(simPrefix + (needed >= 0 ? "You need to attend " + needed + " more" : "Cannot reach 75%"));
                    attendanceExcess.setTextColor(MaterialColors.getColor(attendanceExcess, R.attr.colorError));
                }

                // Expected score is loaded in the background and appended to the excess line
                if (!isExempted && course.courseCode != null) {
                    String courseCode = course.courseCode.trim();
                    String courseType = (course.courseType != null) ? course.courseType.trim() : "";
                    // The status text is captured before the async load, so the appended score
                    // always builds on it rather than on an earlier appended result.
                    String originalText = attendanceExcess.getText().toString();

                    // The loader gets the trimmed code and type plus the simulated counts. It runs
                    // on the io scheduler and delivers on the main thread, the returned Disposable
                    // is not kept, and errors are dropped.
                    Single.fromCallable(new CourseFacultyLoader(context, database, courseCode, courseType, simAttended, simTotal))
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(
                                    analysis -> {
                                        // For any other facultyStatus the status line stays as
                                        // already set.
                                        if (analysis.facultyStatus == CourseAnalysis.FacultyStatus.FOUND_ALL_DATA) {
                                            // Key 68 is tried first, then keys 7 and 6 in that
                                            // order, and the first one present is used.
                                            AttendanceCalculator.ConditionalProbability sim68 = analysis.gradeTargets.get(68);

                                            // Fall back to the highest available grade from 7 down to 6
                                            if (sim68 == null) {
                                                int requestedGrade = 7;
                                                for (int g = requestedGrade; g >= 6; g--) {
                                                    if (analysis.gradeTargets.containsKey(g)) {
                                                        sim68 = analysis.gradeTargets.get(g);
                                                        break;
                                                    }
                                                }
                                            }

                                            if (sim68 == null) {
                                                // This text is shown only when none of the keys 68,
                                                // 7 or 6 exists in gradeTargets.
                                                attendanceExcess.setText(originalText + "\nCourse finer grades unachievable");
                                            } else {
                                                double score68 = sim68.expectedScore;
                                                boolean isFullMarks = false;

                                                // Handle the "Full Marks" fallback case
                                                if (score68 >= 99.5) {
                                                    // At 99.5 or above, bestTarget runs on an
                                                    // order-preserving copy of the targets. Its score
                                                    // replaces the current one only when the best key is
                                                    // 7, which also switches the label.
                                                    Map.Entry<Integer, AttendanceCalculator.ConditionalProbability> fallbackEntry = AttendanceCalculator.bestTarget(new LinkedHashMap<>(analysis.gradeTargets));
                                                    if (fallbackEntry != null && fallbackEntry.getKey() == 7) {
                                                        score68 = fallbackEntry.getValue().expectedScore;
                                                        isFullMarks = true;
                                                    }
                                                }

                                                String labelPrefix = isFullMarks ? "Final score at full marks " : "Final score S ";
                                                // Scores within 0.05 of a whole number print as
                                                // "~N", others as "<= x.xx". For example, 72.03
                                                // becomes "(~72 marks)" and 71.6 becomes "(<= 71.60
                                                // marks)".
                                                if (Math.abs(score68 - Math.round(score68)) < 0.05) {
                                                    attendanceExcess.setText(originalText + "\n" + labelPrefix + "(~" + String.format(Locale.ENGLISH, "%.0f", score68) + " marks)");
                                                } else {
                                                    attendanceExcess.setText(originalText + "\n" + labelPrefix + "(<= " + String.format(Locale.ENGLISH, "%.2f", score68) + " marks)");
                                                }
                                            }
                                        }
                                    },
                                    throwable -> {}
                            );
                }
            } else {
                attendanceExcess.setVisibility(View.GONE);
            }
        }

        Button detailedAttendanceButton = rootView.findViewById(R.id.btn_detailed_attendance);
        // The detailed-attendance button is wired whether or not a percentage exists.
        detailedAttendanceButton.setOnClickListener(v -> GlobalUtils.showDetailedAttendance(context, course, bottomSheet));

        rootView.findViewById(R.id.progress_bar_loading).setVisibility(View.GONE);
        rootView.findViewById(R.id.linear_layout_container).setVisibility(View.VISIBLE);
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) { }
}
