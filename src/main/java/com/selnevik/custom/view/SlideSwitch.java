/*
 * Draws a red pill-shaped on/off slider with an "SOS" thumb and reports committed state changes to
 * an optional listener. onMeasure derives every dimension from the measured width. onTouchEvent
 * stores the finger x and the isUp flag, and onDraw reads them to draw either a resting thumb or
 * one that follows the drag. The state is decided only when the finger lifts.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.module.wdb80.R;
import com.selnevik.utils.Log;

public class SlideSwitch extends View {


    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private TextPaint txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
    private float textWidth;
    private float textHight;
    /**
     * Committed switch state; it changes only on ACTION_UP, so a drag alone never flips it.
     */
    boolean isOn = false;
    float curX = 0;
    /**
     * Latest touch x in view coordinates. The thumb is drawn at lineStart + new_curX, one radius
     * right of the finger; a negative value means the finger went past the left edge.
     */
    float new_curX;
    float radius;// 半径
    float viewWidth; // view的宽度
    float centerY;  //中心Y
    /**
     * The width is split into 10 units: the height is 2 units, and the thumb radius and track
     * inset are 1 unit each.
     */
    final int SCALE = 10;
    float lineWidth;  //中间线的宽度
    float lineStart; //中间线的开始位置
    float lineEnd;  //中间线的结束位置
    private float distance;
    int red = getResources().getColor(R.color.color_e8151f);
    int gray = getResources().getColor(com.selnevik.selnevik.R.color.color_b0000000);

    public SlideSwitch(Context context) {
        super(context);
    }


    public SlideSwitch(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public SlideSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Chooses what onDraw shows. It is false from ACTION_DOWN until the gesture ends, so the thumb
     * follows new_curX; afterwards it is true and the thumb rests at the end given by isOn.
     */
    private boolean  isUp = false;

    /**
     * Returns true for every event, so it keeps receiving MOVE and UP after DOWN. Only UP changes
     * isOn, and the listener runs only when the state actually flips; a null listener is skipped.
     */
    public boolean onTouchEvent(MotionEvent event) {

        super.onTouchEvent(event);


        Log.e("aaaa", "event.getAction() ==" + event.getAction());
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            curX = event.getX();
            new_curX = curX;
            isUp = false;
        } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
            // A cancelled gesture keeps the current state; the thumb snaps back to its end.
            isUp = true;
            postInvalidate();
        } else if (event.getAction() == MotionEvent.ACTION_UP) {

            isUp = true;
            // Uses the last x seen rather than the UP event's own x. Example: width 500 sets the
            // threshold at 250, so a last x of 260 turns the switch on and 250 turns it off.
            if (new_curX > (viewWidth / 2)) { // 打开

                if (!isOn && onStateChangedListener != null) {
                    onStateChangedListener.onStateChanged(true); // 打开回调函数
                }
                isOn = true;
            } else { // 关闭
                if (isOn == true && null != onStateChangedListener) {
                    onStateChangedListener.onStateChanged(false); // 回调函数
                }
                isOn = false;
            }
            postInvalidate();
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            new_curX = event.getX();
            postInvalidate();
        }
        return true;
    }

    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Keeps the parent's width and forces height to width * 2 / 10. Example: width 500 gives
        // height 100, radius 50, lineWidth 100, centerY 50, lineStart 50 and lineEnd 450, so the
        // stroked track is as thick as the thumb.
        setMeasuredDimension(getMeasuredWidth(), getMeasuredWidth() * 2 / SCALE);
        viewWidth = getMeasuredWidth();
        radius = viewWidth / SCALE;
        lineWidth = radius * 2;
        centerY = getMeasuredWidth() / SCALE;
        lineStart = radius;
        lineEnd = radius * 9;


        float fontScale = getContext().getResources().getDisplayMetrics().density;
        txtPaint = new TextPaint(Paint.ANTI_ALIAS_FLAG);
        txtPaint.setTextSize(18 * fontScale);
        txtPaint.setStyle(Paint.Style.STROKE);
        txtPaint.setColor(Color.WHITE);
        txtPaint.setTextAlign(Paint.Align.CENTER);
        textWidth=Layout.getDesiredWidth("SOS",txtPaint);
        Paint.FontMetrics fm = txtPaint.getFontMetrics();
        // Moves the baseline so the text's vertical middle lands on centerY: half the font's full
        // height minus its descent.
        distance = ((fm.bottom - fm.top)/2 - fm.bottom);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Resting drawing: on shows the full track with the thumb at lineEnd, off shows only the
        // thumb at lineStart.
        if (isUp) {
            if (isOn) {
                // 画中间线
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(lineWidth);
                mPaint.setColor(red);
                canvas.drawLine(lineStart, centerY, lineEnd, centerY, mPaint); // 画线

                // 画圆
                // 画左边的圆
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(red);
                canvas.drawCircle(lineStart, centerY, radius, mPaint);// 画圆
                // 画右边的圆
                mPaint.setColor(red);
                canvas.drawCircle(lineEnd, centerY, radius, mPaint);// 画圆
                canvas.drawText("SOS", lineEnd ,
                        centerY +distance, txtPaint);
            } else {
                //画背景球
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(lineWidth);
                mPaint.setStyle(Paint.Style.FILL);

                //画最左边小球
                mPaint.setColor(red);
                canvas.drawCircle(lineStart, centerY, radius, mPaint);
                canvas.drawText("SOS", lineStart ,
                        centerY +distance, txtPaint);
            }


        } else {
            // Drag drawing inside the track. With width 500, new_curX 300 draws the track from 50
            // to 350 and the thumb at 350. Before any touch new_curX is 0, so this branch puts the
            // thumb at lineStart.
            if (new_curX >= 0 && (new_curX + lineStart) < lineEnd) {
                // 画中间线
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(lineWidth);
                mPaint.setColor(red);
                canvas.drawLine(lineStart, centerY, (lineStart + new_curX), centerY, mPaint); // 画线

                // 画圆
                // 画左边的圆
                mPaint.setStyle(Paint.Style.FILL);
                if (new_curX >0){
                    mPaint.setColor(red);
                    canvas.drawCircle(lineStart, centerY, lineWidth/2, mPaint);
                }

                mPaint.setColor(red);
                canvas.drawCircle((lineStart + new_curX), centerY, radius, mPaint);// 画圆
                canvas.drawText("SOS", lineStart + new_curX,
                        centerY +distance, txtPaint);
            }

            if (new_curX < 0) {
                //画背景球
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(lineWidth);
                mPaint.setStyle(Paint.Style.FILL);
                //画最左边小球
                mPaint.setColor(red);
                canvas.drawCircle(lineStart, centerY, radius, mPaint);
                canvas.drawText("SOS", lineStart,
                        centerY +distance, txtPaint);

            }
            // With width 500, new_curX of 400 or more would push the thumb past lineEnd, so it is
            // held there over the full track.
            if ((new_curX + lineStart) >= lineEnd) {


                //画背景球
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(lineWidth);
                //画线条
                mPaint.setColor(red);

                canvas.drawLine(lineStart, centerY, lineEnd, centerY, mPaint); // 画线

                // 画圆
                //最左边小球
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setColor(red);
                canvas.drawCircle(lineStart, centerY, lineWidth/2, mPaint);// 画圆
                //最右边小球
                mPaint.setColor(red);
                canvas.drawCircle(lineEnd, centerY, radius, mPaint);// 画圆
                canvas.drawText("SOS", lineEnd,
                        centerY +distance, txtPaint);
            }


        }
    }


    /**
     * 回调接口
     */
    public interface OnStateChangedListener {
        public void onStateChanged(boolean state);
    }
    OnStateChangedListener onStateChangedListener;
    public void setOnStateChangedListener(OnStateChangedListener onStateChangedListener) {
        this.onStateChangedListener = onStateChangedListener;
    }

}
