/*
 * Draws a five-level selector: a gray track, a circle and label at each stop, and the stop whose
 * value matches state ringed in the highlight colour. Count, labels and values come from the
 * setters and are read by onDraw and invalidateState. A touch picks the stop nearest its x, stores
 * that stop's value and sends "1" to "5" to the PealLengStateInterface receiver when the value
 * changes.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnevik.selnevik.R;

public class StatePealLenghtView extends View {



    /**
     * 等级个数
     * **/
    private int mStateNum;
    /**
     * 等级字符串
     * **/
    private String[] mStateStrs;
    /**
     * 等级值
     * **/
    private int[] mStates;

    private Paint paint = null;
    Resources res = getResources();
    float density = res.getDisplayMetrics().density;
    private int gray = getResources().getColor(R.color.smasnos_cancel_color);
    private int chooseColor = getResources().getColor(R.color.smasnos_mian);
    // 距离左右边的边距
    private float margin2side = 25 * density;
    // 文字大小
    private float textSize = 11 * density;
    /**
     * Ring stroke in raw pixels, not scaled by density.
     */
    private int chooseCirWidth = 5;

    /**
     * Filled in by onDraw; invalidateState reads width, so zones depend on the last drawn size.
     */
    private int width;
    private int height;
    private int state = 0;
    private PealLengStateInterface K1WirelessSirenSet;

    public int getPealState() {
        return state;
    }

    public String getPealStateStr() {
        return String.valueOf(state);
    }

    public void setPealState(int state) {
        this.state = state;
        this.invalidate();
    }

    /**
     * Null or empty input leaves state unchanged but still redraws; non-numeric text makes
     * Integer.valueOf throw.
     */
    public void setPealState(String state) {
        if (state != null && !state.equals("")) {
            this.state = Integer.valueOf(state);
        }
        this.invalidate();
    }

    public void setStateNum(int mStateNum) {
        this.mStateNum = mStateNum;
    }

    public void setStateStrs(String[] mStateStrs) {
        this.mStateStrs = mStateStrs;
    }

    public void setStates(int[] mStates) {
        this.mStates = mStates;
    }

    public void setContext(PealLengStateInterface K1WirelessSirenSet) {
        this.K1WirelessSirenSet = K1WirelessSirenSet;
    }

    public StatePealLenghtView(Context context) {
        super(context);
    }

    public StatePealLenghtView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public StatePealLenghtView(Context context, AttributeSet attributeSet,
                               int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }

    @Override
    public void onDraw(Canvas canvas) {
        width = getWidth();
        height = getHeight();
        float circleWidth = 50 * density / 6;
        float circleRadius = circleWidth;
        float center = 8 * density + circleRadius;

        float cy = height / 2;
        float stateWidth = width - 2 * margin2side;
        // Evenly spaced stops: mStateNum must be at least 2, and the label and value arrays need
        // at least mStateNum entries.
        float step = stateWidth / (mStateNum - 1);
        Paint paint = new Paint();
        paint.setAntiAlias(true);

        // 画字符串宽度
        float[] strlen = new float[mStateNum];

        // 画线
        paint.setStrokeWidth(3 * density);


        paint.setColor(gray);
        canvas.drawLine(margin2side, cy, width - margin2side, cy, paint);

        // 画文字
        paint.setColor(gray);
        paint.setTextSize(textSize);
        canvas.save();// 保存坐标
        canvas.translate(margin2side, 0);
        for (int i = 0; i < mStateNum; i++) {
            strlen[i] = paint.measureText(mStateStrs[i]);
            // Each translate moves the origin to the next stop, so circles draw at x 0 and
            // -width/2 centres the label.
            canvas.drawText(mStateStrs[i], -strlen[i] / 2, cy - center, paint);
            // 画圈
            canvas.drawCircle(0, cy, circleRadius, paint);
            canvas.translate(step, 0);
        }
        canvas.restore();// 恢复坐标

        // ///////////////////////////选中状态///////////////////////////
        canvas.save();// 保存坐标
        canvas.translate(margin2side, 0);
        // Only the first stop whose value equals state is redrawn, in white, with a coloured label
        // and a ring; if no value matches, nothing is highlighted.
        for (int i = 0; i < mStateNum; i++) {
            if (mStates[i] == state) {
                paint.setColor(Color.WHITE);
                canvas.drawCircle(0, cy, circleRadius, paint);

                paint.setColor(chooseColor);
                paint.setTextSize(textSize);
                canvas.drawText(mStateStrs[i], -strlen[i] / 2, cy - center,
                        paint);


                // 空心圆
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(chooseCirWidth);
                canvas.drawCircle(0, cy, circleRadius, paint);
                break;
            }
            canvas.translate(step, 0);
        }
        canvas.restore();// 恢复坐标

    }

    // //////////////////////////////事件///////////////////
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                invalidateState(event);
                break;

            case MotionEvent.ACTION_MOVE:
                invalidateState(event);
                break;


            case MotionEvent.ACTION_UP:
                invalidateState(event);
                break;

            case MotionEvent.ACTION_CANCEL:
                invalidateState(event);
                break;

            default:
                break;
        }

        return true;
    }
    // 根据触摸位置选择等级
    private void invalidateState(MotionEvent event) {
        //去掉边距后的宽度
        float stateWidth = width - 2 * margin2side;
        //每段宽度
        float step = stateWidth/(mStateNum-1);
        // Each boundary lies halfway between two stops. Example: width 600 at density 2 gives
        // margin 50 and step 125, stops at 50, 175, 300, 425, 550 and boundaries at 112.5, 237.5,
        // 362.5, 487.5.
        float deletWidth = step/2;
        float onePart= margin2side + deletWidth;
        float towPart= onePart + step;
        float threePart= towPart + step;
        float fourPart= threePart + step;

        float x = event.getX();
        // Separate ifs with strict comparisons: an x exactly on a boundary matches no zone and
        // state stays unchanged. mStates must hold five entries.
        if (x < onePart) {
            if (state != mStates[0]) {
                K1WirelessSirenSet.onPealCallBack("1");
            }
            state = mStates[0];
        }

        if (onePart <x && x < towPart ) {
            if (state != mStates[1]) {
                K1WirelessSirenSet.onPealCallBack("2");
            }
            state = mStates[1];
        }

        if (towPart <x && x < threePart ) {
            if (state != mStates[2]) {
                K1WirelessSirenSet.onPealCallBack("3");
            }
            state = mStates[2];
        }

        if (threePart <x && x < fourPart) {
            if (state != mStates[3]) {
                K1WirelessSirenSet.onPealCallBack("4");
            }
            state = mStates[3];
        }

        if (fourPart <x) {
            if (state != mStates[4]) {
                K1WirelessSirenSet.onPealCallBack("5");
            }
            state = mStates[4];
        }

        this.invalidate();
    }
}
