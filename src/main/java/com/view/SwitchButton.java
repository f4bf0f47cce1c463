/*
 * All drawing happens in onDraw, from the padding box plus isChecked and isEnabled. The
 * constructor clears the inherited drawables, onMeasure supplies a 50 by 30 dp default plus
 * padding, and setChecked adds a redraw.
 */
package com.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off toggle drawn as a rounded track with a round thumb. A tap flips it; setChecked changes
 * it from code. Either way the CompoundButton listener hears of each change.
 */
public class SwitchButton extends CompoundButton {

    private static final String ANDROID_NS = "http://schemas.android.com/apk/res/android";

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SwitchButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mDensity = getResources().getDisplayMetrics().density;
        // Clearing both keeps CompoundButton's default drawables from showing under the custom
        // drawing.
        setBackground(null);
        setButtonDrawable(null);
        // Clickable by default, but an android:clickable given in XML, even false, is left as set.
        if (attrs == null || attrs.getAttributeValue(ANDROID_NS, "clickable") == null) {
            setClickable(true);
        }
        setFocusable(true);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = (int) (50 * mDensity) + getPaddingLeft() + getPaddingRight();
        int h = (int) (30 * mDensity) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float right = getWidth() - getPaddingRight();
        float bottom = getHeight() - getPaddingBottom();
        float height = bottom - top;
        // A corner radius of half the height makes the track ends semicircles and lets the thumb
        // centre sit one radius from either end.
        float radius = height / 2f;
        mRect.set(left, top, right, bottom);
        mPaint.setStyle(Paint.Style.FILL);
        int track = isChecked() ? 0xff4cd964 : 0xffd8d8d8;
        // When disabled, the RGB stays and the alpha becomes 0x80, about half opacity.
        mPaint.setColor(isEnabled() ? track : (track & 0x00ffffff) | 0x80000000);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        float inset = Math.max(1f, 2 * mDensity);
        // For example, unpadded at 100 by 60: the radius is 30, so the thumb centre is at 70 when
        // checked and 30 when not, drawn with radius 30 minus the inset.
        float cx = isChecked() ? right - radius : left + radius;
        mPaint.setColor(0xffffffff);
        canvas.drawCircle(cx, top + radius, radius - inset, mPaint);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        // Forces onDraw to repaint so the track colour and thumb position match the new state.
        invalidate();
    }
}
