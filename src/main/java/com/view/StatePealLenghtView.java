/*
 * Draws a horizontal step selector and lets touch pick a step. onDraw lays a gray line across the
 * vertical centre, with mStateNum evenly spaced dots and a label above each. It then redraws the
 * one position whose mStates entry equals state in the highlight colour, with an outlined ring.
 * Touches map the X position to one of five slots, store that slot's mStates value in state, and
 * request a redraw.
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

public class StatePealLenghtView extends View {
	private Paint paint = null;
	Resources res = getResources();
	/**
	 * Field initializers run before each constructor body, so density is already set when the
	 * constructors scale the margin and text size from dp to pixels.
	 */
	float density = res.getDisplayMetrics().density;
	// 控件宽高
	private int width;
	/**
	 * These are copied from the view in every onDraw and read by invalidateState, so touch mapping
	 * uses the size from the last draw and sees 0 before the first draw.
	 */
	private int height;
	// 画笔颜色
	private int gray = Color.parseColor("#B8BDCC");
	private int chooseColor = Color.parseColor("#36A6EB");
	// 距离两侧编剧
	private float margin2side;
	private float textSize;
	private int chooseCirWidth;

	// 当前状态在哪个位置
	private int state;
	/**
	 * mStateStrs and mStates are parallel and need at least mStateNum entries. state holds an
	 * mStates value, not an index.
	 */
	private String[] mStateStrs;
	private int[] mStates;
	private int mStateNum;

	public StatePealLenghtView(Context context) {
		super(context);
		margin2side = 25 * density;
		textSize = 11 * density;
		// Unlike the other sizes, this ring stroke is in raw pixels and is not scaled by density.
		chooseCirWidth = 5;

	}

	public StatePealLenghtView(Context context, AttributeSet attrs) {
		super(context, attrs);
		margin2side = 25 * density;
		textSize = 11 * density;
		chooseCirWidth = 5;
	}

	public StatePealLenghtView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		margin2side = 25 * density;
		textSize = 11 * density;
		chooseCirWidth = 5;
	}


	public int getPealState() {
		return state;
	}

	public String getPealStateStr() {
		return String.valueOf(state);
	}

	/**
	 * Only stores the value; the view shows it on its next redraw.
	 */
	public void setPealState(int state) {
		this.state = state;
	}

	public void setPealState(String statestr) {
		if (statestr == null || statestr.equals("")) {
		} else {
			// A null or empty string leaves state unchanged, and a non-numeric string makes
			// Integer.valueOf throw NumberFormatException.
			this.state = Integer.valueOf(statestr);
		}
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

	@Override
	public void onDraw(Canvas canvas) {
		width = getWidth();
		height = getHeight();

		// height 50 db 1-8 6 db
		float radiu = height / 2;
		// The dot radius is 50 dp / 6, so at density 2 it is about 16.7 px. Labels then sit 8 dp
		// above the top of the dot.
		float radiu2 = 50 * density / 6;
		// 传入宽度,取间距
		float mSpaceSide = ((float) width - margin2side * 2)
				/ (mStateNum - 1);
		// 字距离线的距离
		float word2line = 8 * density + radiu2;
		// Widths measured in the first loop are reused to centre the highlighted label in the
		// second loop. Example: width 400, density 2 gives a margin of 50, a line of 300 and, with
		// 5 states, a spacing of 75.
		float[] mWStateStrs = new float[mStateNum];
		// 最终没有选中的颜色

		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// 画线的粗线
		paint.setStrokeWidth(3 * density);
		// 画线的颜色
		paint.setColor(gray);
		// 画线的起始点
		canvas.drawLine(margin2side, radiu, width - margin2side, radiu, paint);
		// 画圆点的颜色
		paint.setColor(gray);
		// 字体的大小
		paint.setTextSize(textSize);
		// save and restore undo the per-dot translations, so the highlight pass starts again at
		// the first dot.
		canvas.save();
		canvas.translate(margin2side, 0);
		// 画圆点
		for (int i = 0; i < mStateNum; i++) {
			mWStateStrs[i] = paint.measureText(mStateStrs[i]);
			// 字的中心由顶端对齐转为底端对齐
			canvas.drawText(mStateStrs[i], -mWStateStrs[i] / 2, radiu
					- word2line, paint);
			// 画原点
			canvas.drawCircle(0, radiu, radiu2, paint);
			// 位移到下一个原点处
			canvas.translate(mSpaceSide, 0);
		}
		canvas.restore();
		// 画选中态字
		canvas.save();
		canvas.translate(margin2side, 0);
		// The canvas advances one spacing per non-matching entry. Only the first match is
		// highlighted, and with no match nothing is.
		for (int i = 0; i < mStateNum; i++) {
			if (mStates[i] == state) {
				paint.setColor(chooseColor);
				canvas.drawCircle(0, radiu, radiu2, paint);
				paint.setColor(chooseColor);
				paint.setTextSize(textSize);
				canvas.drawText(mStateStrs[i], -mWStateStrs[i] / 2, radiu
						- word2line, paint);
				// 画圆圈
				paint.setStyle(Paint.Style.STROKE);
				// Same radius with a stroke of 5 makes a ring reaching 2.5 px past the filled dot.
				paint.setStrokeWidth(chooseCirWidth);
				canvas.drawCircle(0, radiu, radiu2, paint);
				break;
			}
			canvas.translate(mSpaceSide, 0);
		}
		canvas.restore();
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
		// Returning true for every event keeps the gesture's MOVE and UP events coming, so
		// dragging updates the selection live.
		return true;
	}

	private void invalidateState(MotionEvent event) {
		// The boundaries lie halfway between dots. With the example above, they fall at 87.5,
		// 162.5, 237.5 and 312.5, so a touch at x=200 picks mStates[2]. A touch exactly on a
		// boundary matches no branch and keeps the old state.
		float lineLenth  = width-2*margin2side;
		float cirLenth = lineLenth/(mStateNum-1);
		float longFIrst = margin2side+cirLenth/2;
		float longSecond = longFIrst+cirLenth;
		float longThird = longSecond+cirLenth;
		float longFour = longThird+cirLenth;
		if(event.getX()<longFIrst){
			state = mStates[0];
		}
		if(longFIrst<event.getX()&&event.getX()<longSecond){
			state = mStates[1];
		}
		if(longSecond<event.getX()&&event.getX()<longThird){
			state = mStates[2];
		}
		if(longThird<event.getX()&&event.getX()<longFour){
			state = mStates[3];
		}
		if(longFour<event.getX()){
			state = mStates[4];
		}
		invalidate();
	}



}
