/*
 * Draws a ring-shaped progress indicator: a full circle in the track paint, overlaid by a
 * clockwise arc from the top whose length is progress/max of the circle. Each setter stores its
 * value or colour, then calls invalidate so onDraw repaints.
 */
package com.mitavan.studentcc.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import tk.fenrenix.vtopchennai.R;

import compat.ColorResolver;

public class CircularProgressDrawable extends View {
    public final float padding = 12;
    public int progress = 0;
    public int max = 100;
    public RectF arcBounds;
    public Paint trackPaint;
    public Paint progressPaint;

    public CircularProgressDrawable(Context context, AttributeSet attrs) {
        super(context, attrs);
        trackPaint = new Paint();
        trackPaint.setAntiAlias(true);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(3);
        trackPaint.setColor(ColorResolver.getColor(getContext(), R.color.colorPrimary));

        progressPaint = new Paint();
        progressPaint.setAntiAlias(true);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(3);
        progressPaint.setColor(ColorResolver.getColor(getContext(), R.color.colorPrimary));
        progressPaint.setStrokeCap(Paint.Cap.ROUND);

        arcBounds = new RectF();
    }

    @Override
    public final void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        final float
                centerX = (float) getWidth() / 2,
                centerY = (float) getHeight() / 2,
                radius = (Math.min(centerX, centerY) - padding / 2);
        arcBounds.set(centerX - radius, centerY - radius, centerX + radius, centerY + radius);

        canvas.drawArc(arcBounds, 0, 360, false, trackPaint);
        if (progress > 0) {
            // Progress 25 of max 100 gives a 90-degree sweep; starting at -90 places it at twelve
            // o'clock.
            final float sweepAngle = ((float) progress / max) * 360;
            canvas.drawArc(arcBounds, -90, sweepAngle, false, progressPaint);
        }
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        // Clamped against the current max, so set max before progress; with max 100, 150 becomes
        // 100 and -5 becomes 0.
        this.progress = Math.max(0, Math.min(progress, this.max));
        invalidate();
    }

    @Override
    public void setBackgroundColor(int color) {
        trackPaint.setColor(color);
        invalidate();
    }

    public void setProgressColor(int color) {
        progressPaint.setColor(color);
        invalidate();
    }
}
