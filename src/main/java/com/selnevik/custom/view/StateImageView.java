/*
 * Draws a row of selectable sensitivity levels, each a gray circle on a gray track with a label
 * above, and highlights the stop whose value equals state. The count, labels and values must be
 * supplied through the setters before the first draw. Each touch picks one of three horizontal
 * thirds, stores that level's value and reports "1", "2" or "3" to a k1MotionSettingFragment when
 * the value changes.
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

import com.selnevik.k1.fragment.k1MotionSettingFragment;
import com.selnevik.selnevik.R;

/**
 * 灵敏度
 */

public class StateImageView extends View {
    /**
     * 灵敏度等级个数
     * **/
    private int mStateNum;
    /**
     * 灵敏度等级字符串
     * **/
    private String[] mStateStrs;
    /**
     * 灵敏度等级值
     * **/
    private int[] mStates;

    private Paint paint = new Paint();
    Resources res = getResources();
    private float density = res.getDisplayMetrics().density;
    private int gray = getResources().getColor(R.color.smasnos_cancel_color);
    private int chooseColor = getResources().getColor(R.color.smasnos_mian);
    // 距离左右边的边距
    private float margin2side = 25 * density;
    // 文字大小
    private float textSize = 11 * density;
    private float chooseCirWidth = 2.5f * density;

    /**
     * Cached by onDraw and read by invalidateState; both stay 0 until the first draw.
     */
    int width;
    int height;
    private int state = 0;
    private k1MotionSettingFragment k1MotionSet;

    public int getSensitivityState() {
        return state;
    }

    public String getSensitivityStateStr() {
        return String.valueOf(state);
    }

    public void setSensitivityState(int state) {
        this.state = state;
        this.invalidate();
    }

    /**
     * Null or empty input is ignored without a redraw; other text goes through Integer.valueOf, so
     * non-numeric text throws NumberFormatException.
     */
    public void setSensitivityState(String state) {
        if (state != null && !state.equals("")) {
            this.state = Integer.valueOf(state);
            this.invalidate();
        }
    }

    public void setContext(k1MotionSettingFragment k1MotionSet) {
        this.k1MotionSet = k1MotionSet;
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

    public StateImageView(Context context) {
        super(context);
    }

    public StateImageView(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public StateImageView(Context context, AttributeSet attributeSet, int defStyleAttr) {
        super(context, attributeSet, defStyleAttr);
    }


    @Override
    public void onDraw(Canvas canvas) {
        width = getWidth();
        height = getHeight();
        // Sizes scale with density. At density 2 the circle radius is about 16.7 px and label
        // baselines sit about 32.7 px above the centre line.
        float circleWidth = 50 * density / 6;
        float circleRadius = circleWidth;
        float center = 8 * density + circleRadius;

        float cy = height / 2;
        float stateWidth = width - 2 * margin2side;
        // Stops are spaced evenly between the side margins. Example: width 300 at density 2 gives
        // margin 50 and step 100, so three levels sit at x 50, 150 and 250.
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
            // The canvas is translated to each stop, so x 0 is the circle centre and -width/2
            // centres the label.
            canvas.drawText(mStateStrs[i], -strlen[i] / 2, cy - center, paint);
            // 画圈
            canvas.drawCircle(0, cy, circleRadius, paint);
            canvas.translate(step, 0);
        }
        canvas.restore();// 恢复坐标

        // ///////////////////////////选中状态///////////////////////////
        canvas.save();// 保存坐标
        canvas.translate(margin2side, 0);
        // Second pass over the same positions: the first stop whose value equals state gets a
        // white fill, a coloured label and a coloured ring, then break ends the walk.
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

    /**
     * Draws a yellow 25 px ring at (position, 50) with the shared field paint, not scaled by
     * density.
     */
    public void drawCir(Canvas canvas, int position) {
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(5);
        canvas.drawCircle(position, 50, 25, paint);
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

    private void invalidateState(MotionEvent event) {
        // Zones are thirds of the width, computed with integer division, whatever mStateNum is:
        // width 300 splits at 100 and 200. mStates needs at least three entries, and setContext
        // must be called before a touch changes the value.
        if (event.getX() < width / 3) {
            if (state != mStates[0]) {
                k1MotionSet.onBackIndex("1");
            }
            state = mStates[0];
        } else if (event.getX() > width * 2 / 3) {
            if (state != mStates[2]) {
                k1MotionSet.onBackIndex("3");
            }
            state = mStates[2];
        } else {
            if (state != mStates[1]) {
                k1MotionSet.onBackIndex("2");
            }
            state = mStates[1];
        }
        this.invalidate();
    }
}
