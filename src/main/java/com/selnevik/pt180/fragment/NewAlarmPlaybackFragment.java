/*
 * Plays a short clip of one alarm record on a GL surface, with a buffering spinner, a replay panel
 * and a watermark logo, and supports pinch zoom, one-finger panning and double-tap reset. onResume
 * starts playback through playClip, and onStop stops it. PlayerEvents from the event bus post
 * delayed messages to videoHandler, which switches the spinner, panel and logo. If no 'not
 * buffering' event arrives within 10 s, the replay panel is shown. The first such event of a run
 * arms a 15 s PLAY_END, which sets isStop so later events and messages are dropped until playClip
 * runs again. Zoom and pan are sent to GLRenderer.zoom.
 */
package com.selnevik.pt180.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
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
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.avplayer.GLRenderer;
import com.base.database.PT180hAlarm;
import com.base.event.PlayerEvent;
import com.base.event.VideoSizeEvent;
import com.base.jninative.NativeAgent;
import com.base.utils.EventBusFactory;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

@SuppressLint("ValidFragment")
public class NewAlarmPlaybackFragment extends PT180BaseFragment implements View.OnTouchListener, GestureDetector.OnGestureListener {
    private static final Log LOG = Log.getLog();

    /***
     * 设置倍数最大值
     */
    public static final float SCALE_MAX = 10;
    // 缩小时允许继续缩放的最小倍率
    private static final float SCALE_MID = (float) 0.8;

    /**
     * Set by the two-argument constructor or setAlarmDate; stays null after the no-argument
     * constructor until setAlarmDate is called.
     */
    private PT180hAlarm alarmInfo;
    /**
     * Fed every touch at the top of onTouch so that its onScroll callback can pan the picture.
     */
    private GestureDetector detector = new GestureDetector(this);
    //缩放的值
    private float currentRatio = 1;
    /**
     * Pan offsets captured on a single-finger ACTION_DOWN; onScroll adds the new drag to them, so
     * each drag continues from where the last one left the picture.
     */
    private float mTempY;
    private float mTempX;
    private TextView titleName;

    //判断是否移动的值
    private boolean Translate = false;

    static final float SMALLER = (float) 0.93;
    static final float BIGGER = (float) 1.07;
    /**
     * Finger spacing in pixels at the last zoom step; a move must change it by more than 5 before
     * the ratio changes.
     */
    private int zoomDis;
    private WindowManager wm;
    private RelativeLayout recordFullView;
    /**
     * Display size read by initVideoWindowLayout; setAViewRecord compares the two values to choose
     * the portrait or landscape logo size.
     */
    private int wmWidth;
    private int wmHeight;
    private GLSurfaceView glSurfaceView;
    private ImageView selnevikLogo;
    /**
     * Size given to recordFullView, and also the divisors that turn drag pixels into pan units in
     * onScroll.
     */
    private int mAViewWidth;
    private int mAViewHeight;
    private TextView Scale_tv;
    private String actionTitle;
    /**
     * Record time from the alarm; playClip requests the span from mTime to mTime + 30.
     */
    private int mTime;
    private RelativeLayout alarmplayback;
    private ProgressBar progressBar;
    private RelativeLayout scaleRelayout;
    private RelativeLayout clase_selnevik_rl;
    private int recState = 0;
    /**
     * Stays 0 in this class and is passed to every startPlayBack call.
     */
    private int recOffset = 0;


    /** Buffering 计时 */
    private boolean isStop = false;
    /**
     * True until the player reports buffering 0; while it is true, pinch zoom and panning are
     * ignored. onStop sets it back to true.
     */
    private boolean isBuffing = true;
    /**
     * Lets only the first 'not buffering' event of a run schedule PLAY_END, so later events in the
     * same run don't push the end time back.
     */
    private boolean isEndFlags = true;
    private static final int SHOW_BUFFERING = 0;
    private static final int HIDE_BUFFERING = 1;
    private static final int TIMEOUT = 2;
    private static final int PLAY_END = 3;
    @SuppressLint("HandlerLeak")
    private Handler videoHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once PLAY_END has run, any message still queued is dropped until playClip clears
            // isStop.
            if (isStop) {
                return;
            }
            switch (msg.what) {
                case SHOW_BUFFERING:
                    progressBar.setVisibility(View.VISIBLE);
                    clase_selnevik_rl.setVisibility(View.GONE);
                    break;
                // Playback is flowing: the spinner goes away and the watermark logo appears.
                case HIDE_BUFFERING:
                    progressBar.setVisibility(View.GONE);
                    clase_selnevik_rl.setVisibility(View.GONE);
                    selnevikLogo.setVisibility(View.VISIBLE);
                    break;
                // No 'not buffering' event arrived within 10 s of playClip, so the replay panel
                // replaces the spinner.
                case TIMEOUT:
                    progressBar.setVisibility(View.GONE);
                    clase_selnevik_rl.setVisibility(View.VISIBLE);
                    selnevikLogo.setVisibility(View.GONE);
                    break;
                // Ends the clip: stops the player, blocks further events through isStop, clears
                // every pending message, and leaves the replay panel over a black surface.
                case PLAY_END:
                    alarmplayback.setKeepScreenOn(false);
                    NativeAgent.getInstance().stopPlayer();
                    isStop = true;
                    videoHandler.removeCallbacksAndMessages(null);
                    clase_selnevik_rl.setVisibility(View.VISIBLE);
                    progressBar.setVisibility(View.GONE);
                    selnevikLogo.setVisibility(View.GONE);
                    glSurfaceView.setBackgroundColor(Color.BLACK);
                    break;
            }
        }
    };
    private int count;
    private long firClick;
    private long secClick;
    private FragmentManager ftm;
    private View view;


    /**
     * Leaves alarmInfo null and mTime 0; setAlarmDate supplies them before the fragment resumes,
     * because playClip reads mTime.
     */
    public NewAlarmPlaybackFragment() {
    }

    @SuppressLint("ValidFragment")
    public NewAlarmPlaybackFragment(PT180hAlarm alarm, String title) {
        this.alarmInfo = alarm;
        this.actionTitle = title;
        mTime = alarmInfo.getRecTime();
        recState = alarmInfo.getRecState();
    }

    /**
     * Does the same job as the two-argument constructor, for an instance made with the no-argument
     * one.
     */
    public void setAlarmDate(PT180hAlarm alarm, String title) {
        this.alarmInfo = alarm;
        this.actionTitle = title;
        mTime = alarmInfo.getRecTime();
        recState = alarmInfo.getRecState();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lasts from onCreate to onDestroy, so the event handlers below can run
        // between onStop and the next onResume as well.
        EventBusFactory.getInstance().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // initActionTitle and initView read this view, and changeLayout then sizes the video box
        // for the current orientation.
        view = inflater.inflate(R.layout.pt180_fragment_new_alarmplayback, null);
        wm = (WindowManager) getActivity().getSystemService(
                Context.WINDOW_SERVICE);
        ftm = getActivity().getSupportFragmentManager();

        initActionTitle();
        initView();
        Configuration configuration = getResources().getConfiguration();
        changeLayout(configuration);
        return view;
    }

    @SuppressLint("NewApi")
    private void initView() {
        alarmplayback = (RelativeLayout) view.findViewById(R.id.pt180h_alarmplayback);
        recordFullView = (RelativeLayout) view.findViewById(R.id.record_FullView);
        glSurfaceView = (GLSurfaceView) view.findViewById(R.id.pt180_glSurfaceView);
        String gId = mApp.getCache().getGid();

        // Binds the native player for this gid to the GL surface once per view creation, before
        // onResume calls playClip for the same gid.
        NativeAgent.getInstance().initOneABView(gId, glSurfaceView);

        scaleRelayout = (RelativeLayout) view.findViewById(R.id.Scale_Relayout);
        selnevikLogo = (ImageView) view.findViewById(R.id.selnevik_logo);

        Scale_tv = (TextView) view.findViewById(R.id.alarm_Scale_tv);
        progressBar = (ProgressBar) view.findViewById(com.module.cloud.R.id.progressBar);
        clase_selnevik_rl = (RelativeLayout) view.findViewById(R.id.clase_play_rl);

        // A tap on the replay panel restarts the clip through onClick.
        clase_selnevik_rl.setOnClickListener(this);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        lp.leftMargin = 0;
        lp.topMargin = 0;

        // Touches on the video drive pinch zoom, panning and the double-tap reset in onTouch.
        glSurfaceView.setOnTouchListener(this);
        glSurfaceView.setFocusable(true);
        glSurfaceView.setClickable(true);

        hideMainBottom();
        count = 0;
        // Kept on during playback; PLAY_END and onStop clear it.
        alarmplayback.setKeepScreenOn(true);


    }

    /**
     * Restyles the host activity's shared title bar with a gray background, a dark back icon wired
     * to onClick, and the alarm title text.
     */
    private void initActionTitle() {
        setActionTitle();
        RelativeLayout title = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        title.setBackgroundResource(R.color.pt180_gray2);//更改头部色彩
        ImageButton iButton = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);
        titleName = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_center_title_name);
        titleName.setText(actionTitle);
        titleName.setVisibility(View.VISIBLE);


        iButton.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        iButton.setOnClickListener(this);
        titleName.setTextColor(getResources().getColor(R.color.color_1C2229));
        titleName.setOnClickListener(this);
        titleName.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Back arrow: hides the title text and the logo and restores the title bar before popping
        // this fragment.
        if (v.getId() == com.module.cloud.R.id.action_menuAndback) {
            titleName.setVisibility(View.GONE);
            selnevikLogo.setVisibility(View.GONE);
            showActionTitle();
            ftm.popBackStack();
        } else if (v.getId() == R.id.clase_play_rl) {
            videoHandler.removeCallbacksAndMessages(null);
            NativeAgent.getInstance().stopPlayer();
            clase_selnevik_rl.setVisibility(View.GONE);
            glSurfaceView.setBackgroundResource(0);
            progressBar.setVisibility(View.VISIBLE);
            alarmplayback.setKeepScreenOn(true);
            playClip();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rotation is free while the clip plays; onStop locks portrait again.
        getActivity().
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideActionTitle();
        } else {
            showActionTitle();
        }
        // The spinner stays until HIDE_BUFFERING or TIMEOUT replaces it.
        progressBar.setVisibility(View.VISIBLE);
        initVideoWindowLayout();
        playClip();
    }

    /**
     * Starts playback from offset recOffset over mTime to mTime + 30 and arms the 10 s TIMEOUT,
     * which the first 'not buffering' PlayerEvent cancels.
     */
    private void playClip() {
        String gId = getCache().getGid();
        NativeAgent.getInstance().startPlayBack(gId, recOffset, mTime, mTime + 30);
        videoHandler.sendEmptyMessageDelayed(TIMEOUT, 10 * 1000);
        // Clearing isStop after the send is fine, because the handler runs on this thread only
        // after the caller returns. isEndFlags re-arms the 15 s end timer for this run.
        isStop = false;
        isEndFlags = true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout(newConfig);
    }

    /**
     * Landscape hides the title bar and turns on fullscreen and no layout limits; portrait undoes
     * both. Any other orientation value leaves the window flags unchanged but still resizes the
     * video.
     */
    private void changeLayout(Configuration newConfig) {
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideActionTitle();
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().addFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showActionTitle();
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().clearFlags(
                    WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        initVideoWindowLayout();
    }


    @SuppressLint("NewApi")
    private void initVideoWindowLayout() {
        // 计算视频窗口大小
        wmHeight = wm.getDefaultDisplay().getHeight();
        wmWidth = wm.getDefaultDisplay().getWidth();
        if (wmHeight > wmWidth) {
            mAViewHeight = wmWidth;
            mAViewWidth = wmWidth;
        } else {
            mAViewHeight = wmHeight;
            mAViewWidth = wmWidth;
        }
        setAView(mAViewWidth, mAViewHeight);
    }

    /**
     * Sizes are in pixels and apply to the container that holds the GL surface.
     */
    private void setAView(int mViewWidth, int mViewHeight) {
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) recordFullView
                .getLayoutParams();
        lp.height = mViewHeight;
        lp.width = mViewWidth;
        recordFullView.setLayoutParams(lp);
    }

    //回调回来判断视频的长度和大小
    public void onEventMainThread(VideoSizeEvent videoSize) {
        int videoHeight = videoSize.getH();
        int videoWidth = videoSize.getW();
        int transWidth = videoSize.getTranW();
        int transHeight = videoSize.getTranH();
        setAViewRecord(transWidth, transHeight, videoWidth, videoHeight);
    }

    /**
     * Pins the logo to the top right and the zoom label panel to the bottom right, each moved
     * inward by tranW and tranH plus a fixed pixel margin. The logo is 200x31 with margin 28 for
     * square video, otherwise 180x28 with margin 15 in a portrait window or 302x43 with margin 29
     * in landscape. For example, tranW 40 with square video gives rightMargin 68.
     */
    private void setAViewRecord(int tranW, int tranH, int videoWidth, int videoHeight) {
        RelativeLayout.LayoutParams selnevikLogoLp = (RelativeLayout.LayoutParams) selnevikLogo
                .getLayoutParams();

        selnevikLogoLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        if (videoWidth == videoHeight) {
            selnevikLogoLp.height = 31;
            selnevikLogoLp.width = 200;
            selnevikLogoLp.topMargin = tranH + 28;
            selnevikLogoLp.rightMargin = tranW + 28;
        } else {
            if (wmHeight > wmWidth) {
                selnevikLogoLp.height = 28;
                selnevikLogoLp.width = 180;
                selnevikLogoLp.topMargin = tranH + 15;
                selnevikLogoLp.rightMargin = tranW + 15;

            } else {
                selnevikLogoLp.height = 43;
                selnevikLogoLp.width = 302;
                selnevikLogoLp.topMargin = tranH + 29;
                selnevikLogoLp.rightMargin = tranW + 29;
            }
        }

        selnevikLogo.setLayoutParams(selnevikLogoLp);

        RelativeLayout.LayoutParams scaleRelayoutLp = (RelativeLayout.LayoutParams) scaleRelayout
                .getLayoutParams();
        scaleRelayoutLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        scaleRelayoutLp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        scaleRelayoutLp.height = 200;
        scaleRelayoutLp.width = 300;
        scaleRelayoutLp.bottomMargin = tranH + 10;
        scaleRelayoutLp.rightMargin = tranW + 10;
        scaleRelayout.setLayoutParams(scaleRelayoutLp);

    }

    // 返回Buffering事件
    public void onEvent(PlayerEvent evt) {
        // Events are ignored after PLAY_END has ended the run, until playClip clears isStop.
        if (isStop) {
            return;
        }
        Long type = evt.getBuffering();
        // Buffering 0: cancel the pending spinner and timeout, hide the spinner after 500 ms, and
        // on the first such event of the run schedule the 15 s end. Values other than 0 and 1 are
        // ignored.
        if (type == 0) {
            isBuffing = false;
            videoHandler.removeMessages(SHOW_BUFFERING);
            videoHandler.removeMessages(TIMEOUT);
            videoHandler.sendEmptyMessageDelayed(HIDE_BUFFERING, 500);
            if (isEndFlags) {
                videoHandler.sendEmptyMessageDelayed(PLAY_END, 15* 1000);//播放15秒 结束
                isEndFlags = false;
            }
        } else if (type == 1) {
            // The spinner appears only if buffering lasts 5 s; a 0 event before then removes
            // SHOW_BUFFERING.
            isBuffing = true;
            videoHandler.sendEmptyMessageDelayed(SHOW_BUFFERING, 5000);
        }
    }

    //控制双指缩放和双击复原
    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
        // The detector sees every event first so that onScroll can pan; only a true result from it
        // skips the manual handling below.
        if (detector.onTouchEvent(event))
            return true;

        int action = event.getAction();
        for (int i = 0; i < event.getPointerCount(); i++) {
            event.getX(i);
            event.getY(i);
        }
        // Two or more fingers mean zooming, which also cancels any drag.
        if (event.getPointerCount() < 2) {
            zoom_picture = false;
        } else {
            zoom_picture = true;
            Translate = false;
        }

        switch (action) {
            // Snapshot of the current pan, which onScroll offsets from.
            case MotionEvent.ACTION_DOWN:
                if (event.getPointerCount() == 1) {
                    mTempX = translationX;
                    mTempY = translationY;
                }
                break;
            // Second finger down: records the starting spacing of the pinch.
            case MotionEvent.ACTION_POINTER_2_DOWN:
                zoomDis = getDistance(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // 拖动
                if (event.getPointerCount() == 1)
                    Translate = true;
                else
                    Translate = false;

                // Each move compares the spacing with the previous move and resets zoomDis at the
                // end, so the ratio changes by 2% per move event while the fingers keep closing or
                // spreading by more than 5 px.
                if (zoom_picture && !isBuffing) { //如果是多指操作而且不是缓冲状态 开始执行缩放效果

                    int disMove = getDistance(event) - zoomDis;

                    // Shrinking multiplies by 0.98 and then clamps at 1, so the ratio never drops
                    // below 1x: 1.0 becomes 0.98 and snaps back to 1, while 1.5 becomes 1.47.
                    if (disMove < -5) { // 两指靠拢，缩小图片
                        if (currentRatio >= SCALE_MID) { //如果当前倍率不小于SCALE_MID
                            currentRatio *= 0.98F;//倍率乘以缩小的比例值
                            // The label keeps the first three characters and drops a trailing zero
                            // digit, so 1.47 shows '1.4x' and 1.02 gives '1.0' and shows '1x'.
                            String tempratio = currentRatio + "";
                            tempratio = tempratio.substring(0, 3);
                            String tempratio1 = tempratio;
                            if (tempratio1.substring(2, 3).equals("0")) {
                                tempratio1 = tempratio.substring(0, 1);
                            }

                            Scale_tv.setText(tempratio1 + "x");
                            Scale_tv.setVisibility(View.VISIBLE);
                            GLRenderer.zoom(currentRatio, 0, 0);

                            // 超出更小边界，重回1倍
                            if (currentRatio < 1) {
                                currentRatio = 1;
                                Scale_tv.setText("1x");
                                GLRenderer.zoom(currentRatio, 0, 0);
                                Scale_tv.setVisibility(View.GONE);

                            }
                        } else { //如果当前倍率小于SCALE_MID
                            currentRatio = 1;
                            Scale_tv.setText("1x");
                            Scale_tv.setVisibility(View.GONE);

                        }
                    } else if (disMove > 5) { // 两指张开，放大图片
                        // Growth continues while the ratio is below 10, so the last step can
                        // overshoot, with 9.9 becoming about 10.1.
                        if (currentRatio < SCALE_MAX) {
                            currentRatio *= 1.02F;
                            String tempratio = currentRatio + "";
                            tempratio = tempratio.substring(0, 3);
                            String tempratio1 = tempratio;
                            if (tempratio1.substring(2, 3).equals("0")) {
                                tempratio1 = tempratio.substring(0, 1);
                            }
                            // At 10 or above the first three characters look like '10.', so the
                            // label becomes '10x'.
                            if (tempratio1.endsWith(".")) {
                                tempratio1 = tempratio.substring(0, 2);
                            }
                            GLRenderer.zoom(currentRatio, 0, 0);

                            Scale_tv.setText(tempratio1 + "x");
                            Scale_tv.setVisibility(View.VISIBLE);

                        }
                    }
                    zoomDis = getDistance(event);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_POINTER_2_UP:
                break;
            case MotionEvent.ACTION_UP:
                // Two releases less than 500 ms apart reset zoom and pan unless a drag happened.
                // The pair is cleared after every second release, fast or slow, so the next tap
                // starts a new pair.
                count++;
                if (count == 1) {
                    firClick = System.currentTimeMillis();
                } else if (count == 2) {
                    secClick = System.currentTimeMillis();
                    if (secClick - firClick < 500) {
                        // 双击复原
                        if (!Translate) {
                            currentRatio = 1;
                            translationX = 0.0f;
                            translationY = 0.0f;

                            GLRenderer.zoom(currentRatio, 0, 0);
                            Scale_tv.setText("1x");
                            Scale_tv.setVisibility(View.GONE);

                        }
                    }
                    count = 0;
                    firClick = 0;
                    secClick = 0;
                }

                // Lifting the last finger ends the drag state that onScroll and the double-tap
                // check read.
                if (event.getPointerCount() == 1) //手指数目等于1
                    Translate = false;
                break;
            default:
                LOG.w("Unknown action " + action);
                break;
        }

        return true;
    }

    /**
     * Current pan in renderer units; onScroll keeps each value within plus or minus (currentRatio
     * - 1).
     */
    private float translationY = 0.0f;
    private float translationX = 0.0f;
    /**
     * True while two or more fingers are down, which blocks onScroll.
     */
    private boolean zoom_picture = false;
    private float mTmpX = 0.0f;
    private float mTmpY = 0.0f;

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                            float distanceY) {
        // Pans only with one finger, after buffering has ended, during a drag.
        if (!zoom_picture && !isBuffing && Translate) {

            // At 1x there is nothing to pan.
            if (currentRatio <= 1) {
                return false;
            }

            // An upward drag gives a positive dy and a rightward drag a positive dx. Example:
            // mAViewWidth 1080, mTempX 0 and a 270 px drag give translationX 0.5, which clamps to
            // 0.3 at ratio 1.3.
            float dy = e1.getY() - e2.getY();
            float dx = e2.getX() - e1.getX();
            // 在上次的位移基础上叠加，滑动距离按宽和高换算为2倍的位移
            translationY = mTempY + (dy / mAViewHeight) * 2;
            translationX = mTempX + (dx / mAViewWidth) * 2;

            mTmpX = mTmpY = currentRatio - 1;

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
        // Returning false leaves the gesture unreported to the detector, so onTouch still handles
        // the event.
        return false;
    }

    /**
     * Spacing of the first two pointers, cut to whole pixels: offsets of 30 and 40 give 50. With
     * fewer than two pointers, getX(1) throws IllegalArgumentException and 0 is returned.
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
    public void onStop() {
        super.onStop();
        isBuffing = true;
        alarmplayback.setKeepScreenOn(false);
        NativeAgent.getInstance().stopPlayer();//清除视频
        videoHandler.removeCallbacksAndMessages(null);
        getActivity().setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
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
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onBack() {
        ftm.popBackStack();
        return true;
    }

    @Override
    public void onDestroy() {
        // Pairs with the registration in onCreate.
        EventBusFactory.getInstance().unregister(this);
        super.onDestroy();
    }
}
