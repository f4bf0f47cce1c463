/*
 * Plays a list of local album recordings in a fragment, starting at a given index and stepping
 * through the list. The constructor stores the list and index; onCreateView wires the views,
 * rewrites the record's path to its .mp4 sibling and loads it into the video view, whose prepared
 * listener sizes both seek bars and starts playback. A Handler-driven runnable then refreshes the
 * time labels and seek bars every second while isStart is true. Completion, or a horizontal swipe,
 * moves position to another record. Vertical drags at the screen edges change brightness or
 * volume, and orientation changes swap the portrait controls for a full-screen landscape layout
 * sized from the thumbnail's aspect ratio.
 */
package com.selnevik.db20.fragment;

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
import android.provider.Settings;
import android.support.v4.app.FragmentManager;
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

import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.fullvideoview.FullVideoView;
import com.selnevik.custom.fullvideoview.VideoListBean;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * 本地相册播放视频界面
 */
@SuppressLint("ValidFragment")
public class DB20AlbumRecordPlayFragment extends DB20BaseFragment implements View.OnTouchListener, GestureDetector.OnGestureListener, View.OnClickListener{

    /**
     * One shared logger for the class, used for progress and position traces.
     */
    private final static Log LOG = Log.getLog();
    private View v;

    /**
     * Holds the path that setVideo loads; startVideo and startNextVideo write it just before
     * calling setVideo.
     */
    private VideoListBean bean;
    private FullVideoView mFullVideoView;
    private RelativeLayout mWMvideoView;
    private ImageButton img_start;
    private RelativeLayout video_relative_buttom, shareanddel;
    private RelativeLayout video_relative_play;
    private TextView txt_current_time, txt_current_time_play, txt_max_time, txt_max_time_play;
    private SeekBar mSeekBar;
    private SeekBar mSeekBar_play;
    private ImageView mVideoViewImage;

    /**
     * Reread from AudioManager on every volume step, so it is only a working value inside
     * setVoiceNum.
     */
    private int mVolume = -1;// 当前音量
    /**
     * Base brightness for a slide; while the window value is negative, the system setting is used
     * instead.
     */
    private float mBrightness = -1f; // 当前亮度

    /**
     * Down and current points of the running drag, taken from the two events of each onScroll
     * call.
     */
    private float downX = 0;
    private float downY = 0;
    private float moveY = 0;
    private float moveX = 0;

    /**
     * Display size taken once in initView; drag distances are divided by these to get fractions,
     * and width also marks the left and right fifths.
     */
    private int width;
    private int height;
    /**
     * Last handled point of the drag, so each step uses only the movement since the previous
     * scroll event; 0 means no drag has started yet.
     */
    private float OldMoveX = 0;
    private float OldMoveY = 0;

    private ImageView delBtn;
    private RelativeLayout selnevikLogo;
    // 获得视窗的尺寸
    private WindowManager wm;

    private AudioManager mAudioManager;
    // 最大声音
    private int mMaxVolume;
    /**
     * Counts calls to setVoiceNum; the volume moves only on even counts, so two scroll events make
     * one step.
     */
    private int evens = 0; // 偶数次左加右减
    /**
     * True in landscape, as set by changeLayout; only then do touches toggle the landscape control
     * bar.
     */
    private boolean isVH = true;

    /**
     * These three flags lock a drag to the first gesture kind it started (switch record, volume or
     * brightness) until endGesture clears them.
     */
    private boolean isVideo = false;
    private boolean isVoice = false;
    private boolean isBright = false;

    private TextView seekTime; // 快进或者快退的指示时间
    private TextView stopTime; // 快进或者快退的指示总时间
    private ImageView img_center_speed; // 滑动显示快进或者快退的标
    /**
     * Progress seen at the previous user move; comparing against it picks the forward or backward
     * icon.
     */
    private int startProgress;// 快进快退调整的进度条的起始值
    private FragmentManager ftm;// fragmentmanager
    private DB20MainActivity main;

    /**
     * Receives every touch from onTouch, with this fragment as its listener.
     */
    private GestureDetector detector = new GestureDetector(this);

    // 视频控件
    private static final int handKey = 123;
    /**
     * Message code whose arrival clears isChangeVideo, so a record switch by swipe is allowed
     * again.
     */
    private static final int RESET_VALUE = 100;
    /**
     * True while playing; the runnable reschedules itself only while this is set.
     */
    private boolean isStart = false;
    private String mUrl = "";
    /**
     * Index into listHash of the record that is loaded; listSize is used only for the first title.
     */
    private int position;
    private int listSize;

    /**
     * Total length in milliseconds; the prepared listener raises it to at least 1000.
     */
    private long mVideo_total_length; // 视频总长度
    private long mVideo_current_length;
    /**
     * Both thresholds are in seconds: 86400 and 864000. A video longer than 86400 s gets a
     * minute-based seek bar and one longer than 864000 s an hour-based one.
     */
    private static int hour_length_max = 1440 * 60; // 24 hour max
    private static int day_length_max = 1440 * 60 * 10; // 240 * 1 hour
    /**
     * Seek bar maximum in the chosen unit, e.g. 7200 for a two-hour video at second precision.
     */
    private int length = 60; // 60s , 60m , 24h
    private int hour_precision = 0; // 0 second, 1 minute, 2 hour
    /**
     * Current position converted into seek bar units by the runnable.
     */
    private int progress_stride = 0;

    private LinearLayout linearLayoutCenterSeed;
    private long actionDown = 0, actionUp = 0;
    private TextView actionTitle;
    // 媒体播放属性
    private int bWidth;
    private int bHeight;
    private int mVideoViewWidth;
    private int mVideoViewHeight;
    private int mVideoWidth;
    private int mVideoHeight;
    private float ratio; // 图片 宽 高 比

    /**
     * Display size read by the last changeLayout; startNextVideo reuses it to resize for a new
     * record's ratio.
     */
    private int wmWidth;
    private int wmHeight;
    /**
     * Seek target in milliseconds, set from the bar while dragging and clamped on release.
     */
    protected long mSeekLength = 0; // 视频调整的长度
    /**
     * Set by a pause, so the next startPlay simply resumes instead of setting up the bars again.
     */
    private boolean isStop = false;
    private ArrayList<AlbumRecord> listHash;

    /**
     * Shared by both seek bars, so the portrait and landscape bars behave the same.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Clamps the target to 0..total; a minute or hour unit can give a target past the end,
            // e.g. progress 5 in minutes is 300000 ms for a 4-minute video.
            if (mSeekLength >= mVideo_total_length) {
                mSeekLength = mVideo_total_length;
            } else if (mSeekLength <= 0) {
                mSeekLength = 0;
            }
            mSeekBar.setClickable(true);
            mSeekBar_play.setClickable(true);
            mFullVideoView.seekTo((int) mSeekLength);
            // Restarts the refresh runnable at once; onStartTrackingTouch removed it.
            handler.postDelayed(runnable, 0);
            linearLayoutCenterSeed.setVisibility(View.GONE); // 滑动进度条时的布局
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            linearLayoutCenterSeed.setVisibility(View.VISIBLE); // 滑动进度条时的布局
            // Stops the runnable so its setProgress calls do not move the bar under the finger.
            handler.removeCallbacks(runnable);
            mSeekLength = mFullVideoView.getCurrentPosition();
            // With 0 as the base, the first move shows the forward icon unless progress is back at
            // 0.
            startProgress = 0;
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The runnable's own setProgress calls also land here with fromUser false and are
            // ignored.
            if (fromUser) {
                LOG.i("progress=" + progress);
                // Turns bar units back into milliseconds, e.g. progress 90 at second precision
                // gives 90000 ms and at minute precision 5400000 ms.
                if (hour_precision == 1) {
                    mSeekLength = progress * 1000 * 60;
                } else if (hour_precision == 2) {
                    mSeekLength = progress * 1000 * 60 * 60;
                } else if (hour_precision == 0) {
                    mSeekLength = progress * 1000;
                }
                // Moving the bar up since the last move shows the forward icon; any other move
                // shows the backward one.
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

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case handKey:
                    setVideo();
                    break;
                case RESET_VALUE:// 重置可以再一次切换视频
                    isChangeVideo = false;
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Polls the player and mirrors its position into the labels and bars. Example: at 125000 ms
     * with second precision, progress is 125, the labels read "02:05" and seekTime "00:02:05".
     */
    private Runnable runnable = new Runnable() {
        public void run() {
            mVideo_current_length = mFullVideoView.getCurrentPosition();
            // Caps the position at the total, since the total may have been raised to 1000 ms for
            // very short clips.
            if (mVideo_current_length >= mVideo_total_length) {
                mVideo_current_length = mVideo_total_length;
            }
            txt_current_time.setText(length2time(mVideo_current_length));
            txt_current_time_play.setText(length2time(mVideo_current_length));
            if (hour_precision == 0) {
                progress_stride = (int) (mVideo_current_length / 1000);
            } else if (hour_precision == 1) {
                progress_stride = (int) (mVideo_current_length / 1000 / 60);
            } else if (hour_precision == 2) {
                progress_stride = (int) (mVideo_current_length / 1000 / 60 / 60);
            }
            mSeekBar.setProgress(progress_stride);
            mSeekBar_play.setProgress(progress_stride);
            seekTime.setText(length2Htime(mVideo_current_length));
            if (isStart) {
                // Removing any pending copy before reposting keeps only one tick queued.
                handler.removeCallbacks(runnable);
                // When the position equals the total, it advances to the next record the same way
                // the completion listener does.
                if (mVideo_total_length - mVideo_current_length == 0) {
                    if (position + 1 < listHash.size()) {
                        position++;
                        mUrl = (listHash.get(position)).getFilePath();
                        // Replaces the last three characters with "mp4", e.g. "dir/a.png" becomes
                        // "dir/a.mp4".
                        mUrl = mUrl.subSequence(0, mUrl.length() - 3) + "mp4";
                        startNextVideo(mUrl);
                        actionTitle.setText((position + 1) + "/" + listHash.size());
                    }
                }
                LOG.e("runnable ============= " + position);
                // Reschedules itself for one second later while playing.
                handler.postDelayed(runnable, 1000);
                mSeekBar.setClickable(true);
                mSeekBar_play.setClickable(true);
            }
        }
    };

    @SuppressLint("ValidFragment")
    public DB20AlbumRecordPlayFragment(ArrayList<AlbumRecord> listHash, int position, int size) {
        super();
        this.listHash = listHash;
        this.position = position;
        this.listSize = size;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // mContext comes from the base fragment and must be a DB20MainActivity, or this cast
        // throws.
        main = (DB20MainActivity) mContext;
        // 获取FragmentManager对象
        ftm = getActivity().getSupportFragmentManager();
        v = inflater.inflate(R.layout.db20_frag_albumrecordplay, null);
        wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        mAudioManager = (AudioManager) getActivity().getSystemService(Context.AUDIO_SERVICE);
        // Read once here; setVoiceNum clamps against it.
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // The action title is set up before initView so actionTitle is not null when layout
        // changes or playback callbacks use it.
        initActionTitle();
        initView();
        // Provided by the base fragment.
        hideMainBottom();
        return v;

    }

    private void initView() {
        // Some ids belong to another module's R class; they must match the inflated layout.
        img_start = (ImageButton) v.findViewById(com.module.cloud.R.id.db20_video_start);
        video_relative_play = (RelativeLayout) v.findViewById(R.id.db20_videorelativebuttom1);
        video_relative_play.setVisibility(View.GONE);
        txt_current_time_play = (TextView) v.findViewById(R.id.db20_videotxtcurrenttime1);
        txt_max_time_play = (TextView) v.findViewById(R.id.db20_videotxtmaxtime1);
        mSeekBar_play = (SeekBar) v.findViewById(R.id.db20_seekbar1);

        txt_current_time = (TextView) v.findViewById(com.module.cloud.R.id.db20_video_txt_current_time);
        txt_max_time = (TextView) v.findViewById(com.module.cloud.R.id.db20_video_txt_max_time);
        mSeekBar = (SeekBar) v.findViewById(com.module.cloud.R.id.db20_seekbar);
        img_center_speed = (ImageView) v.findViewById(R.id.db20_video_img_center_speed);
        video_relative_buttom = (RelativeLayout) v.findViewById(com.module.cloud.R.id.db20_video_relative_buttom);
        shareanddel = (RelativeLayout) v.findViewById(com.module.cloud.R.id.db20_shareanddel);
        mWMvideoView = (RelativeLayout) v.findViewById(R.id.db20_mWMvideoView);
        mWMvideoView.setOnClickListener(this);
        mFullVideoView = (FullVideoView) v.findViewById(R.id.db20_video_VideoView);
        mVideoViewImage = (ImageView) v.findViewById(R.id.db20_video_img);
        linearLayoutCenterSeed = (LinearLayout) v.findViewById(R.id.db20_linearLayout_center_speed);
        seekTime = (TextView) v.findViewById(R.id.db20_seekTime);
        stopTime = (TextView) v.findViewById(R.id.db20_stopTime);
        shareanddel.setVisibility(View.VISIBLE);
        mFullVideoView.setOnTouchListener(this);
        mFullVideoView.requestFocus();
        // Taken once here and not refreshed on rotation; onScroll uses them.
        width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
        height = getActivity().getWindowManager().getDefaultDisplay().getHeight();
        selnevikLogo = (RelativeLayout) v.findViewById(R.id.db20_selnevik_logo);
        selnevikLogo.setVisibility(View.GONE);
        delBtn = (ImageView) v.findViewById(R.id.db20_del_btn);
        delBtn.setOnClickListener(this);
        delBtn.setColorFilter(getResources().getColor(R.color.textcolot));
        // The list stores a path whose last three characters are swapped for mp4 before playing.
        mUrl = listHash.get(position).getFilePath();
        mUrl = mUrl.subSequence(0, mUrl.length() - 3) + "mp4";
        bean = new VideoListBean();
        ImageView share = (ImageView) v.findViewById(com.module.cloud.R.id.db20_share_btn);
        share.setOnClickListener(this);
        // Only loads the path and sets ratio; playback begins in the prepared listener.
        startVideo(mUrl);
        mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        mSeekBar_play.setOnSeekBarChangeListener(onSeekBarChangeListener);
        img_start.setOnClickListener(this);
        // Runs after startVideo so ratio is already set when initVideoWindowLayout sizes the
        // views.
        changeLayout(getResources().getConfiguration());
        // Takes over the click listener set on this container earlier, so the fragment's onClick
        // no longer sees it. It toggles the landscape control bar, but only in landscape.
        mWMvideoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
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
        // Fires after each setVideoPath: it reads the duration, picks the seek unit, sizes both
        // bars, starts playback and schedules the first tick after 500 ms.
        mFullVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            public void onPrepared(MediaPlayer mp) {
                mVideo_total_length = mp.getDuration();
                isStart = true;
                img_start.setImageResource(R.drawable.pt180_ic_24hour_stop);

                mVideoViewImage.setVisibility(View.GONE);
                mSeekBar.setClickable(true);
                mSeekBar_play.setClickable(true);
                mVideo_total_length = mFullVideoView.getDuration();
                int hour_lenth = (int) (mVideo_total_length / 1000);
                LOG.i("LiveVideo hour_lenth value = " + hour_lenth);
                // Example: a 3-day video is 259200 s, over 86400 but not over 864000, so it gets
                // minute precision and a maximum of 4320.
                if (hour_lenth > day_length_max) {
                    hour_precision = 2; // 按小时
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = hour_lenth / 3600;
                } else if (hour_lenth > hour_length_max) {
                    hour_precision = 1; // 按分钟
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = hour_lenth / 60;
                } else {
                    hour_precision = 0; // 按秒
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = hour_lenth;
                }
                // A zero length still gets a usable bar of 60 steps.
                if (hour_lenth > 0) {
                    mSeekBar.setMax(length);
                    mSeekBar_play.setMax(length);
                } else {
                    mSeekBar.setMax(60);
                    mSeekBar_play.setMax(60);
                }
                // Keeps the total at least one second, so the "total minus one second" labels
                // never go negative. Example: 61000 ms is shown as "01:00".
                if (mVideo_total_length < 1000) {
                    mVideo_total_length = 1 * 1000;
                }
                txt_max_time.setText(length2time(mVideo_total_length - 1000));
                txt_max_time_play.setText(length2time(mVideo_total_length - 1000));
                stopTime.setText(" / " + length2Htime(mVideo_total_length - 1000));
                mFullVideoView.start();
                handler.postDelayed(runnable, 500);
            }
        });
        // Stops the ticks, fills both bars and shows the play icon. Clearing isStop makes the next
        // startPlay run the full setup again.
        mFullVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                handler.removeCallbacks(runnable);
                mSeekBar.setClickable(false);
                mSeekBar_play.setClickable(false);
                isStop = false;
                isStart = false;
                txt_current_time.setText(length2time(mVideo_total_length - 1000));
                txt_current_time_play.setText(length2time(mVideo_total_length - 1000));
                seekTime.setText(length2Htime(mVideo_total_length - 1000));
                mSeekBar.setProgress(length);
                mSeekBar_play.setProgress(length);
                linearLayoutCenterSeed.setVisibility(View.GONE);
                img_start.setImageResource(R.drawable.ic_new_db20_history_play_big);
                // Moves to the next record. After the last one, position stays on it and
                // playback stops.
                if (position + 1 < listHash.size()) {
                    position++;
                    mUrl = (listHash.get(position)).getFilePath();
                    mUrl = mUrl.subSequence(0, mUrl.length() - 3) + "mp4";
                    startNextVideo(mUrl);
                    actionTitle.setText((position + 1) + "/" + listHash.size());
                }
            }
        });

    }

    /**
     * 下一首视频
     *
     * @param mUrl2 视频路径
     */
    private void startNextVideo(String mUrl2) {
        // The name is fixed; only the path affects what plays.
        bean.setVideo_name("1.mp4");
        bean.setVideo_path(mUrl2);
        // The thumbnail is used only for its dimensions.
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mUrl2, 1);//Images.Thumbnails.MINI_KIND
        // Without a thumbnail the path is still loaded, and the previous ratio stays in place.
        if (bitmap == null) {
            setVideo();
            return;
        }
        bWidth = bitmap.getWidth();
        bHeight = bitmap.getHeight();
        ratio = (float) bWidth / (float) bHeight;
        setVideo();
        // Resizes with the display size saved by the last changeLayout so the view fits the new
        // ratio.
        initVideoWindowLayout(wmHeight, wmWidth);
    }

    /**
     * Used for the first record only; unlike startNextVideo it does not resize, since initView
     * calls changeLayout afterwards.
     */
    private void startVideo(String mUrl2) {
        bean.setVideo_name("1.mp4");
        bean.setVideo_path(mUrl2);
        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(mUrl2, 1);//Images.Thumbnails.MINI_KIND
        if (bitmap == null) {
            // Without a thumbnail the display's own shape stands in for the ratio.
            ratio = (float) Math.max(width, height) / (float) Math.min(width, height);
            setVideo();
            return;
        }
        bWidth = bitmap.getWidth();
        bHeight = bitmap.getHeight();
        ratio = (float) bWidth / (float) bHeight;
        setVideo();
    }

    /**
     * Works on views owned by the activity, not the fragment. The title is 1-based: position 0 of
     * 5 shows "1/5".
     */
    private void initActionTitle() {
        setActionTitle();
        RelativeLayout actionbar_container = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        ImageButton menuAndBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        menuAndBack.setImageResource(R.drawable.pt180_ic_left_back);
        actionTitle = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
        actionTitle.setText((position + 1) + "/" + listSize);
        actionTitle.setVisibility(View.VISIBLE);
        // The back button goes through onClick to onBack.
        menuAndBack.setOnClickListener(this);

    }

    @Override
    public boolean onBack() {
        ftm.popBackStack();
        ((DB20MainActivity) mContext).startFragment(2, 0);
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.db20_action_menuAndback:
                onBack();
                break;
            case com.module.cloud.R.id.db20_video_start:
                startPlay();
                break;
            case R.id.videostart1:
                startPlay();
                break;
            case R.id.db20_del_btn:
                delVideo();
                break;
            case com.module.cloud.R.id.db20_share_btn:
                // Pauses first if playing, with the same steps as startPlay's pause branch, then
                // shares the current mp4 path.
                if (mUrl != null && mUrl.length() != 0) {
                    if (isStart) {
                        isStart = false;
                        isStop = true;
                        mFullVideoView.pause();
                        handler.removeCallbacks(runnable);
                        img_start.setImageResource(R.drawable.ic_new_db20_history_play_big);
                    }
                    shareSingleImage(mUrl, SHARE_TYPE_VODE);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Toggles playback. Playing leads to a pause that sets isStop; after a pause it resumes at
     * once; otherwise, as after completion, it redoes the prepared listener's bar setup and starts
     * after 300 ms.
     */
    private void startPlay() {
        if (isStart) {
            isStart = false;
            isStop = true;
            mFullVideoView.pause();
            handler.removeCallbacks(runnable);
            img_start.setImageResource(R.drawable.ic_new_db20_history_play_big);
        } else {
            isStart = true;
            img_start.setImageResource(R.drawable.pt180_ic_24hour_stop);
            // isStop tells a resume apart from a fresh start.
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
                    hour_precision = 2; // 按小时
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = hour_lenth / 3600;
                } else if (hour_lenth > hour_length_max) {
                    hour_precision = 1; // 按分钟
                    mSeekBar.setProgress(0);
                    mSeekBar_play.setProgress(0);
                    length = hour_lenth / 60;
                } else {
                    hour_precision = 0; // 按秒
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
                    mVideo_total_length = 1 * 1000;
                }
                txt_max_time.setText(length2time(mVideo_total_length - 1000));
                txt_max_time_play.setText(length2time(mVideo_total_length - 1000));
                stopTime.setText(" / " + length2Htime(mVideo_total_length - 1000));
                mFullVideoView.start();
                handler.postDelayed(runnable, 300);
            }
        }
    }

    private void delVideo() {
        // Pausing through startPlay leaves isStop true, so cancelling later resumes instead of
        // restarting.
        if (mFullVideoView != null && isStart) {
            startPlay();
        }
        final Dialog dialog = new Dialog(getActivity(), R.style.dialog);
        // The window is sized and filled only after show().
        dialog.show();
        Window window = dialog.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.db20_dialog_custom);
        RelativeLayout rl = (RelativeLayout) dialog.findViewById(com.module.view.R.id.dialog_background);
        TextView remindText = (TextView) dialog.findViewById(R.id.remind_text);
        TextView content_text = (TextView) dialog.findViewById(R.id.content_text);
        content_text.setText(com.module.base.R.string.db20_delete_describe);
        remindText.setText(com.module.base.R.string.db20_video_delete_this);
        Button custom_dialog_cancel = (Button) dialog.findViewById(R.id.custom_dialog_cancel);
        Button custom_dialog_ok = (Button) dialog.findViewById(R.id.custom_dialog_ok);
        custom_dialog_cancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                dialog.dismiss();
                // Resumes only if still paused.
                if (mFullVideoView != null && !isStart) {
                    startPlay();
                }

            }
        });

        custom_dialog_ok.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // Needs more than three characters because the png sibling is built by replacing
                // the last three.
                if (mUrl != null && mUrl.length() > 3) {
                    File file = new File(mUrl);
                    deleteFile(file);
                    String c = mUrl.subSequence(0, mUrl.length() - 3) + "png";
                    File file2 = new File(c);
                    deleteFile(file2);
                }
                // Leaves the screen before closing the dialog, whether or not files were deleted.
                onBack();
                dialog.dismiss();
            }
        });
        // Covers dismissal by the back key, which resumes the same way as the cancel button.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                if (mFullVideoView != null && !isStart) {
                    startPlay();
                }
            }
        });

    }

    /**
     * 删除文件
     *
     * @param file 要删除的文件
     */
    public void deleteFile(File file) {
        // Ignores a missing file. File.delete returns false instead of throwing, and removes a
        // directory only when it is empty; both results are ignored.
        if (file.exists()) { // 判断文件是否存在
            if (file.isFile()) { // 判断是否是文件
                file.delete(); // 删除文件
            }
            file.delete();
        }
    }

    @Override
    public void onResume() {

        super.onResume();
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        changeLayout(newConfig);
    }

    /**
     * Reads the current display size, switches controls and full-screen flags per orientation,
     * then resizes the video. Any other orientation value only resizes.
     */
    private void changeLayout(Configuration newConfig) {
        wmHeight = wm.getDefaultDisplay().getHeight();
        wmWidth = wm.getDefaultDisplay().getWidth();
        // 切换到横屏
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            selnevikLogo.setPadding(0, 0, 0, 0);
            hideActionTitle();
            isVH = true;
            video_relative_buttom.setVisibility(View.GONE);
            video_relative_play.setVisibility(View.VISIBLE);
            shareanddel.setVisibility(View.GONE);
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            // Full screen hides the status bar; FLAG_LAYOUT_NO_LIMITS lets the window extend past
            // the screen decorations.
            params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(params);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            // 70 dp converted to pixels for the logo's top padding.
            int padding = dip2px(mContext, 70);
            selnevikLogo.setPadding(0, padding, 0, 0);
            showActionTitle();
            isVH = false;
            video_relative_buttom.setVisibility(View.VISIBLE);
            video_relative_play.setVisibility(View.GONE);
            shareanddel.setVisibility(View.VISIBLE);
            WindowManager.LayoutParams params = getActivity().getWindow().getAttributes();
            params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(params);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
        if (mFullVideoView != null) {
            initVideoWindowLayout(wmHeight, wmWidth);
        }
    }

    /**
     * Fits the video to the display by ratio. Portrait 1080x1920 with ratio 16/9: container
     * 1080x1080, video 1080x607. Landscape 1920x1080: container 1920x1080, video 1920x1080.
     */
    private void initVideoWindowLayout(final int heightPixels, final int widthPixels) {
        // 按视频宽高比计算显示尺寸
        if (heightPixels > widthPixels) {
            mVideoViewWidth = widthPixels;
            mVideoViewHeight = widthPixels;
            mVideoWidth = widthPixels;
            mVideoHeight = (int) ((float) widthPixels / ratio);
        } else {
            mVideoViewHeight = heightPixels;
            mVideoViewWidth = widthPixels;
            mVideoWidth = (int) ((float) heightPixels * ratio);
            mVideoHeight = heightPixels;
        }
        setAView(mVideoViewWidth, mVideoViewHeight, mVideoWidth, mVideoHeight);
    }

    /**
     * The local height is the gap between container and video. The container keeps a quarter of
     * it, and the video sits a quarter down, centred horizontally. Example: gap 473 gives
     * container 726 and top margin 118.
     */
    private void setAView(int mVideoViewWidth, int mVideoViewHeight, int mVideoWidth, int mVideoHeight) {
        RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams) mWMvideoView.getLayoutParams();
        int height = mVideoViewHeight - mVideoHeight;
        layoutParams.height = mVideoViewHeight - height * 3 / 4;
        layoutParams.width = mVideoViewWidth;
        mWMvideoView.setLayoutParams(layoutParams);
        RelativeLayout.LayoutParams layoutParams2 = (android.widget.RelativeLayout.LayoutParams) mFullVideoView.getLayoutParams();
        layoutParams2.height = mVideoHeight;
        layoutParams2.width = mVideoWidth;
        layoutParams2.leftMargin = (mVideoViewWidth - mVideoWidth) / 2;
        layoutParams2.topMargin = height / 4;
        mFullVideoView.setLayoutParams(layoutParams2);
    }

    /**
     * Rounds to the nearest pixel: 70 dp at density 3.0 gives 210.5, truncated to 210.
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                actionDown = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_UP:
                // 手指离开屏幕
                actionUp = System.currentTimeMillis();
                linearLayoutCenterSeed.setVisibility(View.GONE); // 快进快退进度条
                endGesture();
                break;
        }
        return detector.onTouchEvent(event);
    }

    /**
     * 手势结束
     */
    private void endGesture() {
        isVideo = false;
        isVoice = false;
        isBright = false;
        OldMoveX = 0;
        OldMoveY = 0;
        mSeekBar.setClickable(false);
        mSeekBar_play.setClickable(false);
        linearLayoutCenterSeed.setVisibility(View.GONE);
    }

    /**
     * Loading a path makes the view prepare again, which fires the prepared listener.
     */
    private void setVideo() {
        mFullVideoView.setVideoPath(bean.getVideo_path());
        mFullVideoView.requestFocus();
    }

    /**
     * 音量调节
     */
    private void setVoiceNum(float b) {
        evens++;
        mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        if (mVolume < 0) {
            mVolume = 0;
        }
        if (b < 0 && evens % 2 == 0) {
            mVolume--;
        } else if (b > 0 && evens % 2 == 0) {
            mVolume++;
        }
        if (mVolume > mMaxVolume) {
            mVolume = mMaxVolume;
        } else if (mVolume < 0) {
            mVolume = 0;
        }
        // Flags 0 sets the volume without showing system UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mVolume, 0);
    }

    private boolean isChangeVideo = false;

    /**
     * A positive b means the finger moved left, which loads the previous record; a negative b
     * loads the next one.
     */
    private void onVideoSpeed(float b) {
        handler.removeCallbacks(runnable);
        // Allows one switch per drag: the RESET_VALUE message clears it 200 ms after the last
        // scroll event. A single drag fires many scroll events and would otherwise skip several
        // records.
        if (isChangeVideo) {
            handler.removeMessages(RESET_VALUE);
            handler.sendEmptyMessageDelayed(RESET_VALUE, 200);
            // When the switch is skipped, ticks resume after one second; a switch instead reloads,
            // and the prepared listener restarts them.
            handler.postDelayed(runnable, 1000);
            return;
        }
        isChangeVideo = true;
        handler.sendEmptyMessageDelayed(RESET_VALUE, 200);
        if (b > 0) {
            position--;

            // At either end the index is clamped, so the same record reloads, e.g. position 0
            // swiped back stays 0.
            if (position < 0) {
                position = 0;
            }
            if (position >= 0) {
                mUrl = (listHash.get(position)).getFilePath();
                mUrl = mUrl.subSequence(0, mUrl.length() - 3) + "mp4";
                startNextVideo(mUrl);
                actionTitle.setText((position + 1) + "/" + listHash.size());
            }
        } else if (b < 0) {
            position++;

            if (position >= listHash.size()) {
                position = listHash.size() - 1;
            }
            if (position < listHash.size()) {
                mUrl = (listHash.get(position)).getFilePath();
                mUrl = mUrl.subSequence(0, mUrl.length() - 3) + "mp4";
                startNextVideo(mUrl);
                actionTitle.setText((position + 1) + "/" + listHash.size());
            }
        }

    }

    @SuppressLint("DefaultLocale")
    private String length2time(long ms) {
        int ss = 1;
        int mi = ss * 60;
        long second = (ms / 1000);
        long minute = (ms / 1000) / mi;
        long hour = ((ms / 1000) / mi) / 60;

        second = second % mi;
        minute = minute % mi;
        if (hour <= 0) {
            return String.format("%02d:%02d", minute, second);
        } else {
            return String.format("%02d:%02d:%02d", hour, minute, second);
        }

    }

    /**
     * Always shows three fields, e.g. 125000 ms gives "00:02:05"; hours are not wrapped at 24.
     */
    private String length2Htime(long ms) {
        int ss = 1;
        int mi = ss * 60;
        long second = ms / 1000;
        long minute = (ms / 1000) / mi;
        long hour = ((ms / 1000) / mi) / 60;

        second = second % mi;
        minute = minute % mi;

        return String.format("%02d:%02d:%02d", hour, minute, second);

    }

    /**
     * 亮度调节功能
     *
     * @param percent 亮度变化量
     */
    private void onBrightnessSlide(float percent) {
        // percent is a fraction of screen height, e.g. a 192 px upward drag on a 1920 px display
        // adds 0.1.
        WindowManager.LayoutParams lpa = getActivity().getWindow().getAttributes();
        // The change is added to the window's own brightness. While that is still -1 (follow the
        // system), the system brightness is used as the base.
        mBrightness = lpa.screenBrightness;
        if (mBrightness < 0) {
            mBrightness = Settings.System.getInt(getActivity().getContentResolver(),
                    Settings.System.SCREEN_BRIGHTNESS, 255) / 255f;
        }
        lpa.screenBrightness = mBrightness + percent;
        // Keeps the result within 0.01..1.
        if (lpa.screenBrightness > 1.0f) {
            lpa.screenBrightness = 1.0f;
        } else if (lpa.screenBrightness < 0.01f) {
            lpa.screenBrightness = 0.01f;
        }
        getActivity().getWindow().setAttributes(lpa);
    }

    // 顯示的是true 隱藏false
    private boolean isCross_screen = true;

    @Override
    public boolean onDown(MotionEvent e) {
        // 横屏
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
        downX = e1.getX();
        downY = e1.getY();
        moveX = e2.getX();
        moveY = e2.getY();
        // The first scroll event of a drag seeds the saved point with the down point.
        if (OldMoveX == 0) {
            OldMoveX = downX;
            OldMoveY = downY;
        }
        if (Math.abs(moveY - downY) < Math.abs(moveX - downX) && !isVoice && !isBright && isStart) {
            handler.removeCallbacks(runnable);
            onVideoSpeed((OldMoveX - moveX) / width);
            OldMoveX = moveX;
            isVideo = true;

        } else if (downX > width * 4 / 5 && !isVideo && !isBright) {
            setVoiceNum((OldMoveY - moveY) / height);
            OldMoveY = moveY;
            isVoice = true;
        } else if (downX < width / 5 && !isVideo && !isVoice) {
            onBrightnessSlide((OldMoveY - moveY) / height);
            OldMoveY = moveY;
            isBright = true;
        }
        return true;
    }

    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return true;
    }

    @Override
    public void onStop() {
        super.onStop();
        // Drops all pending ticks and reset messages so nothing runs after the view stops, then
        // locks the screen to portrait.
        handler.removeCallbacksAndMessages(null);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public void onDestroy() {

        // The title view belongs to the activity, so it is hidden here before this fragment goes
        // away.
        actionTitle.setVisibility(View.GONE);
        super.onDestroy();
    }


}
