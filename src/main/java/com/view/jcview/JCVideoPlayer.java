package com.view.jcview;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.ActivityInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.VideoView;

/**
 * Video player cell of the WDB80 history list, playing through android.widget.VideoView. Only one
 * player plays at a time: starting one releases the one playing before. A tap starts or pauses
 * the clip given to setUp; until it plays, the cell shows its background with a play mark. Full
 * screen turns the activity to landscape.
 */
public class JCVideoPlayer extends FrameLayout {

    /** The player that plays now, or null. */
    private static JCVideoPlayer sCurrent;

    private final VideoView mVideoView;
    private final ImageView mPlayMark;
    private String mUrl;
    private boolean mFullscreen;

    public JCVideoPlayer(Context context) {
        this(context, null);
    }

    public JCVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mVideoView = new VideoView(context);
        addView(mVideoView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
        mVideoView.setVisibility(INVISIBLE);
        mPlayMark = new ImageView(context);
        mPlayMark.setImageResource(com.module.view.R.drawable.ic_new_db20_history_play_big);
        addView(mPlayMark, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                if (sCurrent == JCVideoPlayer.this) {
                    sCurrent = null;
                }
                mPlayMark.setVisibility(VISIBLE);
                setFullscreen(false);
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mVideoView.isPlaying()) {
                    mVideoView.pause();
                    mPlayMark.setVisibility(VISIBLE);
                } else {
                    start();
                }
            }
        });
    }

    /**
     * The clip this player plays when tapped.
     */
    public void setUp(String url) {
        if (sCurrent == this) {
            releaseAllVideos();
        }
        mUrl = url;
    }

    private void start() {
        if (mUrl == null) {
            return;
        }
        if (sCurrent != null && sCurrent != this) {
            releaseAllVideos();
        }
        if (sCurrent != this) {
            mVideoView.setVideoPath(mUrl);
        }
        sCurrent = this;
        mVideoView.setVisibility(VISIBLE);
        mPlayMark.setVisibility(GONE);
        mVideoView.start();
    }

    private void release() {
        mVideoView.stopPlayback();
        mVideoView.setVisibility(INVISIBLE);
        mPlayMark.setVisibility(VISIBLE);
        setFullscreen(false);
    }

    private Activity getActivity() {
        Context context = getContext();
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    private void setFullscreen(boolean fullscreen) {
        if (mFullscreen == fullscreen) {
            return;
        }
        mFullscreen = fullscreen;
        Activity activity = getActivity();
        if (activity != null) {
            activity.setRequestedOrientation(fullscreen ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
                    : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Leaves full screen if the playing player is in it.
     *
     * @return true when the back press was used for that
     */
    public static boolean backPress() {
        if (sCurrent != null && sCurrent.mFullscreen) {
            sCurrent.setFullscreen(false);
            return true;
        }
        return false;
    }

    /**
     * Stops the playing player, if any.
     */
    public static void releaseAllVideos() {
        if (sCurrent != null) {
            JCVideoPlayer player = sCurrent;
            sCurrent = null;
            player.release();
        }
    }

    /**
     * Accelerometer listener: tilting the phone on its side while a clip plays goes to full
     * screen, holding it upright again leaves it.
     */
    public static class JCAutoFullscreenListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (event.sensor != null && event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
                return;
            }
            JCVideoPlayer player = sCurrent;
            if (player == null || event.values == null || event.values.length < 2) {
                return;
            }
            float x = event.values[0];
            float y = event.values[1];
            if (Math.abs(x) > 7 && Math.abs(x) > Math.abs(y)) {
                player.setFullscreen(true);
            } else if (Math.abs(y) > 7 && Math.abs(y) > Math.abs(x)) {
                player.setFullscreen(false);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    }
}
