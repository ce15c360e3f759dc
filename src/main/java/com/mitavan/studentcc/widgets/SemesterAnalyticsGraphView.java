/*
 * Draws a per-semester chart on a rounded panel: one vertical bar per semester for attendance and
 * a smoothed curve through the average marks, both on a 0–100 scale, with a short season-and-year
 * label under each column. setData and setMode reset state and start a 700 ms animation. Its
 * progress field scales every bar height and curve point on each redraw, so values grow up from
 * the baseline. A touch picks the column under the finger and stores it in selectedIndex, which
 * onDraw uses to highlight that column and draw a tooltip.
 */
package com.mitavan.studentcc.widgets;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;

import com.mitavan.studentcc.models.SemesterSummary;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SemesterAnalyticsGraphView extends View
{
    public static final int DEFAULT_VALUE = 0;
    /**
     * Chart mode: 1 suppresses the marks curve, 2 suppresses the attendance bars and the safe
     * line, and any other value shows both.
     */
    public int mode = DEFAULT_VALUE;
    /**
     * Untyped list that onDraw and onTouchEvent cast element by element to SemesterSummary;
     * setData is the only method here that fills it.
     */
    public final ArrayList semesters = new ArrayList();
    /**
     * Both paths are rebuilt on every draw: marksPath is the open curve through the marks points,
     * and fillPath is the same curve closed down to the baseline for the shaded area.
     */
    public final Path marksPath = new Path();
    public final Path fillPath = new Path();
    public final Paint backgroundPaint;
    public final Paint borderPaint;
    public final Paint gridPaint;
    public final Paint safeLinePaint;
    public final Paint safeTextPaint;
    public final Paint trackPaint;
    public final Paint barPaint;
    public final Paint curvePaint;
    public final Paint areaPaint;
    public final Paint pointHaloPaint;
    public final Paint pointPaint;
    public final Paint pointCenterPaint;
    public final Paint labelPaint;
    public final Paint valuePaint;
    public final Paint selectionLinePaint;
    public final Paint tooltipFillPaint;
    public final Paint tooltipStrokePaint;
    public final Paint tooltipTextPaint;
    public final RectF backgroundRect = new RectF();
    public final RectF barRect = new RectF();
    public final RectF barFillRect = new RectF();
    public final RectF tooltipRect = new RectF();
    /**
     * Index of the touched column, or -1 for none; setData resets it because old indices may not
     * exist in a new list.
     */
    public int selectedIndex = -1;
    /**
     * Animation fraction from 0 to 1 that multiplies bar heights and curve heights, so at 0.5 an
     * 80% attendance bar is drawn at 40% of the chart height.
     */
    public float animProgress = 0f;
    /**
     * Read once from the configuration in the constructor, and every theme-dependent paint colour
     * is chosen from it at that point.
     */
    public boolean darkMode = true;

    public SemesterAnalyticsGraphView(Context context, AttributeSet attributes) {
        super(context, attributes);

        setClickable(true);
        setFocusable(true);

        // Masking uiMode keeps only the night bits, so darkMode is true only when the
        // configuration reports night mode explicitly.
        int nightMode = getResources().getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK;
        darkMode = nightMode == Configuration.UI_MODE_NIGHT_YES;

        Typeface regular = Typeface.create("sans-serif-medium", Typeface.NORMAL);
        Typeface bold = Typeface.create("sans-serif", Typeface.BOLD);

        backgroundPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backgroundPaint.setColor(darkMode ? Color.parseColor("#090E17") : Color.parseColor("#F8FAFC"));

        borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setColor(darkMode ? Color.parseColor("#1E293B") : Color.parseColor("#E2E8F0"));
        borderPaint.setStrokeWidth(dpToPx(1));

        gridPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        gridPaint.setColor(Color.parseColor(darkMode ? "#152238" : "#E2E8F0"));
        gridPaint.setStrokeWidth(dpToPx(1));
        gridPaint.setStyle(Paint.Style.STROKE);
        // The dash pattern is 3dp on and 3dp off, converted to pixels so that dash length follows
        // screen density.
        gridPaint.setPathEffect(new DashPathEffect(new float[] { dpToPx(3), dpToPx(3) }, 0));

        safeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        safeLinePaint.setColor(Color.parseColor("#F43F5E"));
        safeLinePaint.setStrokeWidth(dpToPx(1.5f));
        safeLinePaint.setStyle(Paint.Style.STROKE);
        safeLinePaint.setPathEffect(new DashPathEffect(new float[] { dpToPx(4), dpToPx(3) }, 0));

        safeTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        safeTextPaint.setColor(Color.parseColor("#F43F5E"));
        safeTextPaint.setTextSize(spToPx(10));
        safeTextPaint.setTypeface(bold);
        safeTextPaint.setTextAlign(Paint.Align.RIGHT);

        trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        trackPaint.setColor(Color.parseColor(darkMode ? "#131D2D" : "#EDF2F7"));
        trackPaint.setStyle(Paint.Style.FILL);

        barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barPaint.setStyle(Paint.Style.FILL);

        curvePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        curvePaint.setStrokeWidth(dpToPx(3.2f));
        curvePaint.setStyle(Paint.Style.STROKE);
        curvePaint.setStrokeCap(Paint.Cap.ROUND);
        curvePaint.setStrokeJoin(Paint.Join.ROUND);

        areaPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        areaPaint.setStyle(Paint.Style.FILL);

        pointHaloPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointHaloPaint.setColor(Color.parseColor("#33A855F7"));
        pointHaloPaint.setStyle(Paint.Style.FILL);

        pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointPaint.setColor(Color.parseColor("#A855F7"));
        pointPaint.setStyle(Paint.Style.FILL);

        pointCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        pointCenterPaint.setColor(Color.WHITE);
        pointCenterPaint.setStyle(Paint.Style.FILL);

        labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        labelPaint.setColor(Color.parseColor(darkMode ? "#94A3B8" : "#64748B"));
        labelPaint.setTextSize(spToPx(10.5f));
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTypeface(regular);

        valuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        valuePaint.setColor(darkMode ? Color.parseColor("#F8FAFC") : Color.parseColor("#0F172A"));
        valuePaint.setTextSize(spToPx(10.5f));
        valuePaint.setTextAlign(Paint.Align.CENTER);
        valuePaint.setTypeface(bold);

        selectionLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        selectionLinePaint.setColor(Color.parseColor("#38BDF8"));
        selectionLinePaint.setStrokeWidth(dpToPx(1.2f));
        selectionLinePaint.setStyle(Paint.Style.STROKE);
        selectionLinePaint.setPathEffect(new DashPathEffect(new float[] { dpToPx(2), dpToPx(2) }, 0));

        tooltipFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tooltipFillPaint.setColor(Color.parseColor(darkMode ? "#F20F172A" : "#F2FFFFFF"));
        tooltipFillPaint.setStyle(Paint.Style.FILL);

        tooltipStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tooltipStrokePaint.setColor(Color.parseColor("#38BDF8"));
        tooltipStrokePaint.setStrokeWidth(dpToPx(1));
        tooltipStrokePaint.setStyle(Paint.Style.STROKE);

        tooltipTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        tooltipTextPaint.setColor(darkMode ? Color.WHITE : Color.parseColor("#0F172A"));
        tooltipTextPaint.setTextSize(spToPx(11));
        tooltipTextPaint.setTypeface(bold);
        tooltipTextPaint.setTextAlign(Paint.Align.CENTER);
    }

    /**
     * Multiplies by the display density, so at a density of 2.5, 18dp becomes 45px.
     */
    public final float dpToPx(float dp) {
        return dp * getResources().getDisplayMetrics().density;
    }

    /**
     * scaledDensity also follows the user's font-size setting, so text paints scale with it while
     * shapes use dpToPx.
     */
    public final float spToPx(float sp) {
        return sp * getResources().getDisplayMetrics().scaledDensity;
    }

    /**
     * The given elements are copied into the field, so later changes to the caller's list do not
     * affect the chart. A null list just empties the chart, which then shows the empty-state
     * message.
     */
    public void setData(List<SemesterSummary> semesters) {
        this.semesters.clear();
        if (semesters != null) {
            this.semesters.addAll(semesters);
        }

        selectedIndex = -1;
        startAnimation();
    }

    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            startAnimation();
        }
    }

    /**
     * Each call starts a new 0-to-1 animator with decelerating easing. Every frame stores the
     * fraction and invalidates, which drives onDraw.
     */
    public final void startAnimation() {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(700);
        animator.setInterpolator(new DecelerateInterpolator());
        animator.addUpdateListener(animation -> {
            animProgress = (float) animation.getAnimatedValue();
            invalidate();
        });
        animator.start();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        float width = getWidth();
        float height = getHeight();

        // Nothing is drawn until layout has given the view a size.
        if (width <= 0f || height <= 0f) {
            return;
        }

        float radius = dpToPx(18);
        backgroundRect.set(0f, 0f, width, height);
        canvas.drawRoundRect(backgroundRect, radius, radius, backgroundPaint);
        canvas.drawRoundRect(backgroundRect, radius, radius, borderPaint);

        int count = semesters.size();
        // With no semesters, only the panel and a centred message are drawn. Returning here also
        // skips the later division by count.
        if (count == 0) {
            Paint emptyPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            emptyPaint.setColor(darkMode ? Color.parseColor("#64748B") : Color.parseColor("#94A3B8"));
            emptyPaint.setTextSize(spToPx(13));
            emptyPaint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText("No semester data loaded yet", width / 2f, height / 2f, emptyPaint);
            return;
        }

        // The left and right paddings must stay equal to those in onTouchEvent, or taps map to the
        // wrong column. The larger top padding leaves room for the tooltip, which spans 7dp to
        // 37dp.
        float paddingLeft = dpToPx(20);
        float paddingRight = dpToPx(20);
        float paddingTop = dpToPx(38);
        float paddingBottom = dpToPx(36);
        float chartWidth = width - paddingLeft - paddingRight;
        float chartHeight = height - paddingTop - paddingBottom;

        // Grid lines sit at 0, 25, 50, 75 and 100 percent. A value v is drawn at paddingTop + (1 -
        // v/100) * chartHeight, so 100 is at the top edge and 0 is at the baseline.
        for (int i = 0; i <= 100; i += 25) {
            float lineY = paddingTop + (1.0f - (i / 100.0f)) * chartHeight;
            canvas.drawLine(paddingLeft, lineY, width - paddingRight, lineY, gridPaint);
        }

        // Attendance threshold line, hidden in the marks-only mode
        if (mode != 2) {
            // A quarter of the height down from the top is the 75 percent level on the same scale.
            float y75 = paddingTop + 0.25f * chartHeight;
            canvas.drawLine(paddingLeft, y75, width - paddingRight, y75, safeLinePaint);
            canvas.drawText("75% Safe", width - paddingRight - dpToPx(2), y75 - dpToPx(4), safeTextPaint);
        }

        // Each semester gets an equal column, and its bar is 44% of the column width, capped at
        // 30dp. At density 1, with 300px of chart and 5 semesters, columns are 60px and bars
        // 26.4px.
        float cellWidth = chartWidth / count;
        float computedBar = Math.min(cellWidth * 0.44f, dpToPx(30));
        float halfBar = computedBar / 2f;

        marksPath.reset();
        fillPath.reset();
        float[] xs = new float[count];
        float[] marksYs = new float[count];
        // xs and marksYs hold each column's centre and curve height, so the curve segments, marker
        // dots and tooltip reuse them without recomputing.
        boolean pathStarted = false;

        for (int index = 0; index < count; index++) {
            SemesterSummary summary = (SemesterSummary) semesters.get(index);
            float x = paddingLeft + (index * cellWidth) + (cellWidth / 2f);
            // Clamping to 0..100 keeps bars inside the chart. For 80% attendance, a chartHeight of
            // 200 and full progress, the bar is 160px tall.
            float attendanceValue = Math.max(0f, Math.min(100f, summary.attendancePercentage));
            float barHeight = animProgress * attendanceValue / 100f * chartHeight;
            float bottomY = paddingTop + chartHeight;
            float topY = bottomY - barHeight;

            xs[index] = x;

            if (mode != 2) {
                // The track always spans the full chart height behind the filled part.
                barRect.set(x - halfBar, paddingTop, x + halfBar, bottomY);
                canvas.drawRoundRect(barRect, halfBar, halfBar, trackPaint);

                if (barHeight > 0f) {
                    barFillRect.set(x - halfBar, topY, x + halfBar, bottomY);
                    int start;
                    int end;

                    // The gradient depends on clamped attendance: 85 and above, 75 up to 85, and
                    // below 75 each get their own colour pair, and the selected column overrides
                    // all three.
                    if (attendanceValue >= 85f) {
                        start = Color.parseColor("#10B981");
                        end = Color.parseColor("#047857");
                    } else if (attendanceValue >= 75f) {
                        start = Color.parseColor("#38BDF8");
                        end = Color.parseColor("#1D4ED8");
                    } else {
                        start = Color.parseColor("#F43F5E");
                        end = Color.parseColor("#9F1239");
                    }

                    if (selectedIndex == index) {
                        start = Color.parseColor("#F59E0B");
                        end = Color.parseColor("#D97706");
                    }

                    barPaint.setShader(new LinearGradient(barFillRect.left, barFillRect.top, barFillRect.left, barFillRect.bottom, start, end, Shader.TileMode.CLAMP));
                    canvas.drawRoundRect(barFillRect, halfBar, halfBar, barPaint);

                    // The percentage appears only after half the animation has run and only when
                    // the bar is taller than 14dp.
                    if (animProgress > 0.5f && barHeight > dpToPx(14)) {
                        int percentage = Math.round(attendanceValue);
                        canvas.drawText(percentage + "%", x, topY - dpToPx(5), valuePaint);
                    }
                }
            }

            float marksValue = Math.max(0f, Math.min(100f, summary.averageMarksPercentage));
            // A mark of 0 lands on the baseline, so the curve dips to the bottom for a semester
            // without marks even though its dot is skipped later.
            float markY = paddingTop + (1.0f - (marksValue * animProgress / 100f)) * chartHeight;
            marksYs[index] = markY;

            // The first point starts both paths, and the fill path begins at the baseline so its
            // later close encloses the area under the curve.
            if (!pathStarted) {
                pathStarted = true;
                marksPath.moveTo(x, markY);
                fillPath.moveTo(x, bottomY);
                fillPath.lineTo(x, markY);
            } else {
                float lastX = xs[index - 1];
                float lastY = marksYs[index - 1];
                // Both control points share the midpoint x, one at the previous height and one at
                // the current height, so each segment is flat at its ends. From (40,100) to
                // (100,60) the controls are (70,100) and (70,60).
                float controlX = (lastX + x) / 2f;
                marksPath.cubicTo(controlX, lastY, controlX, markY, x, markY);
                fillPath.cubicTo(controlX, lastY, controlX, markY, x, markY);
            }

            // After the last point, the fill path drops back to the baseline and closes.
            if (index == count - 1) {
                fillPath.lineTo(x, bottomY);
                fillPath.close();
            }

            // Shorten the semester name to a season abbreviation (or its first word) and a two-digit year
            String rawName = summary.semesterName;
            String label = "";

            if (rawName != null && !rawName.trim().isEmpty()) {
                label = rawName.trim();
                String lower = label.toLowerCase(Locale.ENGLISH);
                String season = "";

                if (lower.contains("fall")) {
                    season = "Fall";
                } else if (lower.contains("winter")) {
                    season = "Win";
                } else if (lower.contains("summer")) {
                    season = "Sum";
                } else if (lower.contains("spring")) {
                    season = "Spr";
                }

                String yearLabel = "";
                // Finds the first run of four digits and keeps the last two as the year; a run of
                // only two digits is ignored. "Fall Semester 2023-24" gives season Fall and year
                // '23, so the label becomes "Fall '23".
                for (int c = 0; c < label.length() - 1; c++) {
                    if (Character.isDigit(label.charAt(c)) && Character.isDigit(label.charAt(c + 1))) {
                        if (c + 3 < label.length() && Character.isDigit(label.charAt(c + 2)) && Character.isDigit(label.charAt(c + 3))) {
                            yearLabel = "'" + label.substring(c + 2, c + 4);
                            break;
                        }
                    }
                }

                if (!season.isEmpty()) {
                    label = season + (yearLabel.isEmpty() ? "" : " " + yearLabel);
                } else {
                    // Without a known season, the first word is kept and cut to six characters, so
                    // "Semester 2023" becomes "Semest '23".
                    String[] parts = label.split("\\s+");
                    if (parts.length > 0) {
                        String firstPart = parts[0];
                        if (firstPart.length() > 6) {
                            firstPart = firstPart.substring(0, 6);
                        }
                        label = firstPart + (yearLabel.isEmpty() ? "" : " " + yearLabel);
                    }
                }
            }

            // labelPaint is shared across all columns, so both branches set colour and bold to
            // stop one column's highlight carrying over to the next.
            if (selectedIndex == index) {
                labelPaint.setColor(Color.parseColor("#38BDF8"));
                labelPaint.setFakeBoldText(true);
            } else {
                labelPaint.setColor(darkMode ? Color.parseColor("#94A3B8") : Color.parseColor("#64748B"));
                labelPaint.setFakeBoldText(false);
            }

            canvas.drawText(label, x, height - dpToPx(12), labelPaint);
        }

        // The curve is drawn only if at least one semester has marks above zero.
        boolean hasMarks = false;
        Iterator iterator = semesters.iterator();
        while (iterator.hasNext()) {
            SemesterSummary summary = (SemesterSummary) iterator.next();
            if (summary.averageMarksPercentage > 0f) {
                hasMarks = true;
                break;
            }
        }

        // Marks curve, hidden in the attendance-only mode
        if (mode != 1 && pathStarted && hasMarks) {
            // The area fill fades from a translucent tint at the top of the chart to transparent
            // at the baseline.
            areaPaint.setShader(new LinearGradient(0f, paddingTop, 0f, paddingTop + chartHeight, Color.parseColor(darkMode ? "#388B5CF6" : "#208B5CF6"), Color.TRANSPARENT, Shader.TileMode.CLAMP));
            canvas.drawPath(fillPath, areaPaint);

            // The stroke gradient runs horizontally across the chart width, so the curve colour
            // shifts from left to right.
            curvePaint.setShader(new LinearGradient(paddingLeft, 0f, width - paddingRight, 0f, Color.parseColor("#8B5CF6"), Color.parseColor("#EC4899"), Shader.TileMode.CLAMP));
            canvas.drawPath(marksPath, curvePaint);

            for (int index = 0; index < count; index++) {
                SemesterSummary summary = (SemesterSummary) semesters.get(index);
                // Semesters with no marks get no dot or value text, though the curve still passes
                // through the baseline at their column.
                if (summary.averageMarksPercentage <= 0f) {
                    continue;
                }

                float x = xs[index];
                float y = marksYs[index];
                canvas.drawCircle(x, y, dpToPx(7), pointHaloPaint);
                canvas.drawCircle(x, y, dpToPx(4.5f), pointPaint);
                canvas.drawCircle(x, y, dpToPx(2.2f), pointCenterPaint);

                // Numeric marks labels appear only in mode 2, where no bar labels take the space
                // above the points.
                if (mode == 2 && animProgress > 0.5f) {
                    int marksValue = Math.round(summary.averageMarksPercentage);
                    canvas.drawText(marksValue + "%", x, y - dpToPx(8), valuePaint);
                }
            }
        }

        // The range check keeps indexing into xs within the current list.
        if (selectedIndex >= 0 && selectedIndex < count) {
            SemesterSummary summary = (SemesterSummary) semesters.get(selectedIndex);
            float x = xs[selectedIndex];
            canvas.drawLine(x, paddingTop, x, paddingTop + chartHeight, selectionLinePaint);

            String value = "In Progress";
            if (summary.averageMarksPercentage > 0f) {
                value = Math.round(summary.averageMarksPercentage) + "%";
            }

            String tooltip;
            // Semesters with zero recorded classes show the GPA, or "Completed" when there is
            // none, plus the score only when marks exist. Other semesters show rounded attendance
            // and marks, with "In Progress" when marks are zero.
            if (summary.totalClasses == 0) {
                String gpaStr = (summary.gpa != null && !summary.gpa.isEmpty()) ? "GPA: " + summary.gpa : "Completed";
                tooltip = summary.semesterName + "  \u2022  " + gpaStr + (summary.averageMarksPercentage > 0f ? "  \u2022  Score: " + value : "");
            } else {
                tooltip = summary.semesterName + "  \u2022  Att: " + Math.round(summary.attendancePercentage) + "%  \u2022  Marks: " + value;
            }

            // Keep the tooltip centered on the selection but inside the view bounds
            float textWidth = tooltipTextPaint.measureText(tooltip);
            // At density 1, with a view 300 wide, a tooltip 120 wide and the selection at x=20,
            // the centred left edge of -40 is raised to the 10px margin. If the tooltip is wider
            // than the view, the minimum wins, so it starts at 10px and runs past the right edge.
            float tooltipWidth = textWidth + dpToPx(24);
            float tooltipHeight = dpToPx(30);
            float minTooltipX = dpToPx(10);
            float maxTooltipX = width - dpToPx(10) - tooltipWidth;
            float tooltipX = Math.max(minTooltipX, Math.min(maxTooltipX, x - (tooltipWidth / 2f)));
            float tooltipY = dpToPx(7);

            tooltipRect.set(tooltipX, tooltipY, tooltipX + tooltipWidth, tooltipY + tooltipHeight);
            canvas.drawRoundRect(tooltipRect, dpToPx(15), dpToPx(15), tooltipFillPaint);
            canvas.drawRoundRect(tooltipRect, dpToPx(15), dpToPx(15), tooltipStrokePaint);

            Paint.FontMetrics metrics = tooltipTextPaint.getFontMetrics();
            // Ascent is negative, so subtracting the average of ascent and descent puts the text's
            // visual centre on the tooltip's vertical centre.
            float baseline = tooltipY + (tooltipHeight / 2f) - ((metrics.ascent + metrics.descent) / 2f);
            canvas.drawText(tooltip, tooltipX + (tooltipWidth / 2f), baseline, tooltipTextPaint);
        }
    }

    @Override
    public final boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();

        // Down and move both select, so dragging across the chart moves the selection column by
        // column.
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            int count = semesters.size();
            if (count == 0) {
                // With no data, the event is not consumed.
                return false;
            }

            float paddingLeft = dpToPx(20);
            float paddingRight = dpToPx(20);
            float chartWidth = getWidth() - paddingLeft - paddingRight;
            float cellWidth = chartWidth / count;
            float effectiveX = event.getX() - paddingLeft;
            // Integer truncation picks the column. At density 1, with 300px of chart and 5
            // columns, a touch at x=150 gives (150-20)/60 ≈ 2.17, which is column 2.
            int index = (int) (effectiveX / cellWidth);

            if (index >= 0 && index < count) {
                // Haptic feedback and the redraw fire only when the column changes, not on every
                // move event within the same column.
                if (index != selectedIndex) {
                    selectedIndex = index;
                    performHapticFeedback(HapticFeedbackConstants.KEYBOARD_TAP);
                    invalidate();
                }
                return true;
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            // Lift and cancel are consumed but leave the selection in place, so the tooltip stays
            // after the finger is lifted.
            return true;
        }

        // Any other action falls through to the default View handling.
        return super.onTouchEvent(event);
    }
}
