/*
 * Shows live video from one device, identified by gid, through NativeAgent into a GLSurfaceView,
 * with controls for mute, two-way talk, snapshot, local recording and stream quality, and a list
 * of the newest cloud events fetched over HTTP. onCreateView reads per-device settings from
 * mMemoryCache under keys made of gid plus a suffix, builds the views, then either enters call
 * mode, where a delayed PHONECALL message starts playback and audio, or requests the event
 * history. One Handler holds the timeouts: a stalled stream is stopped after 30 seconds and the
 * history spinner is hidden after 15. The onEventMainThread handlers take player, clock,
 * recording-tick and connection events. The static flags isCallStatus and onHomeKeyDown decide
 * whether onStop tears playback down or leaves a call running in the background.
 */
package com.selnevik.db20.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.avplayer.GLRenderer;
import com.base.database.Account;
import com.base.event.EventMessage;
import com.base.event.OnConnectCallbackDIB;
import com.base.event.OnDisconnectCallbackDIB;
import com.base.event.OnHomeKeyDownEvent;
import com.base.event.PlayerEvent;
import com.base.event.PlayerTimeEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.StartRecordEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.base.utils.StatusBarUtils;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.conn.ssl.SSLSocketFactory;
import com.module.base.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.view.SlideSwitch;
import com.selnevik.db20.activity.FxService;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;
import com.selnevik.db20.inter.OnHistoryDeleteListener;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.utils.MyUtil;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The fragment is its own touch listener for the video surface, its own gesture listener, where
 * only onScroll acts, and the history-delete callback, so the cloud playback screen can call
 * onSuccess to refresh the event list.
 */
public class DB20LiveVideoFragment extends DB20BaseFragment
        implements View.OnTouchListener, GestureDetector.OnGestureListener, OnHistoryDeleteListener {
    private static final Log LOG = Log.getLog();
    private static final String CLOUD_HISTORY = "cloud_history";
    /**
     * What-codes for the handler below; they only need to be distinct among the cases it switches
     * on.
     */
    private static final int SHOW_BUFFERING = 0;
    private static final int HIDE_BUFFERING = 1;
    private static final int HISTORY_TIME_OUT = 4;
    private static final int PLAY_TIME_OUT = 5;
    private static final int PHONECALL = 8;
    /**
     * Static, so one value is shared by every instance; setCallLive writes it through this, and
     * both onStopView and onBackCall clear it, so a later instance opens in normal mode.
     */
    public static boolean isCallStatus = false;
    /**
     * Set when the user leaves during a call, by back or by the home key, so that onStop keeps the
     * stream running; onResume and onStopView reset it.
     */
    public static boolean onHomeKeyDown = false;
    private View view;
    private MyAdapter adapter;
    /**
     * True between the start and the stop of a local recording; it is changed only inside the lock
     * in the record listener, and onStopView resets it.
     */
    private boolean isRecode = false;
    /**
     * True from play() until StopVideo(); while false, every control listener shows a toast and
     * returns, and the clock overlay and the call trigger also check it.
     */
    private boolean isPlay = false;
    private ImageView stop_screen;

    /**
     * Feeds onTouch; GestureDetector calls back into this fragment, where onScroll is the only
     * method that does anything.
     */
    private GestureDetector detector = new GestureDetector(this);
    private RelativeLayout videoDeviceSos;
    private ImageView live_play_pic_imagv;
    private Toast toast;
    private ImageButton actionBack;
    /**
     * Device id that prefixes every cache key read here; setCallLive may set it before the view
     * exists, otherwise onCreateView takes it from the cache.
     */
    private String gid;
    private String recordDate;
    /**
     * Date format selector read from the cached "date_format" value: 1 picks month/day/year, 2
     * picks day/month/year, any other value picks year/month/day; the history adapter also copies
     * it into each row.
     */
    private int index = 0;
    /**
     * Rows shown by the list, at most the first three of history_data_temp; the item click passes
     * this list and a position to the playback fragment.
     */
    private List<DB20HistoryCloudInterfaceBean.RowsBean> history_data = new ArrayList<>();
    /**
     * Every row of the last successful history response, refilled in dealResponse before
     * refreshEnd copies from it.
     */
    private List<DB20HistoryCloudInterfaceBean.RowsBean> history_data_temp = new ArrayList<>();
    private ImageView db20ImageAudio;
    private TextView Scale_tv;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // mMemoryCache must be set here, before onCreateView reads the date format, firmware
        // version and other settings from it.
        mMemoryCache = mApp.getMemoryCache();
    }

    private long lastClickBackf = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the display on while this screen is up.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // A gid already given by setCallLive is kept; only a missing one is filled from the cache.
        if (gid == null) {
            gid = getCache().getGid();
        }
        view = inflater.inflate(com.selnevik.selnevik.R.layout.db20_frag_live, null);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // The SOS device id for this gid decides whether the SOS switch row is shown: only an
        // exactly empty string hides it, while null shows it.
        myHubSosDeviceId = mApp.getCache().getHobSos(gid);

        // Integer.valueOf throws NumberFormatException if the cached value is not a number; an
        // empty or missing value leaves index at 0, which selects year/month/day.
        String strIndex = mMemoryCache.get(gid + "date_format");
        if (!TextUtils.isEmpty(strIndex)) {
            index = Integer.valueOf(strIndex);
        }

        // deviceVersion starts as an empty string, so without a cached firmware version the clock
        // overlay depends on how compareVersion treats an empty version.
        String tempFwversion = mMemoryCache.get(gid + "fw_version");
        if (!TextUtils.isEmpty(tempFwversion)) {
            deviceVersion = tempFwversion;
        }

        // initActionTitle must run before initView: it assigns quality_tv from the activity's
        // title bar, and initView then sets a click listener on it.
        initActionTitle();

        showActionTitle();

        initView();

        // Call mode hides the bottom bar and schedules PHONECALL, which starts the stream and
        // audio; normal mode shows the bottom bar and waits for the play button.
        if (isCallStatus) {

            startCallView();
        } else {

            showMainBottom();
        }
        // onConfigurationChanged fires only on later rotations, so the current orientation is
        // applied here once the views exist.
        changeLayout(getResources().getConfiguration());

        // The event history is fetched only in normal mode; a call screen has no history list.
        if (!isCallStatus) {
            getHistory();
        }

        return view;

    }

    /**
     * Switches the screen to call mode: the bottom bar, back button and history list are hidden,
     * both stop-call buttons are shown, and PHONECALL is posted 500 ms later, so the handler
     * starts the stream after the view setup has finished. haveOpenAudio is cleared so the first
     * HIDE_BUFFERING of this call sets it again.
     */
    public void startCallView() {
        haveOpenAudio = false;

        hideMainBottom();
        handler.sendEmptyMessageDelayed(PHONECALL, 500);
        actionBack.setVisibility(View.GONE);
        // history_lv is null until initView has run, since startCallView is public and may be
        // called before that.
        if (history_lv != null) {
            history_lv.setVisibility(View.GONE);
            history_pb.setVisibility(View.GONE);
        }
        actionBack.setVisibility(View.GONE);

        stop_screen.setVisibility(View.VISIBLE);
        stop_Cross_screen.setVisibility(View.VISIBLE);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout(newConfig);
    }

    /**
     * Rebuilds the chrome for the given orientation and always finishes by resizing the video
     * area. Landscape goes full screen, hides title, bottom bar, battery warning and SOS row, and
     * shows the overlay buttons only while playing; portrait restores the title, the battery check
     * and the SOS row, and shows the bottom bar or the stop button depending on call mode.
     */
    private void changeLayout(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            hideActionTitle();
            hideMainBottom();
            getActivity().getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            if (isPlay) {
                Cross_screen_rlt.setVisibility(View.VISIBLE);
                mic_CrossScreen.setVisibility(View.VISIBLE);
                // isVisible means "the next short tap shows the overlay"; since the overlay was
                // just shown, setting it false makes the next tap hide it.
                isVisible = false;
            }

            // In landscape only the overlay stop button is used, and only during a call.
            if (isCallStatus) {
                stop_screen.setVisibility(View.GONE);
                stop_Cross_screen.setVisibility(View.VISIBLE);
            } else {
                stop_screen.setVisibility(View.GONE);
                stop_Cross_screen.setVisibility(View.GONE);
            }
            isCrossScreen = true;

            // The quality popup hangs from the title bar, which is hidden in landscape, so an open
            // popup is dismissed.
            if (popupWindow != null) {
                popupWindow.dismiss();
            }

            // Moves the recording indicator 20 dp down in full screen; portrait sets the padding
            // back to zero.
            rec_rl.setPadding(0, SystemUtility.dip2px(mContext, 20), 0, 0);
            battery_rl.setVisibility(View.GONE);
            videoDeviceSos.setVisibility(View.INVISIBLE);
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏

            rec_rl.setPadding(0, 0, 0, 0);
            setBattery();

            showActionTitle();
            // Same visibility rule for the SOS row as in initView: only an exactly empty id hides
            // it.
            if (myHubSosDeviceId != null && myHubSosDeviceId.equals("")) {
                videoDeviceSos.setVisibility(View.INVISIBLE);
            } else {
                videoDeviceSos.setVisibility(View.VISIBLE);
            }
            if (isCallStatus) {
                hideMainBottom();
                actionBack.setVisibility(View.GONE);
                stop_screen.setVisibility(View.VISIBLE);
                stop_Cross_screen.setVisibility(View.VISIBLE);
            } else {
                showMainBottom();
                stop_screen.setVisibility(View.GONE);
                stop_Cross_screen.setVisibility(View.GONE);
            }

            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

            // The overlay controls exist only in landscape and are always hidden in portrait,
            // whether or not a stream is playing.
            Cross_screen_rlt.setVisibility(View.GONE);
            mic_CrossScreen.setVisibility(View.GONE);
            isCrossScreen = false;

        }

        initVideoWindowLayout();

    }

    private int wmHeight;
    private int wmWidth;

    /**
     * Sizes the video area from the current window. In portrait the height keeps a 1280x720 ratio:
     * a width of 1080 gives 720*1080/1280 = 607 after integer division; multiplying before
     * dividing keeps the precision. In landscape the video fills the window. onScroll uses
     * mAViewWidth and mAViewHeight to turn a drag into a normalized offset.
     */
    private void initVideoWindowLayout() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wmHeight = wm.getDefaultDisplay().getHeight();
        wmWidth = wm.getDefaultDisplay().getWidth();

        if (wmHeight > wmWidth) {
            mAViewHeight = 720 * wmWidth / 1280;
            mAViewWidth = wmWidth;
        } else {
            mAViewHeight = wmHeight;
            mAViewWidth = wmWidth;
        }

        setAView(mAViewWidth, mAViewHeight);
    }

    /**
     * videoFullView's parent must be a RelativeLayout, otherwise the cast of its layout params
     * throws ClassCastException.
     */
    private void setAView(int wight, int hight) {

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) videoFullView.getLayoutParams();
        lp.height = hight;
        lp.width = wight;
        videoFullView.setLayoutParams(lp);
    }

    /**
     * Places the recording indicator at a fixed 700x300 pixels with a top margin of 90 dp in
     * landscape or 30 dp in portrait, and shows the overlay buttons only in landscape.
     */
    private void setAViewRecord(int AViewWight) {
        if (getActivity().getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_LANDSCAPE) {// 横屏
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rec_rl.getLayoutParams();
            lp.height = 300;
            lp.width = 700;
            lp.topMargin = SystemUtility.dip2px(getActivity(), 90);
            lp.leftMargin = 0;
            rec_rl.setLayoutParams(lp);

            Cross_screen_rlt.setVisibility(View.VISIBLE);
            mic_CrossScreen.setVisibility(View.VISIBLE);
        } else {

            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) rec_rl.getLayoutParams();
            lp.height = 300;
            lp.width = 700;
            lp.topMargin = SystemUtility.dip2px(getActivity(), 30);
            lp.leftMargin = 0;
            rec_rl.setLayoutParams(lp);

            Cross_screen_rlt.setVisibility(View.GONE);
            mic_CrossScreen.setVisibility(View.GONE);

        }
    }

    /**
     * 加载标题栏
     */
    private void initActionTitle() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), com.selnevik.selnevik.R.color.color_1C2229);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 444451);
        setActionTitle();
        // These views are looked up in the host activity's layout, not in this fragment's view, so
        // the activity must contain the shared title bar.
        actionBack = getActivity().findViewById(com.selnevik.selnevik.R.id.db20_action_menuAndback);

        quality_rl = getActivity().findViewById(com.selnevik.selnevik.R.id.db20_live_quality_rl);
        quality_rl.setVisibility(View.VISIBLE);
        RelativeLayout actionTitleBackground = getActivity().findViewById(com.selnevik.selnevik.R.id.db20_action_title_background);
        quality_tv = getActivity().findViewById(com.selnevik.selnevik.R.id.db20_live_quality_tv);
        actionBack.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_db20_live_white_back);
        actionBack.setVisibility(View.VISIBLE);
        // The back arrow leaves through DB20Finish, the same path onBack takes outside call mode.
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DB20Finish();
            }
        });
        TextView leftTextView = getActivity().findViewById(com.selnevik.selnevik.R.id.db20_action_menuAndback_leftName);
        leftTextView.setText(R.string.db20_live);
        leftTextView.setTextSize(22);
        leftTextView.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        leftTextView.setTextColor(getResources().getColor(com.selnevik.selnevik.R.color.color_ffffff));
        leftTextView.setVisibility(View.VISIBLE);
    }

    /**
     * Toggles the speaker state, with audioIsClick recording which side is active. startMute
     * passes 0 to setAudioMute and stopMute passes 1; play() also passes 1, so a new stream starts
     * in the same state as after stopMute.
     */
    View.OnClickListener audio_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isPlay) {
                ToastUtil.showToastCenter(getString(R.string.pt180_toast_zhangtingzhuangtai));
                return;
            }
            if (audioIsClick) {
                stopMute();
            } else {
                startMute();
            }
        }
    };

    /**
     * Sets audioIsClick first, so the next tap on either audio button calls stopMute.
     */
    private void startMute() {
        audioIsClick = true;
        audio_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.de20_live_grey_voice02);
        db20ImageAudio.setImageResource(com.selnevik.selnevik.R.drawable.de20_live_grey_voice02);
        NativeAgent.getInstance().setAudioMute(0);
    }

    private boolean isMicTalking = false;
    /**
     * Toggles two-way talk on isMicTalking; the button on the bar and the landscape overlay share
     * this listener, so both stay in step.
     */
    View.OnClickListener mic_onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (!isPlay) {
                ToastUtil.showToastCenter(getString(R.string.pt180_toast_zhangtingzhuangtai));
                return;
            }
            if (isMicTalking) {
                stopAudio();
            } else {
                startAudio();
            }

        }
    };

    /**
     * onStartAudio and onStopAudio are always paired through isMicTalking, so StopVideo can stop
     * talk only when it was started.
     */
    private void startAudio() {
        db20ImageMic.setImageResource(com.selnevik.selnevik.R.drawable.de20_live_grey_speaker02);
        NativeAgent.getInstance().onStartAudio();
        isMicTalking = true;
    }

    private void stopMute() {
        db20ImageAudio.setImageResource(com.selnevik.selnevik.R.drawable.de20_live_grey_voice01);
        audio_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.de20_live_white_voice01);
        NativeAgent.getInstance().setAudioMute(1);
        audioIsClick = false;
    }
    private void stopAudio() {
        db20ImageMic.setImageResource(com.selnevik.selnevik.R.drawable.de20_live_grey_speaker01);
        NativeAgent.getInstance().onStopAudio();
        isMicTalking = false;
    }

    /**
     * Three formatters kept per instance and used only from the main-thread clock handler;
     * setTimeZone changes the shared instance on every event, so it must be set before each format
     * call.
     */
    private SimpleDateFormat sdfDMY = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
    private SimpleDateFormat sdfMDY = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
    private SimpleDateFormat sdfYMD = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);

    /**
     * Shows the device clock over the video. It acts only while playing, with a non-null
     * deviceVersion for which SystemUtility.compareVersion("1.01.01", deviceVersion) is negative.
     * The event timestamp is read as milliseconds since the epoch and formatted in the device time
     * zone cached under gid + "tz_name" with the pattern chosen by index, for example "MM/dd/yyyy
     * HH:mm:ss" when index is 1.
     */
    public void onEventMainThread(PlayerTimeEvent event) {
        if (isPlay
                && deviceVersion != null
                && SystemUtility.compareVersion("1.01.01", deviceVersion) <= -1) {
            long timeStamp = event.getTimeStamp();

            String tz_name = mApp.getMemoryCache().get(gid + "tz_name");
            // Without a cached time zone name the overlay is not updated at all;
            // TimeZone.getTimeZone returns GMT for an id it does not recognize.
            if (tz_name != null && tz_name.length() > 0) {
                TimeZone tz = TimeZone.getTimeZone(tz_name);
                Date curDate = new Date(timeStamp);
                String mCurrentTime = null;
                SimpleDateFormat sdf = null;
                if (index == 1) {
                    sdf = sdfMDY;       //美国格式
                } else if (index == 2) {
                    sdf = sdfDMY;    //欧洲格式
                } else {
                    sdf = sdfYMD;    //中国、澳大利亚、
                }
                sdf.setTimeZone(tz);
                mCurrentTime = sdf.format(curDate);
                if (mCurrentTime != null) {
                    db20_live_time_tv.setVisibility(View.VISIBLE);
                    db20_live_time_tv.setText(mCurrentTime);
                }
            }
        }
    }

    private TextView no_history_tv;
    private RelativeLayout battery_rl;
    private TextView battery_tv;
    private ImageView selnevik_logo;

    /**
     * Binds every view, wires the listeners and hands the surface to the native renderer for this
     * gid. quality_item_view is inflated once and reused by the popup, and quality_arr is kept in
     * low, medium, high order so that indexes 0 to 2 match setQuality and sendSetVideoQuality.
     */
    @SuppressLint("InvalidWakeLockTag")
    private void initView() {
        no_history_tv = view.findViewById(com.selnevik.selnevik.R.id.db20_live_no_history);
        no_history_tv.setVisibility(View.GONE);
        battery_rl = view.findViewById(com.selnevik.selnevik.R.id.db20_battery_below_rl);
        battery_tv = view.findViewById(com.selnevik.selnevik.R.id.db20_battery_below_tv);
        selnevik_logo = view.findViewById(com.selnevik.selnevik.R.id.selnevik_logo);
        // quality_tv was assigned by initActionTitle; calling initView without it first throws
        // NullPointerException.
        quality_tv.setOnClickListener(this);
        quality_item_view = LayoutInflater.from(getActivity()).inflate(com.selnevik.selnevik.R.layout.db20_live_quality_item, null);
        quality_low = (TextView) quality_item_view.findViewById(com.selnevik.selnevik.R.id.db20_quality_low_tv);
        quality_medium = (TextView) quality_item_view.findViewById(com.selnevik.selnevik.R.id.db20_quality_medium_tv);
        quality_high = (TextView) quality_item_view.findViewById(com.selnevik.selnevik.R.id.db20_quality_high_tv);

        quality_high.setOnClickListener(this);
        quality_low.setOnClickListener(this);
        quality_medium.setOnClickListener(this);

        // The order fixes the index meaning: 0 low, 1 medium, 2 high.
        quality_arr = new TextView[]{quality_low, quality_medium, quality_high};

        history_lv = view.findViewById(com.selnevik.selnevik.R.id.db20_live_history_lv);
        history_pb = view.findViewById(com.selnevik.selnevik.R.id.db20_live_history_pb);
        db20_live_time_tv = view.findViewById(com.selnevik.selnevik.R.id.db20_live_time_tv);

        videoFullView = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.db20_fragVideo);
        glSurfaceView = view.findViewById(com.selnevik.selnevik.R.id.db20_glSurfaceView);
        db20ImageMic = view.findViewById(com.selnevik.selnevik.R.id.db20_mic_imageview);
        live_play_pic_imagv = view.findViewById(com.selnevik.selnevik.R.id.live_play_pic_imagv);
        rec_tv = view.findViewById(com.selnevik.selnevik.R.id.db20_REC_tv);
        rec_rl = view.findViewById(com.selnevik.selnevik.R.id.db20_rec_rl);
        talk_bg = view.findViewById(com.selnevik.selnevik.R.id.db20_talk_bg_imgv);
        rec_rl.setVisibility(View.GONE);
        rec_time_tv = view.findViewById(com.selnevik.selnevik.R.id.db20_rec_timing);
        mClick = view.findViewById(com.selnevik.selnevik.R.id.click_back);
        db20ImageAudio = view.findViewById(com.selnevik.selnevik.R.id.db20_audio_imageview);
        db20ImageSnap = view.findViewById(com.selnevik.selnevik.R.id.db20_snapshot_imageview1);
        db20ImageRecode = view.findViewById(com.selnevik.selnevik.R.id.db20_record_imageview1);
        fvImageThumb = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.fvImageThumb);
        fvImageFail = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.fvImageFail);
        fvImagePlay = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.fvImagePlay);
        fvbuffing = (ProgressBar) view.findViewById(com.selnevik.selnevik.R.id.fvbuffing);

        stop_Cross_screen = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.db20_stop_Cross_screen);
        stop_screen = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.db20_stop_screen);
        Cross_screen_rlt = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.db20_Cross_screen_rlt);
        mic_CrossScreen = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.db20_mic_Cross_screen);
        audio_CrossScreen = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.db20_audio_Cross_screen);
        snapshot_CrossScreen = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.db20_snapshot_Cross_screen);
        record_CrossScreen = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.db20_record_Cross_screen);
        scaleRelayout = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.Scale_Relayout);
        Scale_tv = view.findViewById(com.selnevik.selnevik.R.id.Scale_tv);

        // Binds the native renderer to this surface for gid before playback starts; onResume calls
        // updateGlView(gid) again after the fragment comes back.
        NativeAgent.getInstance().initOneABView(gid, glSurfaceView);

        // The wake lock is only created here; the FULL_WAKE_LOCK level is deprecated on newer
        // platforms.
        pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
        mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");

        // Each action has one listener shared by its bar button and its landscape overlay button,
        // so both behave alike.
        db20ImageMic.setOnClickListener(mic_onClickListener);
        mic_CrossScreen.setOnClickListener(mic_onClickListener);
        db20ImageAudio.setOnClickListener(audio_oClickListener);
        audio_CrossScreen.setOnClickListener(audio_oClickListener);
        db20ImageSnap.setOnClickListener(snapshot_oClickListener);
        snapshot_CrossScreen.setOnClickListener(snapshot_oClickListener);
        db20ImageRecode.setOnClickListener(record_oClickListener);
        record_CrossScreen.setOnClickListener(record_oClickListener);
        stop_Cross_screen.setOnClickListener(stopCall_oClickListener);
        stop_screen.setOnClickListener(stopCall_oClickListener);

        videoDeviceSos = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.videoDeviceSos_screen_rt);
        deviceSosSwch = (SlideSwitch) view.findViewById(com.selnevik.selnevik.R.id.deviceSos_sswch);
        if (myHubSosDeviceId != null && myHubSosDeviceId.equals("")) {
            videoDeviceSos.setVisibility(View.INVISIBLE);
        } else {
            videoDeviceSos.setVisibility(View.VISIBLE);
        }

        // The fragment's onClick handles the play button; the surface gets both click and touch
        // listeners, but its touches are consumed by onTouch.
        fvImagePlay.setOnClickListener(this);
        glSurfaceView.setOnClickListener(this);
        glSurfaceView.setOnTouchListener(this);
        glSurfaceView.setFocusable(true);
        glSurfaceView.setClickable(true);

        history_lv.setOnItemClickListener(itemClickListener);

        ftm = getActivity().getSupportFragmentManager();

        // Turning the switch on sends scene "4" to the SOS device when that id is a K1 or K2
        // device with a known account; turning it off sends nothing.
        deviceSosSwch.setOnStateChangedListener(new SlideSwitch.OnStateChangedListener() {
            @Override
            public void onStateChanged(boolean checkState) {
                if (checkState) {
                    if (myHubSosDeviceId != null && (SystemUtility.isK2Device(myHubSosDeviceId)
                            || SystemUtility.isK1Device(myHubSosDeviceId))) {
                        if (MainApplication.AccountManager.getAccount(myHubSosDeviceId) != null) {
                            sendSetSceneCurreny("4",
                                    MainApplication.AccountManager.getAccount(myHubSosDeviceId));
                        }
                    }
                }
            }
        });
    }

    /**
     * Both stop-call buttons end the call through onBackCall, which also finishes the activity.
     */
    View.OnClickListener stopCall_oClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackCall();
        }
    };

    /**
     * Starts or stops local recording under lock. Start names both files by the current time as
     * yyyyMMdd_HHmmss, takes a PNG snapshot and starts saving an MP4 in the same directory, and
     * starts a daemon Timer that posts a StartRecordEvent every 1000 ms, beginning at once, so the
     * counter is updated on the main thread. Stop cancels the timer, stops saving and deletes both
     * files when fewer than four ticks were counted.
     */
    View.OnClickListener record_oClickListener = new View.OnClickListener() {

        @SuppressWarnings("deprecation")

        @Override
        public void onClick(View arg0) {

            if (!isPlay) {
                ToastUtil.showToastCenter(getString(R.string.pt180_toast_zhangtingzhuangtai));
                return;
            }
            synchronized (lock) {
                if (!isRecode) {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);

                    // recordDate is kept so that the stop branch and onStopView can rebuild the
                    // same file names for deletion.
                    recordDate = sdf.format(new Date());

                    String picPath = SystemUtility.getPT180HRecordPath(gid);
                    String pcName = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".png";
                    NativeAgent.getInstance().snapshot(picPath, pcName);

                    String dir = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".mp4";
                    // recordNum counts timer ticks and is increased only in the StartRecordEvent
                    // handler while isRecode is true.
                    recordNum = 0;
                    NativeAgent.getInstance().startSave(picPath, dir);
                    isRecode = true;
                    db20ImageRecode.setImageResource(com.selnevik.selnevik.R.drawable.de20_live_grey_video02);
                    record_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.de20_live_grey_video02);

                    timer = new Timer(true);
                    timer.schedule(new TimerTask() {
                        public void run() {
                            EventBusFactory.getInstance().postDelayed(
                                    new StartRecordEvent(rec_time_tv),
                                    0);
                        }
                    }, 0, 1000);

                    rec_rl.setVisibility(View.VISIBLE);
                } else {
                    rec_rl.setVisibility(View.GONE);
                    db20ImageRecode.setImageResource(com.selnevik.selnevik.R.drawable.de20_live_grey_video01);
                    record_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.de20_live_white_video01);
                    // timer is always set when isRecode is true, because the start branch sets
                    // both inside the same lock.
                    timer.cancel();
                    isRecode = false;
                    NativeAgent.getInstance().stopSave();

                    // Short clips are removed: stopping 2.5 s after start has seen ticks at 0,
                    // 1000 and 2000 ms, so recordNum is 3 and both the MP4 and its PNG are
                    // deleted; a fourth tick keeps them.
                    if (recordDate != null && recordNum < 4) {
                        String videoDire = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".mp4";
                        videoDire = SystemUtility.getPT180RecordPath(gid, videoDire);
                        SystemUtility.deleteFile(new File(videoDire));

                        String picDire = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".png";
                        picDire = SystemUtility.getPT180RecordPath(gid, picDire);
                        SystemUtility.deleteFile(new File(picDire));
                    }
                }
            }

        }
    };

    /**
     * Saves a still frame to the snapshot directory under DB20_PIC_FILE_NAME plus a
     * yyyyMMdd_HHmmss time stamp. The native snapshot call runs on a new thread, and lockShoot is
     * held only while that thread is started. A 300 ms fade of mClick from 0.3 to 0 alpha gives a
     * flash, then Capture() runs on the main thread.
     */
    View.OnClickListener snapshot_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (!isPlay) {
                ToastUtil.showToastCenter(getString(R.string.pt180_toast_zhangtingzhuangtai));
                return;
            }
            synchronized (lockShoot) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                        String senseData = sdf.format(new Date());

                        // 保存路径
                        String pcName = SystemUtility.DB20_PIC_FILE_NAME + senseData + ".png";
                        String path = SystemUtility.getPT180HSnapshotPath(gid);
                        NativeAgent.getInstance().snapshot(path, pcName);
                    }
                }).start();

            }
            final ObjectAnimator animator = ObjectAnimator.ofFloat(mClick, "alpha", new float[]{0.3f, 0f});
            animator.setDuration(300);
            animator.start();

            Capture();
        }
    };
    private SlideSwitch deviceSosSwch;
    /**
     * True while two or more pointers are down; it blocks the tap toggle and panning during a
     * pinch.
     */
    private boolean zoom_picture = false;

    /**
     * Runs when the cloud playback fragment, which hid this one and set the surface to GONE, goes
     * away: it shows the surface again, rebuilds the title and bottom bar, empties the list right
     * away and fetches the history again.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            glSurfaceView.setVisibility(View.VISIBLE);
            initActionTitle();
            showMainBottom();
            if (adapter != null) {
                history_data.clear();
                adapter.notifyDataSetChanged();
            }
            getHistory();
        }
    }

    /**
     * Reports to the cloud that an event was read, as a JSON body of token, device_id, itemEvent
     * and timeStamp. The response is not inspected: the row was already marked read locally before
     * this call, so a failed request only affects the server.
     */
    private void sendSetHaveRead(String deviceId, String itemEvent, String timeStamp) {
        String httpURL = SystemUtility.getSelnevikCloudEventReadURL();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        SSLSocketFactory socketFactory = SystemUtility.getMySSLSocketFactory();
        asyncHttpClient.setURLEncodingEnabled(true);

        asyncHttpClient.setSSLSocketFactory(socketFactory);
        JSONObject jsonObject = new JSONObject();

        ByteArrayEntity entity = null;
        try {
            jsonObject.put("token", mApp.getMemoryCache().get("Cloud_token"));
            jsonObject.put("device_id", deviceId);
            jsonObject.put("itemEvent", itemEvent);
            jsonObject.put("timeStamp", timeStamp);
            entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
            entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        asyncHttpClient.post(MainApplication.mApp, httpURL, entity, "application/json",
                new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                          Throwable error) {

                    }
                });
    }

    /**
     * The quality popup is created once, with focus so outside touches close it, and shown 5 dp
     * below the label. The three items request quality 0, 1 or 2 and close the popup, which exists
     * by then because its items can only be tapped while it is shown.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.selnevik.selnevik.R.id.db20_live_quality_tv:
                if (popupWindow == null) {
                    popupWindow = new PopupWindow(quality_item_view,
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
                }
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                ColorDrawable colorDrawable = new ColorDrawable(Color.TRANSPARENT);
                popupWindow.setBackgroundDrawable(colorDrawable);
                popupWindow.showAsDropDown(v, 0, SystemUtility.dip2px(mContext, 5));
                break;

            case com.selnevik.selnevik.R.id.db20_quality_low_tv:
                sendSetVideoQuality(0);
                popupWindow.dismiss();
                break;

            case com.selnevik.selnevik.R.id.db20_quality_medium_tv:
                sendSetVideoQuality(1);
                popupWindow.dismiss();
                break;

            case com.selnevik.selnevik.R.id.db20_quality_high_tv:
                popupWindow.dismiss();
                sendSetVideoQuality(2);
                break;

            case com.selnevik.selnevik.R.id.fvImagePlay:
                play();
                break;
        }

    }

    /**
     * Removing every pending handler message keeps the play, history and call timeouts from
     * touching views after the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * Resets onHomeKeyDown and rebinds the surface to gid. In call mode the FxService started when
     * the user left is stopped, because the call is on screen again; in normal mode the screen
     * goes back to idle with the play button shown. The quality label is refreshed from the cache
     * in both cases.
     */
    @Override
    public void onResume() {
        super.onResume();

        onHomeKeyDown = false;

        NativeAgent.getInstance().updateGlView(gid);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        if (isCallStatus) {
            Intent intentService = new Intent(getActivity(), FxService.class);
            getActivity().stopService(intentService);
        } else {
            fvImageThumb.setImageBitmap(null);
            fvImagePlay.setVisibility(View.VISIBLE);
            fvbuffing.setVisibility(View.GONE);
            selnevik_logo.setVisibility(View.GONE);
        }
        setQuality();

        ArrayList<Account> k1_accsounts = getK1SOSAccountList();
        if (k1_accsounts.size() == 0) {
            deviceSosSwch.setClickable(false);
        } else {
            deviceSosSwch.setClickable(false);
        }
    }

    /**
     * The 15 s timeout only hides the spinner; a late response still fills the list, and
     * refreshEnd cancels the timeout when it arrives first.
     */
    private void getHistory() {

        history_pb.setVisibility(View.VISIBLE);
        handler.sendEmptyMessageDelayed(HISTORY_TIME_OUT, 15 * 1000);
        sendGetHistroy();
    }

    /**
     * Asks the cloud event list for the three newest events of gid: cursor 0, size 3, sorted by id
     * descending. A failure is not handled, so the spinner is left to the HISTORY_TIME_OUT
     * message; the response bytes are turned into a String with the platform default charset.
     */
    private void sendGetHistroy() {

        String httpURL = SystemUtility.getSelnevikCloudEventListURL();

        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();

        JSONObject jsonObject = new JSONObject();
        JSONObject valJsonObject = new JSONObject();
        JSONObject arryJsonObject = new JSONObject();

        try {
            jsonObject.put("token", mApp.getMemoryCache().get("Cloud_token"));

            jsonObject.put("cursor", 0);
            jsonObject.put("size", 3);
            jsonObject.put("sortName", "id");
            jsonObject.put("sortOrder", "desc");

            valJsonObject.put("device_id", gid);

            jsonObject.put("values", valJsonObject);
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            SSLSocketFactory socketFactory = SystemUtility.getMySSLSocketFactory();
            asyncHttpClient.setURLEncodingEnabled(true);
            asyncHttpClient.setSSLSocketFactory(socketFactory);

            asyncHttpClient.post(MainApplication.mApp, httpURL, entity, "application/json",
                    new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            String responseString = new String(responseBody);

                            dealResponse(responseString);
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                                              Throwable error) {

                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses the body with Gson; only status 200 updates the list, and any other status just hides
     * the spinner while the timeout message stays queued.
     */
    private void dealResponse(String responseString) {
        DB20HistoryCloudInterfaceBean history = new Gson()
                .fromJson(responseString, DB20HistoryCloudInterfaceBean.class);
        int status = history.getStatus();
        if (status == 200) {
            List<DB20HistoryCloudInterfaceBean.RowsBean> data = history.getRows();
            history_data_temp.clear();
            history_data_temp.addAll(data);
            refreshEnd();
        } else {
            history_pb.setVisibility(View.GONE);
        }
    }

    /**
     * Ends a history load. An empty result shows the no-history text. Otherwise the newest row's
     * timestamp is compared with the value stored under gid + "history" to choose
     * hideBottomHistory or showBottomHistory, and at most three rows are copied: five rows give
     * rows 0, 1 and 2, while two rows give both. The adapter is created on the first load and
     * reused after that.
     */
    private void refreshEnd() {
        handler.removeMessages(HISTORY_TIME_OUT);
        history_pb.setVisibility(View.GONE);

        int size = history_data_temp.size();
        if (size == 0) {
            no_history_tv.setVisibility(View.VISIBLE);
        } else {
            String history_new = history_data_temp.get(0).getTimeStamp();
            String history_old = mApp.getCache().getHistoryRecord(gid + "history");
            if (TextUtils.equals(history_new, history_old)) {
                hideBottomHistory();
            } else {
                showBottomHistory("");
            }

            history_data.clear();
            if (size < 3) {
                history_data.addAll(history_data_temp);
            } else {
                history_data.add(history_data_temp.get(0));
                history_data.add(history_data_temp.get(1));
                history_data.add(history_data_temp.get(2));
            }

            if (adapter == null) {
                adapter = new MyAdapter();
                history_lv.setAdapter(adapter);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Blocks the main thread for 200 ms before deciding. Playback is torn down unless the screen
     * is in call mode and the user left through back or home; in that case the call keeps running
     * behind the FxService started by onBack or the home key event.
     */
    @Override
    public void onStop() {
        super.onStop();

        SystemClock.sleep(200);

        if (!isCallStatus || !onHomeKeyDown) {

            onStopView();
        }
    }

    /**
     * Resets the shared call flags and the zoom state, then stops the stream; PLAY_TIME_OUT also
     * ends here. A recording still running has its files deleted when fewer than four ticks were
     * counted, and longer ones are kept. StopVideo then cancels the tick timer.
     */
    private void onStopView() {

        isCallStatus = false;
        onHomeKeyDown = false;
        currentRatio = SCALE_MID;
        translationX = 0;
        translationY = 0;

        if (isRecode) {

            if (recordDate != null && recordNum < 4) {
                String videoDire = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".mp4";
                videoDire = SystemUtility.getPT180RecordPath(gid, videoDire);
                SystemUtility.deleteFile(new File(videoDire));

                String picDire = SystemUtility.DB20_VIDEO_FILE_NAME + recordDate + ".png";
                picDire = SystemUtility.getPT180RecordPath(gid, picDire);
                SystemUtility.deleteFile(new File(picDire));
            }

            isRecode = false;

        }
        recordNum = 0;
        StopVideo();
    }

    /**
     * Both arrays serve only as monitors for synchronized blocks; their contents are never read.
     */
    private byte[] lock = new byte[]{};
    private byte[] lockShoot = new byte[100];

    /**
     * Connects to gid, starts the native player and sets audio to 1, the stopMute state, so the
     * speaker button starts unset. The buffering spinner replaces the play button, and in
     * landscape the overlay is shown. PLAY_TIME_OUT stops everything after 30 s unless the first
     * HIDE_BUFFERING cancels it.
     */
    private void play() {

        NativeAgent.getInstance().onConnect(gid, 0);
        isPlay = true;
        NativeAgent.getInstance().startPlayer();
        NativeAgent.getInstance().setAudioMute(1);

        fvImagePlay.setVisibility(View.GONE);
        fvbuffing.setVisibility(View.VISIBLE);
        if (isCrossScreen) {
            Cross_screen_rlt.setVisibility(View.VISIBLE);
            mic_CrossScreen.setVisibility(View.VISIBLE);
            isVisible = false;
        }
        handler.sendEmptyMessageDelayed(PLAY_TIME_OUT, 30_000);
    }

    /**
     * Stops talk and audio first so the native audio state and icons are reset before the player
     * stops. It then restores the idle screen, cancels the recording tick timer, forces portrait
     * and stops the native player.
     */
    public void StopVideo() {
        if (isMicTalking)
            stopAudio();
        if (audioIsClick) {
            stopMute();
        }
        isPlay = false;
        fvImagePlay.setVisibility(View.VISIBLE);
        fvbuffing.setVisibility(View.GONE);
        selnevik_logo.setVisibility(View.GONE);
        db20_live_time_tv.setVisibility(View.INVISIBLE);
        if (timer != null) {
            timer.cancel();
        }

        rec_rl.setVisibility(View.GONE);
        talk_bg.setVisibility(View.GONE);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        NativeAgent.getInstance().stopPlayer();
    }

    /**
     * A buffering value of 0 means frames arrive: any pending spinner is cancelled, the spinner is
     * hidden through HIDE_BUFFERING, and a frame is saved as "live.png" on a background thread,
     * each time buffering returns to 0. A value of 1 shows the spinner after 1 s while playing,
     * unless a 0 comes first and removes that message.
     */
    public void onEventMainThread(PlayerEvent event) {
        Long buffering = event.getBuffering();
        if (buffering.longValue() == 0L) {
            isPlaying = true;
            handler.removeMessages(SHOW_BUFFERING);
            handler.sendEmptyMessage(HIDE_BUFFERING);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    String path = SystemUtility.getPT180HSnapshotPath(gid);
                    NativeAgent.getInstance().snapshot(path, "live.png");
                }
            }).start();
        } else if (buffering.longValue() == 1L) {
            isPlaying = false;
            if (isPlay) {
                handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 1000);
            }
        }
    }

    private int mAViewWidth;
    private int mAViewHeight;
    private int recordNum = 0;
    private boolean isCrossScreen = false;
    private boolean isVisible = true;
    private RelativeLayout rec_rl;
    private RelativeLayout quality_rl;
    private RelativeLayout scaleRelayout;
    private ImageView db20ImageSnap;
    private ImageView db20ImageMic;
    private ImageView audio_CrossScreen;// 全屏下的ImageView
    private ImageView mic_CrossScreen; // 全屏下的 ImageView
    private ImageView snapshot_CrossScreen;// 全屏下的ImageView
    private ImageView record_CrossScreen; // 全屏下的ImageView
    private RelativeLayout Cross_screen_rlt; // 全屏下的RelativeLayout
    private RelativeLayout talk_bg;
    private Timer timer;
    private TextView quality_tv;
    private PopupWindow popupWindow;
    private View mClick;
    private View quality_item_view;
    private GLSurfaceView glSurfaceView;
    private RelativeLayout videoFullView;

    private TextView db20_live_time_tv;
    private ListView history_lv;

    private ProgressBar history_pb;
    private ImageView db20ImageRecode;
    private ImageView fvImageThumb;
    private ImageView fvImageFail;
    private ImageView fvImagePlay;
    private ProgressBar fvbuffing;
    private ImageView stop_Cross_screen;

    private long firClick;
    private long secClick;

    /**
     * Zoom factor passed to GLRenderer.zoom; double-tap and onStopView set it back to SCALE_MID,
     * and panning works only when it is above that value.
     */
    private float currentRatio = SCALE_MID;

    /**
     * Pan offsets in normalized units, kept by onScroll within plus or minus (currentRatio - 1).
     */
    private float translationY = 0;
    private float translationX = 0;
    private int zoomDis;
    private float mTempX;
    private float mTempY;
    private float mTmpX = 0;
    private float mTmpY = 0;
    private TextView rec_time_tv;
    private ImageView rec_tv;

    private PowerManager pm = null;
    private PowerManager.WakeLock mWakeLock = null;

    private final static float SCALE_MAX = 10.0f;
    private final static float SCALE_MID = 1.0f;

    /**
     * Handles all touches on the video. The gesture detector gets each event first, and the event
     * is consumed at once if the detector reports it handled. Otherwise down records the press
     * time and pan origin, a second pointer records the pinch distance, and up runs double-tap
     * detection and the short-tap overlay toggle. It always returns true, so the surface's click
     * listener does not get these touches.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (detector.onTouchEvent(event)) {
            return true;
        }

        int action = event.getAction();
        int pointerCount = event.getPointerCount();
        for (int i = 0; i < pointerCount; i++) {
            float x = event.getX(i);
            float y = event.getY(i);
        }
        // Any event with two or more pointers marks a pinch and clears Translate, so onScroll does
        // not pan while zooming.
        if (event.getPointerCount() < 2) {
            zoom_picture = false;
        } else {
            zoom_picture = true;
            Translate = false;
        }

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // t0 is the press time that the up branch uses to decide whether the touch was a
                // short tap.
                t0 = System.currentTimeMillis();
                if (event.getPointerCount() == 1) {
                    // The current offsets become the origin that onScroll adds the drag to, so
                    // each new drag continues from where the last one ended.
                    mTempY = translationY;
                    mTempX = translationX;
                }
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                // ACTION_POINTER_2_DOWN is the older constant for a second pointer going down; the
                // distance between the two pointers is stored.
                zoomDis = getDistance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                // Counts ups in pairs. The first up stores its time; on the second, a gap under
                // 500 ms with no pan resets zoom to 1x at the center. Ups at 1000 and 1400 ms
                // reset, ups at 1000 and 1700 ms do not, and either way the counter goes back to 0
                // so the next up starts a new pair.
                count++;
                if (count == 1) {
                    firClick = System.currentTimeMillis();
                } else if (count == 2) {
                    secClick = System.currentTimeMillis();
                    if (secClick - firClick < 500 && !Translate) {
                        currentRatio = SCALE_MID;
                        translationX = 0;
                        translationY = 0;
                        GLRenderer.zoom(currentRatio, 0f, 0f);
                        Scale_tv.setText("1x");
                        Scale_tv.setVisibility(View.GONE);
                    }
                    count = 0;
                    firClick = 0;
                    secClick = 0;
                }
                long t1 = System.currentTimeMillis();
                long t = t1 - t0;
                // A press shorter than 300 ms with one pointer toggles the landscape overlay, and
                // the SOS row when its id is non-empty; the first tap of a double tap also
                // toggles.
                if (t < 300 && !zoom_picture) {

                    LOG.e("isVisiable ====== " + isVisible + "....t =========" + t + "//isCrossScreen=" + isCrossScreen);
                    if (isCrossScreen) {
                        if (isVisible) {
                            Cross_screen_rlt.setVisibility(View.VISIBLE);
                            mic_CrossScreen.setVisibility(View.VISIBLE);
                            if (myHubSosDeviceId != null && !myHubSosDeviceId.equals("")) {
                                videoDeviceSos.setVisibility(View.VISIBLE);
                            }
                        } else {
                            Cross_screen_rlt.setVisibility(View.INVISIBLE);
                            mic_CrossScreen.setVisibility(View.INVISIBLE);
                            videoDeviceSos.setVisibility(View.INVISIBLE);
                        }
                        isVisible = !isVisible;
                    }
                }

                if (event.getPointerCount() == 1) {
                    Translate = false;
                }

                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                break;
            default:
                LOG.w("Unknown action " + action);
        }

        return true;
    }

    private long t0 = 0;
    private long up_time;
    private long press_time;
    private boolean isLongPressMode = false;
    private boolean audioIsClick = false;
    private int count = 0;
    private boolean Translate = false;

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

    private boolean isPlaying = false;

    /**
     * Pans the zoomed picture only when frames are arriving, no pinch is active, Translate is set
     * and currentRatio is above 1. The drag since the down event is divided by the view size and
     * doubled, so the full width spans two units. With ratio 2 and width 1080, a 270 px drag right
     * from offset 0 gives 0.5, and an 810 px drag gives 1.5, which is clamped to 1. The y
     * difference is taken as start minus end, the opposite sign of screen y.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        if (isPlaying) {
            if (!zoom_picture) {

                if (Translate) {

                    if (currentRatio > SCALE_MID) {
                        float y = e1.getY() - e2.getY();
                        float x = e2.getX() - e1.getX();

                        translationY = mTempY + y / mAViewHeight * 2;
                        translationX = mTempX + x / mAViewWidth * 2;

                        mTmpX = currentRatio - 1;
                        mTmpY = currentRatio - 1;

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
            }

        }
        // Returning false leaves the scroll unconsumed; onTouch goes on to its own handling.
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent lastMotion, float velocityX, float velocityY) {
        return false;
    }

    /**
     * Runs once per recording tick on the main thread. The REC mark fades from 1 to 0.3 over 1.2 s
     * each tick. The timer text shows recordNum before it is increased, so the first tick shows
     * zero, and ticks that arrive after recording stopped only animate.
     */
    @SuppressLint("DefaultLocale")
    public void onEventMainThread(StartRecordEvent event) {
        TextView timingView = event.getTimingView();
        ObjectAnimator alpha = ObjectAnimator.ofFloat(rec_tv, "alpha",
                new float[]{1f, 0.3f});
        alpha.setDuration(1200);
        alpha.start();

        if (isRecode) {
            timingView.setText(MyUtil.num2time(recordNum));
            recordNum++;
        }
    }

    /**
     * Device responses for other gids are ignored; for this one the quality label and battery
     * warning are read again from the cache.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        if (!TextUtils.equals(event.getDeviceId(), gid)) {
            return;
        }
        refreshLayout();
    }

    /**
     * When the device reconnects, the native session is opened again, and live video is restarted
     * if the user was playing.
     */
    public void onEventMainThread(OnConnectCallbackDIB event) {
        if (event.getGid().equals(gid)) {
            NativeAgent.getInstance().onConnect(gid, 0);
            if (isPlay) {
                NativeAgent.avStartLive();
            }
        }
    }

    /**
     * On disconnect the live stream is stopped only while playing, but the native session is
     * always closed; isPlay stays set so a reconnect restarts the stream.
     */
    public void onEventMainThread(OnDisconnectCallbackDIB event) {
        if (event.getGid().equals(gid)) {

            if (isPlay) {
                NativeAgent.avStop();
            }
            NativeAgent.getInstance().onDisConnect();
        }
    }

    private void refreshLayout() {
        setQuality();
        setBattery();
    }

    /**
     * Shows the low-battery bar with the percentage at 20 or below and hides it above that; a
     * missing cached value leaves the bar as it was. parseInt throws NumberFormatException on a
     * non-numeric value.
     */
    private void setBattery() {
        String power_value_str = mMemoryCache.get(gid + "power_value");
        if (!TextUtils.isEmpty(power_value_str)) {
            int power_value = Integer.parseInt(power_value_str);
            if (power_value <= 20) {
                battery_rl.setVisibility(View.VISIBLE);
                battery_tv.setText(getString(R.string.db20_battery_below) + " " + power_value + "%");
            } else {
                battery_rl.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Reads the cached video mode, clamps it to 0..2 and shows it: "5" becomes 2, "-1" becomes 0,
     * and a missing value shows 0. A non-numeric value makes parseInt throw.
     */
    private void setQuality() {
        String videoMode = mMemoryCache.get(gid + "video_mode");
        if (!TextUtils.isEmpty(videoMode)) {
            int mVideoMode = Integer.parseInt(videoMode);
            if (mVideoMode > 2) {
                mVideoMode = 2;
            }
            if (mVideoMode < 0) {
                mVideoMode = 0;
            }
            setQuality(mVideoMode);
        } else {
            setQuality(0);
        }
    }

    /**
     * Labels indexed by the same 0..2 value as quality_arr and the quality request.
     */
    String[] quality = {"360P", "720P", "1080P"};
    private TextView[] quality_arr = null;
    private TextView quality_low;
    private TextView quality_medium;
    private TextView quality_high;

    /**
     * Paints every item in the normal color and then the chosen one white, so exactly one stays
     * highlighted; index must be 0, 1 or 2.
     */
    private void setQuality(int index) {
        quality_tv.setText(quality[index]);
        for (TextView tv : quality_arr) {
            tv.setTextColor(getResources().getColor(com.selnevik.selnevik.R.color.db20_live_quality));
        }
        quality_arr[index].setTextColor(getResources().getColor(R.color.white));
    }

    /**
     * Distance between the first two pointers, with each component cut to an int before squaring:
     * dx 3.9 and dy 4.2 become 3 and 4, giving 5. It returns 0 when the event has no second
     * pointer and getX(1) throws IllegalArgumentException.
     */
    private int getDistance(MotionEvent event) {
        double result = 0;
        try {
            float x = event.getX(0) - event.getX(1);
            float y = event.getY(0) - event.getY(1);
            result = Math.sqrt(((int) x) * ((int) x) + ((int) y) * ((int) y));
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            return 0;
        }

        return (int) result;
    }

    /**
     * Scales both axes by scaleW, which keeps the aspect ratio. For a square source and a wider
     * target scaleH is used instead: 100x100 into 200x150 gives scaleW 2 and scaleH 1.5, so the
     * result is 150x150. When a new bitmap is made the source is recycled, so the caller must use
     * only the returned bitmap; null input returns null.
     */
    public static Bitmap bigBmp(Bitmap bp, float width, float height) {
        if (bp == null) {
            return null;
        }
        Bitmap media_cache_thumb = null;
        int bmpWidth = bp.getWidth();
        int bmpHeight = bp.getHeight();
        float scaleW = width / bmpWidth;
        float scaleH = height / bmpHeight;

        if (bmpWidth == bmpHeight) {
            if (width > height) {
                scaleW = scaleH;
            }
        }

        Matrix matrix = new Matrix();
        matrix.postScale(scaleW, scaleW);

        media_cache_thumb = Bitmap.createBitmap(bp, 0, 0, bmpWidth, bmpHeight, matrix, true);
        if (bp != media_cache_thumb) {
            bp.recycle();
            bp = null;
        }
        bp = media_cache_thumb;

        return bp;
    }

    /**
     * In call mode back keeps the call alive: onHomeKeyDown makes onStop skip teardown, FxService
     * is started (as a foreground service on O and later, and on M and later only with overlay
     * permission), and the task goes to the background; true means the back press was handled.
     * Otherwise the screen closes through DB20Finish and false is returned.
     */
    @Override
    public boolean onBack() {
        if (isCallStatus) {
            onHomeKeyDown = true;

            // 6.0以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getActivity())) {
                    Intent intentService = new Intent(getActivity(), FxService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(intentService);
                    } else {
                        getActivity().startService(intentService);
                    }
                }
            } else {//6.O以下
                Intent intentService = new Intent(getActivity(), FxService.class);
                getActivity().startService(intentService);
            }
            getActivity().moveTaskToBack(true);
        } else {
            DB20Finish();
            return false;
        }
        return true;
    }

    /**
     * Ends the call: both call flags are cleared, avAnswer(0) is sent, talk and the live stream
     * stop, and the activity finishes before the base back handling runs.
     */
    public boolean onBackCall() {
        isCallStatus = false;
        DB20MainActivity.isCall = false;
        NativeAgent.avAnswer(0);

        NativeAgent.getInstance().onStopAudio();
        NativeAgent.avStop();
        getActivity().finish();
        return super.onBack();
    }

    /**
     * Called after the playback screen deletes an event; it fetches the list again with the same
     * 15 s timeout, without showing the spinner.
     */
    @Override
    public void onSuccess() {
        handler.sendEmptyMessageDelayed(HISTORY_TIME_OUT, 15 * 1000);
        sendGetHistroy();
    }

    /**
     * Same handling as onBack in call mode, except that the task is not moved back, since the home
     * key has already left the app.
     */
    public void onEventMainThread(OnHomeKeyDownEvent event) {
        if (isCallStatus) {
            onHomeKeyDown = true;

            // 6.0以上
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.canDrawOverlays(getActivity())) {
                    Intent intentService = new Intent(getActivity(), FxService.class);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        getActivity().startForegroundService(intentService);
                    } else {
                        getActivity().startService(intentService);
                    }
                }
            } else {//6.O以下
                Intent intentService = new Intent(getActivity(), FxService.class);
                getActivity().startService(intentService);
            }
        }
    }

    /**
     * Must be called before onCreateView to take effect. An empty or null gid is ignored entirely;
     * otherwise the shared call flag is set, and gid is replaced only when entering call mode.
     */
    public void setCallLive(boolean isCallStatus, String gid) {
        if (gid == null || gid.length() == 0) {
            return;
        }
        this.isCallStatus = isCallStatus;
        if (this.isCallStatus) {
            this.gid = gid;
        }
    }

    /**
     * Created with no arguments, so it uses the looper of the thread that creates the fragment and
     * its messages run there.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case SHOW_BUFFERING:
                    fvbuffing.setVisibility(View.VISIBLE);
                    // Every stall re-arms the 30 s stop: buffering reported at t shows the spinner
                    // at t + 1 s and stops playback at t + 31 s unless frames resume and
                    // HIDE_BUFFERING removes it.
                    handler.sendEmptyMessageDelayed(PLAY_TIME_OUT, 30_000);
                    break;
                case HIDE_BUFFERING:
                    // The first frame cancels the play timeout, shows the logo and hides the
                    // placeholder picture.
                    handler.removeMessages(PLAY_TIME_OUT);
                    fvbuffing.setVisibility(View.GONE);
                    selnevik_logo.setVisibility(View.VISIBLE);
                    live_play_pic_imagv.setVisibility(View.GONE);
                    if (isCallStatus && !haveOpenAudio) {
                        haveOpenAudio = true;
                    }
                    break;
                case PLAY_TIME_OUT:
                    onStopView();
                    break;
                case HISTORY_TIME_OUT:
                    history_pb.setVisibility(View.GONE);
                    break;
                case PHONECALL:
                    // Starts stream, talk and speaker together for an incoming call, and only when
                    // nothing is playing yet.
                    if (!isPlay) {
                        play();
                        startAudio();
                        startMute();
                    }
                    break;


            }
        }
    };
    /**
     * Collects online K1 or K2 accounts; those with auth 2 also need DateUtils.myChecAuthDate to
     * pass. Each matching account has its K1 SOS flag cleared, changing the shared account object.
     * An empty account list gives an empty result.
     */
    private ArrayList<Account> getK1SOSAccountList() {
        ArrayList<Account> accountList = MainApplication.AccountManager.getAccountList();
        ArrayList<Account> k1_accsounts = new ArrayList<>();
        int size = accountList.size();
        Account accountTemp;
        String gidTemp = "";
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                accountTemp = accountList.get(i);
                gidTemp = accountTemp.getGid();
                if ((SystemUtility.isK1Device(gidTemp) // 只添加在线的K1/K2设备
                        || SystemUtility.isK2Device(gidTemp)) && accountTemp.getOnline() == 1) {
                    accountTemp.setK1SOSFlags(false);
                    if (accountTemp.getAuth() == 2) {
                        if (DateUtils.myChecAuthDate(accountTemp)) {
                            k1_accsounts.add(accountTemp);
                        }
                    } else {
                        k1_accsounts.add(accountTemp);
                    }
                }
            }
        }
        return k1_accsounts;
    }

    private Dialog buildalarm;
    View.OnClickListener k1sos_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            ToastUtil.showToastCenter(getString(R.string.k1_sos_alarm_toast));
        }
    };
    /**
     * With several eligible accounts a chooser dialog opens, with exactly one the scene is sent to
     * it at once, and with none nothing happens; returning false lets the normal click run too.
     */
    View.OnLongClickListener k1sos_onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            ArrayList<Account> k1_accsounts = getK1SOSAccountList();
            if (k1_accsounts.size() > 1) {
                K1SOSDialog(k1_accsounts);
            } else if (k1_accsounts.size() == 1) {
                sendSetSceneCurreny("4", k1_accsounts.get(0));
            }
            return false;
        }
    };
    /**
     * Builds a full-screen chooser listing the eligible accounts; buildalarm is kept so that a tap
     * on a row can dismiss it.
     */
    private void K1SOSDialog(final ArrayList<Account> k1_accsounts) {
        buildalarm = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
        buildalarm.show();
        Window window = buildalarm.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(com.selnevik.selnevik.R.layout.k1_ac_sos_layout);

        ListView lv_k1 = (ListView) buildalarm.findViewById(com.selnevik.selnevik.R.id.k1_sos_listview);
        lv_k1.setAdapter(new K1SOSMyAdapter(k1_accsounts, getContext()));
    }

    /**
     * Lists accounts as buttons, one per row; a null list is treated as empty. Tapping a button
     * sends scene "4" to that row's account and closes the chooser.
     */
    public class K1SOSMyAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private ArrayList<Account> list;
        private Context context;

        public K1SOSMyAdapter(ArrayList<Account> accounts, Context context) {
            this.context = context;
            list = (accounts == null) ? new ArrayList<Account>() : accounts;
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            // Rows are recycled through the tag, so the text and click listener are set again for
            // each position.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(com.selnevik.selnevik.R.layout.k1_ac_sos_item, null);
                holder.nameBtn = (Button) convertView.findViewById(com.selnevik.selnevik.R.id.k1_sos_btn);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            holder.nameBtn.setBackgroundDrawable(getResources().getDrawable(com.selnevik.selnevik.R.drawable.db20_k1_selector));
            holder.nameBtn.setText(list.get(position).getNickName());
            holder.nameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendSetSceneCurreny("4", list.get(position));
                    if (buildalarm != null) {
                        buildalarm.dismiss();
                    }
                }
            });

            return convertView;
        }

        public final class ViewHolder {
            public Button nameBtn;
        }
    }

    /**
     * Asks the user to open this app's system details page, where permissions are granted; cancel
     * only closes the dialog.
     */
    private void permissionDialog() {

        final Dialog build = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
        build.show();

        Window window = build.getWindow();

        window.setLayout(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        window.setContentView(com.selnevik.selnevik.R.layout.db20_dialog_custom);

        RelativeLayout dialog_background = (RelativeLayout) build.findViewById(com.module.view.R.id.dialog_background);

        TextView remind_text = (TextView) build.findViewById(com.selnevik.selnevik.R.id.remind_text);
        remind_text.setText(R.string.selnevik_open_permission);

        TextView content_text = (TextView) build.findViewById(com.selnevik.selnevik.R.id.content_text);
        content_text.setVisibility(View.GONE);

        Button custom_dialog_cancel = (Button) build.findViewById(com.selnevik.selnevik.R.id.custom_dialog_cancel);

        Button custom_dialog_ok = (Button) build.findViewById(com.selnevik.selnevik.R.id.custom_dialog_ok);

        custom_dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                build.dismiss();

            }
        });

        custom_dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                getActivity().startActivity(intent);
                build.dismiss();

            }
        });
    }

    @Override
    public void onEvent(EventMessage event) {

    }

    /**
     * Set by the first HIDE_BUFFERING of a call; startCallView clears it.
     */
    private boolean haveOpenAudio = false;
    private String deviceVersion = "";
    private String myHubSosDeviceId = "";

    private FragmentManager ftm;


    /**
     * Shows history_data rows. Recycled views keep a ViewHolder in their tag, and each event code
     * sets the icon, text layout, background and unread mark it needs.
     */
    private class MyAdapter extends BaseAdapter {


        private ViewHolder vh = null;

        public MyAdapter() {
        }

        @Override
        public int getCount() {
            return history_data.size();
        }

        @Override
        public Object getItem(int position) {
            return history_data.get(position);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        class ViewHolder {
            TextView time;
            TextView date_tv;
            View divider;
            ImageView type_icon;
            ImageView icon;
            RelativeLayout icon_rl;
            public CheckBox videosCheckbox;
            RelativeLayout his_rl;
            TextView other_title;
            TextView other_time;
            TextView other_date;
            ImageView hasRead;

        }

        /**
         * Shows the stub image while loading and on failure; RGB_565 uses two bytes per pixel
         * instead of four, and loaded images are cached in memory.
         */
        DisplayImageOptions options = new DisplayImageOptions.Builder()

                .showStubImage(com.module.cloud.R.drawable.ip116_ic_notificon_pic).showImageOnFail(com.module.cloud.R.drawable.ip116_ic_notificon_pic)

                .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)

                .build();


        /**
         * Each row gets the fragment's date format and updateTime() is called before the day and
         * time strings are read, so a changed format is applied on the next redraw.
         */
        @Override
        public View getView(int index, View view, ViewGroup arg2) {

            vh = null;
            if (view == null) {
                vh = new ViewHolder();
                view = View.inflate(mContext, com.selnevik.selnevik.R.layout.db20_adapter_item_history, null);

                vh.time = (TextView) view.findViewById(com.module.cloud.R.id.db20_time_text);
                vh.date_tv = (TextView) view.findViewById(com.module.cloud.R.id.db20_date_tv);
                vh.divider = view.findViewById(com.module.cloud.R.id.db20_divider_v);
                vh.type_icon = (ImageView) view.findViewById(com.module.cloud.R.id.db20_history_icon);
                vh.hasRead = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.db20_hasRead);
                vh.icon = (ImageView) view.findViewById(com.module.cloud.R.id.db20_history_photo);
                vh.icon_rl = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.db20_history_photo_rl);
                vh.videosCheckbox = (CheckBox) view.findViewById(com.module.cloud.R.id.videosCheckbox);
                vh.other_title = (TextView) view.findViewById(com.selnevik.selnevik.R.id.db20_history_other_title);
                vh.other_time = (TextView) view.findViewById(com.selnevik.selnevik.R.id.db20_history_other_time);
                vh.other_date = (TextView) view.findViewById(com.selnevik.selnevik.R.id.db20_history_other_date);
                vh.his_rl = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_history_rl);
                view.setTag(vh);

            } else {
                vh = (ViewHolder) view.getTag();
            }

            final DB20HistoryCloudInterfaceBean.RowsBean his = history_data.get(index);
            his.setIndex(DB20LiveVideoFragment.this.index);
            his.updateTime();
            String date = his.getAlarmDay();
            String time = his.getAlarmTime();

            String itemEvent = his.getItemEvent();

            vh.date_tv.setText(date);
            vh.time.setText(time);

            vh.videosCheckbox.setVisibility(View.GONE);

            //has_read 0未读 1已读
            int has_read = his.getIs_answer();
            vh.hasRead.setVisibility(View.GONE);

            // Codes "A0" and "36" show the motion icon with the event picture; "35" is the same
            // layout with an unread dot while is_answer is 0; "15", "16", "20" and "21" show a
            // titled text row on a red background with no picture.
            if ("A0".equals(itemEvent) || "36".equals(itemEvent)) {
                vh.type_icon.setBackgroundResource(com.selnevik.selnevik.R.drawable.de20_live_motion);
                vh.other_title.setVisibility(View.GONE);
                vh.other_time.setVisibility(View.GONE);
                vh.other_date.setVisibility(View.GONE);
                vh.date_tv.setVisibility(View.VISIBLE);
                vh.time.setVisibility(View.VISIBLE);
                vh.icon.setVisibility(View.VISIBLE);
                vh.icon_rl.setVisibility(View.VISIBLE);
                vh.his_rl.setBackground(null);
            } else if ("35".equals(itemEvent)) {
                vh.type_icon.setBackgroundResource(com.selnevik.selnevik.R.drawable.de20_live_man);
                vh.other_title.setVisibility(View.GONE);
                vh.other_time.setVisibility(View.GONE);
                vh.other_date.setVisibility(View.GONE);
                vh.date_tv.setVisibility(View.VISIBLE);
                vh.time.setVisibility(View.VISIBLE);
                vh.icon.setVisibility(View.VISIBLE);
                vh.icon_rl.setVisibility(View.VISIBLE);
                vh.his_rl.setBackground(null);
                if (has_read == 0) {
                    vh.hasRead.setVisibility(View.VISIBLE);
                } else {
                    vh.hasRead.setVisibility(View.GONE);
                }
            } else if ("15".equals(itemEvent)) {
                vh.type_icon.setImageResource(com.selnevik.selnevik.R.drawable.de20_history_tempering);
                vh.other_time.setText(time);
                vh.other_title.setText(R.string.db20_history_title_temp);
                vh.other_title.setVisibility(View.VISIBLE);
                vh.other_time.setVisibility(View.VISIBLE);
                vh.other_date.setVisibility(View.VISIBLE);
                vh.other_date.setText(date);
                vh.date_tv.setVisibility(View.GONE);
                vh.time.setVisibility(View.GONE);
                vh.icon.setVisibility(View.GONE);
                vh.icon_rl.setVisibility(View.GONE);
                vh.his_rl.setBackgroundColor(getResources().getColor(com.module.wdb80.R.color.color_e8151f));
            } else if ("16".equals(itemEvent)) {
                vh.type_icon.setImageResource(com.selnevik.selnevik.R.drawable.de20_history_lowbattery);
                vh.other_time.setText(time);
                vh.other_title.setText(R.string.db20_history_title_low);
                vh.other_title.setVisibility(View.VISIBLE);
                vh.other_time.setVisibility(View.VISIBLE);
                vh.other_date.setVisibility(View.VISIBLE);
                vh.other_date.setText(date);
                vh.date_tv.setVisibility(View.GONE);
                vh.time.setVisibility(View.GONE);
                vh.icon.setVisibility(View.GONE);
                vh.icon_rl.setVisibility(View.GONE);
                vh.his_rl.setBackgroundColor(getResources().getColor(com.module.wdb80.R.color.color_e8151f));
                vh.hasRead.setVisibility(View.GONE);
            } else if ("20".equals(itemEvent)) {
                vh.type_icon.setImageResource(com.selnevik.selnevik.R.drawable.de20_history_poweroff);
                vh.other_time.setText(time);
                vh.other_title.setText(com.selnevik.selnevik.R.string.db20_itemevent_power_disconnect);
                vh.other_title.setVisibility(View.VISIBLE);
                vh.other_time.setVisibility(View.VISIBLE);
                vh.other_date.setVisibility(View.VISIBLE);
                vh.other_date.setText(date);
                vh.date_tv.setVisibility(View.GONE);
                vh.time.setVisibility(View.GONE);
                vh.icon.setVisibility(View.GONE);
                vh.icon_rl.setVisibility(View.GONE);
                vh.his_rl.setBackgroundColor(getResources().getColor(com.module.wdb80.R.color.color_e8151f));
                vh.hasRead.setVisibility(View.GONE);
            } else if ("21".equals(itemEvent)) {
                vh.type_icon.setImageResource(com.selnevik.selnevik.R.drawable.de20_history_poweron);
                vh.other_time.setText(time);
                vh.other_title.setText(com.selnevik.selnevik.R.string.db20_itemevent_power_connect);
                vh.other_title.setVisibility(View.VISIBLE);
                vh.other_time.setVisibility(View.VISIBLE);
                vh.other_date.setVisibility(View.VISIBLE);
                vh.other_date.setText(date);
                vh.date_tv.setVisibility(View.GONE);
                vh.time.setVisibility(View.GONE);
                vh.icon.setVisibility(View.GONE);
                vh.icon_rl.setVisibility(View.GONE);
                vh.his_rl.setBackgroundColor(getResources().getColor(com.module.wdb80.R.color.color_e8151f));
                vh.hasRead.setVisibility(View.GONE);
            }

            // A null image URL shows the stub at once; any other URL is loaded by ImageLoader
            // without blocking, using the options above.
            String url = his.getImgUrl();

            if (url != null) {
                ImageLoader.getInstance().displayImage(url, vh.icon, options);
            } else {
                vh.icon.setImageResource(com.module.cloud.R.drawable.ip116_ic_notificon_pic);
            }


            return view;
        }

    }


    /**
     * Codes "16", "20" and "21" have no video, so tapping them does nothing. Other rows without a
     * video or image URL show one shared centered toast. Otherwise the playback fragment is found
     * by tag or created, the row is marked read locally and on the server, and, if not yet added,
     * the fragment is set up and added over this hidden one with a back-stack entry, so back
     * returns here through onHiddenChanged.
     */
    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {


        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
            DB20HistoryCloudInterfaceBean.RowsBean item = history_data.get(position);
            String videoUrl = item.getVideoUrl();
            String itemEvent = item.getItemEvent();

            String dateTime = item.getTimeStamp();

            int itemAlarmId = item.getId();
            String date = item.getAlarmDay();
            String time = item.getAlarmTime();

            String title = date + " " + time;

            if (!"16".equals(itemEvent)
                    && !"20".equals(itemEvent)
                    && !"21".equals(itemEvent)) {
                if (item == null || videoUrl == null || item.getImgUrl() == null) {
                    if (toast == null) {
                        toast = Toast.makeText(getActivity(),
                                R.string.db20_no_alarm_video,
                                Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    toast.show();
                } else {

                    FragmentTransaction ft = ftm.beginTransaction();
                    DB20CloudHistoryPlayFragment cloudplay = (DB20CloudHistoryPlayFragment) (ftm.findFragmentByTag(CLOUD_HISTORY));
                    if (cloudplay == null) {
                        cloudplay = new DB20CloudHistoryPlayFragment();
                    }
                    cloudplay.setAlarmVideoPlayData(item.getCloudDay());
                    // The local flag is set before the request so the list redraw below hides the
                    // unread dot at once.
                    if (item.getIs_answer() == 0) {
                        String deviceID = item.getDeviceID();
                        item.setIs_answer(1);
                        sendSetHaveRead(deviceID, itemEvent, dateTime);
                    }

                    if (!cloudplay.isAdded()) {
                        cloudplay.setTitle(title);
                        cloudplay.setUrl(videoUrl);
                        cloudplay.setTimeStamp(dateTime);
                        cloudplay.setItemEvent(itemEvent);
                        cloudplay.setItemAlarmId(itemAlarmId);
                        cloudplay.setHistoryData(history_data, position);
                        cloudplay.setOnHistoryDeleteListener(DB20LiveVideoFragment.this);
                        ft.hide(DB20LiveVideoFragment.this);
                        ft.add(com.selnevik.selnevik.R.id.db20_frame, cloudplay, CLOUD_HISTORY);
                        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                        ft.addToBackStack(null);
                        ft.commit();
                    }
                    // The live surface is hidden while the recorded clip plays on top.
                    glSurfaceView.setVisibility(View.GONE);
                    adapter.notifyDataSetChanged();
                }
            }
        }
    };

    private final static int GET_DISPLAYMODE = 3;

    private final static int HIDE_HOLD_TALK = 10;

    /**
     * Switches to talk mode in one step: the talk hint is hidden, the icons are swapped, audio is
     * set to 1 and the microphone is started. isLongPressMode is set and audioIsClick cleared, so
     * the next speaker tap takes the startMute path.
     */
    private Runnable two_way_speaker = new Runnable() {
        @Override
        public void run() {
            isLongPressMode = true;
            audioIsClick = false;
            talk_bg.setVisibility(View.GONE);
            db20ImageMic.setImageResource(com.selnevik.selnevik.R.drawable.db20_ic_live_micro_open);
            db20ImageAudio.setImageResource(com.selnevik.selnevik.R.drawable.db20_ic_live_voice_close);
            NativeAgent.getInstance().setAudioMute(1);
            NativeAgent.getInstance().onStartAudio();
        }
    };

}
