/*
 * Draws a grid of rounded cells, one column per week and one row per weekday from Monday down to
 * Sunday, shaded by how many classes were attended on each date. setAttendanceData turns each
 * record's date into a calendar day, tallies counts under a yyyy-MM-dd key in recordsByDate, and
 * widens startDate and endDate to whole Monday-to-Sunday weeks, which sets weekCount. onMeasure,
 * onDraw and onTouchEvent share the same cell geometry, so a tap is mapped back to the cell and
 * date that onDraw painted. A tap outlines that cell and writes the day's counts into a text view
 * reached through the click listener.
 */
package com.mitavan.studentcc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import app.calendar.AttendanceCalcListener;
import app.calendar.AttendanceCalculatorFragment;

import com.mitavan.studentcc.models.AttendanceRecord;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * Custom Canvas view for drawing an attendance heatmap.
 * Draws one column per week and one row per weekday starting from Monday, color-coding classes attended.
 * Tapping a day highlights it and shows its details.
 */
public class AttendanceHeatmapView extends View {

    /** Listener set for taps on a day cell. */
    public interface OnDayClickListener {}

    /**
     * Number of columns; it sizes the measured width, bounds both draw loops and limits which taps
     * count, and setAttendanceData never lets it drop below 12.
     */
    private int weekCount = 16;
    /**
     * Pixel sizes derived from density in the constructor; cellSize + cellGap is the stride
     * between cells, e.g. 26 + 7 = 33 px at density 2.
     */
    private final float cellSize;
    private final float cellGap;
    private final float cornerRadius;
    private final float leftPadding;
    private final float topPadding;

    private final Paint fillPaint;
    private final Paint borderPaint;
    private final Paint textPaint;
    private final Paint selectionPaint;
    /**
     * One rectangle is reset for every cell in onDraw rather than a new one being created per
     * cell.
     */
    private final RectF cellRect;

    // Map of formatted date string (yyyy-MM-dd) to stats
    private final HashMap<String, DayStats> recordsByDate = new HashMap<>();
    /**
     * Holds the list last passed to setAttendanceData; only that method reads it.
     */
    private final List<AttendanceRecord> records = new ArrayList<>();

    /**
     * Column and row of the tapped cell; -1 matches no loop index in onDraw, so nothing is
     * outlined until the first tap.
     */
    private int selectedWeek = -1;
    private int selectedDay = -1;

    /**
     * startDate is a Monday at midnight once the constructor or setAttendanceData has run, and
     * cell (week, day) shows startDate plus week * 7 + day days.
     */
    private Calendar startDate;
    private Calendar endDate;

    private OnDayClickListener dayClickListener;

    public AttendanceHeatmapView(Context context, AttributeSet attrs) {
        super(context, attrs);

        float density = getResources().getDisplayMetrics().density;
        cellSize = 13f * density;
        cellGap = 3.5f * density;
        cornerRadius = 3f * density;
        leftPadding = 22f * density;
        topPadding = 18f * density;

        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        fillPaint.setStyle(Paint.Style.FILL);

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(1.0f * density);

        textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFF94A3B8); // Muted text color
        // scaledDensity makes the labels follow the user's font size setting, unlike the cell
        // sizes.
        textPaint.setTextSize(9f * getResources().getDisplayMetrics().scaledDensity);

        selectionPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionPaint.setStyle(Paint.Style.STROKE);
        selectionPaint.setColor(0xFF38BDF8); // Cyan highlight
        selectionPaint.setStrokeWidth(2.0f * density);

        cellRect = new RectF();

        // Initial calendar setup (last 16 weeks)
        endDate = Calendar.getInstance();
        truncateToDay(endDate);
        startDate = (Calendar) endDate.clone();
        // Going back 15 weeks plus the current week gives the 16 default columns.
        startDate.add(Calendar.WEEK_OF_YEAR, -15);
        truncateToDay(startDate);
        
        // Shift start back to Monday
        int dow = startDate.get(Calendar.DAY_OF_WEEK);
        // DAY_OF_WEEK runs Sunday=1 to Saturday=7, so Monday (2) moves 0 days, Wednesday (4) moves
        // back 2 and Sunday moves back 6 to reach the Monday before it.
        startDate.add(Calendar.DAY_OF_YEAR, -(dow == Calendar.SUNDAY ? 6 : dow - 2));

        // Default week count
        weekCount = 16;
    }

    /**
     * Replaces all data; a null list acts as empty, and the map is rebuilt from scratch, so
     * calling it again discards the earlier tallies.
     */
    public void setAttendanceData(List<AttendanceRecord> records) {
        this.records.clear();
        this.recordsByDate.clear();
        if (records != null) {
            this.records.addAll(records);
        }

        Calendar earliest = null;
        // latest starts at today, so the grid always reaches the current week even when every
        // record is older.
        Calendar latest = Calendar.getInstance();
        truncateToDay(latest);

        for (AttendanceRecord r : this.records) {
            if (r == null) continue;
            Calendar date = null;
            // A positive numeric date takes precedence; zero, negative or null falls back to
            // dateString.
            if (r.date != null && r.date > 0L) {
                // Values above 10^10 are taken as milliseconds, smaller ones as seconds
                long millis = r.date > 10000000000L ? r.date : r.date * 1000L;
                date = Calendar.getInstance();
                date.setTimeInMillis(millis);
                truncateToDay(date);
            } else if (r.dateString != null && !r.dateString.trim().isEmpty()) {
                // Patterns are tried in order and the first that parses wins; non-lenient parsing
                // rejects out-of-range fields such as month 13 instead of rolling them into the
                // next year.
                String[] patterns = {"yyyy-MM-dd", "dd-MMM-yyyy", "dd-MM-yyyy", "dd/MM/yyyy"};
                for (String pattern : patterns) {
                    try {
                        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.ENGLISH);
                        format.setLenient(false);
                        Date parsed = format.parse(r.dateString.trim());
                        if (parsed != null) {
                            date = Calendar.getInstance();
                            date.setTime(parsed);
                            truncateToDay(date);
                            break;
                        }
                    } catch (Exception ignored) {}
                }
            }
            // A record whose date can't be read is skipped entirely and is not counted as
            // conducted.
            if (date == null) continue;

            // Clones are stored so later changes to date cannot alter earliest or latest.
            if (earliest == null || date.before(earliest)) {
                earliest = (Calendar) date.clone();
            }
            if (date.after(latest)) {
                latest = (Calendar) date.clone();
            }

            String dateKey = formatDateKey(date);
            DayStats ds = recordsByDate.get(dateKey);
            if (ds == null) {
                ds = new DayStats();
                recordsByDate.put(dateKey, ds);
            }

            // Every dated record counts as one conducted class; "present" is checked before
            // on-duty, so a status matching both counts once as present, and any other status such
            // as "absent" adds only to conducted.
            ds.conducted++;
            String status = r.status != null ? r.status.trim().toLowerCase() : "";
            boolean isPresent = status.contains("present") || status.equals("p");
            boolean isOnDuty = status.contains("on duty") || status.contains("duty") || status.equals("od");

            if (isPresent) {
                ds.present++;
                ds.attended++;
            } else if (isOnDuty) {
                ds.onDuty++;
                ds.attended++;
            }
        }

        // If we don't have any records, default to the last 15 weeks
        if (earliest == null) {
            earliest = Calendar.getInstance();
            earliest.add(Calendar.WEEK_OF_YEAR, -15);
        }

        // Adjust start to Monday
        startDate = (Calendar) earliest.clone();
        truncateToDay(startDate);
        int dowStart = startDate.get(Calendar.DAY_OF_WEEK);
        startDate.add(Calendar.DAY_OF_YEAR, -(dowStart == Calendar.SUNDAY ? 6 : dowStart - 2));

        // Adjust end to Sunday
        endDate = (Calendar) latest.clone();
        truncateToDay(endDate);
        int dowEnd = endDate.get(Calendar.DAY_OF_WEEK);
        // Moves forward 8 - dow days to Sunday, e.g. Monday (2) gains 6 and Saturday (7) gains 1,
        // while Sunday stays put.
        endDate.add(Calendar.DAY_OF_YEAR, dowEnd != Calendar.SUNDAY ? 8 - dowEnd : 0);

        // Number of weeks to draw (at least 12 columns for layout consistency)
        long totalDays = (endDate.getTimeInMillis() - startDate.getTimeInMillis()) / 86400000L + 1L;
        this.weekCount = (int) Math.ceil(totalDays / 7.0);
        this.weekCount = Math.max(12, this.weekCount);

        // Width depends on weekCount, so a new layout pass is needed as well as a redraw.
        requestLayout();
        invalidate();
    }

    public void setOnDayClickListener(OnDayClickListener listener) {
        this.dayClickListener = listener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is the label margin plus one stride per column plus two gaps, e.g. 22 + 16 * 16.5
        // + 7 = 293 px at density 1 with 16 weeks.
        int widthRequest = (int) (leftPadding + weekCount * (cellSize + cellGap) + cellGap * 2);
        int heightRequest = (int) (topPadding + 7 * (cellSize + cellGap) + cellGap * 2);

        // resolveSize keeps the request unless the parent's measure spec caps or fixes the size.
        int measuredWidth = resolveSize(widthRequest, widthMeasureSpec);
        int measuredHeight = resolveSize(heightRequest, heightMeasureSpec);

        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Guards drawing if no range has been set up.
        if (startDate == null) return;

        Calendar today = Calendar.getInstance();
        truncateToDay(today);

        // Rows labels: Mon(0), Wed(2), Fri(4) since we start on Monday (0-indexed day)
        Calendar currentDate = (Calendar) startDate.clone();

        // Draw Month headers on top
        int lastMonth = -1;
        // One pass advances a week per column and writes the month name above the first column
        // whose Monday falls in a new month; lastMonth starts at -1, so the first column is always
        // labelled.
        DateFormat monthFormat = new SimpleDateFormat("MMM", Locale.ENGLISH);
        for (int week = 0; week < weekCount; week++) {
            float cx = leftPadding + week * (cellSize + cellGap);
            
            // Draw month label if we crossed into a new month
            int currentMonth = currentDate.get(Calendar.MONTH);
            if (currentMonth != lastMonth) {
                canvas.drawText(monthFormat.format(currentDate.getTime()), cx, topPadding - 4f, textPaint);
                lastMonth = currentMonth;
            }
            currentDate.add(Calendar.WEEK_OF_YEAR, 1);
        }

        // Draw weekday row labels (M, W, F) on the left
        float rowCenterYOffset = cellSize * 0.75f;
        canvas.drawText("M", 4f, topPadding + rowCenterYOffset + (0 * (cellSize + cellGap)), textPaint);
        canvas.drawText("W", 4f, topPadding + rowCenterYOffset + (2 * (cellSize + cellGap)), textPaint);
        canvas.drawText("F", 4f, topPadding + rowCenterYOffset + (4 * (cellSize + cellGap)), textPaint);

        // Reset to startDate for drawing cells
        currentDate = (Calendar) startDate.clone();
        // Cells go column by column; advancing one day per cell means the eighth cell of each pass
        // is the next Monday, matching the date arithmetic in onTouchEvent.
        for (int week = 0; week < weekCount; week++) {
            for (int day = 0; day < 7; day++) {
                float left = leftPadding + week * (cellSize + cellGap);
                float top = topPadding + day * (cellSize + cellGap);
                cellRect.set(left, top, left + cellSize, top + cellSize);

                // today is truncated to midnight, so today itself is not future and is coloured by
                // its count.
                boolean isFuture = currentDate.after(today);
                String key = formatDateKey(currentDate);
                DayStats ds = recordsByDate.get(key);
                int attendedCount = ds != null ? ds.attended : 0;

                // Color styling
                int baseColor;
                // Colour steps by attended count: none, 1, 2, 3, then 4 or more share the lightest
                // shade.
                if (isFuture) {
                    baseColor = 0xFF0F172A; // Darkest for future days
                } else if (attendedCount == 0) {
                    baseColor = 0xFF1E293B; // Dark grey
                } else if (attendedCount == 1) {
                    baseColor = 0xFF14532D; // Dark green (1 class)
                } else if (attendedCount == 2) {
                    baseColor = 0xFF15803D; // Richer green (2 classes)
                } else if (attendedCount == 3) {
                    baseColor = 0xFF22C55E; // Bright green (3 classes)
                } else {
                    baseColor = 0xFF86EFAC; // Light green (4+ classes)
                }

                fillPaint.setColor(baseColor);
                canvas.drawRoundRect(cellRect, cornerRadius, cornerRadius, fillPaint);

                // Subtle dark border to empty dates in the past
                if (!isFuture && attendedCount == 0) {
                    borderPaint.setColor(0xFF334155);
                    canvas.drawRoundRect(cellRect, cornerRadius, cornerRadius, borderPaint);
                }

                // Selection Highlight
                if (week == selectedWeek && day == selectedDay) {
                    canvas.drawRoundRect(cellRect, cornerRadius, cornerRadius, selectionPaint);
                }

                currentDate.add(Calendar.DAY_OF_YEAR, 1);
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Every event returns true, including ACTION_DOWN, which keeps the gesture coming to this
        // view until the ACTION_UP handled here.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            float touchX = event.getX();
            float touchY = event.getY();

            // Taps in the month or weekday label margins select nothing.
            if (touchX < leftPadding || touchY < topPadding) {
                return true;
            }

            float stride = cellSize + cellGap;
            // Casting truncates, so a tap in the gap after a cell maps to that cell; e.g. 70 px
            // past the margin with a 33 px stride is column 2.
            int clickedWeek = (int) ((touchX - leftPadding) / stride);
            int clickedDay = (int) ((touchY - topPadding) / stride);

            // Taps past the last column or below the seventh row are ignored.
            if (clickedWeek >= 0 && clickedWeek < weekCount && clickedDay >= 0 && clickedDay < 7) {
                selectedWeek = clickedWeek;
                selectedDay = clickedDay;
                invalidate();

                // Retrieve date and query stats
                Calendar clickedDate = (Calendar) startDate.clone();
                // Same offset as onDraw uses, week * 7 + day days from the Monday start.
                clickedDate.add(Calendar.DAY_OF_YEAR, clickedWeek * 7 + clickedDay);
                String key = formatDateKey(clickedDate);
                DayStats ds = recordsByDate.get(key);

                if (dayClickListener != null) {
                    int attended = ds != null ? ds.attended : 0;
                    int present = ds != null ? ds.present : 0;
                    int onDuty = ds != null ? ds.onDuty : 0;
                    int conducted = ds != null ? ds.conducted : 0;

                    // The listener is cast to AttendanceCalcListener to reach its fragment's
                    // selectedDayText; the text is only updated when a listener is set.
                    AttendanceCalculatorFragment fragment = ((AttendanceCalcListener) dayClickListener).fragment;
                    DateFormat dayFormat = new SimpleDateFormat("EEEE, dd MMM yyyy", Locale.ENGLISH);
                    TextView dayInfoText = fragment.selectedDayText;
                    if (dayInfoText != null) {
                        String text;
                        // Attended days list the Present and On Duty split; days with records but
                        // none attended read as missed; days without records read as nothing
                        // scheduled.
                        if (attended > 0) {
                            text = "\ud83d\udcc5 " + dayFormat.format(clickedDate.getTime()) + ": " + attended
                                    + " classes attended (" + present + " Present, " + onDuty + " On Duty)";
                        } else if (conducted > 0) {
                            text = "\ud83d\udcc5 " + dayFormat.format(clickedDate.getTime()) + ": Missed / Absent ("
                                    + conducted + " conducted)";
                        } else {
                            text = "\ud83d\udcc5 " + dayFormat.format(clickedDate.getTime())
                                    + ": No classes scheduled / attended";
                        }
                        dayInfoText.setText(text);
                    }
                }
            }
        }
        return true;
    }

    /** Formats the calendar's day as yyyy-MM-dd, the key used in the stats map. */
    public static String formatDateKey(Calendar calendar) {
        return String.format(Locale.US, "%04d-%02d-%02d", calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /** Clears the time-of-day fields so only the date remains. */
    public static void truncateToDay(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }

    /**
     * Per-date tallies: conducted counts every record for the date, and attended is always present
     * plus onDuty.
     */
    private static final class DayStats {
        int attended;
        int present;
        int onDuty;
        int conducted;
    }
}
