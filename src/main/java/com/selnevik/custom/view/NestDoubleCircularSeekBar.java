/*
 * Draws a ring with two draggable dots and a gradient arc that runs clockwise from the first dot
 * to the second, and turns each dot's position into a Celsius or Fahrenheit temperature for
 * listeners. The shared state is the pair of progress values (0..max_progress, default 80).
 * initposition turns them into angles measured clockwise from the top and into dot coordinates,
 * onDraw reads those, and onTouchEvent writes them back from the finger's angle. Positions depend
 * on the measured width, so onMeasure and each public setter rebuild them. The four table methods
 * convert between progress 9..71 and either 9..32 °C in half-degree steps or 48..90 °F in whole
 * degrees.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class NestDoubleCircularSeekBar extends View {
    /**
     * The two colors of the SweepGradient on the selected arc; onMeasure rebuilds the shader
     * around the view centre.
     */
    private final int arrColorCircle[] = new int[]{0xfff7b454, 0xffec5a20};

    //圆弧的厚度r
    private float ring_width;
    //圆弧的背景色
    private int bottom_color;
    //小圆的颜色
    private int circle_color;
    //滑动的颜色
    private int slide_color;
    private Paint circle_Paint;
    //是滑动Paint
    private Paint select_Paint;
    /**
     * Distance from the centre to the middle of the stroke, set in initposition as (measured width
     * − left and right padding − ring_width) / 2; e.g. a 600-pixel width, no padding and a
     * 60-pixel ring give 270.
     */
    private float ring_Radius;
    /**
     * Degrees per radian (180/π), used to turn Math.acos results into degrees.
     */
    private static final double RADIAN = 57.29577951308232;
    /**
     * Both angles are in degrees, measured clockwise from 12 o'clock over 0..360; cur_Angle
     * belongs to dot 1 and cur_Angle2 to dot 2.
     */
    private double cur_Angle, cur_Angle2;//两个角度用于区的计算
    /**
     * Progress that stands for a full turn: an angle is progress / max_progress · 360.
     */
    private int max_progress;
    /**
     * Progress of dot 1 and dot 2; the touch handler only accepts moves that keep cur_progress
     * below cur_progress2.
     */
    private int cur_progress, cur_progress2;
    /**
     * Fill paints for dot 1 (circle_color) and dot 2 (slide_color).
     */
    private Paint dot1, dot2;
    private int main_width;
    /**
     * Pixel centres of dot 1 and dot 2, derived from the angles and ring_Radius.
     */
    private float mWheelCurX, mWheelCurY, mWheelCurX2, mWheelCurY2;
    private Context context;

    /**
     * The order matters: initPaints reads ring_width and the colors, so initAttrs has to run
     * first.
     */
    public NestDoubleCircularSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initAttrs(attrs, defStyle);
        initPadding();
        initPaints();
    }

    public NestDoubleCircularSeekBar(Context context) {
        this(context, null);
    }
    public NestDoubleCircularSeekBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Defaults are max 80 and progress 20 and 52, which is 90° and 234° on the ring; progress
     * above max is clamped down to max, while values below zero are kept as given.
     */
    private void initAttrs(AttributeSet attrs, int defStyle) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.Cricle_slide, defStyle, 0);
        max_progress = typedArray.getInt(R.styleable.Cricle_slide_max_progress, 80);
        cur_progress = typedArray.getInt(R.styleable.Cricle_slide_cur_progress, 20);
        cur_progress2 = typedArray.getInt(R.styleable.Cricle_slide_cur_progress2, 52);
        if (cur_progress > max_progress) {
            cur_progress = max_progress;
        }

        if (cur_progress2 > max_progress) {
            cur_progress2 = max_progress;
        }

        // Default ring width, the SystemUtility.dip2px result for 30.
        main_width = SystemUtility.dip2px(MainApplication.getInstance(),30);
        // The ring width is read as a plain float attribute and falls back to main_width.
        ring_width = typedArray.getFloat(R.styleable.Cricle_slide_ring_width, main_width);
        bottom_color = typedArray.getColor(R.styleable.Cricle_slide_bottom_color, getColor(R.color.nest_bg));
        circle_color = typedArray.getColor(R.styleable.Cricle_slide_circle_color, getColor(com.module.base.R.color.white));
        slide_color=typedArray.getColor(R.styleable.Cricle_slide_slide_color,getColor(com.module.base.R.color.white));
        typedArray.recycle();
    }

    /**
     * The arc paint and the background paint share the stroke width ring_width, while the dots are
     * filled; this first gradient is centred at (0,0) and onMeasure replaces it.
     */
    private void initPaints() {
        circle_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circle_Paint.setAntiAlias(true);
        circle_Paint.setColor(bottom_color);
        circle_Paint.setStyle(Paint.Style.STROKE);
        circle_Paint.setStrokeWidth(ring_width);

        select_Paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        select_Paint.setShader(new SweepGradient(0, 0, arrColorCircle, null));
        select_Paint.setAntiAlias(true);
        select_Paint.setStyle(Paint.Style.STROKE);
        select_Paint.setStrokeWidth(ring_width);

        dot1 = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot1.setColor(circle_color);
        dot1.setAntiAlias(true);
        dot1.setStyle(Paint.Style.FILL);

        dot2 = new Paint(Paint.ANTI_ALIAS_FLAG);
        dot2.setColor(slide_color);
        dot2.setAntiAlias(true);
        dot2.setStyle(Paint.Style.FILL);

    }

    /**
     * Applies the largest of the six padding values to every side, so the ring stays centred; e.g.
     * left 10 and top 24 give 24 on all sides. Start and end padding are only read on API 17 and
     * above, otherwise they count as 0.
     */
    private void initPadding() {

        int left = getPaddingLeft();
        int top = getPaddingTop();
        int right = getPaddingRight();
        int bottom = getPaddingBottom();
        int start = 0;
        int end = 0;
        if (Build.VERSION.SDK_INT >= 17) {
            start = getPaddingStart();
            end = getPaddingEnd();
        }
        int padding =Math.max(left, Math.max(top, Math.max(right, Math.max(bottom, Math.max(start, end)))));

        setPadding(padding, padding, padding, padding);
    }

    private float getDimen(int res) {
        return getResources().getDimension(res);
    }

    private int getColor(int res) {
        int color;
        if (Build.VERSION.SDK_INT >= 23) {
            color = getContext().getResources().getColor(res);
        } else {
            color = getContext().getResources().getColor(res);
        }
        return color;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        int size = SystemUtility.dip2px(MainApplication.getInstance(), 280);

        setMeasuredDimension(size, size);
        // The shader's centre has to be size/2, the same centre that the dot math uses, so it is
        // rebuilt for the final size.
        select_Paint.setShader(new SweepGradient(size / 2f, size / 2f, arrColorCircle, null));

        // Angles and dot positions are rebuilt from the progress values on every measure.
        initposition();

    }
    /**
     * v = −cos(angle) is the vertical unit offset from the centre: −1 at the top and +1 at the
     * bottom. With the defaults (20 and 52 of 80), 90° gives v ≈ 0 on the right side and 234°
     * gives v ≈ 0.588 at the lower left. Before the first measure the width is 0, and onMeasure
     * calls this again.
     */
    private void initposition() {
        double a = cur_progress / (double) max_progress * 360;
        double a2 = cur_progress2 / (double) max_progress * 360;
        cur_Angle = a;
        cur_Angle2 = a2;
        double v = -Math.cos(Math.toRadians(a));
        double v2 = -Math.cos(Math.toRadians(a2));
        ring_Radius = (getMeasuredWidth() - getPaddingLeft() - getPaddingRight() - ring_width) / 2;
        MakeCurPosition(v);
        MakeCurPosition2(v2);
    }

    /**
     * 计算点1位置
     *
     * @param v
     */
    private void MakeCurPosition(double v) {
        // Both coordinates come from cur_Angle and v, so callers set the angle before passing a
        // matching v.
        mWheelCurX = calcXLocationInWheel(cur_Angle, v);
        mWheelCurY = calcYLocationInWheel(v);
    }

    /**
     * 计算点2位置
     *
     * @param v
     */
    private void MakeCurPosition2(double v) {
        mWheelCurX2 = calcXLocationInWheel(cur_Angle2, v);
        mWheelCurY2 = calcYLocationInWheel(v);
    }

    /**
     * sqrt(1 − v²) is the size of the horizontal offset, and the angle supplies its sign: under
     * 180° the dot sits right of centre, otherwise left. E.g. 234° with v ≈ 0.588 gives sqrt(1 −
     * 0.345) ≈ 0.809, so x = centre − 0.809·R; getMeasuredWidth()/2 is integer division.
     */
    private float calcXLocationInWheel(double gradientAngle, double v) {
        float xLocation;
        if (gradientAngle < 180) {
            xLocation = (float) (getMeasuredWidth() / 2 + Math.sqrt(1 - v * v) * ring_Radius);
        } else {
            xLocation = (float) (getMeasuredWidth() / 2 - Math.sqrt(1 - v * v) * ring_Radius);
        }
        return xLocation;
    }

    /**
     * The width is also used as the vertical centre, which works because onMeasure makes the view
     * square; v = −1 puts the dot at the top edge of the stroke's centre line.
     */
    private float calcYLocationInWheel(double v) {
        return getMeasuredWidth()/2 + (float) v * ring_Radius;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The oval is inset by padding plus half a stroke, so its centre line has the same radius
        // as ring_Radius and the stroke stays inside the padding.
        float left = getPaddingLeft() + ring_width / 2;
        float top = getPaddingTop() + ring_width / 2;
        float right = canvas.getWidth() - getPaddingRight() - ring_width / 2;
        float bottom = canvas.getHeight() - getPaddingBottom() - ring_width / 2;
        //画渐变即扇形
        int outWidth = (canvas.getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        float radius = ring_width;
        // begin is a Canvas start angle (0 at 3 o'clock, clockwise), so the ring's top-based
        // angles get −90; stop is the sweep length.
        float begin = 0f, stop = 0f;
        Log.i("TAG", "第一个的角度=" + cur_Angle);
        Log.i("TAG", "第一个的角度2=" + cur_Angle2);
        // When dot 1 is past dot 2, the arc wraps from dot 1 through the top to dot 2; e.g. 270°
        // and 90° give begin −90−90 = −180 (9 o'clock) and sweep 90+90 = 180.
        if (cur_Angle>180&&cur_Angle>cur_Angle2){
            begin = (float) (-Math.abs(cur_Angle - 360) - 90);
            stop = (float) Math.abs(Math.abs(cur_Angle - 360) + cur_Angle2);
            Log.i("TAG", "begin=" + begin);
            Log.i("TAG", "stop=" + stop);
        }else{
           // The same wrap for dot 1 at 180° or less: e.g. 150° and 60° give begin 60 and sweep
           // 360 − 90 = 270, ending at dot 2.
           if (cur_Angle>cur_Angle2){
               begin=(float)cur_Angle-90;
               stop=(float)(360-(cur_Angle-cur_Angle2));
           }else{
               // Normal order, where the sweep is the gap between the dots: the defaults 90° and
               // 234° give begin 0 and sweep 144.
               begin=(float)cur_Angle-90;
               stop=(float)Math.abs((cur_Angle-cur_Angle2));
           }
        }
        canvas.drawArc(new RectF(left, top, right, bottom), begin, stop, false, select_Paint);
        // The dot radius is half a stroke plus 5 pixels, so a dot covers the ring's width; dot 2
        // is drawn last and lies on top where the two meet.
        canvas.drawCircle(mWheelCurX, mWheelCurY, ring_width / 2 + 5, dot1);
        canvas.drawCircle(mWheelCurX2, mWheelCurY2, ring_width / 2 + 5, dot2);

        Log.i("TAG", "锚点1Y" + mWheelCurY + "锚点1X" + mWheelCurX);
        Log.i("TAG", "锚点2Y" + mWheelCurY2 + "锚点1X" + mWheelCurX2);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        // The grabbed dot is chosen anew for every event from the 100-pixel boxes, not remembered
        // from ACTION_DOWN. A dot follows only while each move lands within 100 pixels of where it
        // was last placed. Dot 2 is tested first, so it wins when both boxes hold the point.
        int is_move_dot = 0;//1为1号小圆点滑动，2为2号小圆点滑动
        if (isMovedot2(x, y)) {
            is_move_dot = 2;
        } else if (isMovedot1(x, y)) {
            is_move_dot = 1;
        }
        // On release, the last stored value is reported only if the finger lifts inside a dot's
        // box; the event is consumed either way.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            //松手时
            if (is_move_dot == 1) {
                if (changeListener != null) {
                    changeListener.onChangedFinsh(this,cu_value1);
                }
            } else if (is_move_dot == 2) {
                if (changeListener2 != null) {
                    changeListener2.onChangedFinsh(this,cu_value2);
                }
            }
            return true;

        } else if (event.getAction() == MotionEvent.ACTION_MOVE || isMovedot1(x, y) || isMovedot2(x, y)) {
            // This branch also takes an ACTION_DOWN near a dot, so a tap already moves that dot to
            // the finger's angle.
            Log.i("TAG", "进入X=" + x + "进入Y=" + y);
            float v = calculateCos(x, y);
            double angle;
            // acos(v) is 0° at the bottom and 180° at the top, so the right half uses 180 − acos
            // and the left half 180 + acos; e.g. a point straight right has v = 0 and gets 90°,
            // and straight left gets 270°.
            if (x < getWidth() / 2) {
                angle = 180 + (RADIAN * Math.acos(v));
            } else {
                angle = 180 - (RADIAN * Math.acos(v));
            }
            // With max 80, rounding puts the accepted range between about 38.25° and 321.75°, so a
            // band of about 76.5° around the top is refused. A touch exactly at the centre yields
            // NaN, which rounds to 0 and is refused too.
            int currentValue = getSelectedValue(angle);
            // Progress outside the window (9..71 in both units) is consumed
            // without moving any dot.
            if (is_Temp_C){
                if (currentValue<9||currentValue>71){
                    return true;
                }
            }else{
                if (currentValue<9||currentValue>71){
                    return true;
                }
            }
            if (is_move_dot == 1) {
                // Dot 1 must stay strictly below dot 2's progress, so the two can never swap.
                if (currentValue >= cur_progress2) {
                    return true;
                } else {
                    // The angle stays at the raw finger angle, so the dot moves smoothly, while
                    // the progress is the rounded value. v comes from the same touch, so the dot
                    // lands on the ring in the finger's direction even when the finger is off the
                    // ring.
                    cur_Angle = angle;
                    cur_progress = getSelectedValue(cur_Angle);
                    MakeCurPosition(v);
                    if (changeListener != null) {
                        // cu_value1 is updated only when a listener is set; the table matches the
                        // current unit, e.g. progress 52 gives 24.5 °C or 77 °F.
                        float temp_c = is_Temp_C?C_isCheckValue(cur_progress):F_isCheckValue(cur_progress);
                        cu_value1 = temp_c;
                        changeListener.onChanged(this, cu_value1);
                    }
                }
            } else if (is_move_dot == 2)   {
                //小圆点2
                if (currentValue <= cur_progress) {
                    // Dot 2 may not reach or go below dot 1's progress.
                    return true;
                } else {
                    cur_Angle2 = angle;
                    cur_progress2 = getSelectedValue(cur_Angle2);
                    MakeCurPosition2(v);
                    if (changeListener2 != null) {
                        float temp_c = is_Temp_C?C_isCheckValue(cur_progress2):F_isCheckValue(cur_progress2);
                        cu_value2 = temp_c;
                        changeListener2.onChanged(this, cu_value2);
                    }
                }
            }
            this.invalidate();
            return true;
        }
        // Events far from both dots that are not ACTION_UP or ACTION_MOVE go to View's default
        // handling; if that returns false for ACTION_DOWN, the rest of the gesture is not
        // delivered to this view.
        return super.onTouchEvent(event);
    }

    /**
     * The hit test is a square of 100 raw pixels each way, not scaled by density; a dot at
     * (500,300) accepts x strictly between 400 and 600 and y strictly between 200 and 400.
     */
    private boolean isMovedot1(float x, float y) {
        //判断是否为第一个锚点
        float abs_x = Math.abs(mWheelCurX - x);
        float abs_y = Math.abs(mWheelCurY - y);
        if (abs_x < 100 && abs_y < 100) {
            return true;
        } else {
            return false;
        }
    }

    private boolean isMovedot2(float x, float y) {
        //判断是否为第二个锚点
        float abs_x2 = Math.abs(mWheelCurX2 - x);
        float abs_y2 = Math.abs(mWheelCurY2 - y);
        if (abs_x2 < 100 && abs_y2 < 100) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns the vertical part of the unit vector from the centre to the point: −1 straight up,
     * +1 straight down and 0 on the horizontal line, whatever the distance. At the centre itself
     * the length is zero and the result is NaN.
     */
    private float calculateCos(float x, float y) {
        float standardX = x - getWidth() / 2;
        float standardY = y - getHeight() / 2;
        return standardY / (float) Math.sqrt(standardX * standardX + standardY * standardY);
    }

    /**
     * Rounds max·angle/360 to the nearest integer, halves rounding up; e.g. 234° with max 80 gives
     * 52 and 90° gives 20.
     */
    private int getSelectedValue(double angle) {
        return Math.round(max_progress * ((float) angle / 360));
    }

    /**
     * onChanged fires on each accepted move and onChangedFinsh on release; newValue is a
     * temperature in the current unit, not raw progress.
     */
    public interface OnSeekBarChangeListener {
        void onChanged(NestDoubleCircularSeekBar cirView, float newValue);

        void onChangedFinsh(NestDoubleCircularSeekBar cirView, float newValue);
    }

    /**
     * changeListener serves dot 1 and changeListener2 serves dot 2.
     */
    private OnSeekBarChangeListener changeListener;
    private OnSeekBarChangeListener changeListener2;
     /**
      * Last temperature sent for each dot; onChangedFinsh sends it again on release.
      */
     float cu_value1;
     float cu_value2;
    public void setOnSeekBarChangeListener(
            OnSeekBarChangeListener listener) {
        this.changeListener = listener;
    }
    public void setOnSeekBarChangeListener2(
            OnSeekBarChangeListener listener) {
        this.changeListener2 = listener;
    }
    /**
     * Stores raw progress and rebuilds the angles and dot positions from it.
     */
    public void initRadian(int radian1,int radian2){
        // The values are stored without clamping or an order check, while onTouchEvent compares
        // new progress against the other dot.
        this.cur_progress = radian1;
        this.cur_progress2 = radian2;
        initposition();
        invalidate();
    }

    /**
     *
     * @param temp 制冷温度
     */
    public void setCoolPragress(float temp){
        // The unit is taken from is_Temp_C at call time, and the Fahrenheit path truncates, so
        // 72.9 becomes 72 and then progress 45. Only dot 1 moves, and no listener is called.
        this.cur_progress =  is_Temp_C?C_isSeekBarValue(temp):F_isSeekBarValue((int)temp);
        initposition();
        invalidate();
    }
    /**
     * Defaults to Celsius. Changing it moves no dot and converts no stored value; it only picks
     * the table for later conversions.
     */
    private boolean is_Temp_C=true;
    public void setIs_Temp_C(boolean is_Temp_C){
        this.is_Temp_C=is_Temp_C;
    }
    /**
     * @param temp  制热温度
     */
    public void setHeatPragress(float temp){
        // Same as setCoolPragress but for dot 2; e.g. 24.5 °C gives progress 52, the default
        // position.
        this.cur_progress2 = is_Temp_C?C_isSeekBarValue(temp):F_isSeekBarValue((int)temp);
        initposition();
        invalidate();
    }




   /**
    * 进度 -> 摄氏温度
    */
   private float C_isCheckValue(int progress){
       // Progress of 9 or less gives 9.0 and progress above 70 gives 32.0; in between, every one
       // or two units add half a degree, e.g. 17 and 18 both give 13.0 and 52 gives 24.5.
       float temp=9;
       if (progress>9) {
           if (progress > 9 && progress <= 10) {
               temp = 9.5f;
           } else if (progress > 10 && progress <= 11) {
               temp = 10.0f;
           } else if (progress > 11 && progress <= 12) {
               temp = 10.5f;
           } else if (progress > 12 && progress <= 13) {
               temp = 11.0f;
           } else if (progress > 13 && progress == 14) {
               temp = 11.5f;
           } else if (progress > 14 && progress <= 15) {
               temp = 12.0f;
           } else if (progress > 15 && progress <= 16) {
               temp = 12.5f;
           } else if (progress > 16 && progress <= 18) {
               temp = 13.0f;
           } else if (progress > 18 && progress <= 19) {
               temp = 13.5f;
           } else if (progress > 19 && progress <= 21) {
               temp = 14.0f;
           } else if (progress > 21 && progress <= 22) {
               temp = 14.5f;
           } else if (progress > 22 && progress <= 24) {
               temp = 15.0f;
           } else if (progress > 24 && progress <= 25) {
               temp = 15.5f;
           } else if (progress > 25 && progress <= 27) {
               temp = 16.0f;
           } else if (progress > 27 && progress <= 28) {
               temp = 16.5f;
           } else if (progress > 28 && progress <= 30) {
               temp = 17.0f;
           } else if (progress > 30 && progress <= 31) {
               temp = 17.5f;
           } else if (progress > 31 && progress <= 33) {
               temp = 18.0f;
           } else if (progress > 33 && progress <= 34) {
               temp = 18.5f;
           } else if (progress > 34 && progress <= 36) {
               temp = 19.0f;
           } else if (progress > 36 && progress <= 37) {
               temp = 19.5f;
           } else if (progress > 37 && progress <= 39) {
               temp = 20.0f;
           } else if (progress > 39 && progress <= 40) {
               temp = 20.5f;
           } else if (progress > 40 && progress <= 42) {
               temp = 21.0f;
           } else if (progress > 42 && progress <= 43) {
               temp = 21.5f;
           } else if (progress > 43 && progress <= 45) {
               temp = 22.0f;
           } else if (progress > 45 && progress <= 46) {
               temp = 22.5f;
           } else if (progress > 46 && progress <= 48) {
               temp = 23.0f;
           } else if (progress > 48 && progress <= 49) {
               temp = 23.5f;
           } else if (progress > 49 && progress <= 51) {
               temp = 24.0f;
           } else if (progress > 51 && progress <= 52) {
               temp = 24.5f;
           } else if (progress > 52 && progress <= 54) {
               temp = 25.0f;
           } else if (progress > 54 && progress <= 55) {
               temp = 25.5f;
           } else if (progress > 55 && progress <= 57) {
               temp = 26.0f;
           } else if (progress > 57 && progress <= 58) {
               temp = 26.5f;
           } else if (progress > 58 && progress <= 60) {
               temp = 27.0f;
           } else if (progress > 60 && progress <= 61) {
               temp = 27.5f;
           } else if (progress > 61 && progress <= 63) {
               temp = 28.0f;
           } else if (progress > 63 && progress <= 64) {
               temp = 28.5f;
           } else if (progress > 64 && progress <= 65) {
               temp = 29.0f;
           } else if (progress > 65 && progress <= 66) {
               temp = 29.5f;
           } else if (progress > 66 && progress <= 67) {
               temp = 30.0f;
           } else if (progress > 67 && progress <= 68) {
               temp = 30.5f;
           } else if (progress > 68 && progress <= 69) {
               temp = 31.0f;
           } else if (progress > 69 && progress <= 70) {
               temp = 31.5f;
           } else if (progress > 70 ) {
               temp = 32.0f;
           }
       }
       return temp;
   }


    /**
     * 进度 -> 华氏温度
     */
    private float F_isCheckValue(int progress){
        //48-90
        int temp=48;
        // Returns whole degrees 48..90 as a float: progress of 9 or less gives 48 and above 70
        // gives 90; e.g. 14 gives 52 and 45 gives 72.
        if (progress>9) {
            if (progress > 9 && progress <= 10) {
                temp = 49;
            } else if (progress > 10 && progress <= 11) {
                temp = 50;
            } else if (progress > 11 && progress <= 13) {
                temp = 51;
            } else if (progress > 13 && progress <= 14) {
                temp = 52;
            } else if (progress > 14 && progress <= 16) {
                temp = 53;
            } else if (progress > 16 && progress <= 18) {
                temp = 54;
            } else if (progress > 18 && progress <= 19) {
                temp = 55;
            } else if (progress > 19 && progress <= 21) {
                temp = 56;
            } else if (progress > 21 && progress <= 22) {
                temp = 57;
            } else if (progress > 22 && progress <= 24) {
                temp = 58;
            } else if (progress > 24 && progress <= 25) {
                temp = 59;
            } else if (progress > 25 && progress <= 27) {
                temp = 60;
            } else if (progress > 27 && progress <= 28) {
                temp = 61;
            } else if (progress > 28 && progress <= 30) {
                temp = 62;
            } else if (progress > 30 && progress <= 31) {
                temp = 63;
            } else if (progress > 31 && progress <= 33) {
                temp = 64;
            } else if (progress > 33 && progress <= 34) {
                temp = 65;
            } else if (progress > 34 && progress <= 36) {
                temp = 66;
            } else if (progress > 36 && progress <= 37) {
                temp = 67;
            } else if (progress > 37 && progress <= 39) {
                temp = 68;
            } else if (progress > 39 && progress <= 40) {
                temp = 69;
            } else if (progress > 40 && progress <= 42) {
                temp = 70;
            } else if (progress > 42 && progress <= 43) {
                temp = 71;
            } else if (progress > 43 && progress <= 45) {
                temp = 72;
            } else if (progress > 45 && progress <= 46) {
                temp = 73;
            } else if (progress > 46 && progress <= 48) {
                temp = 74;
            } else if (progress > 48 && progress <= 49) {
                temp = 75;
            } else if (progress > 49 && progress <= 51) {
                temp = 76;
            } else if (progress > 51 && progress <= 52) {
                temp = 77;
            } else if (progress > 52 && progress <= 54) {
                temp = 78;
            } else if (progress > 54 && progress <= 55) {
                temp = 79;
            } else if (progress > 55 && progress <= 57) {
                temp = 80;
            } else if (progress > 57 && progress <= 58) {
                temp = 81;
            } else if (progress > 58 && progress <= 60) {
                temp = 82;
            } else if (progress > 60 && progress <= 61) {
                temp = 83;
            } else if (progress > 61 && progress <= 63) {
                temp = 84;
            } else if (progress > 63 && progress <= 64) {
                temp = 85;
            } else if (progress > 64 && progress <= 65) {
                temp = 86;
            } else if (progress > 65 && progress <= 67) {
                temp = 87;
            } else if (progress > 67 && progress <= 68) {
                temp = 88;
            } else if (progress > 68 && progress <= 70) {
                temp = 89;
            } else if (progress > 70) {
                temp = 90;
            }
        }
        return temp;
    }


    /**
     *  摄氏度处理
     * @return 改变成accuracy后的实际刻度
     */
  public int C_isSeekBarValue(float temp){
      //9-71
        int progress=9;
        // Each half degree from 9.0 to 32.0 maps to one progress in 9..71 that C_isCheckValue
        // turns back into the same value, e.g. 13.0 → 18 → 13.0. Values between steps go up to the
        // next one, so 24.2 gives 52 (24.5); 9 or below gives 9, and above 31.5 gives 71.
        if (temp<=9){//9.0
            progress=9;
        }else if (temp>9&&temp<=9.5){//9.5
            progress=10;
        }else if (temp>9.5&&temp<=10.0){//10.0
            progress=11;
        }else if (temp>10.0&&temp<=10.5){//10.5
            progress=12;
        }else if (temp>10.5&&temp<=11.0){//11.0
            progress=13;
        }else if (temp>11.0&&temp<=11.5){//11.5
            progress=14;
        }else if (temp>11.5&&temp<=12.0){//12.0
            progress=15;
        }else if (temp>12.0&&temp<=12.5){//12.5
            progress=16;
        }else if (temp>12.5&&temp<=13.0){//13.0
            progress=18;
        }else if (temp>13.0&&temp<=13.5){//13.5
            progress=19;
        }else if (temp>13.5&&temp<=14.0){//14.0
            progress=21;
        }else if (temp>14.0&&temp<=14.5){//14.5
            progress=22;
        }else if (temp>14.5&&temp<=15.0){//15.0
            progress=24;
        }else if (temp>15.0&&temp<=15.5){//15.5
            progress=25;
        }else if (temp>15.5&&temp<=16.0){//16.0
            progress=27;
        }else if (temp>16.0&&temp<=16.5){//16.5
            progress=28;
        }else if (temp>16.5&&temp<=17.0){//17.0
            progress=30;
        }else if (temp>17.0&&temp<=17.5){//17.5
            progress=31;
        }else if (temp>17.5&&temp<=18.0){//18.0
            progress=33;
        }else if (temp>18.0&&temp<=18.5){//18.5
            progress=34;
        }else if (temp>18.5&&temp<=19.0){//19.0
            progress=36;
        }else if (temp>19.0&&temp<=19.5){//19.5
            progress=37;
        }else if (temp>19.5&&temp<=20.0){//20.0
            progress=39;
        }else if (temp>20.0&&temp<=20.5){//20.5
            progress=40;
        }else if (temp>20.5&&temp<=21.0){//21.0
            progress=42;
        }else if (temp>21.0&&temp<=21.5){//21.5
            progress=43;
        }else if (temp>21.5&&temp<=22.0){//22.0
            progress=45;
        }else if (temp>22.0&&temp<=22.5){//22.5
            progress=46;
        }else if (temp>22.5&&temp<=23.0){//23.0
            progress=48;
        }else if (temp>23.0&&temp<=23.5){//23.5
            progress=49;
        }else if (temp>23.5&&temp<=24.0){//24.0
            progress=51;
        }else if (temp>24.0&&temp<=24.5){//24.5
            progress=52;
        }else if (temp>24.5&&temp<=25.0){//25.0
            progress=54;
        }else if (temp>25.0&&temp<=25.5){//25.5
            progress=55;
        }else if (temp>25.5&&temp<=26.0){//26.0
            progress=57;
        }else if (temp>26.0&&temp<=26.5){//26.5
            progress=58;
        }else if (temp>26.5&&temp<=27.0){//27.0
            progress=60;
        }else if (temp>27.0&&temp<=27.5){//27.5
            progress=61;
        }else if (temp>27.5&&temp<=28.0){//28.0
            progress=63;
        }else if (temp>28.0&&temp<=28.5){//28.5
            progress=64;
        }else if (temp>28.5&&temp<=29.0){//29.0
            progress=65;
        }else if (temp>29.0&&temp<=29.5){//29.5
            progress=66;
        }else if (temp>29.5&&temp<=30.0){//30.0
            progress=67;
        }else if (temp>30.0&&temp<=30.5){//30.5
            progress=68;
        }else if (temp>30.5&&temp<=31.0){//31.0
            progress=69;
        }else if (temp>31.0&&temp<=31.5){//31.5
            progress=70;
        }else if (temp>31.5){//32.0
            progress=71;
        }
        return progress;
    }


    public int F_isSeekBarValue(int temp){
        //48-90
        int progress=9;
        // Whole degrees 49..90 map to progress 10..71 that F_isCheckValue turns back into the same
        // degree, e.g. 70 → 41 → 70; 48 or below keeps the starting value 9.
        if (temp>48) {
            if (temp > 48 && temp <= 49) {
                progress = 10;
            } else if (temp > 49 && temp <= 50) {
                progress = 11;
            } else if (temp > 50 && temp <= 51) {
                progress = 12;
            } else if (temp > 51 && temp <= 52) {
                progress = 14;
            } else if (temp > 52 && temp <= 53) {
                progress = 15;
            } else if (temp > 53 && temp <= 54) {
                progress = 17;
            } else if (temp > 54 && temp <= 55) {
                progress = 19;
            } else if (temp > 55 && temp <= 56) {
                progress = 20;
            } else if (temp > 56 && temp <= 57) {
                progress = 22;
            } else if (temp > 57 && temp <= 58) {
                progress = 23;
            } else if (temp > 58 && temp <= 59) {
                progress = 25;
            } else if (temp > 59 && temp <= 60) {
                progress = 26;
            } else if (temp > 60 && temp <= 61) {
                progress = 28;
            } else if (temp > 61 && temp <= 62) {
                progress = 29;
            } else if (temp > 62 && temp <= 63) {
                progress = 31;
            } else if (temp > 63 && temp <= 64) {
                progress = 32;
            } else if (temp > 64 && temp <= 65) {
                progress = 34;
            } else if (temp > 65 && temp <= 66) {
                progress = 36;
            } else if (temp > 66 && temp <= 67) {
                progress = 37;
            } else if (temp > 67 && temp <= 68) {
                progress = 39;
            } else if (temp > 68 && temp <= 69) {
                progress = 40;
            } else if (temp > 69 && temp <= 70) {
                progress = 41;
            } else if (temp > 70 && temp <= 71) {
                progress = 43;
            } else if (temp > 71 && temp <= 72) {
                progress = 45;
            } else if (temp > 72 && temp <= 73) {
                progress = 46;
            } else if (temp > 73 && temp <= 74) {
                progress = 48;
            } else if (temp > 74 && temp <= 75) {
                progress = 49;
            } else if (temp > 75 && temp <= 76) {
                progress = 51;
            } else if (temp > 76 && temp <= 77) {
                progress = 52;
            } else if (temp > 77 && temp <= 78) {
                progress = 54;
            } else if (temp > 78 && temp <= 79) {
                progress = 55;
            } else if (temp > 79 && temp <= 80) {
                progress = 57;
            } else if (temp > 80 && temp <= 81) {
                progress = 58;
            } else if (temp > 81 && temp <= 82) {
                progress = 59;
            } else if (temp > 82 && temp <= 83) {
                progress = 61;
            } else if (temp > 83 && temp <= 84) {
                progress = 62;
            } else if (temp > 84 && temp <= 85) {
                progress = 64;
            } else if (temp > 85 && temp <= 86) {
                progress = 65;
            } else if (temp > 86 && temp <= 87) {
                progress = 66;
            } else if (temp > 87 && temp <= 88) {
                progress = 68;
            } else if (temp > 88 && temp <= 89) {
                progress = 69;
            } else if (temp > 89 && temp <= 90) {
                progress = 71;
            }
        }
        return progress;
    }

}
