/*
 * Plays a list of recorded video clips passed in through the launching Intent, one clip at a time,
 * with separate portrait and landscape control layouts, sharing and deletion. onCreate binds views
 * and loads the clip at the given position. The prepared callback scales the two mirrored seek
 * bars to the clip's length and starts playback, and a handler-driven runnable then polls the
 * player to keep the time labels and bars in step. Dragging a bar, swiping sideways, or reaching
 * the end of a clip changes position, mUrl and the play flags. The clip's display ratio decides
 * how the video window is sized on every orientation change.
 */
package com.selnevik.db20.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.FileProvider;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.selnevik.contract.IPictureChangeListener;
import com.selnevik.custom.fullvideoview.FullVideoView;
import com.selnevik.custom.fullvideoview.VideoListBean;
import com.selnevik.db20.bean.AlbumRecord;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.io.File;
import java.util.ArrayList;

/**
 * The activity is its own touch, click and gesture listener: touches on the video view go to
 * onTouch, which hands them to a GestureDetector that calls back into the gesture methods below.
 */
public class DB20AlbumRecordPlayActivity extends Activity implements View.OnTouchListener,
		GestureDetector.OnGestureListener, View.OnClickListener {
	private static final Log LOG = Log.getLog();

	/**
	 * Handler message codes: CHANGE_LAYOUT puts the orientation back under sensor control, and
	 * RESET_VALUE ends the short swipe debounce window kept by isChangeVideo.
	 */
	private static final int CHANGE_LAYOUT = 10;
	private static final int RESET_VALUE = 100;

	/**
	 * Static, so it is shared by every instance and stays set after the activity finishes;
	 * setOnPictureChangeListener assigns it and a confirmed delete notifies it.
	 */
	private static IPictureChangeListener iPictureChangeListener;

	/**
	 * MIME types for the share intent; within this class only SHARE_TYPE_VODE is passed to
	 * shareSingleImage.
	 */
	public static String SHARE_TYPE_IMG = "image/*";
	public static String SHARE_TYPE_VODE = "video/*";

	private int mMaxVolume;

	private ImageView img_center_speed;
	/**
	 * Limits in seconds: 86400 s is one day and 864000 s is ten days. Clips longer than these
	 * switch the seek bar to minute or hour steps.
	 */
	private static int hour_length_max = 3600 * 24;
	private static int day_length_max = 3600 * 24 * 10;
	/**
	 * Message code that makes the handler reload the current bean path through setVideo.
	 */
	private static final int handKey = 123;
	private RelativeLayout playTitle,mWMvideoView;
	private ImageButton img_start;
	// 播放开始标示
	private boolean isStart;
	/**
	 * Index into listHash of the clip now loaded. Swipes and completion clamp it to 0..size-1.
	 */
	private int position;
	/**
	 * Count from the Intent, used only for the first title; later titles use listHash.size().
	 */
	private int listSize;
	// 进度条的最大刻度
	private int length = 60;
	private float mBrightness = -1; // 当前屏幕的亮度
	private AudioManager mAudioManager;
	/**
	 * Width divided by height of the current clip; 0 means not yet known. It is set from a
	 * thumbnail, or from the player in onPrepared when no thumbnail could be made.
	 */
	private float ratio;

	private SeekBar mSeekBar_play;
	private SeekBar mSeekBar;
	private TextView txt_current_time_play;
	private TextView txt_max_time_play;

	private ImageView mVideoViewImage;
	private GestureDetector detector = new GestureDetector(this);
	// 视频总时长
	private long mVideo_total_length;
	// 当前播放时长
	private long mVideo_current_length;
	private String MAXleng;
	// 视频播放路径
	private String mUrl = "";

	private TextView txt_current_time;
	private TextView txt_max_time;

	// 进度条步长
	private int progress_stride;
	private RelativeLayout video_relative_play;
	private RelativeLayout video_relative_buttom;
	private RelativeLayout shareanddel;
	private LinearLayout linearLayoutCenterSeed;
	private TextView seekTime;
	private TextView stopTime;

	/**
	 * Seek bar unit: 0 means one step per second, 1 one per minute, 2 one per hour.
	 * onProgressChanged and the polling runnable both convert with it.
	 */
	private int hour_precision = 0;

	private FullVideoView mFullVideoView;

	/**
	 * Screen width at startup; onScroll divides the swipe distance by it.
	 */
	private int width, height;
	private float downX = 0, downY = 0, moveY = 0, moveX = 0;
	private float OldMoveX = 0, OldMoveY = 0;

	private ImageView delBtn;

	private TextView actionTitle;

	private int evens = 0;
	private boolean isVH = true; // 横屏还是竖屏

	/**
	 * Gesture mode flags; a horizontal swipe switches clips only while neither the volume nor the
	 * brightness flag is set.
	 */
	private boolean isVideo = false, isVoice = false, isBright = false;
	// 上一次拖动的进度
	private int startProgress = 0;

	private WindowManager wm;
	// 当前手机屏幕的宽高度
	private int wmHeight, wmWidth;

	private int bWidth, bHeight;
	private int mVideoViewWidth, mVideoViewHeight,mVideoWidth,mVideoHeight;

	/**
	 * Target position in milliseconds, built from the bar progress while dragging and clamped
	 * before seeking.
	 */
	protected long mSeekLength = 0;

	/**
	 * True after the user pauses, so the next startPlay resumes the player instead of redoing the
	 * duration setup.
	 */
	private boolean isStop = false;

	/**
	 * Toggled by taps in landscape to show or hide the overlay control bar.
	 */
	private boolean isCross_screen = true;

	/**
	 * Records from the Intent. Each record's file path has its last three characters replaced with
	 * "mp4" to get the video path.
	 */
	private ArrayList<AlbumRecord> listHash;

	private VideoListBean bean;

	/**
	 * Runs on the main thread, so the posted runnable and the messages may touch views directly.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case CHANGE_LAYOUT:
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
				break;
			case RESET_VALUE:
				isChangeVideo = false;
				break;
			case handKey:
				setVideo();
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
		setContentView(R.layout.ip116s_frag_videoplay);
		wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
		mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		initView();
	}

	/**
	 * Reads the Intent extras, binds the views, loads the first clip and then installs the player
	 * and seek listeners. It expects listHash to be non-null and position to be a valid index.
	 */
	private void initView() {
		listHash = (ArrayList<AlbumRecord>) getIntent().getSerializableExtra("listHash");
		position = getIntent().getIntExtra("position", 0);
		listSize = getIntent().getIntExtra("size", 0);

		playTitle = (RelativeLayout) findViewById(R.id.play_title);
		actionTitle = (TextView) findViewById(R.id.ip116s_title_center_tv);
		// Shown one-based: position 2 of 10 clips reads "3/10".
		actionTitle.setText(position + 1 + "/" + listSize);

		findViewById(R.id.ip116s_title_left_imgb).setOnClickListener(this);
		ImageView shareBtn = (ImageView) findViewById(com.module.cloud.R.id.db20_share_btn);
		shareBtn.setOnClickListener(this);

		img_start = (ImageButton) findViewById(R.id.video_start);
		video_relative_play = (RelativeLayout) findViewById(R.id.videorelativebuttom1);
		video_relative_play.setVisibility(View.GONE);
		txt_current_time_play = (TextView) findViewById(R.id.videotxtcurrenttime1);
		txt_max_time_play = (TextView) findViewById(R.id.videotxtmaxtime1);
		mSeekBar_play = (SeekBar) findViewById(R.id.seekbar1);
		txt_current_time = (TextView) findViewById(R.id.video_txt_current_time);
		txt_max_time = (TextView) findViewById(R.id.video_txt_max_time);
		mSeekBar = (SeekBar) findViewById(R.id.seekbar);
		img_center_speed = (ImageView) findViewById(R.id.video_img_center_speed);

		video_relative_buttom = (RelativeLayout) findViewById(R.id.video_relative_buttom);
		shareanddel = (RelativeLayout) findViewById(R.id.shareanddel);
		mWMvideoView = (RelativeLayout) findViewById(R.id.mWMvideoView);
		mWMvideoView.setOnClickListener(this);

		mFullVideoView = (FullVideoView) findViewById(R.id.video_VideoView);
		mVideoViewImage = (ImageView) findViewById(R.id.video_img);
		linearLayoutCenterSeed = (LinearLayout) findViewById(R.id.linearLayout_center_speed);

		seekTime = (TextView) findViewById(R.id.seekTime);
		stopTime = (TextView) findViewById(R.id.stopTime);
		shareanddel.setVisibility(View.VISIBLE);

		mFullVideoView.setOnTouchListener(this);
		mFullVideoView.requestFocus();

		width = getWindowManager().getDefaultDisplay().getWidth();
		height = getWindowManager().getDefaultDisplay().getHeight();

		delBtn = (ImageView) findViewById(R.id.del_btn);
		delBtn.setOnClickListener(this);
		// For example ".../rec01.png" becomes ".../rec01.mp4"; the path must be at least three
		// characters long.
		mUrl = listHash.get(position).getFilePath();
		mUrl = mUrl.subSequence(0, mUrl.length() - 3) + "mp4";
		bean = new VideoListBean();

		startVideo(mUrl);

		mSeekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		mSeekBar_play.setOnSeekBarChangeListener(onSeekBarChangeListener);
		img_start.setOnClickListener(this);
		// onConfigurationChanged runs only on a later change, so the starting orientation's layout
		// is applied here.
		changeLayout(getResources().getConfiguration());
		// A view keeps only one click listener, so this replaces the activity listener set on
		// mWMvideoView above.
		mWMvideoView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Toggling the overlay applies only in landscape, where isVH is true.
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
		// Fires once the player has loaded a clip. It fixes the seek scale from the duration and
		// then starts playback.
		mFullVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				mVideo_total_length = mediaPlayer.getDuration();
				// A thumbnail may already have given the ratio; the player's own frame size is
				// used only when none was available.
				if (ratio == 0 && mediaPlayer.getVideoHeight() > 0) {
					ratio = mediaPlayer.getVideoWidth() / (float) mediaPlayer.getVideoHeight();
					initVideoWindowLayout(wmHeight, wmWidth);
				}
				isStart = true;

				img_start.setVisibility(View.GONE);
				mVideoViewImage.setVisibility(View.GONE);
				mSeekBar.setClickable(true);
				mSeekBar_play.setClickable(true);

				mVideo_total_length = mFullVideoView.getDuration();
				int hour_lenth = (int) (mVideo_total_length / 1000);
				LOG.i("LiveVideo hour_lenth value = " + hour_lenth);
				// Scale choice, in seconds: 90 gives precision 0 and max 90; 172800 (two days)
				// gives precision 1 and max 2880; 950400 (eleven days) gives precision 2 and max
				// 264.
				if (hour_lenth > day_length_max) {
					hour_precision = 2;
					mSeekBar.setProgress(0);
					mSeekBar_play.setProgress(0);
					length = hour_lenth / 3600;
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

				// A clip shorter than one second gives 0 here, so the bars fall back to a max of
				// 60 instead of 0.
				if (hour_lenth > 0) {
					mSeekBar.setMax(length);
					mSeekBar_play.setMax(length);
				} else {
					mSeekBar.setMax(60);
					mSeekBar_play.setMax(60);
				}
				// Raised to at least 1000 ms so the total label reads at least 00:01.
				if (mVideo_total_length < 1000) {
					mVideo_total_length = 1000;
				}
				MAXleng = length2time(mVideo_total_length);
				txt_max_time.setText(MAXleng);
				txt_max_time_play.setText(MAXleng);

				stopTime.setText(" / " + MAXleng);
				mFullVideoView.start();
				// 开始线程，更新进度条的刻度
				handler.postAtTime(runnable, 0);
			}
		});
		// Shows the end state, then advances to the next record if there is one and loads it.
		mFullVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mediaPlayer) {
				handler.removeCallbacks(runnable);
				mSeekBar.setClickable(false);
				mSeekBar_play.setClickable(false);
				isStop = false;
				isStart = false;
				txt_current_time.setText(length2time(mVideo_total_length));
				txt_current_time_play.setText(length2time(mVideo_total_length));
				seekTime.setText(length2Htime(mVideo_total_length));
				mSeekBar.setProgress(length);
				mSeekBar_play.setProgress(length);
				linearLayoutCenterSeed.setVisibility(View.GONE);
				img_start.setVisibility(View.VISIBLE);
				// With 3 records and position 2, position becomes 3, which is not below 3, so it
				// goes back to 2 and nothing new loads.
				position++;
				if (position < listHash.size()) {
					mUrl = listHash.get(position).getFilePath();
					mUrl = mUrl.subSequence(0, mUrl.length() - 3) + "mp4";
					startNextVideo(mUrl);
					actionTitle.setText(position + 1 + "/" + listHash.size());
				} else {
					position = listHash.size() - 1;
				}
			}
		});
	}

	/**
	 * Shared by the portrait and landscape bars, so both seek the same player.
	 */
	private SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// Clamps the dragged target to 0..total length before seeking.
			if (mSeekLength >= mVideo_total_length) {
				mSeekLength = mVideo_total_length;
			} else if (mSeekLength <= 0) {
				mSeekLength = 0;
			}
			mSeekBar.setClickable(true);
			mSeekBar_play.setClickable(true);
			mFullVideoView.seekTo((int) mSeekLength);
			// Restarts polling at once, since onStartTrackingTouch removed it.
			handler.postDelayed(runnable, 0);
			linearLayoutCenterSeed.setVisibility(View.GONE);
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			linearLayoutCenterSeed.setVisibility(View.VISIBLE);
			// Polling stops during the drag so the runnable does not overwrite the position the
			// user is dragging.
			handler.removeCallbacks(runnable);
			mSeekLength = mFullVideoView.getCurrentPosition();
			// Reset so the first move of a drag is compared against 0 when picking the forward or
			// back icon.
			startProgress = 0;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			if (fromUser) {
				LOG.i("progress=" + progress);
				// Progress is in the current unit; at precision 1, progress 5 gives 5 × 60000 =
				// 300000 ms.
				if (hour_precision == 1) {
					mSeekLength = progress * 1000 * 60;
				} else if (hour_precision == 2) {
					mSeekLength = progress * 1000 * 60 * 60;
				} else if (hour_precision == 0) {
					mSeekLength = progress * 1000;
				}
				// The icon shows forward or back by comparing this progress with the previous
				// callback's.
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

	/**
	 * Set while a swipe has just switched clips; the delayed RESET_VALUE message clears it.
	 */
	private boolean isChangeVideo = false;

	/**
	 * Same as startVideo, but it also recomputes the window layout because the new clip's aspect
	 * ratio may differ. Without a thumbnail the clip is loaded in the previous clip's layout.
	 */
	private void startNextVideo(String url) {
		// 切换视频并重新计算视频窗口布局
		bean.setVideo_name("1.mp4");
		bean.setVideo_path(url);
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(url, 1);
		if (bitmap == null) {
			setVideo();
			return;
		}
		bWidth = bitmap.getWidth();
		bHeight = bitmap.getHeight();
		ratio = bWidth / (float) bHeight;
		setVideo();
		initVideoWindowLayout(wmHeight, wmWidth);
	}

	/**
	 * Loads a clip and takes its ratio from a thumbnail, without resizing the window; initView
	 * calls changeLayout afterwards, and that resizes it.
	 */
	private void startVideo(String url) {
		bean.setVideo_name("1.mp4");
		bean.setVideo_path(url);
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(url, 1);
		if (bitmap == null) {
			setVideo();
			return;
		}
		bWidth = bitmap.getWidth();
		bHeight = bitmap.getHeight();
		ratio = bWidth / (float) bHeight;
		setVideo();
	}

	public void shareSingleImage(String filePath, String fileType) {
		Intent intent;
		File file = new File(filePath);
		Uri uri = Uri.fromFile(file);
		if (Build.VERSION.SDK_INT >= 24)
			uri = FileProvider.getUriForFile(this, "com.selnevik.selnevik.fileprovider", file);
		intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, uri);
		intent.setType(fileType);
		startActivity(Intent.createChooser(intent, ""));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ip116s_title_left_imgb:
			finish();
			break;
		case R.id.del_btn:
			delVideo();
			break;
		case com.module.cloud.R.id.db20_share_btn:
			// Nothing to share if no path has been set.
			if(mUrl == null || mUrl.length() == 0){
				break;
			}
			// Pauses playback and polling before the share chooser opens, using the same steps as
			// the pause branch of startPlay.
			if (isStart) {
				isStart = false;
				isStop = true;
				mFullVideoView.pause();
				handler.removeCallbacks(runnable);
				img_start.setVisibility(View.VISIBLE);
			}
			shareSingleImage(mUrl,SHARE_TYPE_VODE);
			break;
		case R.id.video_start:
			startPlay();
			break;
		case R.id.videostart1:
			startPlay();
			break;
		}
	}

	/**
	 * Toggles play: playing pauses; paused (isStop) resumes and restarts polling; otherwise it
	 * repeats the duration and scale setup of onPrepared and starts the player.
	 */
	private void startPlay() {
		if (isStart) {
			isStart = false;
			isStop = true;
			mFullVideoView.pause();
			handler.removeCallbacks(runnable);
			img_start.setVisibility(View.VISIBLE);
		} else {
			isStart = true;
			img_start.setVisibility(View.GONE);
			if (isStop) {
				mFullVideoView.start();
				handler.postDelayed(runnable, 0);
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
					length = hour_lenth / 3600;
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

				// Here the total after " / " uses the always-hours format, where onPrepared uses
				// the short one.
				stopTime.setText(" / " + length2Htime(mVideo_total_length));
				mFullVideoView.start();
				// 开始线程，更新进度条的刻度
				handler.postAtTime(runnable, 0);
			}
		}
	}

	private void delVideo() {
		// Uses the startPlay toggle to pause while the dialog is open. Cancel or back resumes only
		// if it was playing before and is still paused.
		final boolean wasPlaying = mFullVideoView != null && isStart;
		if (wasPlaying) {
			startPlay();
		}

		// The dialog fills the screen, and its content is set after show().
		final Dialog dialog = new Dialog(this,R.style.dialog);
		dialog.show();
		Window window = dialog.getWindow();
		window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.db20_dialog_custom);
		RelativeLayout dialogLayout = (RelativeLayout) dialog.findViewById(com.module.view.R.id.dialog_background);
		TextView titleText = (TextView) dialog.findViewById(R.id.remind_text);
		TextView contentText = (TextView) dialog.findViewById(R.id.content_text);
		contentText.setText(com.module.base.R.string.db20_delete_describe);
		titleText.setText(com.module.base.R.string.db20_video_delete_this);
		Button cancelBtn = (Button) dialog.findViewById(R.id.custom_dialog_cancel);
		Button sure = (Button) dialog.findViewById(R.id.custom_dialog_ok);
		cancelBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if (wasPlaying && !isStart) {
					startPlay();
				}
			}
		});
		sure.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Deletes the video and the same-named .png next to it; the length check keeps
				// subSequence from failing on short paths.
				if (mUrl != null && mUrl.length() > 3) {
					File file = new File(mUrl);
					deleteFile(file);
					String aa = mUrl.subSequence(0, mUrl.length() - 3) + "png";
					file = new File(aa);
					deleteFile(file);
				}
				// The listener is told before the activity finishes.
				if (iPictureChangeListener != null) {
					iPictureChangeListener.onPictureChange();
				}
				dialog.dismiss();
				finish();
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialogInterface) {
				if (wasPlaying && !isStart) {
					startPlay();
				}
			}
		});
	}

	/**
	 * Deletes a file, or a directory only if File.delete succeeds on it, which it does not for a
	 * non-empty one; nothing happens if the path does not exist.
	 */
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
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		changeLayout(newConfig);
	}

	/**
	 * Landscape hides the title, bottom bar and share/delete row, and goes full screen; portrait
	 * restores them. Both re-read the screen size and resize the video window.
	 */
	private void changeLayout(Configuration newConfig) {

		wmHeight = wm.getDefaultDisplay().getHeight();
		wmWidth = wm.getDefaultDisplay().getWidth();
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			playTitle.setVisibility(View.GONE);
			isVH = true;
			video_relative_buttom.setVisibility(View.GONE);
			video_relative_play.setVisibility(View.VISIBLE);
			shareanddel.setVisibility(View.GONE);
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
			getWindow().setAttributes(attrs);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
			playTitle.setVisibility(View.VISIBLE);
			isVH = false;
			video_relative_buttom.setVisibility(View.VISIBLE);
			video_relative_play.setVisibility(View.GONE);
			shareanddel.setVisibility(View.VISIBLE);
			WindowManager.LayoutParams attrs = getWindow().getAttributes();
			attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(attrs);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		if (null != mFullVideoView) {
			initVideoWindowLayout(wmHeight, wmWidth);
		}
	}

	// 初始化视频窗口布局
	private void initVideoWindowLayout(int wmHeight2, int wmWidth2) {
		if (wmHeight2 > wmWidth2) {
			if (ratio <= 0) {
				return;
			}
			mVideoViewHeight = wmWidth2;
			mVideoViewWidth = wmWidth2;
			mVideoWidth = wmWidth2;
			mVideoHeight = (int) (wmWidth2 / ratio);
		} else {
			mVideoViewHeight = wmHeight2;
			mVideoViewWidth = wmWidth2;
			mVideoWidth = wmWidth2;
			mVideoHeight = wmHeight2;
		}
		setAView(mVideoViewWidth, mVideoViewHeight, mVideoWidth, mVideoHeight);
	}

	/**
	 * The container height follows the video height. Both callers pass videoWidth equal to width,
	 * so the left margin comes out 0.
	 */
	private void setAView(int width, int height, int videoWidth, int videoHeight) {
		RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) mWMvideoView
				.getLayoutParams();
		linearParams.height = videoHeight;
		linearParams.width = width;
		mWMvideoView.setLayoutParams(linearParams);
		RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) mFullVideoView
				.getLayoutParams();
		p.height = videoHeight;
		p.width = videoWidth;
		p.leftMargin = (width - videoWidth) / 2;
		mFullVideoView.setLayoutParams(p);
	}

	/**
	 * Rounds to the nearest pixel: 10 dp at density 2.75 is 27.5 + 0.5, which gives 28.
	 */
	public static int dip2px(Context context, float dipValue) {
		final float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dipValue * scale + 0.5f);
	}

	private long actionDown = 0;
	private long actionUp = 0;

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouch(View v, MotionEvent event) {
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
	 * Only loads the path; playback starts later, from onPrepared.
	 */
	private void setVideo() {
		mFullVideoView.setVideoPath(bean.getVideo_path());
		mFullVideoView.requestFocus();
	}

	/**
	 * Polls the player. It updates the labels and both bars in the current unit; 125000 ms gives
	 * progress 125 at precision 0 and 2 at precision 1.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			mVideo_current_length = mFullVideoView.getCurrentPosition();
			// 防止超过总时长
			if (mVideo_current_length >= mVideo_total_length) {
				mVideo_current_length = mVideo_total_length;
			}
			String ct = length2time(mVideo_current_length);
			txt_current_time.setText(ct);
			txt_current_time_play.setText(ct);

			seekTime.setText(length2Htime(mVideo_current_length));

			if (hour_precision == 0) {
				progress_stride = (int) (mVideo_current_length / 1000);
			} else if (hour_precision == 1) {
				progress_stride = (int) (mVideo_current_length / 1000 / 60);
			} else if (hour_precision == 2) {
				progress_stride = (int) (mVideo_current_length / 1000 / 60 / 60);
			}
			LOG.e("mVideo_total_length ==== " + mVideo_total_length + "..mVideo_current_length === "
					+ mVideo_current_length);
			mSeekBar.setProgress(progress_stride);// 更新进度条
			mSeekBar_play.setProgress(progress_stride);// 更新进度条
			// Reposts itself every 500 ms only while playing; removing first keeps one pending
			// copy.
			if (isStart) {
				handler.removeCallbacks(runnable);
				handler.postDelayed(runnable, 500);
				mSeekBar.setClickable(true);
				mSeekBar_play.setClickable(true);
			}
		}
	};

	/**
	 * A positive percent (swipe right) loads the previous clip and a negative one the next, each
	 * clamped to the list. With 4 clips at position 0, a right swipe stays at 0 and reloads the
	 * first clip.
	 */
	private void onVideoSpeed(float percent) {
		handler.removeCallbacks(runnable);
		// Each further scroll during the window pushes RESET_VALUE back another 200 ms, so one
		// drag switches at most once.
		if (isChangeVideo) {
			handler.removeMessages(RESET_VALUE);
			handler.sendEmptyMessageDelayed(RESET_VALUE, 200);
			handler.postDelayed(runnable, 500);
			return;
		}
		// A single scroll fires onScroll many times. This flag, cleared by RESET_VALUE 200 ms
		// after the last one, lets only one switch through.
		isChangeVideo = true;
		handler.sendEmptyMessageDelayed(RESET_VALUE, 200);
		if (percent > 0) {
			position--;
			if (position < 0) {
				position = 0;
			}
			if (position >= 0) {
				mUrl = listHash.get(position).getFilePath();
				mUrl = mUrl.subSequence(0, mUrl.length() - 3) + "mp4";
				startNextVideo(mUrl);
				actionTitle.setText(position + 1 + "/" + listHash.size());
			}
		} else if (percent < 0) {
			position++;
			if (position >= listHash.size()) {
				position = listHash.size() - 1;
			}
			if (position < listHash.size()) {
				mUrl = listHash.get(position).getFilePath();
				mUrl = mUrl.subSequence(0, mUrl.length() - 3) + "mp4";
				startNextVideo(mUrl);
				actionTitle.setText(position + 1 + "/" + listHash.size());
			}
		}
		handler.postDelayed(runnable, 500);
		mSeekBar.setClickable(true);
		mSeekBar_play.setClickable(true);
	}

	/**
	 * 将长度转换为时间
	 */
	@SuppressLint("DefaultLocale")
	private String length2time(long ms) {
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		long hour = (ms) / hh;
		long minute = (ms - hour * hh) / mi;
		long second = (ms - hour * hh - minute * mi) / ss;
		if (hour > 0) {
			return String.format("%02d:%02d:%02d", hour, minute, second);
		}
		return String.format("%02d:%02d", minute, second);
	}

	/**
	 * Always shows hours, so 65000 ms gives "00:01:05".
	 */
	private String length2Htime(long ms) {
		int ss = 1000;
		int mi = ss * 60;
		int hh = mi * 60;
		long hour = (ms) / hh;
		long minute = (ms - hour * hh) / mi;
		long second = (ms - hour * hh - minute * mi) / ss;

		return String.format("%02d:%02d:%02d", hour, minute, second);
	}

	@Override
	public boolean onDown(MotionEvent event) {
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
	public boolean onScroll(MotionEvent event, MotionEvent event1, float v, float v1) {
		downX = event.getX();
		downY = event.getY();

		moveX = event1.getX();
		moveY = event1.getY();
		OldMoveX = downX;
		if (OldMoveX == 0) {
			OldMoveY = downY;
		}

		// 在水平滑动的值大于竖直滑动的值才有效
		if (Math.abs(moveY - downY) < Math.abs(moveX - downX)) {
			if (!isVoice && !isBright && isStart) {
				isVideo = true;
				float oldDistance = Math.abs(OldMoveX - moveX);
				if (oldDistance > 150) {
					LOG.e("oldMOvex == " + OldMoveX + "...moveX = " + moveX);
					float percent = (moveX - OldMoveX) / (float) width;
					onVideoSpeed(percent);
				}
			}
		}

		return true;
	}

	@Override
	public void onShowPress(MotionEvent event) {

	}

	@Override
	public boolean onSingleTapUp(MotionEvent event) {
		return true;
	}

	@Override
	public void onLongPress(MotionEvent event) {

	}

	@Override
	public boolean onFling(MotionEvent event, MotionEvent event1, float v, float v1) {
		return true;
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onDestroy() {
		// Removes every pending runnable and message so none runs against the destroyed views.
		actionTitle.setVisibility(View.GONE);
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * Static setter; the listener stays set across instances until it is replaced.
	 */
	public static void setOnPictureChangeListener(IPictureChangeListener picture) {
		iPictureChangeListener = picture;
	}
}
