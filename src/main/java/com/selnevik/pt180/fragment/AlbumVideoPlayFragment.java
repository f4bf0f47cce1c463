/*
 * Plays the clips of a list of album records in a full-width player. It starts at the index given
 * to the constructor and builds each clip's path by replacing the last three characters of the
 * record path with "mp4". A thumbnail of each clip gives the width-to-height ratio that sizes the
 * player for the current orientation. The prepared callback picks the seek bar unit (seconds,
 * minutes or hours) from the duration and starts playback. A runnable on the shared handler then
 * refreshes the time labels and both seek bars once a second while isStart is true. Completion
 * advances to the next record, and a long horizontal swipe moves one record either way.
 */
package com.selnevik.pt180.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.ContextCompat;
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
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnevik.activity.PT180MainActivity;
import com.selnevik.custom.fullvideoview.FullVideoView;
import com.selnevik.custom.fullvideoview.VideoListBean;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * The lint suppressions cover the constructor that takes arguments and the touch listener, which
 * does not call performClick.
 */
@SuppressLint({"ClickableViewAccessibility", "ValidFragment"})
public class AlbumVideoPlayFragment extends AlbumBaseModeFragment implements View.OnTouchListener, GestureDetector.OnGestureListener, View.OnClickListener {
    private static final Log LOG = Log.getLog();
    // Message code that makes the handler reload the current path through setVideo; handleMessage
    // compares it with msg.what, so it must differ from RESET_VALUE.
    private static final int handKey = 0x7b;

    private TextView seekTime;
    private TextView stopTime;

    private SeekBar mSeekBar;
    private SeekBar mSeekBar_play;
    // Clip duration in milliseconds. It is raised to at least 1000 only after the seek scale is
    // chosen, and both the refresh runnable and the seek release clamp positions to it.
    private long mVideo_total_length;
    // Last playback position in milliseconds read by the refresh runnable, clamped to the total
    // length.
    private long mVideo_current_length;

    private FragmentManager ftm;
    private View v;

    // 音量
    private AudioManager mAudioManager;
    // 最大音量
    private int mMaxVolume;
    // 当前音量
    private int mVolume = -1;
    // 当前亮度
    private float mBrightness = -1f;
    // 屏幕高
    private int height;
    // 屏幕宽
    private int width;
    // 对比的手指滑动的初始值x，y
    private float downX = 0f;
    private float downY = 0f;
    private float moveY = 0f;
    private float moveX = 0f;
    // 记录上一次的滑动值x,y
    private float OldMoveX = 0f;
    private float OldMoveY = 0f;
    // 滑动次数统计，音量每两次调节一次
    private int evens = 0;

    //视频播放视图
    private FullVideoView mFullVideoView;
    private ImageView mVideoViewImage;
    //横屏状态
    private boolean isVH = true;
    //手势状态-播放视频
    private boolean isVideo = false;
    //手势状态-声音控制
    private boolean isVoice = false;
    //手势状态-亮度
    private boolean isBright = false;
    //视频按钮状态
    private boolean isStart = false;
    //手势识别
    private GestureDetector detector = new GestureDetector(this);
    //视频参数类
    private VideoListBean bean;
    //视频地址
    private String mUrl = "";
    //视频父容器
    private RelativeLayout mWMvideoView;
    //视频宽高，背景宽高
    private int mVideoWidth, mVideoHeight, mVideoViewWidth, mVideoViewHeight;
    //屏幕宽高
    private int wmWidth, wmHeight;
    //视频缩略图宽高，和比例
    private int bWidth, bHeight;
    // Thumbnail width divided by height, e.g. 1280x720 gives about 1.78; initVideoWindowLayout
    // divides or multiplies a window side by it, so startVideo or startNextVideo must set it
    // before any layout.
    private float ratio;
    //窗口管理器
    private WindowManager wm;
    //logo
    private RelativeLayout selnevikLogo;
    //默认时间小时设置
    private int length = 60;
    // Unit of one seek bar step: 0 for seconds, 1 for minutes, 2 for hours. onProgressChanged and
    // the runnable must use the same unit so that a dragged value and a refreshed value mean the
    // same time.
    private int hour_precision = 0;
    // Current position expressed in seek bar steps, recomputed on each refresh tick.
    private int progress_stride = 0;
    // One day in seconds (86400); a duration above it switches the bars to minute steps.
    private static int hour_length_max = 24 * 60 * 60;
    // Ten days in seconds (864000); a duration above it switches the bars to hour steps, e.g. an
    // 11-day clip of 950400 s gets a max of 264.
    private static int day_length_max = 10 * 24 * 60 * 60;
    // Timestamps of the most recent touch down and up on the video, recorded in onTouch.
    private long actionDown = 0;
    private long actionUp = 0;

    private TextView txt_current_time;
    private TextView txt_current_time_play;
    private TextView txt_max_time_play;
    private TextView txt_max_time;
    // Seek target in milliseconds, built by onProgressChanged from the step value and applied when
    // the drag ends.
    protected long mSeekLength = 0;
    // Message code that clears isChangeVideo, closing the swipe debounce window opened in
    // onVideoSpeed.
    private static final int RESET_VALUE = 100;
    //视频播放按钮状态
    private ImageButton img_start;
    private ImageButton img_start_play;
    // Set by a user pause so that startPlay resumes instead of redoing the setup; completion
    // clears it so the next start runs the full setup again.
    private boolean isStop = false;
    //横屏状态下，控制按钮布局
    private RelativeLayout video_relative_play;
    // Portrait control bar, shown only in portrait; video_relative_play is its landscape
    // counterpart.
    private RelativeLayout video_relative_buttom;
    private RelativeLayout shareanddel;
    // Centre overlay with a direction icon and the seek time, shown while a seek bar is dragged
    // and hidden on release, on finger up and on completion.
    private LinearLayout linearLayoutCenterSeed;

    // Whether the landscape overlay bar is currently shown; taps toggle it only while isVH is
    // true.
    private boolean isCross_screen = true;
    private ImageView img_center_speed;
    private TextView actionTitle;
    private ImageView del_btn;
    // Count used only for the first title; later titles use listHash.size().
    private int listSize;

    // Shared by both seek bars, so dragging either one drives the same seek target, the same
    // labels and the same overlay.
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // The target is clamped into 0 to duration before seekTo, which takes an int, so the
            // long value is cast here.
            if (mSeekLength >= mVideo_total_length) {
                mSeekLength = mVideo_total_length;
            } else if (mSeekLength <= 0) {
                mSeekLength = 0;
            }
            mSeekBar.setClickable(true);
            mSeekBar_play.setClickable(true);
            mFullVideoView.seekTo((int) mSeekLength);
            // Restarts the refresh at once, which onStartTrackingTouch stopped so that ticks would
            // not move the thumb under the finger.
            handler.postDelayed(runnable, 0);
            linearLayoutCenterSeed.setVisibility(View.GONE);
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            linearLayoutCenterSeed.setVisibility(View.VISIBLE);
            handler.removeCallbacks(runnable);
            // Resets the direction reference, so the first change of a drag shows the forward icon
            // whenever its progress is above 0.
            startProgress = 0;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Only user drags become a target; the setProgress calls from the runnable and the
            // prepared callback pass fromUser false and leave mSeekLength alone.
            if (fromUser) {
                LOG.i("progress=" + progress);
                // Example: with minute steps, progress 90 gives 90*1000*60 = 5400000 ms, which
                // seekTime shows as 01:30:00.
                if (hour_precision == 1) {
                    mSeekLength = progress * 1000 * 60;
                } else if (hour_precision == 2) {
                    mSeekLength = progress * 1000 * 60 * 60;
                } else if (hour_precision == 0) {
                    mSeekLength = progress * 1000;
                }

                // Compares with the previous drag value to choose the forward or backward icon.
                if (progress - startProgress > 0) {
                    img_center_speed.setImageResource(R.drawable.pt180_ic_replay_speed);
                } else {
                    img_center_speed.setImageResource(R.drawable.pt180_ic_repaly_retreat);
                }

                seekTime.setText(length2Htime(mSeekLength));
                startProgress = progress;
            }
        }
    };

    // Progress value seen at the previous drag event; it is the reference for the direction icon.
    private int startProgress;
    // Index into listHash of the loaded clip; swipe and completion handling keep it within 0 to
    // size-1.
    private int position;
    private ArrayList<AlbumRecord> listHash;

    // Keeps the list, the start index and the count; nothing is loaded until onCreateView.
    public AlbumVideoPlayFragment(ArrayList<AlbumRecord> listHash, int position, int listSize) {
        this.listHash = listHash;
        this.position = position;
        this.listSize = listSize;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // System services are read before initView, because setVoiceNum clamps to mMaxVolume and
        // the layout code reads the display through wm.
        ftm = getActivity().getSupportFragmentManager();
        v = inflater.inflate(R.layout.pt180_fragment_albumvideoplay, null);
        wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        // 获取系统最大音量
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        //初始化标题栏
        initActionTitle();
        // 初始化VideoView
        initView();
        // 更新界面
        hideMainBottom();
        // initActionTitle runs before initView so that actionTitle is already set when the
        // completion and swipe handlers update the "n/total" title.
        return v;
    }

    // Finds every view, loads the first clip and registers the player callbacks. startVideo must
    // run before changeLayout, because the sizing divides and multiplies by the ratio taken from
    // the thumbnail.
    private void initView() {
        ImageView playshare_btn = (ImageView) v.findViewById(R.id.playshare_btn);
        playshare_btn.setOnClickListener(this);

        img_start = (ImageButton) v.findViewById(R.id.video_start);
        video_relative_play = (RelativeLayout) v.findViewById(R.id.videorelativebuttom1);
        video_relative_play.setVisibility(View.GONE);
        img_start_play = (ImageButton) v.findViewById(R.id.videostart1);
        img_start_play.setOnClickListener(this);

        txt_current_time_play = (TextView) v.findViewById(R.id.videotxtcurrenttime1);
        txt_max_time_play = (TextView) v.findViewById(R.id.videotxtmaxtime1);
        mSeekBar_play = (SeekBar) v.findViewById(R.id.seekbar1);

        txt_current_time = (TextView) v.findViewById(R.id.video_txt_current_time);
        txt_max_time = (TextView) v.findViewById(R.id.video_txt_max_time);
        mSeekBar = (SeekBar) v.findViewById(R.id.seekbar);
        img_center_speed = (ImageView) v.findViewById(R.id.video_img_center_speed);
        video_relative_buttom = (RelativeLayout) v.findViewById(R.id.video_relative_buttom);
        shareanddel = (RelativeLayout) v.findViewById(R.id.shareanddel);
        mWMvideoView = (RelativeLayout) v.findViewById(R.id.mWMvideoView);
        mWMvideoView.setOnClickListener(this);

        mFullVideoView = (FullVideoView) v.findViewById(R.id.video_VideoView);
        mVideoViewImage = (ImageView) v.findViewById(R.id.video_img);
        linearLayoutCenterSeed = (LinearLayout) v.findViewById(R.id.linearLayout_center_speed);
        seekTime = (TextView) v.findViewById(R.id.seekTime);
        stopTime = (TextView) v.findViewById(R.id.stopTime);

        shareanddel.setVisibility(View.VISIBLE);

        mFullVideoView.setOnTouchListener(this);
        mFullVideoView.requestFocus();

        // Display size in pixels at creation; width is the divisor that turns swipe distance into
        // a fraction of the screen in onScroll.
        width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        height = getActivity().getWindowManager().getDefaultDisplay().getHeight();

        selnevikLogo = (RelativeLayout) v.findViewById(R.id.selnevik_logo);

        del_btn = (ImageView) v.findViewById(R.id.del_btn);
        del_btn.setOnClickListener(this);

        // Example: a record path ending in ".xyz" becomes the same path ending in ".mp4".
        // Precondition: the path has at least three characters, or subSequence gets a negative
        // end.
        mUrl = listHash.get(position).getFilePath();
        mUrl = mUrl.subSequence(0, mUrl.length() - 3) + "mp4";
        bean = new VideoListBean();
        startVideo(mUrl);

        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mSeekBar_play.setOnSeekBarChangeListener(onSeekBarChangeListener);

        img_start.setOnClickListener(this);
        //设置屏幕显示
        changeLayout(getResources().getConfiguration());

        // Replaces the listener set on this container earlier in the method, so container taps
        // only toggle the landscape overlay and never reach onClick's switch.
        mWMvideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In portrait the overlay stays hidden, so a tap does nothing.
                if (!isVH) {
                    return;
                }
                isCross_screen = !isCross_screen;
                if (isCross_screen) {
                    video_relative_play.setVisibility(View.VISIBLE);
                } else {
                    video_relative_play.setVisibility(View.GONE);
                }
            }
        });

        mFullVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {

            @Override
            public void onPrepared(MediaPlayer mp) {
                // The duration is read here and again from the view below; the second value is the
                // one the scale and labels use.
                mVideo_total_length = mp.getDuration();
                isStart = true;
                img_start.setImageResource(R.drawable.pt180_ic_24hour_stop);
                img_start_play.setImageResource(R.drawable.pt180_ic_24hour_stop);
                mVideoViewImage.setVisibility(View.GONE);
                mSeekBar.setClickable(true);
                mSeekBar_play.setClickable(true);

                mVideo_total_length = mFullVideoView.getDuration();
                // Whole seconds. Example: 95000 ms gives 95, which is not above one day, so
                // precision is 0 and both bars get max 95, one step per second.
                int hour_lenth = (int) (mVideo_total_length / 1000);
                LOG.i("LiveVideo hour_lenth value = " + hour_lenth);
                if (hour_lenth > day_length_max) {
                    hour_precision = 2;
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = hour_lenth / (60 * 60);
                } else if (hour_lenth > hour_length_max) {
                    hour_precision = 1;
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);

                    length = hour_lenth / 60;
                } else {
                    hour_precision = 0;
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = hour_lenth;
                }


                // A clip under one second gives hour_lenth 0 and length 0, so the bars fall back
                // to max 60 instead of an empty range.
                if (hour_lenth > 0) {
                    mSeekBar.setMax(length);
                    mSeekBar_play.setMax(length);
                } else {
                    mSeekBar.setMax(60);
                    mSeekBar_play.setMax(60);
                }


                // The floor of 1000 ms applies only after the scale is fixed, so labels show at
                // least 00:01 and the runnable's clamp has a bound above zero.
                if (mVideo_total_length < 1000) {
                    mVideo_total_length = 1000;
                }
                txt_max_time.setText(length2time(mVideo_total_length));
                txt_max_time_play.setText(length2time(mVideo_total_length));
                // The overlay always shows hours, e.g. " / 00:01:35".
                stopTime.setText(" / " + length2Htime(mVideo_total_length));
                // postAtTime with uptime 0 is already in the past, so the runnable runs on the
                // handler's next turn and then reschedules itself.
                mFullVideoView.start();
                //开始刷新播放进度
                handler.postAtTime(runnable, 0);
            }
        });
        mFullVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                // Completion disables the bars and clears both flags, so the next press of a start
                // button takes startPlay's full-setup branch.
                mSeekBar.setClickable(false);
                mSeekBar_play.setClickable(false);
                isStop = false;
                isStart = false;
                txt_current_time.setText(length2time(mVideo_total_length));
                txt_current_time_play.setText(length2time(mVideo_total_length));
                seekTime.setText(length2Htime(mVideo_total_length));
                // Pins both bars at their max so they show the end of the clip.
                mSeekBar.setProgress(length);
                mSeekBar_play.setProgress(length);
                linearLayoutCenterSeed.setVisibility(View.GONE);
                img_start.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
                img_start_play.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
                // Auto-advance loads the next record only while one remains; past the end,
                // position is set back to the last index and playback stays stopped.
                position = position + 1;
                if (position < listHash.size()) {
                    mUrl = listHash.get(position).getFilePath();
                    mUrl = mUrl.subSequence(0, mUrl.length() - 3) + "mp4";
                    // startNextVideo only hands the new path to the view and resizes it; nothing
                    // in this callback calls start.
                    startNextVideo(mUrl);
                    actionTitle.setText((position + 1) + "/" + listHash.size());
                } else {
                    position = listHash.size() - 1;
                }
            }
        });
    }

    //初始化video显示
    private void startNextVideo(String path) {
        // The name is a fixed string; the path is what setVideo loads.
        bean.setVideo_name("1.mp4");
        bean.setVideo_path(path);
        // 获取视频缩略图
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
                MediaStore.Images.Thumbnails.MINI_KIND);
        // Without a thumbnail, neither the ratio nor the loaded clip changes, so the view keeps
        // the previous clip although bean already holds the new path.
        if (bitmap == null)
            return;
        bWidth = bitmap.getWidth();
        bHeight = bitmap.getHeight();
        ratio = (float) bWidth / (float) bHeight;//播放比例

        // Resizes with the window size stored by the last changeLayout, because the new clip's
        // ratio can differ from the previous one.
        setVideo();
        initVideoWindowLayout(wmHeight, wmWidth);
    }

    //初始化video显示
    private void startVideo(String path) {
        // Same steps as startNextVideo without the resize; initView calls changeLayout afterwards,
        // and that call does the sizing.
        bean.setVideo_name("1.mp4");
        bean.setVideo_path(path);
        // 获取视频缩略图
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path,
                MediaStore.Images.Thumbnails.MINI_KIND);
        if (bitmap == null)
            return;
        bWidth = bitmap.getWidth();
        bHeight = bitmap.getHeight();
        ratio = (float) bWidth / (float) bHeight;//播放比例

        setVideo();
    }

    // Takes over the activity's shared title bar: colours, a back button routed to onClick, and a
    // 1-based "n/total" title, e.g. position 0 of 5 shows "1/5"; onDestroy hides the title again.
    private void initActionTitle() {
        setActionTitle();
        RelativeLayout title_rl = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        title_rl.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        ImageButton imgbtn_left = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView txtactby = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback_leftName);
        txtactby.setTextColor(getResources().getColor(R.color.color_1C2229));
        txtactby.setOnClickListener(this);
        txtactby.setVisibility(View.VISIBLE);
        imgbtn_left.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        imgbtn_left.setOnClickListener(this);
        imgbtn_left.setVisibility(View.VISIBLE);
        txtactby.setText("");

        actionTitle = ((TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name));
        actionTitle.setText((position + 1) + "/" + listSize);
        actionTitle.setVisibility(View.VISIBLE);
        actionTitle.setTextColor(getResources().getColor(R.color.color_1C2229));
        imgbtn_left.setOnClickListener(this);
    }

    @Override
    public boolean onBack() {
        // Restores the title bar hidden in landscape, then asks the main activity to switch
        // fragments; it returns true in every case.
        showActionTitle();
        ((PT180MainActivity) mContext).startFragment(2, 5);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case com.module.cloud.R.id.action_menuAndback:
                onBack();
                break;
            case R.id.del_btn:
                delVideo();
                break;
            // Share first pauses a playing clip, with the same steps as startPlay's pause branch,
            // and then shares the current mp4 path.
            case R.id.playshare_btn:
                if (mUrl != null && mUrl.length() != 0) {
                    if (isStart) {
                        isStart = false;
                        isStop = true;
                        mFullVideoView.pause();
                        handler.removeCallbacks(runnable);
                        img_start.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
                        img_start_play.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
                    }
                    shareSingleImage(mUrl, SHARE_TYPE_VODE);
                }
                break;
            // The portrait and landscape start buttons both toggle through startPlay.
            case R.id.video_start:
            case R.id.videostart1:
                startPlay();
                break;
            default:
                break;
        }
    }

    // Toggles between pause and play and keeps both buttons' icons in step with isStart.
    private void startPlay() {
        if (isStart) {
            isStart = false;
            isStop = true;
            mFullVideoView.pause();
            handler.removeCallbacks(runnable);
            img_start.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
            img_start_play.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
        } else {
            isStart = true;
            img_start.setImageResource(R.drawable.pt180_ic_24hour_stop);
            img_start_play.setImageResource(R.drawable.pt180_ic_24hour_stop);
            // isStop separates resuming after a user pause from a fresh start; a fresh start
            // repeats the prepared callback's setup because completion reset the bars and flags.
            if (isStop) {
                handler.postDelayed(runnable, 0);
                mFullVideoView.start();
            } else {
                mVideoViewImage.setVisibility(View.GONE);
                mSeekBar.setClickable(true);
                mSeekBar_play.setClickable(true);

                mVideo_total_length = mFullVideoView.getDuration();
                int hour_lenth = (int) (mVideo_total_length / 1000);
                LOG.i("LiveVideo hour_lenth value = " + hour_lenth);
                if (hour_lenth > day_length_max) {
                    hour_precision = 2;
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = hour_lenth / (60 * 60);
                } else if (hour_lenth > hour_length_max) {
                    hour_precision = 1;
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);

                    length = hour_lenth / 60;
                } else {
                    hour_precision = 0;
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = hour_lenth;
                }

                if (hour_lenth > 0) {
                    mSeekBar.setMax(length);
                    mSeekBar_play.setMax(length);
                } else {
                    mSeekBar.setMax(60);
                    mSeekBar_play.setMax(60);
                }

                if (mVideo_total_length < 1000) {
                    mVideo_total_length = 1000;
                }
                txt_max_time.setText(length2time(mVideo_total_length));
                txt_max_time_play.setText(length2time(mVideo_total_length));
                stopTime.setText(" / " + length2Htime(mVideo_total_length));
                mFullVideoView.start();
                //开始刷新播放进度
                handler.postAtTime(runnable, 0);

            }
        }
    }

    private void delVideo() {
        // While isStart is true, startPlay takes its pause branch, so the clip stays paused during
        // the dialog.
        if (mFullVideoView != null && isStart) {
            startPlay();
        }

        final Dialog build = new Dialog(getActivity(),R.style.dialog);
        build.show();
        Window window = build.getWindow();
        // The dialog fills the window over a translucent dark background.
        window.getDecorView().setBackgroundColor(ContextCompat.getColor(getContext(), R.color.color_a0000000));
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.db20_dialog_custom);
        TextView remind_text = (TextView) build.findViewById(R.id.remind_text);
        remind_text.setText(com.module.base.R.string.pt180_archive_album_video_delete_one);
        TextView content_text = (TextView) build.findViewById(R.id.content_text);
        content_text.setText(com.module.base.R.string.db20_delete_describe);
        Button cancel = (Button) build.findViewById(R.id.custom_dialog_cancel);
        Button ok = (Button) build.findViewById(R.id.custom_dialog_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
                // Cancel and a back-press cancel both resume playback whenever nothing is playing.
                if (mFullVideoView != null && !isStart) {
                    startPlay();
                }
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes the mp4 and the sibling path ending in "png", e.g. "a/b.mp4" and
                // "a/b.png"; the length check keeps subSequence's end index above zero.
                if (mUrl != null && mUrl.length() > 3) {
                    File f = new File(mUrl);
                    deleteFile(f);
                    String pngUrl = mUrl.subSequence(0, mUrl.length() - 3) + "png";
                    f = new File(pngUrl);
                    deleteFile(f);
                }
                // Leaves the player whether or not the files existed.
                onBack();
                build.dismiss();
            }
        });
        build.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (mFullVideoView != null && !isStart) {
                    startPlay();
                }
            }
        });
    }

    // Does nothing for a missing path. A plain file is removed by the first delete call; for a
    // directory only the second call runs, and File.delete removes a directory only when it is
    // empty.
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            }
            file.delete();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Lets the activity rotate while the player is shown; onStop forces portrait again.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-applies the controls and sizes for the new orientation.
        changeLayout(newConfig);
    }

    private void changeLayout(Configuration newConfig) {
        // The size read at call time is kept in wmHeight and wmWidth for startNextVideo.
        wmHeight = wm.getDefaultDisplay().getHeight();
        wmWidth = wm.getDefaultDisplay().getWidth();

        // 竖屏会有横屏的转换
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape hides the title, the portrait bar and the share/delete row, shows the
            // overlay bar, and lets the window go fullscreen and extend past the screen
            // decorations.
            hideActionTitle();
            isVH = true;
            video_relative_buttom.setVisibility(View.GONE);
            video_relative_play.setVisibility(View.VISIBLE);
            shareanddel.setVisibility(View.GONE);

            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // Portrait reverses each of those steps and clears the fullscreen and no-limits flags.
            showActionTitle();
            isVH = false;
            video_relative_buttom.setVisibility(View.VISIBLE);
            video_relative_play.setVisibility(View.GONE);
            shareanddel.setVisibility(View.VISIBLE);

            WindowManager.LayoutParams attr = getActivity().getWindow().getAttributes();
            attr.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attr);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }

        if (mFullVideoView != null) {
            initVideoWindowLayout(wmHeight, wmWidth);
        }
    }

    //	设置视频背景
    private void initVideoWindowLayout(int windowHeight, int windowWidth) {


        // Example in portrait at 1080x1920 with ratio 1.78: the container is 1080x1080 and the
        // video 1080 wide by 607 tall. In landscape at 1920x1080, the container fills the window
        // and the video is 1080*1.78, about 1920, wide.
        if (windowHeight > windowWidth) {//竖屏播放
            mVideoViewWidth = windowWidth;
            mVideoViewHeight = windowWidth;

            mVideoWidth = windowWidth;
            mVideoHeight = (int) (windowWidth / ratio);

        } else {//横屏播放
            mVideoViewHeight = windowHeight;
            mVideoViewWidth = windowWidth;

            mVideoWidth = (int) (windowHeight * ratio);
            mVideoHeight = windowHeight;
        }

        setAView(mVideoViewWidth, mVideoViewHeight, mVideoWidth, mVideoHeight);


    }

    // Applies the container and video sizes, then pins the logo to the video's top-right corner
    // inside the container.
    private void setAView(int wmW, int wmH, int mW, int mH) {
        RelativeLayout.LayoutParams Aparams = (RelativeLayout.LayoutParams) mWMvideoView.getLayoutParams();
        Aparams.height = wmH;
        Aparams.width = wmW;
        mWMvideoView.setLayoutParams(Aparams);

        RelativeLayout.LayoutParams Bparams = (RelativeLayout.LayoutParams) mFullVideoView.getLayoutParams();
        Bparams.height = mH;
        Bparams.width = mW;
        mFullVideoView.setLayoutParams(Bparams);

        RelativeLayout.LayoutParams smalls = (RelativeLayout.LayoutParams) selnevikLogo.getLayoutParams();
        smalls.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // The logo box is a fixed size in pixels, whatever the density.
        smalls.height = 300;
        smalls.width = 700;
        // Example: a 1080x1080 container holding a 607-tall video gives a topMargin of
        // (1080-607)/2 = 236 px plus 2 dp. A video wider than the container gives a negative gap,
        // so rightMargin is floored at 0.
        smalls.topMargin = (wmH - mH) / 2 + dip2px(getActivity(), 2);
        int mRightMargin = (wmW - mW) / 2;
        smalls.rightMargin = mRightMargin <= 0 ? 0 : mRightMargin;
        selnevikLogo.setLayoutParams(smalls);
        selnevikLogo.setVisibility(View.VISIBLE);

    }

    // Converts dp to pixels, rounding to the nearest pixel: at density 2.75, 2 dp is 5.5 + 0.5,
    // which truncates to 6 px.
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }


    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only the timing and the overlay hiding happen here; the detector decides the result, and
        // onDown returning true keeps the gesture stream coming.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDown = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                actionUp = System.currentTimeMillis();
                linearLayoutCenterSeed.setVisibility(View.GONE);
                break;
        }
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean onDown(MotionEvent e) {

        // Every touch down in landscape toggles the overlay, including the start of a swipe.
        if (isVH) {
            isCross_screen = !isCross_screen;
            if (isCross_screen) {
                video_relative_play.setVisibility(View.VISIBLE);
            } else {
                video_relative_play.setVisibility(View.GONE);
            }
        }

        return true;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {


        // e1 is the gesture's down event and e2 the latest move, so the distances below are totals
        // from the start of the gesture, not per-event deltas.
        downX = e1.getX();
        downY = e1.getY();
        moveX = e2.getX();
        moveY = e2.getY();
        // OldMoveX always equals the down x; OldMoveY is set only when that x is exactly 0.
        OldMoveX = downX;
        if (OldMoveX == 0) {
            OldMoveY = downY;
        }

        // A clip switch needs a mainly horizontal drag, no volume or brightness gesture in
        // progress, and a playing clip.
        if (Math.abs(moveY - downY) < Math.abs(moveX - downX)
                && !isVoice && !isBright && isStart) {// 滑动值判断，视频播放
            // It takes more than 150 px of horizontal travel; after that, each further scroll
            // event calls onVideoSpeed, whose debounce lets only the first through. Example: on a
            // 1080 px screen, a 300 px left drag passes about -0.28, which moves to the next
            // record.
            if (Math.abs(OldMoveX - moveX) > 150) {
                handler.removeCallbacks(runnable);
                LOG.e("oldMOvex == " + OldMoveX + "...moveX = " + moveX);
                onVideoSpeed((moveX - OldMoveX) / width);
            }
            isVideo = true;
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    /**
     * 滑动结束重置滑动参数值
     */
    private void endGesture() {
        // Clears the gesture flags and the stored scroll origin, disables both bars and hides the
        // centre overlay.
        isVideo = false;
        isVoice = false;
        isBright = false;

        OldMoveX = 0f;
        OldMoveY = 0f;

        mSeekBar.setClickable(false);
        mSeekBar_play.setClickable(false);
        linearLayoutCenterSeed.setVisibility(View.GONE);
    }


    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Forces portrait when the fragment stops, undoing the free rotation allowed in onResume.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {
        // Hides the shared title and stops the refresh chain, so no further tick touches this
        // fragment's views.
        actionTitle.setVisibility(View.GONE);
        handler.removeCallbacks(runnable);
        super.onDestroy();
    }

    //设置视频播放
    private void setVideo() {
        // Loads bean's path into the view; startVideo, startNextVideo and the handKey message all
        // load clips through this method.
        mFullVideoView.setVideoPath(bean.getVideo_path());
        mFullVideoView.requestFocus();
    }

    /**
     * 设置音量
     *
     * @param percent
     */
    private void setVoiceNum(float percent) {
        // Only the sign of percent counts, and the volume moves one step only on every second
        // call. Example: from volume 5, two calls with a positive percent leave 5 and then give 6.
        // The result is clamped to 0 to mMaxVolume and set with flags 0.
        evens++;
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mVolume < 0) {
            mVolume = 0;
        }
        if (percent < 0 && (evens % 2) == 0) {
            mVolume--;
        } else if (percent > 0 && (evens % 2) == 0) {
            mVolume++;
        }

        if (mVolume > mMaxVolume) {
            mVolume = mMaxVolume;
        } else if (mVolume < 0) {
            mVolume = 0;
        }
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
    }

    //切换视频时的防抖标志
    private boolean isChangeVideo = false;

    // A positive percent (right swipe) moves to the previous record and a negative one to the
    // next; zero moves nothing but still opens the debounce window.
    private void onVideoSpeed(float percent) {
        handler.removeCallbacks(runnable);
        // Debounce: the first call sets isChangeVideo, and a RESET_VALUE message clears it 200 ms
        // after the last call. Calls in between push the reset back and return without
        // switching, so one swipe moves one clip.
        if (!isChangeVideo) {
            isChangeVideo = true;
            handler.sendEmptyMessageDelayed(RESET_VALUE, 200);
        } else {
            handler.removeMessages(RESET_VALUE);
            handler.sendEmptyMessageDelayed(RESET_VALUE, 200);
            handler.postDelayed(runnable, 1000);
            return;
        }
        // On the first record, a right swipe clamps to 0 and reloads the same clip.
        if (percent > 0) {// 切换到上一个视频
            position--;
            if (position < 0) {
                position = 0;
            }

            if (position >= 0) {
                mUrl = listHash.get(position).getFilePath();
                mUrl = mUrl.subSequence(0, mUrl.length() - 3) + "mp4";
                startNextVideo(mUrl);

                actionTitle.setText((position + 1) + "/" + listHash.size());
            }
        } else if (percent < 0) {// 切换到下一个视频
            position++;
            // On the last record, a left swipe clamps to the last index and reloads the same clip.
            if (position >= listHash.size()) {
                position = listHash.size() - 1;
            }
            if (position < listHash.size()) {
                mUrl = listHash.get(position).getFilePath();
                mUrl = mUrl.subSequence(0, mUrl.length() - 3) + "mp4";
                startNextVideo(mUrl);

                actionTitle.setText((position + 1) + "/" + listHash.size());
            }
        }


        // Refresh restarts 1000 ms after a switch, and both bars are made clickable again.
        handler.postDelayed(runnable, 1000);
        mSeekBar.setClickable(true);
        mSeekBar_play.setClickable(true);
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case handKey:
                    setVideo();
                    break;
                case RESET_VALUE:
                    isChangeVideo = false;
                    break;
                default:
                    break;
            }
        }
    };

    @SuppressLint("DefaultLocale")
    private String length2time(long ms) {
        ms /= 1000;
        long minute = ms / 60;
        long hour = minute / 60;
        long second = ms % 60;
        minute %= 60;
        if (hour <= 0) {
            return String.format("%02d:%02d", minute, second);
        } else {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }
    }

    // Always shows hours, e.g. 65000 ms gives "00:01:05".
    private String length2Htime(long ms) {
        ms /= 1000;
        long minute = ms / 60;
        long hour = minute / 60;
        long second = ms % 60;
        minute %= 60;
        return String.format("%02d:%02d:%02d", hour, minute, second);

    }

    private Runnable runnable = new Runnable() {
        public void run() {
            // One refresh tick: read the position, update the three labels and move both bars to
            // the matching step.
            mVideo_current_length = mFullVideoView.getCurrentPosition();

            if (mVideo_current_length >= mVideo_total_length) {
                mVideo_current_length = mVideo_total_length;
            }

            txt_current_time.setText(length2time(mVideo_current_length));
            txt_current_time_play.setText(length2time(mVideo_current_length));
            seekTime.setText(length2Htime(mVideo_current_length));
            // Same units as onProgressChanged, e.g. 125000 ms with minute steps gives 2.
            if (hour_precision == 0) {
                progress_stride = (int) (mVideo_current_length / 1000);

            } else if (hour_precision == 1) {
                progress_stride = (int) (mVideo_current_length / 60 / 1000);
            } else if (hour_precision == 2) {
                progress_stride = (int) (mVideo_current_length / 60 / 60 / 1000);
            }

            mSeekBar.setProgress(progress_stride);
            mSeekBar_play.setProgress(progress_stride);

            // The runnable reschedules itself only while playing, removing any pending copy first
            // so that ticks posted by seek release or startPlay do not add a second chain. A pause
            // sets isStart false, so the chain ends after the current tick.
            if (isStart) {
                handler.removeCallbacks(runnable);
                handler.postDelayed(runnable, 1000);
                mSeekBar.setClickable(true);
                mSeekBar_play.setClickable(true);
            }
        }
    };

    /**
     * 更改屏幕亮度
     */
    private void onBrightnessSlide(float percent) {
        // Adds percent to this window's brightness override and clamps the result to 0.01 to 1.0,
        // so it stays a positive override; only this window's brightness changes.
        WindowManager.LayoutParams lp = getActivity().getWindow().getAttributes();
        mBrightness = lp.screenBrightness;
        lp.screenBrightness = mBrightness + percent;
        if (lp.screenBrightness > 1.0f) {
            lp.screenBrightness = 1.0f;
        } else if (lp.screenBrightness < 0.01f) {
            lp.screenBrightness = 0.01f;
        }
        getActivity().getWindow().setAttributes(lp);
    }

}
