/*
 * Lays out a two-panel swipe row. The single child must be a ViewGroup whose first two children
 * are ViewGroups: the first is widened to the screen width and the second to a third of it, so
 * scrolling right reveals the second panel. The one-argument constructor also reaches the
 * two-argument one, which reads the screen width. Each measure pass re-applies the widths until
 * the first layout, which scrolls home and sets once. Lifting or cancelling a drag snaps the row
 * fully closed or fully open.
 */
package com.selnevik.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;

public class MyHorizontalScrollView extends HorizontalScrollView {

	private ViewGroup mWapper;
	private ViewGroup mLeftView;
	private ViewGroup mRightView;
	private int mScreenWidth;
	private int mRightViewWidth;
	private boolean once;
	
	public MyHorizontalScrollView(Context context) {
		this(context,null);
	}

	public MyHorizontalScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}

	
	public MyHorizontalScrollView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		DisplayMetrics metric = new DisplayMetrics();
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		windowManager.getDefaultDisplay().getMetrics(metric);
		mScreenWidth = metric.widthPixels;
	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		Log.i("TAG", "1111111");
		if(!once){
			mWapper = (ViewGroup) getChildAt(0);
			mLeftView = (ViewGroup) mWapper.getChildAt(0);
			mRightView = (ViewGroup) mWapper.getChildAt(1);
			mLeftView.getLayoutParams().width =mScreenWidth;
			mRightView.getLayoutParams().width =mScreenWidth/3;
			mRightViewWidth = mScreenWidth/3;
		}
	}
	
	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		Log.i("TAG", ""+changed);
		super.onLayout(changed, l, t, r, b);
		if(!once){
			scrollTo(0, 0);
			once = true;
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getAction();
		int scrollX = getScrollX();
		switch (action) {
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// The snap threshold is half the right panel. With a 1080 px screen the panel is 360
			// px wide, so a release at 179 closes to 0 and a release at 180 opens to 360.
			if(scrollX < mRightViewWidth/2){
				smoothScrollTo(0, 0);
			}else{
				smoothScrollTo(mRightViewWidth, 0);
			}
			return true;
		default:
			break;
		}
		return super.onTouchEvent(ev);
	}
}
