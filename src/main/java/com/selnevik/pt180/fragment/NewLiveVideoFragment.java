/*
 * Shows one device's live stream on a GLSurfaceView through NativeAgent and overlays the camera
 * controls: play, mute, push-to-talk, snapshot, local recording, the privacy curtain and view-mode
 * selection, plus pinch-zoom and drag through GLRenderer.zoom. Touches and clicks turn into
 * NativeAgent calls and device requests, and EventBus events (buffering, device time, picture
 * size, connect, disconnect, device responses) come back through the onEventMainThread handlers,
 * which refresh the overlays. The flags isPlaying, isBuffing, isPrivMode, isStartRecord and
 * isStopFrag are shared by all these paths and gate most actions. Every onEventMainThread handler
 * returns at once while isStopFrag is set, which is from construction until onResume and again
 * from onStop. The fragment registers on the bus in onCreate, builds views in onCreateView, sizes
 * the video and reloads cached device state in onResume, stops recording and the player in onStop,
 * and unregisters in onDestroy.
 */
package com.selnevik.pt180.fragment;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.avplayer.GLRenderer;
import com.base.database.Account;
import com.base.event.EventMessage;
import com.base.event.OnConnectCallbackDIB;
import com.base.event.OnDisconnectCallbackDIB;
import com.base.event.PlayerEvent;
import com.base.event.PlayerTimeEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.StartRecordEvent;
import com.base.event.VideoSizeEvent;
import com.base.jninative.MemoryCache;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.base.utils.StatusBarUtils;
import com.module.base.R;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.MainActivity;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.custom.view.CustomRadioGroup;
import com.selnevik.custom.view.MyAnimationUtils;
import com.selnevik.custom.view.SlideSwitch;
import com.selnevik.pt180.CurtainView;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.utils.MyUtil;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Acts as the touch listener for the video surface and as the gesture listener behind the detector
 * field, so one-finger drags reach onScroll while pinch zoom is handled directly in onTouch.
 */
public class NewLiveVideoFragment extends PT180BaseFragment
        implements View.OnTouchListener, GestureDetector.OnGestureListener {

    private static final Log LOG = Log.getLog();
    private static final float SCALE_MID = 1;// minimum zoom
    private static final float SCALE_MAX = 10F;// maximum zoom
    /**
     * What codes for the private handler; SHOW_BUFFERING is sent with a delay and withdrawn when
     * buffering ends, so a stall shorter than a second never shows the progress bar.
     */
    private static final int SHOW_BUFFERING = 0;
    private static final int HIDE_BUFFERING = 1;
    private static final int GET_DISPLAYMODE = 3;
    private static final int HIDE_HOLD_TALK = 10;
    private static final int STOP_MIC = 11;

    private ImageView record;
    private ImageView audio;
    private ImageView selnevikLogo;
    private ImageView snapshot;
    private PopupWindow popupWindow = null;

    private View mTitleMenuView;
    private TextView mReplayImage;
    private TextView mHoursImage;
    private TextView mSettingImage;
    private TextView live_time_tv;
    private GLSurfaceView glSurfaceView;

    private int mAViewWidth;//provide the width of the actual playing window
    private int mAViewHeight;//provide the height of the actual playing window

    /**
     * Created on each recording start to post a StartRecordEvent every second; cancelled in
     * stopRecord and onStop.
     */
    private java.util.Timer timer;
    private PT180MainActivity main;
    private float mTempY;//Y distance
    private MemoryCache mMemoryCache;

    private int wmWidth, wmHeight;//width and height of the screen
    //region Video recording part
    private TextView rec_time_tv;
    private ImageView rec_tv;

    private RelativeLayout rec_rl;
    //endregion
    private ImageButton actionBack;
    private ImageButton actionRightEdit;
    private ImageButton actionWifi;
    private RadioButton actionVideoMode;

    private View view;
    private TextView Scale_tv, hint_tv, hint_time_tv;
    private RelativeLayout scaleRelayout;

    private float translationY = 0.0f;
    private float mTempX;//X distance
    private float translationX = 0.0f;
    /**
     * Zoom factor passed to GLRenderer.zoom; pinch keeps it between SCALE_MID and roughly
     * SCALE_MAX, and it also bounds how far translationX and translationY may pan.
     */
    private float currentRatio = 1.0f;
    private float mTmpX = 0.0f;
    private float mTmpY = 0.0f;
    private String gid;

    private ImageButton play_imageView;

    /**
     * True while two or more pointers are down; pinch zoom only runs then, and drag panning and
     * the landscape tap toggle only run when it is false.
     */
    private boolean zoom_picture = false;
    private boolean isPlaying = true;
    private boolean isCrossScreen = false;
    private boolean isVisible = true;
    private boolean isStartRecord = false;
    /**
     * Remembers whether the user unmuted playback, so onResume and the end of a push-to-talk can
     * restore the same mute state through setAudioMute.
     */
    private boolean audioIsClick = false;
    /**
     * Set by two_way_speaker once the mic button has been held for 800 ms; it marks that the mic
     * is transmitting and must be stopped on release, rotation, privacy or dialog OK.
     */
    private boolean isLongPressMode = false;
    /**
     * True while a single finger is dragging; it enables onScroll panning and stops a drag's
     * finger-up from counting as half of a zoom-reset double tap.
     */
    private boolean Translate = false;
    private RadioButton birdsRadio, panoramaRadio, quadRadio, hemisphereRadio, doubleRadio, tripleRadio;
    private boolean isPrivMode = false;
    private boolean is_cruise = false;
    private boolean is_mic = false;
    /**
     * True until the player reports buffering finished; while set, zoom, pan, snapshot, recording
     * start and the record tick counter are blocked.
     */
    private boolean isBuffing = true;
    private RelativeLayout Cross_screenLinearLayout, live_hold_talk, live_hold_talk2, hint_llt;
    private ImageView mic, live_play_pic_imagv, audio_CrossScreen, mic_CrossScreen, snapshot_CrossScreen, record_CrossScreen;
    private ImageView mode_iv;
    private ImageView img_curtain_img;
    private RelativeLayout radiogroup_mode_rl;
    private CustomRadioGroup radioGroup;
    private LinearLayout ceiling_llt;

    /**
     * Monitor objects only; record clicks synchronize on lock and snapshot clicks on lockShoot,
     * both on the UI thread.
     */
    private byte[] lock = new byte[0];
    private byte[] lockShoot = new byte[100];
    /**
     * Finger spread in pixels from the previous pinch step; each ACTION_MOVE compares the new
     * spread with it and then replaces it.
     */
    private int zoomDis;
    private long t0 = 0, firClick, secClick;// double clicks for time

    private RelativeLayout videoFullView;
    private RelativeLayout rl_pt180_main;
    private int count;// mClick times
    private View mClick;
    /**
     * Timestamp shared by the thumbnail and the mp4 of the current recording, so stopRecord can
     * rebuild both names to delete a recording that was too short.
     */
    private String recordDate;
    private ImageView talk_loading;
    private String priv_mode;
    private String priv_on_sec;
    private String ptz_round;//Cruise switch  0: off, otherwise on
    private String video_mode;
    private SimpleDateFormat simpleDateFormat;
    /**
     * Formats the privacy-on time shown in hint_time_tv; updateViewDevice swaps in the pattern
     * matching the device's date_format and sets it to tzone before use.
     */
    private SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
    /**
     * The privacy start time is formatted in GMT+0 rather than the phone's zone.
     */
    private TimeZone tzone = TimeZone.getTimeZone("GMT+0");
    /**
     * Number of record ticks counted since recording began; each StartRecordEvent shows the
     * current value and then adds one, and stopRecord resets it to 0.
     */
    private int recordNum = 0;
    private String setupMode = "0";// Installation mode 0: ceiling 1: wall/desk
    /**
     * Indexed by the video mode number 0 to 5 in the same order as textStr and the radio buttons
     * in checkedListener.
     */
    private Drawable[] imageDraws;// video mode icons
    private Drawable[] imageDrawsMode;// Ceiling and wall/desk icons
    /**
     * Labels for video modes 0 to 5, parallel to imageDraws.
     */
    private int[] textStr = new int[]{R.string.pt180_birds, R.string.pt180_panorama, R.string.pt180_quad, R.string.pt180_hemisphere, R.string.pt180_double, R.string.pt180_triple};
    /**
     * Set while privacy is on; a record click then only stops recording and snapshots are refused.
     */
    private boolean isClosed = false;
    private Bitmap bm = null;
    private RelativeLayout privmodeH_rlt;
    private int currenMode = 0;// Current video mode
    private boolean isShowMode = false;// Whether the mode picker is shown
    private CurtainView prv_mode_new;
    /**
     * 1 right after the user moves the curtain or at start; updateViewDevice only moves the
     * curtain itself when this is not 1 and then sets it to 0, so the first refresh after a user
     * toggle leaves the curtain where the user put it.
     */
    private int isPrvModeNum = 1;
    private boolean isStopFrag = true;// True while the fragment is stopped
    /**
     * Message posted one second after onResume to redraw the curtain as open if privacy mode is
     * on.
     */
    private final int PR_MODE = 100;

    /**
     * Registers for EventBus events here, paired with the unregister in onDestroy, and loads the
     * icon arrays that initActionTitle and updateViewDevice index by mode.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
        mMemoryCache = mApp.getMemoryCache();
        Resources resources = this.getResources();
        imageDraws = new Drawable[]{resources.getDrawable(com.selnevik.selnevik.R.drawable.ic_new_pt180_image_birds_eye_sel),
                resources.getDrawable(com.selnevik.selnevik.R.drawable.ic_new_pt180_image_panorama_sel),
                resources.getDrawable(com.selnevik.selnevik.R.drawable.ic_new_pt180_image_quad_view_sel),
                resources.getDrawable(com.selnevik.selnevik.R.drawable.ic_new_pt180_image_hemisphere_sel),
                resources.getDrawable(com.selnevik.selnevik.R.drawable.ic_new_pt180_image_double_broad_sel),
                resources.getDrawable(com.selnevik.selnevik.R.drawable.ic_new_pt180_image_triple_view_sel),};
        imageDrawsMode = new Drawable[]{resources.getDrawable(com.selnevik.selnevik.R.drawable.ic_new_pt180_image_ceiling),
                resources.getDrawable(com.selnevik.selnevik.R.drawable.ic_new_pt180_image_walldesk),};

        // Assumes the host activity is PT180MainActivity; the title menu calls main.startFragment
        // to switch pages.
        main = (PT180MainActivity) getActivity();
    }

    private NewLiveVideoFragment livevideoFrag;

    /**
     * Inflates the layout and wires the shared title bar and views; isPlaying starts false so the
     * play button shows until the user taps it.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(com.selnevik.selnevik.R.layout.pt180_new_frag_livevideo, null);
        gid = mApp.getCache().getGid();
        isPlaying = false;
        myHubSosDeviceId = mApp.getCache().getHobSos(gid);
        // Lets the screen rotate while this page is shown; onStop locks it back to portrait.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        showActionTitle();
        initActionTitle();
        hideMainBottom();
        initView();

        // A firmware version found in the memory cache replaces deviceVersion, which gates whether
        // device time is shown in onEventMainThread(PlayerTimeEvent).
        String fwVersion = mMemoryCache.get(gid + "fw_version");
        if (!TextUtils.isEmpty(fwVersion)) {
            deviceVersion = fwVersion;
        }
        updatePlayImageView();
        return view;
    }

    /**
     * Configures the activity's shared title bar: dark background, back and menu buttons, a hidden
     * signal icon and the mount-type button.
     */
    @SuppressLint("ResourceAsColor")
    private void initActionTitle() {
        setActionTitle();

        RelativeLayout actionBackground = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        actionBackground.setBackgroundColor(getResources().getColor(com.selnevik.selnevik.R.color.color_1C2229));
        actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        RelativeLayout actionRightImage = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_right_image);
        actionRightImage.setVisibility(View.VISIBLE);
        TextView actionRightEdit_leftName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback_leftName);
        actionRightEdit_leftName.setText(R.string.db20_live);
        actionRightEdit_leftName.setTextColor(getResources().getColor(com.selnevik.selnevik.R.color.color_ffffff));
        actionBack.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180h_home_white_back);

        actionBack.setOnClickListener(this);
        actionBack.setOnTouchListener(MyAnimationUtils.VIEW_TOUCH_DARK);

        actionRightEdit = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        actionRightEdit.setImageResource(com.selnevik.selnevik.R.drawable.k1_home_white_menu);
        actionRightEdit.setOnClickListener(this);
        actionRightEdit.setVisibility(View.VISIBLE);

        actionWifi = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_left_image2);
        actionWifi.setImageResource(com.selnevik.selnevik.R.drawable.pt180_ic_signal1);
        actionWifi.setVisibility(View.GONE);
        actionWifi.setPadding(0, 10, 0, 0);
        actionWifi.setOnClickListener(this);
        actionVideoMode = (RadioButton) getActivity().findViewById(com.selnevik.selnevik.R.id.prv_mode);
        actionVideoMode.setChecked(true);
        actionVideoMode.setVisibility(View.VISIBLE);
        actionVideoMode.setOnClickListener(this);
        Drawable drawable = imageDrawsMode[0];
        actionVideoMode.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        actionVideoMode.setText(R.string.pt180_ceiling);
        //hide mode
        actionVideoMode.setVisibility(View.GONE);

        // Mount type comes from the memory cache key mount_type and falls back to the stored
        // setting; "1" selects the wall/desk icon and any other value the ceiling icon.
        if (SystemUtility.isPT180HDevice(gid)) {
            //setupMode
            setupMode = mMemoryCache.get(gid + "mount_type");
            if (null == setupMode || setupMode.length() < 1)
                setupMode = mApp.getCache().getVideSetMode(gid);
            if (setupMode.equals("1")) {//wall/desk
                Drawable drawableWall = imageDrawsMode[1];
                actionVideoMode.setCompoundDrawablesWithIntrinsicBounds(null, drawableWall, null, null);
                actionVideoMode.setText(R.string.pt180_walldesk);
            } else {
                Drawable drawableCeiling = imageDrawsMode[0];
                actionVideoMode.setCompoundDrawablesWithIntrinsicBounds(null, drawableCeiling, null, null);
                actionVideoMode.setText(R.string.pt180_ceiling);
            }
        }
    }

    /**
     * Shows the last saved live.png scaled to the screen as a placeholder, but only if the file
     * exists and the stream is still buffering; otherwise the current image stays.
     */
    private void updatePlayImageView() {
        String path = SystemUtility.getPT180SnapshotPath(this.gid, "live.png");
        File f = new File(path);
        if (f.exists() && isBuffing) {
            Bitmap bm = BitmapFactory.decodeFile(path);
            if (bm != null) {
                this.bm = bigBmp(bm, wmWidth, wmHeight);
                live_play_pic_imagv.setImageBitmap(this.bm);
                live_play_pic_imagv.setVisibility(View.VISIBLE);
            }
        }
    }

    //Click handling for the main view
    @Override
    public void onClick(View v) {
        // Handles the title bar, the popup menu entries, the play button and the privacy eye; the
        // account is looked up first because play and eye need it.
        Account account = acMger.getAccount(gid);
        switch (v.getId()) {
            case com.module.cloud.R.id.action_menuAndback:
                if (mApp.isSetWifi == true) {
                    mApp.isSetWifi = false;
                    Intent intent = new Intent(getActivity(), MainActivity.class);
                    startActivity(intent);
                }

                // Runs whether or not the MainActivity intent was started above.
                pt180Finish();
                break;
            case com.module.cloud.R.id.action_right_right_image:
                LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
                layoutInflater.inflate(com.selnevik.selnevik.R.layout.pt180_home_title_menu, null);
                // The popup is built once around mTitleMenuView and reused on later menu clicks.
                if (popupWindow == null) {
                    popupWindow = new PopupWindow(mTitleMenuView, ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT, true);
                }
                popupWindow.setTouchable(true);
                popupWindow.setOutsideTouchable(true);
                ColorDrawable cd = new ColorDrawable(0x000000);
                popupWindow.setBackgroundDrawable(cd);
                popupWindow.showAsDropDown(v, 0, 0);

                break;
            // These three entries live inside the popup, so popupWindow already exists when they
            // are clicked and is dismissed after switching fragment 1, 2 or 3.
            case com.selnevik.selnevik.R.id.image_history://live
                main.startFragment(1);
                popupWindow.dismiss();
                break;
            case com.selnevik.selnevik.R.id.image_replay://playback
                main.startFragment(2);//video replay
                popupWindow.dismiss();
                break;
            case com.selnevik.selnevik.R.id.image_setting:
                main.startFragment(3);//Setting
                popupWindow.dismiss();
                break;

            // Starts playback: reconnects when the account exists and is not P2P connected, binds
            // the GL view, starts the player muted, and keeps the screen on while it loads.
            case com.selnevik.selnevik.R.id.play_imageView1://process loading
                if (account != null && !account.isP2PConnect())
                    NativeAgent.getInstance().onConnect(gid, 0);
                NativeAgent.getInstance().updateGlView(gid);
                isPlaying = true;
                isClosed = false;
                NativeAgent.getInstance().startPlayer();
                audioIsClick = false;
                NativeAgent.getInstance().setAudioMute(1);
                audio.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_voice_close);
                audio_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_white_audio);
                play_imageView.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                rl_pt180_main.setKeepScreenOn(true);
                break;
            // Accounts with auth 2 and active recordings only get a notice; otherwise an active
            // privacy mode is turned off directly, and an inactive one asks for confirmation
            // first.
            case com.selnevik.selnevik.R.id.pt180_new_live_Eye://live eye
                if (account.getAuth() == 2) {
                    showShareBuild();
                    return;
                }
                if (isStartRecord) {
                    showBuild();
                    return;
                }
                if (isPrivMode) {
                    sendSetPrivMode_H(0);
                    isClosed = false;
                    isPrivMode = false;
                    return;
                }
                privacyVideo();
                break;
        }
    }

    /**
     * Shows the ceiling-only view row when setupMode is "0" and checks exactly one radio for
     * currenMode 0 to 5; any other mode value leaves the radios as they were.
     */
    private void setMode(int currenMode, String setupMode) {
        if (setupMode.equals("0")) {//Ceiling type
            ceiling_llt.setVisibility(View.VISIBLE);
        } else
            ceiling_llt.setVisibility(View.GONE);
        if (currenMode == 0) {
            birdsRadio.setChecked(true);
            panoramaRadio.setChecked(false);
            quadRadio.setChecked(false);
            hemisphereRadio.setChecked(false);
            doubleRadio.setChecked(false);
            tripleRadio.setChecked(false);

        } else if (currenMode == 1) {
            birdsRadio.setChecked(false);
            panoramaRadio.setChecked(true);
            quadRadio.setChecked(false);
            hemisphereRadio.setChecked(false);
            doubleRadio.setChecked(false);
            tripleRadio.setChecked(false);

        } else if (currenMode == 2) {
            birdsRadio.setChecked(false);
            panoramaRadio.setChecked(false);
            quadRadio.setChecked(true);
            hemisphereRadio.setChecked(false);
            doubleRadio.setChecked(false);
            tripleRadio.setChecked(false);

        } else if (currenMode == 3) {
            birdsRadio.setChecked(false);
            panoramaRadio.setChecked(false);
            quadRadio.setChecked(false);
            hemisphereRadio.setChecked(true);
            doubleRadio.setChecked(false);
            tripleRadio.setChecked(false);

        } else if (currenMode == 4) {
            birdsRadio.setChecked(false);
            panoramaRadio.setChecked(false);
            quadRadio.setChecked(false);
            hemisphereRadio.setChecked(false);
            doubleRadio.setChecked(true);
            tripleRadio.setChecked(false);

        } else if (currenMode == 5) {
            birdsRadio.setChecked(false);
            panoramaRadio.setChecked(false);
            quadRadio.setChecked(false);
            hemisphereRadio.setChecked(false);
            doubleRadio.setChecked(false);
            tripleRadio.setChecked(true);

        }
    }

    /**
     * Re-measures the video, refreshes the placeholder, clears isStopFrag so bus events are
     * processed again, and restores mic, record and mute state to match the flags.
     */
    @Override
    public void onResume() {
        super.onResume();
        initVideoWindowLayout();
        updatePlayImageView();
        isStopFrag = false;
        is_mic = false;
        mic.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_mic_default);
        mic_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_white_mic_cross);
        record.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_record_default);
        record_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_video_record_cross_default);
        if (!isPlaying) {
            play_imageView.setVisibility(View.VISIBLE);
            progressBar.setVisibility(View.GONE);
            selnevikLogo.setVisibility(View.GONE);
        } else {
            play_imageView.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            // setAudioMute(1) mutes and setAudioMute(0) unmutes, matching the closed and open
            // speaker icons used throughout.
            if (audioIsClick) {
                NativeAgent.getInstance().setAudioMute(0);
                audio.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_voice_open);
                audio_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_white_audio_open);
            } else {
                NativeAgent.getInstance().setAudioMute(1);
                audio.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_voice_close);
                audio_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_white_audio);
            }
        }
        updateViewDevice();
        // Delayed so the curtain is redrawn after the device state has been read; onStop clears
        // this message if it comes first.
        handler.sendEmptyMessageDelayed(PR_MODE, 1000);
    }

    private ProgressBar progressBar;

    /**
     * Animation loading
     */
    private void startLoadingAnim(ImageView loading) {
        // The ImageView must hold an AnimationDrawable or this cast fails.
        AnimationDrawable anim = (AnimationDrawable) loading.getDrawable();
        anim.start();
    }

    /**
     * Finds all views, attaches listeners, binds the GL surface to NativeAgent and applies the
     * layout for the current orientation.
     */
    private void initView() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), com.selnevik.selnevik.R.color.color_1C2229);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 444451);

        progressBar = (ProgressBar) view.findViewById(com.module.cloud.R.id.progressBar);
        radiogroup_mode_rl = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.radiogroup_mode_rl);
        radioGroup = (CustomRadioGroup) view.findViewById(com.selnevik.selnevik.R.id.radiogroup_mode);
        radioGroup.setOnCheckedChangeListener(checkedListener);
        birdsRadio = (RadioButton) view.findViewById(com.selnevik.selnevik.R.id.radio_bird);
        panoramaRadio = (RadioButton) view.findViewById(com.selnevik.selnevik.R.id.radio_panorama);
        hemisphereRadio = (RadioButton) view.findViewById(com.selnevik.selnevik.R.id.radio_hemisphere);
        quadRadio = (RadioButton) view.findViewById(com.selnevik.selnevik.R.id.radio_quad);
        doubleRadio = (RadioButton) view.findViewById(com.selnevik.selnevik.R.id.radio_double);
        tripleRadio = (RadioButton) view.findViewById(com.selnevik.selnevik.R.id.radio_triple);
        ceiling_llt = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.pt180h_ceiling_llt);


        live_time_tv = (TextView) view.findViewById(com.selnevik.selnevik.R.id.live_time_tv);


        rl_pt180_main = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.rl_pt180_main);
        videoFullView = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.videoFullView);
        glSurfaceView = (GLSurfaceView) view.findViewById(com.selnevik.selnevik.R.id.pt180_glSurfaceView);
        // Binds the surface to this device before any play request; the play button later calls
        // updateGlView for the same gid.
        NativeAgent.getInstance().initOneABView(gid, glSurfaceView);
        scaleRelayout = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.Scale_Relayout);
        mClick = view.findViewById(com.selnevik.selnevik.R.id.click_back);
        play_imageView = (ImageButton) view.findViewById(com.selnevik.selnevik.R.id.play_imageView1);
        play_imageView.setOnClickListener(this);
        hint_tv = (TextView) view.findViewById(com.selnevik.selnevik.R.id.hint_tv);
        hint_llt = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.hint_llt);
        hint_time_tv = (TextView) view.findViewById(com.selnevik.selnevik.R.id.hint_time_tv);
        Scale_tv = (TextView) view.findViewById(com.selnevik.selnevik.R.id.Scale_tv);
        rec_time_tv = (TextView) view.findViewById(com.selnevik.selnevik.R.id.rec_timing);
        live_play_pic_imagv = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.live_play_pic_imagv);
        rec_tv = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.REC_tv);
        mode_iv = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.mode_iv);
        img_curtain_img = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.img_curtain_img);
        // Toggles the view-mode picker, syncing its radios first; it is refused while recording.
        mode_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isStartRecord) {
                    showBuild();
                    return;
                }
                if (!isShowMode) {
                    isShowMode = true;
                    setMode(currenMode, setupMode);
                    mode_iv.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_home_view_wall01);
                    radioGroup.setVisibility(View.VISIBLE);


                } else {
                    isShowMode = false;
                    mode_iv.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_home_view_wall02);
                    radioGroup.setVisibility(View.GONE);

                }
            }
        });
        rec_rl = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.rec_rl);
        selnevikLogo = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.selnevik_logo);
        // Listening audio mask
        live_hold_talk = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.pt180_live_hold_talk);
        live_hold_talk2 = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.pt180_live_hold_talk2);
        rec_rl.setVisibility(View.GONE);
        Cross_screenLinearLayout = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.Cross_screenLinearLayout);
        prv_mode_new = (CurtainView) view.findViewById(com.selnevik.selnevik.R.id.pt180_new_live_Eye);
        mic_CrossScreen = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.mic_Cross_screen);
        audio_CrossScreen = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.audio_Cross_screen);
        snapshot_CrossScreen = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.snapshot_Cross_screen);
        record_CrossScreen = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.record_Cross_screen);
        //loading
        talk_loading = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.ip116s_talk_loading);
        startLoadingAnim(talk_loading);

        glSurfaceView.setOnClickListener(this);
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        mTitleMenuView = layoutInflater.inflate(com.selnevik.selnevik.R.layout.pt180_home_title_menu, null);
        mReplayImage = (TextView) mTitleMenuView.findViewById(com.selnevik.selnevik.R.id.image_history);//live
        mReplayImage.setOnClickListener(this);
        mHoursImage = (TextView) mTitleMenuView.findViewById(com.selnevik.selnevik.R.id.image_replay);//playback
        mHoursImage.setOnClickListener(this);
        mSettingImage = (TextView) mTitleMenuView.findViewById(com.selnevik.selnevik.R.id.image_setting);//setting
        mSettingImage.setOnClickListener(this);
        mic = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.mic_imageview);
        audio = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.audio_imageview);
        snapshot = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.snapshot_imageview1);
        record = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.record_imageview1);
        mic.setOnTouchListener(mic_onTouchListener);
        mic_CrossScreen.setOnTouchListener(mic_onTouchListener);
        audio.setOnClickListener(audio_oClickListener);
        audio_CrossScreen.setOnClickListener(audio_oClickListener);
        snapshot.setOnClickListener(snapshot_oClickListener);
        snapshot_CrossScreen.setOnClickListener(snapshot_oClickListener);
        record.setOnClickListener(record_oClickListener);
        record_CrossScreen.setOnClickListener(record_oClickListener);

        glSurfaceView.setOnTouchListener(this);
        glSurfaceView.setFocusable(true);
        glSurfaceView.setClickable(true);
        SlideSwitch videoSosSswc = (SlideSwitch) view.findViewById(com.selnevik.selnevik.R.id.videoSos_sswch);
        SlideSwitch videoSosHSswc = (SlideSwitch) view.findViewById(com.selnevik.selnevik.R.id.videoSosH_sswch);
        RelativeLayout videoDeviceSosH = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.videoDeviceSosH_rt);
        RelativeLayout videoDeviceSos = (RelativeLayout) view.findViewById(com.selnevik.selnevik.R.id.videoDeviceSos_rt);
        videoSosSswc.setOnStateChangedListener(onStateChangedListener);
        videoSosHSswc.setOnStateChangedListener(onStateChangedListener);
        // Hide the SOS switches when no hub SOS device is set
        if (null != myHubSosDeviceId && myHubSosDeviceId.equals("")) {
            videoDeviceSos.setVisibility(View.INVISIBLE);
            videoDeviceSosH.setVisibility(View.INVISIBLE);

        } else {
            videoDeviceSos.setVisibility(View.VISIBLE);
            videoDeviceSosH.setVisibility(View.VISIBLE);
        }
        changeLayout(getResources().getConfiguration());

        // Reacts to the user sliding the privacy curtain: closing sends privacy off at once,
        // opening shows the confirm dialog; shared accounts and active recordings get a notice
        // instead.
        prv_mode_new.setOnChangeListener(new CurtainView.OnChangeListener() {
            @Override
            public void OnChange(boolean isOpen) {
                if (acMger.getAccount(gid).getAuth() == 2) {
                    showShareBuild();
                    return;
                }

                if (isStartRecord) {
                    showBuild();
                    return;
                }

                // Marks this as a user move so the next updateViewDevice does not move the curtain
                // back before the device reports the new state.
                isPrvModeNum = 1;
                if (!isOpen) {
                    sendSetPrivMode_H(0);
                    isClosed = false;
                    hint_llt.setVisibility(View.INVISIBLE);
                    isPrivMode = false;
                    img_curtain_img.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_eye);
                } else {
                    hint_llt.setVisibility(View.VISIBLE);
                    privacyVideo();

                }

            }

            @Override
            public void OnChangeNum(int num) {
                hint_llt.setVisibility(View.INVISIBLE);
            }
        });
    }

    // receive send Request to update time
    public void onEventMainThread(PlayerTimeEvent event) {
        // Shows the device clock on the video, but only while playing, with a known firmware
        // version, and when compareVersion("V1.03.13", deviceVersion) is not negative.
        if (isStopFrag || !isPlaying)
            return;
        if (null == deviceVersion || (SystemUtility.compareVersion("V1.03.13", deviceVersion)) < 0) {
            return;
        }
        long timeStamp = event.getTimeStamp();
        String tzName = mApp.getMemoryCache().get(gid + "tz_name");//Obtain time zone information
        //Date format set on the device
        String deviceTime = mApp.getCache().getDeviceTime(gid);
        // Device date format codes: "0" year first, "1" month first, "2" day first; any other code
        // keeps the previous formatter, which may still be null and then nothing is shown.
        if (deviceTime.equals("0")) {
            simpleDateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
        } else if (deviceTime.equals("1")) {
            simpleDateFormat = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
        } else if (deviceTime.equals("2")) {
            simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
        }
        // Nothing is displayed until the device's tz_name is cached; the timestamp is formatted in
        // that zone, not the phone's.
        if (null != tzName && tzName.length() > 0 && null != simpleDateFormat) {
            TimeZone timeZone = TimeZone.getTimeZone(tzName);
            simpleDateFormat.setTimeZone(timeZone);
            Date curDate = new Date(timeStamp);
            //Receive specific representation of time
            String str = simpleDateFormat.format(curDate);
            if (null != str) {
                live_time_tv.setVisibility(View.VISIBLE);
                live_time_tv.setText(str);
            }
        }
    }

    // Stop recording
    private void stopRecord() {
        if (!isStartRecord)
            return;
        // Recordings shorter than four seconds are discarded
        if (null != recordDate && recordNum < 4) {
            // recordNum counts one-second ticks; stopping after three ticks gives recordNum 3, so
            // the mp4 and its png thumbnail named with recordDate are both deleted.
            String videoName = SystemUtility.PT180H_VIDEO_FILE_NAME + recordDate + ".mp4";//Video files
            String videoPath = SystemUtility.getPT180RecordPath(gid, videoName);
            File videoFile = new File(videoPath);
            SystemUtility.deleteFile(videoFile);
            String imageName = SystemUtility.PT180H_VIDEO_FILE_NAME + recordDate + ".png";//Picture
            String imagePath = SystemUtility.getPT180RecordPath(gid, imageName);
            File imageFile = new File(imagePath);
            SystemUtility.deleteFile(imageFile);
        }
        record.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_record_default);
        record_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_video_record_cross_default);
        if (timer != null)
            timer.cancel();
        rec_rl.setVisibility(View.GONE);
        isStartRecord = false;
        // Ends the native save after the UI is reset; the counter is cleared last so the length
        // check above still sees the final count.
        NativeAgent.getInstance().stopSave();
        recordNum = 0;
    }

    /**
     * Back behaves like the title back button: return to MainActivity if isSetWifi was set, then
     * finish this page.
     */
    @Override
    public boolean onBack() {
        if (mApp.isSetWifi == true) {
            mApp.isSetWifi = false;
            Intent intent = new Intent(getActivity(), MainActivity.class);
            startActivity(intent);
        }
        pt180Finish();
        return false;
    }

    /**
     * Runs on the UI thread and carries delayed UI steps: buffering indicator, hold-to-talk hint,
     * mic stop and the privacy curtain redraw; onStop and the privacy OK button clear all its
     * messages.
     */
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            int i = msg.what;
            switch (i) {
                // Posted one second after buffering starts and withdrawn if buffering ends first.
                case SHOW_BUFFERING:
                    play_imageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                    break;
                case HIDE_BUFFERING:
                    play_imageView.setVisibility(View.GONE);
                    progressBar.setVisibility(View.GONE);
                    selnevikLogo.setVisibility(View.VISIBLE);
                    break;
                // Asks the device for its current display mode.
                case GET_DISPLAYMODE:
                    sendGetCurrentDisplayMode();
                    break;
                // Hides the hold-to-talk hint one second after the mic button is released.
                case HIDE_HOLD_TALK:
                    live_hold_talk.setVisibility(View.GONE);
                    live_hold_talk2.setVisibility(View.GONE);

                    break;
                // Half a second after a long-press talk ends, stop transmitting and unmute
                // playback again.
                case STOP_MIC:
                    NativeAgent.getInstance().onStopAudio();
                    NativeAgent.getInstance().setAudioMute(0);

                    break;
                // Only draws the curtain open when privacy is on; a closed curtain is handled by
                // updateViewDevice.
                case PR_MODE:
                    if (isPrivMode) {
                        prv_mode_new.setOpen2();
                        mode_iv.setVisibility(View.GONE);
                        img_curtain_img.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_eye_up);
                    }
                default:
                    break;
            }
        }
    };

    // Two - way speaker
    private Runnable two_way_speaker = new Runnable() {
        // Runs 800 ms after the mic button goes down and turns the press into talk mode: playback
        // is muted while the phone's mic audio is sent, and the hold hint is replaced by the
        // loading spinner.
        @Override
        public void run() {
            isLongPressMode = true;
            if (isCrossScreen)
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
            audioIsClick = true;
            audio.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_voice_close);
            audio_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_white_audio);
            talk_loading.setVisibility(View.VISIBLE);
            live_hold_talk.setVisibility(View.GONE);
            live_hold_talk2.setVisibility(View.GONE);

            NativeAgent.getInstance().setAudioMute(1);
            NativeAgent.getInstance().onStartAudio();// transmit mic
        }
    };

    /**
     * Push-to-talk for both mic buttons; ignored in privacy mode and refused with a toast when not
     * playing. It always returns true for other events so the button keeps receiving the gesture.
     */
    View.OnTouchListener mic_onTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isPrivMode)
                return false;
            if (!isPlaying) {
                ToastUtil.showToastCenter(getString(R.string.pt180_toast_zhangtingzhuangtai));
                return false;
            }
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                // A press shorter than 800 ms is removed again on release, so only a real long
                // press starts talking.
                handler.postDelayed(two_way_speaker, 800);
                if (!isCrossScreen) {
                    live_hold_talk.setVisibility(View.VISIBLE);
                    live_hold_talk2.setVisibility(View.GONE);
                } else {
                    live_hold_talk2.setVisibility(View.VISIBLE);
                    live_hold_talk.setVisibility(View.GONE);
                }
                mic.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_mic);
                mic_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_white_mic_cross);


            } else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
                handler.removeCallbacks(two_way_speaker);
                if (isLongPressMode) {
                    isLongPressMode = false;
                    audioIsClick = true;
                    audio.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_voice_open);
                    audio_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_white_audio_open);
                    // Talk mode ends via STOP_MIC after 500 ms, which also unmutes; audioIsClick
                    // is set so the speaker icon shows open.
                    handler.sendEmptyMessageDelayed(STOP_MIC, 500);
                }
                // Removing the pending hide first means repeated taps restart the one-second delay
                // instead of stacking messages.
                handler.removeMessages(HIDE_HOLD_TALK);
                handler.sendEmptyMessageDelayed(HIDE_HOLD_TALK, 1000);
                mic.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_mic_default);
                mic_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_white_mic_cross);
                talk_loading.setVisibility(View.GONE);

            }
            return true;
        }
    };


    /**
     * Orientation changes are handled in place by changeLayout rather than recreating the view.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout(newConfig);
    }

    /**
     * Landscape hides the title bar, goes full screen, ends any talk in progress and closes the
     * mode picker; portrait restores the title bar and mode controls. Both end by resizing the
     * video area.
     */
    private void changeLayout(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideActionTitle();
            isCrossScreen = true;
            android.view.WindowManager.LayoutParams attrs = getActivity().getWindow().
                    getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().addFlags
                    (WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            // Rotating stops an ongoing push-to-talk because the mic buttons differ between
            // orientations.
            if (isLongPressMode) {
                NativeAgent.getInstance().onStopAudio();
                live_hold_talk.setVisibility(View.GONE);
                live_hold_talk2.setVisibility(View.GONE);
                talk_loading.setVisibility(View.GONE);
                mic.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_mic_default);
                mic_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_white_mic_cross);

                isLongPressMode = false;

            }
            if (isShowMode) {
                isShowMode = false;
                radioGroup.setVisibility(View.GONE);
                mode_iv.setVisibility(View.GONE);
                mode_iv.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_home_view_wall02);
            }
            radiogroup_mode_rl.setVisibility(View.GONE);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showActionTitle();
            isCrossScreen = false;
            Cross_screenLinearLayout.setVisibility(View.GONE);
            mic_CrossScreen.setVisibility(View.GONE);
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            mode_iv.setVisibility(View.VISIBLE);
            radiogroup_mode_rl.setVisibility(View.VISIBLE);
        }
        initVideoWindowLayout();
    }


    /**
     * Sizes videoFullView from the screen: portrait uses a square as wide as the screen, landscape
     * the whole screen; for example 1080x1920 gives a 1080x1080 area.
     */
    private void initVideoWindowLayout() {
        WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wmHeight = wm.getDefaultDisplay().getHeight();// screen height
        wmWidth = wm.getDefaultDisplay().getWidth();// screen width
        // mAViewWidth and mAViewHeight also scale drag distances in onScroll.
        if (wmHeight > wmWidth) {
            mAViewHeight = wmWidth;
            mAViewWidth = wmWidth;
            showActionTitle();
        } else {
            mAViewHeight = wmHeight;
            mAViewWidth = wmWidth;
            hideActionTitle();
        }
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) videoFullView.getLayoutParams();
        params.height = mAViewHeight;
        params.width = mAViewWidth;
        videoFullView.setLayoutParams(params);
        // A tap on the video area outside the surface closes the mode picker.
        videoFullView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isShowMode) {
                    isShowMode = false;
                    mode_iv.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_home_view_wall02);
                    radioGroup.setVisibility(View.GONE);
                }
            }
        });
    }

    // Receive the video size and update the position of the record, logo and time views
    public void onEventMainThread(VideoSizeEvent event) {
        // Receives the drawn picture's size and offset within the view and repositions the
        // overlays to match.
        if (isStopFrag)
            return;
        int aViewHeight = event.getH();
        int aViewWidth = event.getW();
        int aViewUp = event.getTranH();
        int aViewLeft = event.getTranW();
        setAViewRecord(aViewLeft, aViewUp, aViewWidth, aViewHeight);
    }

	//position
    private void setAViewRecord(int aViewLeft, int aViewUp, int aViewWidth, int aViewHeight) {
        // Places the REC badge, logo, clock and zoom label relative to the picture's left and top
        // offsets, using fixed pixel sizes chosen by picture shape and screen orientation.
        RelativeLayout.LayoutParams recoedLayoutParams = (RelativeLayout.LayoutParams) rec_rl.getLayoutParams();
        recoedLayoutParams.height = 300;
        recoedLayoutParams.width = 700;
        recoedLayoutParams.leftMargin = aViewLeft;
        RelativeLayout.LayoutParams selnevikLogoLayoutLP = (RelativeLayout.LayoutParams) selnevikLogo.getLayoutParams();
        RelativeLayout.LayoutParams liveVideoMonitorLP = (RelativeLayout.LayoutParams) live_time_tv.getLayoutParams();
        selnevikLogoLayoutLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // A square picture gets one layout; otherwise portrait and landscape differ, and landscape
        // pictures 1920 pixels or wider get larger offsets.
        if (aViewWidth == aViewHeight) {
            //Square Horizontal screen
            selnevikLogoLayoutLP.height = 35;
            selnevikLogoLayoutLP.width = 230;
            selnevikLogoLayoutLP.topMargin = aViewUp + 28;
            selnevikLogoLayoutLP.rightMargin = aViewLeft + 28;
            liveVideoMonitorLP.topMargin = aViewUp + 28;
            recoedLayoutParams.topMargin = aViewUp + 50;
        } else {
            if (wmHeight > wmWidth) {
                //vertical screen
                selnevikLogoLayoutLP.height = 30;
                selnevikLogoLayoutLP.width = 185;
                selnevikLogoLayoutLP.topMargin = aViewUp + 20;
                selnevikLogoLayoutLP.rightMargin = aViewLeft + 15;
                liveVideoMonitorLP.topMargin = aViewUp + 20;
                recoedLayoutParams.topMargin = aViewUp + 40;
            } else {
                if (aViewWidth < 1920) {
                    //Horizontal screen
                    selnevikLogoLayoutLP.height = 35;
                    selnevikLogoLayoutLP.width = 270;
                    selnevikLogoLayoutLP.topMargin = aViewUp + 28;
                    selnevikLogoLayoutLP.rightMargin = aViewLeft + 28;
                    selnevikLogoLayoutLP.topMargin = aViewUp + 28;
                    liveVideoMonitorLP.topMargin = aViewUp + 15;
                    recoedLayoutParams.topMargin = aViewUp + 60;
                } else {
                    selnevikLogoLayoutLP.height = 43;
                    selnevikLogoLayoutLP.width = 302;
                    selnevikLogoLayoutLP.topMargin = aViewUp + 29;
                    selnevikLogoLayoutLP.rightMargin = aViewLeft + 29;
                    liveVideoMonitorLP.topMargin = aViewUp + 29;
                    recoedLayoutParams.leftMargin = aViewLeft + 15;
                    recoedLayoutParams.topMargin = aViewUp + 80;
                }
            }
        }
        selnevikLogo.setLayoutParams(selnevikLogoLayoutLP);
        live_time_tv.setLayoutParams(liveVideoMonitorLP);
        rec_rl.setLayoutParams(recoedLayoutParams);
        // The zoom label stays anchored 5 pixels inside the picture's bottom-right corner.
        RelativeLayout.LayoutParams scaleRelayoutLP = (RelativeLayout.LayoutParams) scaleRelayout.getLayoutParams();
        //Zoom
        scaleRelayoutLP.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        scaleRelayoutLP.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        scaleRelayoutLP.height = 200;
        scaleRelayoutLP.width = 300;
        scaleRelayoutLP.bottomMargin = aViewUp + 5;
        scaleRelayoutLP.rightMargin = aViewLeft + 5;
        scaleRelayout.setLayoutParams(scaleRelayoutLP);
    }

    // Playback buffering state  0: buffering finished  1: buffering
    public void onEventMainThread(PlayerEvent event) {
        // Buffering 0 means the picture is flowing: the placeholder is hidden, the buffering
        // indicator cancelled and the logo shown. Buffering 1 shows the progress bar only if it
        // lasts a second.
        if (isStopFrag || !isPlaying)
            return;
        Long i = event.getBuffering();
        if (i == 0L) {
            live_play_pic_imagv.setVisibility(View.GONE);
            isBuffing = false;
            handler.removeMessages(SHOW_BUFFERING);
            // water marking
            handler.sendEmptyMessage(HIDE_BUFFERING);
            // Device grabbing
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Saves a frame as live.png on a worker thread, the same file name
                    // updatePlayImageView shows as the placeholder next time.
                    String currentDatestr = "live.png";
                    String path = SystemUtility.getPT180HSnapshotPath(gid);
                    NativeAgent.getInstance().snapshot(path, currentDatestr);
                }
            }).start();
        } else if (i == 1L) {
            isBuffing = true;
            handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 1000);
        }

    }

    /**
     * Fires once a second from the record timer and blinks the REC badge; the counter only
     * advances while recording and not buffering.
     */
    public void onEventMainThread(StartRecordEvent event) {
        if (isStopFrag)
            return;
        if (isBuffing)
            return;
        final TextView timingView = event.getTimingView();
        ObjectAnimator alphaAnimator = ObjectAnimator.ofFloat(rec_tv, "alpha", 1.0f, 0.3f);
        alphaAnimator.setDuration(1200);
        alphaAnimator.start();
        if (isStartRecord) {
            // Shows the current count and then adds one, so ticks at 0, 1, 2 and 3 seconds display
            // 0 to 3 and leave recordNum at 4.
            String str = MyUtil.num2time(recordNum);
            timingView.setText(str);
            recordNum++;
        }

    }

    /**
     * Releases the live session: keep-screen-on off, zoom reset, talk stopped, pending handler
     * work dropped, orientation locked to portrait, recording stopped and then the player stopped.
     */
    @Override
    public void onStop() {
        super.onStop();
        isStopFrag = true;
        rl_pt180_main.setKeepScreenOn(false);
        if (timer != null)
            timer.cancel();
        if (showShare != null) {
            showShare.dismiss();
            showShare = null;
        }
        rec_rl.setVisibility(View.GONE);
        live_time_tv.setVisibility(View.GONE);
        currentRatio = 1.0f;
        translationX = 0;
        translationY = 0;
        play_imageView.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        // Pushes the reset zoom to the renderer so the next session starts unzoomed.
        GLRenderer.zoom(currentRatio, translationX, translationY);
        NativeAgent.getInstance().onStopAudio();
        // Clears every pending message and runnable, including a pending talk start, mic stop or
        // curtain redraw.
        handler.removeCallbacksAndMessages(null);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        isBuffing = true;
        isPlaying = false;
        // Runs before isStartRecord is reset elsewhere, so an active recording is finished and
        // too-short files are deleted.
        stopRecord();
        NativeAgent.getInstance().stopPlayer();
    }

    /**
     * Device responses for this gid reload the cached state into the UI.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        if (isStopFrag)
            return;
        if (event.getDeviceId().equals(gid)) {
            updateViewDevice();
        }
    }

    /**
     * When this device connects, reconnect the agent and restart the live stream if playback was
     * on.
     */
    public void onEventMainThread(OnConnectCallbackDIB event) {
        if (isStopFrag)
            return;
        if (event.getGid().equals(gid)) {
            NativeAgent.getInstance().onConnect(gid, 0);
            if (isPlaying) {
                NativeAgent.getInstance();
                NativeAgent.avStartLive();
            }
        }
    }

    public void onEvent(EventMessage Event) {
    }

    /**
     * When this device disconnects, stop the stream if it was playing, then disconnect the agent.
     */
    public void onEventMainThread(OnDisconnectCallbackDIB event) {
        if (isStopFrag)
            return;
        if (event.getGid().equals(gid)) {
            if (isPlaying) {
                NativeAgent.getInstance();
                NativeAgent.avStop();
            }
            NativeAgent.getInstance().onDisConnect();
        }
    }

    /**
     * Firmware version; an empty value makes the time overlay compare against an empty version.
     */
    private String deviceVersion = "";

    /**
     * Refreshes the views from the cached device state
     */
    private void updateViewDevice() {
        // Reads cached device state into the UI: date format, signal, privacy mode, mount type,
        // video mode and cruise. The memory cache is tried first, with stored settings as
        // fallback.
        String date_format = mMemoryCache.get(gid + "date_format");
        //format
        if (null == date_format) {
            date_format = mApp.getCache().getDeviceTime(gid);
        }
        if (null != date_format) {
            switch (date_format) {
                case "0":
                    sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
                    break;
                case "1":
                    sdf = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
                    break;
                case "2":
                    sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
                    break;
                default:
                    sdf = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
                    break;

            }
        }
        // Only updates the signal icon once rssi is cached.
        String wireless = mMemoryCache.get(gid + "rssi");// wifi signal strength
        if (wireless != null) {
            if (null != actionWifi)
                updateViewWireless(wireless, actionWifi);
        }
        //Get Privacy MODE Status  1 on, 0 off
        priv_mode = mMemoryCache.get(gid + "priv_mode");
        // priv_mode "0" unlocks snapshots and may close the curtain; "1" locks snapshots, shows
        // the hint, mutes, stops talking and stops recording. A missing value changes nothing.
        if (null != priv_mode) {
            if (priv_mode.equals("0")) {
                isPrivMode = false;
                isClosed = false;
                hint_llt.setVisibility(View.INVISIBLE);
                hint_time_tv.setVisibility(View.GONE);
                if (!isPlaying)
                    play_imageView.setVisibility(View.VISIBLE);
                snapshot.setClickable(true);
                snapshot_CrossScreen.setClickable(true);
                // The curtain is moved only when the change did not come from the user's own
                // slide; see isPrvModeNum.
                if (isPrvModeNum != 1) {
                    prv_mode_new.setClose();
                    img_curtain_img.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_eye);
                    mode_iv.setVisibility(View.VISIBLE);
                }
                isPrvModeNum = 0;
            } else if (priv_mode.equals("1")) {
                // Same rule as above for opening the curtain.
                if (isPrvModeNum != 1) {
                    prv_mode_new.setOpen();
                    mode_iv.setVisibility(View.GONE);

                    img_curtain_img.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_eye_up);
                }
                isPrvModeNum = 0;
                isPrivMode = true;
                isClosed = true;
                snapshot.setClickable(false);
                snapshot_CrossScreen.setClickable(false);

                hint_llt.setVisibility(View.VISIBLE);
                play_imageView.setVisibility(View.GONE);
                priv_on_sec = mMemoryCache.get(gid + "priv_on_sec");
                // priv_on_sec is taken as seconds since the epoch and multiplied by 1000 for Date;
                // only values of ten or more digits are shown.
                if (null != priv_on_sec && priv_on_sec.length() >= 10) {
                    long priv_on_long = Long.valueOf(priv_on_sec);
                    Date priv_on_date = new Date(priv_on_long * 1000);
                    sdf.setTimeZone(tzone);
                    String priv_on_str = sdf.format(priv_on_date);
                    hint_time_tv.setText(priv_on_str);
                    hint_time_tv.setVisibility(View.VISIBLE);
                }
                // Mute the audio and stop talking while privacy mode is on
                if (isPlaying) {
                    audioIsClick = false;
                    audio.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_voice_close);
                    audio_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_white_audio);
                    NativeAgent.getInstance().setAudioMute(1);
                    isLongPressMode = false;
                    NativeAgent.getInstance().onStopAudio();
                    live_hold_talk.setVisibility(View.GONE);
                    live_hold_talk2.setVisibility(View.GONE);
                    mic.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_mic_default);
                    mic_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_white_mic_cross);
                    talk_loading.setVisibility(View.GONE);
                }
                // Recording cannot continue in privacy mode; stopRecord returns at once when
                // nothing is recording.
                stopRecord();

            }
        }
        //Video mode and mounting type
        video_mode = mMemoryCache.get(gid + "video_mode");
        // setupMode
        if (SystemUtility.isPT180HDevice(gid)) {

            // Same mount-type lookup as initActionTitle, repeated so a changed mount type
            // refreshes the title button.
            setupMode = mMemoryCache.get(gid + "mount_type");
            if (null == setupMode || setupMode.length() < 1)
                setupMode = mApp.getCache().getVideSetMode(gid);
            if (setupMode.equals("1")) {// wall/desk
                Drawable drawableWall = imageDrawsMode[1];
                actionVideoMode.setCompoundDrawablesWithIntrinsicBounds(null, drawableWall, null, null);
                actionVideoMode.setText(R.string.pt180_walldesk);
            } else {
                Drawable drawableCeiling = imageDrawsMode[0];
                actionVideoMode.setCompoundDrawablesWithIntrinsicBounds(null, drawableCeiling, null, null);
                actionVideoMode.setText(R.string.pt180_ceiling);
            }

        }
        //mode
        if (null != video_mode && !video_mode.isEmpty()) {
            // video_mode must parse as 0 to 5 to index imageDraws and textStr; it also becomes
            // currenMode for the mode picker.
            int viewMode = Integer.valueOf(video_mode);
            currenMode = viewMode;
            if (!SystemUtility.isPT180HDevice(gid)) {
                Drawable drawable = imageDraws[viewMode];
                actionVideoMode.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                actionVideoMode.setText(textStr[viewMode]);
            }
        }
        //Cruise switch  0: off, otherwise on
        ptz_round = mMemoryCache.get(gid + "ptz_round");
        // ptz_round is only read when video_mode is present; "0" means cruise off and any other
        // value on.
        if (null != video_mode && !video_mode.isEmpty() && null != ptz_round) {
            if (ptz_round.equals("0")) {
                is_cruise = false;
            } else {
                is_cruise = true;
            }
        }

    }

    /**
     * Drives zoom, pan, double-tap reset, closing the mode picker and the landscape control
     * toggle. The gesture callbacks here return false, so the detector sees each event for
     * onScroll and processing continues below.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (detector.onTouchEvent(event))
            return true;
        int action = event.getAction();
        int Count = event.getPointerCount();
        // Reads each pointer's coordinates but keeps nothing; only the pointer count and
        // getDistance are used.
        for (int i = 0; i < Count; i++) { // Process all touches one at a time
            event.getX(i);
            event.getY(i);
        }
        // Two or more fingers zoom the picture
        if (event.getPointerCount() < 2)
            zoom_picture = false;
        else {
            // A second finger switches from panning to zooming.
            zoom_picture = true;
            Translate = false;
        }
        switch (action) {
            case MotionEvent.ACTION_DOWN: // The first finger goes down
                // Records touch-down time for the short-tap test and the current pan offset as the
                // base for onScroll.
                t0 = System.currentTimeMillis();
                if (event.getPointerCount() == 1) {
                    mTempY = translationY;
                    mTempX = translationX;
                }
                break;
            case MotionEvent.ACTION_UP: // The last finger goes up
                // Counts finger-up events in pairs; the first records its time, the second decides
                // whether it was a double tap and resets the count.
                count++;
                if (count == 1) {
                    firClick = System.currentTimeMillis();
                } else if (count == 2) {
                    secClick = System.currentTimeMillis();
                    // A double tap resets the zoom
                    if (secClick - firClick < 500 && Translate == false) {

                        // Example: ups at 1000 ms and 1350 ms differ by 350, under 500, so zoom
                        // and pan return to 1x centred; at 1700 ms nothing resets but the pair is
                        // still cleared.
                        currentRatio = 1.0f;
                        translationX = 0;
                        translationY = 0;
                        GLRenderer.zoom(currentRatio, translationX, translationY);
                        Scale_tv.setText("1x");
                        Scale_tv.setVisibility(View.GONE);
                    }
                    count = 0;
                    firClick = 0;
                    secClick = 0;
                }
                if (isShowMode) {
                    isShowMode = false;
                    mode_iv.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_home_view_wall02);
                    radioGroup.setVisibility(View.GONE);
                }
                long t1 = System.currentTimeMillis();
                // A single-finger tap under 300 ms in landscape shows or hides the landscape
                // control bar and mic button, alternating each time.
                if (t1 - t0 < 300 && !zoom_picture && isCrossScreen) {// A short tap toggles the landscape controls
                    if (isVisible) {
                        Cross_screenLinearLayout.setVisibility(View.VISIBLE);
                        mic_CrossScreen.setVisibility(View.VISIBLE);
                    } else {
                        Cross_screenLinearLayout.setVisibility(View.GONE);
                        mic_CrossScreen.setVisibility(View.GONE);
                    }
                    isVisible = !isVisible;
                }
                // Clears the drag flag once the last finger lifts so the next tap can count toward
                // a double tap.
                if (event.getPointerCount() == 1) {
                    Translate = false;
                }
                break;
            // If the user moves the position of the finger
            case MotionEvent.ACTION_MOVE: // finger slide
                if (event.getPointerCount() == 1) {
                    Translate = true;
                } else
                    Translate = false;
                // Pinch steps only apply while two fingers are down and video is flowing; spread
                // changes of 5 pixels or less are ignored.
                if (zoom_picture && !isBuffing) {
                    int Cdistance = getDistance(event);
                    if ((Cdistance - zoomDis) < -5) {// zoom out
                        if (currentRatio >= SCALE_MID) {
                            // Each step shrinks the ratio by 2 percent; for example 1.5 becomes
                            // 1.47.
                            currentRatio = currentRatio * 0.98f;
                            String text = currentRatio + "";
                            // The label keeps the first three characters, so 1.47 shows as "1.4x",
                            // and a trailing zero digit is dropped, so 1.02 shows as "1x".
                            text = text.substring(0, 3);
                            String substring = text.substring(2, 3);
                            if (substring.equals("0")) {
                                text = text.substring(0, 1);
                            }
                            Scale_tv.setText(text + "x");
                            Scale_tv.setVisibility(View.VISIBLE);
                            GLRenderer.zoom(currentRatio, 0f, 0f);
                            // Falling below 1 snaps back to exactly 1x and hides the label.
                            if (currentRatio < SCALE_MID) {
                                currentRatio = 1.0f;
                                Scale_tv.setText("1x");
                                GLRenderer.zoom(1.0f, 0f, 0f);
                                Scale_tv.setVisibility(View.GONE);
                            }
                        } else {
                            currentRatio = 1.0f;
                            Scale_tv.setText("1x");
                            Scale_tv.setVisibility(View.GONE);
                        }
                    } else if ((Cdistance - zoomDis) > 5) {// zoom in
                        // Each step grows the ratio by 2 percent until it reaches SCALE_MAX; the
                        // last step can carry it just past 10.
                        if (currentRatio < SCALE_MAX) {
                            currentRatio = currentRatio * 1.02f;
                            String text2 = currentRatio + "";
                            text2 = text2.substring(0, 3);
                            String substring2 = text2.substring(2, 3);
                            if (substring2.equals("0")) {
                                text2 = text2.substring(0, 1);
                            }
                            // At 10 or more the first three characters are "10.", so the dot is
                            // cut and the label shows "10x".
                            if (text2.endsWith(".")) {
                                text2 = text2.substring(0, 2);
                            }
                            GLRenderer.zoom(currentRatio, 0f, 0f);
                            Scale_tv.setText(text2 + "x");
                            Scale_tv.setVisibility(View.VISIBLE);
                        }
                    }

                    // The current spread becomes the baseline for the next move, so zoom follows
                    // finger movement step by step.
                    zoomDis = Cdistance;
                }
                break;
            // If there are two fingers on the screen and the second finger is pressed
            case MotionEvent.ACTION_POINTER_2_DOWN: // Second one goes down
                // Baseline spread when the second finger lands.
                zoomDis = getDistance(event);
                break;
            case MotionEvent.ACTION_POINTER_2_UP:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_CANCEL:
                break;
            default:
                LOG.w("Unknown action " + action);
        }
        return true;
    }

    /**
     * Returning false keeps the detector from marking the press as handled, so onTouch continues
     * its own processing.
     */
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

    /**
     * Pans the zoomed picture with one finger; it does nothing at 1x, while buffering or during a
     * pinch.
     */
    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float
            distanceY) {
        if (!isBuffing && !zoom_picture && Translate) {
            if (currentRatio > 1.0f) {
                // Finger travel is divided by the video size and doubled, and Y is flipped;
                // dragging up half the view height adds 1.0 to translationY.
                float distanceY2 = (e1.getY() - e2.getY()) / mAViewHeight;
                float distanceX2 = (e2.getX() - e1.getX()) / mAViewWidth;
                translationY = mTempY + 2 * distanceY2;
                translationX = mTempX + 2 * distanceX2;
                // Pan is clamped to plus or minus (ratio − 1); at 2x each offset stays within ±1.
                mTmpX = currentRatio - 1.0f;
                mTmpY = currentRatio - 1.0f;
                if (translationX > +mTmpX)
                    translationX = +mTmpX;
                if (translationX < -mTmpX)
                    translationX = -mTmpX;
                if (translationY > +mTmpY)
                    translationY = +mTmpY;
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

    /**
     * Straight-line pixel distance between the first two pointers, truncated to int; for offsets
     * 30 and 40 it returns 50. If pointer 1 is missing the exception is caught and 0 is returned.
     */
    private int getDistance(MotionEvent event) {
        try {
            int x = (int) (event.getX(0) - event.getX(1));
            int y = (int) (event.getY(0) - event.getY(1));
            return (int) Math.sqrt(x * x + y * y);
        } catch (
                IllegalArgumentException error) {
            error.printStackTrace();
        }
        return 0;
    }

    // Use GestureDetector to deal with two gesture actions
    private GestureDetector detector = new GestureDetector(this);
    private int alpha = 125;


    /**
     * Maps the checked radio id to its index in bird, panorama, quad, hemisphere, double, triple
     * order, the same numbering used by setMode and the mode arrays.
     */
    CustomRadioGroup.OnCheckedChangeListener checkedListener = new CustomRadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CustomRadioGroup group, int checkedId) {
            RadioButton[] radioButtons = {birdsRadio, panoramaRadio, quadRadio, hemisphereRadio, doubleRadio, tripleRadio};
            for (int i = 0; i < radioButtons.length; i++) {
                if (radioButtons[i].getId() == checkedId)
                    onModeCallBack(i);
            }
        }
    };

    /**
     * Sends the chosen view mode to the device and records it as currenMode.
     */
    public void onModeCallBack(int tag) {
        sendSetVideoMode_H(tag);
        currenMode = tag;
        // If cruise is on, sends avSendPTZ with all-zero arguments and clears is_cruise so it is
        // sent only once.
        if (is_cruise) {
            NativeAgent.avSendPTZ(0, 0, 0, 0);
            is_cruise = !is_cruise;
        }
    }

    /**
     * Open privacy mode
     */
    private void privacyVideo() {

        // Shows a full-screen dialog asking to confirm privacy mode; nothing is sent to the device
        // until OK is pressed.
        final Dialog privDialog = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
        privDialog.show();
        Window window = privDialog.getWindow();
        window.getDecorView().setBackgroundColor(getResources().getColor(com.selnevik.selnevik.R.color.color_a0000000));
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager
                .LayoutParams.FILL_PARENT);
        window.setContentView(com.selnevik.selnevik.R.layout.pt180_dialog_privmode);
        final Button prv_dialog_cancel = (Button) privDialog.findViewById(com.selnevik.selnevik.R.id.prv_dialog_cancel);
        Button prv_dialog_ok = (Button) privDialog.findViewById(com.selnevik.selnevik.R.id.prv_dialog_ok);
        // Cancel rolls back the UI: closes the curtain, hides the hint and restores the eye icon.
        prv_dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                privDialog.dismiss();
                prv_mode_new.setClose();
                hint_llt.setVisibility(View.GONE);
                img_curtain_img.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_eye);

            }
        });
        prv_dialog_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Clears all pending handler work first so a queued talk start, mic stop or
                // curtain redraw cannot run after privacy is on.
                handler.removeCallbacksAndMessages(null);
                privDialog.dismiss();
                isClosed = true;
                sendSetPrivMode_H(1);
                isPrivMode = true;
                stopRecord();
                NativeAgent.avSendPTZ(0, 0, 0, 0);
                audioIsClick = false;
                audio.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_voice_close);
                audio_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_white_audio);

                NativeAgent.getInstance().setAudioMute(1);
                isLongPressMode = false;
                NativeAgent.getInstance().onStopAudio();
                live_hold_talk.setVisibility(View.GONE);
                live_hold_talk2.setVisibility(View.GONE);
                mic.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_mic_default);
                mic_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_white_mic_cross);
                talk_loading.setVisibility(View.GONE);
                img_curtain_img.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_eye_up);
            }
        });
    }

    /**
     * Full-screen notice that the mode cannot change while recording; its OK button also closes
     * the curtain the user tried to slide.
     */
    private void showBuild() {
        Dialog AidDialog = new Dialog(mContext, com.selnevik.selnevik.R.style.dialog);
        AidDialog.show();
        Window window = AidDialog.getWindow();
        window.getDecorView().setBackgroundColor(getResources().getColor(com.selnevik.selnevik.R.color.color_a0000000));
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager
                .LayoutParams.FILL_PARENT);
        window.setContentView(com.selnevik.selnevik.R.layout.pt180_wifi_dialog_connecting);
        AidDialog.setCanceledOnTouchOutside(false);
        TextView tv = (TextView) AidDialog.findViewById(com.module.wdb80.R.id.login_wifi_others);
        TextView conectText = (TextView) AidDialog.findViewById(com.module.wdb80.R.id.login_center);
        conectText.setVisibility(View.VISIBLE);
        tv.setText(com.selnevik.selnevik.R.string.selnevik_reminder);
        ProgressBar pg3 = (ProgressBar) AidDialog.findViewById(R.id.step3_progressBar);
        ProgressBar pg = (ProgressBar) AidDialog.findViewById(com.selnevik.selnevik.R.id.progressBar_conn);
        pg3.setVisibility(View.GONE);
        pg.setVisibility(View.GONE);
        conectText.setText(R.string.pt180_live_mode);
        Button cancelBtn = (Button) AidDialog.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        cancelBtn.setText(com.selnevik.selnevik.R.string.selnevik_ok);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AidDialog.dismiss();
                prv_mode_new.setClose();
            }
        });
    }

    /**
     * Kept so a repeat call and onStop can dismiss the dialog already shown.
     */
    private Dialog showShare;

    /**
     * Notice for accounts with auth 2; a previous instance is dismissed first so only one is
     * shown.
     */
    private void showShareBuild() {
        if (showShare != null)
            showShare.dismiss();
        showShare = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
        showShare.show();
        Window window = showShare.getWindow();
        window.getDecorView().setBackgroundColor(getResources().getColor(com.selnevik.selnevik.R.color.color_a0000000));
        window.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager
                .LayoutParams.FILL_PARENT);
        window.setContentView(com.selnevik.selnevik.R.layout.pt180_wifi_dialog_connecting);
        showShare.setCanceledOnTouchOutside(false);
        TextView tv = (TextView) showShare.findViewById(com.module.wdb80.R.id.login_wifi_others);
        TextView conectText = (TextView) showShare.findViewById(com.module.wdb80.R.id.login_center);
        conectText.setVisibility(View.VISIBLE);
        tv.setText(com.selnevik.selnevik.R.string.selnevik_reminder);
        ProgressBar pg3 = (ProgressBar) showShare.findViewById(R.id.step3_progressBar);
        ProgressBar pg = (ProgressBar) showShare.findViewById(com.selnevik.selnevik.R.id.progressBar_conn);
        pg3.setVisibility(View.GONE);
        pg.setVisibility(View.GONE);
        conectText.setText(R.string.pt180_live_camera_share);
        Button cancelBtn = (Button) showShare.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
        cancelBtn.setText(com.selnevik.selnevik.R.string.selnevik_ok);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare.dismiss();
                prv_mode_new.setClose();
            }
        });
    }

    /**
     * Frees the placeholder bitmap and unregisters from the bus registered in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bm != null && !bm.isRecycled()) {
            bm.recycle();
            bm = null;
        }
        EventBusFactory.getInstance().unregister(this);
    }

    /**
     * Scales a bitmap uniformly by the width ratio and returns the new bitmap, or null for null
     * input.
     */
    public static Bitmap bigBmp(Bitmap oldSmallBmp, float pWidth, float pHeight) {
        if (oldSmallBmp == null) {
            return null;
        }
        int bmpWidth = oldSmallBmp.getWidth();
        int bmpHeight = oldSmallBmp.getHeight();
        float widthScale = pWidth / bmpWidth;
        float heightScale = pHeight / bmpHeight;
        // A square source on a landscape target uses the height ratio instead, so 640x640 into
        // 1920x1080 scales by 1.6875 to 1080x1080 rather than by 3.
        if (bmpWidth == bmpHeight && pWidth > pHeight) {
            widthScale = heightScale;
        }
        // Uniform scaling
        Matrix matrix = new Matrix();
        matrix.postScale(widthScale, widthScale);
        Bitmap newBmp = Bitmap.createBitmap(oldSmallBmp, 0, 0,
                bmpWidth, bmpHeight, matrix,
                true);
        // The source is recycled when a new bitmap was made, so callers must not use the passed
        // bitmap afterwards.
        if (oldSmallBmp != newBmp) {
            oldSmallBmp.recycle();
        }
        return newBmp;
    }

    /**
     * Hub SOS device id looked up for this gid in onCreateView; an empty value hides the SOS
     * switches in initView.
     */
    private String myHubSosDeviceId = "";
    /**
     * Acts only when a switch is turned on: if the hub SOS device is a K1 or K2 with an account,
     * scene "4" is sent to it.
     */
    SlideSwitch.OnStateChangedListener onStateChangedListener = new SlideSwitch.OnStateChangedListener() {
        @Override
        public void onStateChanged(boolean state) {
            if (state) {
                if (myHubSosDeviceId != null) {
                    if ((SystemUtility.isK2Device(myHubSosDeviceId) || SystemUtility.isK1Device(myHubSosDeviceId)) && null != acMger.getAccount(myHubSosDeviceId)) {
                        sendSetSceneCurreny("4", acMger.getAccount(myHubSosDeviceId));
                    }
                }
            }
        }
    };

    /**
     * Toggles playback mute; ignored in privacy mode and refused with a toast when not playing.
     */
    View.OnClickListener audio_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            if (isPrivMode)
                return;
            if (!isPlaying || isPrivMode) {
                ToastUtil.showToastCenter(getString(R.string.pt180_toast_zhangtingzhuangtai));
                return;
            }
            if (audioIsClick) {
                audio.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_voice_close);
                audio_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_white_audio);
                NativeAgent.getInstance().setAudioMute(1);
            } else {
                audio.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_voice_open);
                audio_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_white_audio_open);
                NativeAgent.getInstance().setAudioMute(0);
            }
            audioIsClick = !audioIsClick;
        }
    };
    //Screenshot
    View.OnClickListener snapshot_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Snapshots need a playing, non-buffering stream with privacy off.
            if (!isPlaying || isClosed || isPrivMode || isBuffing) {

                ToastUtil.showToastCenter(getString(R.string.pt180_toast_zhangtingzhuangtai));
                return;
            }
            // The file is written on a worker thread and named with the current second, so two
            // snapshots within the same second share one name.
            synchronized (lockShoot) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                        String currentDatestr = sdf.format(new Date());
                        String pngName = SystemUtility.PT180H_PIC_FILE_NAME + currentDatestr + ".png";
                        String path = SystemUtility.getPT180HSnapshotPath(gid);
                        NativeAgent.getInstance().snapshot(path, pngName);
                    }
                }).start();

            }
            // Fades a white layer from 0.3 to 0 over 300 ms as a shutter flash, then calls
            // Capture.
            ObjectAnimator animator = ObjectAnimator.ofFloat(mClick, "alpha", new float[]{0.3f, 0f});
            animator.setDuration(300);
            animator.start();
            Capture();
        }
    };
    //Video recording
    View.OnClickListener record_oClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // While privacy is on a click only stops any recording.
            if (isClosed) {
                stopRecord();
                return;
            }
            synchronized (lock) {
                if (!isStartRecord) {
                    if (!isPlaying || isPrivMode || isBuffing) {
                        ToastUtil.showToastCenter(getString(R.string.pt180_toast_zhangtingzhuangtai));
                        return;
                    }
                    // One timestamp names both the thumbnail and the mp4, which stopRecord relies
                    // on to delete short recordings.
                    SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US);
                    recordDate = format.format(new Date());
                    String path = SystemUtility.getPT180HRecordPath(gid);
                    String pngName = SystemUtility.PT180H_VIDEO_FILE_NAME + recordDate + ".png";
                    // Saves a png thumbnail before native saving starts.
                    NativeAgent.getInstance().snapshot(path, pngName);
                    String videoName = SystemUtility.PT180H_VIDEO_FILE_NAME + recordDate + ".mp4";
                    recordNum = 0;
                    NativeAgent.getInstance().startSave(path, videoName);
                    isStartRecord = true;
                    record.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_record);
                    record_CrossScreen.setImageResource(com.selnevik.selnevik.R.drawable.ic_new_pt180_video_record_cross);
                    // Tick the recording time once a second
                    timer = new Timer(true);
                    // Daemon timer posting a StartRecordEvent at once and then every 1000 ms; the
                    // event handler runs on the main thread and advances the counter.
                    timer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            EventBusFactory.getInstance().postDelayed(new StartRecordEvent(rec_time_tv), 0L);
                        }
                    }, 0L, 1000L);
                    rec_rl.setVisibility(View.VISIBLE);
                    rec_time_tv.setText(MyUtil.num2time(recordNum));
                } else {
                    stopRecord();
                }
            }
        }
    };
    //K1/K2 SOS
    View.OnClickListener k1sos_oClickListener = new View.OnClickListener() {
        // A short press only shows a hint toast.
        @Override
        public void onClick(View view) {
            ToastUtil.showToastCenter(getString(R.string.k1_sos_alarm_toast));
        }
    };

    /**
     * Collects online K1/K2 devices; with several a picker dialog opens, with one the scene "4"
     * request goes straight to it, and with none nothing happens.
     */
    View.OnLongClickListener k1sos_onLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            ArrayList<Account> accountList = getK1SOSAccountList();
            if (accountList.size() > 1) {
                K1SOSDialog(accountList);
            } else if (accountList.size() == 1) {
                sendSetSceneCurreny("4", accountList.get(0));
            }
            return false;
        }
    };
    /**
     * Kept so a list item can close the picker after sending its request.
     */
    private Dialog buildalarm;

    /**
     * Shows a full-screen list of the given accounts; picking one sends scene "4" to it.
     */
    private void K1SOSDialog(ArrayList<Account> accountList) {
        buildalarm = new Dialog(getActivity(), com.selnevik.selnevik.R.style.dialog);
        buildalarm.show();
        Window window = buildalarm.getWindow();
        window.setLayout(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        window.setContentView(com.selnevik.selnevik.R.layout.k1_ac_sos_layout);

        ListView listView = (ListView) buildalarm.findViewById(com.selnevik.selnevik.R.id.k1_sos_listview);
        K1SOSMyAdapter srAdapter = new K1SOSMyAdapter(accountList, getContext());
        listView.setAdapter(srAdapter);
    }

    /**
     * Lists accounts as buttons in the SOS picker; each button sends scene "4" for its account and
     * closes the dialog.
     */
    public class K1SOSMyAdapter extends BaseAdapter {
        private LayoutInflater inflater = null;
        private Context context;
        private ArrayList<Account> list;
        private boolean isShowCheck = false;


        public K1SOSMyAdapter(ArrayList<Account> accountList,
                              Context mContext) {
            // A null list becomes empty so getCount returns 0.
            this.list = accountList == null ? new ArrayList<Account>() : accountList;
            this.context = mContext;
            inflater = LayoutInflater.from(mContext);
        }

        public int getCount() {
            return list.size();
        }

        public Object getItem(int position) {
            return list.get(position);
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Reuses recycled rows through ViewHolder and rebinds the name and click action for each
         * position.
         */
        public View getView(final int position, View view, ViewGroup parent) {
            ViewHolder sh;
            if (view == null) {
                sh = new ViewHolder();
                view = inflater.inflate(com.selnevik.selnevik.R.layout.k1_ac_sos_item, null);
                sh.nameBtn = (Button) view.findViewById(com.selnevik.selnevik.R.id.k1_sos_btn);
                view.setTag(sh);
            } else {
                sh = (ViewHolder) view.getTag();
            }
            sh.nameBtn.setBackgroundDrawable(getResources().getDrawable(com.selnevik.selnevik.R.drawable.pt180_k1_selector));
            sh.nameBtn.setText(list.get(position).getNickName());
            sh.nameBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendSetSceneCurreny("4", list.get(position));
                    if (buildalarm != null)
                        buildalarm.dismiss();
                }
            });
            return view;
        }

        public final class ViewHolder {
            public Button nameBtn;
        }
    }

    /**
     * Filters the application's account list to K1/K2 devices that are online; accounts with auth
     * 2 are kept only if DateUtils.myChecAuthDate accepts them.
     */
    private ArrayList<Account> getK1SOSAccountList() {
        ArrayList<Account> k1sosDevicesList = MainApplication.AccountManager.getAccountList();
        ArrayList<Account> newK1sosDevicesList = new ArrayList<Account>();
        int k1listsize = k1sosDevicesList.size();
        if (k1listsize > 0) {
            // Online K1/K2 devices; shared accounts only while their authorization date is valid
            for (int i = 0; i < k1listsize; i++) {
                Account unAuthAc = k1sosDevicesList.get(i);
                String unAuthGid = unAuthAc.getGid();
                if (SystemUtility.isK1Device(unAuthGid) || SystemUtility.isK2Device(unAuthGid)) {
                    int onlineK1 = unAuthAc.getOnline();
                    if (onlineK1 == 1) {
                        // Resets the SOS flag on every online K1/K2 account examined, including
                        // shared ones then left out.
                        unAuthAc.setK1SOSFlags(false);
                        if (unAuthAc.getAuth() == 2) {
                            if (DateUtils.myChecAuthDate(unAuthAc)) {
                                newK1sosDevicesList.add(unAuthAc);
                            }
                        } else {
                            newK1sosDevicesList.add(unAuthAc);
                        }
                    }
                }
            }
        }
        return newK1sosDevicesList;
    }
}
