/*
 * Plays one alarm recording into a GLSurfaceView through NativeAgent and lets the user pinch-zoom,
 * drag and double-tap-reset the picture through GLRenderer.zoom. setAlarmInfo supplies the record
 * time and offset. onResume sizes the video area and calls playClip, which arms a 10-second
 * timeout and a 30-second end message on videoHandler. PlayerEvent buffering reports schedule or
 * cancel the buffering spinner through the same handler. The isStop flag makes the handler and
 * onEvent ignore everything once playback has ended, and onTouch and the detector's onScroll share
 * the zoom and pan state.
 */
package com.selnevik.db20.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.avplayer.GLRenderer;
import com.base.database.DB20Alarm;
import com.base.event.EventMessage;
import com.base.event.PlayerEvent;
import com.base.event.VideoSizeEvent;
import com.base.jninative.NativeAgent;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class DB20AlarmPlaybackFragment extends DB20BaseFragment implements
		View.OnTouchListener, GestureDetector.OnGestureListener {

	/**
	 * Fed every touch from onTouch; of its callbacks here, only onScroll has an effect, panning
	 * the zoomed picture.
	 */
	private GestureDetector detector = new GestureDetector(this);

	private static final Log LOG = Log.getLog();

	public static final float SCALE_MAX = 10.0f;
	private static final float SCALE_MID = 0.8f;
	/**
	 * Zoom factor passed to GLRenderer.zoom; the pinch and double-tap code keep it at 1.0 or
	 * above, and it grows only while below SCALE_MAX.
	 */
	private float currentRatio = 1.0f;
	/**
	 * True while a single finger is moving; onScroll pans only when it is set, and a double tap
	 * resets zoom only when it is clear.
	 */
	private boolean Translate = false;
	/**
	 * Pan offsets in the renderer's units, clamped by onScroll to plus or minus (currentRatio -
	 * 1).
	 */
	private float translationY = 0.0f;
	private float translationX = 0.0f;
	private float mTmpX = 0.0f;
	private float mTmpY = 0.0f;
	/**
	 * Pan offsets captured at ACTION_DOWN, so onScroll adds the whole drag measured from the
	 * gesture start instead of accumulating per step.
	 */
	private float mTempX, mTempY;
	private RelativeLayout videoFullView;
	private int wmWidth;
	private int wmHeight;

	private ImageButton actionBack;

	private GLSurfaceView glSurfaceView;
	private WindowManager wm;
	private FragmentManager ftm;
	private View view;
	private boolean zoom_picture;
	/**
	 * Finger spacing in pixels at the previous pinch event; each pinch ACTION_MOVE compares
	 * against it and then overwrites it.
	 */
	private int zoomDis;
	private RelativeLayout scaleRelayout;
	private TextView Scale_tv;
	private TextView actionCenterTitleName;
	private String actionTitle;
	private int recState = 0;

	private long firClick; // 第一次点击 up时间
	private long secClick; // 第二次点击 up时间
	/**
	 * Number of ACTION_UP events in the current double-tap window; reset to 0 on every second
	 * release.
	 */
	private int count;

	private ProgressBar progressBar;
	/**
	 * Message codes for videoHandler; all of them are dropped while isStop is true.
	 */
	private static final int SHOW_BUFFERING = 0;
	private static final int HIDE_BUFFERING = 1;
	private static final int TIMEOUT = 2;
	private static final int PLAY_END = 3;
	private RelativeLayout clase_selnevik_rl;

	static final float BIGGER = 1.07f;
	static final float SMALLER = 0.93f;

	/**
	 * Set when PLAY_END fires; while true, videoHandler and onEvent(PlayerEvent) ignore input
	 * until playClip clears it.
	 */
	protected boolean isStop = false;
	private DB20Alarm alarmInfo;
	private int mTime;
	private int offset;
	/**
	 * Never reassigned in this class, so startPlayBack receives 0 for this argument.
	 */
	private int recOffset=0;

	@SuppressLint("ValidFragment")
	public DB20AlarmPlaybackFragment() {
		super();
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment; drives the buffering spinner
	 * and the replay overlay clase_selnevik_rl.
	 */
	private Handler videoHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			if (isStop)
				return;
			switch (msg.what) {
			case SHOW_BUFFERING:

				progressBar.setVisibility(View.VISIBLE);
				clase_selnevik_rl.setVisibility(View.GONE);
				break;
			case HIDE_BUFFERING:

				progressBar.setVisibility(View.GONE);
				clase_selnevik_rl.setVisibility(View.GONE);
				break;

			// Fires 10 s after playClip unless a buffering-0 event removed it first; it only shows
			// the replay overlay and leaves the player running.
			case TIMEOUT:

				clase_selnevik_rl.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);

				break;
			// Fires 30 s after playClip, so a clip plays for at most that long; clearing the queue
			// also drops any pending SHOW_BUFFERING or TIMEOUT.
			case PLAY_END:

				NativeAgent.getInstance().stopPlayer();
				isStop = true;
				videoHandler.removeCallbacksAndMessages(null);

				clase_selnevik_rl.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);

				break;

			default:
				break;
			}

		}
	};

	/**
	 * Must run before the fragment resumes, because playClip reads the mTime and offset captured
	 * here.
	 */
	public void setAlarmInfo(DB20Alarm alarmInfo) {
		this.alarmInfo = alarmInfo;
		this.mTime = alarmInfo.getRecTime();
		this.recState = alarmInfo.getRecState();
		this.offset = alarmInfo.getRecOffset();
	}

	public String getActionTitle() {
		return actionTitle;
	}

	public void setActionTitle(String actionTitle) {
		this.actionTitle = actionTitle;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_frag_new_alarmplayback, null);
		wm = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		ftm = getActivity().getSupportFragmentManager();

		initActionTitle();
		initView();
		// Applies the current orientation once at creation; later rotations arrive through
		// onConfigurationChanged.
		changeLayout(getResources().getConfiguration());
		return view;
	}

	@SuppressLint("NewApi")
	private void initView() {
		videoFullView = (RelativeLayout) view.findViewById(R.id.record_FullView);
		glSurfaceView = (GLSurfaceView) view
				.findViewById(R.id.pt180_glSurfaceView);
		NativeAgent.getInstance().initOneABView(gid, glSurfaceView);

		scaleRelayout = (RelativeLayout) view
				.findViewById(R.id.Scale_Relayout);
		Scale_tv = (TextView) view.findViewById(R.id.alarm_Scale_tv);
		progressBar = (ProgressBar) view.findViewById(com.module.cloud.R.id.progressBar);
		clase_selnevik_rl = (RelativeLayout) view
				.findViewById(R.id.clase_play_rl);
		// Overlay clicks go to onClick, which restarts the clip.
		clase_selnevik_rl.setOnClickListener(this);
		RelativeLayout.LayoutParams pageLayoutParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				RelativeLayout.LayoutParams.MATCH_PARENT);
		pageLayoutParams.leftMargin = 0;
		pageLayoutParams.topMargin = 0;
		// 设置触摸监听事件
		glSurfaceView.setOnTouchListener(this);
		glSurfaceView.setFocusable(true);
		glSurfaceView.setClickable(true);
		count = 0;
	}

	private void initActionTitle() {
		setActionTitle();
		RelativeLayout backLayout = (RelativeLayout) getActivity().findViewById(
				R.id.db20_action_title_background);
		actionBack = (ImageButton) getActivity().findViewById(
				R.id.db20_action_menuAndback);
		actionCenterTitleName = (TextView) getActivity().findViewById(
				R.id.db20_action_center_title_name);
		actionCenterTitleName.setText(actionTitle);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		actionBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DB20Finish();
			}
		});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Lets the screen rotate while this fragment is visible; onStop locks it back to portrait.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		int mOrientation = getActivity().getResources().getConfiguration().orientation;

		if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideActionTitle();
		} else {
			showActionTitle();
		}
		progressBar.setVisibility(View.VISIBLE);

		initVideoWindowLayout();
		playClip();

	}

	private void playClip() {
		// The last two arguments are the alarm's record time and that time plus its record offset,
		// both taken in setAlarmInfo.
		NativeAgent.getInstance().startPlayBack(gid, recOffset, mTime,
				mTime + offset);
		// If no buffering-0 PlayerEvent arrives within 10 s, TIMEOUT shows the replay overlay.
		videoHandler.sendEmptyMessageDelayed(TIMEOUT, 10000);
		// Cleared so the handler accepts messages again after an earlier PLAY_END. The queued
		// messages are only handled after the caller returns.
		isStop = false;
		// Caps playback at 30 s from this call; PLAY_END then stops the player.
		videoHandler.sendEmptyMessageDelayed(PLAY_END, 30000);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);

	}

	/**
	 * Landscape hides the action title and sets the fullscreen and no-limits window flags;
	 * portrait undoes both; any other orientation value only resizes the video area.
	 */
	private void changeLayout(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			hideActionTitle();
			WindowManager.LayoutParams attrs = getActivity().getWindow()
					.getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(attrs);
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showActionTitle();

			WindowManager.LayoutParams attrs = getActivity().getWindow()
					.getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setAttributes(attrs);
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		initVideoWindowLayout();
	}

	private int mAViewWidth;
	private int mAViewHeight;

	/**
	 * Portrait gives a full-width 16:9 box, e.g. 1080 px wide gives (720 * 1080) / 1280 = 607 px
	 * high after integer division; landscape fills the whole display.
	 */
	private void initVideoWindowLayout() {
		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();
		if (wmHeight > wmWidth) {
			mAViewWidth = wmWidth;
			mAViewHeight = (720 * wmWidth) / 1280;
		} else {
			mAViewWidth = wmWidth;
			mAViewHeight = wmHeight;
		}

		setAView(mAViewWidth, mAViewHeight);
	}
	
	

	private void setAView(int w, int h) {

		RelativeLayout.LayoutParams rl1 = (RelativeLayout.LayoutParams) videoFullView
				.getLayoutParams();
		rl1.height = h;
		rl1.width = w;
		videoFullView.setLayoutParams(rl1);

	}

	/**
	 * Only the translation values are used, and they become the zoom label's margins through
	 * setAViewRecord.
	 */
	public void onEventMainThread(VideoSizeEvent e) {
		int h = e.getH();
		int w = e.getW();
		int tranw = e.getTranW();
		int tranh = e.getTranH();
		setAViewRecord(tranw, tranh);

	}

	/**
	 * Pins the 300 x 200 px scale box to the parent's bottom-right corner, 10 px beyond the given
	 * offsets, e.g. w = 40 gives rightMargin 50.
	 */
	private void setAViewRecord(int w, int h) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scaleRelayout
				.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.height = 200;
		params.width = 300;
		params.bottomMargin = h + 10;
		params.rightMargin = w + 10;
		scaleRelayout.setLayoutParams(params);
	}

	/**
	 * Buffering 0 cancels a pending spinner and the 10 s timeout and hides the spinner; 1 shows
	 * the spinner only if no 0 arrives within 5 s; 2 and other values do nothing.
	 */
	public void onEvent(PlayerEvent e) {

		if (isStop)
			return;
		Long buf = e.getBuffering();

		if (buf == 0L) {
			videoHandler.removeMessages(SHOW_BUFFERING);
			videoHandler.removeMessages(TIMEOUT);
			videoHandler.sendEmptyMessage(HIDE_BUFFERING);

		} else if (buf == 1L) {
			videoHandler.sendEmptyMessageDelayed(SHOW_BUFFERING, 5000);
		} else if (buf == 2L) {

		}

	}

	/* 画面拖拽 */
	@Override
	public boolean onTouch(View view, MotionEvent event) {

		// glSurfaceView触摸屏幕时
		if (detector.onTouchEvent(event)) {
			// onDown, onScroll, onSingleTapUp and onFling here all return false, so the switch
			// below still processes the event; the detector serves to call onScroll.
			return true;
		}

		// 未屏蔽指针索引位的原始动作值
		int action = event.getAction();
		int pointCount = event.getPointerCount();
		float xx = 0.0f, yy = 0.0f;
		for (int i = 0; i < pointCount; i++) {
			xx = event.getX(i);
			yy = event.getY(i);
		}
		// Two or more fingers mean pinch mode, which also cancels any pan in progress.
		if (event.getPointerCount() < 2) {
			zoom_picture = false;
		} else {
			zoom_picture = true;
			Translate = false;
		}
		switch (action) {
		case MotionEvent.ACTION_DOWN: // 单点触摸
			if (event.getPointerCount() == 1) {// 如果仅仅是一个手指在触摸，说明是移动操作
				mTempY = translationY;
				mTempX = translationX;
			}
			break;
		case MotionEvent.ACTION_UP:
			// Two releases within 500 ms count as a double tap; the counter is cleared on the
			// second release whatever the gap, so a slow second tap does not start a new pair.
			count++;
			if (count == 1) {
				firClick = System.currentTimeMillis();
			} else if (count == 2) {
				secClick = System.currentTimeMillis();

				// 当两次点击的时间间隔小于500毫秒时
				if (secClick - firClick < 500) {

					// 当点击画面 时
					if (!Translate) {
						// Resets zoom and pan and hides the label, unless this release ended a
						// drag, in which case ACTION_MOVE left Translate set.
						currentRatio = 1.0f;
						translationX = 0.0f;
						translationY = 0.0f;
						GLRenderer.zoom(currentRatio, 0.0f, 0.0f);
						Scale_tv.setText("1x");
						Scale_tv.setVisibility(View.GONE);
					}
				}

				count = 0;
				firClick = 0;
				secClick = 0;

			}

			// Cleared only after the double-tap check, so a drag's own release is never taken as a
			// reset tap.
			if (event.getPointerCount() == 1) {
				Translate = false;
			}

			break;

		case MotionEvent.ACTION_POINTER_2_DOWN: // 多点触摸
			// getAction() is unmasked, so this matches only when the second pointer goes down; it
			// records the starting spacing for the first pinch move.
			zoomDis = getDistance(event);
			break;
		case MotionEvent.ACTION_POINTER_2_UP:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_CANCEL:
			break;
		case MotionEvent.ACTION_MOVE:
			// 只有当采用单点触摸（也就是移动，同时在缩放的倍率大於1时），才处理移动操作

			if (event.getPointerCount() == 1) {
				Translate = true;
			} else {
				Translate = false;
			}

			if (zoom_picture) {
				int distance = getDistance(event);
				// Spacing changes of 5 px or less between events leave the zoom unchanged.
				if (distance - zoomDis < -5) { // 缩小
					if (currentRatio >= SCALE_MID) {
						// Each shrink step multiplies by 0.98 and is then clamped back to 1.0,
						// e.g. 1.0 becomes 0.98, shows 0.9x, then is reset to 1x.
						currentRatio = currentRatio * 0.98f;
						// The label keeps three characters of the float text and drops a trailing
						// .0, e.g. 1.0404 gives 1.0 then 1x, and 1.12 gives 1.1x.
						String str = (currentRatio + "").substring(0, 3);

						if (str.substring(2, 3).equals("0")) {
							str = str.substring(0, 1);
						}
						Scale_tv.setText(str + "x");
						Scale_tv.setVisibility(View.VISIBLE);
						GLRenderer.zoom(currentRatio, 0.0f, 0.0f);
						if (currentRatio < 1.0f) {
							currentRatio = 1.0f;// 不允许缩小
							Scale_tv.setText("1x");
							GLRenderer.zoom(currentRatio, 0.0f, 0.0f);
						}

					} else {
						currentRatio = 1.0f;
						Scale_tv.setText("1x");

					}

				} else if (distance - zoomDis > 5) {// 放大

					if (currentRatio < SCALE_MAX) {
						// Each growth step multiplies by 1.02 while below SCALE_MAX, so the ratio
						// can end slightly above 10.
						currentRatio = currentRatio * 1.02f;

						String str = (currentRatio + "").substring(0, 3);

						if (str.substring(2, 3).equals("0")) {
							str = str.substring(0, 1);
						}
						// Two-digit ratios such as 10.2 are cut to "10." above, so the trailing
						// dot is removed to show 10x.
						if (str.endsWith(".")) {
							str = str.substring(0, 2);
						}
						GLRenderer.zoom(currentRatio, 0.0f, 0.0f);
						Scale_tv.setText(str + "x");
						Scale_tv.setVisibility(View.VISIBLE);

					}

				}
				// Stored after every pinch move, so the 5 px threshold applies between consecutive
				// events, not from the pinch start.
				zoomDis = distance;
			}

			break;
		default:
			LOG.w("Unknown action " + action);
			break;
		}
		return true;
	}

	/* 滑动 */
	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		// 多指触屏 和缩小倍率的时候 不能移动图片
		if (!zoom_picture) {

			// 单指触屏 和 当前放大倍数大于1的时候 可以移动图片
			if (Translate && currentRatio > 1.0f) {
				// Distances are recomputed from the gesture's down event rather than taken from
				// the per-step arguments; Y is inverted so dragging up gives a positive value.
				distanceY = e1.getY() - e2.getY();
				distanceX = e2.getX() - e1.getX();

				float rate = 2.0f;
				// A drag across the full view height or width moves the pan by 2 units, e.g. at
				// ratio 2.0 a half-width drag right from 0 gives 1.0, which is exactly the clamp
				// limit.
				translationY = mTempY + (distanceY / mAViewHeight) * rate;
				translationX = mTempX + (distanceX / mAViewWidth) * rate;
			
				// Limit of ratio - 1 in each direction, e.g. at 3x the pan stays within -2 to 2.
				mTmpX = currentRatio - 1.0f;
				mTmpY = currentRatio - 1.0f;

				if (translationX > mTmpX) {
					translationX = mTmpX;
				}
				if (translationX < -mTmpX) {
					translationX = -mTmpX;
				}
				if (translationY > mTmpY) {
					translationY = mTmpY;
				}
				if (translationY < -mTmpY) {
					translationY = -mTmpY;
				}
				GLRenderer.zoom(currentRatio, translationX, translationY);
			}
		}
		return false;
	}

	/**
	 * Pixel distance between the first two pointers, truncated to int; returns 0 when the second
	 * pointer index is not valid.
	 */
	private int getDistance(MotionEvent event) {
		try {
			int x = (int) (event.getX(0) - event.getX(1));
			int y = (int) (event.getY(0) - event.getY(1));
			return (int) Math.sqrt(x * x + y * y);

		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
		return 0;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public void onStop() {
		super.onStop();
		// Stops the native player and drops pending messages so PLAY_END or TIMEOUT cannot fire
		// after the fragment stops, then restores portrait orientation.
		NativeAgent.getInstance().stopPlayer();
		videoHandler.removeCallbacksAndMessages(null);

		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onClick(View v) {
		// Replays from the overlay: clears pending messages and stops the player before playClip
		// re-arms both timers and clears isStop.
		if (v.getId() == R.id.clase_play_rl) {
			videoHandler.removeCallbacksAndMessages(null);
			NativeAgent.getInstance().stopPlayer();
			clase_selnevik_rl.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			playClip();
		}
	}

	@Override
	public void onEvent(EventMessage event) {
		
	}
}
