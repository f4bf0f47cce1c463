/*
 * Draws a horizontal track with one labeled circle per state. The circle whose entry in the states
 * array equals the current state is highlighted with a white fill, a colored label and a colored
 * ring. Callers must set the count, labels and state values before the first draw, because onDraw
 * indexes both arrays up to the count. A touch picks a state by splitting the width into thirds,
 * mapping left, middle and right to the first three state values, and then redraws.
 */
package com.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class StateImageView extends View{
    private Paint paint = new Paint();
    Resources res = getResources();
    /**
     * Density turns dp sizes into pixels; at density 2 the side margin is 50px and the text size
     * is 22px.
     */
    private float density = res.getDisplayMetrics().density;
    private float margin2side = 25* density;
    private int gray = Color.parseColor("#B8BDCC");
    private int chooseColor = Color.parseColor("#F9B44A");
    private float textSize = 11* density;
    private float chooseCirWidth = 2.5f* density;
    int width;
    int height;
    /**
     * Holds one of the values in mStates, not an index into it.
     */
    private int state = 0 ;
    private String[] mStateStrs;
    private int mStateNum;
    private int[] mStates;

    public StateImageView(Context context) {
        super(context);
    }
    public StateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public StateImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    public int getSensitivityState(){
        return state;
    }
    public String getSensitivityStateStr(){
        return String.valueOf(state);
    }
    public void setSensitivityState(int state){
        this.state = state;
    }
    /**
     * A null or empty string leaves the state unchanged, and non-numeric text throws
     * NumberFormatException.
     */
    public void setSensitivityState(String state){
        if(state!=null&&!state.equals(""))
        this.state = Integer.valueOf(state);
    }
    public void setStateNum(int num){
        this.mStateNum = num;
    }
    public void setStateStrs(String[] strs){
        this.mStateStrs = strs;
    }
    public void setStates(int[] states){
        this.mStates = states;
    }
    @Override
    public void onDraw(Canvas canvas) {
        width = getWidth();
        height = getHeight();

        float y = height / 2;
        float cirRadius = 50* density / 6f;
        // Labels sit 8 dp above the top of a circle whose radius is about 8.33 dp.
        float space2Center =cirRadius+ 8* density;
        float lineWidth = width - margin2side*2;

        float blockNum = mStateNum -1;
        // With width 400, density 2 and three states, lineWidth is 300 and blockWidth is 150, so
        // the circles land at x = 50, 200 and 350.
        float blockWidth = lineWidth / blockNum;
        float[] names2side = new float[mStateNum];

        Paint paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(3* density);
       // 划线
        paint.setColor(gray);
        canvas.drawLine(margin2side, y, width - margin2side, y,paint);
        paint.setColor(gray);
        paint.setTextSize(textSize);
        canvas.save();
        canvas.translate(margin2side, 0);
        for(int i = 0;i< mStateNum;i++){
            names2side[i] =paint.measureText(mStateStrs[i]);
            canvas.drawText(mStateStrs[i],-names2side[i]/2, y-space2Center, paint);
            canvas.drawCircle(0,y,cirRadius,paint);
            canvas.translate(blockWidth, 0);
        }
        canvas.restore();

        canvas.save();
        canvas.translate(margin2side, 0);
        // Translating only past unmatched entries leaves the origin on the matched circle, and the
        // label widths measured in the first pass re-center its text; if nothing matches, nothing
        // is highlighted.
        for(int i = 0;i< mStateNum;i++){
            if(mStates[i] == state){
                paint.setColor(Color.WHITE);
                canvas.drawCircle(0,y,cirRadius,paint);
                paint.setColor(chooseColor);
                paint.setTextSize(textSize);
                canvas.drawText(mStateStrs[i],-names2side[i]/2, y-space2Center, paint);
                // These style changes touch only the local paint, which is rebuilt on every draw.
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(chooseCirWidth);
                canvas.drawCircle(0,y,cirRadius,paint);
                break;
            }else canvas.translate(blockWidth, 0);
        }
        canvas.restore();
    }

    /**
     * Uses the field paint and raw pixel sizes, leaving that paint in stroke style.
     */
    public void drawCir(Canvas canvas, int x){
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(Color.YELLOW);
        paint.setStrokeWidth(5);
        canvas.drawCircle(x, 50, 25, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        switch (event.getAction()) {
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
        }
        // Returning true keeps the view receiving the rest of the gesture.
        return true;

    }

    private void invalidateState(MotionEvent event) {
        // Uses the width from the last draw with integer math; a width of 400 splits at 133 and
        // 266.
        if(event.getX() < width / 3){
            state = mStates[0];
        }
        else if(event.getX() > width * 2/3){
            state =mStates[2];
        }
        else {
            state = mStates[1];
        }
        invalidate();
    }


}
