/*
 * Shows a live camera stream in a GLSurfaceView and lets the user set the video layout mode,
 * mirror and flip, and edit each sub-view of the layout by sending PTZ commands through
 * NativeAgent. Device state (mode, mirror, flip, signal, mount type) is read from the shared
 * MemoryCache under keys made of gid plus a suffix. updateViewDevice redraws the controls from
 * that state on resume and on every ResponseMessageEvent. In edit mode, touchable panels lie over
 * the video: touching one opens an edit session for that sub-view and first saves any other open
 * session, a pinch sends zoom steps and a fling sends a direction step. The OK button saves the
 * open session; back, the edit button and onStop cancel it, and onResume and onStop start and stop
 * the player.
 */
package com.selnevik.pt180.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.EventMessage;
import com.base.event.PlayerEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.VideoSizeEvent;
import com.base.jninative.MemoryCache;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.module.base.R;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.Pt180ModePopupWindow;
import com.selnevik.utils.Log;

/**
 * Acts as its own GestureDetector listener. Only onDown and onFling do work, and the fling becomes
 * one PTZ direction step for the sub-view being edited.
 */
public class VideoSettingFragment extends SettingBaseFragment implements
		GestureDetector.OnGestureListener {
	private static final Log LOG = Log.getLog();
	/**
	 * Static, so it is shared by every instance of this fragment. It is cleared in onCreateView
	 * and onStop and set in onResume, and the mode menu opens only while it is true.
	 */
	private static boolean isPlayStatus = true;

	/**
	 * Size given to videoFullView by initVideoWindowLayout: a square of the screen width in
	 * portrait, the whole screen in landscape.
	 */
	private int mAViewWidth, mAViewHeight;
	private GLSurfaceView glSurfaceView;
	private ProgressBar progressBar;
	private ImageView selnevikLogo;

	/**
	 * PTZ operation codes passed as the third argument of avSendPTZ. Codes 0 to 10 are direction
	 * and zoom steps, sent while a sub-view is being edited. Codes 0x101 to 0x103 open, save or
	 * cancel that edit session.
	 */
	public class PTZ {
		public static final int PtzOpt_Stop = 0;
		public static final int PtzOpt_LeftUp = 1;
		public static final int PtzOpt_Up = 2;
		public static final int PtzOpt_RightUp = 3;
		public static final int PtzOpt_Left = 4;
		public static final int PtzOpt_Right = 5;
		public static final int PtzOpt_LeftDown = 6;
		public static final int PtzOpt_Down = 7;
		public static final int PtzOpt_RightDown = 8;
		public static final int PtzOpt_ZoomWide = 9;
		public static final int PtzOpt_ZoomTele = 10;
		public static final int PtzOpt_Edit = 0x101;// 编辑启动
		public static final int PtzOpt_Save = 0x102;// 保存并退出编辑
		public static final int PtzOpt_Cancel = 0x103;// 取消 退出编辑模式
	};

	/**
	 * Device id read in onCreateView. Every MemoryCache key used here is gid followed by a suffix
	 * such as "video_mode".
	 */
	private String gid;
	private MemoryCache mMemoryCache;
	private FragmentManager ftm;

	private Drawable imageDraws[];

	/**
	 * Each holds 0 or 1. They are loaded from the cache in updateViewDevice (outside modes 2, 4
	 * and 5) and toggled by the two image buttons, which always send both values together.
	 */
	private int mirror = 0, flip = 0;
	private View view;
	/**
	 * Gets every event from the panels' touch listener, so a fling on any panel reaches onFling.
	 */
	private GestureDetector detector = new GestureDetector(this);
	private boolean isPrivMode = false;

	/** touch_tag **/
	private boolean zoom_picture = false;

	protected boolean is_mic = false;
	/**
	 * True while the edit panels are shown. It is separate from isEditPTZ, which becomes true only
	 * once a panel has been touched and an Edit command sent.
	 */
	private boolean is_edit = false;

	/**
	 * Title for each video mode, indexed by mode 0 to 5 and parallel to imageDraws.
	 */
	private int[] textStr = new int[] { R.string.pt180_birds,
			R.string.pt180_panorama, R.string.pt180_quad,
			R.string.pt180_hemisphere, R.string.pt180_double, R.string.pt180_triple };

	/**
	 * Last known video mode, 0 to 5. onClick refreshes it from the cache first, so panel layout
	 * and touch handling follow the device's reported mode.
	 */
	private int currenMode = 0;
	/**
	 * True from the first Edit sent until a Save or Cancel. Save and Cancel are sent only while it
	 * is true.
	 */
	private boolean isEditPTZ = false;
	private int cur_view = 0;
	/**
	 * Index of the sub-view that PTZ commands address: 0 for up, all or up-left, 1 for up-right
	 * (or down in mode 4), 2 for down-left (or down in mode 5), 3 for down-right.
	 */
	private int position = 0;

	/**
	 * One flag per panel. A true flag means a touch on that panel opens a new edit session;
	 * opening one clears its own flag and sets the rest, so repeated touches on the same panel
	 * send Edit only once.
	 */
	private boolean isVideoDownRightFlags = true, isVideoAllFlags = true,
			isVideoUpFlags = true, isVideoUpLeftFlags = true,
			isVideoUpRightFlags = true, isVideoDownLeftFlags = true,
			isVideoDownFlags = true;
	private TextView actionCenterTitleName;

	private ImageButton actionBack;

	private RadioButton actionVideoMode;

	private ImageButton actionWifi;

	private ImageButton actionRightEdit;

	/**
	 * Raw display size from initVideoWindowLayout. setAViewRecord compares the two to tell
	 * portrait from landscape.
	 */
	private int wmHeight, wmWidth;

	private String video_mode;

	private RelativeLayout videoFullView;

	private ImageView mEdit, mZuoyou, mShangxia;

	private RelativeLayout videosetRLayout;

	private LinearLayout mVideoAll, mVideoUp, mVideoUpLeft, mVideoUpRight,
			mVideoDown, mVideoDownLeft, mVideoDownRight;

	private TextView mVideosetTips;

	private RelativeLayout mVideosetPtzRlt;

	private Pt180ModePopupWindow menuWindow;

	/**
	 * Mount type for H-model devices, taken from the cache or from the app's stored value; it is
	 * handed to the mode popup.
	 */
	private String setupMode = "";

	private String priv_mode;

	private Drawable[] imageDrawsMode;

	/**
	 * Registers with the event bus here and unregisters in onDestroy, so the onEventMainThread
	 * handlers stay attached for the fragment's whole life, not just while it is visible.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		mMemoryCache = mApp.getMemoryCache();

		Resources resources = getResources();
		// Mode icons indexed by video mode 0 to 5, parallel to textStr. updateViewDevice puts one
		// on the mode button for non-H devices.
		imageDraws = new Drawable[] {
				resources
						.getDrawable(com.selnevik.selnevik.R.drawable.ic_new_pt180_image_birds_eye_sel),
				resources
						.getDrawable(com.selnevik.selnevik.R.drawable.ic_new_pt180_image_panorama_sel),
				resources
						.getDrawable(com.selnevik.selnevik.R.drawable.ic_new_pt180_image_quad_view_sel),
				resources
						.getDrawable(com.selnevik.selnevik.R.drawable.ic_new_pt180_image_hemisphere_sel),
				resources
						.getDrawable(com.selnevik.selnevik.R.drawable.ic_new_pt180_image_double_broad_sel),
				resources
						.getDrawable(com.selnevik.selnevik.R.drawable.ic_new_pt180_image_triple_view_sel) };
		
		imageDrawsMode = new Drawable[] {
				resources
						.getDrawable(com.selnevik.selnevik.R.drawable.ic_new_pt180_image_ceiling),
				resources
						.getDrawable(com.selnevik.selnevik.R.drawable.ic_new_pt180_image_walldesk)};
	}

	/**
	 * initView runs here, before onResume, so progressBar and the panels exist when onResume and
	 * updateViewDevice touch them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(com.selnevik.selnevik.R.layout.pt180h_fragment_videosetting, null);
		ftm = getActivity().getSupportFragmentManager();
		gid = getCache().getGid();
		LOG.i("gid=" + gid);
		// Playback has not started yet; onResume sets this again after starting the player.
		isPlayStatus = false;
		showActionTitle();
		initActionTitle();
		hideMainBottom();
		initView();
		return view;
	}

	/**
	 * Sets up title-bar views found through the activity rather than this fragment's layout, so
	 * these changes act on views shared with other fragments.
	 */
	@SuppressLint("ResourceAsColor")
	private void initActionTitle() {
		setActionTitle();
		((RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background)).setBackgroundColor(getResources()
				.getColor(com.selnevik.selnevik.R.color.color_f0f0f0));
		actionBack = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_menuAndback);
		TextView zb = (TextView)getActivity().findViewById(com.module.cloud.R.id.action_menuAndback_leftName);
		zb.setText(R.string.pt180_ceiling);
		zb.setTextColor(getResources()
				.getColor(com.selnevik.selnevik.R.color.color_1C2229));
		zb.setOnClickListener(this);
		zb.setVisibility(View.VISIBLE);
		actionBack.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_settings_black_back);
		actionBack.setOnClickListener(this);
		zb.setVisibility(View.VISIBLE);
		actionCenterTitleName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		

		actionVideoMode = (RadioButton) getActivity().findViewById(
				com.selnevik.selnevik.R.id.prv_mode);
		// The mode button starts with the first mount-type icon; updateViewDevice may replace it
		// with a mode icon for non-H devices.
		actionVideoMode.setChecked(true);
		actionVideoMode.setVisibility(View.VISIBLE);
		actionVideoMode.setTextColor(getResources()
				.getColor(com.selnevik.selnevik.R.color.color_1C2229));
		actionVideoMode.setOnClickListener(this);
		actionVideoMode.setCompoundDrawablesWithIntrinsicBounds(null,
				imageDrawsMode[0], null, null);

		actionWifi = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_right_left_image2);
		actionWifi.setImageResource(com.selnevik.selnevik.R.drawable.pt180_ic_signal1);
		actionWifi.setColorFilter(getResources()
				.getColor(com.selnevik.selnevik.R.color.color_1C2229));
		actionWifi.setVisibility(View.VISIBLE);
		actionWifi.setPadding(0, 10, 0, 0);
		actionWifi.setOnClickListener(this);

		actionRightEdit = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_right_right_image);
		actionRightEdit.setImageResource(com.selnevik.selnevik.R.drawable.pt180h_ic_videoset_ok);
		actionRightEdit.setColorFilter(getResources().getColor(
				com.selnevik.selnevik.R.color.color_1C2229));
		actionRightEdit.setOnClickListener(this);
		// The OK button stays hidden until edit mode is entered.
		actionRightEdit.setVisibility(View.GONE);
		is_edit = false;
	}

	/**
	 * A stale edit flag is cleared because onStop already cancelled any open session. Playback
	 * starts muted, and the spinner shows until a PlayerEvent reports buffering done.
	 */
	@Override
	public void onResume() {
		super.onResume();
		isEditPTZ = false;
		progressBar.setVisibility(View.VISIBLE);
		NativeAgent.getInstance().startPlayer();
		NativeAgent.getInstance().setAudioMute(1);
		isPlayStatus = true;
		updateViewDevice();
	};

	public void onEventMainThread(ResponseMessageEvent event) {
		updateViewDevice();
	}

	/**
	 * Reads signal, privacy mode, video mode, mount type, mirror and flip from the cache and
	 * redraws the controls. A missing key leaves the matching controls untouched.
	 */
	private void updateViewDevice() {
		String rssi = mMemoryCache.get(gid + "rssi");
		if (rssi != null && actionWifi != null) {

			updateViewWireless(rssi, actionWifi);

		}
		// Only "0" and "1" change isPrivMode; null or any other value keeps the previous setting.
		priv_mode = mMemoryCache.get(gid + "priv_mode");
        LOG.i("priv_mode=="+priv_mode);
		if (priv_mode != null) {
			if (priv_mode.equals("0")) {
				isPrivMode = false;
			} else if (priv_mode.equals("1")) {
				isPrivMode = true;
			}
		}
		video_mode = mMemoryCache.get(gid + "video_mode");

		// Falls back to the app's stored mount type when the cache has none or an empty string.
		if (SystemUtility.isPT180HDevice(gid)) {// 获取看见安装方式

			setupMode = mMemoryCache.get(gid + "mount_type");

			if (setupMode == null || setupMode.length() < 1) {
				setupMode = mApp.getCache().getVideSetMode(gid);
			}
		}

		if (video_mode != null && !video_mode.isEmpty()) {
			// The cached value must be a decimal 0 to 5, since it indexes the six-entry imageDraws
			// and textStr arrays.
			int currentmode = Integer.valueOf(video_mode);
			// Only non-H devices show the mode's icon and title in the action bar.
			if (!SystemUtility.isPT180HDevice(gid)) {
				actionVideoMode.setCompoundDrawablesWithIntrinsicBounds(null,
						imageDraws[currentmode], null, null);
				actionCenterTitleName.setText(textStr[currentmode]);
			} 

			// On a mode change while the panels are shown, the panels are laid out again for the
			// new mode, the same way the edit button lays them out. Outside edit mode only the
			// edit icon is reset.
			if (currentmode != currenMode) {
				currenMode = currentmode;

				if (is_edit) {
					mEdit.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_videoset_edit_pre);
					actionRightEdit.setVisibility(View.VISIBLE);
					actionBack.setImageResource(com.selnevik.selnevik.R.drawable.pt180h_ic_videoset_cancel);
					actionBack.setColorFilter(getResources().getColor(
							com.selnevik.selnevik.R.color.color_1C2229));
					videosetRLayout.setVisibility(View.GONE);
					mVideosetTips.setVisibility(View.VISIBLE);
					mVideoAll.setVisibility(View.VISIBLE);
					if (currenMode == 0 || currenMode == 1 || currenMode == 3) {
						mVideoUp.setVisibility(View.GONE);
						mVideoDown.setVisibility(View.GONE);
						mVideoAll.setVisibility(View.VISIBLE);
						mVideoAll
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);

					} else if (currenMode == 2) {

						mVideoUp.setVisibility(View.VISIBLE);
						mVideoUp.setBackgroundResource(0);
						mVideoDown.setVisibility(View.VISIBLE);
						mVideoDown.setBackgroundResource(0);
						mVideoUpLeft.setVisibility(View.VISIBLE);
						mVideoUpLeft
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
						mVideoUpRight.setVisibility(View.VISIBLE);
						mVideoUpRight
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
						mVideoDownLeft.setVisibility(View.VISIBLE);
						mVideoDownLeft
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
						mVideoDownRight.setVisibility(View.VISIBLE);
						mVideoDownRight
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);

					} else if (currenMode == 4) {
						
						mVideoAll.setVisibility(View.VISIBLE);
						mVideoUp.setVisibility(View.VISIBLE);
						mVideoUp.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
						mVideoDown.setVisibility(View.VISIBLE);
						mVideoDown
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
						mVideoUpLeft.setVisibility(View.GONE);
						mVideoUpRight.setVisibility(View.GONE);
						mVideoDownLeft.setVisibility(View.GONE);
						mVideoDownRight.setVisibility(View.GONE);

					} else if (currenMode == 5) {

						mVideoAll.setVisibility(View.VISIBLE);
						mVideoUp.setVisibility(View.VISIBLE);
						mVideoUp.setBackgroundResource(0);
						mVideoDown.setVisibility(View.VISIBLE);
						mVideoDown
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
						mVideoUpLeft.setVisibility(View.VISIBLE);
						mVideoUpLeft
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
						mVideoUpRight.setVisibility(View.VISIBLE);
						mVideoUpRight
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
						mVideoDownLeft.setVisibility(View.GONE);
						mVideoDownRight.setVisibility(View.GONE);
					}
				} else
					mEdit.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_videoset_edit);

			}
			// Editing is disabled in modes 0 and 3 by making the button unclickable and giving it
			// the other icon.
			if (currentmode == 0 || currentmode == 3) {
				mEdit.setClickable(false);
				mEdit.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_videoset_edit_pre);
			} else {
				mEdit.setClickable(true);
				mEdit.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_videoset_edit);
			}

			// Mirror and flip are disabled in modes 2, 4 and 5, and their stored values are not
			// reloaded then.
			if (currentmode == 2 || currentmode == 4 || currentmode == 5) {
				mZuoyou.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_set_videoset_zuoyou_press);
				mShangxia
						.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_set_videoset_shangxia_press);
				mZuoyou.setClickable(false);
				mShangxia.setClickable(false);
			} else {

				String mirrof = mMemoryCache.get(gid
						+ "mirror_state");
				String flips = mMemoryCache.get(gid + "flip_state");
				if (mirrof != null && !mirrof.isEmpty())
					mirror = Integer.valueOf(mirrof);
				if (flips != null && !flips.isEmpty())
					flip = Integer.valueOf(flips);

				// A value of 1 shows the plain icon and 0 the pressed icon; for example,
				// flip_state "1" gives the plain up-down icon.
				if (flip == 1) {
					mShangxia
							.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_set_videoset_shangxia);
				} else {
					mShangxia
							.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_set_videoset_shangxia_press);
				}
				if (mirror == 1) {
					mZuoyou.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_set_videoset_zuoyou);
				} else {
					mZuoyou.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_set_videoset_zuoyou_press);
				}
				mZuoyou.setClickable(true);
				mShangxia.setClickable(true);
			}

		}
	}

	/**
	 * Binds the GL surface to the player for gid, finds the panels, hooks every panel to one
	 * shared touch listener and sizes the video area.
	 */
	private void initView() {

		videoFullView = (RelativeLayout) view
				.findViewById(com.selnevik.selnevik.R.id.videoFullView);
		glSurfaceView = (GLSurfaceView) view
				.findViewById(com.selnevik.selnevik.R.id.pt180_glSurfaceView);
		
		// The surface is attached here so the player started in onResume has somewhere to draw.
		NativeAgent.getInstance().initOneABView(gid, glSurfaceView);
		progressBar = (ProgressBar) view.findViewById(com.module.cloud.R.id.progressBar);
		selnevikLogo = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.selnevik_logo);

		videosetRLayout = (RelativeLayout) view
				.findViewById(com.selnevik.selnevik.R.id.videoset_rLayout);

		
		mShangxia = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.shangxia_image);
		mShangxia.setOnClickListener(this);
		mZuoyou = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.zuoyou_image);
		mZuoyou.setOnClickListener(this);
		mEdit = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.edit_image);
		mEdit.setOnClickListener(this);
		mVideosetTips = (TextView) view.findViewById(com.selnevik.selnevik.R.id.videoset_text);

		mVideoAll = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.video_all);
		mVideoUp = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.video_up);
		mVideoUpLeft = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.video_up_left);
		mVideoUpRight = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.video_up_right);
		mVideoDown = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.video_down);
		mVideoDownLeft = (LinearLayout) view
				.findViewById(com.selnevik.selnevik.R.id.video_down_left);
		mVideoDownRight = (LinearLayout) view
				.findViewById(com.selnevik.selnevik.R.id.video_down_right);
		
		mVideosetPtzRlt = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.videoset_ptz_rlt);

		mVideoAll.setOnTouchListener(video_onTouchListener);
		mVideoUp.setOnTouchListener(video_onTouchListener);
		mVideoUpLeft.setOnTouchListener(video_onTouchListener);
		mVideoUpRight.setOnTouchListener(video_onTouchListener);
		mVideoDown.setOnTouchListener(video_onTouchListener);
		mVideoDownLeft.setOnTouchListener(video_onTouchListener);
		mVideoDownRight.setOnTouchListener(video_onTouchListener);
		// Edit panels stay hidden until the edit button lays them out for the current mode.
		mVideoUp.setVisibility(View.GONE);
		mVideoDown.setVisibility(View.GONE);
		mVideoAll.setVisibility(View.GONE);
		
		// Ids containing "gw" hide the PTZ row.
		if(gid.contains("gw")){
			mVideosetPtzRlt.setVisibility(View.GONE);
		}
		
		initVideoWindowLayout();
	}

	/**
	 * Distance between the first two pointers, with each difference truncated to int. For
	 * (100,100) and (400,500), the differences are -300 and -400, giving 500. Returns 0 when the
	 * second pointer index is invalid and getX(1) throws.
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

	/**
	 * Shared by all seven panels. It picks the sub-view and opens its edit session on press, turns
	 * two-finger spread or pinch into zoom steps, and then passes every event to the gesture
	 * detector.
	 */
	View.OnTouchListener video_onTouchListener = new View.OnTouchListener() {
		// save start position
		private int myPosX;
		private int myPosY;

		private int zoomDis; // 缩放时两点间的距离.

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			// getAction keeps the pointer-index bits, so ACTION_POINTER_2_DOWN matches only the
			// second finger landing, ACTION_POINTER_UP the first finger lifting, and
			// ACTION_POINTER_2_UP the second.
			int action = event.getAction();
			int id = v.getId();

			switch (action) {
			case MotionEvent.ACTION_DOWN:
				myPosX = (int) event.getX();
				myPosY = (int) event.getY();
				// The sub-view of the open session, which a Save below is sent for.
				int editPosition = position;

				// Each case sets position for its panel, highlights the touched panel by clearing
				// its background while dimming its neighbours, and records the panel's id.
				switch (id) {
				case com.selnevik.selnevik.R.id.video_up:
					position = 0;
					mVideoUp.setBackgroundResource(0);
					mVideoDown
							.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					cur_view = com.selnevik.selnevik.R.id.video_up;
					// An open session is saved before Edit opens the new one, so at most one
					// session is open at a time. The Save goes to the sub-view that was edited.
					if (isVideoUpFlags) {
						if (isEditPTZ) {
							NativeAgent.avSendPTZ(0, editPosition, PTZ.PtzOpt_Save,
									100);
						}
						isEditPTZ = true;
						NativeAgent.avSendPTZ(0, position, PTZ.PtzOpt_Edit,
								100);
						isVideoAllFlags = true;
						isVideoUpFlags = false;
						isVideoUpLeftFlags = true;
						isVideoUpRightFlags = true;
						isVideoDownLeftFlags = true;
						isVideoDownRightFlags = true;
						isVideoDownFlags = true;
					}
					break;
				case com.selnevik.selnevik.R.id.video_down:
					// The down panel is sub-view 1 in mode 4 and 2 in mode 5. In other modes
					// position keeps its previous value.
					if (currenMode == 4) {
						position = 1;
						mVideoDown.setBackgroundResource(0);
						mVideoUp.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					} else if (currenMode == 5) {
						position = 2;
						mVideoDown.setBackgroundResource(0);
						mVideoUpLeft.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
						mVideoUpRight.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					}
					cur_view = com.selnevik.selnevik.R.id.video_down;

					// Example: in mode 4 with a session open on up (position 0), touching down
					// sends Save for 0 and then Edit for 1, and a second touch on down sends
					// nothing.
					if (isVideoDownFlags) {
						if (isEditPTZ) {
							NativeAgent.avSendPTZ(0, editPosition, PTZ.PtzOpt_Save,
									100);
						}
						isEditPTZ = true;
						NativeAgent.avSendPTZ(0, position, PTZ.PtzOpt_Edit,
								100);
						isVideoAllFlags = true;
						isVideoUpFlags = true;
						isVideoUpLeftFlags = true;
						isVideoUpRightFlags = true;
						isVideoDownLeftFlags = true;
						isVideoDownRightFlags = true;
						isVideoDownFlags = false;
					}
					break;
				case com.selnevik.selnevik.R.id.video_all:
					position = 0;
					mVideoAll
							.setBackgroundResource(0);
					cur_view = com.selnevik.selnevik.R.id.video_all;
					if (isVideoAllFlags) {
						if (isEditPTZ) {
							NativeAgent.avSendPTZ(0, editPosition, PTZ.PtzOpt_Save,
									100);
						}
						isEditPTZ = true;
						NativeAgent.avSendPTZ(0, position, PTZ.PtzOpt_Edit,
								100);
						isVideoAllFlags = false;
						isVideoUpFlags = true;
						isVideoUpLeftFlags = true;
						isVideoUpRightFlags = true;
						isVideoDownLeftFlags = true;
						isVideoDownRightFlags = true;
						isVideoDownFlags = true;
					}
					break;

				case com.selnevik.selnevik.R.id.video_up_left:
					position = 0;
					if (currenMode == 5) {
						mVideoUpLeft
								.setBackgroundResource(0);
						mVideoUpRight
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
						mVideoDown
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					} else if (currenMode == 2) {
						mVideoUpLeft
								.setBackgroundResource(0);
						mVideoUpRight
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
						mVideoDownLeft
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
						mVideoDownRight
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					}
					cur_view = com.selnevik.selnevik.R.id.video_up_left;
					if (isVideoUpLeftFlags) {
						if (isEditPTZ) {
							NativeAgent.avSendPTZ(0, editPosition, PTZ.PtzOpt_Save,
									100);
						}
						isEditPTZ = true;
						NativeAgent.avSendPTZ(0, position, PTZ.PtzOpt_Edit,
								100);
						isVideoAllFlags = true;
						isVideoUpFlags = true;
						isVideoUpLeftFlags = false;
						isVideoUpRightFlags = true;
						isVideoDownLeftFlags = true;
						isVideoDownRightFlags = true;
						isVideoDownFlags = true;
					}
					break;
				case com.selnevik.selnevik.R.id.video_up_right:
					// Up-right is sub-view 1 in every mode.
					position = 1;
					if (currenMode == 5) {
						position = 1;
						mVideoUpLeft
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
						mVideoUpRight.setBackgroundResource(0);
						mVideoDown
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					} else if (currenMode == 2) {
						position = 1;
						mVideoUpLeft
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
						mVideoUpRight.setBackgroundResource(0);
						mVideoDownLeft
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
						mVideoDownRight
								.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					}
					cur_view = com.selnevik.selnevik.R.id.video_up_right;
					if (isVideoUpRightFlags) {
						if (isEditPTZ) {
							NativeAgent.avSendPTZ(0, editPosition, PTZ.PtzOpt_Save,
									100);
						}
						isEditPTZ = true;
						NativeAgent.avSendPTZ(0, position, PTZ.PtzOpt_Edit,
								100);
						isVideoAllFlags = true;
						isVideoUpFlags = true;
						isVideoUpLeftFlags = true;
						isVideoUpRightFlags = false;
						isVideoDownLeftFlags = true;
						isVideoDownRightFlags = true;
						isVideoDownFlags = true;
					}
					break;
				case com.selnevik.selnevik.R.id.video_down_left:
					position = 2;
					mVideoDownLeft.setBackgroundResource(0);
					mVideoUpLeft.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					mVideoUpRight.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					mVideoDownRight.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					cur_view = com.selnevik.selnevik.R.id.video_down_left;
					if (isVideoDownLeftFlags) {
						if (isEditPTZ) {
							NativeAgent.avSendPTZ(0, editPosition, PTZ.PtzOpt_Save,
									100);
						}
						isEditPTZ = true;
						NativeAgent.avSendPTZ(0, position, PTZ.PtzOpt_Edit,
								100);
						isVideoAllFlags = true;
						isVideoUpFlags = true;
						isVideoUpLeftFlags = true;
						isVideoUpRightFlags = true;
						isVideoDownLeftFlags = false;
						isVideoDownRightFlags = true;
						isVideoDownFlags = true;
					}
					break;
				case com.selnevik.selnevik.R.id.video_down_right:
					position = 3;
					mVideoDownRight.setBackgroundResource(0);
					mVideoDownLeft.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					mVideoUpLeft.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					mVideoUpRight.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					cur_view = com.selnevik.selnevik.R.id.video_down_right;
					if (isVideoDownRightFlags) {
						if (isEditPTZ) {
							NativeAgent.avSendPTZ(0, editPosition, PTZ.PtzOpt_Save,
									100);
						}
						isEditPTZ = true;
						NativeAgent.avSendPTZ(0, position, PTZ.PtzOpt_Edit,
								100);
						isVideoAllFlags = true;
						isVideoUpFlags = true;
						isVideoUpLeftFlags = true;
						isVideoUpRightFlags = true;
						isVideoDownLeftFlags = true;
						isVideoDownRightFlags = false;
						isVideoDownFlags = true;
					}
					break;
				}
				break;
			// Each time the finger distance drifts more than 5 px from the last baseline, one zoom
			// step is sent and the baseline moves.
			case MotionEvent.ACTION_MOVE:
				/** zoom picture **/
				if (zoom_picture) {
					int disM = getDistance(event);
					// Example: baseline 200 and distance 210 sends ZoomWide and sets the baseline
					// to 210. Then 203 sends nothing, and 190 sends ZoomTele.
					if (Math.abs(disM - zoomDis) > 5) {
						if (disM - zoomDis > 5) {
							zoomDis = disM;
							NativeAgent.getInstance().avSendPTZ(0, position,
									PTZ.PtzOpt_ZoomWide, 10);
						} else {
							zoomDis = disM;
							NativeAgent.getInstance().avSendPTZ(0, position,
									PTZ.PtzOpt_ZoomTele, 10);
						}
					}
				}
				/** zoom picture **/

				break;
			case MotionEvent.ACTION_UP:
				zoom_picture = false;
				break;
			// The start distance is taken when the second finger lands, so zoom steps are measured
			// from there.
			case MotionEvent.ACTION_POINTER_2_DOWN:
				zoomDis = getDistance(event);
				zoom_picture = true;
				break;
			case MotionEvent.ACTION_POINTER_UP:
				zoom_picture = false;
				break;
			case MotionEvent.ACTION_POINTER_2_UP:
				zoom_picture = false;
				break;

			default:
				LOG.w("Unknown action " + action);
			}
			// The detector's result becomes the listener's result. onDown returns true, so the
			// panel keeps getting the gesture and onFling can fire.
			return detector.onTouchEvent(event);
		}
	};

	/**
	 * The video mode is re-read from the cache before dispatch, so edit layout and edit gating use
	 * the device's latest mode.
	 */
	@Override
	public void onClick(View v) {
		String video_mode = mMemoryCache.get(gid + "video_mode");
		if (video_mode != null && !video_mode.isEmpty()) {
			currenMode = Integer.valueOf(video_mode);
		}
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			// In edit mode, back cancels the open session and stays on this screen; otherwise it
			// leaves the fragment.
			if (is_edit) {
				cancelEdit();
				is_edit = false;
			} else {
				ftm.popBackStack();
				actionRightEdit.setVisibility(View.VISIBLE);
				actionRightEdit.setColorFilter(getResources().getColor(
						R.color.white));
			}
			break;

		
		// Saves the open session for the current position, re-arms every panel and restores the
		// settings view.
		case com.module.cloud.R.id.action_right_right_image:
			if (isEditPTZ) {
				NativeAgent.avSendPTZ(0, position, PTZ.PtzOpt_Save, 0);
			}
			isVideoAllFlags = true;
			isVideoUpFlags = true;
			isVideoUpLeftFlags = true;
			isVideoUpRightFlags = true;
			isVideoDownLeftFlags = true;
			isVideoDownFlags = true;
			isVideoDownRightFlags = true;
			isEditPTZ = false;

			mEdit.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_videoset_edit);
			actionRightEdit.setVisibility(View.GONE);
			actionBack
					.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_settings_black_back);
			mVideosetTips.setVisibility(View.GONE);
			videosetRLayout.setVisibility(View.VISIBLE);
			mVideoUp.setVisibility(View.GONE);
			mVideoDown.setVisibility(View.GONE);
			mVideoAll.setVisibility(View.GONE);

			is_edit = false;
			// When the app flag is set, finishing here replaces the content with the live video
			// fragment and clears the flag so this happens once.
			if(mApp.APsetCamera){
				NewLiveVideoFragment liveVideoFragment = new NewLiveVideoFragment();
				ftm.beginTransaction()
				.replace(com.selnevik.selnevik.R.id.content_frame, liveVideoFragment,
						"LiveVideoFragmentTag").commit();
				mApp.APsetCamera = false;
			}
			
			break;

		// In mode 0 nothing happens. When editing, the session is cancelled; otherwise the panels
		// are shown and laid out for the mode: one full panel for 0, 1 and 3, four quadrants for
		// 2, up and down halves for 4, and up-left, up-right and down for 5.
		case com.selnevik.selnevik.R.id.edit_image:
			if (currenMode == 0) {
				return;
			} else if (is_edit) {
				// Leaving edit mode here cancels the open session, as back does.
				cancelEdit();
			} else {
				mEdit.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_videoset_edit);
				actionRightEdit.setVisibility(View.VISIBLE);
				actionBack
						.setImageResource(com.selnevik.selnevik.R.drawable.pt180h_ic_videoset_cancel);
				actionBack.setColorFilter(getResources().getColor(
						com.selnevik.selnevik.R.color.color_1C2229));
				videosetRLayout.setVisibility(View.GONE);
				mVideosetTips.setVisibility(View.VISIBLE);
				mVideoAll.setVisibility(View.VISIBLE);
				if (currenMode == 0 || currenMode == 1 || currenMode == 3) {
					mVideoUp.setVisibility(View.GONE);
					mVideoDown.setVisibility(View.GONE);
					mVideoAll.setVisibility(View.VISIBLE);
					mVideoAll.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					
				} else if (currenMode == 2) {
					mVideoUp.setVisibility(View.VISIBLE);
					mVideoUp.setBackgroundResource(0);
					mVideoDown.setVisibility(View.VISIBLE);
					mVideoDown.setBackgroundResource(0);
					mVideoUpLeft.setVisibility(View.VISIBLE);
					mVideoUpLeft
							.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					mVideoUpRight.setVisibility(View.VISIBLE);
					mVideoUpRight
							.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					mVideoDownLeft.setVisibility(View.VISIBLE);
					mVideoDownLeft
							.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					mVideoDownRight.setVisibility(View.VISIBLE);
					mVideoDownRight
							.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
				} else if (currenMode == 4) {
					mVideoAll.setVisibility(View.VISIBLE);
					mVideoUp.setVisibility(View.VISIBLE);
					mVideoUp.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					mVideoDown.setVisibility(View.VISIBLE);
					mVideoDown
							.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					mVideoUpLeft.setVisibility(View.GONE);
					mVideoUpRight.setVisibility(View.GONE);
					mVideoDownLeft.setVisibility(View.GONE);
					mVideoDownRight.setVisibility(View.GONE);
				} else if (currenMode == 5) {
					mVideoAll.setVisibility(View.VISIBLE);
					mVideoUp.setVisibility(View.VISIBLE);
					mVideoUp.setBackgroundResource(0);
					mVideoDown.setVisibility(View.VISIBLE);
					mVideoDown
							.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					mVideoUpLeft.setVisibility(View.VISIBLE);
					mVideoUpLeft
							.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					mVideoUpRight.setVisibility(View.VISIBLE);
					mVideoUpRight
							.setBackgroundResource(com.selnevik.selnevik.R.color.transparent_bg);
					mVideoDownLeft.setVisibility(View.GONE);
					mVideoDownRight.setVisibility(View.GONE);
				}
				
			}
			// Runs in both branches, so each press flips between entering and leaving edit mode.
			is_edit = !is_edit;
			break;

		// Toggles between 0 and 1 and sends mirror and flip together; the icon is redrawn later
		// from the cache by updateViewDevice.
		case com.selnevik.selnevik.R.id.zuoyou_image:
			if (mirror == 0) {
				mirror = 1;
			} else {
				mirror = 0;
			}
			sendSetMirrorFlip_H(mirror, flip);

			break;
		case com.selnevik.selnevik.R.id.shangxia_image:
			if (flip == 0) {
				flip = 1;
			} else {
				flip = 0;
			}
			sendSetMirrorFlip_H(mirror, flip);

			break;
			
		// The mode menu is ignored before playback starts and while editing. It gets this
		// fragment, the current mode and the mount type.
		case com.selnevik.selnevik.R.id.prv_mode:
			if (!isPlayStatus||is_edit) {
				return;
			}
			menuWindow = new Pt180ModePopupWindow(getActivity(), this, v,
					currenMode, setupMode);
			
			// This local array shadows the position field; it holds the root view's screen
			// coordinates, and its y is the popup's vertical offset.
			int[] position = new int[2];
			view.getLocationOnScreen(position);
			menuWindow.getContentView().setBackgroundColor(
					getResources().getColor(com.selnevik.selnevik.R.color.pt180_title_back));

			menuWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, position[1]);

			menuWindow.showAsDropDown(v);
			
			break;
		}
	}

	/**
	 * Portrait gives a square of the screen width, for example 1080x1920 becomes 1080x1080, with
	 * the title bar shown. Landscape fills the whole display and hides the title bar.
	 */
	private void initVideoWindowLayout() {
		WindowManager wm = (WindowManager) getActivity().getSystemService(
				Context.WINDOW_SERVICE);
		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();

		if (wmHeight > wmWidth) {
			mAViewHeight = wmWidth;
			mAViewWidth = wmWidth;
			showActionTitle();
		} else {
			mAViewHeight = wmHeight;
			mAViewWidth = wmWidth;
			hideActionTitle();
		}
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoFullView
				.getLayoutParams();
		params.height = mAViewHeight;
		params.width = mAViewWidth;
		videoFullView.setLayoutParams(params);
	}

	/**
	 * The translate values are the video's offset inside its view. They are passed on as top and
	 * right offsets for the logo.
	 */
	public void onEventMainThread(VideoSizeEvent event) {
		int height = event.getH();
		int widht = event.getW();

		int top, left;
		top = event.getTranH();
		left = event.getTranW();

		setAViewRecord(top, left, widht, height);
	}

	/**
	 * Pins the logo to the right edge, inset from the video's corner. Square video uses the 32x200
	 * size with a 28 inset; otherwise portrait uses 28x180 with 15, and landscape uses 43x302 with
	 * 29. For example, square video with top 100 and left 0 gives topMargin 128 and rightMargin
	 * 28.
	 */
	private void setAViewRecord(int top, int left, int widht, int height) {
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selnevikLogo
				.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (widht == height) {
			params.height = 32;
			params.width = 200;
			params.topMargin = top + 28;
			params.rightMargin = left + 28;

		} else if (wmHeight > wmWidth) {
			params.height = 28;
			params.width = 180;
			params.topMargin = top + 15;
			params.rightMargin = left + 15;
		} else {
			params.height = 43;
			params.width = 302;
			params.topMargin = top + 29;
			params.rightMargin = left + 29;
		}
		selnevikLogo.setLayoutParams(params);
	}

	private static final int SHOW_BUFFERING = 0;
	private static final int HIDE_BUFFERING = 1;

	/**
	 * Shows the spinner on SHOW_BUFFERING. On HIDE_BUFFERING it hides the spinner and shows the
	 * logo, so the logo appears only after the first frames arrive.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_BUFFERING:
				progressBar.setVisibility(View.VISIBLE);
				break;
			case HIDE_BUFFERING:
				selnevikLogo.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				break;
			}
		};
	};

	/**
	 * Buffering 1 shows the spinner only after 5000 ms, so a stall shorter than that never shows
	 * it. Buffering 0 drops any pending show and hides the spinner at once.
	 */
	public void onEventMainThread(PlayerEvent event) {
		Long currentFrame = event.getBuffering();
		if (currentFrame == 0) {
			handler.removeMessages(SHOW_BUFFERING);
			handler.sendEmptyMessage(HIDE_BUFFERING);
		} else if (currentFrame == 1) {
			handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 5000);
		}
	}

	/**
	 * Cancels any open edit session before stopping the player, so the device is not left in edit
	 * mode, and re-arms every panel.
	 */
	@Override
	public void onStop() {
		super.onStop();
		progressBar.setVisibility(View.GONE);
		selnevikLogo.setVisibility(View.GONE);
		isPlayStatus = false;
		zoom_picture = false;
		if (isEditPTZ) {
			NativeAgent.avSendPTZ(0, position, PTZ.PtzOpt_Cancel, 100);
		}
		isVideoAllFlags = true;
		isVideoUpFlags = true;
		isVideoUpLeftFlags = true;
		isVideoUpRightFlags = true;
		isVideoDownLeftFlags = true;
		isVideoDownFlags = true;
		isVideoDownRightFlags = true;
		isEditPTZ = false;
		NativeAgent.getInstance().stopPlayer();
		// Drops a pending delayed SHOW_BUFFERING so the spinner cannot reappear after the fragment
		// stops.
		handler.removeCallbacksAndMessages(null);
	}

	/**
	 * Cancels the open PTZ session, re-arms every sub-view and shows the settings again in place of
	 * the edit panels. Back in edit mode and the edit button both leave edit mode this way.
	 */
	private void cancelEdit() {
		// Cancel goes to the sub-view last touched, which is the one holding the open session.
		if (isEditPTZ) {
			NativeAgent.avSendPTZ(0, position, PTZ.PtzOpt_Cancel, 0);
		}
		isEditPTZ = false;
		isVideoDownRightFlags = true;
		isVideoAllFlags = true;
		isVideoUpFlags = true;
		isVideoUpLeftFlags = true;
		isVideoUpRightFlags = true;
		isVideoDownLeftFlags = true;
		isVideoDownFlags = true;
		isVideoDownRightFlags = true;

		mEdit.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_videoset_edit_pre);
		actionRightEdit.setVisibility(View.GONE);
		actionBack
				.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_settings_black_back);
		mVideosetTips.setVisibility(View.GONE);
		videosetRLayout.setVisibility(View.VISIBLE);
		mVideoUp.setVisibility(View.GONE);
		mVideoDown.setVisibility(View.GONE);
		mVideoAll.setVisibility(View.GONE);
	}

	/**
	 * Sends the chosen mode to the device, records it locally and closes the popup opened from the
	 * mode button.
	 */
	public void onModeCallBack(int mode) {
		sendSetVideoMode_H(mode);
		this.currenMode = mode;
		if (menuWindow != null) {
			menuWindow.dismiss();
			menuWindow = null;
		}
	}

	/**
	 * Returning true claims the gesture, which the detector needs before it can report a fling.
	 */
	@Override
	public boolean onDown(MotionEvent e) {
		return true;
	}

	/**
	 * Acts only during an edit session and not mid-zoom. It maps the fling to one of eight
	 * directions using a 120 px threshold on start minus end coordinates and sends that step for
	 * the current sub-view.
	 */
	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (zoom_picture) {
			return false;
		}
		if (!isEditPTZ) {
			return false;
		}

		// Stays Stop when neither axis reaches 120 px, or when one axis reaches it while the other
		// lies between them.
		int f = PTZ.PtzOpt_Stop;
		// Example: start (300,500) and end (320,350) give a y difference of 150 and an x
		// difference of -20, so the finger moved up and Up is chosen.
		if (((e1.getY() - e2.getY()) >= 120) && ((e1.getX() - e2.getX()) < 120)
				&& ((e1.getX() - e2.getX()) > -120)) {
			f = PTZ.PtzOpt_Up;
		} else if (((e1.getY() - e2.getY()) <= -120)
				&& ((e1.getX() - e2.getX()) < 120)
				&& ((e1.getX() - e2.getX()) > -120)) {
			f = PTZ.PtzOpt_Down;
		} else if (((e1.getX() - e2.getX()) >= 120)
				&& ((e1.getY() - e2.getY()) < 120)
				&& ((e1.getY() - e2.getY()) > -120)) {
			f = PTZ.PtzOpt_Left;
		} else if ((e1.getX() - e2.getX()) <= -120
				&& (e1.getY() - e2.getY()) < 120
				&& (e1.getY() - e2.getY()) > -120) {
			f = PTZ.PtzOpt_Right;
		} else if (((e1.getY() - e2.getY()) >= 120)
				&& ((e1.getX() - e2.getX()) >= 120)) {
			// Both differences at least 120 means the finger moved left and up together.
			f = PTZ.PtzOpt_LeftUp;
		} else if (((e1.getY() - e2.getY()) <= -120)
				&& ((e1.getX() - e2.getX()) <= -120)) {
			f = PTZ.PtzOpt_RightDown;
		} else if (((e1.getX() - e2.getX()) >= 120)
				&& (e1.getY() - e2.getY()) <= -120) {
			f = PTZ.PtzOpt_LeftDown;
		} else if (((e1.getX() - e2.getX()) <= -120)
				&& ((e1.getY() - e2.getY()) >= 120)) {
			f = PTZ.PtzOpt_RightUp;
		}

		int lenth = (int) (Math.sqrt((e1.getX() - e2.getX())
				* (e1.getX() - e2.getX()) + (e1.getY() - e2.getY())
				* (e1.getY() - e2.getY()))) / 10;
		// in mode 1 only vertical moves are sent
		if (currenMode == 1) {
			switch (f) {
			case PTZ.PtzOpt_Up:
				NativeAgent.avSendPTZ(0, position, PTZ.PtzOpt_Up, 100);
				break;
			case PTZ.PtzOpt_Down:
				NativeAgent.avSendPTZ(0, position, PTZ.PtzOpt_Down, 100);
				break;
			}
		} else {
			// Every mode other than 1 sends the matched code, including Stop when no direction
			// matched.
			NativeAgent.avSendPTZ(0, position, f, 100);
		}
		return false;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	/**
	 * Unregistering here pairs with the registration in onCreate.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

	public void onEvent(EventMessage event) {
	}

}
