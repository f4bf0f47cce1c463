/*
 * Draws a three-position style step selector that touch can change. onDraw draws a gray centre
 * line, evenly spaced dots with labels, and a highlighted dot and ring for the position whose
 * mStates value equals state. Every setter here calls invalidate, so a change is drawn right away.
 * Touch splits the full view width into thirds and stores mStates[0], [1] or [2] in state.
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

public class StateVolumeView extends View {
	private Paint paint = null;
	Resources res = getResources();
	/**
	 * density is ready before the constructor bodies run, because field initializers run first.
	 */
	float density = res.getDisplayMetrics().density;
	// 控件宽高
	int width;
	/**
	 * These hold the size from the last onDraw and are used by invalidateState for the thirds.
	 * Both are 0 before the first draw.
	 */
	int height;
	
	
	
	// 画笔颜色
	private int gray = Color.parseColor("#B8BDCC");
	private int chooseColor = Color.parseColor("#36A6EB");
	// 距离两侧编剧
	private float margin2side;
	private float textSize;
	private int chooseCirWidth;

	// 当前状态在哪个位置
	private int state;
	private String[] mStateStrs;
	/**
	 * Parallel arrays with at least mStateNum entries. Touch reads indices 0 to 2, so mStates
	 * needs at least three.
	 */
	private int[] mStates;
	private int mStateNum;

	public StateVolumeView(Context context) {
		super(context);
		margin2side = 25 * density;
		textSize = 11 * density;
		// The ring stroke is 5 raw pixels, not scaled by density.
		chooseCirWidth = 5;

	}

	public StateVolumeView(Context context, AttributeSet attrs) {
		super(context, attrs);
		margin2side = 25 * density;
		textSize = 11 * density;
		chooseCirWidth = 5;
	}

	public StateVolumeView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		margin2side = 25 * density;
		textSize = 11 * density;
		chooseCirWidth = 5;
	}


	public int getVolumeState() {
		return state;
	}

	public String getVolumeStateStr() {
		return String.valueOf(state);
	}

	public void setVolumeState(int state) {
		this.state = state;
		invalidate();
	}

	/**
	 * A null or empty string leaves state unchanged and skips the redraw. Non-numeric text makes
	 * Integer.valueOf throw NumberFormatException.
	 */
	public void setVolumeState(String statestr) {
		if (statestr == null || statestr.equals("")) {
		} else {
			this.state = Integer.valueOf(statestr);
			invalidate();
		}
	}

	public void setStateNum(int mStateNum) {
		this.mStateNum = mStateNum;
		invalidate();
	}

	public void setStateStrs(String[] mStateStrs) {
		this.mStateStrs = mStateStrs;
		invalidate();
	}

	public void setStates(int[] mStates) {
		this.mStates = mStates;
		invalidate();
	}

	@Override
	public void onDraw(Canvas canvas) {
		width = getWidth();
		height = getHeight();
		
		// height 50 db 1-8 6 db
		float radiu = height /2;
		// The dot radius is 50 dp / 6, which is about 16.7 px at density 2.
		float radiu2 = 50 * density / 6;
		// 传入宽度,取间距
		float mSpaceSide = ((float) width - margin2side * 2)
				/ (mStateNum - 1);
		// 字距离线的距离
		float word2line = 8 * density + radiu2;
		// Label widths measured in the first loop are reused to centre the highlighted label.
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
		// The translations are undone by restore, so the highlight loop starts again at the first
		// dot.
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
		// The canvas shifts one spacing per non-matching entry, and the loop stops at the first
		// match.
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
		// Returning true keeps the gesture's later events arriving, so dragging reselects
		// continuously.
		return true;
	}

	private void invalidateState(MotionEvent event) {
		// Integer division sets the cuts. Width 400 gives 133 and 266, while 3 dots with a 50 px
		// margin sit at 50, 200 and 350. An x of exactly 133 falls to the middle.
		if(event.getX()<width/3){
			state = mStates[0];
		}else if(event.getX()>width*2/3){
			state = mStates[2];
		}else{
			state = mStates[1];
		}
		invalidate();
		
	}

}
