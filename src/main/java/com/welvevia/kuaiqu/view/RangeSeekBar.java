/*
 * Draws a gray track with a colored span between two round thumbs, and lets each touch gesture
 * drag whichever thumb the finger lands nearer to. Both positions are kept as percentages from 0
 * to 100. Every touch event moves the chosen thumb, reports both percentages to the listener and
 * redraws. When a duration in seconds has been set, each thumb also gets a label with its time.
 */
package com.welvevia.kuaiqu.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 两个滑块的时间范围条，滑块位置按百分比(0..100)回调
 */
public class RangeSeekBar extends View {

    public interface OnRangeChangeListener {
        void onRangeChange(double startPercent, double endPercent);
    }

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Thumb radius in pixels, ten density-independent units. The track is inset by this much at
     * both ends, so a thumb at 0 or 100 is drawn fully inside the view.
     */
    private final float mThumbRadius;
    /**
     * onTouchEvent keeps 0 <= mLeft <= mRight <= 100: every touch is clamped, and each thumb stops
     * at the other.
     */
    private double mLeft = 0, mRight = 100;
    private boolean mDragLeft;
    private int mDuration;
    private int mProgressColor = Color.RED;
    private OnRangeChangeListener mListener;

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The label text size is set from the radius, at one and a half times it.
        mThumbRadius = 10 * getResources().getDisplayMetrics().density;
        mPaint.setTextSize(3 * mThumbRadius / 2);
    }

    public void setCurrentVideoDuration(int seconds) {
        mDuration = seconds;
        invalidate();
    }

    public void setProgressColor(int color) {
        mProgressColor = color;
        invalidate();
    }

    public void setOnRangeChangeListener(OnRangeChangeListener listener) {
        mListener = listener;
    }

    private float toX(double percent) {
        // Maps a percentage onto the inset track. With width 220 and radius 10, 50 gives 10 + 50 *
        // 200 / 100 = 110.
        return (float) (mThumbRadius + percent * (getWidth() - 2 * mThumbRadius) / 100);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        mPaint.setColor(Color.LTGRAY);
        mPaint.setStrokeWidth(mThumbRadius / 2);
        canvas.drawLine(toX(0), y, toX(100), y, mPaint);
        mPaint.setColor(mProgressColor);
        canvas.drawLine(toX(mLeft), y, toX(mRight), y, mPaint);
        canvas.drawCircle(toX(mLeft), y, mThumbRadius, mPaint);
        canvas.drawCircle(toX(mRight), y, mThumbRadius, mPaint);
        if (mDuration > 0) {
            mPaint.setColor(Color.DKGRAY);
            // Seconds are truncated, not rounded: 33.3% of 60 s is 19.98, which shows as 19s.
            canvas.drawText((int) (mLeft * mDuration / 100) + "s", toX(mLeft), y - mThumbRadius, mPaint);
            canvas.drawText((int) (mRight * mDuration / 100) + "s", toX(mRight), y - mThumbRadius, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The inverse of toX, so a touch outside the track clamps to 0 or 100.
        double percent = (event.getX() - mThumbRadius) * 100 / (getWidth() - 2 * mThumbRadius);
        percent = Math.max(0, Math.min(100, percent));
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The thumb is chosen once per gesture, by which side of the midpoint the finger lands
            // on. With thumbs at 20 and 60, a touch at 30 takes the left one, and later moves keep
            // dragging it.
            mDragLeft = percent < (mLeft + mRight) / 2;
        }
        if (mDragLeft) {
            mLeft = Math.min(percent, mRight);
        } else {
            mRight = Math.max(percent, mLeft);
        }
        if (mListener != null) {
            // The listener fires on every event of the gesture, the final up included, not only
            // when the finger lifts.
            mListener.onRangeChange(mLeft, mRight);
        }
        invalidate();
        return true;
    }
}
