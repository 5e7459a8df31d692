/*
 * Draws a white arc that shrinks from full circle to nothing over a set time, starting at the top
 * of the view. start records the duration and a start time and makes the view visible. Each onDraw
 * works out the remaining fraction and posts another frame until the time is up. stop, or
 * detaching from the window, zeroes the duration, which ends the redraw loop.
 */
package com.ads.fsnforunity.fsnlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class CountdownRingView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    private long startMs = 0;
    private long durationMs = 0;

    public CountdownRingView(Context context) {
        this(context, null);
    }

    public CountdownRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    public void start(long durationMs) {
        // Clamped to at least 1 ms, so onDraw never divides by zero and a zero or negative
        // duration still runs one short cycle.
        this.durationMs = Math.max(1, durationMs);
        // Uses uptime rather than wall-clock time, so changes to the device clock don't move the
        // ring.
        this.startMs = SystemClock.uptimeMillis();
        setVisibility(VISIBLE);
        postInvalidateOnAnimation();
    }

    public void stop() {
        this.durationMs = 0;
        setVisibility(GONE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Zeroing the duration makes the next onDraw return early, so the view stops re-posting
        // frames once it leaves the window.
        durationMs = 0;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (durationMs <= 0) {
            return;
        }

        long now = SystemClock.uptimeMillis();
        // Remaining fraction: with a duration of 3000 ms and 1500 ms elapsed, progress is 0.5, so
        // the sweep is 180° clockwise from -90° (twelve o'clock).
        float progress = 1f - ((float) (now - startMs) / durationMs);
        if (progress <= 0f) {
            return;
        }

        // Inset by half the stroke width so the stroke's outer edge stays inside the view bounds
        // and isn't clipped.
        float pad = paint.getStrokeWidth() / 2f;
        oval.set(pad, pad, getWidth() - pad, getHeight() - pad);
        canvas.drawArc(oval, -90f, 360f * progress, false, paint);

        // Schedules the next frame only while time remains; the early returns above end the
        // animation.
        postInvalidateOnAnimation();
    }
}
