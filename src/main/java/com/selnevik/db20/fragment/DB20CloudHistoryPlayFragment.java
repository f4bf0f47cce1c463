/*
 * Plays one cloud-stored alarm video. On creation it reuses an MP4 already cached at a path built
 * from the thing name, or downloads the url into that path with an async HTTP client, then
 * prepares a MediaPlayer asynchronously and starts playback in onPrepared. A 200 ms Timer reads
 * the player position, and through the main-thread Handler it refreshes the time labels and both
 * seek bars, which are portrait and landscape copies of the same controls. The isStop flag, set in
 * onStop after the player is stopped, makes play and seek rebuild the player with reset,
 * setDataSource and prepareAsync; onPrepared then seeks back to currentTime. Delete asks for
 * confirmation, posts the alarm id, and on a 200 status removes the row from the caller's history
 * list and pops the fragment. The setters must run before onCreateView, because thingName, url and
 * title are read there.
 */
package com.selnevik.db20.fragment;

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
import org.apache.http.conn.ssl.SSLSocketFactory;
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
import java.net.HttpURLConnection;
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
 * The fragment is itself the surface, seek-complete, prepared and completion callback for its
 * single player field. Views register it as their click listener, and onClick dispatches on the
 * view id.
 */
public class DB20CloudHistoryPlayFragment extends DB20BaseFragment implements SurfaceHolder.Callback, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener {
    /**
     * Message codes for the handler below: the timer sends UPDATE_TIME, onCompletion sends
     * PLAY_END, a landscape configuration change sends HIDE_BOTTOM, and onBack sends
     * CHANGE_LAYOUT.
     */
    private static final int UPDATE_TIME = 1;
    private static final int HIDE_BOTTOM = 4;
    private static final int PLAY_END = 3;
    private static final int HIDE_IMAGE_BUFFER = 5;
    private static final int CHANGE_LAYOUT=10;
    private static final int TIME_OUT = 0;
    private String itemEvent;
    /**
     * Window size in pixels, read again on every configuration change to size the video area.
     */
    private int wmWidth;
    private int wmHeight;
    /**
     * Size applied to play_rl by setAView; computed in initVideoWindowLayout.
     */
    private int mAViewWidth;
    private SurfaceHolder holder;
    private FragmentManager ftm;
    private View view;
    private int mAViewHeight;
    private ProgressBar pb;
    private SeekBar seekBar;
    private SurfaceView mSurfaceView;
    private MediaPlayer player;
    private RelativeLayout play_rl;
    private ImageButton play, del_ib, share_ib;
    private String path;
    private RelativeLayout bottom_rl, bottom_rl_cross, shareanddel;
    private String title;
    private TextView current_time_tv, max_time_tv;
    private TextView current_time_tv_cross, max_time_tv_cross;
    private String url;
    /**
     * Media duration in milliseconds from getDuration, also used as the max of both seek bars, so
     * seek progress is in milliseconds too.
     */
    private int maxTime;
    private SeekBar seekBar_cross;
    /**
     * Set only after a valid local file is known, either cached or downloaded; play and seek use
     * it to reload the player after a stop.
     */
    private String filePath;//视频路径
    private Display currDisplay;
    /**
     * Local cache file for this thing's video; the same path is the download target, the share
     * source and the media-scan subject.
     */
    private String PackagePath;
    private Dialog build;

    private String thingName;
    /**
     * Sent as the only entry of alarm_ids in the delete request.
     */
    private int itemAlarmId;
    private View below_v;
    private String timeStamp;
    private OnHistoryDeleteListener onHistoryDeleteListener;


    /**
     * thingName goes into the cache file name, so it must be set before onCreateView builds
     * PackagePath.
     */
    public void setAlarmVideoPlayData(String thingName) {
        this.thingName = thingName;
    }

    /**
     * Remote address the video is downloaded from when no usable cached copy exists.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    public void setTitle(String title) {
        this.title = title;
    }
    /**
     * Playback position in milliseconds. The timer writes it, a seek release while stopped writes
     * it, and onPrepared seeks to it after a stop.
     */
    private int currentTime;
    /**
     * Created once in the first onPrepared and cancelled in onDestroy.
     */
    private Timer mTimer;
    /**
     * True while a thumb is dragged, so the timer stops overwriting the progress the user is
     * choosing.
     */
    private boolean isSeeking;
    private String SET_DELETE = "set_rm";
    /**
     * Shared by the portrait and landscape seek bars, so both drive the same player.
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
            // After onStop the player is in the stopped state and cannot seek, so it is reset and
            // prepared again. The released progress is kept in currentTime, and onPrepared seeks
            // there.
            isSeeking = false;
            if(isStop){
                try {
                    player.reset();
                    player.setDataSource(filePath);
                    currentTime=seekBar.getProgress();
                    player.prepareAsync();
                    play.setVisibility(View.GONE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else{
                // A paused player is started before seeking, so releasing the thumb always resumes
                // playback at the chosen point.
                if(player.isPlaying()){
                    player.seekTo(seekBar.getProgress());
                }else{
                    player.start();
                    player.seekTo(seekBar.getProgress());
                }
            }

        }
    };
    /**
     * Created on the main thread with no looper argument, so its messages run on the main thread;
     * the Timer thread posts here instead of touching the text views itself.
     */
    Handler handler = new Handler() {

        public void handleMessage(Message msg) {
            switch (msg.what) {
                case UPDATE_TIME:
                    String time1 = time2String(currentTime);
                    current_time_tv.setText(time1);
                    current_time_tv_cross.setText(time1);
                    break;
                // Sent 300 ms after completion. It shows the play button and sets the current-time
                // labels to the full duration, so a 65000 ms clip shows "01:05".
                case PLAY_END:
                    play.setVisibility(View.VISIBLE);
                    if (player == null) {
                        return;
                    }
                    maxTime = player.getDuration();
                    String string = time2String(maxTime);
                    current_time_tv.setText(string);
                    current_time_tv_cross.setText(string);
                    break;
                // Auto-hides the landscape control bar three seconds after a rotation to
                // landscape.
                case HIDE_BOTTOM:
                    bottom_rl_cross.setVisibility(View.GONE);
                    isCrossBottomVisible = false;
                    break;
                case HIDE_IMAGE_BUFFER:
                    buffer_iv.setVisibility(View.GONE);
                // Sent 2.5 s after onBack forced portrait; it lifts the orientation lock so the
                // sensor can rotate the screen again.
                case CHANGE_LAYOUT:
                    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    break;
            }
        }

    };

    /**
     * Runs on the Timer's own thread every 200 ms.
     */
    private TimerTask mTimerTask = new TimerTask() {
        @Override
        public void run() {
            // While stopped the player is not playing back, so there is no position to show.
            if (isStop){
                return;
            }
            if (isSeeking) {
                return;
            }
            currentTime = player.getCurrentPosition();
            // Once the player plays again after completion, the flag clears and updates resume.
            // Until then, updates stay off so the final label from PLAY_END is not overwritten.
            if (player.isPlaying()){
                play_complete = false;
            }
            if (!play_complete) {
                handler.sendEmptyMessage(UPDATE_TIME);
                seekBar.setProgress(currentTime);
                seekBar_cross.setProgress(currentTime);
            }

        }
    };
    /**
     * Set in onCompletion. play() also checks it to restart from zero after a stop.
     */
    private boolean play_complete = false;
    /**
     * Tracks whether the landscape bar is showing; tapping the surface toggles it.
     */
    private boolean isCrossBottomVisible = false;
    private ImageView buffer_iv;
    /**
     * True between onStop and the next onPrepared; in that state play and seek must re-prepare
     * rather than start.
     */
    private boolean isStop = false;
    /**
     * Becomes true on the first onPrepared. onStop checks it because calling stop on a player that
     * was never prepared is an invalid state.
     */
    private boolean havePrepare = false;
    /**
     * The caller's list, kept by reference; a successful delete removes the row at mPos from it.
     */
    private List<DB20HistoryCloudInterfaceBean.RowsBean> historyData;
    private int mPos;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the screen awake while the video is shown.
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // One cache file per thingName, so opening the same thing again reuses the earlier
        // download.
        PackagePath = SystemUtility.getExternalStoragePath() + "/selnevik home/cloud/DB20_" + thingName + ".mp4";
        view = inflater.inflate(R.layout.db20_cloud_history_play, null);
        ftm = getActivity().getSupportFragmentManager();
        // Order matters: initView must bind the views before initPlay uses the surface and
        // progress bar, and before onConfigurationChanged toggles the layouts.
        // onConfigurationChanged is called by hand here because the system only calls it on a
        // later change.
        initActionTitle();
        initView();
        initPlay();
        onConfigurationChanged(getResources().getConfiguration());
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        hideMainBottom();
    }

    /**
     * Seek bars and the play button start disabled, and onPrepared enables them, so no tap reaches
     * a player that is not yet prepared.
     */
    private void initView() {
        below_v = view.findViewById(R.id.db20_history_play_below_v);
        shareanddel = (RelativeLayout) view.findViewById(R.id.db20_shareanddel);
        share_ib = (ImageButton) view.findViewById(R.id.db20_share_btn);
        del_ib = (ImageButton) view.findViewById(R.id.db20_del_btn1);
        share_ib.setOnClickListener(this);
        del_ib.setOnClickListener(this);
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
        buffer_iv.setVisibility(View.GONE);

        bottom_rl_cross = (RelativeLayout) view.findViewById(R.id.db20_video_relative_buttom_cross);
        seekBar_cross = (SeekBar) view.findViewById(R.id.db20_seekbar_cross);
        current_time_tv_cross = (TextView) view.findViewById(R.id.db20_video_txt_current_time_cross);
        max_time_tv_cross = (TextView) view.findViewById(R.id.db20_video_txt_max_time_cross);
        seekBar_cross.setOnSeekBarChangeListener(onSeekBarChangeListener);
        seekBar.setEnabled(false);
        seekBar_cross.setEnabled(false);
        play.setEnabled(false);


    }

    /**
     * In portrait the area is full width with a 16:9 height, so width 1080 gives 720 * 1080 / 1280
     * = 607. In landscape it fills the whole window.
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
     * Changes only play_rl's size and keeps the rest of its RelativeLayout rules.
     */
    private void setAView(int AViewWidth, int AViewHeight) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) play_rl.getLayoutParams();
        layoutParams.height = AViewHeight;
        layoutParams.width = AViewWidth;
        play_rl.setLayoutParams(layoutParams);
    }

    /**
     * Reuses the title bar that belongs to the activity. Its back button pops this fragment and
     * locks the activity to portrait.
     */
    private void initActionTitle() {
        setActionTitle();
        RelativeLayout rl_actionTitle = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        ImageButton ib_action_menuAndback = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        TextView tv = (TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
        tv.setText(title);
        tv.setVisibility(View.VISIBLE);
        ib_action_menuAndback.setImageResource(R.drawable.pt180_ic_left_back);//设置返回按钮图片
        ib_action_menuAndback.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ftm.popBackStack();
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            }
        });
    }

    /**
     * The player and its listeners are set up before the cache check, because isCheckFileExists
     * hands the cached file straight to this player. The display is attached later in
     * surfaceCreated.
     */
    private void initPlay() {
        holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        player = new MediaPlayer();
        player.setOnSeekCompleteListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        // A valid cached file is already preparing, so no download is started.
        if (isCheckFileExists()){
            return;
        }
        currDisplay= getActivity().getWindowManager().getDefaultDisplay();

        AsyncHttpClient client = new AsyncHttpClient();
        SSLSocketFactory socketFactory = SystemUtility.getMySSLSocketFactory();
        client.setURLEncodingEnabled(true);
        File file = new File(PackagePath);
        client.setSSLSocketFactory(socketFactory);
        // The response body is written into the cache file itself, so a later visit finds it
        // through isCheckFileExists.
        client.get(url, new FileAsyncHttpResponseHandler(file) {
            @Override
            public void onSuccess(int statusCode, Header[] headers, File file) {
                try {
                    // player is null after onDestroy, so a download that finishes after the
                    // fragment is destroyed does not touch it.
                    if (player!=null){
                        filePath = file.getAbsolutePath();
                        player.setDataSource(filePath);
                        player.prepareAsync();
                        // A null thumbnail means the file cannot be read as video; in that case
                        // the media-scan broadcast is skipped.
                        Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(PackagePath, MediaStore.Images.Thumbnails.MINI_KIND);
                        if (bitmap == null) {
                            return;
                        }
                        Uri data = Uri.fromFile(new File(PackagePath));

                        // Asks the media scanner to index the new file so gallery apps can list
                        // it.
                        Intent intent1 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                        intent1.setData(data);
                        getActivity().sendBroadcast(intent1);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                // The player is never prepared on this path, so the spinner is hidden and the
                // controls stay disabled.
                pb.setVisibility(View.GONE);
                ToastUtil.showToast(R.string.selnevik_toast_status_badrequest);
            }
        });
    }

    /**
     * Returns true only when an existing file could be read and was handed to the player. An
     * unreadable file is deleted and false is returned, so the caller downloads it again.
     */
    private boolean isCheckFileExists() {
        File file = new File(PackagePath);
        if (file.exists()) {
            // 缩略图取不到说明本地文件已损坏
            Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(PackagePath, MediaStore.Images.Thumbnails.MINI_KIND);
            if (bitmap==null){
                file.delete();
                return false;
            }
            try {
                player.setDataSource(PackagePath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            filePath = PackagePath;
            player.prepareAsync();
            return true;
        }
        return false;
    }

    /**
     * The display is attached whenever the surface is created or changed; a rotation can recreate
     * or resize the surface.
     */
    @Override
    public void surfaceCreated(SurfaceHolder holder) {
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
     * Attaches the current holder again after a seek and hides the play button, because a seek
     * also starts or continues playback.
     */
    @Override
    public void onSeekComplete(MediaPlayer mp) {
        player.setDisplay(mSurfaceView.getHolder());
        play.setVisibility(View.GONE);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (isStop){
            player.seekTo(currentTime);
        }
        havePrepare = true;
        isStop = false;
        maxTime = player.getDuration();
        String string = time2String(maxTime);
        max_time_tv.setText(string);
        max_time_tv_cross.setText(string);
        seekBar.setMax(maxTime);
        seekBar_cross.setMax(maxTime);
        play.setVisibility(View.GONE);
        pb.setVisibility(View.GONE);
        player.start();
        // The timer is kept across re-prepares, so only one polling task ever runs.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(mTimerTask, 0, 200);
        }
        seekBar.setEnabled(true);
        seekBar_cross.setEnabled(true);
        play.setEnabled(true);
    }

    /**
     * Converts milliseconds to mm:ss. Minutes are not wrapped at 60: 125400 gives 125 seconds,
     * which is 2 minutes and 5 seconds, so "02:05"; 3700000 gives "61:40".
     */
    private String time2String(int p) {
        String time = "";
        int second = p / 1000;
        int minute = second / 60;
        second = second - minute * 60;
        time = num2String(minute) + ":" + num2String(second);
        return time;
    }

    /**
     * Pads values below 10 with a leading zero, so 7 becomes "07" and 42 stays "42".
     */
    private String num2String(int num) {
        String s = num + "";
        if (num < 10) {
            s = "0" + num;
        }
        return s;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // In landscape, tapping the video toggles the control bar; in portrait the tap does
            // nothing.
            case R.id.db20_history_play_sv: {
                if(getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE){
                    if (isCrossBottomVisible){
                        bottom_rl_cross.setVisibility(View.GONE);
                    }else{
                        bottom_rl_cross.setVisibility(View.VISIBLE);
                    }
                    isCrossBottomVisible = !isCrossBottomVisible;
                }
            }break;
            case R.id.db20_video_start:
            case R.id.db20_video_start_cross: {
                if (player==null){
                    return;
                }
                play();
            }
            break;
            // The chooser is launched first, then playback is paused while the user shares.
            case R.id.db20_share_btn: {
                shareMultipleHistory();
                if(player!=null && player.isPlaying()) {
                    startStopPlay();
                }
            }
            break;
            // Playback is paused before the confirmation dialog opens.
            case R.id.db20_del_btn1: {
                if(player!=null && player.isPlaying()) {
                    startStopPlay();
                }
                delVideo();
            }
            break;
        }
    }

    /**
     * After a stop, the player is reloaded and prepared, and the start position is reset to 0 if
     * the clip had finished. Otherwise it only toggles pause and play; starting a completed player
     * replays it from the beginning.
     */
    private void play() {
        if(isStop){
            try {
                player.reset();
                player.setDataSource(filePath);
                if (play_complete){
                    currentTime = 0;
                }
                player.prepareAsync();
                play.setVisibility(View.GONE);
                Log.e("cloud", "currenttime ============== "+currentTime);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }else{
            startStopPlay();
        }

    }

    /**
     * Toggles between pause and play and keeps the play button visible only while paused.
     */
    private void startStopPlay() {
        if (player.isPlaying()) {
            player.pause();
            play.setVisibility(View.VISIBLE);
        } else {
            player.start();
            play.setVisibility(View.GONE);
        }
    }

    /**
     * Only sets the flag and delays PLAY_END by 300 ms; the handler does the view work.
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        play_complete = true;
        handler.sendEmptyMessageDelayed(PLAY_END, 300);

    }

    /**
     * In landscape the first back press only returns to portrait, then unlocks the orientation 2.5
     * s later, and the fragment stays. In portrait it pops the fragment, locks portrait and drops
     * pending handler messages. It always returns true, so back is always treated as handled.
     */
    @Override
    public boolean onBack() {
        if (getActivity()!=null && getActivity().getResources().getConfiguration().orientation==Configuration.ORIENTATION_LANDSCAPE){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            handler.sendEmptyMessageDelayed(CHANGE_LAYOUT,2500);
            return true;
        }
        ftm.popBackStack();
        if (getActivity()!=null){
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }
        handler.removeCallbacksAndMessages(null);
        return true;
    }

    /**
     * Landscape goes full screen, hides the title and the portrait controls, and shows the
     * landscape bar. Portrait reverses each of those steps. Both then resize the video area for
     * the new window.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            hideActionTitle();
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            bottom_rl_cross.setVisibility(View.VISIBLE);
            isCrossBottomVisible = true;
            // Every switch to landscape queues another hide. A queued message can therefore hide a
            // bar that a tap showed again in the meantime.
            handler.sendEmptyMessageDelayed(HIDE_BOTTOM, 3000);
            shareanddel.setVisibility(View.GONE);
            bottom_rl.setVisibility(View.GONE);
            below_v.setVisibility(View.GONE);

        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            showActionTitle();
            WindowManager.LayoutParams attrs = getActivity().getWindow().getAttributes();
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
            getActivity().getWindow().setAttributes(attrs);
            getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
            bottom_rl.setVisibility(View.VISIBLE);
            bottom_rl_cross.setVisibility(View.GONE);
            shareanddel.setVisibility(View.VISIBLE);
            below_v.setVisibility(View.VISIBLE);
        }
        hideMainBottom();
        initVideoWindowLayout();
    }


    /**
     * Returns a frame only while the player is playing and position is positive; otherwise it
     * returns null. MediaMetadataRetriever reads position in microseconds.
     */
    private Bitmap getViewFrame(MediaPlayer mp, String videoPath, long position) {
        Bitmap bmFrame = null;
        if (mp != null && mp.isPlaying()) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            retriever.setDataSource(videoPath);
            String stringDuration = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            long duration = Long.parseLong(stringDuration);
            if (position > 0) {
                bmFrame = retriever.getFrameAtTime(position, MediaMetadataRetriever.OPTION_CLOSEST);
            } else {
                bmFrame = null;
            }
        }
        return bmFrame;
    }

    @Override
    public void onStop() {
        // Stops the player rather than pausing it and marks isStop, so the next play or seek
        // rebuilds it and resumes at currentTime.
        if (player != null && havePrepare) {
            player.stop();
            play.setVisibility(View.VISIBLE);
            isStop = true;
        }
        super.onStop();

    }

    @Override
    public void onDestroy() {
        // The timer is cancelled before the player is released, so the task does not read the
        // position of a released player.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        handler.removeCallbacksAndMessages(null);
        if(player!=null) {
            // Setting player to null is what the download callback and the click handlers check
            // for.
            player.release();
            player = null;
        }
        super.onDestroy();


    }
    @SuppressLint("ResourceAsColor")
    private void delVideo(){
        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window dialowWindow = build.getWindow();
        dialowWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        dialowWindow.setContentView(R.layout.db20_dialog_custom);
        RelativeLayout relativeLayout=(RelativeLayout) build.findViewById(R.id.dialog_background);
        TextView textView = (TextView) build.findViewById(R.id.remind_text);
        textView.setText(R.string.db20_history_delete_this);
        TextView text = (TextView) build.findViewById(R.id.content_text);
        text.setText(R.string.db20_delete_describe);
        Button cancle = (Button) build.findViewById(R.id.custom_dialog_cancel);
        Button realName=(Button) build.findViewById(R.id.custom_dialog_ok);
        cancle.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        realName.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                delSelnevikCloudAlarm();
                build.dismiss();
            }

        });

    }

    /**
     * Posts a UTF-8 JSON body holding the cached cloud token and a one-item alarm_ids array.
     * Success is judged by the status field in the response JSON, not by the HTTP code. On 200 the
     * row is removed from the caller's list and the fragment pops.
     */
    private void delSelnevikCloudAlarm() {
        SelnevikDialog.showUploading.show(10000);
        String delSelnevikCloudAlarmListURL = SystemUtility.delSelnevikCloudAlarmListURL();
        AsyncHttpClient client=new AsyncHttpClient();
        JSONObject jsonObject=new JSONObject();
        JSONArray jsonArray=new JSONArray();
        try {
            jsonObject.put("token", mApp.getMemoryCache().get("Cloud_token"));
            jsonArray.put(itemAlarmId);
            jsonObject.put("alarm_ids",jsonArray);
            ByteArrayEntity jsonParams = null;
            try {
                jsonParams = new ByteArrayEntity(jsonObject.toString().getBytes("UTF-8"));
                jsonParams.setContentType(new BasicHeader(HTTP.CONTENT_TYPE, "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            SSLSocketFactory socketFactory = SystemUtility.getMySSLSocketFactory();
            client.setURLEncodingEnabled(true);
            client.setSSLSocketFactory(socketFactory);
            client.post(MainApplication.mApp, delSelnevikCloudAlarmListURL, jsonParams, "application/json", new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int i, Header[] headers, byte[] bytes) {
                    SelnevikDialog.showUploading.close();
                    String s = new String(bytes);
                    try {
                        JSONObject jsonObject1 = new JSONObject(s);
                        int status = jsonObject1.getInt("status");

                        switch (status) {

                            case HttpURLConnection.HTTP_OK:
                                // The range check skips the removal when the list was not set or
                                // is shorter than mPos + 1.
                                if(historyData!=null && historyData.size()>mPos) {
                                    historyData.remove(mPos);
                                }
                                ftm.popBackStack();
                                break;
                            default:
                                break;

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

    public void setItemEvent(String itemEvent){
        this.itemEvent = itemEvent;
    }
    public void setItemAlarmId(int itemAlarmId){
        this.itemAlarmId = itemAlarmId;
    }

    /**
     * The list is stored by reference, so the removal after a successful delete is visible to the
     * caller that passed it in.
     */
    public void setHistoryData(List<DB20HistoryCloudInterfaceBean.RowsBean> historyData, int mPos) {
        this.historyData = historyData;
        this.mPos = mPos;
    }

    public void setTimeStamp(String timeStamp){
        this.timeStamp = timeStamp;
    }
    //上传服务器
    private void sendSetHistory(String cmd,String param_e,String param_t) {
        // Builds a body with amToken, cmd, id and a param array holding one object with e and t.
        // On a JSON success it notifies the delete listener and pops this fragment.
        String url=SystemUtility.getHistroySetAlarmInfoUrl();
        AsyncHttpClient client=new AsyncHttpClient();
        SSLSocketFactory socketFactory = SystemUtility.getMySSLSocketFactory();
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(socketFactory);
        StringEntity jsonParams = null;
        JSONObject jsonObject=new JSONObject();
        try {

            jsonObject.put("amToken", SystemUtility.AMToken);
            jsonObject.put("cmd",cmd);
            jsonObject.put("id", gid);
            JSONArray jsonArray=new JSONArray();
            JSONObject jsonObject1=new JSONObject();

            jsonObject1.put("e",param_e);
            jsonObject1.put("t",param_t);
            jsonArray.put(jsonObject1);

            jsonObject.put("param",jsonArray);
            String json_se=jsonObject.toString();
            jsonParams = new StringEntity(json_se);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // If building the body failed, no request is sent.
        if (jsonParams!=null){
            client.post(mContext,url, jsonParams, "application/json", new JsonHttpResponseHandler(){
                @Override
                public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                    super.onSuccess(statusCode, headers, response);
                    Log.e("DB20CloudHistory", "onSuccess..........."+response.toString());
                    if (onHistoryDeleteListener!=null){
                        onHistoryDeleteListener.onSuccess();
                    }
                    ftm.popBackStack();
                }
            });

        }
    }

    //分享视频文件
    public void shareMultipleHistory() {

        Uri imageUri;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            imageUri = FileProvider.getUriForFile(getActivity(), "com.selnevik.selnevik.fileprovider", new File(PackagePath));
        } else {
            imageUri = Uri.fromFile(new File(PackagePath));
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_STREAM, imageUri);
        intent.setType("video/*");


        startActivity(Intent.createChooser(intent, ""));

        // After the chooser opens, it asks the media scanner to index the shared file.
        Uri data = Uri.fromFile(new File(PackagePath));

        Intent intent1 = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
        intent1.setData(data);
        getActivity().sendBroadcast(intent1);
    }

    /**
     * Notified only by sendSetHistory's success callback.
     */
    public void setOnHistoryDeleteListener(OnHistoryDeleteListener onHistoryDeleteListener) {
        this.onHistoryDeleteListener = onHistoryDeleteListener;
    }
}
