/*
 * Plays one recorded cloud video inside a fragment. The file is downloaded once from the given url
 * into a fixed file on external storage, or reused if that cached file already yields a thumbnail,
 * and is then handed to a MediaPlayer that draws on a SurfaceView. The player's prepared, seek and
 * completion callbacks, a 200 ms Timer and a Handler keep two parallel control sets (portrait and
 * landscape seek bars, play buttons and time labels) in step. onStop stops the player and sets
 * isStop, so the next play or seek rebuilds it with reset, setDataSource and prepareAsync, and
 * onPrepared then resumes at the saved position. thingName, url and title are read in
 * onCreateView, so their setters must run before the fragment's view is created.
 */
package com.selnevik.pt180.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.FileProvider;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;

import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;
import com.selnevik.db20.inter.OnHistoryDeleteListener;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;
import com.selnevik.utils.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;
import org.apache.http.protocol.HTTP;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered as its own SurfaceHolder callback and as the MediaPlayer's seek, prepare and
 * completion listener; every button and the surface also route taps to this instance's onClick.
 */
public class Pt180CloudHistoryPlayFragment extends PT180BaseFragment implements SurfaceHolder.Callback, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * Message codes read by handler.handleMessage; TIME_OUT is accepted but does nothing there.
     */
    private static final int TIME_OUT = 0;
    private static final int UPDATE_TIME = 1;
    private static final int PLAY_END = 3;
    private static final int HIDE_BOTTOM = 4;
    private static final int HIDE_IMAGE_BUFFER = 5;
    private static final int CHANGE_LAYOUT = 10;
    /**
     * Window size from the last initVideoWindowLayout call; setAViewPT180 compares the two values
     * to tell landscape from portrait.
     */
    private int wmHeight;
    private int wmWidth;
    /**
     * Size given to the play_rl container: in portrait both equal the window width, giving a
     * square area; in landscape they are the full window size.
     */
    private int mAViewWidth;
    private int mAViewHeight;
    private Display currDisplay;
    /**
     * Thumbnail of the video file, used only to check whether its frames are square.
     */
    private Bitmap bitmap;
    private SurfaceView mSurfaceView;
    /**
     * Built from thingName, so a given name always maps to the same file, and later opens of the
     * same name can reuse it without downloading.
     */
    private String PackagePath; //回放视频存放地址
    private MediaPlayer player;
    private ImageButton play;
    private TextView current_time_tv;
    private TextView max_time_tv;
    /**
     * Both in milliseconds as MediaPlayer reports them; currentTime also carries the resume
     * position across the stop and re-prepare cycle.
     */
    private int maxTime;
    private int currentTime;
    private Timer mTimer;
    private ProgressBar pb;
    private RelativeLayout play_rl;
    private View view;
    private FragmentManager ftm;
    private String thingName;
    private SurfaceHolder holder;
    private SeekBar seekBar;
    /**
     * True while the user drags either seek bar; the timer task skips its updates meanwhile, so
     * the thumb is not pulled back to the playing position.
     */
    private boolean isSeeking;
    private View above_v;
    private View below_v;
    private ImageButton share_ib;
    private ImageButton del_ib;
    private RelativeLayout bottom_rl;
    private TextView current_time_tv_cross;
    private TextView max_time_tv_cross;
    private RelativeLayout bottom_rl_cross;
    private SeekBar seekBar_cross;
    private ImageView play_cross;
    private Dialog build;
    private String url;
    private String title;
    private String itemEvent;
    private int itemAlarmId;
    private List<DB20HistoryCloudInterfaceBean.RowsBean> historyData;//某一天alarm_video列表
    private int mPos;
    private String timeStamp;
    private String gid;
    private String SET_DELETE = "set_rm";
    /**
     * Absolute path passed to setDataSource; it stays null until a download succeeds or a cached
     * file is accepted, and play() and seeking reuse it when rebuilding a stopped player.
     */
    private String filePath;
    private ImageButton share_h_ib;
    private ImageButton del_h_ib;
    private RelativeLayout shareanddel;
    /**
     * Notified only from sendSetHistory's success callback.
     */
    private OnHistoryDeleteListener onHistoryDeleteListener;
    /**
     * Shared by the portrait and landscape seek bars, so either one drives the same player.
     */
    private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // A player stopped in onStop cannot seek, so it is reset and prepared again with the
            // bar position saved in currentTime; because isStop is still true, onPrepared seeks to
            // that position once preparation finishes.
            isSeeking = false;
            if (isStop) {
                try {
                    player.reset();
                    player.setDataSource(filePath);
                    currentTime = seekBar.getProgress();
                    player.prepareAsync();
                    play.setImageResource(R.drawable.pt180_ic_24hour_stop);
                    Log.e("cloud", "currenttime ============== " + currentTime);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                // For a live player the bar's progress is used as a millisecond position directly,
                // since onPrepared set the bar's max to the duration.
                if (player.isPlaying()) {
                    player.seekTo(seekBar.getProgress());
                } else {
                    // Starting before seeking means that releasing the thumb on a paused video
                    // also resumes playback.
                    player.start();
                    player.seekTo(seekBar.getProgress()); //计算得出需要播放的时间
                }
            }
        }
    };

    /**
     * Only stores the name that onCreateView uses to build the cache file path.
     */
    public void setAlarmVideoPlayData(String thingName) {
        this.thingName = thingName;

    }

    /**
     * Download source, read only in initPlay when no usable cached file exists.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the screen on while the video page is shown; onDestroyView clears the same flag.
        getActivity().getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Lets the device rotate freely, so rotation reaches onConfigurationChanged and switches
        // between the two control sets.
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);//默认旋转
        //视频路径用于存放下载文件
        PackagePath = SystemUtility.getExternalStoragePath() + "/selnevik home/cloud/" + "PT180H_" + thingName + ".mp4";
        view = inflater.inflate(R.layout.pt180_history_play, null);
        gid = mApp.getCache().getGid();
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        initView();
        // initView must run first, because initPlay and onConfigurationChanged use the views it
        // binds. The manual onConfigurationChanged call applies the starting orientation's layout,
        // since the system calls it only on later changes.
        initPlay();
        onConfigurationChanged(getResources().getConfiguration());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Binds both control sets to the same handlers. Play buttons and seek bars start disabled and
     * are enabled only in onPrepared, so no play or seek reaches a player that is not yet
     * prepared.
     */
    private void initView() {
        above_v = view.findViewById(R.id.db20_history_play_above_v);
        below_v = view.findViewById(R.id.db20_history_play_below_v);

        shareanddel = (RelativeLayout) view.findViewById(R.id.db20_shareanddel);

        share_ib = (ImageButton) view.findViewById(R.id.db20_share_btn);
        del_ib = (ImageButton) view.findViewById(R.id.db20_del_btn1);

        share_h_ib = (ImageButton) view.findViewById(R.id.db20_share_h_btn);
        del_h_ib = (ImageButton) view.findViewById(R.id.db20_del_h_btn1);
        share_ib.setOnClickListener(this);
        del_ib.setOnClickListener(this);

        share_h_ib.setOnClickListener(this);
        del_h_ib.setOnClickListener(this);

        mSurfaceView = (SurfaceView) view.findViewById(R.id.db20_history_play_sv);
        mSurfaceView.setOnClickListener(this);
        play_rl = (RelativeLayout) view.findViewById(R.id.history_play_rl);
        pb = (ProgressBar) view.findViewById(R.id.db20_history_play_pb);
        seekBar = (SeekBar) view.findViewById(R.id.db20_seekbar);
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
        play = (ImageButton) view.findViewById(R.id.db20_video_start);
        current_time_tv = (TextView) view.findViewById(R.id.db20_video_txt_current_time);
        max_time_tv = (TextView) view.findViewById(R.id.db20_video_txt_max_time);
        play.setOnClickListener(this);


        bottom_rl = (RelativeLayout) view.findViewById(R.id.db20_video_relative_buttom);

        buffer_iv = (ImageView) view.findViewById(R.id.db20_his_play_buffer_iv);
        // The buffering image starts hidden; the HIDE_IMAGE_BUFFER case hides it again and unlocks
        // orientation.
        buffer_iv.setVisibility(View.GONE);
        bottom_rl_cross = (RelativeLayout) view.findViewById(R.id.db20_video_relative_buttom_cross);
        seekBar_cross = (SeekBar) view.findViewById(R.id.db20_seekbar_cross);
        play_cross = (ImageButton) view.findViewById(R.id.db20_video_start_cross);
        current_time_tv_cross = (TextView) view.findViewById(R.id.db20_video_txt_current_time_cross);
        max_time_tv_cross = (TextView) view.findViewById(R.id.db20_video_txt_max_time_cross);
        play_cross.setOnClickListener(this);

        seekBar_cross.setOnSeekBarChangeListener(onSeekBarChangeListener);

        seekBar.setEnabled(false);
        seekBar_cross.setEnabled(false);
        play.setEnabled(false);
        play_cross.setEnabled(false);
    }

    /**
     * 设置 videowindow 根据横竖屏。
     */
    private void initVideoWindowLayout() {
        // Display width and height follow the current orientation. On a 1080x1920 portrait screen
        // the area becomes 1080x1080; on 1920x1080 landscape it becomes 1920x1080. A square
        // thumbnail then also makes the surface square.
        WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
        wmHeight = windowManager.getDefaultDisplay().getHeight();
        wmWidth = windowManager.getDefaultDisplay().getWidth();
        if (wmHeight > wmWidth) {
            mAViewHeight = wmWidth;
            mAViewWidth = wmWidth;
            setAView(mAViewWidth, mAViewHeight);
            if (bitmap != null) {
                if (bitmap.getHeight() == bitmap.getWidth()) {
                    setAViewPT180();
                }
            }

        } else {
            mAViewHeight = wmHeight;
            mAViewWidth = wmWidth;
            setAView(mAViewWidth, mAViewHeight);
            if (bitmap != null) {
                if (bitmap.getHeight() == bitmap.getWidth()) {
                    setAViewPT180();
                }
            }
        }
    }

    /**
     * Resizes only the container; the surface inside is resized separately by setAViewPT180.
     */
    private void setAView(int mAViewWidth, int mAViewHeight) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) play_rl.getLayoutParams();
        params.height = mAViewHeight;
        params.width = mAViewWidth;
        play_rl.setLayoutParams(params);
    }

    /**
     * Shows the title given through setTitle. The back arrow pops this fragment and forces
     * portrait, the same steps onBack takes in portrait.
     */
    private void initActionTitle() {
        setActionTitle();

        RelativeLayout action_title_background = (RelativeLayout) getActivity().findViewById(R.id.action_title_background);
        ImageButton action_menuAndback = (ImageButton) getActivity().findViewById(R.id.action_menuAndback);
        TextView title_tv = (TextView) getActivity().findViewById(R.id.action_center_title_name);
        title_tv.setText(title);
        title_tv.setVisibility(View.VISIBLE);
        title_tv.setTextColor(getResources().getColor(R.color.color_1c2229));

        action_menuAndback.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        action_menuAndback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ftm.popBackStack();
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        });
    }

    /**
     * The player and its listeners are created before the cache check, because isCheckFileExists
     * sets the data source on this player. A true result means a cached file is already preparing,
     * so no download starts.
     */
    private void initPlay() {
        holder = mSurfaceView.getHolder();//SurfaceHolder是SurfaceView的控制接口
        holder.addCallback(this);//因为这个类实现了SurfaceHolder.Callback接口，所以回调参数直接this
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);//Surface类型
        player = new MediaPlayer();
        player.setOnSeekCompleteListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);

        //判断文件是否存在
        if (isCheckFileExists()) return;

        //获取窗口管理器
        currDisplay = getActivity().getWindowManager().getDefaultDisplay();
        // Streams the response body straight into the file at PackagePath.
        AsyncHttpClient client = new AsyncHttpClient();
        client.setURLEncodingEnabled(true);
        File file = new File(PackagePath);
        client.get(url, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // On failure the spinner is hidden and a toast shown; the controls stay disabled
                // because onPrepared never runs.
                if (throwable != null) {
                    Log.e("tag", "OnFail........................." + throwable.getMessage());
                }
                pb.setVisibility(View.GONE);
                ToastUtil.showToast(R.string.selnevik_toast_status_badrequest);
            }

            @Override
            public void onSuccess(int i, Header[] headers, File file) {
                try {
                    Log.e("tag", "success == file = " + file.getAbsolutePath());
                    // player is null once onDestroy has released it, which can happen while the
                    // download is still running.
                    if (player != null) {
                        filePath = file.getAbsolutePath();
                        player.setDataSource(filePath);
                        player.prepareAsync();
                        // The thumbnail is taken only to test for square frames; when it is null
                        // the method returns before the media scan, although preparation has
                        // already started.
                        bitmap = ThumbnailUtils.createVideoThumbnail(PackagePath, MediaStore.Video.Thumbnails.MINI_KIND);
                        if (bitmap == null) {
                            return;
                        } else {
                            if (bitmap != null) {
                                if (bitmap.getHeight() == bitmap.getWidth()) {
                                    setAViewPT180();
                                }
                            }
                            //通知刷新系统相册
                            Uri uri = Uri.fromFile(new File(PackagePath));
                            Intent scanFileIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                            getActivity().sendBroadcast(scanFileIntent);
                        }

                    }

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Makes the surface a square whose side is mAViewHeight. In landscape it is centred: on
     * 1920x1080 the side is 1080 and leftMargin is (1920 - 1080) / 2 = 420. In portrait the margin
     * is 0.
     */
    private void setAViewPT180() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mSurfaceView.getLayoutParams();
        params.height = mAViewHeight;
        params.width = mAViewHeight;
        if (wmHeight < wmWidth) {
            params.leftMargin = (wmWidth - wmHeight) / 2;
        } else {
            params.leftMargin = 0;
        }
        mSurfaceView.setLayoutParams(params);
    }

    /**
     * A cached file counts as usable only if a thumbnail can be made from it; otherwise it is
     * deleted and false is returned, so initPlay downloads it again. If no file exists, the result
     * is also false.
     */
    private boolean isCheckFileExists() {
        File file = new File(PackagePath);
        if (file.exists()) {
            bitmap = ThumbnailUtils.createVideoThumbnail(PackagePath, MediaStore.Video.Thumbnails.MINI_KIND);
            if (bitmap == null) {
                file.delete();
            } else {
                try {
                    player.setDataSource(PackagePath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                filePath = PackagePath;
                player.prepareAsync();
                return true;
            }
        }
        return false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // Both surface callbacks attach the current holder, so video keeps rendering after the
        // surface is recreated, for example on rotation.
        player.setDisplay(holder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        player.setDisplay(holder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {

    }

    /**
     * After a seek the display is attached again and both buttons show the stop icon, which this
     * screen uses to mean playing.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        player.setDisplay(mSurfaceView.getHolder());
        play.setImageResource(R.drawable.pt180_ic_24hour_stop);
        play_cross.setImageResource(R.drawable.pt180_ic_24hour_stop);

    }

    /**
     * play_complete is set by onCompletion and cleared by the timer once playback runs again;
     * havePrepare gates onStop; isStop marks a stopped player that must be reset and prepared
     * before reuse.
     */
    private boolean play_complete = false;
    private boolean havePrepare = false;//has prepared
    private boolean isStop = false;

    @Override
    public void onPrepared(MediaPlayer mp) {
        // After a rebuild from the stopped state, playback resumes at the position saved in
        // currentTime rather than at the start.
        if (isStop) {
            player.seekTo(currentTime); //计算得出需要播放的时间
        }
        havePrepare = true;
        isStop = false;

        // Setting both bars' max to the duration in milliseconds lets every progress value be used
        // directly as a seek position.
        maxTime = player.getDuration();
        String str = time2String(maxTime);
        max_time_tv.setText(str);
        max_time_tv_cross.setText(str);
        seekBar.setMax(maxTime);
        seekBar_cross.setMax(maxTime);
        play.setImageResource(R.drawable.pt180_ic_24hour_stop);
        play_cross.setImageResource(R.drawable.pt180_ic_24hour_stop);

        pb.setVisibility(View.GONE);
        player.start();
        // The Timer is created only on the first preparation; later re-prepares reuse it.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 0, 200);
        }
        seekBar.setEnabled(true);
        seekBar_cross.setEnabled(true);
        play.setEnabled(true);
        play_cross.setEnabled(true);
    }

    /**
     * Runs every 200 ms on the Timer's thread. It reads the position, moves both bars and posts
     * UPDATE_TIME, so the labels are set in handleMessage.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            if (isStop) return;
            if (isSeeking) return;

            currentTime = player.getCurrentPosition();
            if (player.isPlaying()) {
                play_complete = false;
            }
            // After completion play_complete blocks updates, so the labels keep the full duration
            // that PLAY_END wrote.
            if (!play_complete) {
                handler.sendEmptyMessage(UPDATE_TIME);
                seekBar.setProgress(currentTime);
                seekBar_cross.setProgress(currentTime);
            }
        }
    };

    //默认转屏，不展示播放按钮
    private boolean isCrossBottomVisible = false;

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    current_time_tv.setText(time2String(currentTime));
                    current_time_tv_cross.setText(time2String(currentTime));
                    break;
                case TIME_OUT:
                    break;
                // At the end both buttons switch to the play icon and the current-time labels show
                // the duration, so a 90 s clip ends showing 01:30 in both places.
                case PLAY_END:
                    play.setImageResource(R.drawable.pt180_ic_24hour_play);
                    play_cross.setImageResource(R.drawable.pt180_ic_24hour_play);

                    // Returns early if the player has already been released.
                    if (player == null) return;
                    maxTime = player.getDuration();
                    String str = time2String(maxTime);
                    current_time_tv.setText(str);
                    current_time_tv_cross.setText(str);
                    break;

                case HIDE_BOTTOM:
                    bottom_rl_cross.setVisibility(View.GONE);
                    isCrossBottomVisible = false;
                    break;
                // Hides the buffering image and unlocks orientation again.
                case HIDE_IMAGE_BUFFER:
                    buffer_iv.setVisibility(View.GONE);
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
                case CHANGE_LAYOUT:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
            }
        }
    };

    /**
     * Splits milliseconds into minutes and seconds, with minutes not wrapped at an hour: 95000
     * gives 1 and 35, so "01:35"; 3700000 gives 61 and 40, so "61:40".
     */
    private String time2String(int times) {
        String str;
        int minute, second;
        minute = times / 1000 / 60;
        second = (times - minute * 60 * 1000) / 1000;
        str = num2String(minute) + ":" + num2String(second);
        return str;
    }

    /**
     * Pads values below 10 with one zero: 7 becomes "07", while 125 stays "125".
     */
    private String num2String(int value) {
        String str = value + "";
        return value < 10 ? "0" + str : str;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the video toggles the landscape control bar, and only in landscape; in
            // portrait the tap is ignored.
            case R.id.db20_history_play_sv:
                if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (isCrossBottomVisible) {
                        bottom_rl_cross.setVisibility(View.GONE);

                    } else {
                        bottom_rl_cross.setVisibility(View.VISIBLE);
                    }
                    isCrossBottomVisible = !isCrossBottomVisible;
                }
                break;
            case R.id.db20_video_start:
            case R.id.db20_video_start_cross:
                // Play taps are ignored once the player has been released in onDestroy.
                if (player == null) return;
                play();
                break;

            case R.id.db20_share_btn:
            case R.id.db20_share_h_btn:
                // The share chooser opens first; playback is paused after that if it was running.
                shareMultipleHistory();

                if (player != null && player.isPlaying()) {
                    startStopPlay();
                }
                break;
            case R.id.db20_del_btn1:
            case R.id.db20_del_h_btn1:
                // Playback is paused before the delete confirmation appears.
                if (player != null && player.isPlaying()) {
                    startStopPlay();
                }
                delVideo();
                break;
        }
    }

    /**
     * A stopped player is rebuilt: after completion it restarts at 0, otherwise at the last
     * position the timer stored in currentTime. onPrepared seeks there and starts. A live player
     * just toggles.
     */
    private void play() {
        if (isStop) {
            try {
                player.reset();
                player.setDataSource(filePath); //从开始 重新播放视频
                if (play_complete) {         //如果播放结束
                    currentTime = 0;             //开始时间从0开始
                }
                player.prepareAsync();
                play.setImageResource(R.drawable.pt180_ic_24hour_stop);
                Log.e("cloud", "currenttime ============== " + currentTime);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            startStopPlay();
        }
    }

    /**
     * Toggles between pause and start and swaps the icons of both control sets to match.
     */
    private void startStopPlay() {
        if (player.isPlaying()) {
            player.pause();
            play.setImageResource(R.drawable.pt180_ic_24hour_play);
            play_cross.setImageResource(R.drawable.pt180_ic_24hour_play);

        } else {
            player.start();
            play.setImageResource(R.drawable.pt180_ic_24hour_stop);
            play_cross.setImageResource(R.drawable.pt180_ic_24hour_stop);

        }
    }

    /**
     * PLAY_END is delayed by 300 ms before the end-of-video icons and labels are applied.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        play_complete = true;
        handler.sendEmptyMessageDelayed(PLAY_END, 300);
    }

    /**
     * In landscape, back only rotates to portrait and stays on the page; 2.5 s later CHANGE_LAYOUT
     * unlocks orientation so rotating the device works again. In portrait it leaves the page and
     * drops pending messages. It always reports the event as handled.
     */
    @Override
    public boolean onBack() {
        if (getActivity() != null && getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            handler.sendEmptyMessageDelayed(CHANGE_LAYOUT, 2500);
        } else {
            ftm.popBackStack();
            if (getActivity() != null) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
            handler.removeCallbacksAndMessages(null);
        }
        return true;
    }

    /**
     * Landscape hides the title, goes full screen and shows the overlay controls, which hide after
     * 3 s. Portrait restores the window and the fixed bottom controls. Both cases then resize the
     * video area for the new window size.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {//横屏
            hideActionTitle();

            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;//Sets the window to be full screen (hiding the status bar)
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);//Allows the window to extend outside of the screen.
            bottom_rl_cross.setVisibility(View.VISIBLE);
            isCrossBottomVisible = true;
            // Auto-hides the overlay; later taps on the surface toggle it through
            // isCrossBottomVisible.
            handler.sendEmptyMessageDelayed(HIDE_BOTTOM, 3000);

            shareanddel.setVisibility(View.GONE);
            bottom_rl.setVisibility(View.GONE);
            above_v.setVisibility(View.GONE);
            below_v.setVisibility(View.GONE);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {//竖屏
            showActionTitle();

            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);//cancels full screen
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);//cancels full screen
            bottom_rl.setVisibility(View.VISIBLE);
            bottom_rl_cross.setVisibility(View.GONE);

            shareanddel.setVisibility(View.VISIBLE);
            above_v.setVisibility(View.VISIBLE);
            below_v.setVisibility(View.VISIBLE);
        }
        hideMainBottom();
        initVideoWindowLayout();
    }

    private ImageView buffer_iv;

    /**
     * Returns null unless the given player is playing and currTime is above zero.
     * MediaMetadataRetriever.getFrameAtTime takes its time in microseconds, not the milliseconds
     * used elsewhere here.
     */
    private Bitmap getViewFrame(MediaPlayer mp, String videoUrl, long currTime) {

        Bitmap bitmap = null;
        if (mp == null || !mp.isPlaying()) {
            return bitmap;
        }
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        //根据不同的videoUrl获取不同的网络帧
        retriever.setDataSource(videoUrl);
        Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        if (currTime > 0) {
            bitmap = retriever.getFrameAtTime(currTime, MediaMetadataRetriever.OPTION_CLOSEST);
        }
        return bitmap;
    }

    /**
     * The player is stopped only once it has been prepared. A stopped MediaPlayer must be prepared
     * again before playing, so isStop sends the next play or seek through the rebuild path.
     */
    @Override
    public void onStop() {
        if (player != null && havePrepare) {
            player.stop();
            play.setImageResource(R.drawable.pt180_ic_24hour_play);
            isStop = true;
        }
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before release, so its task stops reading positions from the
        // player.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        handler.removeCallbacksAndMessages(null);
        if (player != null) {
            // After release the field is set to null; the null checks in onClick, the download
            // callback and PLAY_END rely on this.
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        // Clears the keep-screen-on flag added in onCreateView.
        getActivity().getWindow().clearFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onDestroyView();
    }

    @SuppressLint("ResourceAsColor")
    private void delVideo() {
        // Full-screen confirmation dialog. OK starts the delete request and dismisses at once,
        // without waiting for the response.
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window w = build.getWindow();
        w.setLayout(WindowManager.LayoutParams.FILL_PARENT, WindowManager.LayoutParams.FILL_PARENT);
        w.setContentView(R.layout.pt180_formatsd_dialog);

        Button custom_cancel = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button custom_ok = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
        TextView tvdialog = (TextView) (build.findViewById(R.id.dialog_tv));
        TextView tip_tv = (TextView) (build.findViewById(R.id.tips_tv));
        tip_tv.setVisibility(View.VISIBLE);
        tip_tv.setVisibility(View.VISIBLE);
        tip_tv.setText(R.string.db20_delete_describe);
        tvdialog.setText(R.string.db20_history_delete_this);

        custom_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                build.dismiss();
            }
        });
        custom_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delSelnevikCloudAlarm();
                build.dismiss();
            }
        });
    }

    /**
     * Posts a JSON body of the form {"token": ..., "alarm_ids": [itemAlarmId]} with a loading
     * indicator shown. On a response whose status field is 200 it leaves the page and removes the
     * entry at mPos.
     */
    private void delSelnevikCloudAlarm() {
        SelnevikDialog.showUploading.show(10000);
        String url = SystemUtility.delSelnevikCloudAlarmListURL();
        AsyncHttpClient client = new AsyncHttpClient();
        JSONObject object = new JSONObject();
        JSONArray jsonArray = new JSONArray();
        try {
            object.put("token", mApp.getMemoryCache().get("Cloud_token"));
            jsonArray.put(itemAlarmId);
            object.put("alarm_ids", jsonArray);
            ByteArrayEntity entity = null;

            try {
                // The body is sent as UTF-8 bytes and labelled application/json.
                entity = new ByteArrayEntity(object.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            client.setURLEncodingEnabled(true);
            client.post(MainApplication.mApp, url, entity, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    SelnevikDialog.showUploading.close();
                    String s = new String(bytes);
                    try {
                        JSONObject object1 = new JSONObject(s);
                        // Only a status of 200 inside the JSON body counts as deleted; any other
                        // value leaves the page and the list unchanged.
                        int status = object1.getInt("status");
                        if (status == 200) {
                            ftm.popBackStack();

                            // historyData is the caller's own list object as passed to
                            // setHistoryData, so removing here also changes what the caller holds;
                            // mPos must be a valid index into it.
                            historyData.remove(mPos);
                            ToastUtil.showToast(getString(R.string.cloud_delete_video_success));
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setItemEvent(String itemEvent) {
        this.itemEvent = itemEvent;
    }

    public void setItemAlarmId(int itemAlarmId) {
        this.itemAlarmId = itemAlarmId;
    }

    /**
     * Stores the list reference and the index of this video in it; both are used only after a
     * successful delete.
     */
    public void setHistoryData(List<DB20HistoryCloudInterfaceBean.RowsBean> historyData, int mPos) {
        this.historyData = historyData;
        this.mPos = mPos;
    }

    public void setTimeStamp(String timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * 修改历史忆像的分享删除
     *
     * @param type
     */
    private void sendSetHistory(String type, String Event, String eventTime) {
        String url = SystemUtility.getHistroySetAlarmInfoUrl();
        AsyncHttpClient asyncHttpClient = new AsyncHttpClient();
        asyncHttpClient.setURLEncodingEnabled(true);
        JSONObject object = new JSONObject();
        StringEntity se = null;
        try {
            object.put("amToken", SystemUtility.AMToken);
            object.put("cmd", type);
            object.put("id", gid);
            JSONArray array = new JSONArray();
            JSONObject ob = new JSONObject();
            ob.put("e", Event);
            ob.put("t", eventTime);
            array.put(ob);
            object.put("param", array);
            String info = object.toString();
            se = new StringEntity(info);

        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.e("", "url = " + url);
        if (se != null) {
            Log.e("", "entity = " + se.toString());
            asyncHttpClient.post(mContext, url, se, "application/json", new JsonHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e("DB20CloudHistory", "onSuccess..........." + response.toString());

                    if (onHistoryDeleteListener != null)
                        onHistoryDeleteListener.onSuccess();

                    ftm.popBackStack();
                }
            });
        }
    }

    public void shareMultipleHistory() {


        Uri uri;
        //兼容7.0
        if (Build.VERSION.SDK_INT >= 24) {
            uri = FileProvider.getUriForFile(getActivity(), "com.selnevik.selnevik.fileprovider", new File(PackagePath));
        } else {
            uri = Uri.fromFile(new File(PackagePath));
        }

        Intent intent2 = new Intent();
        intent2.setAction(Intent.ACTION_SEND);
        intent2.putExtra(Intent.EXTRA_STREAM, uri);
        intent2.setType("video/*");
        // The chooser is shown with an empty title.
        startActivity(Intent.createChooser(intent2, ""));


        // The media scan request is sent again for the same cached file.
        Uri uri1 = Uri.fromFile(new File(PackagePath));
        Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        intent.setData(uri1);
        getActivity().sendBroadcast(intent);
    }

    /**
     * The listener is invoked only by sendSetHistory.
     */
    public void setOnHistoryDeleteListener(OnHistoryDeleteListener onHistoryDeleteListener) {
        this.onHistoryDeleteListener = onHistoryDeleteListener;
    }
}
