/*
 * Shows one day's timetable as a list of cards. The constructor merges runs of adjacent slots for
 * the same course into a single TimetableEntry when each gap is 0 to 30 minutes, extending the end
 * time and collecting the slot ids. Binding fills the course icon, title, time range, a
 * simulated-attendance badge and a warning icon, and runs an exams query over today's window; its
 * answer, with the entry's times and the adapter's day, goes to TimeSlotProgressCallback. Each
 * card then fades and slides in with a delay that grows with its position.
 */
package app.ui;

import android.animation.ObjectAnimator;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.google.android.material.color.MaterialColors;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.models.Timetable;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.ui.screens.TimeSlotProgressCallback;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import tk.fenrenix.vtopchennai.R;

public final class TimetableAdapter extends RecyclerView.Adapter {
  public final int day;
  /**
   * Merged entries in input order; filled once in the constructor and not changed afterwards.
   */
  public final ArrayList<TimetableEntry> timetables;

  /**
   * Only neighbours are compared, so slots must already be in time order for merging to work; an
   * empty list yields no rows.
   */
  public TimetableAdapter(int day, List<Timetable.AllData> timetables) {
    this.timetables = new ArrayList<>();
    if (!timetables.isEmpty()) {
      TimetableEntry currentEntry = new TimetableEntry(timetables.get(0));

      // Consecutive slots of the same course are merged into one entry
      for (int i = 1; i < timetables.size(); i++) {
        Timetable.AllData currentSlot = timetables.get(i);
        // Example: a course at 09:00-09:50 then again at 09:50-10:40 has a gap of 0 and becomes
        // one entry 09:00-10:40 with both slot ids; a further part starting at 11:20 is 40 minutes
        // later and starts a new entry.
        if (shouldMergeParts(currentEntry, currentSlot)) {
          // Only the end time and slot ids grow; title, type and attendance stay those of the
          // first slot.
          currentEntry.endTime = currentSlot.endTime;
          currentEntry.slotIds.add(currentSlot.slotId);
        } else {
          this.timetables.add(currentEntry);
          currentEntry = new TimetableEntry(currentSlot);
        }
      }
      // The last open entry is added after the loop, or the final run would be lost.
      this.timetables.add(currentEntry);
    }
    this.day = day;
  }

  @Override
  @NonNull
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    ViewGroup itemView =
        (ViewGroup)
            LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_item_timatable, parent, false);

    return new TimetableViewHolder(itemView);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    TimetableViewHolder timetableHolder = (TimetableViewHolder) holder;
    TimetableEntry timetable = timetables.get(position);
    View itemView = timetableHolder.itemView;
    ImageView imageViewCourseType = itemView.findViewById(R.id.image_view_course_type);
    TextView textViewCourseCode = itemView.findViewById(R.id.text_view_course_code);
    TextView textViewCourseName = itemView.findViewById(R.id.text_view_course_name);
    String code = timetable.courseCode;

    String type = timetable.courseType;
    // Null or any type other than "lab" gets the theory icon.
    int iconEl =
        type != null && type.equals("lab") ? R.drawable.ic_lab : R.drawable.ic_theory;
    imageViewCourseType.setImageDrawable(ContextCompat.getDrawable(itemView.getContext(), iconEl));

    // Hide course code on schedule cards
    textViewCourseCode.setVisibility(View.GONE);

    // Show course title, falling back to the course code
    String displayLabel = "Unknown Course";
    // The literal text "null" counts as missing too; when title and code are both missing the
    // label stays "Unknown Course".
    if (timetable.courseTitle != null && !timetable.courseTitle.isEmpty() && !timetable.courseTitle.equals("null")) {
      displayLabel = timetable.courseTitle;
    } else if (timetable.courseCode != null && !timetable.courseCode.isEmpty() && !timetable.courseCode.equals("null")) {
      displayLabel = timetable.courseCode;
    }
    
    textViewCourseName.setText(displayLabel);
    textViewCourseName.setVisibility(View.VISIBLE);

    int missed = timetable.simulatedMissedUnits;
    Integer simAtt = timetable.simulatedAttendancePercentage;
    // The badge needs both a positive missed count and a simulated percentage.
    boolean hasSim = missed > 0 && simAtt != null;

    String startTime = timetable.startTime;
    String endTime = timetable.endTime;

    // If formatting fails, the timings text is cleared so a recycled card shows no stale timings.
    TextView textViewTimings = itemView.findViewById(R.id.text_view_timings);
    try {
      textViewTimings.setText(
          AppHelper.formatTime12h(itemView.getContext(), startTime) +
          " - " +
          AppHelper.formatTime12h(itemView.getContext(), endTime));
    } catch (Exception e) {
      Log.e("TimetableAdapter", "Error formatting times: " + startTime + " -> " + endTime, e);
      textViewTimings.setText("");
    }

    // Calendar.getInstance holds the current time and only hour and minute are overwritten, so at
    // 14:07:33 the window spans 00:00:33 to 23:59:33 of today.
    Calendar calendarStart = Calendar.getInstance();
    Calendar calendarEnd = Calendar.getInstance();
    calendarStart.set(Calendar.HOUR_OF_DAY, 0);
    calendarStart.set(Calendar.MINUTE, 0);
    calendarEnd.set(Calendar.HOUR_OF_DAY, 23);
    calendarEnd.set(Calendar.MINUTE, 59);

    // Every bind starts a new query. Its result goes to TimeSlotProgressCallback with this slot's
    // times and the adapter's day.
    Single<Boolean> todayTimetable =
        AppDatabase.getInstance(itemView.getContext().getApplicationContext())
            .examsDao()
            .isExamsOngoing(calendarStart.getTimeInMillis(), calendarEnd.getTimeInMillis())
            .subscribeOn(Schedulers.single());
    // The query runs on the single-thread scheduler and its result is delivered on the main
    // thread, where the callback touches views.
    Scheduler mainThread = AndroidSchedulers.mainThread();
    todayTimetable.observeOn(mainThread)
        .subscribe(new TimeSlotProgressCallback(timetableHolder, startTime, endTime, this.day));

    // Simulated attendance badge, shown only on card items
    View scheduleAttendanceLayout = itemView.findViewById(R.id.layout_schedule_attendance);
    TextView simText = itemView.findViewById(R.id.text_view_schedule_attendance);
    TextView simCaption = itemView.findViewById(R.id.text_view_schedule_attendance_caption);
    Integer basePercent = timetable.attendancePercentage;

    // If the layout lacks any of the three badge views, the badge is left as it is.
    if (scheduleAttendanceLayout != null && simText != null && simCaption != null) {
      if (!(itemView instanceof MaterialCardView)) {
        scheduleAttendanceLayout.setVisibility(View.GONE);
      } else {
        MaterialCardView card = (MaterialCardView) itemView;
        if (!hasSim) {
          scheduleAttendanceLayout.setVisibility(View.GONE);
          // The stroke is reset here so a recycled card does not keep a colour from an earlier
          // bind.
          card.setStrokeColor(MaterialColors.getColor(card, R.attr.colorOutlineVariant));
        } else {
          // Example: simulated 70 with 3 missed and base 82 shows "70%" in the error colour and
          // the caption "sim · -3 · was 82%"; 75 or above uses the primary colour.
          int textColor = simAtt < 75
              ? MaterialColors.getColor(card, R.attr.colorError)
              : MaterialColors.getColor(card, R.attr.colorPrimary);
          simText.setText(simAtt + "%");
          simText.setTextColor(textColor);
          String captionSuffix = basePercent != null ? "was " + basePercent + "%" : "simulated";
          simCaption.setText("sim \u00b7 -" + missed + " \u00b7 " + captionSuffix);
          simCaption.setTextColor(textColor);
          scheduleAttendanceLayout.setVisibility(View.VISIBLE);
          card.setStrokeColor(textColor);
        }
      }
    }

    // The simulated value wins over the base: with base 80 and simulated 72 the feedback icon
    // shows, tinted with the error colour.
    Integer failedAttendanceEl = simAtt != null ? simAtt : basePercent;
    ImageView failedAttendanceImageView = itemView.findViewById(R.id.image_view_failed_attendance);
    if (failedAttendanceEl != null && failedAttendanceEl < 75) {
      failedAttendanceImageView.setImageDrawable(
          ContextCompat.getDrawable(
              itemView.getContext(), R.drawable.ic_feedback));
      DrawableCompat.setTint(
          failedAttendanceImageView.getDrawable(),
          MaterialColors.getColor(failedAttendanceImageView, R.attr.colorError));
    } else {
      failedAttendanceImageView.setImageDrawable(
          ContextCompat.getDrawable(
              itemView.getContext(), R.drawable.ic_chevron_right));
      DrawableCompat.setTint(
          failedAttendanceImageView.getDrawable(),
          MaterialColors.getColor(failedAttendanceImageView, R.attr.colorOnSurfaceVariant));
    }

    // The listener receives the holder and this merged entry, so it sees the merged end time and
    // slot ids.
    timetableHolder.progressBar.setOnClickListener(
        new com.google.android.material.snackbar.ActionClickListener(8, timetableHolder, timetable));

    // Start values are set before animating so a recycled card does not begin from where its last
    // animation stopped.
    timetableHolder.itemView.setAlpha(0f);
    timetableHolder.itemView.setTranslationY(24f);
    // The delay grows 35 ms per position and is capped at 250: position 3 waits 105 ms, position
    // 10 waits 250.
    timetableHolder.itemView
        .animate()
        .alpha(1f)
        .translationY(0f)
        .setDuration(300)
        .setStartDelay(Math.min(position * 35L, 250))
        .setInterpolator(new DecelerateInterpolator())
        .start();
  }

  @Override
  public int getItemCount() {

    return timetables.size();
  }

  public static final class TimetableViewHolder extends RecyclerView.ViewHolder {
    public static final int TYPE_ITEM = 0;
    public final ProgressBar progressBar;
    public final ViewGroup itemView;

    public TimetableViewHolder(ViewGroup itemView) {
      super(itemView);
      this.itemView = itemView;
      progressBar = itemView.findViewById(R.id.progress_bar_timetable);
    }

    /**
     * Runs the bar linearly from its current progress up to its maximum over duration ms, starting
     * after startDelay ms.
     */
    public static void animateProgress(TimetableViewHolder holder, long duration, long startDelay) {
      ObjectAnimator progress =
          ObjectAnimator.ofInt(
              holder.progressBar, "progress", holder.progressBar.getProgress(),
              holder.progressBar.getMax());
      progress.setDuration(duration);
      progress.setInterpolator(new LinearInterpolator());
      progress.setStartDelay(startDelay);
      progress.start();
    }
  }

  public static final class TimetableEntry {
    public final int slotId;
    public final String startTime;
    /**
     * Not final because merging pushes it later.
     */
    public String endTime;
    public final String courseType;
    public final String courseCode;
    public final String courseTitle;
    public final Integer attendancePercentage;
    public final Integer simulatedAttendancePercentage;
    public final int simulatedMissedUnits;
    /**
     * Starts with this slot's own id; merging appends the rest in input order.
     */
    public final ArrayList<Integer> slotIds;

    public TimetableEntry(@NonNull Timetable.AllData allData) {
      this.slotId = allData.slotId;
      this.startTime = allData.startTime;
      this.endTime = allData.endTime;
      this.courseType = allData.courseType;
      this.courseCode = allData.courseCode;
      this.courseTitle = allData.courseTitle;
      this.attendancePercentage = allData.attendancePercentage;
      this.simulatedAttendancePercentage = allData.simulatedAttendancePercentage;
      this.simulatedMissedUnits = allData.simulatedMissedUnits;
      this.slotIds = new ArrayList<>();
      this.slotIds.add(allData.slotId);
    }
  }

  /**
   * Both codes must be equal and non-null, and the next start must be 0 to 30 minutes, inclusive,
   * after the current end.
   */
  private boolean shouldMergeParts(TimetableEntry current, Timetable.AllData next) {
    String currentCode = current.courseCode;
    String nextCode = next.courseCode;
    if (currentCode == null || !currentCode.equals(nextCode))
      return false;
    String currentEnd = current.endTime;
    String nextStart = next.startTime;
    long diff = calculateTimeDiff(currentEnd, nextStart);
    return diff >= 0 && diff <= 30;
  }

  // Minutes from time1 to time2, or -1 if either cannot be parsed
  private long calculateTimeDiff(String time1, String time2) {
    try {
      // Both times parse onto the same reference date, so the result is minutes within one day:
      // "09:50" to "10:00" gives 10, while a start before the end, or the -1 failure value, is
      // negative and never merges.
      SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.getDefault());
      Date date1 = sdf.parse(time1);
      Date date2 = sdf.parse(time2);
      return (date1 != null && date2 != null) ? (date2.getTime() - date1.getTime()) / (60 * 1000) : -1;
    } catch (Exception e) {
      Log.e("TimetableAdapter", "Error parsing times: " + time1 + " -> " + time2, e);
      return -1;
    }
  }
}
