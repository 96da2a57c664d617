package com.jalrolix.timer.Helper;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * The 60-minute dial: a ring with a tick per minute and a handle at the current time, twelve
 * o'clock being 0 and a full turn 60 minutes. Dragging round the dial sets the time in whole
 * minutes while the timer is not running; the time itself is kept in seconds.
 */
public class CircleTimerView extends View {
    /**
     * 3600 seconds, one full turn of the dial.
     */
    private static final int MAX_TIME = 60 * 60;

    private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mHandlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CircleTimerListener mListener;
    private int mCurrentTime;
    private boolean mStarted;

    public CircleTimerView(Context context) {
        this(context, null);
    }

    public CircleTimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRingPaint.setColor(Color.GRAY);
        mRingPaint.setStyle(Paint.Style.STROKE);
        mHandlePaint.setColor(0xFFE53935);
    }

    public void setCircleTimerListener(CircleTimerListener listener) {
        mListener = listener;
    }

    public int getCurrentTime() {
        return mCurrentTime;
    }

    /**
     * Sets the time in seconds; while the timer runs this is the time left, reported as timing.
     */
    public void setCurrentTime(int seconds) {
        // The time is clamped to 0..3600, so a negative tick shows 0 and anything over an hour
        // shows 3600.
        mCurrentTime = Math.max(0, Math.min(MAX_TIME, seconds));
        invalidate();
        // The change is reported only while started. Before a start, callers show the time
        // themselves.
        if (mStarted && mListener != null) {
            mListener.onTimerTimingValueChanged(mCurrentTime);
        }
    }

    /** Marks the timer as running without reporting a start, for a countdown already under way. */
    public void setStarted(boolean started) {
        mStarted = started;
    }

    public void startTimer() {
        mStarted = true;
        if (mListener != null) {
            mListener.onTimerStart(mCurrentTime);
        }
    }

    public void pauseTimer() {
        mStarted = false;
        if (mListener != null) {
            mListener.onTimerPause(mCurrentTime);
        }
    }

    public void stopTimer() {
        mStarted = false;
        if (mListener != null) {
            mListener.onTimerStop();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // 90% of the half size leaves room for the handle, whose radius is radius/12: its outer
        // edge sits at about 0.975 of the half size.
        float radius = Math.min(cx, cy) * 0.9f;
        mRingPaint.setStrokeWidth(radius / 40f);
        canvas.drawCircle(cx, cy, radius, mRingPaint);
        for (int minute = 0; minute < 60; minute++) {
            // Minus 90 degrees puts minute 0 at twelve o'clock. Every fifth tick is drawn longer.
            double angle = Math.toRadians(minute * 6 - 90);
            float inner = minute % 5 == 0 ? radius * 0.85f : radius * 0.92f;
            canvas.drawLine(cx + (float) Math.cos(angle) * inner, cy + (float) Math.sin(angle) * inner,
                    cx + (float) Math.cos(angle) * radius, cy + (float) Math.sin(angle) * radius, mRingPaint);
        }
        // For example, 900 seconds is 90 degrees, which puts the handle at three o'clock.
        double handle = Math.toRadians(mCurrentTime * 360.0 / MAX_TIME - 90);
        canvas.drawCircle(cx + (float) Math.cos(handle) * radius, cy + (float) Math.sin(handle) * radius,
                radius / 12f, mHandlePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false also drops the rest of the gesture, so no drag can change a running
        // timer.
        if (mStarted || !isEnabled()) {
            return false;
        }
        // Degrees clockwise from twelve o'clock, one minute every 6 degrees.
        double degrees = Math.toDegrees(Math.atan2(event.getX() - getWidth() / 2f, getHeight() / 2f - event.getY()));
        if (degrees < 0) {
            degrees += 360;
        }
        // The angle rounds to the nearest minute: 93 degrees gives 15.5, rounded to 16, which is
        // 960 seconds. 357 degrees gives 60 minutes, so a drag just left of twelve sets a full
        // hour.
        mCurrentTime = (int) Math.round(degrees / 6) * 60;
        invalidate();
        if (mListener != null) {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                mListener.onTimerSetValueChanged(mCurrentTime);
            } else {
                mListener.onTimerSetValueChange(mCurrentTime);
            }
        }
        return true;
    }

    public interface CircleTimerListener {
        /** The time set by dragging, once the finger lifts. */
        void onTimerSetValueChanged(int value);

        /** The time left, each time it changes while the timer runs. */
        void onTimerTimingValueChanged(int value);

        /** The time being set, while the finger drags. */
        void onTimerSetValueChange(int value);

        /**
         * startValue is the seconds on the dial when the timer starts.
         */
        void onTimerStart(int startValue);

        /**
         * pauseValue is the seconds left when the timer pauses.
         */
        void onTimerPause(int pauseValue);

        void onTimerStop();
    }
}
