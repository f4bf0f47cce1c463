/*
 * Draws a three-position volume selector: a gray track with a labelled circle at each level and
 * the level matching state ringed in the highlight colour. Labels and values come from the setters
 * before drawing. Touch splits the width into thirds, stores the chosen level's value and tells
 * the VolumeStateInterface callback the zero-based zone index when the value changes.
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

/**
 * 音量调节
 */

public class StateVolumeView extends View {
    /**
     * 音量等级个数
     * **/
    private int mStateNum=3;
    /**
     * 音量等级字符串
     * **/
    private String[] mStateStrs;
    /**
     * 音量等级值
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
     * Set by onDraw and read when a touch is mapped to a zone; both are 0 before the first draw.
     */
    int width;
    int height;
    private int state = 0;

    public int getVolumeState() {
        return state;
    }

    public String getVolumeStateStr() {
        return String.valueOf(state);
    }

    public void setVolumeState(int state) {
        this.state = state;
        this.invalidate();
    }

    /**
     * Null or empty input keeps the old state but still redraws; non-numeric text makes
     * Integer.valueOf throw.
     */
    public void setVolumeState(String state) {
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

    /**
     * Set through setContext and used whenever a touch changes the value, so it must be set before
     * the user can touch.
     */
    private VolumeStateInterface callback;
    public void setContext(VolumeStateInterface callback){
        this.callback=callback;
    }

    public StateVolumeView(Context context) {
        super(context);
    }

    public StateVolumeView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public StateVolumeView(Context context, AttributeSet attributeSet,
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
        // Stops are spaced evenly inside the side margins; with the default of three levels and
        // width 300 at density 2, step is 100.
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
            // The canvas origin sits on the current stop, so each circle draws at x 0 and the
            // label is centred by -width/2.
            canvas.drawText(mStateStrs[i], -strlen[i] / 2, cy - center, paint);
            // 画圈
            canvas.drawCircle(0, cy, circleRadius, paint);
            canvas.translate(step, 0);
        }
        canvas.restore();// 恢复坐标

        // ///////////////////////////选中状态///////////////////////////
        canvas.save();// 保存坐标
        canvas.translate(margin2side, 0);
        // Second pass: the first stop whose value equals state gets a white fill, a coloured label
        // and a coloured ring.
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

    // //////////////////////////////事件///////////////////////////////////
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

    private void invalidateState(MotionEvent event) {
        // Thirds use integer division, so width 300 splits at 100 and 200. mStates needs at least
        // three entries; the callback gets "0", "1" or "2" for the chosen zone.
        if (event.getX() < width / 3) {
            if (state != mStates[0]) {
                callback.onPickCallBack("0");

            }
            state = mStates[0];
        } else if (event.getX() > width * 2 / 3) {
            if (state != mStates[2]) {
                callback.onPickCallBack("2");
            }
            state = mStates[2];
        } else {
            if (state != mStates[1]) {
                callback.onPickCallBack("1");
            }
            state = mStates[1];
        }
        this.invalidate();
    }

}
