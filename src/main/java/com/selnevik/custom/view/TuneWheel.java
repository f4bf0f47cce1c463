/*
 * Draws a one-day timeline that slides under a fixed center line and turns horizontal drags into a
 * minute value. mValue is the one state shared by touch handling, setPosition and drawing: touches
 * and setPosition clamp it into the day, and onDraw places every minute by its distance from it.
 * The record index only adds colored blocks for the minutes it covers.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;

/**
 * Horizontal 24-hour ruler for SD playback. Its value is a minute of the day (0 to 1439), shown
 * under the middle marker. Dragging the ruler reports each new value to the OnValueChangeListener
 * and the value at release to the OnValueFinishChangeListener. Recorded minutes are painted on
 * the ruler from the record index (one entry per minute: "0" none, "1" and "2" the two record
 * types).
 */
public class TuneWheel extends View {

    public interface OnValueChangeListener {
        void onValueChange(float value);
    }

    public interface OnValueFinishChangeListener {
        void onValueFinishChange(float value);
    }

    public static final int MINUTES_PER_DAY = 24 * 60;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mDensity;
    /** Pixels per minute. */
    private final float mScale;

    private OnValueChangeListener mValueChangeListener;
    private OnValueFinishChangeListener mValueFinishChangeListener;
    /**
     * Never null, because setRecordIndex swaps null for an empty list, so onDraw can read its
     * size.
     */
    private ArrayList<String> mRecordIndex = new ArrayList<String>();
    /**
     * Minute under the center line; fractional while dragging, a whole minute after release.
     */
    private float mValue;
    private float mLastX;
    private boolean mDragging;

    public TuneWheel(Context context) {
        this(context, null);
    }

    public TuneWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = getResources().getDisplayMetrics().density;
        // Two density-independent pixels per minute, so the whole day is about 2,880 dp wide; at
        // density 2 one minute is 4 px.
        mScale = 2 * mDensity;
    }

    public void setValueChangeListener(OnValueChangeListener listener) {
        mValueChangeListener = listener;
    }

    public void setValueFinishChangeListener(OnValueFinishChangeListener listener) {
        mValueFinishChangeListener = listener;
    }

    /**
     * Moves the ruler to the minute of the day; the OnValueChangeListener is told the new value
     * (that is how the time text follows playback).
     */
    public void setPosition(int minuteOfDay) {
        // Out-of-range input is pinned, e.g. 2000 becomes 1439 and -5 becomes 0; an unchanged
        // value neither redraws nor notifies.
        float value = clamp(minuteOfDay);
        if (value != mValue) {
            mValue = value;
            invalidate();
            if (mValueChangeListener != null) {
                mValueChangeListener.onValueChange(mValue);
            }
        }
    }

    public float getValue() {
        return mValue;
    }

    /**
     * One entry per minute of the day; "1" and "2" mark recorded minutes of the two types.
     */
    public void setRecordIndex(ArrayList<String> recordIndex) {
        mRecordIndex = recordIndex == null ? new ArrayList<String>() : recordIndex;
        invalidate();
    }

    private float clamp(float value) {
        return Math.max(0, Math.min(MINUTES_PER_DAY - 1, value));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = (int) (60 * mDensity);
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mLastX = event.getX();
                // Set on every down, so the following up or cancel always reports a finish value,
                // even when nothing moved.
                mDragging = true;
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                return true;
            case MotionEvent.ACTION_MOVE: {
                float x = event.getX();
                // Dragging right lowers the value: with mScale 4 px, a 40 px move to the right
                // subtracts 10 minutes before clamping.
                float value = clamp(mValue - (x - mLastX) / mScale);
                mLastX = x;
                // The listener hears only when the whole minute changes; smaller steps are still
                // kept in mValue so that slow drags add up.
                if ((int) value != (int) mValue) {
                    mValue = value;
                    invalidate();
                    if (mValueChangeListener != null) {
                        mValueChangeListener.onValueChange(mValue);
                    }
                } else {
                    mValue = value;
                }
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Snaps down to the whole minute, e.g. 612.8 becomes 612, before the finish
                    // value is reported.
                    mValue = (int) mValue;
                    invalidate();
                    if (mValueFinishChangeListener != null) {
                        mValueFinishChangeListener.onValueFinishChange(mValue);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        float center = width / 2f;
        // The minute at x is value + (x - center) / scale.
        int first = (int) Math.max(0, Math.floor(mValue - center / mScale));
        int last = (int) Math.min(MINUTES_PER_DAY - 1, Math.ceil(mValue + center / mScale));

        mPaint.setStyle(Paint.Style.FILL);
        // Stops at the end of the record index, so a shorter list leaves later minutes unpainted;
        // each recorded minute is a block one minute wide in the lower part, in one color for type
        // 1 and another for type 2.
        for (int m = first; m <= last && m < mRecordIndex.size(); m++) {
            String type = mRecordIndex.get(m);
            if ("1".equals(type) || "2".equals(type)) {
                mPaint.setColor("1".equals(type) ? 0xff4b8dd8 : 0xfff5a623);
                float x = center + (m - mValue) * mScale;
                canvas.drawRect(x, height * 0.55f, x + mScale, height, mPaint);
            }
        }

        mPaint.setColor(0xff999999);
        mPaint.setStrokeWidth(mDensity);
        mPaint.setTextSize(10 * mDensity);
        mPaint.setTextAlign(Paint.Align.CENTER);
        // Ticks every 10 minutes, starting from the multiple of 10 at or below first; hour ticks
        // are taller and carry a zero-padded label, e.g. minute 540 gives 09:00.
        for (int m = first - first % 10; m <= last; m += 10) {
            if (m < 0) {
                continue;
            }
            float x = center + (m - mValue) * mScale;
            boolean hour = m % 60 == 0;
            canvas.drawLine(x, height * 0.55f, x, height * (hour ? 0.25f : 0.4f), mPaint);
            if (hour) {
                int h = m / 60;
                canvas.drawText((h < 10 ? "0" + h : "" + h) + ":00", x, height * 0.2f, mPaint);
            }
        }

        mPaint.setColor(0xffff3b30);
        mPaint.setStrokeWidth(2 * mDensity);
        // Drawn last, so the center marker lies over the blocks and ticks.
        canvas.drawLine(center, 0, center, height, mPaint);
    }
}
