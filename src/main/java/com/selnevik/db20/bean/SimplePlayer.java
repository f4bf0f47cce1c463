/*
 * Wraps an Android MediaPlayer that streams the given URL into a SurfaceView and reports playback
 * events to an optional listener. The constructor registers itself as the surface callback and
 * starts asynchronous preparation at once. The surface callbacks attach the display, and the
 * prepared, completion and buffering events are passed on to a SimplePlayCallback. The usual
 * MediaPlayer state rules apply, so start, seekTo and getDuration belong after onPrepared has
 * fired.
 */
package com.selnevik.db20.bean;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import java.io.IOException;

public class SimplePlayer implements SurfaceHolder.Callback, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener {

    private SurfaceView mSurfaceView;
    private SurfaceHolder holder;
    private MediaPlayer player;
    private SimplePlayCallback simplePlayCallback;
    private String url;
    private Context context;

    public SimplePlayer(Context context, SurfaceView surfaceView, String url) {
        this.mSurfaceView = surfaceView;
        this.url = url;
        this.context = context;
        initPlay();
    }

    private void initPlay() {
        holder = mSurfaceView.getHolder();
        holder.addCallback(this);
        holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
        player = new MediaPlayer();  //创建播放器
        //设置监听
        player.setOnSeekCompleteListener(this);
        player.setOnPreparedListener(this);
        player.setOnCompletionListener(this);
        player.setOnBufferingUpdateListener(this);
        // If setDataSource throws IOException, the error is only printed and prepareAsync is
        // skipped, so onPrepared never reaches the callback.
        try {
            //设置播放地址
            player.setDataSource(context, Uri.parse(url));
            //设置在后台准备播放
            player.prepareAsync();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public void play() {
        player.start();
    }

    /**
     * Pauses rather than stops, so play() or start() resumes from the same position without
     * preparing again.
     */
    public void stopPlay() {
        player.pause();
    }

    /**
     * After release the native player is freed, and no other method of this class may be used on
     * it.
     */
    public void releasePlay() {
        if (player != null) {
            player.release();
        }
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {

    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        if (simplePlayCallback != null) {
            simplePlayCallback.onCompletion(mediaPlayer);
        }
    }

    /**
     * 当player 准备好播放视频时，回调此方法
     *
     * @param mediaPlayer
     */
    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        if (simplePlayCallback != null) {
            simplePlayCallback.onPrepared(mediaPlayer);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder surfaceHolder) {
        // The display is attached here and again on every size or format change, because
        // preparation may finish before or after the surface exists.
        player.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceChanged(SurfaceHolder surfaceHolder, int i, int i1, int i2) {
        player.setDisplay(surfaceHolder);
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder surfaceHolder) {

    }

    @Override
    public void onBufferingUpdate(MediaPlayer mediaPlayer, int i) {
        if (simplePlayCallback != null) {
            simplePlayCallback.onBufferingUpdate(mediaPlayer, i);
        }
    }

    /**
     * Preparation starts in the constructor, so a callback set late can miss onPrepared; events
     * that arrive while no callback is set are dropped.
     */
    public void setSimplePlayCallback(SimplePlayCallback callback) {
        this.simplePlayCallback = callback;
    }

    public static interface SimplePlayCallback {
        //当player 准备好播放视频时，回调此方法
        public void onPrepared(MediaPlayer mp);

        //当视频播放结束时，回调此方法
        public void onCompletion(MediaPlayer mp);

        //当视频缓冲进度更新时，回调此方法
        void onBufferingUpdate(MediaPlayer mp, int percent);

    }

    public int getDuration() {
        return player.getDuration();
    }

    /**
     * The input is milliseconds, and whole seconds are split into minutes and seconds; for example
     * 125000 gives 125 s, then 2 min and 5 s, so the result is "02:05".
     */
    public String time2String(int time) {
        time = time / 1000;
        int minte = time / 60;
        int second = time - minte * 60;
        return num2String(minte) + ":" + num2String(second);
    }

    /**
     * Pads single digits with a leading zero, for example 5 becomes "05", while 12 and larger
     * values stay as they are.
     */
    private String num2String(int num) {
        String result = num + "";
        if (num < 10) {
            result = "0" + num;
        }
        return result;
    }

    public int getCurrentPosition() {
        return player.getCurrentPosition();
    }

    /**
     * Returns the player to its idle state and drops the data source set in initPlay, so it must
     * be given a source and prepared again before it can play.
     */
    public void reset() {
        player.reset();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }

    public void seekTo(int progress) {
        player.seekTo(progress);
    }

    public void start() {
        player.start();
    }
}
