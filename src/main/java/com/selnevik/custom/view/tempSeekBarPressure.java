/*
 * A two-thumb range slider that draws a track, a highlighted span between two thumbs, and degree
 * labels, then reports the span either as 0 to 100 or as 32 to 212 Fahrenheit. The pixel centres
 * mOffsetLow and mOffsetHigh are the shared state. onMeasure derives them from stored percentages,
 * setProgressLow and setProgressHigh set them from code, and onTouchEvent moves them from touches,
 * each change ending in invalidate. onDraw turns the offsets back into values and passes them to
 * the listener unless isEdit is set. The setters set isEdit, and a touch-down clears it when a
 * listener exists.
 */
package com.selnevik.custom.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.selnevik.selnevik.R;

import java.math.BigDecimal;

public class tempSeekBarPressure extends View {


	private final static String TAG = "SeekBarPressure";

	/**
	 * onProgressBefore fires on each ACTION_DOWN and onProgressAfter on ACTION_UP or
	 * ACTION_CANCEL. onProgressChanged is called from onDraw, so it can fire on every redraw
	 * during a drag and on redraws with no touch at all.
	 */
	public interface OnSeekBarChangeListener {
		
		void onProgressBefore();
		
		void onProgressAfter();
		
		void onProgressChanged(tempSeekBarPressure seekBar, double progressLow,double progressHigh);
	}

	private OnSeekBarChangeListener mBarChangeListener;
	private Drawable hasScrollBarBg;
	private Drawable notScrollBarBg;
	private Drawable mThumbLow;
	private Drawable mThumbHigh;
	/**
	 * Ten pixels of padding are added to the drawable's size, which widens both the touch target
	 * and the inset at each end of the track.
	 */
	private int mThumbWidth;
	private int mThumbHeight;
	/**
	 * This starts as the background's intrinsic width, but onMeasure replaces it with the measured
	 * width, which drawing and touch clamping then use.
	 */
	private int mScollBarWidth;
	private int mScollBarHeight;
	/**
	 * These are the x centres of the thumbs in pixels, between mThumbWidth/2 and mDistance +
	 * mThumbWidth/2. The move handlers drag the other thumb along so that low does not pass high.
	 */
	private double mOffsetLow = 0;
	private double mOffsetHigh = 0;
	/**
	 * This is the pixel length that maps to 0..100 percent. It is zero until the first measure.
	 */
	private int mDistance = 0;
	private int mThumbMarginTop = 50;
	/**
	 * This is the region chosen at ACTION_DOWN, so later ACTION_MOVE events keep driving the same
	 * thumb even after the finger leaves it.
	 */
	private int mFlag = 0;
	/**
	 * These are percentages in 0..100, stored by the setters and reapplied on each measure.
	 */
	private double defaultScreenLow = 0.0;
	private double defaultScreenHigh = 100.0;
	/**
	 * When true, onDraw skips the listener, so values set from code are not echoed back as
	 * changes.
	 */
	private boolean isEdit = false;
	private boolean isFahrenheit = false;
	/**
	 * These are the region codes returned by getAreaFlag, whose tests run in the order listed.
	 */
	private static final int CLICK_INVAILD = 0;
	private static final int CLICK_ON_LOW = 1;
	private static final int CLICK_ON_HIGH = 2;
	private static final int CLICK_IN_LOW_AREA = 3;
	private static final int CLICK_IN_HIGH_AREA = 4;
	private static final int CLICK_OUT_AREA = 5;
	/**
	 * The empty state set returns a drawable to its default look, and the pressed set is applied
	 * while a thumb is held.
	 */
	private final static int[] STATE_NORMAL = {};
	private final static int[] STATE_PRESSED = { android.R.attr.state_pressed,
			android.R.attr.state_window_focused, };

	public tempSeekBarPressure(Context paramContext) {
		this(paramContext, null);
	}

	public tempSeekBarPressure(Context paramContext, AttributeSet attrs) {
		this(paramContext, attrs, 0);
	}

	public tempSeekBarPressure(Context paramContext, AttributeSet attrs,
	                           int defStyle) {
		// The track and thumb drawables come from resources, and their intrinsic sizes seed the
		// dimensions below until onMeasure runs.
		super(paramContext, attrs, defStyle);
		Resources res = this.getResources();
		notScrollBarBg = res.getDrawable(R.drawable.k1_parts_timp);
		hasScrollBarBg = res.getDrawable(R.drawable.k1_pir02);
		mThumbLow = res.getDrawable(R.drawable.k1_key_click_location);
		mThumbHigh = res.getDrawable(R.drawable.k1_key_click_location);
		mThumbLow.setState(STATE_NORMAL);
		mThumbHigh.setState(STATE_NORMAL);

		mScollBarWidth = notScrollBarBg.getIntrinsicWidth();
		mScollBarHeight = notScrollBarBg.getIntrinsicHeight();
		mThumbWidth = mThumbLow.getIntrinsicWidth() + 10;
		mThumbHeight = mThumbLow.getIntrinsicHeight() + 10;

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureWidth(widthMeasureSpec);
		measureHeight(heightMeasureSpec);
		mScollBarWidth = width;
		mOffsetHigh = width - mThumbWidth;
		mOffsetLow = mThumbWidth;
		mDistance = width - mThumbWidth;

		// Offsets are recomputed from the stored percentages on every measure, so a re-measure
		// moves the thumbs back to the last set or default values. With width 600 and thumb width
		// 60, mDistance is 540, low 0% gives 30 and high 100% gives 570.
		mOffsetLow = formatDouble(mDistance * (defaultScreenLow / 100)) + mThumbWidth / 2;
		mOffsetHigh = formatDouble(mDistance * (defaultScreenHigh / 100)) + mThumbWidth / 2;	
		// The spec mode is ignored. The height covers the top margin, the thumb and 130 more
		// pixels, which leaves room for the labels drawn at y=30 and y=170.
		setMeasuredDimension(width + 40, mThumbHeight + mThumbMarginTop + 130);
	}

	private int measureWidth(int pWidthMeasureSpec) {
		// the size is used whatever the measure mode
		return MeasureSpec.getSize(pWidthMeasureSpec);
	}

	private int measureHeight(int pHeightMeasureSpec) {
		return MeasureSpec.getSize(pHeightMeasureSpec);
	}

	protected void onLayout(boolean paramBoolean, int paramInt1, int paramInt2, int paramInt3, int paramInt4) {
		super.onLayout(paramBoolean, paramInt1, paramInt2, paramInt3, paramInt4);
	}

	@Override
	protected void onDraw(Canvas paramCanvas)
	{

		super.onDraw(paramCanvas);
	
		Paint tempPaint = new Paint();
		tempPaint.setTextAlign(Paint.Align.CENTER);
		tempPaint.setColor(getResources().getColor(R.color.k1_home_disarm));
		tempPaint.setTextSize(30);
		
		// This centres the track on the thumb's middle: a margin of 50, thumb height 40 and bar
		// height 10 give 50 + 20 - 5 = 65.
		int tempscreenBgHeight = mThumbMarginTop+mThumbHeight/2-mScollBarHeight/2;
		// The full track runs from half a thumb in on the left to half a thumb in on the right, so
		// it ends at the thumbs' extreme centres.
		notScrollBarBg.setBounds(mThumbWidth / 2, tempscreenBgHeight, mScollBarWidth - mThumbWidth / 2, tempscreenBgHeight+mScollBarHeight);
		notScrollBarBg.draw(paramCanvas);
		
		// The highlighted span is drawn over the full track between the two thumb centres.
		hasScrollBarBg.setBounds((int)mOffsetLow, tempscreenBgHeight, (int)mOffsetHigh, tempscreenBgHeight+mScollBarHeight);
		hasScrollBarBg.draw(paramCanvas);
	
		mThumbLow.setBounds((int) (mOffsetLow - mThumbWidth / 2),
				            mThumbMarginTop,
				            (int) (mOffsetLow + mThumbWidth / 2),
				            mThumbMarginTop + mThumbHeight);
		mThumbLow.draw(paramCanvas);
		mThumbHigh.setBounds((int) (mOffsetHigh - mThumbWidth / 2),
				             mThumbMarginTop,
				             (int)(mOffsetHigh + mThumbWidth / 2),
				             mThumbMarginTop + mThumbHeight);
		mThumbHigh.draw(paramCanvas);
		
		double textLowValue = 0.0;
		double textHighValue = 0.0;
		if (isFahrenheit){
			// Offsets map to 32..212 here and to 0..100 below, and the listener receives these
			// values rather than the drawn integers. At the right end, where the offset minus
			// mThumbWidth/2 equals mDistance, this gives 212.
			textLowValue = formatDouble(100*(mOffsetLow-mThumbWidth/2)/mDistance*1.8+32);
			textHighValue = formatDouble(100*(mOffsetHigh-mThumbWidth/2)/mDistance*1.8+32);
			paramCanvas.drawText((int)textLowValue+"\u00b0", (int)mOffsetLow-4,30,tempPaint);
			paramCanvas.drawText("Min", (int)mOffsetLow+6.5f,170,tempPaint);
			paramCanvas.drawText((int)textHighValue+"\u00b0", (int)mOffsetHigh-10,30,tempPaint);
			paramCanvas.drawText("Max", (int)mOffsetHigh-11,170,tempPaint);
		}else{
			// With thumb width 60 and mDistance 540, an offset of 300 gives 100 * 270 / 540 = 50.
			textLowValue = formatDouble(100*(mOffsetLow-mThumbWidth/2)/mDistance);
			textHighValue = formatDouble(100*(mOffsetHigh-mThumbWidth/2)/mDistance);
			paramCanvas.drawText((int)textLowValue+"\u00b0", (int)mOffsetLow-4,30,tempPaint);
			paramCanvas.drawText("Min", (int)mOffsetLow+6.5f,170,tempPaint);
			paramCanvas.drawText((int)textHighValue+"\u00b0", (int)mOffsetHigh-10,30,tempPaint);
			paramCanvas.drawText("Max", (int)mOffsetHigh-11,170,tempPaint);
		}
	
		// Values are reported only after user interaction. A programmatic set stays silent until
		// the next touch-down clears isEdit.
		if (mBarChangeListener != null && !isEdit) {
			mBarChangeListener.onProgressChanged(this, textLowValue, textHighValue);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent paramMotionEvent)
	{

		if (paramMotionEvent.getAction() == MotionEvent.ACTION_DOWN) {
			// isEdit is cleared only when a listener is set.
			if (mBarChangeListener != null){
				mBarChangeListener.onProgressBefore();
				isEdit = false;
			}
			mFlag = getAreaFlag(paramMotionEvent);
			if (mFlag == CLICK_ON_LOW) {
				mThumbLow.setState(STATE_PRESSED);
				
			} else if (mFlag == CLICK_ON_HIGH) {
				mThumbHigh.setState(STATE_PRESSED);
				
			} else if (mFlag == CLICK_IN_LOW_AREA) {
				// A tap beside the low thumb jumps it to the touch point, clamped to the track
				// ends. Only CLICK_ON_LOW and CLICK_ON_HIGH follow later move events.
				mThumbLow.setState(STATE_PRESSED);
				if (paramMotionEvent.getX() < 0|| paramMotionEvent.getX() <= mThumbWidth / 2) {
					mOffsetLow = mThumbWidth / 2;
				} else if (paramMotionEvent.getX() >  mScollBarWidth - mThumbWidth / 2 ) {
					mOffsetLow = mDistance + mThumbWidth / 2;
				} else {
					mOffsetLow =   formatDouble(paramMotionEvent.getX());
				}
				
			} else if (mFlag == CLICK_IN_HIGH_AREA) {
				mThumbHigh.setState(STATE_PRESSED);
				// No left clamp is needed here, because high-area touches lie right of the
				// midpoint between the thumbs.
				if (paramMotionEvent.getX() >= mScollBarWidth- mThumbWidth / 2 ) {
					mOffsetHigh = mDistance + mThumbWidth / 2;
				} else {
					mOffsetHigh = formatDouble(paramMotionEvent.getX());
				}
			}
			refresh();
		} else if (paramMotionEvent.getAction() == MotionEvent.ACTION_MOVE) {
		
			if (mFlag == CLICK_ON_LOW) {
				// The getX() < 0 test is already covered by the second test. Both send the thumb
				// to the left end.
				if (paramMotionEvent.getX() < 0 || paramMotionEvent.getX() <= mThumbWidth / 2) {
					mOffsetLow = mThumbWidth / 2;
				} else if (paramMotionEvent.getX() >= mScollBarWidth - mThumbWidth / 2) {
					// At the right end the high thumb is pushed there too, so the two thumbs
					// coincide.
					mOffsetLow = mDistance + mThumbWidth / 2;
					mOffsetHigh = mOffsetLow;
				} else {
					mOffsetLow =formatDouble(paramMotionEvent.getX());
					// Once low reaches or passes high, high follows it, capped at the right end.
					if (mOffsetHigh - mOffsetLow <= 0) {
						if (mOffsetLow <= mDistance + mThumbWidth / 2) {
							mOffsetHigh = mOffsetLow;
						} else {
							mOffsetHigh = mDistance + mThumbWidth / 2;
						}
					}
				}
				
			} else if (mFlag == CLICK_ON_HIGH) {
				// Dragging high past the left end pulls both thumbs to the left end.
				if (paramMotionEvent.getX() < mThumbWidth / 2) {
					mOffsetHigh = mThumbWidth / 2;
					mOffsetLow = mThumbWidth / 2;
				} else if (paramMotionEvent.getX() > mScollBarWidth  - mThumbWidth / 2) {
					mOffsetHigh = mDistance + mThumbWidth / 2;
				} else {
					mOffsetHigh = formatDouble(paramMotionEvent.getX());
					// If high reaches or drops below low, low follows it down, but not past the
					// left end.
					if (mOffsetHigh - mOffsetLow <= 0) {
						if (mOffsetHigh >= mThumbWidth / 2) {
							mOffsetLow = mOffsetHigh;
						} else {
							mOffsetLow = mThumbWidth / 2;
						}
					}
				}
			}
			refresh();
		} else if (paramMotionEvent.getAction() == MotionEvent.ACTION_UP
				|| paramMotionEvent.getAction() == MotionEvent.ACTION_CANCEL) {
			// mFlag is left as it is, and the next ACTION_DOWN reassigns it.
			mThumbLow.setState(STATE_NORMAL);
			mThumbHigh.setState(STATE_NORMAL);
			if (mBarChangeListener != null)
				mBarChangeListener.onProgressAfter();
		}
		// Returning true keeps this view receiving the move and up events of the gesture.
		return true;
	}
	/**
	 * Only touches whose y lies between mThumbMarginTop and the thumb's bottom pick a thumb or
	 * area. The low thumb is tested first, so it wins where the two overlap, as when they
	 * coincide. The gap between the thumbs is split at their midpoint. With low 100, high 300 and
	 * thumb width 60, x=180 gives CLICK_IN_LOW_AREA and x=250 gives CLICK_IN_HIGH_AREA. The
	 * invalid and out-of-area codes leave the thumbs unmoved.
	 */
	public int getAreaFlag(MotionEvent paramMotionEvent) {
		int bottom = mThumbMarginTop + mThumbHeight;
		if (paramMotionEvent.getY() >= mThumbMarginTop && paramMotionEvent.getY() <= bottom && paramMotionEvent.getX() >= mOffsetLow- mThumbWidth / 2
				&& paramMotionEvent.getX() <= mOffsetLow + mThumbWidth / 2) {
			return CLICK_ON_LOW;
		} else if (paramMotionEvent.getY() >= mThumbMarginTop
				&& paramMotionEvent.getY() <= bottom
				&& paramMotionEvent.getX() >= mOffsetHigh - mThumbWidth / 2
				&& paramMotionEvent.getX() <= mOffsetHigh + mThumbWidth / 2) {
			return CLICK_ON_HIGH;
		} else if (paramMotionEvent.getY() >= mThumbMarginTop
				&& paramMotionEvent.getY() <= bottom
				&& ((paramMotionEvent.getX() >= 0
						&& paramMotionEvent.getX() < mOffsetLow - mThumbWidth/2) || (paramMotionEvent
						.getX() > mOffsetLow + mThumbWidth / 2 && paramMotionEvent
						.getX() <= (mOffsetLow + mOffsetHigh) / 2))) {
			return CLICK_IN_LOW_AREA;
		} else if (paramMotionEvent.getY() >= mThumbMarginTop
				&& paramMotionEvent.getY() <= bottom
				&& ((paramMotionEvent.getX() > (mOffsetLow + mOffsetHigh) / 2 && paramMotionEvent
						.getX() < mOffsetHigh - mThumbWidth / 2) || (paramMotionEvent
						.getX() > mOffsetHigh + mThumbWidth / 2 && paramMotionEvent
						.getX() <= mScollBarWidth))) {
			return CLICK_IN_HIGH_AREA;
		} else if (paramMotionEvent.getX() >= 0 && paramMotionEvent.getX() <= mScollBarWidth && 
					paramMotionEvent.getY() >= mThumbMarginTop &&
					paramMotionEvent.getY() <= bottom) {
			return CLICK_INVAILD;
		} else {
			return CLICK_OUT_AREA;
		}
	}

	private void refresh() {
		invalidate();
	}
	
	/**
	 * Only the labels and the reported values change. The offsets stay where they are.
	 */
	public void setFahrenheit(){
		isFahrenheit = true;
		refresh();
	}
	
	public void setdegreeCentigrade(){
		isFahrenheit = false;
		refresh();
	}
	
	/**
	 * This converts a percentage to a pixel centre: 25 with mDistance 540 and thumb width 60 gives
	 * 135 + 30 = 165. Before the first measure mDistance is 0, so the thumb sits at the left end
	 * until onMeasure reapplies the stored value.
	 */
	public void setProgressLow(double low_offset) {
		defaultScreenLow = low_offset;
		mOffsetLow = formatDouble(mDistance * (low_offset / 100))
				+ mThumbWidth / 2;
		isEdit = true;
		refresh();
	}
	
	public void setProgressHigh(double high_offset) {
		defaultScreenHigh = high_offset;
		mOffsetHigh = formatDouble(mDistance * (high_offset / 100))
				+ mThumbWidth / 2;
		isEdit = true;
		refresh();
	}
	
	public void setOnSeekBarChangeListener(OnSeekBarChangeListener paramOnSeekBarChangeListener) {
		mBarChangeListener = paramOnSeekBarChangeListener;
	}
	
	/**
	 * This rounds half up to two decimals, so 12.3456 becomes 12.35. BigDecimal(double) uses the
	 * exact binary value, so an input like 2.675 rounds down to 2.67.
	 */
	public static double formatDouble(double d) {  
        BigDecimal bg = new BigDecimal(d);
        double brealValue=bg.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
        return brealValue;  
	}
}
