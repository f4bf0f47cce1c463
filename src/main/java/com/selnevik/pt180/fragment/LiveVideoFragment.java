/*
 * Plays live video from one device, identified by gid, and handles pinch zoom and one-finger
 * panning through a Matrix, screen layout by orientation, a two-page control pager and overlays
 * for recording time, logo and zoom ratio. onCreate registers with the event bus and takes the
 * shared memory cache. onCreateView reads gid and the cached firmware version, then builds the
 * title bar and the views. onResume sends queries for display mode, device info and privacy mode.
 * Replies arrive as ResponseMessageEvent, and updateViewDevice then reads values cached under gid
 * plus a suffix to refresh the pager, the signal icon and the privacy controls. The static flags
 * isStartRecord and isPlayStatus gate the snapshot, record, audio and mic controls, and touches
 * pass through a GestureDetector before onTouch runs its own pinch and double-tap logic.
 */
package com.selnevik.pt180.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.EventMessage;
import com.base.event.PlayerTimeEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.StartRecordEvent;
import com.base.jninative.MemoryCache;
import com.base.utils.EventBusFactory;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.JazzyViewPager;
import com.selnevik.custom.view.MyAnimationUtils;
import com.selnevik.custom.view.OutlineContainer;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.MyUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;

public class LiveVideoFragment extends PT180BaseFragment implements View.OnTouchListener, GestureDetector.OnGestureListener {
    /**
     * Message codes for handler. SHOW_BUFFERING shows the progress bar, HIDE_BUFFERING hides both
     * the progress bar and the play button, and GET_DISPLAYMODE sends the display mode query
     * again.
     */
    private static final int HIDE_BUFFERING = 1;
    private static final int SHOW_BUFFERING = 0;
    private static final int GET_DISPLAYMODE = 3;

    private static final Log LOG = Log.getLog();
    /**
     * Both flags are static, so all instances share them and they outlive a recreated view.
     * onCreateView clears isPlayStatus, and onResume and onStop clear isStartRecord.
     */
    private static boolean isStartRecord = false;
    private static boolean isPlayStatus = true;
    private RelativeLayout Cross_screenLinearLayout;

    private JazzyViewPager mJazzy;
    private RelativeLayout pageLayout;
    private ImageButton leftBtn;
    private ImageButton rightBtn;

    private RelativeLayout videoFullView;

    private RelativeLayout videowindow;
    private RelativeLayout selnevikLogo;
    private RelativeLayout scaleRelayout;    //放大显示
    private TextView Scale_tv;

    private TextView live_time_tv;

    private View mClick;

    private ImageButton play_imageView;
    private ImageButton actionWifi;
    private RadioButton actionEye;
    private ImageView mic_CrossScreen, audio_CrossScreen, snapshot_CrossScreen, record_CrossScreen;

    private TextView hint_tv;

    TextView rec_time_tv;
    private RelativeLayout rec_rl;
    private ImageView rec_tv;

    protected boolean audioIsClick = true;
    private boolean isLongPressMode;
    private View view;
    private Dialog showShare;

    private FragmentManager ftm;

    private ProgressBar progressBar;
    /**
     * Counts StartRecordEvent ticks while recording. The count is formatted into the timing text.
     * When it is below 4 at onStop, or when storageVideo runs, the recording's files are deleted.
     */
    private int recordNum = 0; // 录像时间

    private LiveCtrlAdapter pagerAdapter;

    private String recordDate, time = "";//视频保存时间戳 文件名字命名

    private DisplayMetrics dm = new DisplayMetrics();

    protected boolean isVideoEdit = false;

    private Timer timer;

    /**
     * The fragment itself is the gesture listener, so onScroll and the other callbacks below
     * receive what this detector recognises inside onTouch.
     */
    private GestureDetector detector = new GestureDetector(this);

    private String gid;
    static final float BIGGER = 1.07f;// 每次放大比例

    /**
     * Double-tap state for ACTION_UP in onTouch. count numbers the ups in pairs, and firClick and
     * secClick are the times of the first and second up.
     */
    private long firClick, secClick;
    private int count;

    static final float SMALLER = 0.93f;// 每次缩小比例

    /**
     * Image size that onTouch passes back to initMatrix whenever the zoom is reset.
     */
    private int tmpWidth, tmpHeight;

    // 监控窗口的宽度和高度
    private int mAViewHeight;

    private int mAViewWidth;
    private boolean isMicFlags = true;

    /**
     * Display size captured by initVideoWindowLayout. Height greater than width is treated as
     * portrait, the small window, in setAViewRecord and initMatrix. Any other case is treated as
     * landscape.
     */
    private int wmHeight, wmWidth;

    private MemoryCache mMemoryCache;


    /**
     * Upper bound on currentRatio during pinch zoom-in. Zoom-in steps stop once the ratio reaches
     * this value.
     */
    public static final float SCALE_MAX = 10.0f;
    private static final float SCALE_MID = 1.0f;

    /**
     * whX0 and whY0 hold the last touch point, from which onScroll measures each pan step. t0 is
     * the time of the last ACTION_DOWN and is used to tell a quick tap (under 100 ms) from a
     * press.
     */
    private float whX0, whY0;
    private long t0 = 0;
    /**
     * zoom_picture is true while two or more pointers are down. zoomDis is the last measured
     * distance between the first two pointers, the baseline for the next pinch step.
     */
    private boolean zoom_picture;
    private int zoomDis;

    private boolean isPrivMode = false;
    /**
     * Reused buffer for getScale, so reading the scale allocates nothing.
     */
    private final float[] matrixValues = new float[9];

    private byte[] lock = new byte[0];
    /**
     * Monitor held while storageScreenshot starts its worker thread.
     */
    private byte[] lockShoot = new byte[100];

    /**
     * Set when the user confirms privacy mode. storageScreenshot runs only while this is false,
     * and storageVideo acts only while it is true.
     */
    private boolean isClosed;
    /**
     * isCrossScreen is true in landscape. isVisible decides whether the next quick tap shows or
     * hides the landscape control bar, and it starts true, so the first tap shows the bar.
     */
    private boolean isCrossScreen;
    private boolean isVisible = true;
    /**
     * Selected display mode button, 1 to 3. It is a fragment field, so both pager pages and all
     * their mode buttons share it.
     */
    private int indexMode;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration is required for the onEventMainThread handlers to receive events. It is
        // paired with the unregister call in onDestroy.
        EventBusFactory.getInstance().register(this);
        mMemoryCache = mApp.getMemoryCache();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pt180_fragment_livevideo, null);

        // gid is the key prefix for every memory cache lookup in this fragment, such as gid plus
        // "display_mode".
        gid = getCache().getGid();
        LOG.i("gid=" + gid);

        ftm = getActivity().getFragmentManager();

        // Cleared here so that onResume shows the play button instead of calling play(), and so
        // that the snapshot, record, audio and mic handlers return early.
        isPlayStatus = false;

        // Lets the screen rotate while this fragment is shown. onStop locks the activity back to
        // portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);


        // deviceVersion keeps its earlier value when the cache holds no firmware version. The
        // timestamp overlay in onEventMainThread(PlayerTimeEvent) depends on this value.
        String tmp = mMemoryCache.get(gid + "fw_version");
        if (!TextUtils.isEmpty(tmp)) {
            deviceVersion = tmp;
        }

        showActionTitle();
        initActionTitle();
        showMainBottom();
        // initView must run after inflation because it finds the child views. changeLayout must
        // come after it because it uses Cross_screenLinearLayout and the video window's layout
        // params.
        initView();
        changeLayout(getResources().getConfiguration());
        return view;
    }

    @SuppressLint("ResourceAsColor")
    private void initActionTitle() {
        // Works on views in the host activity's title bar, not in this fragment's layout, so the
        // activity must contain these ids.
        setActionTitle();
        ImageButton back_imagebutton = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        RelativeLayout layout = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        layout.setBackgroundResource(R.color.pt180_gray2);
        actionEye = (RadioButton) getActivity().findViewById(R.id.prv_mode);
        actionWifi = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_left_image);
        actionEye.setChecked(true);
        actionWifi.setImageResource(R.drawable.pt180_ic_signal1);// 默认无信号
        actionEye.setVisibility(View.VISIBLE);
        actionWifi.setVisibility(View.VISIBLE);
        actionWifi.setPadding(0,10,0,0);
        back_imagebutton.setImageResource(R.drawable.pt180_ic_left_back);
        back_imagebutton.setOnClickListener(this);
        back_imagebutton.setOnTouchListener(MyAnimationUtils.VIEW_TOUCH_DARK);
        actionEye.setOnClickListener(this);
        actionWifi.setOnClickListener(this);

        Account account = acMger.getAccount(gid);
        // The privacy toggle stays visible only for a known account whose auth value is not 2. It
        // is hidden when the account is null or its auth equals 2.
        if (account != null && account.getAuth() != 2) {
            return;
        }
        actionEye.setVisibility(View.GONE);
    }

    @Override
    public void onClick(View paramView) {
        // Only the back button and the privacy toggle have branches here. Clicks from the other
        // views registered with this listener fall through. The confirmation dialog opens only
        // when privacy mode is off.
        if (paramView.getId() == com.module.cloud.R.id.action_menuAndback) {
            pt180Finish();
        } else if (paramView.getId() == R.id.prv_mode) {
            if (!isPrivMode) {
                privacyVideo();
            }
        }
    }

    private void showShareBuild() {
        // Dismisses any earlier dialog so at most one is held in showShare. onStop dismisses and
        // clears that same reference.
        if (showShare != null) {
            showShare.dismiss();
        }

        showShare = new Dialog(getActivity(), R.style.dialog);

        // The window is sized to full screen and given its content only after show(), and the
        // views are looked up from that content afterwards.
        showShare.show();
        Window window = showShare.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_wifi_dialog_connecting);

        showShare.setCanceledOnTouchOutside(false);
        TextView login_wifi_others = (TextView) showShare
                .findViewById(com.module.wdb80.R.id.login_wifi_others);
        TextView login_center = (TextView) showShare
                .findViewById(com.module.wdb80.R.id.login_center);
        login_center.setVisibility(View.VISIBLE);
        login_wifi_others.setText(R.string.selnevik_reminder);
        ProgressBar step3_progressBar = (ProgressBar) window
                .findViewById(com.module.base.R.id.step3_progressBar);
        ProgressBar progressBar_conn = (ProgressBar) window
                .findViewById(R.id.progressBar_conn);
        step3_progressBar.setVisibility(View.GONE);
        progressBar_conn.setVisibility(View.GONE);
        login_center.setText(com.module.base.R.string.pt180_live_camera_share);
        final Button bt = (Button) window
                .findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        bt.setText(R.string.selnevik_ok);
        bt.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                showShare.dismiss();
            }
        });

    }

    @Override
    public void onResume() {
        super.onResume();
        // Recording state is reset on every resume. Because onCreateView cleared isPlayStatus, the
        // first branch below runs after a fresh view is created.
        isVideoEdit = false;
        isStartRecord = false;
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        // Recomputes sizes, because the display may have rotated while the fragment was paused.
        initVideoWindowLayout();
        if (!isPlayStatus) {
            isVideoEdit = false;
            play_imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
        } else {
            isVideoEdit = false;
            play_imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            play();
        }
        // The three queries are answered through ResponseMessageEvent, which updateViewDevice
        // turns into UI changes.
        sendGetCurrentDisplayMode();
        sendGetDeviceInfo();
        sendGetPrivMode();
    }

    private void initView() {

        videowindow = (RelativeLayout) view.findViewById(R.id.video_window);
        videoFullView = (RelativeLayout) view
                .findViewById(R.id.videoFullView);
        scaleRelayout = (RelativeLayout) view
                .findViewById(R.id.Scale_Relayout);

        mClick = view.findViewById(R.id.click_back);

        play_imageView = (ImageButton) view.findViewById(R.id.play_imageView1);
        play_imageView.setOnClickListener(this);

        hint_tv = (TextView) view.findViewById(R.id.hint_tv);

        Scale_tv = (TextView) view.findViewById(R.id.Scale_tv);
        live_time_tv = (TextView) view.findViewById(R.id.live_time_tv);

        rec_time_tv = (TextView) view.findViewById(R.id.rec_timing);
        hint_tv.setOnClickListener(this);

        progressBar = (ProgressBar) view.findViewById(com.module.cloud.R.id.progressBar);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                -1, -1);
        params.leftMargin = 0;
        params.topMargin = 0;

        rec_tv = (ImageView) view.findViewById(R.id.REC_tv);
        rec_rl = (RelativeLayout) view.findViewById(R.id.rec_rl);
        selnevikLogo = (RelativeLayout) view.findViewById(R.id.selnevik_logo);
        // The recording overlay stays hidden until recording starts.
        rec_rl.setVisibility(View.GONE);


        leftBtn = (ImageButton) view.findViewById(R.id.leftBtn);
        // Page 0 of the pager is shown first, so the left indicator starts highlighted.
        // onPageSelected recolours both indicators after that.
        leftBtn.setColorFilter(getResources().getColor(R.color.alltextyellow));
        rightBtn = (ImageButton) view.findViewById(R.id.rightBtn);

        Cross_screenLinearLayout = (RelativeLayout) view.findViewById(R.id.Cross_screenLinearLayout);

        mic_CrossScreen = (ImageView) view.findViewById(R.id.mic_Cross_screen);
        audio_CrossScreen = (ImageView) view.findViewById(R.id.audio_Cross_screen);

        snapshot_CrossScreen = (ImageView) view.findViewById(R.id.snapshot_Cross_screen);
        snapshot_CrossScreen.setOnClickListener(this);

        record_CrossScreen = (ImageView) view.findViewById(R.id.record_Cross_screen);

        videowindow.setOnClickListener(this);
        // setupJazziness must run before initLiveCtrlView, which adds the mJazzy pager it creates
        // to the layout.
        setupJazziness();
        initLiveCtrlView();
        videowindow.setOnTouchListener(this);

    }


    /**
     * Confirmation dialog for privacy mode. Cancel only dismisses it. OK stops the recording flag,
     * clears every pending handler message and runnable, including a queued two_way_speaker, marks
     * the stream closed, sends "1" to the device and sets isPrivMode.
     */
    private void privacyVideo() {
        final Dialog mDialog = new Dialog(getActivity(),
                R.style.dialog);
        mDialog.show();
        Window window = mDialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_dialog_privmode);
        Button button_cancel = (Button) mDialog.findViewById(R.id.prv_dialog_cancel);
        Button button_ok = (Button) mDialog.findViewById(R.id.prv_dialog_ok);
        button_ok.setText(getString(R.string.selnevik_ok));
        button_cancel.setText(getString(com.module.base.R.string.selnevik_cancle));
        button_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.dismiss();
            }
        });

        button_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isStartRecord = false;
                handler.removeCallbacksAndMessages(null);

                audioIsClick = true;
                actionEye.setChecked(false);
                actionEye.setText(com.module.base.R.string.pt180_live_camera_off);
                mDialog.dismiss();
                isClosed = true;
                // The device's reply later reaches updateViewDevice, which shows hint_tv when the
                // cached priv_mode_enable is "1".
                sendSetPrivMode("1");
                isPrivMode = true;
                play();
            }
        });
    }

    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout(newConfig);
    }

    /**
     * In landscape, sets fullscreen and no-limits window flags and leaves the control bar as it
     * was, so a quick tap in onTouch toggles it. In portrait, hides the bar and clears both flags.
     * Any other orientation changes no flags. Sizes are recomputed in every case.
     */
    private void changeLayout(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            isCrossScreen = true;
            // Rotating to landscape ends any active mic long press.
            if (isLongPressMode) {
                isLongPressMode = false;
            }
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            isCrossScreen = false;
            Cross_screenLinearLayout.setVisibility(View.GONE);
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        initVideoWindowLayout();
    }


    private String deviceVersion = "";

    /**
     * Shows the device's playback timestamp, as milliseconds, in the device's own time zone,
     * cached under gid plus "tz_name". It runs only when compareVersion returns -1 or less for the
     * fixed baseline against deviceVersion. With no cached zone the overlay is left unchanged.
     */
    public void onEventMainThread(PlayerTimeEvent playerTimeEvent) {

        if (deviceVersion != null && SystemUtility.compareVersion("V1.03.13", deviceVersion) <= -1) {
            long timestamp = playerTimeEvent.getTimeStamp();
            String tmpTz = mApp.getMemoryCache().get(gid + "tz_name");
            String date = null;
            if (tmpTz != null && tmpTz.length() > 0) {
                TimeZone timeZone = TimeZone.getTimeZone(tmpTz);
                // sdf is a shared field and setTimeZone changes it for every later format. This
                // works here because the handler runs on the main thread.
                sdf.setTimeZone(timeZone);
                Date date1 = new Date(timestamp);
                date = sdf.format(date1);
                if (date != null) {
                    live_time_tv.setVisibility(View.VISIBLE);
                    live_time_tv.setText(date);
                }
            }
        }
    }

    /**
     * Portrait makes the video area a square of the display width, for example 1080x1920 gives
     * 1080x1080, and shows the title and bottom bars. Landscape uses the whole display, for
     * example 1920x1080, and hides both bars.
     */
    private void initVideoWindowLayout() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wmHeight = wm.getDefaultDisplay().getHeight();
        wmWidth = wm.getDefaultDisplay().getWidth();
        if (wmHeight > wmWidth) {
            mAViewHeight = wmWidth;
            mAViewWidth = wmWidth;
            showMainBottom();
            showActionTitle();
        } else {
            mAViewHeight = wmHeight;
            mAViewWidth = wmWidth;
            hideMainBottom();
            hideActionTitle();
        }
        setAView(mAViewWidth, mAViewHeight);
    }

    /**
     * Applies the same size to the outer container and to the video window, puts the overlays back
     * in arrangement 1 and paints the window black.
     */
    private void setAView(int w, int h) {
        LayoutParams layoutParams = (LayoutParams) videoFullView
                .getLayoutParams();
        layoutParams.height = h;
        layoutParams.width = w;
        videoFullView.setLayoutParams(layoutParams);

        layoutParams = (LayoutParams) videowindow.getLayoutParams();
        layoutParams.height = h;
        layoutParams.width = w;
        videowindow.setLayoutParams(layoutParams);
        setAViewRecord(1);
        videowindow.setBackgroundColor(getResources().getColor(com.module.base.R.color.black));
    }


    /**
     * Places three overlays: the recording indicator at top left, the logo at top right and the
     * zoom label at bottom right. Sizes are fixed pixels (700x300 and 300x200) and margins are dp
     * through dip2px. In landscape, modes 1, 2 and 3 inset horizontally by 150, 0 and 90 dp. In
     * portrait, the horizontal inset is 0 and the vertical margins are 10, 95 and 60 dp (55 for
     * the logo). Any other mode value leaves the params unchanged.
     */
    private void setAViewRecord(int paramInt) {
        selnevikLogo.setVisibility(View.VISIBLE);
        if (wmHeight < wmWidth) {
            LayoutParams layoutParams;
            if (paramInt == 1) {//默认情况下，正常显示。
                layoutParams = (LayoutParams) rec_rl.getLayoutParams();
                layoutParams.height = 300;
                layoutParams.width =  700;
                layoutParams.topMargin = SystemUtility.dip2px(getActivity(), 10);
                layoutParams.leftMargin = SystemUtility.dip2px(getActivity(), 150);
                rec_rl.setLayoutParams(layoutParams);

                layoutParams = (LayoutParams) selnevikLogo.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.height = 300;
                layoutParams.width =  700;
                layoutParams.topMargin = SystemUtility.dip2px(getActivity(), 10);
                layoutParams.rightMargin = SystemUtility.dip2px(getActivity(), 150);
                selnevikLogo.setLayoutParams(layoutParams);

                layoutParams = (LayoutParams) scaleRelayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.height = 200;
                layoutParams.width =  300;
                layoutParams.bottomMargin = SystemUtility.dip2px(getActivity(), 10);
                layoutParams.rightMargin = SystemUtility.dip2px(getActivity(), 150);
                scaleRelayout.setLayoutParams(layoutParams);

            } else if (paramInt == 2) {
                layoutParams = (LayoutParams) rec_rl.getLayoutParams();
                layoutParams.height = 300;
                layoutParams.width =  700;
                layoutParams.topMargin = SystemUtility.dip2px(getActivity(), 10);
                layoutParams.leftMargin = 0;
                rec_rl.setLayoutParams(layoutParams);

                layoutParams = (LayoutParams) selnevikLogo.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.height = 300;
                layoutParams.width =  700;
                layoutParams.topMargin = SystemUtility.dip2px(getActivity(), 10);
                layoutParams.rightMargin = 0;
                selnevikLogo.setLayoutParams(layoutParams);

                layoutParams = (LayoutParams) scaleRelayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.height = 200;
                layoutParams.width =  300;
                layoutParams.bottomMargin = SystemUtility.dip2px(getActivity(), 10);
                layoutParams.rightMargin = 0;
                scaleRelayout.setLayoutParams(layoutParams);

                return;
            } else if (paramInt == 3) {
                layoutParams = (LayoutParams) rec_rl.getLayoutParams();
                layoutParams.height = 300;
                layoutParams.width =  700;
                layoutParams.topMargin = SystemUtility.dip2px(getActivity(), 10);
                layoutParams.leftMargin = SystemUtility.dip2px(getActivity(), 90);
                rec_rl.setLayoutParams(layoutParams);

                layoutParams = (LayoutParams) selnevikLogo.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.height = 300;
                layoutParams.width =  700;
                layoutParams.topMargin = SystemUtility.dip2px(getActivity(), 10);
                layoutParams.rightMargin = SystemUtility.dip2px(getActivity(), 90);
                selnevikLogo.setLayoutParams(layoutParams);

                layoutParams = (LayoutParams) scaleRelayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.height = 200;
                layoutParams.width =  300;
                layoutParams.bottomMargin = SystemUtility.dip2px(getActivity(), 10);
                layoutParams.rightMargin = SystemUtility.dip2px(getActivity(), 90);
                scaleRelayout.setLayoutParams(layoutParams);
            }
        } else { //总共有三种显示，rec_RL、scaleRelayout、selnevikLogo
            if (paramInt == 1) {
                LayoutParams layoutParams = (LayoutParams) rec_rl.getLayoutParams();
                layoutParams.height = 300;
                layoutParams.width =  700;
                layoutParams.topMargin = SystemUtility.dip2px(getActivity(), 10);
                layoutParams.leftMargin = 0;
                rec_rl.setLayoutParams(layoutParams);

                layoutParams = (LayoutParams) selnevikLogo.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.height = 300;
                layoutParams.width =  700;
                layoutParams.topMargin = SystemUtility.dip2px(getActivity(), 10);
                layoutParams.rightMargin = 0;
                selnevikLogo.setLayoutParams(layoutParams);

                layoutParams = (LayoutParams) scaleRelayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.height = 200;
                layoutParams.width =  300;
                layoutParams.bottomMargin = SystemUtility.dip2px(getActivity(), 10);
                layoutParams.rightMargin = 0;
                scaleRelayout.setLayoutParams(layoutParams);

            } else if (paramInt == 2) {
                LayoutParams layoutParams = (LayoutParams) rec_rl.getLayoutParams();
                layoutParams.height = 300;
                layoutParams.width =  700;
                layoutParams.topMargin = SystemUtility.dip2px(getActivity(), 95);
                layoutParams.leftMargin = 0;
                rec_rl.setLayoutParams(layoutParams);

                layoutParams = (LayoutParams) selnevikLogo.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.height = 300;
                layoutParams.width =  700;
                layoutParams.topMargin = SystemUtility.dip2px(getActivity(), 95);
                layoutParams.rightMargin = 0;
                selnevikLogo.setLayoutParams(layoutParams);

                layoutParams = (LayoutParams) scaleRelayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.height = 200;
                layoutParams.width =  300;
                layoutParams.bottomMargin = SystemUtility.dip2px(getActivity(), 95);
                layoutParams.rightMargin = 0;
                scaleRelayout.setLayoutParams(layoutParams);
            } else if (paramInt == 3) { //y预留 60的上下空间 宽度正常
                LayoutParams layoutParams = (LayoutParams) rec_rl.getLayoutParams();
                layoutParams.height = 300;
                layoutParams.width =  700;
                layoutParams.topMargin = SystemUtility.dip2px(getActivity(), 60);
                layoutParams.leftMargin = 0;
                rec_rl.setLayoutParams(layoutParams);

                layoutParams = (LayoutParams) selnevikLogo.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.height = 300;
                layoutParams.width =  700;
                layoutParams.topMargin = SystemUtility.dip2px(getActivity(), 55);
                layoutParams.rightMargin = 0;
                selnevikLogo.setLayoutParams(layoutParams);

                layoutParams = (LayoutParams) scaleRelayout.getLayoutParams();
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layoutParams.height = 200;
                layoutParams.width =  300;
                layoutParams.bottomMargin = SystemUtility.dip2px(getActivity(), 60);
                layoutParams.rightMargin = 0;
                scaleRelayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Resets the matrix to fit the image into the video area and resets the zoom ratio to 1.
     * Example in portrait with a 1080x1080 view and a 1920x1080 image: f1 = 1080/1920 = 0.5625,
     * the scaled height is 607.5, and the image moves down (1080-607.5)/2 = 236.25. A null matrix
     * returns before anything, including the ratio, changes.
     */
    private void initMatrix(Matrix paramMatrix, int imgWidth, int imgHeight) {
        if (paramMatrix == null) {
            return;
        }
        paramMatrix.reset();
        currentRatio = 1.0f;
        Scale_tv.setVisibility(View.GONE);

        // Drops any pending request to show the spinner and hides the spinner and the play button
        // one second later.
        handler.removeMessages(SHOW_BUFFERING);
        handler.sendEmptyMessageDelayed(HIDE_BUFFERING, 1000);
        // Chooses the overlay arrangement from the image size: square gives 1, 1080 high and at
        // least 1920 wide gives 2, at most 960 high gives 3. Any other size keeps the current
        // arrangement.
        if (imgHeight == imgWidth) {
            setAViewRecord(1);
        } else if (imgHeight == 1080 && imgWidth >= 1920) {
            setAViewRecord(2);
        } else if(imgHeight <= 960) {
            setAViewRecord(3);
        }

        // An image larger than the view is fitted by width in portrait and centred vertically, or
        // fitted by height in landscape and centred horizontally across the full display width.
        if (imgWidth > mAViewWidth || imgHeight > mAViewHeight) {
            float f1;
            if (wmHeight > wmWidth) {//说明当前是在小窗口模式下
                f1 = mAViewWidth / (imgWidth * 1.0f);// 缩放比w
            } else {
                f1 = mAViewHeight / (imgHeight * 1.0f);// 缩放比h
            }
            paramMatrix.postScale(f1, f1);// 缩放
            if (wmHeight > wmWidth) {
                float y0 = (mAViewHeight - (imgHeight * f1)) / 2.0f;
                paramMatrix.postTranslate(0, y0);// 平移
            } else {
                float x0 = (wmWidth - (imgWidth * f1)) / 2.0f;
                paramMatrix.postTranslate(x0, 0);// 平移
            }
        } else {
            //两边都显示黑边的情况下，等比缩放后居中显示
            float f1;
            if (wmHeight > wmWidth) {
                // Landscape example with a 1920x1080 view and a 1280x960 image: f1 = 1080/960 =
                // 1.125, the scaled width is 1440, x0 = (1920-1440)/2 = 240 and y0 = 0.
                f1 = mAViewWidth / (imgWidth * 1.0f);// 缩放比w
            } else {
                f1 = mAViewHeight / (imgHeight * 1.0f);// 缩放比h
            }
            float x0 = (mAViewWidth - (imgWidth * f1)) / 2.0f;
            float y0 = (mAViewHeight - (imgHeight * f1)) / 2.0f;
            paramMatrix.postScale(f1, f1);// 缩放
            paramMatrix.postTranslate(x0, y0);// 平移
        }
    }

    private void setupJazziness() {
        // Two pages with an offscreen limit of 2, so both pages stay instantiated. Selecting page
        // 0 highlights the left arrow and page 1 the right arrow.
        pagerAdapter = new LiveCtrlAdapter(2);
        mJazzy = new JazzyViewPager(getActivity());
        mJazzy.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        mJazzy.setAdapter(pagerAdapter);
        mJazzy.setPageMargin(1);
        mJazzy.setOffscreenPageLimit(2);
        mJazzy.setClipChildren(false);

        mJazzy.setLayoutParams(new WindowManager.LayoutParams(dm.widthPixels * 4, dm.heightPixels));

        mJazzy.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            public void onPageSelected(int arg0) {
                int p = mJazzy.getCurrentItem();
                if (p == 0) {
                    rightBtn.setColorFilter(getResources().getColor(R.color.line));
                    leftBtn.setColorFilter(getResources().getColor(R.color.alltextyellow));
                } else if (p == 1) {
                    rightBtn.setColorFilter(getResources().getColor(R.color.alltextyellow));
                    leftBtn.setColorFilter(getResources().getColor(R.color.line));
                }

            }

            public void onPageScrolled(int arg0, float arg1, int arg2) {
                LOG.i("onPageScrolled arg0=" + arg0 + "/arg1=" + arg1
                        + "/=arg2" + arg2);
            }

            public void onPageScrollStateChanged(int arg0) {
                LOG.i("onPageScrolled arg0=" + arg0);
            }
        });
    }

    private void storageScreenshot() {
        // Runs only while privacy mode has not closed the stream.
        if (!isClosed) {
            synchronized (lockShoot) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                    }
                }).start();
            }
        }
    }

    /**
     * Writes the bitmap on a background thread as a PNG, named from the video file name prefix and
     * strTime, into the device's record folder. PNG is lossless, so the quality argument 40 has no
     * effect. A null bitmap writes nothing.
     */
    private void storageRecordScreenshot(final Bitmap bk0, final String strTime) {
        new Thread(new Runnable() {
            public void run() {
                if (bk0 != null) {
                    String videoPath = SystemUtility.PT180H_VIDEO_FILE_NAME + strTime + ".png";
                    String tmpRecordPath =
                            SystemUtility.getPT180RecordPath(gid, videoPath);

                    File file = new File(tmpRecordPath);
                    // Creates the missing folders and the empty file only when the parent folder
                    // does not exist. Otherwise FileOutputStream creates or truncates the file
                    // itself.
                    if (!file.getParentFile().exists()) {
                        file.getParentFile().mkdirs();
                        file = new File(tmpRecordPath);
                        try {
                            file.createNewFile();
                        } catch (IOException e) {
                        }
                    }
                    FileOutputStream b = null;
                    try {
                        b = new FileOutputStream(file);
                        bk0.compress(Bitmap.CompressFormat.PNG, 40, b);
                        b.flush();
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // The stream is closed in finally, so a failed compress or flush still
                        // releases the file.
                        if (b != null) {
                            try {
                                b.close();
                            } catch (IOException e) {
                            }
                        }
                    }
                }
            }
        }).start();
    }

    private void initLiveCtrlView() {
        pageLayout = (RelativeLayout) view.findViewById(R.id.live_viewpager_ctrl);
        pageLayout.getWidth();
        // Puts the pager created in setupJazziness into the control area of the fragment layout.
        pageLayout.addView(mJazzy);
    }

    /**
     * Notice dialog shown when a display mode button is tapped while recording. It is dismissed
     * only through its button, because outside touches are disabled.
     */
    private void showBuild() {
        final Dialog mDialog = new Dialog(mContext, R.style.dialog);

        mDialog.show();
        Window window = mDialog.getWindow();
        window.setLayout(LayoutParams.MATCH_PARENT,
                LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_wifi_dialog_connecting);

        mDialog.setCanceledOnTouchOutside(false);
        TextView login_wifi_others = (TextView) mDialog
                .findViewById(com.module.wdb80.R.id.login_wifi_others);
        TextView login_center = (TextView) mDialog
                .findViewById(com.module.wdb80.R.id.login_center);
        login_center.setVisibility(View.VISIBLE);
        login_wifi_others.setText(R.string.selnevik_reminder);
        ProgressBar step3_progressBar = (ProgressBar) window
                .findViewById(com.module.base.R.id.step3_progressBar);
        ProgressBar progressBar_conn = (ProgressBar) window
                .findViewById(R.id.progressBar_conn);
        step3_progressBar.setVisibility(View.GONE);
        progressBar_conn.setVisibility(View.GONE);
        login_center.setText(com.module.base.R.string.pt180_live_mode);
        final Button bt = (Button) window
                .findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        bt.setText(R.string.selnevik_ok);
        bt.setOnClickListener(new View.OnClickListener() {

            public void onClick(View arg0) {
                mDialog.dismiss();
            }
        });
    }


    /**
     * One tick of the recording clock. Each event fades the REC icon from alpha 1.0 to 0.3 over
     * 1200 ms. While recording, it writes num2time(recordNum) into the view carried by the event,
     * then increments the count, so the first tick shows num2time(0).
     */
    public void onEventMainThread(StartRecordEvent startRecordEvent) {
        TextView textView = startRecordEvent.getTimingView();

        ObjectAnimator anim = ObjectAnimator
                .ofFloat(rec_tv, "alpha", 1.0f, 0.3f);
        anim.setDuration(1200);
        anim.start();
        if (isStartRecord) {
            String strTime = MyUtil.num2time(recordNum);
            LOG.i("recording-time:" + strTime);
            textView.setText(strTime);
            recordNum++;
        }
    }

    /**
     * Stops everything tied to the visible screen: the timer, the share dialog, the overlays,
     * playback and pending handler work. It then locks the screen to portrait.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (timer != null) {
            timer.cancel();
        }
        if (showShare != null) {
            showShare.dismiss();
            showShare = null;
        }
        rec_rl.setVisibility(View.GONE);
        live_time_tv.setVisibility(View.GONE);
        isStartRecord = false;
        stopPlaying();
        // Clears pending HIDE_BUFFERING messages and a queued two_way_speaker, so neither fires
        // against a stopped fragment.
        handler.removeCallbacksAndMessages(null);

        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // 录像时间太短时删除录像文件及其截图
        if (recordDate != null && recordNum < 4) {
            // Deletes both the .mp4 and the .png whose names are built from recordDate.
            String filePath = recordDate + ".mp4";
            String tmpRecord =
                    SystemUtility.getPT180RecordPath(gid, filePath);
            File f = new File(tmpRecord);
            SystemUtility.deleteFile(f);
            String imgPath = recordDate + ".png";
            tmpRecord =
                    SystemUtility.getPT180RecordPath(gid, imgPath);
            f = new File(tmpRecord);
            SystemUtility.deleteFile(f);
        }
    }

    /**
     * Every response event triggers a full refresh from the cache, whatever the message holds.
     */
    public void onEventMainThread(ResponseMessageEvent responseMessageEvent) {
        updateViewDevice();
    }

    /**
     * displayMode is the latest value read from the cache. curDisplayMode is the previous one,
     * used to detect a change. Both start at "16".
     */
    private String priv_mode;
    private String displayMode = "16";
    private String curDisplayMode = "16";

    private void updateViewDevice() {

        displayMode = mMemoryCache.get(gid + "display_mode");

        LOG.i("displayMode==" + displayMode);
        if (displayMode != null) {
            // On a change, notifyDataSetChanged sets mChildCount, so getItemPosition returns
            // POSITION_NONE for the current pages. This forces instantiateItem to rebuild them
            // with the new mode.
            if (!displayMode.equals(curDisplayMode) && pagerAdapter != null) {
                pagerAdapter.notifyDataSetChanged();
            }
        }

        // Assigned even when the cache returned null, so the next non-null value counts as a
        // change and rebuilds the pages.
        curDisplayMode = displayMode;

        String wirelessSignal = mMemoryCache.get(gid + "wireless_signal");
        if (wirelessSignal != null && actionWifi != null) {
            updateViewWireless(wirelessSignal, actionWifi);
        }

        LOG.i("displayMode==" + displayMode);
        priv_mode = mMemoryCache.get(gid + "priv_mode_enable");

        LOG.i("priv_mode==" + priv_mode);
        // "0" means the camera is on: the toggle is checked and the hint hidden. "1" means
        // privacy: the hint is shown and the toggle unchecked. Any other value leaves the UI and
        // isPrivMode unchanged.
        if ("0".equals(priv_mode)) {
            isPrivMode = false;
            actionEye.setChecked(true);
            actionEye.setText(com.module.base.R.string.pt180_live_camera_on);
            hint_tv.setVisibility(View.GONE);
        } else if ("1".equals(priv_mode)) {
            isPrivMode = true;
            hint_tv.setVisibility(View.VISIBLE);
            actionEye.setText(com.module.base.R.string.pt180_live_camera_off);
            actionEye.setChecked(false);
        }
    }

    /**
     * Supplies the two control pages, both inflated from one layout. Page 0 shows the ctrl2 group
     * and page 1 the ctrl3 group.
     */
    class LiveCtrlAdapter extends PagerAdapter {

        private int count = 0;
        private RelativeLayout customView;

        public LiveCtrlAdapter(int mCount) {
            this.count = mCount;
        }

        @Override
        public int getCount() {
            return count;
        }

        /**
         * Number of getItemPosition calls still to answer with POSITION_NONE after
         * notifyDataSetChanged. With 2 pages, the next two calls force a rebuild and later calls
         * fall back to the default.
         */
        private int mChildCount = 0;

        @Override
        public void notifyDataSetChanged() {
            mChildCount = getCount();
            super.notifyDataSetChanged();
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // JazzyViewPager can wrap a page in an OutlineContainer, so the page object is
            // compared with the container's first child.
            if (view instanceof OutlineContainer) {
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }

        @Override
        public float getPageWidth(int position) {
            return 1.f;
        }

        /**
         * Each call inflates a fresh page and reassigns the shared listener fields. The
         * cross-screen buttons end up with the listeners from the most recently built page.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            customView = (RelativeLayout) LayoutInflater
                    .from(getActivity()).inflate(
                            R.layout.pt180_item_livevideo_pager, null);
            RelativeLayout ctrl2Layout = (RelativeLayout) customView
                    .findViewById(R.id.ctrl2);
            LinearLayout ctrl3Layout = (LinearLayout) customView
                    .findViewById(R.id.ctrl3);

            ImageView snapshot_imageview = (ImageView) customView
                    .findViewById(R.id.snapshot_imageview1);
            ImageView record_imageview = (ImageView) customView
                    .findViewById(R.id.record_imageview1);

            ImageView iv_mode1 = (ImageView) customView
                    .findViewById(R.id.iv_mode1);
            ImageView iv_mode2 = (ImageView) customView
                    .findViewById(R.id.iv_mode2);
            ImageView iv_mode3 = (ImageView) customView
                    .findViewById(R.id.iv_mode3);

            TextView tv_mode1 = (TextView) customView
                    .findViewById(R.id.tv_mode1);
            TextView tv_mode2 = (TextView) customView
                    .findViewById(R.id.tv_mode2);
            TextView tv_mode3 = (TextView) customView
                    .findViewById(R.id.tv_mode3);

            ImageView mic_imageview = (ImageView) customView
                    .findViewById(R.id.mic_imageview);
            ImageView audio_imageview = (ImageView) customView
                    .findViewById(R.id.audio_imageview);

            record_CrossScreen = (ImageView) view.findViewById(R.id.record_Cross_screen);

            // Mode 1 is drawn as selected first. updateModeUI then overwrites it when displayMode
            // is one of the nine values below. Any other value leaves mode 1 highlighted and
            // indexMode unchanged.
            iv_mode1.setImageDrawable(getResources().getDrawable(
                    R.drawable.pt180_ic_live_fisheye_selected));
            tv_mode1.setTextColor(getResources().getColor(R.color.liveText_selected));

            if (position == 0) {
                ctrl2Layout.setVisibility(View.VISIBLE);
                ctrl3Layout.setVisibility(View.GONE);
            } else if (position == 1) {
                ctrl2Layout.setVisibility(View.GONE);
                ctrl3Layout.setVisibility(View.VISIBLE);
            }
            LOG.i("Live ---Mode" + displayMode);
            // Maps "16", "32" and "48" to button 1, "17", "33" and "49" to button 2, and "18",
            // "34" and "50" to button 3.
            if (displayMode.equals("16") || displayMode.equals("32")
                    || displayMode.equals("48")) {//fisheye
                indexMode = 1;
                updateModeUI(indexMode, iv_mode1, tv_mode1, iv_mode2, tv_mode2, iv_mode3, tv_mode3);
            } else if (displayMode.equals("49") || displayMode.equals("33") || displayMode.equals("17")) {
                indexMode = 2;
                updateModeUI(indexMode, iv_mode1, tv_mode1, iv_mode2, tv_mode2, iv_mode3, tv_mode3);
            } else if (displayMode.equals("34") || displayMode.equals("18") || displayMode.equals("50")) {
                indexMode = 3;
                updateModeUI(indexMode, iv_mode1, tv_mode1, iv_mode2, tv_mode2, iv_mode3, tv_mode3);
            }
            // -1 for width and height is MATCH_PARENT. setObjectForPosition lets the pager find
            // the page again for its effects and for destroyItem.
            container.addView(customView, -1, -1);
            mJazzy.setObjectForPosition(customView, position);


            /* 截屏 */
            snapshot_imageview.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Snapshots are ignored while nothing is playing.
                    if (!isPlayStatus) {
                        return;
                    }
                    storageScreenshot();
                }
            });
            /* 录像 */
            oClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isPlayStatus) {
                        return;
                    }
                    // The page's record button and the landscape record button share this
                    // listener, and both pass this page's record icon to storageVideo.
                    storageVideo(record_imageview);
                }
            };
            record_imageview.setOnClickListener(oClickListener);
            record_CrossScreen.setOnClickListener(oClickListener);

            audio_oClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isPlayStatus) {
                        return;
                    }
                }
            };
            audio_imageview.setOnClickListener(audio_oClickListener);
            audio_CrossScreen.setOnClickListener(audio_oClickListener);

            mic_oClickListener = new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (!isPlayStatus) {
                        return;
                    }
                }
            };
            mic_imageview.setOnClickListener(mic_oClickListener);
            mic_CrossScreen.setOnClickListener(mic_oClickListener);

            /* 麦克风讲话 */
            mic_OnTouchListener = new View.OnTouchListener() {

                // Press and hold to talk. Down switches the mic icons to open, switches the page's
                // audio icon to closed and schedules two_way_speaker for 800 ms later. Up or
                // cancel removes that runnable and restores the mic icons. Returning true consumes
                // the events, so the click listener on these views does not receive them.
                @Override
                public boolean onTouch(final View v, MotionEvent event) {
                    if (!isPlayStatus) {
                        return false;
                    }
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        mic_imageview.setImageDrawable(getResources()
                                .getDrawable(
                                        R.drawable.pt180_ic_live_micro_open));
                        mic_CrossScreen.setImageDrawable(getResources()
                                .getDrawable(
                                        R.drawable.pt180_ic_live_micro_open));
                        audio_imageview.setImageResource(R.drawable.pt180_ic_live_voice_close);
                        // A release before 800 ms removes the runnable, so isLongPressMode is
                        // never set for that press.
                        handler.postDelayed(two_way_speaker, 800);

                    } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                        // 释放话筒，停止讲话
                        handler.removeCallbacks(two_way_speaker);
                        if (isLongPressMode) {
                            isLongPressMode = false;
                        }

                        mic_imageview.setImageDrawable(getResources().getDrawable(
                                R.drawable.pt180_ic_live_micro_close));
                        mic_CrossScreen.setImageDrawable(getResources().getDrawable(
                                R.drawable.pt180_ic_live_micro_close));
                    }
                    return true;
                }
            };
            mic_imageview.setOnTouchListener(mic_OnTouchListener);
            mic_CrossScreen.setOnTouchListener(mic_OnTouchListener);

            /* 显示模式切换 */

            iv_mode1.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Tapping the mode already selected does nothing, and a tap during recording
                    // only shows the notice. Otherwise the mode value is sent and the icons update
                    // at once, without waiting for the device's reply.
                    if (indexMode == 1)
                        return;
                    if (isStartRecord){
                        showBuild();
                        return;
                    }
                    sendSetCurrentDisplayMode("16");
                    indexMode = 1;
                    updateModeUI(indexMode, iv_mode1, tv_mode1, iv_mode2, tv_mode2, iv_mode3, tv_mode3);

                }
            });

            iv_mode2.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (indexMode == 2)
                        return;
                    if (isStartRecord){
                        showBuild();
                        return;
                    }
                    sendSetCurrentDisplayMode("49");
                    indexMode = 2;
                    updateModeUI(indexMode, iv_mode1, tv_mode1, iv_mode2, tv_mode2, iv_mode3, tv_mode3);

                }
            });

            iv_mode3.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (indexMode == 3)
                        return;
                    if (isStartRecord){
                        showBuild();
                        return;
                    }
                    sendSetCurrentDisplayMode("18");
                    indexMode = 3;
                    updateModeUI(indexMode, iv_mode1, tv_mode1, iv_mode2, tv_mode2, iv_mode3, tv_mode3);
                }
            });

            return customView;
        }

        //底部模式切换的UI显示

        private void updateModeUI(int indexMode, ImageView iv_mode1, TextView tv_mode1, ImageView iv_mode2, TextView tv_mode2, ImageView iv_mode3, TextView tv_mode3) {
            // Draws one selected icon with the highlight colour and the other two in their default
            // state. An index outside 1 to 3 changes nothing.
            switch (indexMode) {
                case 1:
                    iv_mode1.setImageDrawable(getResources().getDrawable(
                            R.drawable.pt180_ic_live_fisheye_selected));
                    tv_mode1.setTextColor(getResources().getColor(R.color.liveText_selected));
                    iv_mode2.setImageDrawable(getResources().getDrawable(
                            R.drawable.pt180_ic_live_180_default));
                    tv_mode2.setTextColor(getResources().getColor(R.color.liveText_default));
                    iv_mode3.setImageDrawable(getResources().getDrawable(
                            R.drawable.pt180_ic_live_split_default));
                    tv_mode3.setTextColor(getResources().getColor(R.color.liveText_default));
                    break;
                case 2:
                    iv_mode2.setImageDrawable(getResources().getDrawable(
                            R.drawable.pt180_ic_live_180_selected));
                    tv_mode2.setTextColor(getResources().getColor(R.color.liveText_selected));
                    iv_mode1.setImageDrawable(getResources().getDrawable(
                            R.drawable.pt180_ic_live_fisheye_default));
                    tv_mode1.setTextColor(getResources().getColor(R.color.liveText_default));
                    iv_mode3.setImageDrawable(getResources().getDrawable(
                            R.drawable.pt180_ic_live_split_default));
                    tv_mode3.setTextColor(getResources().getColor(R.color.liveText_default));
                    break;
                case 3:
                    iv_mode3.setImageDrawable(getResources().getDrawable(
                            R.drawable.pt180_ic_live_split_selected));
                    tv_mode3.setTextColor(getResources().getColor(R.color.liveText_selected));
                    iv_mode1.setImageDrawable(getResources().getDrawable(
                            R.drawable.pt180_ic_live_fisheye_default));
                    tv_mode1.setTextColor(getResources().getColor(R.color.liveText_default));
                    iv_mode2.setImageDrawable(getResources().getDrawable(
                            R.drawable.pt180_ic_live_180_default));
                    tv_mode2.setTextColor(getResources().getColor(R.color.liveText_default));
                    break;
            }

        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            // Removes the view registered for this position with the pager, not the object passed
            // in.
            container.removeView(mJazzy.findViewFromObject(position));
        }

        @Override
        public int getItemPosition(Object object) {
            // Counts down the pages left to rebuild. Each call while the counter is positive
            // reports the page as gone.
            if (mChildCount > 0) {
                mChildCount--;
                return POSITION_NONE;
            }
            return super.getItemPosition(object);
        }

        private void storageVideo(final ImageView imageview) {
            // Acts only after privacy mode has closed the stream. Files of a recording shorter
            // than 4 ticks are deleted using the video file name prefix. If recording was on, both
            // record icons are reset, the timer is cancelled, the overlay is hidden and the flag
            // is cleared.
            if(isClosed) {
                // 录像时间太短时删除录像文件及其截图
                if (recordDate != null && recordNum < 4) {
                    String filePath = SystemUtility.PT180H_VIDEO_FILE_NAME + recordDate + ".mp4";
                    String tmpRecord =
                            SystemUtility.getPT180RecordPath(gid, filePath);
                    File f = new File(tmpRecord);
                    SystemUtility.deleteFile(f);

                    String imgPath = SystemUtility.PT180H_VIDEO_FILE_NAME + recordDate + ".png";
                    tmpRecord =
                            SystemUtility.getPT180RecordPath(gid, imgPath);
                    f = new File(tmpRecord);
                    SystemUtility.deleteFile(f);
                }

                if (isStartRecord) {
                    record_CrossScreen.setImageDrawable(getResources().getDrawable(R.drawable.pt180_ic_video_record_default));
                    imageview.setImageResource(R.drawable.pt180_ic_video_record_default);
                    if (timer != null) {
                        timer.cancel();
                    }
                    rec_rl.setVisibility(View.GONE);
                    isStartRecord = false;
                }
            }
        }

        /**
         * Gives StartRecordTask access to the outer fragment and its rec_time_tv.
         */
        final LiveVideoFragment getFragment() {
            return LiveVideoFragment.this;
        }
    }

    /**
     * Created with the no-argument constructor while the fragment is constructed, so messages run
     * on that thread's looper, and the view changes below rely on it being the UI thread.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {

                case SHOW_BUFFERING:
                    play_imageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case HIDE_BUFFERING:
                    play_imageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    break;
                case  GET_DISPLAYMODE:
                    sendGetCurrentDisplayMode();
                    break;
            }
        }
    };

    @Override
    public boolean onBack() {
        // Closes the screen through the base class and reports the back press as not consumed.
        pt180Finish();
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * Reads the X scale from tmpMatrix, which must be non-null. Every scale in this class is
     * uniform, so this is the total scale. For example, 0.5625 after two 1.02 steps gives 0.5625 x
     * 1.0404 = 0.585225.
     */
    public final float getScale() {
        tmpMatrix.getValues(matrixValues);
        return matrixValues[Matrix.MSCALE_X];
    }

    private boolean play() {
        return false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    /**
     * Zoom relative to the fitted image. initMatrix resets it to 1, and Scale_tv displays it.
     */
    private float currentRatio = 1.0f;

    /**
     * tmpMatrix receives all zoom and pan changes, and while it is null the gestures change
     * nothing. Translate is armed by a one-finger down and cleared when a second finger arrives or
     * the finger lifts.
     */
    private Matrix tmpMatrix;
    private boolean Translate = false;//触屏移动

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
    public void onShowPress(MotionEvent e) {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    public void onEvent(EventMessage receiveEvent) {
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        //判断，如果 是多点触摸，就不移动图片
        if (zoom_picture) {
            return false;
        } else {
            if (tmpMatrix != null) {
                // Pans only when zoomed in above 1, by the distance moved since the last point.
                // For example, from (100,200) to (130,190) the matrix moves by (30,-10).
                if (Translate && currentRatio > 1) {
                    float y = e2.getY() - whY0;
                    float x = e2.getX() - whX0;
                    tmpMatrix.postTranslate(x, y);
                    whX0 = e2.getX();
                    whY0 = e2.getY();
                }
            }
        }
        // Returns false so the detector does not claim the event, and onTouch goes on to its own
        // handling.
        return false;
    }

    @Override
    public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
        // If the detector reports the event handled, the custom pinch and tap logic is skipped.
        if (detector.onTouchEvent(paramMotionEvent)) {
            return true;
        }

        int action = paramMotionEvent.getAction();
        int pointerCount = paramMotionEvent.getPointerCount();
        float x = 0, y = 0, x0 = 0, y0 = 0;
        // The centroid of all pointers is the pivot for pinch scaling. For example, fingers at
        // (100,100) and (300,500) give (200,300).
        for (int i = 0; i < pointerCount; i++) {
            x += paramMotionEvent.getX(i);
            y += paramMotionEvent.getY(i);
        }

        x0 = x / pointerCount;
        y0 = y / pointerCount;

        // 判断是单点还是多点触摸
        if (paramMotionEvent.getPointerCount() < 2) {
            zoom_picture = false;
        } else {
            zoom_picture = true;
            Translate = false;  //设置为多点触摸的时候，不能移动图片
        }

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                // Compares the finger distance with the last one. Shrinking by more than 5 px
                // zooms out by 0.98 per event, and growing by more than 5 px zooms in by 1.02.
                // Changes within 5 px only move the baseline. For example, 200 to 210 px takes the
                // ratio from 1.0 to 1.02.
                if (zoom_picture && tmpMatrix != null) {
                    int zoomDis2 = getDistance(paramMotionEvent);
                    if (zoomDis2 - zoomDis < -5) {
                        if (currentRatio >= 1) {
                            currentRatio *= 0.98f;
                            String tmpVale = currentRatio + "";
                            // Builds the label from the first three characters of the ratio:
                            // 1.0404 gives "1.0", and the trailing 0 reduces it to "1", shown as
                            // "1x". 1.104 gives "1.1x".
                            tmpVale = tmpVale.substring(0, 3);
                            String valueCurrent = tmpVale.substring(2, 3);
                            if (valueCurrent.equals("0")) {
                                tmpVale = tmpVale.substring(0, 1);
                            }
                            Scale_tv.setText(tmpVale + "x");
                            Scale_tv.setVisibility(View.VISIBLE);
                            tmpMatrix.postScale(0.98f, 0.98f, x0, y0);

                            //说明被缩放到了最小
                            if (currentRatio < 1) {
                                currentRatio = 1;
                                Scale_tv.setText("1x");
                                initMatrix(tmpMatrix, tmpWidth, tmpHeight);
                            }
                        } else {
                            currentRatio = 1;
                            Scale_tv.setText("1x");
                            initMatrix(tmpMatrix, tmpWidth, tmpHeight);
                        }
                    } else if (zoomDis2 - zoomDis > 5) {
                        // Zoom-in stops once the ratio reaches SCALE_MAX. The last step can pass
                        // it slightly, for example 9.9 x 1.02 = 10.098. A label such as "10." is
                        // cut to "10", shown as "10x".
                        if (currentRatio < SCALE_MAX) {
                            currentRatio *= 1.02f;
                            String tmpVale = currentRatio + "";
                            tmpVale = tmpVale.substring(0, 3);
                            String valueCurrent = tmpVale.substring(2, 3);
                            if (valueCurrent.equals("0")) {
                                tmpVale = tmpVale.substring(0, 1);
                            }
                            if (tmpVale.endsWith(".")) {
                                tmpVale = tmpVale.substring(0, 2);
                            }
                            Scale_tv.setText(tmpVale + "x");
                            Scale_tv.setVisibility(View.VISIBLE);
                            tmpMatrix.postScale(1.02f, 1.02f, x0, y0);
                        }
                    }

                    zoomDis = zoomDis2;
                }
                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                // A second finger going down sets the baseline distance for the first MOVE step.
                zoomDis = getDistance(paramMotionEvent);
                break;
            case MotionEvent.ACTION_UP:
                // Two ups within 500 ms reset the zoom, for example ups at 0 and 300 ms. Ups are
                // counted in pairs, so a second up that comes too late just starts a new pair.
                count++;
                if (count == 1) {
                    firClick = System.currentTimeMillis();
                } else if (count == 2) {
                    secClick = System.currentTimeMillis();
                    if (secClick - firClick < 500) {
                        currentRatio = 1;
                        initMatrix(tmpMatrix, tmpWidth, tmpHeight);
                    }
                    count = 0;
                    firClick = 0;
                    secClick = 0;
                }
                // A single-finger tap shorter than 100 ms toggles the control bar, and only in
                // landscape.
                if (System.currentTimeMillis() - t0 < 100 && !zoom_picture) {
                    if (isCrossScreen) {
                        if (isVisible) {
                            Cross_screenLinearLayout.setVisibility(View.VISIBLE);
                        } else {
                            Cross_screenLinearLayout.setVisibility(View.GONE);
                        }
                        isVisible = !isVisible;
                    }
                }

                if (paramMotionEvent.getPointerCount() == 1) {
                    Translate = false;
                }
                break;
            case MotionEvent.ACTION_DOWN:
                // Records the press time and start point for tap detection and panning, and arms
                // panning only for one finger.
                t0 = System.currentTimeMillis();
                whY0 = paramMotionEvent.getY();
                whX0 = paramMotionEvent.getX();

                if (paramMotionEvent.getPointerCount() == 1)
                    Translate = true;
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

    /**
     * Distance between pointers 0 and 1, with each component truncated to an int before squaring.
     * For example, dx 30.7 and dy 40.2 become 30 and 40, giving 50. When pointer index 1 is
     * missing, the IllegalArgumentException is caught and the distance is 0.
     */
    private int getDistance(MotionEvent paramMotionEvent) {
        int distance;
        try {
            float f1 = paramMotionEvent.getX(0) - paramMotionEvent.getX(1);
            float f2 = paramMotionEvent.getY(0) - paramMotionEvent.getY(1);
            distance = (int) Math.sqrt((int) f1 * (int) f1 + (int) f2 * (int) f2);
        } catch (IllegalArgumentException paramError) {
            paramError.printStackTrace();
            distance = 0;
        }

        return distance;

    }

    public void stopPlaying() {

    }

    /**
     * Kept as fields so each page's buttons and the matching landscape buttons share one listener
     * instance. Each new page replaces them.
     */
    private View.OnTouchListener mic_OnTouchListener;
    private View.OnClickListener mic_oClickListener, audio_oClickListener, oClickListener;

    /**
     * Posted 800 ms after the mic is pressed, and marks the press as a long press until the finger
     * lifts.
     */
    private Runnable two_way_speaker = new Runnable() {

        @Override
        public void run() {
            isLongPressMode = true;
        }
    };

    //24小时制滚动时间显示
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
}
