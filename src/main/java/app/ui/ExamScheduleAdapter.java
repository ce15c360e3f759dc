/*
 * Builds the exam list once in the constructor. Rows sharing course code, title, start and end are
 * merged into the first such row, whose slots list collects each distinct non-blank slot. Merged
 * exams are sorted with unfinished ones first and then by start time. Binding formats dates and
 * times in India time and derives a status from the same isPast rule the sort used. The sort uses
 * the clock at construction, so order stays fixed while status and fading are recomputed on each
 * bind.
 */
package app.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.chip.Chip;
import com.google.android.material.chip.ChipGroup;
import com.mitavan.studentcc.models.Exam;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import tk.fenrenix.vtopchennai.R;

/**
 * Displays one card per exam. Rows of the same exam (same course code, title, start and end time)
 * are merged and every distinct slot is listed as a chip. Past exams are sorted after the others
 * and faded.
 */
public final class ExamScheduleAdapter extends RecyclerView.Adapter<ExamScheduleAdapter.ExamViewHolder> {

    /**
     * Every date, time and same-day check uses this zone, so shown values do not depend on the
     * device's zone.
     */
    public static final TimeZone indiaZone = TimeZone.getTimeZone("Asia/Kolkata");

    public final java.util.ArrayList<Exam.AllData> items = new java.util.ArrayList<>();

    public ExamScheduleAdapter(List<Exam.AllData> rows) {
        // List.sort is stable, so exams tied on past-state and start keep the first-seen order
        // this map preserves.
        java.util.Map<String, Exam.AllData> merged = new LinkedHashMap<>();
        for (Exam.AllData row : rows) {
            // Null parts join as the text null, so two rows both missing a title still merge, e.g.
            // key CS101|Maths|1000|2000.
            String key = row.courseCode + "|" + row.courseTitle + "|" + row.startTime + "|" + row.endTime;
            Exam.AllData existing = merged.get(key);

            if (existing == null) {
                // The first row of a key becomes the merged item and its slots list is replaced,
                // so input rows are changed in place.
                row.slots = new ArrayList<>();
                merged.put(key, row);
                items.add(row);
                existing = row;
            }

            String slot = row.slot;
            // Duplicate and blank slots are skipped, e.g. slots A1, A1, blank and B1 give chips A1
            // and B1.
            if (slot != null && !slot.trim().isEmpty() && !existing.slots.contains(row.slot)) {
                existing.slots.add(row.slot);
            }
        }

        final long now = System.currentTimeMillis();
        items.sort((a, b) -> {
            boolean aPast = isPast(a, now);
            boolean bPast = isPast(b, now);

            if (aPast != bPast) {
                // Past exams go after upcoming ones whatever their dates.
                return aPast ? 1 : -1;
            }

            // A missing start sorts last within its group.
            long aStart = a.startTime != null ? a.startTime : Long.MAX_VALUE;
            long bStart = b.startTime != null ? b.startTime : Long.MAX_VALUE;
            return Long.compare(aStart, bStart);
        });
    }

    /**
     * An exam is past once its end has passed; with no end, one day after its start; with neither,
     * never. E.g. a 09:00 start with no end is past from 09:00 the next day.
     */
    public static boolean isPast(Exam.AllData row, long now) {
        long end = row.endTime != null ? row.endTime
                : row.startTime != null ? row.startTime + 24 * 3600_000L : Long.MAX_VALUE;
        return end < now;
    }

    @NonNull
    @Override
    public ExamViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.layout_item_exams, parent, false);
        return new ExamViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ExamViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static final class ExamViewHolder extends RecyclerView.ViewHolder {

        public final TextView titleView;
        public final TextView codeView;
        public final TextView dateView;
        public final TextView timingsView;
        public final TextView venueView;
        public final TextView statusView;
        public final ChipGroup slotsGroup;

        public ExamViewHolder(@NonNull View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.text_view_course_title);
            codeView = itemView.findViewById(R.id.text_view_course_code);
            dateView = itemView.findViewById(R.id.text_view_date);
            timingsView = itemView.findViewById(R.id.text_view_timings);
            venueView = itemView.findViewById(R.id.text_view_venue);
            statusView = itemView.findViewById(R.id.text_view_exam_status);
            slotsGroup = itemView.findViewById(R.id.chip_group_slots);
        }

        void bind(Exam.AllData data) {
            String title = data.courseTitle != null && !data.courseTitle.trim().isEmpty()
                    ? data.courseTitle
                    : itemView.getContext().getString(R.string.exam_schedule_course_fallback);

            titleView.setText(title);
            codeView.setText(data.courseCode);
            codeView.setVisibility(data.courseCode == null || data.courseCode.trim().isEmpty()
                    ? View.GONE
                    : View.VISIBLE);

            // The English locale keeps day and month names the same on every device; both
            // formatters are set to India time.
            DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy",
                    Locale.ENGLISH);
            dateFormat.setTimeZone(indiaZone);
            DateFormat timeFormat = new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            timeFormat.setTimeZone(indiaZone);

            String dateText = data.startTime == null
                    ? itemView.getContext().getString(R.string.exam_schedule_date_pending)
                    : dateFormat.format(data.startTime);
            dateView.setText(dateText);

            // With no start this holds the current time, but each use below first checks
            // startTime.
            Calendar start = Calendar.getInstance(indiaZone);
            if (data.startTime != null) {
                start.setTimeInMillis(data.startTime);
            }

            // A start at exactly midnight with no end time means only the date is known.
            boolean timePending = data.startTime != null
                    && data.endTime == null
                    && start.get(Calendar.HOUR_OF_DAY) == 0
                    && start.get(Calendar.MINUTE) == 0;
            if (data.startTime == null || timePending) {
                timingsView.setText(R.string.exam_schedule_time_pending);
            } else {
                // Start and end give e.g. 9:30 AM – 12:30 PM; a start alone fills the from-time
                // string.
                String timingText = data.endTime != null
                        ? timeFormat.format(data.startTime) + " – " + timeFormat.format(data.endTime)
                        : itemView.getContext().getString(R.string.exam_schedule_from_time,
                        timeFormat.format(data.startTime));
                timingsView.setText(timingText);
            }

            // Seat location and number are joined with a middle dot, e.g. Hall B and 42 give Hall
            // B · 42; either one alone is used as is.
            String location = data.seatLocation != null ? data.seatLocation : "";

            if (data.seatNumber != null) {
                location += (location.isEmpty() ? "" : " · ") + data.seatNumber;
            }

            String venueText = data.venue != null && !data.venue.trim().isEmpty()
                    ? data.venue
                    : itemView.getContext().getString(R.string.exam_schedule_venue_pending);
            // The seat line goes under the venue only when some seat detail exists.
            if (!location.isEmpty()) {
                venueText += "\n" + itemView.getContext().getString(R.string.exam_schedule_seat, location);
            }
            venueView.setText(venueText);

            Calendar today = Calendar.getInstance(indiaZone);
            boolean past = isPast(data, today.getTimeInMillis());
            // Same day means the same year and day of year in India time.
            boolean base = data.startTime != null && start.get(Calendar.YEAR) == today.get(Calendar.YEAR)
                    && start.get(Calendar.DAY_OF_YEAR) == today.get(Calendar.DAY_OF_YEAR);
            // The order matters: no start gives pending, then completed beats today, so an exam
            // that ended this morning reads completed, not today.
            int statusRes = data.startTime == null ? R.string.exam_schedule_pending
                    : past ? R.string.exam_schedule_completed
                    : base ? R.string.exam_schedule_today
                    : R.string.exam_schedule_upcoming;
            statusView.setText(statusRes);

            // Alpha is set both ways because a recycled holder may still carry the faded value of
            // a past exam.
            itemView.setAlpha(past ? 0.65f : 1f);

            // Chips from the previous binding are cleared first, since holders are reused.
            slotsGroup.removeAllViews();
            for (String slot : data.slots) {
                Chip chip = new Chip(itemView.getContext());
                chip.setText(slot);
                chip.setCheckable(false);
                chip.setClickable(false);
                slotsGroup.addView(chip);
            }

            // Hides the chip row when there are no slots.
            slotsGroup.setVisibility(data.slots.isEmpty() ? View.GONE : View.VISIBLE);
        }
    }
}
