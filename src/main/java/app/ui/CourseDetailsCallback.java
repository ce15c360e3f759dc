/*
 * Fills a course detail bottom sheet when a Single delivers a Pair of course data and attendance
 * summary. onSuccess first writes the text fields and slot chip, then works out the attendance
 * display: units planned for this course in the summary are counted as extra classes held but not
 * attended, the percentage is recomputed and starred, and the 75% threshold decides whether the
 * excess line says how many classes can be skipped or must be attended. Only after that are the
 * loading spinner hidden and the content shown; onError dismisses the dialog instead.
 */
package app.ui;

import android.content.Context;
import android.text.Html;
import android.util.Pair;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import app.listeners.DispatchingClickListener;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.chip.Chip;
import com.google.android.material.color.MaterialColors;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.planning.AttendanceMath;
import com.mitavan.studentcc.planning.AttendanceSummaryBuilder;

import java.text.DecimalFormat;
import java.util.Locale;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

import tk.fenrenix.vtopchennai.R;

public final class CourseDetailsCallback implements SingleObserver<Object> {
  public final View root;
  public final Context context;
  public final BottomSheetDialog dialog;

  public CourseDetailsCallback(View root, Context context, BottomSheetDialog dialog) {
    this.root = root;
    this.context = context;
    this.dialog = dialog;
  }

  @Override
  public void onSubscribe(@NonNull Disposable disposable) {}

  @Override
  @SuppressWarnings("unchecked")
  public void onSuccess(@NonNull Object objectPair) {
    // Only the Pair class is checked by this cast; element types are erased, so a payload with
    // other elements fails at the two assignments below.
    Pair<Course.AllData, AttendanceSummaryBuilder.AttendanceSummary> pair =
        (Pair<Course.AllData, AttendanceSummaryBuilder.AttendanceSummary>) objectPair;
    AttendanceSummaryBuilder.AttendanceSummary summary = pair.second;
    Course.AllData data = pair.first;
    TextView textViewCourseTitle = root.findViewById(R.id.text_view_course_title);
    TextView textViewCourseCode = root.findViewById(R.id.text_view_course_code);
    TextView textViewCourseFaculty = root.findViewById(R.id.text_view_faculty);
    TextView textViewCourseVenue = root.findViewById(R.id.text_view_venue);
    TextView textViewAttendanceExcess = root.findViewById(R.id.text_view_attendance_excess);
    TextView textViewDetailedAttendance = root.findViewById(R.id.text_view_attendance);
    Chip chipCourseSlot = root.findViewById(R.id.chip_slot);
    ProgressBar progressBarAttendance = root.findViewById(R.id.progress_bar_attendance);
    textViewCourseTitle.setText(data.courseTitle);
    textViewCourseCode.setText(data.courseCode);
    // The faculty name is formatted into the string resource and the result parsed as legacy HTML,
    // so markup in the resource renders.
    textViewCourseFaculty.setText(
        Html.fromHtml(
            context.getString(R.string.faculty, data.faculty),
            Html.FROM_HTML_MODE_LEGACY));
    textViewCourseVenue.setText(
        Html.fromHtml(
            context.getString(R.string.venue, data.venue),
            Html.FROM_HTML_MODE_LEGACY));
    String type = data.courseType;
    // courseType must be non-null; any value other than exactly "lab" gets the theory icon.
    chipCourseSlot.setChipIconResource(
        type.equals("lab")
                ? R.drawable.ic_lab
                : R.drawable.ic_theory);
    chipCourseSlot.setText(data.slot);

    Integer percentage = data.attendancePercentage;
    int plannedUnits = 0;
    if (percentage == null) {
      textViewDetailedAttendance.setText(context.getString(R.string.na));
      progressBarAttendance.setProgress(0);
    } else {
      // The quoted '%' in the pattern is a literal suffix, so no scaling by 100 happens: 82 gives
      // "82%". This text is replaced below once the display value is known.
      textViewDetailedAttendance.setText(
          new DecimalFormat("#'%'").format(percentage));
      progressBarAttendance.setProgress(percentage);

      // Planned units count as missed classes in the simulated figures
      if (summary != null && data.courseId != null) {
        // Courses absent from the plan map get 0, leaving the real figures untouched.
        plannedUnits = summary.plannedUnitsById.getOrDefault(data.courseId, 0);
      }
      int attended = data.attendanceAttended != null ? data.attendanceAttended : 0;
      // Missing counts become 0 and planned units only grow the total: 30 of 40 attended with 4
      // planned gives attended 30 and total 44.
      int total = (data.attendanceTotal != null ? data.attendanceTotal : 0) + plannedUnits;
      // The recomputed value is used only when something is planned and the total is positive;
      // otherwise the reported percentage is kept.
      int displayPercent = plannedUnits > 0 && total > 0
          ? (int) Math.round(AttendanceMath.percentage(attended, total)) : percentage;
      // The trailing asterisk marks a simulated figure, e.g. "68%*".
      String percentText = plannedUnits > 0
          ? String.format(Locale.ENGLISH, "%d%%*", displayPercent)
          : new DecimalFormat("#'%'").format(displayPercent);
      textViewDetailedAttendance.setText(percentText);
      progressBarAttendance.setProgress(displayPercent);
      // Mode 1 selects the listener's dimming toggle; it receives the adjusted totals, so tapping
      // shows "30/44" rather than the raw counts.
      textViewDetailedAttendance.setOnClickListener(new PercentToggleListener(attended, total, plannedUnits, displayPercent, 1));

      if (data.attendanceAttended != null && data.attendanceTotal != null && total > 0) {
        boolean eligible = AttendanceMath.meetsThreshold(attended, total, 75.0);
        if (!eligible) {
          // Below the threshold the bar's secondary progress marks the 75 point.
          progressBarAttendance.setSecondaryProgress(75);
        }
        // With 4 planned units and a reported 82 this reads "Sim (-4 · was 82%): "; without plans
        // it is empty.
        String simPrefix = plannedUnits > 0
            ? String.format(Locale.ENGLISH, "Sim (-%d · was %d%%): ", plannedUnits, data.attendancePercentage) : "";
        textViewAttendanceExcess.setVisibility(View.VISIBLE);
        if (eligible) {
          long skip = AttendanceMath.maxSkippable(attended, total, 75.0);
          // A skip count of 0 is shown as "On edge (75%)" in the secondary colour instead of a
          // count.
          boolean atEdge = skip == 0;
          textViewAttendanceExcess.setText(simPrefix + (skip > 0 ? "You can skip " + skip + " more" : "On edge (75%)"));
          if (atEdge) {
           textViewAttendanceExcess.setTextColor(
                MaterialColors.getColor(
                    textViewAttendanceExcess, R.attr.colorSecondary));
          }
        } else {
          long need = AttendanceMath.classesNeeded(attended, total, 75.0);
          // A negative result from classesNeeded is shown as "Cannot reach 75%"; zero or more is
          // shown as a count.
          textViewAttendanceExcess.setText(simPrefix + (need >= 0 ? "You need to attend " + need + " more" : "Cannot reach 75%"));
          textViewAttendanceExcess.setTextColor(
              MaterialColors.getColor(textViewAttendanceExcess, R.attr.colorError));
        }
      } else {
        textViewAttendanceExcess.setVisibility(View.GONE);
      }
    }

    Button buttonDetailedAttendance = root.findViewById(R.id.btn_detailed_attendance);
    // Wired whether or not attendance is known; the listener gets the course data and the dialog
    // with mode 2.
    buttonDetailedAttendance.setOnClickListener(new DispatchingClickListener(context, data, dialog, 2));
    root.findViewById(R.id.progress_bar_loading).setVisibility(View.GONE);
    root.findViewById(R.id.linear_layout_container).setVisibility(View.VISIBLE);
  }

  @Override
  public void onError(@NonNull Throwable th) {
    dialog.dismiss();
    // The toast shows the throwable's toString, its class name followed by any message.
    Toast.makeText(context, th.toString(), Toast.LENGTH_SHORT).show();
  }
}
