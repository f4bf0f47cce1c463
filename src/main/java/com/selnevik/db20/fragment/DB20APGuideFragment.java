/*
 * Runs a four-step guide for putting a doorbell device on Wi-Fi through its own access point,
 * hosted in DB20APWifiActivity, with an instructional video on step one. The Next, Back and second
 * Next buttons, the back icon and the activity back key all move through setCurrentPage1 to
 * setCurrentPage4, tracked in the static pageCount. On step four, when AP is not 1, the user is
 * sent to the system Wi-Fi settings with isSetAp set, and onResume then polls the connected SSID
 * through the handler. Once AP is 1, Next sends the time zone through NativeAgent and swaps in
 * DB20APWifiFragment. The video uses SimplePlayer plus a 200 ms timer that posts time and
 * buffering updates to the same handler.
 */
package com.selnevik.db20.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;
import android.widget.VideoView;

import com.base.jninative.NativeAgent;
import com.base.utils.StatusBarUtils;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.db20.bean.SimplePlayer;
import com.selnevik.db20.bean.SimplePlayer.SimplePlayCallback;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class DB20APGuideFragment extends Fragment implements OnClickListener{
	private static final Log LOG = Log.getLog();
	private View view;
	private FragmentManager fragmentManager;
	/**
	 * Current guide step, 1 to 4; static so the step survives leaving for the Wi-Fi settings
	 * screen and is read by onClick, back and onResume.
	 */
	public static int pageCount=1;
	private ImageView ip116s_process_page_imgv,ip116s_process_imgv;
	private TextView ip116s_process_tv;
	private Button ip116s_next_btn,ip116s_back_btn,ip116s_next_btn2;
	/**
	 * Access-point state shared across instances: 0 after leaving the guide, 1 once the phone is
	 * on the device network, 2 after the check gave up; -1 makes onResume reopen step four.
	 */
	public static int AP= 0; 
	/**
	 * Set just before opening system Wi-Fi settings so the next onResume starts the SSID check;
	 * cleared when the guide is left.
	 */
	public static boolean isSetAp=false;
	private boolean isAp = false;
	private RelativeLayout ip116_process_ly1, ip116_process_ly2;
	
	/**
	 * what codes for the handler below; SET_AP_WIFI drives the SSID polling, the rest drive video
	 * playback and its progress display.
	 */
	private static final int SET_AP_WIFI = 1;
	private static final int START_PLAY = 10;
	private static final int UPDATE_TIME = 11;
	private static final int SHOW_BUFFER = 12;
	private static final int HIDE_BUFFER = 13;
	private ProgressBar ip116_ap_connecting_pbar;
	/**
	 * SSID check attempt counter; onResume starts it at 1 and the handler gives up once it reaches
	 * 2.
	 */
	private int count = 0;
	// 是否展示视频,默认展示
	private boolean useVideoOrNot = true;
	private VideoView play_sv;
	private ProgressBar buffer_pb;
	private ImageView play_iv,play_buffer_iv,progress_back;
	/**
	 * Becomes true in onPrepared; play requests before that are retried rather than sent to the
	 * player.
	 */
	private boolean isPrepare = false;
	private boolean isPlay = false;
	private SimplePlayer player;
	private RelativeLayout play_rl;
	private ImageButton play;
	/**
	 * Last playback position in milliseconds seen by the timer task, used both for the time label
	 * and to detect a stalled video.
	 */
	private int currentTime = 0;
	private RelativeLayout bottom_rl;
	private Timer mTimer;
	private TextView max_time_tv,current_time_tv,mobile_data;
	private int maxTime;
	private boolean isSeeking;
	/**
	 * Set in onStop and cleared in onResume so the timer task does nothing while the fragment is
	 * not visible.
	 */
	private boolean isStop;
	private boolean play_complete;
	private SeekBar seekBar;
	private DB20APWifiActivity apActivity;
	
	private Dialog build;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState); 
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		view =inflater.inflate(R.layout.db20_frag_process_guide, null);
		fragmentManager=getActivity().getSupportFragmentManager();
		// The cast means this fragment only works inside DB20APWifiActivity; the activity is also
		// used for its back-key hook and to finish the guide.
		apActivity=(DB20APWifiActivity)getActivity();
		initFindById();
		
		return view;
	}
	
	private void initFindById() {
		StatusBarUtils.INSTANCE.setTransparent(getActivity());
		StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(),R.color.db20_ablum_title);
		StatusBarUtils.INSTANCE.setStatusBar(getActivity(),444451);
		play_iv = (ImageView) view.findViewById(R.id.db20_ap_play_iv);
		play_buffer_iv = (ImageView) view.findViewById(R.id.db20_ap_buffer_iv);
		play_rl = (RelativeLayout) view.findViewById(R.id.db20_ap_video_rl);
		play_sv = (VideoView) view.findViewById(R.id.db20_ap_wifi_sv);
		buffer_pb = (ProgressBar) view.findViewById(R.id.db20_ap_play_pb);
		play = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_video_start);
		play.setColorFilter(getResources().getColor(R.color.db20_blue));
		current_time_tv = (TextView) view.findViewById(com.module.cloud.R.id.db20_video_txt_current_time);
		max_time_tv = (TextView) view.findViewById(com.module.cloud.R.id.db20_video_txt_max_time);
		bottom_rl = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_video_relative_buttom);
		mobile_data = (TextView) view.findViewById(R.id.ip116s_process_tips);
		
		// Playback controls stay hidden until the user starts the video.
		bottom_rl.setVisibility(View.GONE);
		seekBar = (SeekBar) view.findViewById(com.module.cloud.R.id.db20_seekbar);
		seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
		play.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Taps before the video is prepared are ignored; afterwards the button toggles
				// between play and stop.
				if (isPrepare){
					if (isPlay){
						stopPlay();
					}
					else	play();
				}
			}
		});
		String path = "android.resource://" + apActivity.getPackageName()  + "/"+ R.raw.ip116s_ap_instructional;
		player = new SimplePlayer(getContext(), play_sv, path);
		player.setSimplePlayCallback(new SimplePlayCallback() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				LOG.e("onCompletion.......................");
				isPlay = false;
				play_iv.setVisibility(View.VISIBLE);
				bottom_rl.setVisibility(View.GONE);
				play.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
				
			}
			@Override
			public void onPrepared(MediaPlayer mp) {
				LOG.e("onCompletion.......................1");
				play_buffer_iv.setVisibility(View.GONE);
				isPrepare = true;
				// The duration in milliseconds becomes the seek bar maximum, so seek bar progress
				// and player position share one unit.
				maxTime = player.getDuration();
				String maxtttimeString = player.time2String(maxTime);
				max_time_tv.setText(maxtttimeString);
				seekBar.setMax(maxTime);
				// The timer is created once per fragment and only after preparation, so the timer
				// task never polls an unprepared player; onDestroy cancels it.
				if (mTimer == null) {
					mTimer = new Timer();
					mTimer.schedule(mTimerTask, 0, 200);
				}
				seekBar.setEnabled(true);
				play.setEnabled(true);
			}
			
			@Override
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				
			}
		});
		play_iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				play();
			}
		});
		play_sv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isPlay) {
					stopPlay();
				}				
			}
		});
		

		ip116s_process_page_imgv = (ImageView) view.findViewById(R.id.ip116s_process_page_imgv);
		ip116s_process_imgv = (ImageView) view.findViewById(R.id.ip116s_process_imgv);
		ip116s_process_tv = (TextView) view.findViewById(R.id.ip116s_process_tv);

		ip116_process_ly1 = (RelativeLayout) view.findViewById(R.id.ip116_process_ly1);
		ip116_process_ly2 = (RelativeLayout) view.findViewById(R.id.ip116_process_ly2);
		ip116s_next_btn = (Button) view.findViewById(R.id.ip116s_next_btn);
		ip116s_back_btn = (Button) view.findViewById(R.id.ip116s_back_btn);
		ip116s_next_btn2 = (Button) view.findViewById(R.id.ip116s_next_btn2);
		progress_back = (ImageView) view.findViewById(R.id.process_back);
		ip116_process_ly1.setVisibility(View.VISIBLE);
		ip116_ap_connecting_pbar = (ProgressBar) view.findViewById(R.id.ip116_ap_connecting_pbar);
		ip116_process_ly2.setVisibility(View.GONE);
		
		ip116s_next_btn.setOnClickListener(this);
		ip116s_back_btn.setOnClickListener(this);
		ip116s_next_btn2.setOnClickListener(this);
		
		setCurrentPage1();
		
		// Leaving by the top back icon resets the shared AP state so a later visit starts from
		// scratch.
		progress_back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AP = 0;
				isSetAp = false;
				apActivity.finish();
			}
		});
		// Returning true tells the activity the back key was handled here, so it steps one page
		// back instead of closing.
		apActivity.setOnBackClickListener(new DB20APWifiActivity.OnBackClickListener() {
			@Override
			public boolean onBack() {
				back();
				return true;
			}
		});
	}

	/**
	 * Playback is started through the handler instead of directly so that START_PLAY can keep
	 * retrying until the player is prepared.
	 */
	private void play() {
		play_iv.setVisibility(View.GONE);
		buffer_pb.setVisibility(View.VISIBLE);
		bottom_rl.setVisibility(View.VISIBLE);
		handler.sendEmptyMessage(START_PLAY);
	}
	
	private void stopPlay() {
		isPlay = false;
		player.stopPlay();
		play_iv.setVisibility(View.VISIBLE);
		bottom_rl.setVisibility(View.GONE);
		buffer_pb.setVisibility(View.GONE);
		play.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		isStop = false;
		// Coming back from Wi-Fi settings: show step four with a spinner and check the SSID after
		// 500 ms, giving the connection time to settle.
		if (isSetAp) {
			setCurrentPage4();
			count = 1;
			ip116_ap_connecting_pbar.setVisibility(View.VISIBLE);
			ip116_process_ly2.setVisibility(View.GONE);
			handler.sendEmptyMessageDelayed(SET_AP_WIFI, 500);
		}
		// Reopens step four without starting the SSID check.
		if(AP == -1){
			setCurrentPage4();
		}
		play_buffer_iv.setVisibility(View.VISIBLE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// On step one this advances to step two; independently, once AP is 1, it also moves on to
		// the Wi-Fi fragment.
		case R.id.ip116s_next_btn:
			if (pageCount==1) {
				setCurrentPage2();
			}
			if (AP==1) {
				String timeZone = TimeZone.getDefault().getID();
				NativeAgent.getInstance().getWifiAndSetTimeZone("device_ap_all",timeZone);
				FragmentTransaction transaction=fragmentManager.beginTransaction();
				transaction.replace(R.id.ip116s_ap_wifi_content,new DB20APWifiFragment());
				transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				// Added to the back stack so the system back key returns to this guide.
				transaction.addToBackStack(null);
				transaction.commit();
			}
			break;
		case R.id.ip116s_back_btn:
			// Steps back one page; on step one this button leaves the page unchanged.
			if (pageCount==3) {
				setCurrentPage2();
			}else if (pageCount==4) {
				setCurrentPage3();
			}else if (pageCount==2) {
				setCurrentPage1();
			}
			break;
		case R.id.ip116s_next_btn2:
			if (pageCount==1) {
				setCurrentPage2();
			}else if (pageCount==2) {
				setCurrentPage3();
			}else if (pageCount==3) {
				setCurrentPage4();
			}else if (pageCount==4) {
				// If the phone is already on the device network, continue to Wi-Fi setup;
				// otherwise drop the native connection and send the user to pick that network in
				// system settings.
				if (AP == 1) {
				    String timeZone = TimeZone.getDefault().getID();
					NativeAgent.getInstance().getWifiAndSetTimeZone("device_ap_all",timeZone);
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					transaction.replace(R.id.ip116s_ap_wifi_content,new DB20APWifiFragment());
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					transaction.addToBackStack(null);
					transaction.commit();
				}else {
					NativeAgent.getInstance().onDisConnect();
					count = 0;
					// count starts at 0 here, but onResume sets it to 1 before the check begins.
					isSetAp = true;
					startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
				}
			}
			break;
		}
		
	}
	

	/** 设置页面2-1 **/
	private void setCurrentPage1() {
		pageCount=1;
		mobile_data.setVisibility(View.VISIBLE);
		ip116_process_ly1.setVisibility(View.VISIBLE);
		ip116_process_ly2.setVisibility(View.GONE);
		ip116s_process_page_imgv.setBackgroundResource(R.drawable.de20_step01);
		ip116s_process_imgv.setBackground(null);
		ip116s_process_imgv.setImageResource(R.drawable.de20_cofiguration_01);
		if (!useVideoOrNot) {
			ip116s_process_tv.setText(com.module.base.R.string.db20_ap_wifi_step1);
		} else {
			ip116s_process_tv.setText(com.module.base.R.string.db20_ap_wifi_step1);
			ip116s_process_imgv.setVisibility(View.GONE);
			initPlayView();
		}
	}

	/** 初始化视频窗口 **/
	private void initPlayView() {
		play_rl.setVisibility(View.VISIBLE);
		play_buffer_iv.setVisibility(View.VISIBLE);
		play_iv.setVisibility(View.VISIBLE);
		buffer_pb.setVisibility(View.GONE);
	}


	/** 设置页面2-4 **/
	private void setCurrentPage4() {
			pageCount=4;
			mobile_data.setVisibility(View.GONE);
			ip116_process_ly1.setVisibility(View.GONE);
			ip116_process_ly2.setVisibility(View.VISIBLE);
			ip116s_process_page_imgv.setBackgroundResource(R.drawable.de20_step04);
			ip116s_process_tv.setText(com.module.base.R.string.db20_ap_wifi_step4);
			ip116s_process_tv.setGravity(Gravity.LEFT);
			ip116s_process_imgv.setBackground(null);
			ip116s_process_imgv.setImageResource(R.drawable.de20_cofiguration_04);
			ip116s_process_imgv.setVisibility(View.VISIBLE);
			play_rl.setVisibility(View.GONE);
		
	}

	/**  设置页面2-3  **/
	private void setCurrentPage3() {
			pageCount=3;
			mobile_data.setVisibility(View.GONE);
			ip116_process_ly1.setVisibility(View.GONE);
			ip116_process_ly2.setVisibility(View.VISIBLE);
			ip116s_process_page_imgv.setBackgroundResource(R.drawable.de20_step03);
			ip116s_process_tv.setText(com.module.base.R.string.db20_ap_wifi_step3);
			ip116s_process_tv.setGravity(Gravity.CENTER);
			ip116s_process_imgv.setBackgroundResource(R.drawable.de20_cofiguration_03_back);
			ip116s_process_imgv.setImageResource(R.drawable.db20_wifi_cofig3_anim);
			startAnim();
	}

	private void startAnim() {
		AnimationDrawable animationDrawable = ((AnimationDrawable) ip116s_process_imgv.getDrawable());
		animationDrawable.start();
	}


	/**
	 * 设置页面2-2
	 */
	private void setCurrentPage2() {
		pageCount=2;
		mobile_data.setVisibility(View.GONE);
		ip116_process_ly1.setVisibility(View.GONE);
		ip116_process_ly2.setVisibility(View.VISIBLE);
		ip116s_process_tv.setText(com.module.base.R.string.db20_ap_wifi_step2);
		ip116s_process_page_imgv.setBackgroundResource(R.drawable.de20_step02);
		ip116s_process_imgv.setBackground(null);
		ip116s_process_imgv.setImageResource(R.drawable.de20_cofiguration_02);
		ip116s_process_imgv.setVisibility(View.VISIBLE);
		play_rl.setVisibility(View.GONE);
		// Cancels any pending START_PLAY retry so the video does not start after leaving step one.
		handler.removeMessages(START_PLAY);
		if  (isPlay) {
			isPlay = false;
			player.stopPlay();
			stopPlay();
		}
	}
	
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SET_AP_WIFI:
				// Polling trace from onResume: count 1, first check after 500 ms fails, count
				// becomes 2 and a retry runs 1000 ms later; if that also fails, count is not below
				// 2, so AP becomes 2 and the failure dialog appears. That makes two checks in all.
				if (CheckCurrentSSID()) {
					AP = 1;
					handler.removeMessages(SET_AP_WIFI);
					ip116s_process_tv.setText(com.module.base.R.string.db20_ap_wifi_step4_1);
					ip116_ap_connecting_pbar.setVisibility(View.GONE);
					ip116_process_ly1.setVisibility(View.VISIBLE);
				} else {
					if (count < 2) {
						count++;
						handler.sendEmptyMessageDelayed(SET_AP_WIFI,1000);
					} else {
						AP = 2;
						ip116_ap_connecting_pbar.setVisibility(View.GONE);
						ip116_process_ly2.setVisibility(View.VISIBLE);
						showWifiConfigFailBuild();
					}
				}
				break;
			case START_PLAY:
				// Not yet prepared: try again in 300 ms, repeating until onPrepared sets
				// isPrepare.
				if (isPrepare){
					player.play();
					isPlay = true;
					play_buffer_iv.setVisibility(View.GONE);
					play.setImageResource(R.drawable.pt180_ic_24hour_stop);
				}else{
					handler.sendEmptyMessageDelayed(START_PLAY, 300);
				}
				break;
			case UPDATE_TIME:
				String ctimeString = player.time2String(currentTime);
				current_time_tv.setText(ctimeString);
				break;
			case SHOW_BUFFER:
				buffer_pb.setVisibility(View.VISIBLE);
				break;
			case HIDE_BUFFER:
				buffer_pb.setVisibility(View.GONE);
				break;
			}
		}

	};

	
	/**
	 * Runs every 200 ms on the timer thread; view changes are routed through handler messages, and
	 * it does nothing while stopped, seeking or paused.
	 */
	private TimerTask mTimerTask = new TimerTask() {
		@Override
		public void run(){
			if (isStop)
				return;
			if (isSeeking)	
				return;
			if (!isPlay)    return;
			if (isPlay){
				// An unchanged position since the last tick counts as buffering: 4000 then 4000
				// shows the spinner, 4000 then 4200 hides it.
				if (player.getCurrentPosition() == currentTime){
					handler.sendEmptyMessage(SHOW_BUFFER);
				}else{
					handler.sendEmptyMessage(HIDE_BUFFER);
				}
			}
			currentTime = player.getCurrentPosition();
			Log.e("tag", "...currentTiem === " + currentTime);
			// play_complete is only ever cleared here, so the time label and seek bar update on
			// every tick that reaches this point.
			if (player.isPlaying()) play_complete = false;
			if (!play_complete){
				handler.sendEmptyMessage(UPDATE_TIME);
				seekBar.setProgress(currentTime);
			}
		}
	};
	/**
	 * isSeeking keeps the timer task from moving the thumb while the user drags it; the seek
	 * happens only when the drag ends.
	 */
	private OnSeekBarChangeListener onSeekBarChangeListener = new OnSeekBarChangeListener() {
		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			isSeeking = false;
			if (player.isPlaying())
				player.seekTo(seekBar.getProgress());
			else{
				// When paused, the player is restarted first and then moved to the dropped
				// position.
				player.start();
				player.seekTo(seekBar.getProgress());
			}
		}
		
		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
			isSeeking = true;
		}
		
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress,
				boolean fromUser) {
			
		}
	};
	
	/**
	 * Prefix the device network name must start with, after quote removal and trimming.
	 */
	private static final String wifi_name2 = "selnevik doorbell";
	/**
	 * 检测当前wifi是否是指定wifi
	 */
	private boolean CheckCurrentSSID() {
		String name = null;
		try {
			 wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			 // Needs a connected active network and Wi-Fi switched on; any exception falls through
			 // to false.
			 if(isNetworkAvailable() && wifiManager.isWifiEnabled()){
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				name = wifiInfo.getSSID();
				if (name == null) {
					return false;
				} else {
					// getSSID reports the name wrapped in double quotes; each quote becomes a
					// space and trim removes the outer ones, so "\"selnevik doorbell 1\"" becomes
					// "selnevik doorbell 1".
					name = name.replace('\"', ' ');
					name = name.trim();
					// indexOf equal to 0 means the name starts with the prefix, so "selnevik
					// doorbell 1" matches but "my selnevik doorbell" does not.
					if (name.indexOf(wifi_name2) == 0) {
						// 获取ip地址
						int ipAddress = wifiInfo.getIpAddress();
						LOG.e("ipAddress=="+ipAddress);
						return true;
					}
				}
			 }
		} catch (Exception e) {
		}
		return false;
	}
	
	/**
	 * 检测网络是否连接
	 * */
	private boolean isNetworkAvailable() {
		// Any exception, such as a missing activity, is reported as no network.
		boolean b = false;
		try {
			ConnectivityManager connectivity = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = connectivity.getActiveNetworkInfo();
			if (info != null && info.isConnected())
				b = true;
			else
				b = false;
		} catch (Exception e) {
			b = false;
		}
		return b;
	}
	
	WifiManager wifiManager;
	/**
	 * Same step order as the Back button, but on step one it resets the shared AP state and closes
	 * the activity; always reports the key as handled.
	 */
	public boolean back() {
		if (pageCount == 4) {
			setCurrentPage3();
		}else if(pageCount == 3){
			setCurrentPage2();
		}else if(pageCount == 2){
			setCurrentPage1();
		}else if(pageCount == 1){
			AP = 0;
			isSetAp = false;
			apActivity.finish();
		}
		return true;
	}
	
	@Override
	public void onStop() {
		super.onStop();
		isStop = true;
		// A pending START_PLAY means playback was requested but had not begun, so the retry is
		// dropped and the play overlay restored.
		if (handler.hasMessages(START_PLAY)) {
			handler.removeMessages(START_PLAY);
			play_iv.setVisibility(View.VISIBLE);
			buffer_pb.setVisibility(View.GONE);
			bottom_rl.setVisibility(View.GONE);
		}
		if  (isPlay) {
			isPlay = false;
			player.stopPlay();
			initPlayView();
			play.setImageResource(com.module.cloud.R.drawable.pt180_ic_24hour_play);
			stopPlay();
		}
		// Dismissed so the dialog does not outlive the visible fragment.
		if (build != null){
			build.dismiss();
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancelling the timer stops the polling task; it is nulled so a new fragment instance can
		// create its own in onPrepared.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}
	
	/**
	 * Shows a full-screen failure dialog whose OK button reopens system Wi-Fi settings with the
	 * same state as the step-four path, so the SSID check runs again on return.
	 */
	private void showWifiConfigFailBuild() {

		// Does nothing when the fragment is detached, since the dialog needs an activity context.
		if (getActivity() == null) {
			return;
		}
		// Any earlier dialog is dismissed first so at most one is on screen and build always
		// refers to the visible one.
		if (build != null) {
			build.dismiss();
			build = null;
		}

		build = new Dialog(getActivity(), R.style.dialog);

		build.setCanceledOnTouchOutside(true);
		build.show();
		Window dialogWindow = build.getWindow();
		// Layout and content are set after show(), once the window has been created.
		dialogWindow.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialogWindow.setContentView(R.layout.db20_ap_fail_connection);
        Button button = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView message = (TextView) build.findViewById(R.id.dialog_tv);
        message.setText(com.module.base.R.string.db20_ap_wifi_fail_connection);
        button.setText(R.string.selnevik_ok);
        button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
				// Resets the attempt counter; onResume sets it to 1 again before polling starts.
				count = 0;
				isSetAp = true;
				startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
			}
		});
	}
}
