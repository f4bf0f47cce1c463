/*
 * Plays live video for the device identified by gid on a GLSurfaceView and lets the user pick a
 * view mode, toggle mirror and flip, and steer the picture through PTZ commands sent by
 * NativeAgent.avSendPTZ. onCreateView reads gid, rebuilds the host's title bar and calls initView,
 * which binds native rendering and attaches one touch listener to seven overlay panes. onResume
 * starts the player and calls updateViewDevice, which reads cached device state under keys made of
 * gid plus a suffix; each ResponseMessageEvent runs it again. In edit mode, touching a pane opens
 * an edit session for that pane's position, and later flings and pinches on it send direction and
 * zoom commands. The done button ends the session with Save, the back button and onStop end it
 * with Cancel, and onStop also stops the player.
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
import com.selnevik.selnevik.R;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.Pt180ModePopupWindow;
import com.selnevik.utils.Log;

/**
 * Acts as its own GestureDetector listener, so onDown and onFling below receive the touches that
 * the pane listener passes on. It is also the click listener for the title-bar buttons and the
 * edit, mirror and flip images.
 */
public class VideoWallDeskFragment extends SettingBaseFragment implements GestureDetector.OnGestureListener{
    private ImageButton actionBack, actionWifi, actionRightEdit;
    private TextView actionCenterTitleName;

    private static final Log LOG = Log.getLog();
    private View view;
    private FragmentManager ftm;
    /**
     * gid is the device id taken from the cache in onCreateView, and every memory-cache key is
     * built from it. priv_mode holds the raw cached string that isPrivMode is derived from.
     */
    private String gid, priv_mode;
    private RadioButton actionVideoMode;
    private ImageView selnevikLogo, mEdit, mZuoyou, mShangxia;
    private TextView mVideosetTips;
    /**
     * wmWidth and wmHeight are the screen size read in initVideoWindowLayout. The mAView pair is
     * the size given to the video container, and setAViewRecord later checks portrait against the
     * same screen size.
     */
    private int wmWidth, wmHeight, mAViewHeight, mAViewWidth;
    private GLSurfaceView glSurfaceView;
    private RelativeLayout videoFullView, videosetRLayout, mVideosetPtzRlt;
    private ProgressBar progressBar;
    /**
     * Built with this fragment as listener; the pane touch listener feeds it every event so that
     * flings can be recognised.
     */
    private GestureDetector detector = new GestureDetector(this);

    /**
     * Process-wide key/value store of device state; values are strings stored under gid plus a
     * suffix such as "video_mode" or "mirror_state".
     */
    private MemoryCache mMemoryCache;
    /**
     * Overlay panes drawn over the video in edit mode; which of them are shown depends on
     * currenMode, and the touched one decides position.
     */
    private LinearLayout  mVideoAll, mVideoUp, mVideoUpLeft,
            mVideoUpRight, mVideoDown, mVideoDownLeft, mVideoDownRight;

    /**
     * Static, so its value is shared by every instance of this fragment. onCreateView and onStop
     * clear it and onResume sets it, and the mode popup only opens while it is true.
     */
    private static boolean isPlayStatus = true;
    /**
     * True from the moment a second finger lands until a finger lifts; while set, ACTION_MOVE
     * sends zoom steps and onFling sends nothing.
     */
    private boolean zoom_picture = false;
    /**
     * Set only when the cached priv_mode is exactly "0" or "1"; any other value leaves the
     * previous state in place.
     */
    private boolean isPrivMode = false;
    protected boolean is_mic = false;
    private Pt180ModePopupWindow menuWindow;
    private String video_mode;
    /**
     * imageDraws is indexed by the video mode 0 to 5 in the same order as textStr, so a cached
     * mode outside that range would throw when used as an index.
     */
    private Drawable[] imageDraws, imageDrawsMode;
    /**
     * True while the overlay panes and the done/cancel title buttons are shown in place of the
     * normal controls.
     */
    private boolean is_edit = false;
    /**
     * Label resources in mode order, matching imageDraws index for index.
     */
    private int[] textStr = {com.module.base.R.string.pt180_birds, com.module.base.R.string.pt180_panorama, com.module.base.R.string.pt180_quad,
            com.module.base.R.string.pt180_hemisphere, com.module.base.R.string.pt180_double, com.module.base.R.string.pt180_triple};
    /**
     * Current view mode, 0 to 5, refreshed from the cached "video_mode" in updateViewDevice and at
     * the start of every click. Modes 0, 1 and 3 use the single full pane, 2 uses four quadrants,
     * 4 uses an upper and a lower pane, and 5 uses two upper panes over one lower pane.
     */
    private int currenMode = 0;
    /**
     * Either 0 or 1; a click toggles it, and updateViewDevice reloads it from the cache in modes
     * other than 2, 4 and 5.
     */
    private int mirror = 0;// 镜像
    /**
     * Either 0 or 1, kept the same way as mirror and always sent together with it.
     */
    private int flip = 0;// 翻转
    /**
     * True after an Edit command has been sent and before a Save or Cancel ends it. It decides
     * whether touching a pane sends Save before the new Edit, and whether flings send anything.
     */
    private boolean isEditPTZ = false;
    /**
     * Resource id of the most recently touched pane.
     */
    private int cur_view = 0;
    /**
     * Pane index sent as the second argument of every avSendPTZ call. Its mapping depends on the
     * mode: in mode 2, up_left is 0, up_right 1, down_left 2 and down_right 3; in mode 5, up_left
     * is 0, up_right 1 and down 2.
     */
    private int position = 0;
    /**
     * One flag per pane. True means a touch on that pane starts a new edit session. Touching a
     * pane clears its own flag and sets all the others, so repeated touches on the same pane do
     * not resend Save and Edit. Cancel, done and onStop set them all back to true.
     */
    private boolean isVideoDownRightFlags = true, isVideoAllFlags = true, isVideoUpFlags = true, isVideoUpLeftFlags = true,
            isVideoUpRightFlags = true, isVideoDownLeftFlags = true, isVideoDownFlags = true;
    /**
     * Message codes for handler; SHOW is sent with a delay so that short buffering never shows the
     * spinner.
     */
    private static final int SHOW_BUFFERING = 0;
    private static final int HIDE_BUFFERING = 1;
    /**
     * Mount type for PT180H devices, from the "mount_type" cache entry or the persisted setting;
     * it is passed to the mode popup.
     */
    private String setupMode = "";


    /**
     * One listener shared by all seven panes and told apart by view id. Its return value comes
     * from the gesture detector, and because onDown returns true the pane keeps receiving the rest
     * of the gesture.
     */
    View.OnTouchListener video_onTouchListener = new View.OnTouchListener() {
         // Position of the first finger, recorded on each ACTION_DOWN.
         int myPosX,myPosY;
         // Finger spread in pixels at the last zoom step, used as the baseline for the next step.
         int zoomDis;
     public boolean onTouch(View v, MotionEvent event) {

         int action = event.getAction();
         int id = v.getId();
         switch (action) {
             case MotionEvent.ACTION_UP:
             // Any finger lifting ends a pinch; ACTION_POINTER_UP only matches here when the
             // pointer-index bits are zero.
             case MotionEvent.ACTION_POINTER_UP:
                 zoom_picture = false;
                 break;
             case MotionEvent.ACTION_DOWN://Touch down
                 myPosX = (int)event.getX();
                 myPosY = (int)event.getY();
                 // Each case highlights the touched pane by clearing its background with resource
                 // 0, dims the visible siblings with transparent_bg and sets position. If the
                 // pane's flag is still set, any open session is saved and an Edit command opens a
                 // session for this position.
                 switch (id){
                     case R.id.video_up:
                         position = 0;
                         mVideoUp.setBackgroundResource(0);
                         mVideoDown.setBackgroundResource(R.color.transparent_bg);
                         cur_view = R.id.video_up;
                         // Example: on the first touch after onResume, isEditPTZ is false, so only
                         // Edit is sent; a later touch on another pane sends Save and then Edit.
                         if (isVideoUpFlags){
                             isVideoAllFlags =  true;
                             isVideoUpFlags = false;
                             isVideoUpLeftFlags =  true;
                             isVideoUpRightFlags =  true;
                             isVideoDownLeftFlags =  true;
                             isVideoDownRightFlags =  true;
                             isVideoDownFlags = true;
                             if (isEditPTZ){
                                 NativeAgent.avSendPTZ(0,  position,  PTZ.PtzOpt_Save, 100);
                             }
                             isEditPTZ = true;
                             NativeAgent.avSendPTZ(0,  position,  PTZ.PtzOpt_Edit, 100);
                         }
                         break;
                     case R.id.video_up_left:
                         position = 0;
                         // Mode 5 and mode 2 dim different siblings because mode 5 shows one lower
                         // pane while mode 2 shows two lower quadrants.
                         if (currenMode == 5) {
                             mVideoUpLeft.setBackgroundResource(0);
                             mVideoUpRight.setBackgroundResource(R.color.transparent_bg);
                             mVideoDown.setBackgroundResource(R.color.transparent_bg);
                         }
                         else if (currenMode == 2) {
                             mVideoUpLeft.setBackgroundResource(0);
                             mVideoUpRight.setBackgroundResource(R.color.transparent_bg);
                             mVideoDownLeft.setBackgroundResource(R.color.transparent_bg);
                             mVideoDownRight.setBackgroundResource(R.color.transparent_bg);
                         }
                         cur_view = R.id.video_up_left;
                         if (isVideoUpLeftFlags){
                             isVideoAllFlags =  true;
                             isVideoUpFlags = true;
                             isVideoUpLeftFlags =  false;
                             isVideoUpRightFlags =  true;
                             isVideoDownLeftFlags =  true;
                             isVideoDownRightFlags =  true;
                             isVideoDownFlags = true;
                             if (isEditPTZ){
                                 NativeAgent.avSendPTZ(0,  position,  PTZ.PtzOpt_Save, 100);
                             }
                             isEditPTZ = true;
                             NativeAgent.avSendPTZ(0,  position,  PTZ.PtzOpt_Edit, 100);
                         }
                         break;
                     case R.id.video_up_right:
                         // up_right is index 1 in both mode 2 and mode 5.
                         position = 1;
                         if (currenMode == 5) {
                             position = 1;
                             mVideoUpLeft.setBackgroundResource(R.color.transparent_bg);
                             mVideoUpRight.setBackgroundResource(0);
                             mVideoDown.setBackgroundResource(R.color.transparent_bg);
                         }
                         else if (currenMode == 2) {
                             position = 1;
                             mVideoUpLeft.setBackgroundResource(R.color.transparent_bg);
                             mVideoUpRight.setBackgroundResource(0);
                             mVideoDownLeft.setBackgroundResource(R.color.transparent_bg);
                             mVideoDownRight.setBackgroundResource(R.color.transparent_bg);
                         }
                         cur_view = R.id.video_up_right;
                         if (isVideoUpRightFlags){
                             isVideoAllFlags =  true;
                             isVideoUpFlags = true;
                             isVideoUpLeftFlags =  true;
                             isVideoUpRightFlags =  false;
                             isVideoDownLeftFlags =  true;
                             isVideoDownRightFlags =  true;
                             isVideoDownFlags = true;
                             if (isEditPTZ){
                                 NativeAgent.avSendPTZ(0,  position,  PTZ.PtzOpt_Save, 100);
                             }
                             isEditPTZ = true;
                             NativeAgent.avSendPTZ(0,  position,  PTZ.PtzOpt_Edit, 100);
                         }
                         break;
                     case R.id.video_down:
                         // video_down gets index 1 in mode 4, where it follows video_up, and index
                         // 2 in mode 5, after the two upper panes; in any other mode position
                         // keeps its previous value.
                         if (currenMode == 4){
                             position =  1;
                             mVideoDown.setBackgroundResource(0);
                             mVideoUp.setBackgroundResource(R.color.transparent_bg);
                         }else if (currenMode == 5){
                             position =  2;
                             mVideoDown.setBackgroundResource(0);
                             mVideoUpLeft.setBackgroundResource(R.color.transparent_bg);
                             mVideoUpRight.setBackgroundResource(R.color.transparent_bg);
                         }
                         cur_view = R.id.video_down;
                         if (isVideoDownFlags){
                             isVideoAllFlags =  true;
                             isVideoUpFlags = true;
                             isVideoUpLeftFlags =  true;
                             isVideoUpRightFlags =  true;
                             isVideoDownLeftFlags =  true;
                             isVideoDownRightFlags =  true;
                             isVideoDownFlags = false;
                             if (isEditPTZ){
                                 NativeAgent.avSendPTZ(0,  position,  PTZ.PtzOpt_Save, 100);
                             }
                             isEditPTZ = true;
                             NativeAgent.avSendPTZ(0,  position,  PTZ.PtzOpt_Edit, 100);
                         }
                         break;
                     case R.id.video_down_left:
                         // Lower-left quadrant of the mode 2 layout, index 2.
                         position =  2;
                         mVideoDownLeft.setBackgroundResource(0);
                         mVideoUpLeft.setBackgroundResource(R.color.transparent_bg);
                         mVideoUpRight.setBackgroundResource(R.color.transparent_bg);
                         mVideoDownRight.setBackgroundResource(R.color.transparent_bg);
                         cur_view = R.id.video_down_left;
                         if (isVideoDownLeftFlags){
                             isVideoAllFlags =  true;
                             isVideoUpFlags = true;
                             isVideoUpLeftFlags =  true;
                             isVideoUpRightFlags =  true;
                             isVideoDownLeftFlags =  false;
                             isVideoDownRightFlags =  true;
                             isVideoDownFlags = true;
                             if (isEditPTZ){
                                 NativeAgent.avSendPTZ(0,  position,  PTZ.PtzOpt_Save, 100);
                             }
                             isEditPTZ = true;
                             NativeAgent.avSendPTZ(0,  position,  PTZ.PtzOpt_Edit, 100);
                         }
                         break;
                     case R.id.video_down_right:
                         // Lower-right quadrant of the mode 2 layout, index 3, the highest
                         // position the panes produce.
                         position =  3;
                         mVideoDownRight.setBackgroundResource(0);
                         mVideoDownLeft.setBackgroundResource(R.color.transparent_bg);
                         mVideoUpLeft.setBackgroundResource(R.color.transparent_bg);
                         mVideoUpRight.setBackgroundResource(R.color.transparent_bg);
                         cur_view = R.id.video_down_right;
                         if (isVideoDownRightFlags){
                             isVideoAllFlags =  true;
                             isVideoUpFlags = true;
                             isVideoUpLeftFlags =  true;
                             isVideoUpRightFlags =  true;
                             isVideoDownLeftFlags =  true;
                             isVideoDownRightFlags =  false;
                             isVideoDownFlags = true;
                             if (isEditPTZ){
                                 NativeAgent.avSendPTZ(0,  position,  PTZ.PtzOpt_Save, 100);
                             }
                             isEditPTZ = true;
                             NativeAgent.avSendPTZ(0,  position,  PTZ.PtzOpt_Edit, 100);
                         }
                         break;
                     case R.id.video_all:
                         // Single full pane used by modes 0, 1 and 3; it is always position 0 and
                         // has no siblings to dim.
                         position =  0;
                         mVideoAll.setBackgroundResource(0);
                         cur_view = R.id.video_all;
                         if (isVideoAllFlags){
                             isVideoAllFlags =  false;
                             isVideoUpFlags = true;
                             isVideoUpLeftFlags =  true;
                             isVideoUpRightFlags =  true;
                             isVideoDownLeftFlags =  true;
                             isVideoDownRightFlags =  true;
                             isVideoDownFlags = true;
                             if (isEditPTZ){
                                 NativeAgent.avSendPTZ(0,  position,  PTZ.PtzOpt_Save, 100);
                             }
                             isEditPTZ = true;
                             NativeAgent.avSendPTZ(0,  position,  PTZ.PtzOpt_Edit, 100);
                         }
                         break;
                     default:
                         break;
                 }
                 break;
             case MotionEvent.ACTION_MOVE://滑动
                 // Moves only produce zoom steps once ACTION_POINTER_2_DOWN has recorded a
                 // baseline spread.
                 if (zoom_picture) {
                     int distance = getDistance(event);
                     // 5 px dead band. With zoomDis 200, a spread of 207 sends ZoomWide and moves
                     // the baseline to 207, a spread of 203 sends nothing, and a spread of 193
                     // sends ZoomTele. Because the baseline moves with each step, a long pinch
                     // sends one step for every 6 or more pixels of change.
                     if (Math.abs(distance - zoomDis) > 5) {
                         if (distance - zoomDis > 5) {
                             zoomDis = distance;
                             NativeAgent.getInstance().avSendPTZ(0,  position, PTZ.PtzOpt_ZoomWide,10);
                         } else {
                             zoomDis = distance;
                             NativeAgent.getInstance().avSendPTZ(0,  position, PTZ.PtzOpt_ZoomTele,10);
                         }

                     }
                 }
                 break;
             // getAction() is not masked here, so the pointer-index bits stay in the value, and
             // ACTION_POINTER_2_DOWN means a second finger has landed. It records the starting
             // finger spread and turns pinch zoom on.
             case MotionEvent.ACTION_POINTER_2_DOWN://多点触摸 缩放
                 zoomDis =  getDistance(event);
                 zoom_picture = true;
                 break;
             // Lifting the second finger ends the pinch.
             case MotionEvent.ACTION_POINTER_2_UP:
                 zoom_picture = false;
                 break;
             default:
                 // Actions not listed above, including pointer downs and ups that carry other
                 // index bits, are only logged.
                 LOG.w("Unknown action " + action);
         }
         return detector.onTouchEvent(event);
     }
        };
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration makes the onEventMainThread handlers below receive ResponseMessageEvent,
        // VideoSizeEvent and PlayerEvent; onDestroy unregisters.
        EventBusFactory.getInstance().register(this);// 注册EventBus
        mMemoryCache = mApp.getMemoryCache();
        Resources res =getResources();
        // Order must match textStr and the mode numbers, because updateViewDevice indexes both
        // arrays with the same mode.
        imageDraws = new Drawable[]{
                res.getDrawable(R.drawable.ic_new_pt180_image_birds_eye_sel),
                res.getDrawable(R.drawable.ic_new_pt180_image_panorama_sel),
                res.getDrawable(R.drawable.ic_new_pt180_image_quad_view_sel),
                res.getDrawable(R.drawable.ic_new_pt180_image_hemisphere_sel),
                res.getDrawable(R.drawable.ic_new_pt180_image_double_broad_sel),
                res.getDrawable(R.drawable.ic_new_pt180_image_triple_view_sel) };
        // Two icons, named for ceiling and wall/desk mounting.
        imageDrawsMode = new Drawable[]{
                res.getDrawable(R.drawable.ic_new_pt180_image_ceiling),
                res.getDrawable(R.drawable.ic_new_pt180_image_walldesk)};
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflated with a null parent, so the fragment's view is not attached to the container
        // here.
        view = inflater.inflate(R.layout.pt180h_fragment_videosetting, null);
        ftm = getActivity().getSupportFragmentManager();
        // 获取带过来的gid参数
        gid = getCache().getGid();
        LOG.i("gid=" + gid);
        // Keeps the mode popup closed until onResume has started the player.
        isPlayStatus = false;
        // 初始化actiontitle
        showActionTitle();
        // The title bar must be shown before its buttons are set up, and gid must already be read
        // because initView passes it to NativeAgent and checks it for "gw".
        initActionTitle();

        hideMainBottom();
        initView();

        return view;
    }

    @SuppressLint("ResourceAsColor")
    private void initActionTitle(){
        // 中间的标题名称
        setActionTitle();

        RelativeLayout actionBackground = (android.widget.RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        actionBackground.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));

        // 后退
        actionBack = (android.widget.ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView backTitle  = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback_leftName);
        backTitle.setTextColor(getResources().getColor(R.color.color_1C2229));
        backTitle.setOnClickListener(this);
        backTitle.setVisibility(View.VISIBLE);
        actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        actionBack.setOnClickListener(this);

        //模式
        actionVideoMode = (RadioButton) getActivity().findViewById(R.id.prv_mode);
        // The mode button is shown checked; its icon and label come from updateViewDevice.
        actionVideoMode.setChecked(true);
        actionVideoMode.setVisibility(View.VISIBLE);
        actionVideoMode.setOnClickListener(this);

        //actionWifi
        actionWifi = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_left_image2);
        actionWifi.setImageResource(R.drawable.pt180_ic_signal0);

        actionWifi.setVisibility(View.VISIBLE);
        actionWifi.setPadding(0, 10, 0, 0);
        actionWifi.setOnClickListener(this);

        // 编辑完成按钮
        actionRightEdit = (android.widget.ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        actionRightEdit.setImageResource(R.drawable.pt180h_ic_videoset_ok);
        actionRightEdit.setColorFilter(getResources().getColor(R.color.color_1C2229));
        actionRightEdit.setOnClickListener(this);
        // The done button stays hidden until edit mode is entered.
        actionRightEdit.setVisibility(View.GONE);
        is_edit = false;
    }

    @Override
    public void onResume() {
        super.onResume();
        isEditPTZ =false;
        progressBar.setVisibility(View.VISIBLE);

        NativeAgent.getInstance().startPlayer();
        NativeAgent.getInstance().setAudioMute(1);
        isPlayStatus = true;
        updateViewDevice();

    }

    /**
     * Every device response re-reads the cache, so the controls follow state changes reported by
     * the device.
     */
    public void onEventMainThread(ResponseMessageEvent event) {
        updateViewDevice();
    }

    /**
     * Applies cached device state to the controls. If "video_mode" is missing or empty, only
     * priv_mode and setupMode are updated.
     */
    private void updateViewDevice() {
        mMemoryCache.get(gid + "rssi");
        priv_mode = mMemoryCache.get(gid + "priv_mode");
        LOG.i("priv_mode==" + priv_mode);
        if (priv_mode != null) {
            if (priv_mode.equals("0")) {
                isPrivMode = false;
            } else if (priv_mode.equals("1")) {
                isPrivMode = true;
            }
        }
        video_mode = mMemoryCache.get(gid + "video_mode");
        if (SystemUtility.isPT180HDevice(gid)){
            // An empty or missing "mount_type" falls back to the value kept in the app cache.
            setupMode = mMemoryCache.get(gid + "mount_type");
            if (setupMode == null || setupMode.length() <  1) {
                setupMode = mApp.getCache()
                        .getVideSetMode(gid);
            }
        }
        if (video_mode != null && !video_mode.isEmpty()) {
            // Integer.valueOf throws NumberFormatException on a non-numeric value, and the result
            // must be 0 to 5 to index imageDraws and textStr.
            int mode = Integer.valueOf(video_mode);
            // The title icon and text are set for non-PT180H devices only.
            if (!SystemUtility.isPT180HDevice(gid)) {
                // 设置中角图标
                actionVideoMode.setCompoundDrawablesWithIntrinsicBounds(null, imageDraws[mode], null, null);
                actionVideoMode.setText(textStr[mode]);
            }
            // The pane layout is rebuilt here only when the mode actually changed while editing;
            // outside edit mode only the edit icon is reset.
            if (mode != currenMode) {
                currenMode = mode;
                if (is_edit) {
                    mEdit.setImageResource(R.drawable.ic_new_pt180_videoset_edit_pre);
                    actionRightEdit.setVisibility(View.VISIBLE);
                    actionBack.setImageResource(R.drawable.pt180h_ic_videoset_cancel);
                    videosetRLayout.setVisibility(View.GONE);
                    mVideosetTips.setVisibility(View.VISIBLE);
                    mVideoAll.setVisibility(View.VISIBLE);
                    if (currenMode == 0 || currenMode == 1 || currenMode == 3) {
                        mVideoUp.setVisibility(View.GONE);
                        mVideoDown.setVisibility(View.GONE);
                        mVideoAll.setVisibility(View.VISIBLE);
                        mVideoAll.setBackgroundResource(R.color.transparent_bg);
                    } else if (currenMode == 2) {
                        mVideoUp.setVisibility(View.VISIBLE);
                        mVideoUp.setBackgroundResource(0);
                        mVideoDown.setVisibility(View.VISIBLE);
                        mVideoDown.setBackgroundResource(0);
                        mVideoUpLeft.setVisibility(View.VISIBLE);
                        mVideoUpLeft.setBackgroundResource(R.color.transparent_bg);
                        mVideoUpRight.setVisibility(View.VISIBLE);
                        mVideoUpRight.setBackgroundResource(R.color.transparent_bg);
                        mVideoDownLeft.setVisibility(View.VISIBLE);
                        mVideoDownLeft.setBackgroundResource(R.color.transparent_bg);
                        mVideoDownRight.setVisibility(View.VISIBLE);
                        mVideoDownRight.setBackgroundResource(R.color.transparent_bg);
                    } else if (currenMode == 4) {
                        mVideoAll.setVisibility(View.VISIBLE);
                        mVideoUp.setVisibility(View.VISIBLE);
                        mVideoUp.setBackgroundResource(R.color.transparent_bg);
                        mVideoDown.setVisibility(View.VISIBLE);
                        mVideoDown.setBackgroundResource(R.color.transparent_bg);
                        mVideoUpLeft.setVisibility(View.GONE);
                        mVideoUpRight.setVisibility(View.GONE);
                        mVideoDownLeft.setVisibility(View.GONE);
                        mVideoDownRight.setVisibility(View.GONE);
                    } else if (currenMode == 5) {
                        mVideoAll.setVisibility(View.VISIBLE);
                        mVideoUp.setVisibility(View.VISIBLE);
                        mVideoUp.setBackgroundResource(0);
                        mVideoDown.setVisibility(View.VISIBLE);
                        mVideoDown.setBackgroundResource(R.color.transparent_bg);
                        mVideoUpLeft.setVisibility(View.VISIBLE);
                        mVideoUpLeft.setBackgroundResource(R.color.transparent_bg);
                        mVideoUpRight.setVisibility(View.VISIBLE);
                        mVideoUpRight.setBackgroundResource(R.color.transparent_bg);
                        mVideoDownLeft.setVisibility(View.GONE);
                        mVideoDownRight.setVisibility(View.GONE);
                    }
                } else {
                    mEdit.setImageResource(R.drawable.ic_new_pt180_videoset_edit);
                }
            }
            // Modes 0 and 3 cannot be edited, so the edit image is made unclickable and shows its
            // pressed image.
            if (mode == 0 || mode == 3) {
                mEdit.setClickable(false);
                mEdit.setImageResource(R.drawable.ic_new_pt180_videoset_edit_pre);
            } else {
                mEdit.setClickable(true);
                mEdit.setImageResource(R.drawable.ic_new_pt180_videoset_edit);
            }
            // Mirror and flip are locked in modes 2, 4 and 5. Otherwise the cached states are
            // loaded: for example, a flip_state of "1" sets flip to 1 and shows the unpressed
            // image, while 0 shows the pressed one.
            if (mode == 2 || mode ==4 || mode ==5) {
                mZuoyou.setImageResource(R.drawable.ic_new_pt180_set_videoset_zuoyou_press);
                mShangxia.setImageResource(R.drawable.ic_new_pt180_set_videoset_shangxia_press);
                mZuoyou.setClickable(false);
                mShangxia.setClickable(false);
            } else {
                String mirrorstate = mMemoryCache.get(gid+ "mirror_state");
                String flipstate = mMemoryCache.get(gid+ "flip_state");
                if (mirrorstate != null && !mirrorstate.isEmpty()) {
                    mirror = Integer.valueOf(mirrorstate);
                }
                if (flipstate != null && !flipstate.isEmpty()) {
                    flip = Integer.valueOf(flipstate);
                }
                if (flip == 1) {
                    mShangxia.setImageResource(R.drawable.ic_new_pt180_set_videoset_shangxia);
                } else {
                    mShangxia.setImageResource(R.drawable.ic_new_pt180_set_videoset_shangxia_press);
                }
                if (mirror == 1) {
                    mZuoyou.setImageResource(R.drawable.ic_new_pt180_set_videoset_zuoyou);
                } else {
                    mZuoyou.setImageResource(R.drawable.ic_new_pt180_set_videoset_zuoyou_press);
                }
                mZuoyou.setClickable(true);
                mShangxia.setClickable(true);
            }
        }

    }
    private void initView() {
        videoFullView = (RelativeLayout) view.findViewById(R.id.videoFullView);
        glSurfaceView = (GLSurfaceView) view.findViewById(R.id.pt180_glSurfaceView);
        // Attaches native rendering for this device to the GL surface; this needs gid to be set
        // already.
        NativeAgent.getInstance().initOneABView(gid, glSurfaceView);
        progressBar = (ProgressBar) view.findViewById(com.module.cloud.R.id.progressBar);
        selnevikLogo = (ImageView) view.findViewById(R.id.selnevik_logo);
        videosetRLayout = (RelativeLayout) view.findViewById(R.id.videoset_rLayout);
        mShangxia = (ImageView) view.findViewById(R.id.shangxia_image);
        mShangxia.setOnClickListener(this);
        mZuoyou = (ImageView) view.findViewById(R.id.zuoyou_image);
        mZuoyou.setOnClickListener(this);
        mEdit = (ImageView) view.findViewById(R.id.edit_image);
        mEdit.setOnClickListener(this);
        mVideosetTips = (TextView) view.findViewById(R.id.videoset_text);
        mVideoAll = (LinearLayout) view.findViewById(R.id.video_all);
        mVideoUp = (LinearLayout) view.findViewById(R.id.video_up);
        mVideoUpLeft = (LinearLayout) view.findViewById(R.id.video_up_left);
        mVideoUpRight = (LinearLayout) view.findViewById(R.id.video_up_right);
        mVideoDown = (LinearLayout) view.findViewById(R.id.video_down);
        mVideoDownLeft = (LinearLayout) view.findViewById(R.id.video_down_left);
        mVideoDownRight = (LinearLayout) view.findViewById(R.id.video_down_right);
        mVideosetPtzRlt  = (RelativeLayout) view.findViewById(R.id.videoset_ptz_rlt);
        // One listener serves every pane; it tells them apart by view id.
        mVideoAll.setOnTouchListener(video_onTouchListener);
        mVideoUp.setOnTouchListener(video_onTouchListener);
        mVideoUpLeft.setOnTouchListener(video_onTouchListener);
        mVideoUpRight.setOnTouchListener(video_onTouchListener);
        mVideoDown.setOnTouchListener(video_onTouchListener);
        mVideoDownLeft.setOnTouchListener(video_onTouchListener);
        mVideoDownRight.setOnTouchListener(video_onTouchListener);
        // Panes stay hidden until edit mode is entered from the edit image.
        mVideoUp.setVisibility(View.GONE);
        mVideoDown.setVisibility(View.GONE);
        mVideoAll.setVisibility(View.GONE);
        // Device ids that contain "gw" get no PTZ control row.
        if (gid.contains("gw")) {
            mVideosetPtzRlt.setVisibility(View.GONE);
        }
        // Sizes the video container once the views are bound, since it needs videoFullView.
        initVideoWindowLayout();
     }
    /**
     * Returns the distance in pixels between pointers 0 and 1, with each axis difference truncated
     * to int. For fingers at (100,100) and (130,140), dx is -30 and dy is -40, so the distance is
     * 50. If reading a pointer throws IllegalArgumentException, the result is 0.
     */
    private int getDistance(MotionEvent motionEvent) {
        int distance = 0;
        try {
            float x0 = motionEvent.getX(0);
            float x1 = motionEvent.getX(1);
            int x = (int) (x0 - x1);
            float y0 = motionEvent.getY(0);
            float y1 = motionEvent.getY(1);
            int y = (int) (y0 - y1);
            distance = (int)Math.sqrt(x * x + y * y);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return distance;
    }
    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

     @Override
     public void onShowPress(MotionEvent e) {

     }

     @Override
     public boolean onSingleTapUp(MotionEvent e) {

         return false;
     }

     @Override
     public void onLongPress(MotionEvent e) {

     }

    /**
     * 初始化界面layout
     */
    private void initVideoWindowLayout() {
        WindowManager wm = (WindowManager) getActivity()
                .getSystemService(Context.WINDOW_SERVICE);
        wmHeight = wm.getDefaultDisplay().getHeight();
        wmWidth = wm.getDefaultDisplay().getWidth();
        if (wmHeight >  wmWidth) { // 竖屏
            mAViewWidth = mAViewHeight = wmWidth;
            showActionTitle();
        } else { // 横屏
            mAViewHeight = wmHeight;
            mAViewWidth = wmWidth;
            hideActionTitle();
        }
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams)videoFullView.getLayoutParams();
        mParams.height = mAViewHeight;
        mParams.width = mAViewWidth;
        videoFullView.setLayoutParams(mParams);
    }

    @Override
    public void onClick(View v) {
        String modeStr = mMemoryCache.get(gid+ "video_mode");
        if (modeStr != null && !modeStr.isEmpty()) {
            currenMode = Integer.valueOf(modeStr);
        }
        switch (v.getId()) {
            case R.id.prv_mode:
                // The popup opens only while playing and outside edit mode; otherwise the click is
                // ignored. It receives the current mode and setupMode.
                if (isPlayStatus&&!is_edit){
                    menuWindow = new Pt180ModePopupWindow(getActivity(), this, v, currenMode, setupMode);
                    // 偏移
                    int[] location = new int[2];
                    // The fragment's screen position gives the vertical offset used to place the
                    // popup.
                    view.getLocationOnScreen(location);
                    menuWindow.getContentView().setBackgroundColor(getResources().getColor(R.color.pt180_title_back));
                    menuWindow.showAtLocation(view, Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0,
                            location[1]);
                    menuWindow.showAsDropDown(v);
                    break;
                }else {
                    return;
                }
            case com.module.cloud.R.id.action_menuAndback:
                // 后退
                if (is_edit) {//如果在编辑模式
                    if (isEditPTZ){
                        NativeAgent.avSendPTZ(0,  position, PTZ.PtzOpt_Cancel,0);
                    }
                    isEditPTZ = false;
                    isVideoAllFlags =  true;
                    isVideoUpFlags = true;
                    isVideoUpLeftFlags =  true;
                    isVideoUpRightFlags =  true;
                    isVideoDownLeftFlags =  true;
                    isVideoDownRightFlags =  true;
                    isVideoDownFlags = true;
                    isVideoDownRightFlags = true;
                    mEdit.setImageResource(R.drawable.ic_new_pt180_videoset_edit_pre);
                    actionRightEdit.setVisibility(View.GONE);
                    actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
                    mVideosetTips.setVisibility(View.GONE);
                    videosetRLayout.setVisibility(View.VISIBLE);
                    mVideoUp.setVisibility(View.GONE);
                    mVideoDown.setVisibility(View.GONE);
                    mVideoAll.setVisibility(View.GONE);
                    is_edit = false;
                } else {
                    ftm.popBackStack();
                    actionRightEdit.setVisibility(View.VISIBLE);
                    actionRightEdit.setColorFilter(getResources().getColor(com.module.base.R.color.white));
                }
                break;
            case com.module.cloud.R.id.action_right_right_image:

                if (isEditPTZ){
                    NativeAgent.avSendPTZ(0,  position, PTZ.PtzOpt_Save,0);
                }
                isVideoAllFlags =  true;
                isVideoUpFlags = true;
                isVideoUpLeftFlags =  true;
                isVideoUpRightFlags =  true;
                isVideoDownLeftFlags =  true;
                isVideoDownRightFlags =  true;
                isVideoDownFlags = true;
                isVideoDownRightFlags = true;
                isEditPTZ = false;
                mEdit.setImageResource(R.drawable.ic_new_pt180_videoset_edit);
                actionRightEdit.setVisibility(View.GONE);
                actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
                mVideosetTips.setVisibility(View.GONE);
                videosetRLayout.setVisibility(View.VISIBLE);
                mVideoUp.setVisibility(View.GONE);
                mVideoDown.setVisibility(View.GONE);
                mVideoAll.setVisibility(View.GONE);
                is_edit = false;
                if (mApp.APsetCamera) {
                    NewLiveVideoFragment newLiveVideoFragment = new NewLiveVideoFragment();
                    ftm.beginTransaction().replace(R.id.content_frame, newLiveVideoFragment, "LiveVideoFragmentTag").commit();
                    mApp.APsetCamera = false;
                }
                break;
            case R.id.edit_image:
                // Mode 0 has no editable layout, so the click is ignored.
                if (currenMode == 0){
                    return;
                }
                // Turning edit on builds the pane layout for the mode: modes 0, 1 and 3 show the
                // full pane, 2 the four quadrants, 4 an upper and a lower pane, and 5 two upper
                // panes over one lower pane. is_edit flips only after the layout is set.
                if (is_edit) {
                    mEdit.setImageResource(R.drawable.ic_new_pt180_videoset_edit_pre);
                    actionRightEdit.setVisibility(View.GONE);
                    mVideosetTips.setVisibility(View.GONE);
                    videosetRLayout.setVisibility(View.VISIBLE);
                } else {
                    mEdit.setImageResource(R.drawable.ic_new_pt180_videoset_edit);
                    actionRightEdit.setVisibility(View.VISIBLE);
                    actionBack.setImageResource(R.drawable.pt180h_ic_videoset_cancel);
                    actionBack.setColorFilter(getResources().getColor(R.color.color_1C2229));
                    videosetRLayout.setVisibility(View.GONE);
                    mVideosetTips.setVisibility(View.VISIBLE);
                    mVideoAll.setVisibility(View.VISIBLE);
                    if (currenMode == 0 || currenMode == 1 || currenMode == 3) {
                        mVideoUp.setVisibility(View.GONE);
                        mVideoDown.setVisibility(View.GONE);
                        mVideoAll.setVisibility(View.VISIBLE);
                        mVideoAll.setBackgroundResource(R.color.transparent_bg);
                    } else if (currenMode == 2) {
                        mVideoUp.setVisibility(View.VISIBLE);
                        mVideoUp.setBackgroundResource(0);
                        mVideoDown.setVisibility(View.VISIBLE);
                        mVideoDown.setBackgroundResource(0);
                        mVideoUpLeft.setVisibility(View.VISIBLE);
                        mVideoUpLeft.setBackgroundResource(R.color.transparent_bg);
                        mVideoUpRight.setVisibility(View.VISIBLE);
                        mVideoUpRight.setBackgroundResource(R.color.transparent_bg);
                        mVideoDownLeft.setVisibility(View.VISIBLE);
                        mVideoDownLeft.setBackgroundResource(R.color.transparent_bg);
                        mVideoDownRight.setVisibility(View.VISIBLE);
                        mVideoDownRight.setBackgroundResource(R.color.transparent_bg);
                    } else if (currenMode == 4) {
                        mVideoAll.setVisibility(View.VISIBLE);
                        mVideoUp.setVisibility(View.VISIBLE);
                        mVideoUp.setBackgroundResource(R.color.transparent_bg);
                        mVideoDown.setVisibility(View.VISIBLE);
                        mVideoDown.setBackgroundResource(R.color.transparent_bg);
                        mVideoUpLeft.setVisibility(View.GONE);
                        mVideoUpRight.setVisibility(View.GONE);
                        mVideoDownLeft.setVisibility(View.GONE);
                        mVideoDownRight.setVisibility(View.GONE);
                    } else if (currenMode == 5) {
                        mVideoAll.setVisibility(View.VISIBLE);
                        mVideoUp.setVisibility(View.VISIBLE);
                        mVideoUp.setBackgroundResource(0);
                        mVideoDown.setVisibility(View.VISIBLE);
                        mVideoDown.setBackgroundResource(R.color.transparent_bg);
                        mVideoUpLeft.setVisibility(View.VISIBLE);
                        mVideoUpLeft.setBackgroundResource(R.color.transparent_bg);
                        mVideoUpRight.setVisibility(View.VISIBLE);
                        mVideoUpRight.setBackgroundResource(R.color.transparent_bg);
                        mVideoDownLeft.setVisibility(View.GONE);
                        mVideoDownRight.setVisibility(View.GONE);
                    }
                }
                is_edit = !is_edit;
                break;
            case R.id.zuoyou_image:
                // Toggles between 0 and 1, then sends mirror and flip together so the device
                // always gets both current values.
                if (mirror == 0) {
                    mirror = 1;
                } else {
                    mirror = 0;
                }
                sendSetMirrorFlip_H(mirror, flip);
                break;
            case R.id.shangxia_image:
                // Same toggle as mirror, applied to flip.
                if (flip == 0) {
                    flip = 1;
                } else {
                    flip = 0;
                }
                sendSetMirrorFlip_H(mirror, flip);
                break;
            default:
                break;
        }


    }

     /**
      * Every reported video size moves the logo, passing the frame size and its translation
      * offsets.
      */
     public void onEventMainThread(VideoSizeEvent event) {
         int width = event.getW();
         int height = event.getH();
         int tranlateW = event.getTranW();
         int tranlateH = event.getTranH();
         setAViewRecord(tranlateW, tranlateH, width, height);
     }
     /**
      * Pins the logo to the top-right with pixel sizes and margins. A square frame uses 200x32
      * with margin 28, portrait 180x28 with margin 15, and landscape 302x43 with margin 29. The
      * translation is added, so a square frame with tranlateH 40 gets topMargin 68.
      */
     private void setAViewRecord(int tranlateW, int tranlateH, int width, int height) {
         RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) selnevikLogo.getLayoutParams();
         params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
         if (width == height) {
             params.height = 32;
             params.width = 200;
             params.topMargin = 28 + tranlateH;
             params.rightMargin = 28 + tranlateW;
         } else if (wmHeight > wmWidth) {
             params.height = 28;
             params.width = 180;
             params.topMargin = 15 + tranlateH;
             params.rightMargin = 15 + tranlateW;
         } else {
             params.height = 43;
             params.width = 302;
             params.topMargin = 29 + tranlateH;
             params.rightMargin = 29 + tranlateW;
         }
         selnevikLogo.setLayoutParams(params);
     }
     public void onEventMainThread(PlayerEvent event) {
        // Buffering 0 cancels a pending show and hides the spinner at once. Buffering 1 shows it
        // only after 5000 ms, so a stall that ends sooner never shows it.
        Long buffering = event.getBuffering();
        if(buffering == 0){
            handler.removeMessages(SHOW_BUFFERING);
            handler.sendEmptyMessage(HIDE_BUFFERING);
        } else if (buffering == 1){
            handler.sendEmptyMessageDelayed(SHOW_BUFFERING, 5000);
        }
    }
    /**
     * Created during field initialisation, so it is bound to the thread that creates the fragment,
     * and its messages run there.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
            case SHOW_BUFFERING:
                progressBar.setVisibility(View.VISIBLE);
                break;
            case HIDE_BUFFERING:
                // Hiding the spinner also reveals the logo, which onStop hides.
                selnevikLogo.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
                break;
            default:
                break;
            }
        }
    };

    @Override
     public void onStop() {
         super.onStop();
         progressBar.setVisibility(View.GONE);
         selnevikLogo.setVisibility(View.GONE);
         isPlayStatus = false;
         zoom_picture = false;
         if (isEditPTZ){
             NativeAgent.avSendPTZ(0,  position, PTZ.PtzOpt_Cancel,100);
         }
         isVideoAllFlags =  true;
         isVideoUpFlags = true;
         isVideoUpLeftFlags =  true;
         isVideoUpRightFlags =  true;
         isVideoDownLeftFlags =  true;
         isVideoDownRightFlags =  true;
         isVideoDownFlags = true;
         isVideoDownRightFlags = true;
         isEditPTZ = false;
         NativeAgent.getInstance().stopPlayer();
        handler.removeCallbacksAndMessages(null);
     }

    /**
     * Sends the chosen mode to the device, records it locally and closes the popup if one is open.
     */
    public void onModeCallBack(int mode){
        sendSetVideoMode_H(mode);
        currenMode = mode;
        if (menuWindow != null ){
            menuWindow.dismiss();
            menuWindow = null;
        }
    }
     @Override
     public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

         if (!zoom_picture) {
             if (isEditPTZ){
                 int action = 0;
                 // A fling counts only when it travels at least 120 px on one axis. If the other
                 // axis stays within ±120 the move is straight; 120 or more on both axes makes it
                 // diagonal. The deltas are start minus end, so dragging from (300,500) to
                 // (310,300) gives dy 200 and dx -10, which is Up. A leftward drag (dx of 120 or
                 // more) sends Left.
                 if (e1.getY() - e2.getY() >= 120 && e1.getX() - e2.getX() < 120 && e1.getX() - e2.getX() > -120) {
                     action = PTZ.PtzOpt_Up;
                 } else if (e1.getY() - e2.getY() <= -120 && e1.getX() - e2.getX() < 120 && e1.getX() - e2.getX() > -120) {
                     action = PTZ.PtzOpt_Down;
                 } else if (e1.getX() - e2.getX() >= 120 && e1.getY() - e2.getY() < 120 && e1.getY() - e2.getY() > -120) {
                     action = PTZ.PtzOpt_Left;
                 } else if (e1.getX() - e2.getX() <= -120 && e1.getY() - e2.getY() < 120 && e1.getY() - e2.getY() > -120) {
                     action = PTZ.PtzOpt_Right;
                 } else if (e1.getY() - e2.getY() >= 120 && e1.getX() - e2.getX() >= 120) {
                     action = PTZ.PtzOpt_LeftUp;
                 } else if (e1.getY() - e2.getY() <= -120 && e1.getX() - e2.getX() <= -120) {
                     action = PTZ.PtzOpt_RightDown;
                 } else if (e1.getX() - e2.getX() >= 120 && e1.getY() - e2.getY() <= -120) {
                     action = PTZ.PtzOpt_LeftDown;
                 } else if (e1.getX() - e2.getX() <= -120 && e1.getY() - e2.getY() >= 120) {
                     action = PTZ.PtzOpt_RightUp;
                 }
                float dx = e1.getX() - e2.getX();
                float dy = e1.getY() - e2.getY();
                 int speed = (int) Math.sqrt(dx * dx + dy * dy) / 10;
                 // Mode 1 passes only Up and Down to the device. If no direction matched, action
                 // stays 0, which equals PtzOpt_Stop, and in the other modes that value is sent.
                 if (currenMode == 1)  {
                     if (action == PTZ.PtzOpt_Down || action == PTZ.PtzOpt_Up) {
                         NativeAgent.avSendPTZ(0,  position, action, 100);
                     }
                 }else {
                     NativeAgent.avSendPTZ(0,  position, action, 100);
                 }
             }
         }

         return false;
     }
     /**
      * Matches the registration in onCreate, so no events reach the fragment after it is
      * destroyed.
      */
     @Override
     public void onDestroy() {
         super.onDestroy();
        EventBusFactory.getInstance().unregister(this);// 注销EventBus
     }
     /**
      * Receives EventMessage posts and does nothing with them.
      */
     public void onEvent(EventMessage event) {
     }

    @Override
     public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
             float distanceY) {

         return false;
     }
     /**
      * Operation codes passed as the third argument of avSendPTZ. Edit, Save and Cancel open and
      * close a pane session, the eight directional codes come from onFling, and ZoomWide and
      * ZoomTele come from pinch moves.
      */
     public class PTZ {
         public static final int PtzOpt_Stop = 0;
         public static final int PtzOpt_Edit = 0x101;
         public static final int PtzOpt_Save = 0x102;
         public static final int PtzOpt_Cancel = 0x103;
         public static final int PtzOpt_LeftUp = 0x01;
         public static final int PtzOpt_Up = 0x02;
         public static final int PtzOpt_RightUp = 0x03;
         public static final int PtzOpt_Left = 0x04;
         public static final int PtzOpt_Right = 0x05;
         public static final int PtzOpt_LeftDown = 0x06;
         public static final int PtzOpt_Down = 0x07;
         public static final int PtzOpt_RightDown = 0x08;
         public static final int PtzOpt_ZoomWide = 0x09;
         public static final int PtzOpt_ZoomTele = 0x0a;
     }

}
