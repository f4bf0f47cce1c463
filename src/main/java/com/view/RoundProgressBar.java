/*
 * Draws a background circle, a coloured arc whose sweep follows the progress, and the integer
 * percentage centred inside. setProgress clamps the value and requests a redraw; onDraw reads it
 * back through the synchronized getter.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Progress ring with the percentage in its middle.
 */
public class RoundProgressBar extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mOval = new RectF();
    private int mMax = 100;
    private int mProgress;

    public RoundProgressBar(Context context) {
        this(context, null);
    }

    public RoundProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public synchronized int getProgress() {
        return mProgress;
    }

    /**
     * Progress from 0 to 100; values outside are brought inside. May be called from any thread.
     */
    public synchronized void setProgress(int progress) {
        // For example, 150 becomes 100 and -5 becomes 0. postInvalidate queues the redraw on the
        // UI thread, which is why other threads may call this.
        mProgress = Math.max(0, Math.min(mMax, progress));
        postInvalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // 100dp by default; resolveSize keeps it unless the parent sets an exact or smaller size.
        int size = (int) (100 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float density = getResources().getDisplayMetrics().density;
        float ring = 6 * density;
        float size = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The stroke is centred on the circle, so subtracting the whole ring width leaves a
        // half-ring margin. At 300px and density 2, the ring is 12, the radius 138, and the stroke
        // reaches 144.
        float radius = size / 2f - ring;
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(ring);
        mPaint.setColor(0xffdddddd);
        canvas.drawCircle(cx, cy, radius, mPaint);
        mPaint.setColor(0xff4b8dd8);
        mOval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Starts at the top (-90 degrees) and sweeps clockwise: progress 25 gives 90 degrees.
        canvas.drawArc(mOval, -90, 360f * getProgress() / mMax, false, mPaint);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setStrokeWidth(0);
        mPaint.setTextSize(20 * density);
        mPaint.setTextAlign(Paint.Align.CENTER);
        mPaint.setColor(0xff4b8dd8);
        String text = getProgress() * 100 / mMax + "%";
        // ascent is negative and descent positive, so moving the baseline down by half their
        // negated sum centres the text box on cy.
        canvas.drawText(text, cx, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
    }
}
