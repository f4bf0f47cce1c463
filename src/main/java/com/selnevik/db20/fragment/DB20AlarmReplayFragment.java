/*
 * Shows a GLSurfaceView registered with NativeAgent and holds a 16 kHz mono 16-bit streaming
 * AudioTrack, sizing the video area to the screen and orientation. onCreateView builds the views,
 * the track and the first layout, and onConfigurationChanged repeats the layout. onStop stops the
 * track and locks portrait, and onDestroyView releases the track. The back button in the
 * activity's action title pops the fragment back stack.
 */
package com.selnevik.db20.fragment;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.RecvIOCtrlRESP;
import com.base.jninative.NativeAgent;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class DB20AlarmReplayFragment extends DB20BaseFragment {

	private static final Log LOG = Log.getLog();
	
	private GLSurfaceView glSurfaceView;
	private int mAViewHeight;
	private int mAViewWidth;
	private FragmentManager ftm;
	private View view;
	private int wmHeight; 
	private int wmWidth;
	private RelativeLayout videoFullView;

	int AVIOCTRL_RECORD_PLAY_PAUSE = 0x00;
	int AVIOCTRL_RECORD_PLAY_STOP = 0x01;
	int AVIOCTRL_RECORD_PLAY_STEPFORWARD = 0x02;
	int AVIOCTRL_RECORD_PLAY_STEPBACKWARD = 0x03;
	int AVIOCTRL_RECORD_PLAY_FORWARD = 0x04;
	int AVIOCTRL_RECORD_PLAY_BACKWARD = 0x05;
	int AVIOCTRL_RECORD_PLAY_SEEKTIME = 0x06;
	int AVIOCTRL_RECORD_PLAY_END = 0x07;
	int AVIOCTRL_RECORD_PLAY_START = 0x10;
	/**
	 * Created in onCreateView, stopped in onStop and released in onDestroyView; onStop comes
	 * before onDestroyView, so stop precedes release, and a recreated view gets a new track.
	 */
	private AudioTrack audioTrack;
	private long lastClickBack = 0;
	private long lastClickBackf = 0;
	private boolean isPlay = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.db20_alarm_replay, null);
		ftm = getActivity().getSupportFragmentManager();
		// The screen may rotate while this fragment is shown; onStop restores portrait.
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

		showActionTitle();
		initActionTitle();
		hideMainBottom();

		findViews();

		// Minimum buffer size for 16 kHz mono 16-bit PCM, used as the stream buffer of the track
		// below.
		int bufsize = AudioTrack.getMinBufferSize(16000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT);
		/*
		 * 声音的模式有两种（即创建音轨）： static和stream模式。
		 * static模式是指将音频数据一次性的写入到track缓冲区中，无需频繁写入，比如闹铃声。 stream模式是指分批次将音频数据适量写入track缓冲区中，一般用于音乐的播放。
		 */
		audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, 16000,
				AudioFormat.CHANNEL_OUT_MONO, AudioFormat.ENCODING_PCM_16BIT,
				bufsize, AudioTrack.MODE_STREAM);
		changeLayout(getResources().getConfiguration());
		return view;
	}

	private void findViews() {
		glSurfaceView = (GLSurfaceView) view.findViewById(R.id.glSurfaceView);
		// Registers the surface with NativeAgent under gid as soon as it is found.
		NativeAgent.getInstance().initOneABView(gid, glSurfaceView);
		videoFullView = (RelativeLayout) view.findViewById(R.id.viewVideo);
	}

	private void initActionTitle() {
		setActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(
				R.id.db20_action_menuAndback);
		RelativeLayout backLayout = (RelativeLayout) getActivity().findViewById(
				R.id.db20_action_title_background);
		actionBack.setImageResource(R.drawable.pt180_ic_left_back);
		TextView actionCenterTitleName = (TextView) getActivity().findViewById(
				R.id.db20_action_center_title_name);
		actionCenterTitleName.setVisibility(View.VISIBLE);
		// Back-button taps go to onClick, which pops this fragment off the back stack.
		actionBack.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the back button is handled; clicks from any other view are ignored.
		case R.id.db20_action_menuAndback:
			ftm.popBackStack();
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();

	}

	@Override
	public void onStop() {
		super.onStop();
		isPlay = false;
		audioTrack.stop();
		getActivity().setRequestedOrientation(
				ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		audioTrack.release();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	/**
	 * Landscape hides the action title and main bottom bar and sets the fullscreen and no-limits
	 * window flags; portrait reverses all of these; any orientation then resizes the video area.
	 */
	private void changeLayout(Configuration newConfig) {
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {

			hideActionTitle();
			hideMainBottom();
			WindowManager.LayoutParams attrs = getActivity().getWindow()
					.getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getActivity().getWindow().setAttributes(attrs);
			getActivity().getWindow().addFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			showActionTitle();
			showMainBottom();
			WindowManager.LayoutParams attrs = getActivity().getWindow()
					.getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getActivity().getWindow().setAttributes(attrs);
			getActivity().getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}

		initVideoWindowLayout();
	}

	/**
	 * Portrait gives a full-width 16:9 box, e.g. 720 px wide gives (720 * 720) / 1280 = 405 px
	 * high; landscape fills the display.
	 */
	private void initVideoWindowLayout() {
		WindowManager windowManager = (WindowManager) getActivity()
				.getSystemService(Context.WINDOW_SERVICE);
		wmHeight = windowManager.getDefaultDisplay().getHeight();
		wmWidth = windowManager.getDefaultDisplay().getWidth();
		if (wmHeight > wmWidth) {
			mAViewWidth = wmWidth;
			mAViewHeight = (720 * wmWidth) / 1280;
		} else {
			mAViewWidth = wmWidth;
			mAViewHeight = wmHeight;
		}

		setAView(mAViewWidth, mAViewHeight);
	}

	private void setAView(int w, int h) {

		RelativeLayout.LayoutParams rl1 = (RelativeLayout.LayoutParams) videoFullView
				.getLayoutParams();
		rl1.height = h;
		rl1.width = w;
		videoFullView.setLayoutParams(rl1);

	}

	public void onEvent(RecvIOCtrlRESP e) {

		 
	}


}
