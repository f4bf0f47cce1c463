/*
 * Shows one day of a camera's SD-card recordings next to that day's alarm history. A day is
 * requested through NativeAgent, and the PlayBackEvent reply fills sdTimeList; MyTask turns that
 * list into a 1440-minute marker list for the two TuneWheel timelines. Playing, seeking and ending
 * then move one shared minute index, position, across both wheels, driven by videoHandler messages
 * and player events. Alarm pages are requested by page index and arrive as JSON in a
 * MediaMsgEvent; they are filtered to the shown day, sorted newest first and reposted as an
 * ALarmIP116Event for AccountAdapter. Touches on the GL video pinch and pan it through
 * GLRenderer.zoom, and the snapshot and record buttons work only while playback runs.
 */
package com.selnevik.pt180.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.GestureDetector.OnGestureListener;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.avplayer.GLRenderer;
import com.base.database.Account;
import com.base.database.AlarmManager;
import com.base.database.PT180hAlarm;
import com.base.database.SelnevikManager;
import com.base.database.sdTime;
import com.base.event.ALarmIP116Event;
import com.base.event.MediaMsgEvent;
import com.base.event.PlayBackEvent;
import com.base.event.PlayerEvent;
import com.base.event.PlayerPTSEvent;
import com.base.event.StartRecordEvent;
import com.base.event.VideoSizeEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.selnevik.SystemUtility;
import com.selnevik.custom.slipview.PullToRefreshBase.OnRefreshListener;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.custom.view.PlaybackWheelPopupWindow;
import com.selnevik.custom.view.TuneWheel;
import com.selnevik.custom.view.TuneWheel.OnValueChangeListener;
import com.selnevik.custom.view.TuneWheel.OnValueFinishChangeListener;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.MyUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SD卡录像回放及报警记录界面
 * 
 */
@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
@SuppressLint("ValidFragment")
public class NewPlayBackFragment extends PT180BaseFragment implements OnTouchListener, OnGestureListener {
	/**
	 * Current minute of the day shown on both wheels, 0 to 1439. SHOW_PTS adds one to it.
	 * SEEK_TIME snaps it to a segment start and then subtracts one, so the next SHOW_PTS lands
	 * back on that start.
	 */
	protected int position;

	/**
	 * Upper bound for currentRatio when pinching out. Growth stops once the ratio reaches 10, so
	 * the last 2 percent step can leave it slightly above 10.
	 */
	public static final float SCALE_MAX = 10.0f;
	/**
	 * Message codes for videoHandler; each case in handleMessage matches one of these values.
	 */
	private static final int SHOW_BUFFERING = 0;
	private static final int HIDE_BUFFERING = 1;
	private static final int SEEK_TIME = 2;
	private static final int SHOW_PTS = 3;
	private static final int PLAYWAIT = 4;
	private static final int PLAY_END = 10;

	// 缩放
	private static final float SCALE_MID = 0.8f;
	static final float BIGGER = 1.07f;
	static final float SMALLER = 0.93f;
	private static final Log LOG = Log.getLog();
	private RelativeLayout recordFullView;
	/**
	 * Static, so the recording flag is shared by every instance of this fragment; the record
	 * button, stopRecord and PLAY_END all read and clear it.
	 */
	private static boolean isStartRecord = false;
	private Drawable img_off;

	// 录制
	private RelativeLayout rec_rl;
	private TextView rec_time_tv;
	/**
	 * Count of one-second timer ticks since recording began; stopRecord deletes the clip when the
	 * count is below 4.
	 */
	private int recordNum = 0;
	private ImageView selnevikLogo;
	private TextView nameTitle;
	private ImageView REC_tv;

	private LinearLayout noSD;
	private ListView mListView;
	private RelativeLayout scaleRelayout;
	private final static String SD_HISTORY = "SD_history";

	/**
	 * Per-minute marker list of 1440 entries, each "0", "1" or "2". onCreateView fills it with
	 * zeros, and each finished MyTask replaces the whole list.
	 */
	private ArrayList<String> sdList = new ArrayList<String>();

	private GLSurfaceView glSurfaceView;
	private View view;
	public boolean connected;

	private ImageView record;

	private int mAViewWidth;
	private int mAViewHeight;

	private int zoomDis;

	private boolean zoom_picture;
	// 镜头缩放
	private float currentRatio = 1.0f;

	private boolean Translate = false;

	/**
	 * Guards the start/stop toggle in record_oClickListener, so a start and a stop cannot
	 * interleave.
	 */
	private byte[] lock = new byte[0];
	private byte[] lockShoot = new byte[100];
	private FragmentManager ftm;

	/**
	 * Time of the last ACTION_DOWN, used to tell a short tap (under 300 ms) from a longer press.
	 */
	private long t0 = 0L;

	private String startYMD = "";

	private int showPtsCount = 0;
	private boolean isPlay = false;
	// 默认隐藏SeekBar
	private boolean isShowSeekbar = false;
	private boolean isSeeking = false;
	private TuneWheel cTuneWheelTime2;
	private LinearLayout sd_bottom;
	private LinearLayout sd_seek_bottom;

	private int wmHeight;
	/**
	 * Built with this fragment as its listener, so onScroll below receives the drags that onTouch
	 * feeds to the detector.
	 */
	private GestureDetector detector = new GestureDetector(this);
	private WindowManager wm;
	/**
	 * Segment count reported by the last PlayBackEvent; the end-of-data check in the PlayerEvent
	 * handler reads the segment at count - 1.
	 */
	private int count;
	/**
	 * Counts ACTION_UP events toward a double tap and is reset after the second one.
	 */
	private int tapCount;

	private LinearLayout haveSD;

	private ImageView sdSnapshotCrossScreen;
	private ImageView sdRecordCrossScreen;
	private ImageView sdPlayCrossScreen;
	private ImageView downPlay;
	private TuneWheel cTuneWheelTime;
	private Timer timer = null;
	private int wmWidth;
	private float mTempY;
	private float mTempX;
	private View shootBack;
	private ImageButton upPlay;
	private boolean isHaveSD = true;

	private ProgressBar progressBar;
	private TextView cTime0, cTime2;
	private TextView Scale_tv;
	private RelativeLayout progressBar_alarm;
	private RelativeLayout warning_prompt_rl;
	private ImageButton warning_prompt_btn;
	private View customView;

	private Calendar calendar;

	private PlaybackWheelPopupWindow menuWindow;

	private float translationY = 0.0f;
	private float translationX = 0.0f;
	private float mTmpX = 0.0f;
	private float mTmpY = 0.0f;
	private int currentYear;
	private int currentMonth;
	private int currentDay;
	/**
	 * Minute base for PTS counts once the user has dragged a wheel; it is set when playback
	 * starts, when the range arrives and when playback ends.
	 */
	private int onStartTime;
	private String sdEnable;
	/**
	 * Recorded segments for the shown day. Each PlayBackEvent replaces the list, and it is cleared
	 * whenever a new day is requested; the play button refuses to start while it is empty.
	 */
	private ArrayList<sdTime> sdTimeList = new ArrayList<sdTime>();
	private boolean isPausePlayback = false;
	/**
	 * True while a time-range request for the day is outstanding; while it is set, the play button
	 * reissues the request instead of playing.
	 */
	private boolean isTimeRange = false;
	/**
	 * Set when the last seek clamped to the final segment. The next seek that lands before the
	 * first segment then restarts playback instead of seeking.
	 */
	private boolean isSeekMax = false;
	private String gid;
	/**
	 * Passed unchanged to every startPlayBack call; nothing in this class sets it to anything but
	 * 0.
	 */
	private int recOffset = 0;
	private TextView no_record_tv;
	private AlarmManager mDreamcatcherManager;
	private boolean isAlarmFlags = false;
	private Dialog build;
	private String day;
	private String month;
	private String recordDate;
	private boolean isBuffing = true;    //是否在缓冲
	private int endTime;
	private PullToRefreshListView refreshListView;
	private int startTime;// 读报警的开始时间
	/**
	 * Number of alarms in the shown list; at 200 or more the warning banner is shown.
	 */
	private int AlarmCount = 0;
	private AccountAdapter mAccountAdapter;
	private LinearLayout notification_show;
	private LinearLayout notification_hine;
	private LinearLayout notification_llt;
	/**
	 * Used only for the 5-second fallback that ends a pull refresh; it is separate from
	 * videoHandler.
	 */
	private Handler mHandler = new Handler();
	private int yearMonthIndex = 0;// 时间选择选的索引
	private int cur_page_index = 0;// 读取数据的页索引
	protected boolean is_warning = true;// 控制提醒窗口
	private String date;
	private int cur_AlarmCount = 0;// 当前读到的报警记录数
	/**
	 * Date-format index passed to each PT180hAlarm. parseMsg parses it with Integer.valueOf, so it
	 * must stay numeric text, and it defaults to "0".
	 */
	private String indexTime = "0";
	/**
	 * Times of the first and second tap; two taps less than 500 ms apart reset the zoom.
	 */
	private long firClick;
	private long secClick;
	private ArrayList<PT180hAlarm> alarmInfoList = new ArrayList<PT180hAlarm>();
	private ArrayList<PT180hAlarm> alarmInfoListTmp = new ArrayList<PT180hAlarm>();

	private int scrolledX;
	private int scrolledY;
	private int mPostion = 0;// 用来存储ListDiew点击时的ＩＤ
	/**
	 * Picker selections passed to PlaybackWheelPopupWindow; onCreate resets both to -1.
	 */
	private int mDayPostion = -1;
	private int mYearMothPostion = -1;
	/**
	 * The latest MyTask, kept so that a new day or a new range can cancel an unfinished marker
	 * build before another one starts.
	 */
	private AsyncTask<Void, Void, ArrayList<String>> onStartTask;
	// 快拍
	OnClickListener snapshot_oClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Snapshots need a playing stream, so taps are ignored while isPlay is false.
			if (!isPlay) {
				return;
			}

			synchronized (lockShoot) {
				// The native snapshot runs on a new thread so the click handler returns at once.
				// The file name carries the current time to the second.
				new Thread(new Runnable() {
					@Override
					public void run() {
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
						String date = sdf.format(new Date());
						String fileName = SystemUtility.PT180H_PIC_FILE_NAME + date + ".png";
						String savePath = SystemUtility.getPT180HSnapshotPath(gid);
						NativeAgent.getInstance().snapshot(savePath, fileName);
					}
				}).start();
			}
			// Fades the shootBack view from 30 percent opacity to transparent over 300 ms; the
			// animation starts without waiting for the snapshot thread.
			ObjectAnimator anim = ObjectAnimator.ofFloat(shootBack, "alpha", 0.3f, 0f);
			anim.setDuration(300);
			anim.start();
			Capture();
		}
	};
	// 录像
	OnClickListener record_oClickListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!isPlay) {
				return;
			}
			synchronized (lock) {
				// The first tap starts recording and the next tap stops it; the branch depends
				// only on the static isStartRecord flag.
				if (!isStartRecord) {
					// One timestamp names both the png thumbnail and the mp4. recordDate keeps it
					// so that stopRecord can rebuild both file names.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
					recordDate = sdf.format(new Date());
					String savePath = SystemUtility.getPT180HRecordPath(gid);
					String fileNamePic = SystemUtility.PT180H_VIDEO_FILE_NAME + recordDate + ".png";
					NativeAgent.getInstance().snapshot(savePath, fileNamePic);
					String fileNameRecord = SystemUtility.PT180H_VIDEO_FILE_NAME + recordDate + ".mp4";
					recordNum = 0;
					NativeAgent.getInstance().startSave(savePath, fileNameRecord);
					isStartRecord = true;
					record.setImageResource(R.drawable.pt180_ic_video_record_stop);
					sdRecordCrossScreen.setImageResource(R.drawable.pt180_ic_video_record_stop);
					// Daemon timer that ticks every second starting now. Each tick posts a
					// StartRecordEvent, whose main-thread handler animates the REC mark and shows
					// recordNum as the elapsed time.
					timer = new Timer(true);
					timer.schedule(new TimerTask() {
						@Override
						public void run() {
							EventBusFactory.getInstance().postDelayed(new StartRecordEvent(rec_time_tv), 0);
						}
					}, 0, 1000);
					// 录制计时
					rec_rl.setVisibility(View.VISIBLE);

				} else {
					stopRecord();
				}
			}

		}
	};

	OnValueFinishChangeListener onValueFinishChangeListener = new OnValueFinishChangeListener() {

		@Override
		public void onValueFinishChange(float value) {
			// Clears the touch flag, so wheel moves made later by code do not stop a recording in
			// onValueChange.
			isTouch = false;
			// Splitting the value into hour and minute and recombining them leaves position equal
			// to the truncated value; for example 605.7 gives 10 hours 5 minutes, which is 605.
			int val = (int) value;
			int hour = val / 60;
			int minute = val % 60;
			String time = (hour < 10 ? "0" + hour : "" + hour) + ":" + (minute < 10 ? "0" + minute : "" + minute);
			int len = hour * 60 + minute;
			position = len;
			// Replaces any pending seek and waits 2 seconds, so several quick releases end in a
			// single SEEK_TIME.
			videoHandler.removeMessages(SEEK_TIME);
			videoHandler.sendEmptyMessageDelayed(SEEK_TIME, 2000);
			isSeeking = false;
		}
	};
	// 回放
	OnValueChangeListener onValueChangeListener = new OnValueChangeListener() {

		@Override
		public void onValueChange(float value) {
			// A wheel move that follows a touch stops an active recording. isTouch is cleared, so
			// later moves of the same drag skip this.
			if (isStartRecord && isTouch) {
				isTouch = false;
				stopRecord();
			}
			int val = (int) value;
			int hour = val / 60;
			int minute = val % 60;
			String minuteStr = minute < 10 ? "0" + minute : "" + minute;
			String time = (hour < 10 ? "0" + hour : "" + hour) + ":" + minuteStr;
			// Both labels show the dragged time as HH:mm; for example, a value of 75 shows 01:15.
			cTime0.setText(time);
			cTime2.setText(time);

			// The first change of a drag cancels any pending seek, so playback is not repositioned
			// while the wheel is still moving.
			if (!isSeeking) {
				videoHandler.removeMessages(SEEK_TIME);
				isSeeking = true;
			}
		}
	};

	OnClickListener play_oClickListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			// With no segments for the day there is nothing to play, so the type 0 tip dialog is
			// shown instead.
			if (sdTimeList.size() == 0) {
				showBuild(0);
				return;
			}
			isSeeking = false;
			if (!isPlay) {
				// A cached channel_playback state of "1" blocks a fresh start and shows the type 1
				// tip; a paused session can still resume.
				String channelState = mMemoryCache.get(gid + "channel_playback");
				if (channelState != null && channelState.equals("1") && !isPausePlayback) {
					showBuild(1);
					return;
				}
				upPlay.setVisibility(View.GONE);
				downPlay.setImageResource(R.drawable.pt180_playback_stop_selector);
				sdPlayCrossScreen.setImageResource(R.drawable.pt180_playback_stop_selector);
				progressBar.setVisibility(View.VISIBLE);
				// While the day's range is still pending, play requests the range again and arms
				// the 10-second PLAYWAIT fallback. isPlay stays false, so the reply only offers
				// the play button.
				if (isTimeRange) {
					sdTimeList.clear();
					// The day is packed as year * 10000 + month * 100 + day, so month 3, day 7
					// gives the year times 10000 plus 307.
					int time = currentYear * 10000 + currentMonth * 100 + currentDay;
					NativeAgent.avGetPlaybackTimeRange(time);
					videoHandler.sendEmptyMessageDelayed(PLAYWAIT, 10000);

				} else {
					isPlay = true;
					if (isPausePlayback) {
						NativeAgent.avResumePlayback();
					} else {
						int start = sdTimeList.get(0).getTime();
						int end = sdTimeList.get(sdTimeList.size() - 1).getTime();
						// seektime is nonzero only after SEEK_TIME has set it, so a value above
						// 1000000 starts playback at the last seek; otherwise playback starts at
						// the first segment. Both calls end 59 units past the last segment's time.
						if (seektime > 1000000) {
							// After a drag, PTS counts are added to onStartTime, so it is set one
							// minute past the seek position.
							onStartTime = position + 1;

							NativeAgent.getInstance().startPlayBack(gid, recOffset, seektime, end + 59);
						} else {
							position = sdTimeList.get(0).getStartPosition();
							if (position < 0) {
								position = 0;
							}
							onStartTime = sdTimeList.get(0).getStartPosition() + 1;
							LOG.e("PLAY..PLAY........... ===== " + position);
							cTuneWheelTime.setPosition(position);
							cTuneWheelTime2.setPosition(position);
							NativeAgent.getInstance().startPlayBack(gid, recOffset, start, end + 59);
						}
					}
				}
			} else {
				// Pausing stops any active recording and keeps the native session paused, so the
				// next tap resumes with avResumePlayback instead of starting over.
				isPlay = false;
				upPlay.setVisibility(View.VISIBLE);
				videoHandler.removeMessages(SHOW_BUFFERING);
				videoHandler.removeMessages(HIDE_BUFFERING);
				sdPlayCrossScreen.setImageResource(R.drawable.pt180_playback_play_selector);
				downPlay.setImageResource(R.drawable.pt180_playback_play_selector);
				progressBar.setVisibility(View.GONE);
				if (isStartRecord) {
					stopRecord();
				}
				isPausePlayback = true;
				NativeAgent.avPausePlayback();
			}
		}
	};

	private boolean haveShowBuild = false;
	private String titleDay;
	private int startPosition = 0;
	private int seektime;
	private boolean haveDrag = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Registered here and unregistered in onDestroy, so events reach this fragment for its
		// whole life, including while it is stopped.
		EventBusFactory.getInstance().register(this);
		// Falls back to "0" because parseMsg passes indexTime to Integer.valueOf.
		indexTime = mApp.getCache().getDeviceTime(mApp.getCache().getGid());
		if (indexTime == null) {
			indexTime = "0";
		}
		// The shown day starts as today; Calendar months are 0-based, hence the + 1.
		calendar = Calendar.getInstance();
		currentYear = calendar.get(Calendar.YEAR);
		currentMonth = calendar.get(Calendar.MONTH) + 1;
		currentDay = calendar.get(Calendar.DAY_OF_MONTH);
		mDayPostion = -1;
		mYearMothPostion = -1;
		// 获取GID
		gid = getCache().getGid();
		Account account = acMger.getAccount(gid);
		// Connects only accounts that are not already P2P-connected; a missing account is skipped.
		if (account != null) {
			if (!account.isP2PConnect()) {
				NativeAgent.getInstance().onConnect(gid, 0);
			}
		}

	}

	// 初始化屏幕顶部title
	private void initActionTitle() {
		setActionTitle();
		// The title bar belongs to the activity layout, so its views are found through
		// getActivity(). The centre title and the left button route to onClick, which opens the
		// day picker or goes back.
		RelativeLayout actionContainer = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
		actionContainer.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
		ImageButton left = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		TextView leftTitle = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback_leftName);
		leftTitle.setTextColor(getResources().getColor(R.color.color_1C2229));
		leftTitle.setOnClickListener(this);
		leftTitle.setVisibility(View.VISIBLE);
		left.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
		left.setOnClickListener(this);
		left.setVisibility(View.VISIBLE);
		nameTitle = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		TextView right = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_right_right_text);
		right.setVisibility(View.GONE);
		right.setText(com.module.base.R.string.pt180_archive_micro);
		left.setOnClickListener(this);
		right.setOnClickListener(this);

		nameTitle.setOnClickListener(this);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Keeps the root view in a field, because initView and initViewAlarm look up every child
		// through it.
		view = inflater.inflate(R.layout.pt180_new_fragment_playback, null);

		wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		ftm = getActivity().getSupportFragmentManager();
		gid = getCache().getGid();

		// Seeds 1440 zero markers, one per minute of the day, before any range arrives.
		for (int i = 0; i < 1440; i++) {
			sdList.add("0");
		}
		initActionTitle();
		hideMainBottom();

		// initView must run first, because the title text and the layout change after it use views
		// it finds.
		initView();
		titleDay = getTitleTime(currentYear, currentMonth, currentDay);
		nameTitle.setText(titleDay);
		nameTitle.setTextColor(getResources().getColor(com.module.wdb80.R.color.color_1c2229));
		nameTitle.setCompoundDrawables(null, null, img_off, null);
		// 加载配置
		changeLayout(getResources().getConfiguration());
		// The day's range is requested only when the cached SD state is present and not "0". The
		// 10-second PLAYWAIT message then restores the play button if no segments have arrived.
		isTimeRange = true;
		sdEnable = mMemoryCache.get(gid + "sd_card_state");
		LOG.e("sdEnable==" + sdEnable + "/titleDay=" + titleDay);
		if (sdEnable != null && !sdEnable.equals("0")) {
			noSD.setVisibility(View.GONE);
			haveSD.setVisibility(View.VISIBLE);
			nameTitle.setVisibility(View.VISIBLE);
			videoHandler.sendEmptyMessageDelayed(PLAYWAIT, 10000);
			int time = currentYear * 10000 + currentMonth * 100 + currentDay;
			NativeAgent.avGetPlaybackTimeRange(time);
		} else {
			nameTitle.setText(com.module.base.R.string.pt180_archive_records);
			nameTitle.setCompoundDrawables(null, null, null, null);
			noSD.setVisibility(View.VISIBLE);
			haveSD.setVisibility(View.GONE);

			// Without an SD card, the native image cache is emptied.
			NativeAgent.getInstance().getImgaCacheMap().clear();

		}

		return view;
	}


	private void initViewAlarm() {
		// A non-empty date_format is written to the device-time cache and copied into indexTime.
		String date = mApp.getMemoryCache().get(gid + "date_format");
		if (date != null && !date.isEmpty()) {
			mApp.getCache().setDeviceTime(date);
			// The alarm days must use the same format as the title day they are matched against.
			indexTime = date;
		}
		no_record_tv = (TextView) view.findViewById(R.id.pt180_alert_no_record);
		refreshListView = (PullToRefreshListView) view.findViewById(R.id.listview);
		progressBar_alarm = (RelativeLayout) view.findViewById(R.id.progressBar_alarm);
		warning_prompt_rl = (RelativeLayout) view.findViewById(com.module.cloud.R.id.warning_prompt_rl);
		warning_prompt_btn = (ImageButton) view.findViewById(com.module.cloud.R.id.cloes_btn);
		warning_prompt_btn.setColorFilter(getResources().getColor(com.module.base.R.color.black));
		warning_prompt_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				is_warning = false;
				warning_prompt_rl.setVisibility(View.GONE);
			}
		});
		mListView = refreshListView.getRefreshableView();
		// Saves the scroll offset when scrolling stops, so onResume can scroll back to it after an
		// alarm playback.
		mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE && view != null) {
					scrolledX = mListView.getScrollX();
					scrolledY = mListView.getScrollY();
				}

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		mListView.setDivider(null);
		mListView.setDividerHeight(0);

		refreshListView.setOnRefreshListener(new OnRefreshListener() {

			@Override
			public void onRefresh() {

				// Both refresh kinds cover only the shown day, packed as year * 10000 + month *
				// 100 + day.
				startTime = currentYear * 10000 + currentMonth * 100 + currentDay;// index==
				// 0的开始时间
				endTime = startTime;// index== 0的结束时间
				// Refresh type 1 starts again at page 0 with the day range and shows the current
				// list first; type 2 asks for the next page with -1 for both bounds.
				if (refreshListView.getRefreshType() == 1) {// 下拉刷新
					warning_prompt_rl.setVisibility(View.GONE);
					if (mAccountAdapter == null) {
						mAccountAdapter = new AccountAdapter(getActivity(), alarmInfoList);

						mListView.setAdapter(mAccountAdapter);
					} else {
						mAccountAdapter.update(alarmInfoList);

						mAccountAdapter.notifyDataSetChanged();
					}
					cur_page_index = 0;
					NativeAgent.avNotificationHistory(cur_page_index, startTime, endTime);
					// The list stays unclickable until the ALarmIP116Event reply or the 5-second
					// fallback below makes it clickable again.
					mListView.setClickable(false);// 设置ListView不能点击
				} else if (refreshListView.getRefreshType() == 2) {// 上拉读取
					cur_page_index = cur_page_index + 1;
					NativeAgent.avNotificationHistory(cur_page_index, -1, -1);
					mListView.setClickable(false);
				}
				mHandler.postDelayed(new Runnable() {

					@Override
					public void run() {
						refreshListView.onRefreshComplete();
						mListView.setClickable(true);// 设置可以点击
					}
				}, 5000L);

			}
		});
	}

	@SuppressLint("NewApi")
	private void initView() {

		// Date-format index read by getTitleTime; it can be null when nothing is cached.
		date = mApp.getMemoryCache().get(gid + "date_format");
		Resources res = getResources();
		recordFullView = (RelativeLayout) view.findViewById(R.id.record_FullView);
		glSurfaceView = (GLSurfaceView) view.findViewById(R.id.p_glSurfaceView);
		// Binds the GL surface to this device before any playback starts.
		NativeAgent.getInstance().initOneABView(gid, glSurfaceView);
		selnevikLogo = (ImageView) view.findViewById(R.id.selnevik_logo);
		rec_rl = (RelativeLayout) view.findViewById(R.id.rec_rl);
		rec_time_tv = (TextView) view.findViewById(R.id.rec_timing);

		img_off = res.getDrawable(com.module.cloud.R.drawable.selnevik_ic_record_time);
		// A drawable needs bounds before setCompoundDrawables will show it, so its minimum size is
		// used.
		img_off.setBounds(0, 0, img_off.getMinimumWidth(), img_off.getMinimumHeight());
		noSD = (LinearLayout) view.findViewById(com.module.cloud.R.id.noSD);
		haveSD = (LinearLayout) view.findViewById(com.module.cloud.R.id.haveSD);
		shootBack = view.findViewById(R.id.Shoot_back);
		REC_tv = (ImageView) view.findViewById(R.id.REC_tv);
		Scale_tv = (TextView) view.findViewById(R.id.sd_Scale_tv);
		scaleRelayout = (RelativeLayout) view.findViewById(R.id.Scale_Relayout);
		sd_bottom = (LinearLayout) view.findViewById(R.id.sd_bottom);
		sd_seek_bottom = (LinearLayout) view.findViewById(R.id.sd_seek_bottom);
		sdSnapshotCrossScreen = (ImageView) view.findViewById(R.id.sd_snapshot_Cross_screen);
		sdRecordCrossScreen = (ImageView) view.findViewById(R.id.sd_record_Cross_screen);
		sdPlayCrossScreen = (ImageView) view.findViewById(R.id.sd_play_Cross_screen);
		downPlay = (ImageView) view.findViewById(R.id.down_playman);
		upPlay = (ImageButton) view.findViewById(R.id.up_play_imageView1);
		progressBar = (ProgressBar) view.findViewById(com.module.cloud.R.id.progressBar);
		ImageView snapshot = (ImageView) view.findViewById(R.id.snapshot_imageview);
		record = (ImageView) view.findViewById(R.id.record_imageview);
		rec_rl.setVisibility(View.GONE);
		cTime0 = (TextView) view.findViewById(R.id.cTimeTextView0);
		cTuneWheelTime = (TuneWheel) view.findViewById(R.id.cTuneWheelTime);
		cTime2 = (TextView) view.findViewById(R.id.cTimeTextView2);
		cTuneWheelTime2 = (TuneWheel) view.findViewById(R.id.cTuneWheelTime2);
		// Both wheels share the same listeners, so a drag on either wheel updates both labels and
		// schedules the same seek.
		cTuneWheelTime.setValueChangeListener(onValueChangeListener);
		cTuneWheelTime2.setValueChangeListener(onValueChangeListener);
		cTuneWheelTime.setValueFinishChangeListener(onValueFinishChangeListener);
		cTuneWheelTime2.setValueFinishChangeListener(onValueFinishChangeListener);
		snapshot.setOnClickListener(snapshot_oClickListener);
		sdSnapshotCrossScreen.setOnClickListener(snapshot_oClickListener);
		record.setOnClickListener(record_oClickListener);
		sdRecordCrossScreen.setOnClickListener(record_oClickListener);
		downPlay.setOnClickListener(play_oClickListener);
		upPlay.setOnClickListener(play_oClickListener);
		sdPlayCrossScreen.setOnClickListener(play_oClickListener);
		// Touches on the video go to onTouch, which handles zoom, pan and taps.
		glSurfaceView.setOnTouchListener(this);
		glSurfaceView.setFocusable(true);
		glSurfaceView.setClickable(true);
		notification_show = (LinearLayout) view.findViewById(com.module.cloud.R.id.notification_show);
		notification_hine = (LinearLayout) view.findViewById(com.module.cloud.R.id.notification_hine);
		notification_llt = (LinearLayout) view.findViewById(com.module.cloud.R.id.notification_llt);
		initViewAlarm();
		// Opening the alarm list hides the playback area and locks portrait. isAlarmFlags lets
		// onResume and changeLayout keep that state.
		notification_show.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				notification_llt.setVisibility(View.VISIBLE);
				notification_show.setVisibility(View.GONE);
				haveSD.setVisibility(View.GONE);
				isAlarmFlags = true;
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}
		});
		// Closing the list restores the SD or no-SD view according to sdEnable, then releases the
		// orientation lock.
		notification_hine.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				notification_llt.setVisibility(View.GONE);
				notification_show.setVisibility(View.VISIBLE);
				haveSD.setVisibility(View.VISIBLE);
				isAlarmFlags = false;
				if (sdEnable != null && !sdEnable.equals("0")) {
					noSD.setVisibility(View.GONE);
					haveSD.setVisibility(View.VISIBLE);
					nameTitle.setVisibility(View.VISIBLE);
				} else {
					nameTitle.setText(com.module.base.R.string.pt180_archive_records);
					nameTitle.setCompoundDrawables(null, null, null, null);
					noSD.setVisibility(View.VISIBLE);
					haveSD.setVisibility(View.GONE);
				}
				getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
			}
		});
		// A touch on either wheel marks a user drag. haveDrag switches PTS updates to the
		// onStartTime base, and isTouch lets onValueChange stop a recording. Returning false
		// leaves the event to the wheel itself.
		cTuneWheelTime.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				haveDrag = true;
				isTouch = true;

				return false;
			}

		});
		cTuneWheelTime2.setOnTouchListener(new OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				haveDrag = true;
				isTouch = true;
				return false;
			}

		});
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == com.module.cloud.R.id.action_center_title_name) {
			// The picker opens only when the cached sd_enable value is not "0".
			if (!mMemoryCache.get(gid + "sd_enable").equals("0")) {
				menuWindow = new PlaybackWheelPopupWindow(getActivity(), this, mDayPostion, mYearMothPostion);
				menuWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		} else if (id == com.module.cloud.R.id.action_menuAndback) {
			// Going back clears the shared alarm list, so a later visit loads it again.
			nameTitle.setCompoundDrawables(null, null, null, null);
			mDreamcatcherManager.clearPt180hAlarmInfoList();
			ftm.popBackStack();
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		//状态切换到后台，切换到前台，方向自动适应显示
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		// Sets the title bar and the two bottom bars for the current orientation, the same way
		// changeLayout does.
		if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			hideActionTitle();//隐藏横屏时上面的导航栏
			sd_bottom.setVisibility(View.GONE);
			sd_seek_bottom.setVisibility(View.VISIBLE);
		} else {
			showActionTitle();
			sd_bottom.setVisibility(View.VISIBLE);
			sd_seek_bottom.setVisibility(View.GONE);
		}

		isShowSeekbar = false;
		// A pending range request shows the spinner in place of the play button.
		if (isTimeRange) {
			upPlay.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);// 显示缓冲进度条
		} else {
			upPlay.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		}
			sdPlayCrossScreen.setImageResource(R.drawable.pt180_playback_play_selector);
			downPlay.setImageResource(R.drawable.pt180_playback_play_selector);
		initVideoWindowLayout();
		mDreamcatcherManager = SelnevikManager.getAlarmManager(getActivity());
		// The alarm list lives in the AlarmManager. Returning from an alarm playback therefore
		// restores the list, page index, selection and scroll position without a new request.
		alarmInfoList = mDreamcatcherManager.getPt180hAlarmInfoList();
		AlarmCount = mDreamcatcherManager.getCount();
		if (alarmInfoList.size() > 0) {
			cur_page_index = mDreamcatcherManager.getStartIndex();
			if (mAccountAdapter == null) {
				mAccountAdapter = new AccountAdapter(getActivity(), alarmInfoList);
				mListView.setAdapter(mAccountAdapter);
			} else {
				mListView.invalidate();
				mAccountAdapter.update(alarmInfoList);
				mListView.setAdapter(mAccountAdapter);
				mListView.setSelection(mPostion);
				mListView.scrollTo(scrolledX, scrolledY);
			}

			if (AlarmCount >= 200) {
				warning_prompt_rl.setVisibility(View.VISIBLE);
			} else {
				warning_prompt_rl.setVisibility(View.GONE);
			}
			progressBar_alarm.setVisibility(View.GONE);

		} else {// 读取报警记录
			// With nothing cached, the current page for the shown day is requested.
			startTime = currentYear * 10000 + currentMonth * 100 + currentDay;// index==
			// 0的开始时间
			endTime = startTime;// index== 0的结束时间

			NativeAgent.avNotificationHistory(cur_page_index, startTime, endTime);
		}
		// Reopens the alarm panel and relocks portrait if it was open before.
		if (isAlarmFlags) {
			notification_llt.setVisibility(View.VISIBLE);
			notification_show.setVisibility(View.GONE);
			haveSD.setVisibility(View.GONE);
			getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}

		// The title shows the formatted day with the picker icon when an SD card is reported, and
		// the plain records title otherwise.
		if (sdEnable != null && !sdEnable.equals("0")) {
			titleDay = getTitleTime(currentYear, currentMonth, currentDay);
			nameTitle.setText(titleDay);
			nameTitle.setCompoundDrawables(null, null, img_off, null);
			noSD.setVisibility(View.GONE);
			haveSD.setVisibility(View.VISIBLE);
			nameTitle.setVisibility(View.VISIBLE);
		} else {
			nameTitle.setText(com.module.base.R.string.pt180_archive_records);
			nameTitle.setCompoundDrawables(null, null, null, null);
			noSD.setVisibility(View.VISIBLE);
			haveSD.setVisibility(View.GONE);
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	private void changeLayout(Configuration newConfig) {
		// Checks the orientation of the screen
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			// Landscape hides the title bar, clock label and alarm button, and runs full screen
			// with no layout limits; portrait clears both window flags.
			hideActionTitle();//隐藏导航栏
			sd_bottom.setVisibility(View.GONE);
			sd_seek_bottom.setVisibility(View.VISIBLE);
			cTime0.setVisibility(View.GONE);
			notification_show.setVisibility(View.GONE);
			WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(attrs);
			getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showActionTitle();// 显示导航栏
			sd_bottom.setVisibility(View.VISIBLE);
			sd_seek_bottom.setVisibility(View.GONE);
			cTime0.setVisibility(View.VISIBLE);
			WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
			attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);

			getActivity().getWindow().setAttributes(attr);
			getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			// In portrait, the show-alarms button returns only when the alarm list is closed.
			if (!isAlarmFlags) {
				notification_show.setVisibility(View.VISIBLE);
			}
		}
		// Every orientation change resets the seek-bar toggle and recomputes the video size.
		isShowSeekbar = false;
		initVideoWindowLayout();
	}

	private void initVideoWindowLayout() {
		// In portrait the video takes the full width at 4:3; for example, a width of 1080 gives
		// 1080 * 960 / 1280 = 810 high. In landscape it fills the whole display.
		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();
		if (wmHeight > wmWidth) {
			mAViewHeight = (int) (wmWidth * 960.0f / 1280.0f);
			mAViewWidth = wmWidth;
		} else {
			mAViewHeight = wmHeight;
			mAViewWidth = wmWidth;
		}
		setAView(mAViewWidth, mAViewHeight);

	}

	// 设置AView的大小
	private void setAView(int w, int h) {
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) recordFullView.getLayoutParams();
		relativeParams.height = h;
		relativeParams.width = w;
		recordFullView.setLayoutParams(relativeParams);
	}

	public void onEventMainThread(StartRecordEvent startRecordEvent) {
		// Runs once per timer tick: it fades the REC mark and, while recording, shows recordNum as
		// elapsed time before incrementing it.
		ObjectAnimator anim = ObjectAnimator.ofFloat(REC_tv, "alpha", 1.0f, 0.3f);
		anim.setDuration(1200);
		anim.start();
		if (isStartRecord) {
			String time = MyUtil.num2time(recordNum);
			rec_time_tv.setText(time);
			recordNum++;

		}
	}

	public void onEvent(PlayerEvent playerEvent) {
		if (isPlay) {
			Long buffering = playerEvent.getBuffering();
			// Code 0 means data is arriving. Clearing isBuffing also enables pinch zoom and
			// panning.
			if (buffering == 0) {
			//监听到有数据过来时就去隐藏缓冲布局[如果在缓冲时间上面不延迟就隐藏,有点闪]
				videoHandler.removeMessages(SHOW_BUFFERING);
				videoHandler.sendEmptyMessage(HIDE_BUFFERING);
				isBuffing = false;

			} else if (buffering == 1) {
				// Code 1: if position is within 10 minutes of the start of segment count - 1,
				// playback stops; for example, a start at 900 and a position of 892 stops.
				// Otherwise the spinner appears after 5 seconds unless code 0 cancels it. count is
				// clamped to the list size, and a count of 0 returns.
				isBuffing = true;
				//数据为空时出现的消息
				int size = sdTimeList.size();
				if (count > size) {
					count = size;
				}
				if (count <= 0) {
					return;
				}
				if (sdTimeList.get(count - 1).getStartPosition() - 10 <= position) {
					upPlay.setVisibility(View.VISIBLE);
					progressBar.setVisibility(View.GONE);
					isPlay = false;
					videoHandler.removeMessages(SHOW_BUFFERING);
					videoHandler.removeMessages(HIDE_BUFFERING);
					LOG.e("recordNum =========== " + recordNum + "... isStartRecord ......" + isStartRecord);
					// 停止录像
					if (isStartRecord) {
						stopRecord();
					}
					NativeAgent.getInstance().stopPlayer();
					seektime = 0;
				} else {
					videoHandler.sendEmptyMessageDelayed(SHOW_BUFFERING, 5000);
				}
			} else if (buffering == 2) {
				// Code 2 advances position by one minute through SHOW_PTS.
				videoHandler.sendEmptyMessageDelayed(SHOW_PTS, 0);
			}
		}
	}
  
	public void onEventMainThread(PlayBackEvent playBackEvent) {
		// Replaces the segment list and clears the seek state; the range request is no longer
		// pending.
		sdTimeList = playBackEvent.getSDTime();
		count = playBackEvent.getCount();
		seektime = 0;
		isTimeRange = false;
		if (sdTimeList.size() > 0) {
			videoHandler.removeCallbacksAndMessages(PLAYWAIT);
			// If play was pressed in the meantime, playback runs from the first segment to the
			// last one; otherwise the play button is offered.
			if (isPlay) {
				int start = sdTimeList.get(0).getTime();
				int end = sdTimeList.get(sdTimeList.size() - 1).getTime();
				NativeAgent.getInstance().startPlayBack(gid, recOffset, start, end + 59);
			} else {
				upPlay.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
			}
			// The wheels jump to the first segment's minute, clamped at 0, and both PTS bases
			// start there.
			position = sdTimeList.get(0).getStartPosition();
			if (position < 0) {
				position = 0;
			}
			onStartTime = position;
			startPosition = onStartTime;
			LOG.e("playBackeVent ..........position ======= ." + position);
			cTuneWheelTime.setPosition(position);
			cTuneWheelTime2.setPosition(position);
			// Cancels an unfinished marker build before a new MyTask copies this list.
			if (onStartTask != null) {
				if (onStartTask.getStatus() != AsyncTask.Status.FINISHED) {
					onStartTask.cancel(true);
				}
			}
			onStartTask = new MyTask().execute();
		} else {
			position = 0;
			onStartTime = position;
			startPosition = onStartTime;
			upPlay.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			// An empty day on a card whose state is "1" shows the type 0 tip; haveShowBuild blocks
			// a repeat for one second.
			if (sdEnable != null && sdEnable.equals("1")) {
				if (haveShowBuild) {
					return;
				}
				haveShowBuild = true;
				videoHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						haveShowBuild = false;
						
					}
				}, 1000);
				showBuild(0);

			}

		}
	}
	public void onEventMainThread(PlayerPTSEvent event) {
		// The PTS count is added to a base minute: onStartTime after a wheel drag, startPosition
		// otherwise. A count of 1 always gives startPosition + 1; for example, startPosition 600
		// and a count of 5 give 605 without a drag.
		int pstCount = event.getPTS();
		if (pstCount == 1) {
			position = startPosition + 1;

		} else {
			if (haveDrag) {
				position = onStartTime + pstCount;
			} else {
				position = startPosition + pstCount;
			}

		}
		LOG.e("onstartTime === " + onStartTime + "..position === " + position + "....count == " + pstCount);
		cTuneWheelTime.setPosition(position);
		cTuneWheelTime2.setPosition(position);

	}

	private void showBuild(int type) {
		// Only one tip dialog exists at a time; build stays set until the button dismisses the
		// dialog or it is cancelled.
		if (build != null) {
			return;
		}
		build = new Dialog(mContext, R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_tips);
		build.setCanceledOnTouchOutside(true);
		TextView tips_tv = (TextView) build.findViewById(com.module.cloud.R.id.tips_tv);
		// Type 0 shows the sd_record tip string; any other type shows the sd_record_watched
		// string.
		if (type == 0) {
			tips_tv.setText(com.module.base.R.string.selnevik_sd_record_tips);
		} else {
			tips_tv.setText(com.module.base.R.string.selnevik_sd_record_watched_tips);
		}
		Button tips_btn = (Button) build.findViewById(R.id.selnevik_tips_btn);

		tips_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (build != null) {
					build.dismiss();
					build = null;
				}
			}
		});
		build.setOnCancelListener(new OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				build = null;
			}
		});
	}

	public void onPickCallBack(String date, int channel, int _play_back_mode) {
		LOG.e("ddd==" + date);
		// Switching days cancels the old marker build and starts one over the now empty list,
		// which resets every wheel marker to "0".
		sdTimeList.clear();
		if (onStartTask != null) {
			if (onStartTask.getStatus() != AsyncTask.Status.FINISHED) {
				onStartTask.cancel(true);
			}
		}
		onStartTask = new MyTask().execute();
		position = 0;
		cTuneWheelTime.setPosition(position);
		cTuneWheelTime2.setPosition(position);
		// Stops the current stream before the new day is requested.
		NativeAgent.getInstance().avStop();
		LOG.i("date=" + date);
		// date is read as four year digits, two month digits and two day digits; a string shorter
		// than eight characters throws.
		String year = date.substring(0, 4);
		String month = date.substring(4, 6);
		String day = date.substring(6, 8);
		currentYear = Integer.valueOf(year);
		currentMonth = Integer.valueOf(month);
		currentDay = Integer.valueOf(day);
		LOG.e("year ==== " + "...month === " + month + "...day ==== " + day);
		sdTimeList.clear();
		titleDay = getTitleTime(currentYear, currentMonth, currentDay);
		nameTitle.setText(titleDay);
		nameTitle.setCompoundDrawables(null, null, img_off, null);
		// Marks a new range request as pending, clears the seek state and arms the 10-second
		// PLAYWAIT fallback.
		isTimeRange = true;
		isPausePlayback = false;
		seektime = 0;
		videoHandler.sendEmptyMessageDelayed(PLAYWAIT, 10000);
		upPlay.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		int time = currentYear * 10000 + currentMonth * 100 + currentDay;
		NativeAgent.getInstance().avGetPlaybackTimeRange(time);
		// The alarm query uses the same single-day range; it is stored in the manager with page 0
		// and sent at once.
		String starttime = year + month + day;
		String endtime = year + month + day;
		startTime = currentYear * 10000 + currentMonth * 100 + currentDay;// index==
		// 0的开始时间
		endTime = startTime;// index== 0的结束时间
		cur_page_index = 0;
		mDreamcatcherManager.setAlarmTime(starttime, endtime, cur_page_index);
		NativeAgent.avNotificationHistory(cur_page_index, startTime, endTime);
		warning_prompt_rl.setVisibility(View.GONE);
		progressBar.setVisibility(View.VISIBLE);
		// Hides the alarm list and the empty text until the reply arrives.
		mListView.setVisibility(View.GONE);
		no_record_tv.setVisibility(View.GONE);

	}

	private String getTitleTime(int year, int month, int day) {
		String month_time = num2String(month);
		String time_title = num2String(day);
		String title = year + "/" + month_time + "/" + time_title;
		// Three layouts, selected by the date-format index: 0 is year/month/day, 1 is
		// month/day/year and 2 is day/month/year. Month 3 and day 7 with index 2 give "07/03/"
		// followed by the year. A null or empty index, or -1, keeps the first layout.
		List<String> dataFormat = new ArrayList<String>();
		dataFormat.add(year + "/" + month_time + "/" + time_title);
		dataFormat.add(month_time + "/" + time_title + "/" + year);
		dataFormat.add(time_title + "/" + month_time + "/" + year);
		if (date != null && !date.isEmpty()) {
			LOG.e("date..................... " + date);
			int tindex = Integer.valueOf(date);
			if (tindex != -1) {
				title = dataFormat.get(tindex);
			}
		}
		return title;
	}

	private String num2String(int num) {
		// Pads single digits with a leading zero, so 7 becomes "07" and 12 stays "12".
		String title = "" + num;
		if (num < 10) {
			title = "0" + num;
		}
		return title;
	}

	public void onEventMainThread(VideoSizeEvent videoSizeEvent) {
		// The event's tranW and tranH are added to the margins of the logo, the REC box and the
		// zoom label.
		int h = videoSizeEvent.getH();
		int w = videoSizeEvent.getW();
		int tranH = videoSizeEvent.getTranH();
		int tranW = videoSizeEvent.getTranW();
		setAViewRecord(tranW, tranH, w, h);
	}

	private void setAViewRecord(int tranW, int tranH, int w, int h) {
		// Sizes and margins depend on two tests: square video or not, and portrait (height greater
		// than width) or landscape. Each case adds the event offsets.
		RelativeLayout.LayoutParams rl = (RelativeLayout.LayoutParams) rec_rl.getLayoutParams();
		rl.height = 300;
		rl.width = 700;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) selnevikLogo.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		if (w == h) {
			if (wmHeight > wmWidth) {
				lp.height = 28;
				lp.width = 185;
				lp.topMargin = 20 + tranH;
				lp.rightMargin = 15 + tranW;
				rl.topMargin = 20 + tranH;
				rl.leftMargin = tranW;
				rec_rl.setLayoutParams(rl);
			} else {
				lp.height = 33;
				lp.width = 210;
				lp.topMargin = 28 + tranH;
				lp.rightMargin = 28 + tranW;
				rl.topMargin = 28 + tranH;
				rl.leftMargin = tranW;
				rec_rl.setLayoutParams(rl);

			}

		} else {
			if (wmHeight > wmWidth) {
				lp.height = 30;
				lp.width = 190;
				lp.topMargin = 15 + tranH;
				lp.rightMargin = 15 + tranW;
				rl.topMargin = 20 + tranH;
				rl.leftMargin = tranW;
				rec_rl.setLayoutParams(rl);
			} else {
				lp.height = 43;
				lp.width = 302;
				lp.topMargin = 29 + tranH;
				lp.rightMargin = 29 + tranW;
				rl.topMargin = 50 + tranH;
				rl.leftMargin = tranW;
				rec_rl.setLayoutParams(rl);
			}
		}
		// 缩放倍数显示框
		RelativeLayout.LayoutParams lp2 = (RelativeLayout.LayoutParams) scaleRelayout.getLayoutParams();
		// Pins the zoom label to the bottom-right corner, inset 5 pixels past the offsets.
		lp2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		lp2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lp2.height = 200;
		lp2.width = 300;
		lp2.bottomMargin = tranH + 5;
		lp2.rightMargin = tranW + 5;

		scaleRelayout.setLayoutParams(lp2);
	}

	@Override
	public void onStop() {
		super.onStop();
		// Drops every pending videoHandler message, so no seek, PTS step or timeout fires after
		// the fragment stops.
		videoHandler.removeCallbacksAndMessages(null);
		getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		isBuffing = true;
		isPlay = false;
		isPausePlayback = false;
		videoHandler.removeCallbacksAndMessages(SHOW_BUFFERING);
		videoHandler.removeCallbacksAndMessages(HIDE_BUFFERING);
		progressBar.setVisibility(View.GONE);
		if (isStartRecord) {
			stopRecord();
		}
		// 恢复回放参数
		currentRatio = 1.0f;
		// Resets zoom and pan, so the next playback starts unzoomed.
		translationX = 0.0f;
		translationY = 0.0f;
		GLRenderer.zoom(currentRatio, 0.0f, 0.0f);
		Scale_tv.setText("1x");
		Scale_tv.setVisibility(View.GONE);

		// 关闭播放器
		NativeAgent.getInstance().stopPlayer();
		// Cancels an unfinished marker build after the player stops.
		if (onStartTask != null) {
			if (onStartTask.getStatus() != AsyncTask.Status.FINISHED) {
				onStartTask.cancel(true);
			}
		}
	}

	private void stopRecord() {
		LOG.e("recordNum =================== " + recordNum);
		// Clips shorter than four timer ticks are deleted together with their thumbnail, using the
		// names built from recordDate in the record listener.
		if (recordDate != null && recordNum < 4) {
			String viedeoName = SystemUtility.PT180H_VIDEO_FILE_NAME + recordDate + ".mp4";
			String saveViedeoAbsolutePath = SystemUtility.getPT180RecordPath(gid, viedeoName);
			SystemUtility.deleteFile(new File(saveViedeoAbsolutePath));
			String Picturename = SystemUtility.PT180H_VIDEO_FILE_NAME + recordDate + ".png";
			String savePictureAbsolutePath = SystemUtility.getPT180RecordPath(gid, Picturename);
			SystemUtility.deleteFile(new File(savePictureAbsolutePath));
		}
		record.setImageResource(R.drawable.pt180_ic_video_record_default);
		sdRecordCrossScreen.setImageResource(R.drawable.pt180_ic_video_record_default);
		rec_rl.setVisibility(View.GONE);
		isStartRecord = false;
		// A cancelled Timer cannot be scheduled again, so the record listener creates a new one
		// for every start.
		if (timer != null) {
			timer.cancel();
		}
		NativeAgent.getInstance().stopSave();
	}

	private Handler videoHandler = new Handler() {


		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SHOW_BUFFERING:
				upPlay.setVisibility(View.GONE);
				progressBar.setVisibility(View.VISIBLE);
				break;



			case HIDE_BUFFERING:
				upPlay.setVisibility(View.GONE);
				progressBar.setVisibility(View.GONE);
				selnevikLogo.setVisibility(View.VISIBLE);
				break;
			case SEEK_TIME:
				int timeSize = sdTimeList.size();
				if (timeSize > 0) {
					if (isPlay) {
						upPlay.setVisibility(View.GONE);
					}

					// Segment times count 60 units per wheel minute: seektime = (position - first
					// start position) * 60 + first time. For example, a first time T at minute 600
					// and a position of 605 give T + 300.
					int starttime = sdTimeList.get(0).getTime();
					int startposition = sdTimeList.get(0).getStartPosition();
					seektime = (position - startposition) * 60 + starttime;
					sdTime sd2 = sdTimeList.get(timeSize - 1);
					// Compared in whole minutes, a seek before the first segment clamps to its
					// start. After an earlier clamp to the end, playback is restarted instead of
					// seeked.
					if (starttime / 60 > seektime / 60) {
						seektime = starttime;
						position = startposition;
						

						if (!isSeekMax) {
							NativeAgent.getInstance().avSeekPlayback(gid, seektime);
						} else {
							NativeAgent.getInstance().startPlayBack(gid, recOffset, seektime, sd2.getTime() + 59);
						}
						isSeekMax = false;
					} else if (sd2.getTime() / 60 > seektime / 60) {
						sdTime sd1, sd2_1;
						for (int i = 1; i < sdTimeList.size(); i++) {
							sd2_1 = sdTimeList.get(i);
							sd1 = sdTimeList.get(i - 1);
							if (sd2_1.getTime() > seektime) {
								seektime = sd1.getTime();
								position = sd1.getStartPosition();
								
								break;
							}
						}
						NativeAgent.getInstance().avSeekPlayback(gid, seektime);
					
						isSeekMax = false;
					} else {
						// At or past the last segment's minute, the seek clamps to that segment
						// and isSeekMax is set.
						seektime = sd2.getTime();
						position = sd2.getStartPosition();
					
						NativeAgent.getInstance().avSeekPlayback(gid, seektime);
				
						isSeekMax = true;
					}
					LOG.e("SeekTime........... =========== " + position);
					cTuneWheelTime.setPosition(position);
					cTuneWheelTime2.setPosition(position);
					
					// Stepping back one minute lets the next SHOW_PTS increment land exactly on
					// the segment start.
					position -= 1;
				}
				break;
			//有效数据返回的消息
			case SHOW_PTS:
				// Advances the wheels by one minute for each code 2 player event.
				position += 1;
				LOG.e("SHOW_PTS........... ===== " + position);
				cTuneWheelTime.setPosition(position);
				cTuneWheelTime2.setPosition(position);
				break;
			case PLAYWAIT:
				// Ten-second fallback after a range request: if there are still no segments,
				// playback is abandoned and the play button returns.
				if (sdTimeList.size() < 1) {
					upPlay.setVisibility(View.VISIBLE);
					sdPlayCrossScreen.setImageResource(R.drawable.pt180_playback_play_selector);
					downPlay.setImageResource(R.drawable.pt180_playback_play_selector);
					progressBar.setVisibility(View.GONE);
					isPlay = false;
				}
				break;
			case PLAY_END:
				// Arrives 100 ms after a playback_finish message. Recording is stopped inline,
				// without the short-clip deletion that stopRecord performs.
				isPlay = false;
				videoHandler.removeMessages(SHOW_BUFFERING);
				videoHandler.removeMessages(HIDE_BUFFERING);
				if (isStartRecord) {
					record.setImageResource(R.drawable.pt180_ic_video_record_default);
					sdRecordCrossScreen.setImageResource(R.drawable.pt180_ic_video_record_default);
					rec_rl.setVisibility(View.GONE);
					isStartRecord = false;
					if (timer != null) {
						timer.cancel();
					}
					NativeAgent.getInstance().stopSave();
				}
				isPausePlayback = false;
				// 恢复回放参数
				currentRatio = 1.0f;
				// Clears zoom, pan and pan limits; GLRenderer itself is not called here.
				translationY = 0.0f;
				translationX = 0.0f;
				mTmpX = 0.0f;
				mTmpY = 0.0f;

				NativeAgent.getInstance().stopPlayer();
				seektime = 0;
				isTimeRange = false;
				// The wheels return to the first segment's minute, or to 0 for an empty day.
				position = sdTimeList.size() > 0 ? sdTimeList.get(0).getStartPosition() : 0;
				videoHandler.removeCallbacksAndMessages(PLAYWAIT);
				upPlay.setVisibility(View.VISIBLE);
				progressBar.setVisibility(View.GONE);
				sdPlayCrossScreen.setImageResource(R.drawable.pt180_playback_play_selector);
				downPlay.setImageResource(R.drawable.pt180_playback_play_selector);
				
				if (position < 0) {
					position = 0;
				}
				onStartTime = position;
				LOG.e("PlayEnd........... ===== " + position);
				cTuneWheelTime.setPosition(position);
				cTuneWheelTime2.setPosition(position);
				break;

			default:
				break;

			}
		}
	};
	/**
	 * Set by a touch on either wheel and cleared by the value listeners; only a wheel move that
	 * follows a touch can stop a recording.
	 */
	private boolean isTouch = false;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Every GestureDetector callback here returns false, so the detector feeds onScroll while
		// the rest of this method still runs.
		if (detector.onTouchEvent(event)) {
			return true;
		}

		int action = event.getAction();
		int pointerCount = event.getPointerCount();
		for (int i = 0; i < pointerCount; i++) {
			event.getX(i);
			event.getY(i);
		}
		// 两指以上为缩放
		if (event.getPointerCount() < 2) {
			zoom_picture = false;
		} else {
			zoom_picture = true;
			// A second finger cancels panning until the next single-finger move.
			Translate = false;
		}

		switch (action) {
		default:
			LOG.w("Unknown action " + action);
			break;
		// A one-finger press saves the current pan, which onScroll uses as the base for the drag.
		case MotionEvent.ACTION_DOWN:
			// start a new timer
			t0 = System.currentTimeMillis();
			if (event.getPointerCount() == 1) {
				mTempY = translationY;
				mTempX = translationX;
			}
			break;
		// A second finger sets the reference distance for the pinch.
		case MotionEvent.ACTION_POINTER_2_DOWN:
			zoomDis = getDistance(event);
			break;
		// Two taps less than 500 ms apart reset zoom and pan, unless the finger was panning.
		case MotionEvent.ACTION_UP:
			tapCount++;
			if (tapCount == 1) {
				firClick = System.currentTimeMillis();

			} else if (tapCount == 2) {
				secClick = System.currentTimeMillis();
				if (secClick - firClick < 500) {
					if (!Translate) {
						currentRatio = 1.0f;
						translationX = 0.0f;
						translationY = 0.0f;
						GLRenderer.zoom(currentRatio, 0.0f, 0.0f);
						Scale_tv.setText("1x");
						Scale_tv.setVisibility(View.GONE);
					}
				}

				tapCount = 0;
				firClick = 0;
				secClick = 0;
			}
			// A short tap (under 300 ms since ACTION_DOWN) without a pinch toggles the seek bar in
			// landscape. isShowSeekbar starts false, so the first tap hides the bar that
			// changeLayout showed, and the second tap shows it again.
			if (System.currentTimeMillis() - t0 < 300 && !zoom_picture) {
				if (mContext.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
					if (isShowSeekbar) {
						sd_seek_bottom.setVisibility(View.VISIBLE);
					} else {
						sd_seek_bottom.setVisibility(View.GONE);
					}
					isShowSeekbar = !isShowSeekbar;

				}
			}
			if (event.getPointerCount() == 1) {
				Translate = false;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (event.getPointerCount() == 1) {
				Translate = true;
			} else {
				Translate = false;
			}
			// Pinching works only once data has arrived. Each move is compared with the previous
			// distance and needs more than 5 pixels of change; zoomDis is then updated, so the
			// threshold applies per move.
			if (zoom_picture && !isBuffing) {
				int distance = getDistance(event);
				if (distance - zoomDis < -5) {
					// Pinching in shrinks the ratio by 2 percent per step but never leaves it
					// below 1; for example, 1.01 * 0.98 = 0.9898 snaps back to 1x.
					if (currentRatio >= SCALE_MID) {
						currentRatio = currentRatio * 0.98f;
						// The label keeps three characters and drops a trailing ".0": 1.0404 gives
						// "1.0" and then "1", while 1.25 gives "1.2".
						String ratio = currentRatio + "";
						ratio = ratio.substring(0, 3);
						if (ratio.substring(2, 3).equals("0")) {
							ratio = ratio.substring(0, 1);
						}

						Scale_tv.setText(ratio + "x");
						Scale_tv.setVisibility(View.VISIBLE);
						GLRenderer.zoom(currentRatio, 0, 0);
						if (currentRatio < 1) {
							currentRatio = 1.0f;
							Scale_tv.setText("1x");
							GLRenderer.zoom(currentRatio, 0, 0);
							Scale_tv.setVisibility(View.GONE);
						}

					} else {
						currentRatio = 1.0f;
						Scale_tv.setText("1x");
						Scale_tv.setVisibility(View.GONE);

					}

				} else if (distance - zoomDis > 5) {
					if (currentRatio < SCALE_MAX) {

						// Pinching out grows the ratio by 2 percent per step. At 10 or above, the
						// three-character cut leaves "10.", which is trimmed to "10".
						currentRatio = currentRatio * 1.02f;
						String ratio = currentRatio + "";
						ratio = ratio.substring(0, 3);
						if (ratio.substring(2, 3).equals("0")) {
							ratio = ratio.substring(0, 1);
						}
						if (ratio.endsWith(".")) {
							ratio = ratio.substring(0, 2);
						}
						GLRenderer.zoom(currentRatio, 0, 0);

						Scale_tv.setText(ratio + "x");

						Scale_tv.setVisibility(View.VISIBLE);

					}
				}
				zoomDis = distance;
			}

			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_POINTER_UP:
		case MotionEvent.ACTION_POINTER_2_UP:
			break;
		}
		return true;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {

		// Panning needs one finger, a zoom above 1x and live data. The pixel drag is scaled by 2 /
		// view size and added to the pan saved at ACTION_DOWN, with an upward drag giving positive
		// y. Each axis is clamped to plus or minus (ratio - 1), which is 1 at 2x.
		if (!zoom_picture && !isBuffing) {
			if (Translate && currentRatio > 1.0f) {
				float disy = e1.getY() - e2.getY();
				float disx = e2.getX() - e1.getX();
				translationY = mTempY + disy / mAViewHeight * 2;
				translationX = mTempX + disx / mAViewWidth * 2;
				mTmpX = currentRatio - 1.0f;
				mTmpY = currentRatio - 1.0f;
				if (translationX > mTmpX)
					translationX = mTmpX;
				if (translationX < -mTmpX)
					translationX = -mTmpX;
				if (translationY > mTmpY)
					translationY = mTmpY;
				if (translationY < -mTmpY)
					translationY = -mTmpY;
				GLRenderer.zoom(currentRatio, translationX, translationY);

			}
		}

		return false;
	}


	@Override
	public void onLongPress(MotionEvent e) {

	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		return false;
	}


	// 求两点之间的距离
	private int getDistance(MotionEvent event) {
		// The components are truncated to int before squaring, so dx 3.7 and dy 4.2 give 3 and 4
		// and a distance of 5. If reading a pointer throws IllegalArgumentException, 0 is
		// returned.
		double pi = 0;
		try {

			float x = event.getX(0) - event.getX(1);
			float y = event.getY(0) - event.getY(1);
			pi = Math.sqrt((int) x * (int) x + (int) y * (int) y);
		} catch (IllegalArgumentException iae) {
			iae.printStackTrace();
		}
		return (int) pi;
	}



	@Override
	public void onDestroy() {
		super.onDestroy();
		// Matches the register call in onCreate.
		EventBusFactory.getInstance().unregister(this);
		if (!isHaveSD) {
		}
	}
	@Override
	public boolean onBack() {
		// Does the same as the back button in onClick and returns true, reporting the back press
		// as handled.
		nameTitle.setCompoundDrawables(null, null, null, null);
		ftm.popBackStack();
		mDreamcatcherManager.clearPt180hAlarmInfoList();
		return true;
	}

	/**
	 * alarm的消息接口
	 */
	public void onEvent(MediaMsgEvent mediaMsgEvent) {
		String msg = mediaMsgEvent.getMsg();
		// A message containing playback_finish ends playback through PLAY_END after 100 ms; every
		// other message is parsed as alarm history.
		if (mediaMsgEvent.getMsg().contains("playback_finish")) {
			videoHandler.sendEmptyMessageDelayed(PLAY_END, 100);
		} else {
			parseMsg(msg);
		}

	}

	protected void parseMsg(String msg) {

		try {

			LOG.e("MSG===>" + msg);
			// The payload nests JSON as text: message.response is a string that is parsed again,
			// and each his_array entry is parsed from its own string.
			JSONObject json = new JSONObject(msg);
			String message = json.getJSONObject("message").getString("response");
			JSONObject object = new JSONObject(message);
			String action = object.getString("action");
			if (action == null) {
				return;
			}
			if (action.equals("history_record_resp")) {
				// Page 0 starts a fresh list; later pages append to alarmInfoListTmp, so pull-up
				// pages accumulate.
				if (object.getInt("page_index") == 0) {
					alarmInfoListTmp.clear();
				}
				int content_num = object.getInt("content_num");
				int total_num = object.getInt("total_num");
				int final_page = object.getInt("final_page");

				JSONArray arr = object.getJSONArray("his_array");
				int count = arr.length();
				for (int i = 0; i < count; i++) {
					String str = arr.getString(i);
					JSONObject alarm_record_object = new JSONObject(str);

					@SuppressWarnings("rawtypes")
					Iterator keys = alarm_record_object.keys();
					int index;
					// Each record gets indexTime. Keys not listed below are ignored, and
					// updateTime runs after all keys are read.
					PT180hAlarm curRecord = new PT180hAlarm(Integer.valueOf(indexTime));
					while (keys.hasNext()) {
						String key = keys.next().toString();

						if (key.equals("index")) {
							index = alarm_record_object.getInt(key);
							curRecord.setIndex(index);
						} else if (key.equals("zone_dst")) {
							int zone_dst = alarm_record_object.getInt(key);
							curRecord.setZoneDst(zone_dst);
						} else if (key.equals("zone_hour")) {
							int zone_hour = alarm_record_object.getInt(key);
							curRecord.setZoneHour(zone_hour);
						} else if (key.equals("zone_minute")) {
							int zone_minute = alarm_record_object.getInt(key);
							curRecord.setZoneMinute(zone_minute);
						} else if (key.equals("rec_time")) {
							int rec_time = alarm_record_object.getInt(key);
							curRecord.setRecTime(rec_time);
						} else if (key.equals("rec_state")) {
							int rec_state = alarm_record_object.getInt(key);
							curRecord.setRecState(rec_state);
						} else if (key.equals("rec_offset")) {
							int rec_offset = alarm_record_object.getInt(key);
							curRecord.setRecOffset(rec_offset);
						}else if (key.equals("event_code")) {
							String event_code = alarm_record_object.getString(key);
							curRecord.setEventCode(event_code);
						}
					}
					curRecord.updateTime();

					// Keeps only records whose formatted day equals the title day, and drops any
					// day containing "1970".
					if (curRecord.getAlarmDay().equals(titleDay) && !curRecord.getAlarmDay().contains("1970")) {
						alarmInfoListTmp.add(curRecord);
					}
				}
				// Holds this page's count before filtering; the empty-state check needs both this
				// value and the filtered count to be 0.
				cur_AlarmCount = count;
				// 给列表按时间排序
				sortSensorList(alarmInfoListTmp);
				// A copy is posted after 500 ms, so later pages that change alarmInfoListTmp do
				// not alter the list the adapter shows.
				EventBusFactory.getInstance().postDelayed(new ALarmIP116Event(new ArrayList<PT180hAlarm>(alarmInfoListTmp)), 500);

			}
		} catch (JSONException e) {

			// A missing field throws JSONException and the rest of the message is skipped; records
			// already added stay in alarmInfoListTmp.
			e.printStackTrace();
		}

	}

	// 列表排序
	public synchronized void sortSensorList(ArrayList<PT180hAlarm> list) {

		// The comparator returns 1 when lhs is earlier, which sorts recTime in descending order,
		// newest first; for example, 300, 500, 400 become 500, 400, 300.
		if (list != null && list.size() > 0) {
			Collections.sort(list, new Comparator<PT180hAlarm>() {

				@Override
				public int compare(PT180hAlarm lhs, PT180hAlarm rhs) {
					if (lhs.getRecTime() < rhs.getRecTime()) {
						return 1;
					}
					return lhs.getRecTime() == rhs.getRecTime() ? 0 : -1;
				}
			});
		}
	}
	public void onEventMainThread(ALarmIP116Event event) {
		// Ends the pull refresh and makes the list clickable again before the new list is shown.
		refreshListView.onRefreshComplete();
		mListView.setClickable(true);
		alarmInfoList = event.getAlarmList();
		// Stores the list in the manager, so onResume can restore it without a request.
		mDreamcatcherManager.setPt180hAlarmInfoList(alarmInfoList);
		AlarmCount = alarmInfoList.size();
		if (cur_AlarmCount == 0 && AlarmCount == 0) {// 判断指定记录是否为空
			showNoRecord();
		} else {
			if (mAccountAdapter == null) {
				mAccountAdapter = new AccountAdapter(getActivity(), alarmInfoList);
				mListView.setAdapter(mAccountAdapter);

			} else {
				mAccountAdapter.update(alarmInfoList);
				mAccountAdapter.notifyDataSetChanged();
			}
			// The 200-record warning respects a close tap (is_warning false) for the rest of the
			// fragment's life.
			if (AlarmCount >= 200) {
				if(is_warning){
					warning_prompt_rl.setVisibility(View.VISIBLE);
				}
				
			} else {
				warning_prompt_rl.setVisibility(View.GONE);
			}
			progressBar_alarm.setVisibility(View.GONE);
			refreshListView.setVisibility(View.VISIBLE);
			no_record_tv.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mAccountAdapter.notifyDataSetChanged();
		}

	}

	private void showNoRecord() {
		// Hides the spinner, the banner and the list, leaving only the empty-record text.
		progressBar_alarm.setVisibility(View.GONE);
		warning_prompt_rl.setVisibility(View.GONE);
		refreshListView.onRefreshComplete();
		refreshListView.setVisibility(View.GONE);
		no_record_tv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		// Redraws the list when the fragment becomes visible again.
		if (!hidden && mAccountAdapter != null) {
			mAccountAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Holds a reference to the list it is given, not a copy. update swaps that reference, and
	 * callers call notifyDataSetChanged themselves.
	 */
	private class AccountAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private ArrayList<PT180hAlarm> mList = new ArrayList<PT180hAlarm>();
		private ViewHolder vh = null;

		private AccountAdapter(Context context, ArrayList<PT180hAlarm> list) {
			mList = list;
			mInflater = LayoutInflater.from(context);
		}

		public void update(ArrayList<PT180hAlarm> list) {
			mList = list;
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Caches the row's views in the convertView tag, so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView data;
			TextView time;
			ImageView pic;
			RelativeLayout alarm_rlt;
			View title_view;
			View topLine;
			TextView date_title;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			vh = null;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = mInflater.inflate(R.layout.pt180_item_notification_new, null);
				vh.data = (TextView) convertView.findViewById(R.id.date_text);
				vh.time = (TextView) convertView.findViewById(R.id.time_text);
				vh.pic = (ImageView) convertView.findViewById(R.id.pt180h_pic_imagv);
				vh.alarm_rlt = (RelativeLayout) convertView.findViewById(R.id.pt180_alarm_rlt);
				vh.title_view = convertView.findViewById(R.id.pt180_title_view);
				vh.topLine = convertView.findViewById(R.id.notification_line);
				vh.date_title = (TextView) convertView.findViewById(com.module.view.R.id.date_title);
				convertView.setTag(vh);

			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			String date = mList.get(position).getAlarmDay();
			String time = mList.get(position).getAlarmTime();
			vh.data.setText(date);
			vh.time.setText(time);

			int recTime = mList.get(position).getRecTime();
			// For a gid containing "gw" the thumbnail is hidden; otherwise NativeAgent loads it,
			// keyed by recTime.
			if(NewPlayBackFragment.this.gid.contains("gw")){
				vh.pic.setVisibility(View.GONE);
			}else{
			NativeAgent.getInstance().DisplayImage(vh.pic, recTime+"");
			}
			// Opens alarm playback only when the cached SD state is present and not "0" and the
			// record's recState is not 0; otherwise a centred toast is shown. The record is read
			// from alarmInfoList at this row's position.
			vh.alarm_rlt.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					ftm.beginTransaction();
					PT180hAlarm alarmItem = alarmInfoList.get(position);
					String alarmDay = alarmItem.getAlarmDay();
					String sdState = mMemoryCache.get(gid + "sd_card_state");
					int recState = alarmItem.getRecState();
					if (sdState != null && !sdState.equals("0") && recState != 0) {
						// Remembers the row, so onResume can select it again.
						mPostion = position;
						nameTitle.setCompoundDrawables(null, null, null, null);
						FragmentTransaction fragmentTransaction= ftm.beginTransaction();
						fragmentTransaction.replace(R.id.content_frame, new NewAlarmPlaybackFragment(alarmInfoList.get(position), alarmDay));
						fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						// Added to the back stack, so back returns here, where onResume restores
						// the cached list.
						fragmentTransaction.addToBackStack(null);
						fragmentTransaction.commit();
					} else {
						Toast toast = Toast.makeText(getActivity(), com.module.base.R.string.pt180_no_alarm_video, Toast.LENGTH_LONG);
						toast.setGravity(Gravity.CENTER, 0, 0);
						toast.show();
					}
				}
			});

			// Event codes "A2" and "A3" each pick their own title string; null or any other code
			// uses the activity string.
			String event_code = mList.get(position).getEventCode();
			if(event_code != null){
				if(event_code.equals("A2")){
					vh.date_title.setText(com.module.base.R.string.selnevik_alarm_alexa_n);
				}else if(event_code.equals("A3")){
					vh.date_title.setText(com.module.base.R.string.selnevik_alarm_google_n);
				}else{ 
					vh.date_title.setText(com.module.base.R.string.selnevik_alarm_activity_n);
				}
			}else{
				vh.date_title.setText(com.module.base.R.string.selnevik_alarm_activity_n);
			}
			// A day header and separator appear on a row whose day differs from the previous row's
			// day, so same-day alarms group under one header. The first row shows only the top
			// line.
			if (position == 0) {
				vh.title_view.setVisibility(View.GONE);
				vh.topLine.setVisibility(View.VISIBLE);
			} else {

				if (TextUtils.equals(date, mList.get(position - 1).getAlarmDay())) {
					vh.topLine.setVisibility(View.GONE);
					vh.title_view.setVisibility(View.GONE);
				} else {
					vh.topLine.setVisibility(View.VISIBLE);
					vh.title_view.setVisibility(View.VISIBLE);
				}
			}

			return convertView;
		}
	}
	/**
	 * Builds the per-minute record markers off the main thread. The sdTimeList copy is taken when
	 * the task is constructed, on the caller's thread, so later replacing or clearing of
	 * sdTimeList does not affect the build.
	 */
	class MyTask extends AsyncTask<Void, Void, ArrayList<String>>{
		private final ArrayList<sdTime> times = new ArrayList<sdTime>(sdTimeList);

		@Override
		protected ArrayList<String> doInBackground(Void... v) {
			ArrayList<String> list = new ArrayList<String>();
			// Index startPosition - 1 is marked "1" for type "01" and "2" for type "02"; for
			// example, start position 600 marks index 599. Start positions below 1 and other types
			// leave "0".
			for (int i = 0; i < 1440; i++) {
				list.add("0");
			}
			for (int i = 0; i < times.size(); i++) {
				sdTime sd = times.get(i);
				String recordType = sd.getRecdType();
				int startPosition = sd.getStartPosition();
				if (startPosition < 1) {
					
				}else if (recordType.equals("01"))
					list.set(startPosition - 1, "1");
				else if (recordType.equals("02"))
					list.set(startPosition - 1, "2");
				}
			return list;
		}
		
		@Override
		protected void onPostExecute(ArrayList<String> result) {
			// A cancelled AsyncTask calls onCancelled instead of this method, so only the latest
			// build reaches the wheels.
			sdList = result;
			if (cTuneWheelTime != null) {
				if (result != null && result.size() > 0) {
					cTuneWheelTime.setRecordIndex(result);
					cTuneWheelTime2.setRecordIndex(result);
				}
			}
		}

	}
}
