/*
 * Binds a list of device accounts to rows and plays live video from one camera row at a time
 * inside that row's SurfaceView. getView picks each row's layout from the device kind, online
 * flag, expiry check, sleep flag and cached scene or privacy values, and attaches click handlers
 * that open device screens, change scenes or start playback. Playback goes through mHandler: a
 * delayed VIDEO_PLAY message sets isPlay and starts the native player. Frames then come back
 * through onDecFrame, which draws them on the SurfaceHolder that getView or the play click stored.
 * stopPlay, setOnScroll and the surface tap undo this shared state and put back the play button,
 * overlay and progress bar of the row that was playing.
 */
package com.selnevik.pt180;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.jninative.JinNativeCallBack;
import com.base.jninative.NativeAgent;
import com.base.mqttServer.SystemUy;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.custom.view.SlideSwitch;
import com.selnevik.fragment.DevicesListFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.belrazo.activity.MainActivity;

import java.nio.ByteBuffer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DevicesAdapter extends BaseAdapter implements JinNativeCallBack {
	private MainApplication mApp = null;
	private DevicesListFragment dFragmet = null;
	/**
	 * Rows shown by the adapter; the list passed in is used as is, so changes made by the caller
	 * show up after the next notifyDataSetChanged.
	 */
	private ArrayList<Account> accountsList = new ArrayList<Account>();
	/**
	 * Device ids from AccountManager; an owned device (auth 0) gets the share-out icon only if its
	 * gid is in this list.
	 */
	private ArrayList<String> shareDeviceList = new ArrayList<String>();
	private LayoutInflater mInflater;
	private FragmentActivity mActivity;
	/**
	 * Cleared by remove when it refuses to drop the last row, and set again by a remove on a
	 * longer list; only insert(Account, int) checks it.
	 */
	private boolean isInsert = true;
	private boolean isEditFlags = false;
	/**
	 * True from the moment VIDEO_PLAY is handled until a stop path clears it; while true,
	 * onDecFrame draws and setDataAndNotifyChanged ignores new data.
	 */
	private boolean isPlay = false;
	/**
	 * Gid of the device that was last asked to play; getView compares it to each row's gid to find
	 * the row whose surface should get frames.
	 */
	private String mDevceIdPlaying;
	/**
	 * Drawing area in pixels, updated by surfaceChanged; 1080x720 is used until a surface reports
	 * its size.
	 */
	private int mWidth = 1080, mheight = 720;
	/**
	 * Destination rectangle for frames; set back to null whenever the surface or frame size may
	 * have changed, so onDecFrame builds a new one.
	 */
	private Rect dst = null;
	private Bitmap bitmap = null;
	/**
	 * Wall-clock time of the last drawn frame, read by the CHEAK_BUFFERING check to tell a stalled
	 * stream from a running one.
	 */
	private long timeDecFrame = 0;
	/**
	 * Message codes for mHandler: CHEAK_BUFFERING runs the progress bar check, VIDEO_PLAY starts
	 * the native player.
	 */
	private final int CHEAK_BUFFERING = 100;
	private final int VIDEO_PLAY = 8;
	private SurfaceHolder mHolder;
	/**
	 * The overlay, progress bar and play button of the row that is playing; they are set by the
	 * play click and restored by the stop paths.
	 */
	private RelativeLayout devicesOncheck;
	private ProgressBar pBar;
	private ImageView videoDevice;
	/**
	 * Set together with isPlay when playback starts and cleared only by the stop paths in getView;
	 * it selects which branch of the buffering check may change the progress bar.
	 */
	private boolean isBuff = false;
	/**
	 * Frame size the current bitmap was built for: -1 before the first frame and 0 after a stop,
	 * so the next frame always builds a new bitmap.
	 */
	private int c_width = -1;
	private int c_height = -1;

	/**
	 * Registers this adapter as the single native callback so decoded frames reach onDecFrame; the
	 * inflater taken here is not used by getView, which inflates from mActivity.
	 */
	public DevicesAdapter(FragmentActivity activity, ArrayList<Account> list, MainApplication app,DevicesListFragment gl) {
		this.mInflater = activity.getLayoutInflater();
		mApp = app;
		if (accountsList != null) {
			accountsList = list;
			// A null share list is replaced with an empty one so that the contains check in
			// getView never meets null.
			shareDeviceList = MainApplication.AccountManager.getShareDeviceList();
			if (shareDeviceList == null) {
				shareDeviceList = new ArrayList<String>();
			}
		}
		this.mActivity = activity;
		this.dFragmet = gl;
		NativeAgent.getInstance().setJinNativeCallBack(this);
	}

	/**
	 * Stores the edit flag and rebinds every visible row.
	 */
	public void onEdit(boolean isE) {// 监听是否处于编辑状态
		isEditFlags = isE;
		notifyDataSetChanged();
	}

	/**
	 * New data is ignored while a video is playing, because rebinding could move or recycle the
	 * row whose surface is being drawn on.
	 */
	public void setDataAndNotifyChanged(ArrayList<Account> list) {
		if (accountsList != null && !isPlay) {
			accountsList = list;
			shareDeviceList = MainApplication.AccountManager.getShareDeviceList();
			if (shareDeviceList == null) {
				shareDeviceList = new ArrayList<String>();
			}
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return accountsList.size();
	}

	@Override
	public Object getItem(int position) {
		return accountsList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Never removes the last row: with one account left it only clears isInsert and returns. For
	 * example, with a single account remove is a no-op, and any insert(account, index) after it is
	 * skipped until a remove runs on a list of two or more.
	 */
	public synchronized void remove(Account account) {
		if (accountsList.size() == 1) {
			isInsert = false;
			return;
		} else {
			isInsert = true;
		}
		if (accountsList.contains(account))
			accountsList.remove(account);
	}

	/**
	 * Appends only to a non-empty list; an empty list stays empty, and isInsert is not checked
	 * here.
	 */
	public synchronized void insert(Account account) {
		if (accountsList.size() == 0) {
			return;
		}
		accountsList.add(account);
	}

	/**
	 * Adds at index only when the list is non-empty and the last remove did not refuse; an index
	 * past the size throws IndexOutOfBoundsException from ArrayList.add.
	 */
	public synchronized void insert(Account account, int index) {
		if (accountsList.size() == 0) {
			return;
		}
		if (isInsert)
			accountsList.add(index, account);
	}

	@SuppressLint("HandlerLeak")
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VIDEO_PLAY:
				// The flags are set before the native start so that onDecFrame, which returns
				// early while isPlay is false, draws from the first frame. mHolder must already
				// point at the row's surface, which the play click sets 1500 ms before this
				// message arrives.
				isBuff = true;
				isPlay = true;
				NativeAgent.getInstance().onStartImagePlay(mDevceIdPlaying);
				NativeAgent.getInstance().setAudioMute(1);// 打开静音
				break;
			// Runs every 3 s until it is removed. If the last frame is more than 3000 ms old, the
			// bar is shown only when isBuff is false and isPlay is true; otherwise, for example a
			// frame drawn 500 ms ago, the bar is hidden when isBuff is true.
			case CHEAK_BUFFERING:
				if (System.currentTimeMillis() - timeDecFrame > 3 * 1000) {
					if (!isBuff && pBar != null && isPlay) {
						pBar.setVisibility(View.VISIBLE);
					}
				} else {
					if (isBuff && pBar != null) {
						pBar.setVisibility(View.INVISIBLE);
					}
				}
				// Reposts itself, so one send starts a loop that only removeMessages or
				// removeCallbacksAndMessages ends.
				mHandler.sendEmptyMessageDelayed(CHEAK_BUFFERING, 3 * 1000);
				break;
			default:
				break;
			}
		}
	};

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Account ac = accountsList.get(position);
		final String gid = ac.getGid();
		ViewHolder vh;
		// New rows are inflated once and their views cached in a ViewHolder tag; recycled rows
		// reuse the holder, so every visibility set below must be set again on each bind.
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mActivity).inflate(R.layout.new_frag_devices_item, null);
			vh.textureView = (SurfaceView) convertView.findViewById(R.id.videoDevices_trev);
			vh.deviceShare = (ImageView) convertView.findViewById(R.id.deviceShare_iv);
			vh.deviceShare_tv = (TextView) convertView.findViewById(R.id.deviceShare_tv);
			vh.k1DeviceBackgroud_iv = (ImageView) convertView.findViewById(R.id.k1DeviceBackgroud_iv);
			vh.devicesType_tv = (TextView) convertView.findViewById(R.id.devicesType_tv);
			vh.devicesNikeName_tv = (TextView) convertView.findViewById(R.id.devicesNikeName_tv);
			vh.videoDeviceSos_rt = (RelativeLayout) convertView.findViewById(R.id.videoDeviceSos_rt);
			vh.device_sswch = (SlideSwitch) convertView.findViewById(R.id.device_sswch);
			vh.k1devicesSos_lt = (LinearLayout) convertView.findViewById(R.id.k1devicesSos_lt);
			vh.k1deviceMode_tv = (TextView) convertView.findViewById(R.id.k1deviceMode_tv);
			vh.k1DeviceHome_iv = (ImageView) convertView.findViewById(R.id.k1DeviceHome_iv);
			vh.k1DeviceDisarm_iv = (ImageView) convertView.findViewById(R.id.k1DeviceDisarm_iv);
			vh.k1DeviceArm_iv = (ImageView) convertView.findViewById(R.id.k1DeviceArm_iv);
			vh.videoDeviceOffline_tv = (TextView) convertView.findViewById(R.id.videoDeviceOffline_tv);
			vh.devicesOncheck_rl = (RelativeLayout) convertView.findViewById(R.id.devicesOncheck_rl);
			vh.nextDevice_iv = (ImageView) convertView.findViewById(R.id.nextDevice_btn);
			vh.k1DeviceArm_rl = (RelativeLayout) convertView.findViewById(R.id.k1DeviceArm_rl);

			vh.video_pb = (ProgressBar) convertView.findViewById(R.id.video_pb);
			vh.db30DeviceSleep_rl = (RelativeLayout) convertView.findViewById(R.id.db30DeviceSleep_rl);
			vh.videoDevice_play = (ImageView) convertView.findViewById(R.id.videoDevice_play);
			vh.hint_time_tv = (TextView) convertView.findViewById(R.id.hint_time_tv);
			vh.hint_llt = (RelativeLayout) convertView.findViewById(R.id.hint_llt);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Resets the views that playback changes, so a recycled row never keeps a playing row's
		// look; the playing row is hidden again further down.
		vh.video_pb.setVisibility(View.INVISIBLE);
		vh.devicesOncheck_rl.setVisibility(View.VISIBLE);
		vh.videoDevice_play.setVisibility(View.INVISIBLE);
		// Auth 0 is treated as owned: the share-out icon shows only if this gid is shared. Any
		// other auth value shows the share-in icon.
		if (ac.getAuth() == 0) {
			if (shareDeviceList.contains(gid)) {
				vh.deviceShare.setImageResource(R.drawable.ic_new_share_out);
				vh.deviceShare.setVisibility(View.VISIBLE);
			} else {
				vh.deviceShare.setVisibility(View.INVISIBLE);
			}
		} else {
			vh.deviceShare.setImageResource(R.drawable.ic_new_share_in);
			vh.deviceShare.setVisibility(View.VISIBLE);
		}
		String nikeName = ac.getNickName();
		vh.hint_llt.setVisibility(View.INVISIBLE);
		if (SystemUtility.isPT180HDevice(gid) || SystemUtility.isPT180Device(gid)) {
			vh.k1DeviceBackgroud_iv.setVisibility(View.VISIBLE);
			vh.videoDeviceSos_rt.setVisibility(View.INVISIBLE);
			vh.k1devicesSos_lt.setVisibility(View.INVISIBLE);
			vh.devicesType_tv.setText(R.string.newFragDevicesItem_ufocamera);
			vh.k1DeviceBackgroud_iv.setBackgroundResource(R.drawable.ic_new_devcies_black_shape);
			if (ac.getOnline() == 1) {
				vh.videoDevice_play.setVisibility(View.VISIBLE);
				// A non-null result means a privacy time is cached for the camera; the hint shows
				// that time and replaces the play button.
				String t=checkPrivMode(gid);
				if(t!=null){
					vh.hint_time_tv.setText(t);
					vh.hint_llt.setVisibility(View.VISIBLE);
					vh.videoDevice_play.setVisibility(View.INVISIBLE);
				}
			} else {
				vh.videoDevice_play.setVisibility(View.INVISIBLE);
			}
			// Only the row of the device that is playing hides its play button and overlay, and it
			// points mHolder at its own surface, so frames go to the view now showing that device
			// after rows are recycled.
			if (isPlay) {
				if (mDevceIdPlaying != null && mDevceIdPlaying.equals(gid)) {
					vh.videoDevice_play.setVisibility(View.INVISIBLE);
					vh.devicesOncheck_rl.setVisibility(View.INVISIBLE);
					mHolder = vh.textureView.getHolder();
				}
			}

		} else if (SystemUtility.isDB20Device(gid)) {
			vh.k1DeviceBackgroud_iv.setVisibility(View.VISIBLE);
			vh.videoDeviceSos_rt.setVisibility(View.INVISIBLE);
			vh.k1devicesSos_lt.setVisibility(View.INVISIBLE);
			vh.devicesType_tv.setText(R.string.newFragDevicesItem_db20);
			vh.k1DeviceBackgroud_iv.setBackgroundResource(R.drawable.ic_new_devcies_black_shape);
			if (ac.getOnline() == 1) {
				vh.videoDevice_play.setVisibility(View.VISIBLE);
			} else {
				vh.videoDevice_play.setVisibility(View.INVISIBLE);
			}
			if (isPlay) {
				if (mDevceIdPlaying != null && mDevceIdPlaying.equals(gid)) {
					vh.videoDevice_play.setVisibility(View.INVISIBLE);
					vh.devicesOncheck_rl.setVisibility(View.INVISIBLE);
					mHolder = vh.textureView.getHolder();
				}
			}

		} else if (SystemUtility.isDB30Device(gid)) {
			vh.k1DeviceBackgroud_iv.setVisibility(View.VISIBLE);
			vh.videoDeviceSos_rt.setVisibility(View.INVISIBLE);
			vh.k1devicesSos_lt.setVisibility(View.INVISIBLE);
			vh.devicesType_tv.setText(R.string.newFragDevicesItem_db30);
			vh.k1DeviceBackgroud_iv.setBackgroundResource(R.drawable.ic_new_devcies_black_shape);
			vh.videoDevice_play.setVisibility(View.INVISIBLE);
		} else if (SystemUtility.isK1Device(gid)) {
			vh.k1DeviceBackgroud_iv.setVisibility(View.VISIBLE);
			vh.videoDeviceSos_rt.setVisibility(View.INVISIBLE);
			vh.k1devicesSos_lt.setVisibility(View.VISIBLE);
			vh.devicesType_tv.setText(R.string.newFragDevicesItem_k1);
			vh.videoDevice_play.setVisibility(View.INVISIBLE);
			vh.k1DeviceArm_rl.setVisibility(View.GONE);// k1没有armed
		} else if (SystemUtility.isK2Device(gid)) {
			vh.k1DeviceBackgroud_iv.setVisibility(View.VISIBLE);
			vh.videoDeviceSos_rt.setVisibility(View.INVISIBLE);
			vh.k1DeviceArm_rl.setVisibility(View.GONE);// k2没有armed
			vh.k1devicesSos_lt.setVisibility(View.VISIBLE);
			vh.devicesType_tv.setText(R.string.newFragDevicesItem_k2);
			vh.videoDevice_play.setVisibility(View.INVISIBLE);
		}

		if (nikeName != null && nikeName.length() != 0) {
			vh.devicesNikeName_tv.setText(nikeName);
		} else {
			vh.devicesNikeName_tv.setText("");
		}

		// Only devices that SystemUy reports as DB30 read a cached sleep value; others get "0", so
		// only a cached "1" on a DB30 shows the sleep layout. A missing value counts as not
		// sleeping.
		String isSleep = null;
		if (SystemUy.isDB30Device(gid)) {// 只有db30有休眠状态
			isSleep = mApp.getMemoryCache().get(gid + "sleep");
		} else {
			isSleep = "0";
		}
		// A sleeping device hides the offline text and the background, even if its online flag is
		// 0.
		if (isSleep != null && isSleep.equals("1")) {
			vh.videoDeviceOffline_tv.setVisibility(View.INVISIBLE);
			vh.k1DeviceBackgroud_iv.setVisibility(View.INVISIBLE);
			vh.db30DeviceSleep_rl.setVisibility(View.VISIBLE);
		} else {
			vh.db30DeviceSleep_rl.setVisibility(View.INVISIBLE);
			if (ac.getOnline() == 1) {// 在线设备
				vh.videoDeviceOffline_tv.setVisibility(View.INVISIBLE);
				// K1 and K2 keep their background while online because the scene block below draws
				// their mode colour on it.
				if (!(SystemUtility.isK1Device(gid) || SystemUtility.isK2Device(gid))) {
					vh.k1DeviceBackgroud_iv.setVisibility(View.INVISIBLE);
				}
				if (DateUtils.myChecAuthDate(ac)) {// 设备未过期
					vh.deviceShare_tv.setVisibility(View.INVISIBLE);
				} else {// 过期设备
					vh.deviceShare_tv.setVisibility(View.VISIBLE);
					if (SystemUtility.isPT180HDevice(gid) || SystemUtility.isPT180Device(gid)) {
						vh.k1DeviceBackgroud_iv.setVisibility(View.VISIBLE);
						vh.videoDeviceSos_rt.setVisibility(View.INVISIBLE);
						vh.videoDevice_play.setVisibility(View.GONE);
						vh.k1devicesSos_lt.setVisibility(View.INVISIBLE);
						vh.devicesType_tv.setText(R.string.newFragDevicesItem_ufocamera);
						vh.k1DeviceBackgroud_iv.setBackgroundResource(R.drawable.ic_new_devcies_black_shape);
					} else if (SystemUtility.isDB20Device(gid)) {
						vh.k1DeviceBackgroud_iv.setVisibility(View.VISIBLE);
						vh.videoDeviceSos_rt.setVisibility(View.INVISIBLE);
						vh.videoDevice_play.setVisibility(View.GONE);
						vh.k1devicesSos_lt.setVisibility(View.INVISIBLE);
						vh.devicesType_tv.setText(R.string.newFragDevicesItem_db20);
						vh.k1DeviceBackgroud_iv.setBackgroundResource(R.drawable.ic_new_devcies_black_shape);
					} else if (SystemUtility.isDB30Device(gid)) {
						vh.db30DeviceSleep_rl.setVisibility(View.GONE);
						vh.k1DeviceBackgroud_iv.setVisibility(View.VISIBLE);
						vh.videoDeviceSos_rt.setVisibility(View.INVISIBLE);
						vh.k1devicesSos_lt.setVisibility(View.INVISIBLE);
						vh.devicesType_tv.setText(R.string.newFragDevicesItem_db30);
						vh.k1DeviceBackgroud_iv.setBackgroundResource(R.drawable.ic_new_devcies_black_shape);
					} else if (SystemUtility.isK1Device(gid)) {
						vh.k1DeviceBackgroud_iv.setVisibility(View.VISIBLE);
						vh.videoDeviceSos_rt.setVisibility(View.INVISIBLE);
						vh.k1devicesSos_lt.setVisibility(View.GONE);
						vh.devicesType_tv.setText(R.string.newFragDevicesItem_k1);
						vh.videoDevice_play.setVisibility(View.INVISIBLE);
						vh.k1DeviceArm_rl.setVisibility(View.GONE);// k1没有armed
						vh.k1DeviceBackgroud_iv.setBackgroundResource(R.drawable.ic_new_devcies_black_shape);
					} else if (SystemUtility.isK2Device(gid)) {
						vh.k1DeviceBackgroud_iv.setVisibility(View.VISIBLE);
						vh.videoDeviceSos_rt.setVisibility(View.INVISIBLE);
						vh.k1DeviceArm_rl.setVisibility(View.GONE);// k2没有armed
						vh.k1devicesSos_lt.setVisibility(View.GONE);
						vh.devicesType_tv.setText(R.string.newFragDevicesItem_k2);
						vh.videoDevice_play.setVisibility(View.INVISIBLE);
						vh.k1DeviceBackgroud_iv.setBackgroundResource(R.drawable.ic_new_devcies_black_shape);
					}
				}
			} else {// 离线设备
				vh.videoDeviceOffline_tv.setVisibility(View.VISIBLE);
				vh.k1devicesSos_lt.setVisibility(View.INVISIBLE);
				vh.k1DeviceBackgroud_iv.setVisibility(View.VISIBLE);
				vh.deviceShare_tv.setVisibility(View.INVISIBLE);
				vh.k1DeviceBackgroud_iv.setBackgroundResource(R.drawable.ic_new_devices_offline_bg_shape);
			}
		}

		// Runs after the online and expiry layout above and overrides it for K1 and K2, which show
		// their mode from the cached scene instead.
		if (SystemUtility.isK2Device(gid) || SystemUtility.isK1Device(gid)) {// 这2个设备的在线离线要独立
			if (ac.getOnline() == 1) {
				vh.k1DeviceBackgroud_iv.setVisibility(View.VISIBLE);
				String sceneMode = mApp.getMemoryCache().get(gid + "CurrentSceneId");
				if (sceneMode != null && sceneMode.length() > 0) {
					int mode = -1;
					// Cached scene "1", "2" and "3" map to modes 1 to 3 as their case comments
					// say, and "4" maps to 0; any other string leaves mode at -1 and nothing is
					// changed.
					switch (sceneMode) {
					case "1":// Home
						mode = 1;
						break;
					case "2":// Disarm
						mode = 2;
						break;
					case "3":// Arm
						mode = 3;
						break;
					case "4":
						mode = 0;
						break;
					default:
						break;
					}

					switch (mode) {
					// Mode 0 shows the armed panel in place of the button row, with the arm
					// background.
					case 0:
						vh.k1DeviceArm_rl.setVisibility(View.VISIBLE);
						vh.k1devicesSos_lt.setVisibility(View.GONE);
						vh.k1DeviceBackgroud_iv
								.setBackground(mActivity.getResources().getDrawable(R.drawable.ic_new_devices_k1_arm_bg_shape));
						break;
					case 1:
						vh.k1DeviceArm_rl.setVisibility(View.GONE);
						vh.k1devicesSos_lt.setVisibility(View.VISIBLE);
						vh.k1deviceMode_tv.setText(mActivity.getString(R.string.newFragDevicesItem_homeMode));
						vh.k1DeviceHome_iv.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_new_home_press));
						vh.k1DeviceDisarm_iv.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_new_disarm));
						vh.k1DeviceArm_iv.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_new_arm));
						vh.k1DeviceBackgroud_iv.setBackground(
								mActivity.getResources().getDrawable(R.drawable.ic_new_devices_k1_home_bg_shape));
						break;
					case 2:
						vh.k1DeviceArm_rl.setVisibility(View.GONE);
						vh.k1devicesSos_lt.setVisibility(View.VISIBLE);
						vh.k1deviceMode_tv.setText(mActivity.getString(R.string.newFragDevicesItem_disarmMode));
						vh.k1DeviceHome_iv.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_new_home));
						vh.k1DeviceDisarm_iv.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_new_disarm_press));
						vh.k1DeviceArm_iv.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_new_arm));
						vh.k1DeviceBackgroud_iv.setBackground(
								mActivity.getResources().getDrawable(R.drawable.ic_new_devices_k1_disarm_bg_shape));
						break;
					case 3:
						vh.k1DeviceArm_rl.setVisibility(View.GONE);
						vh.k1devicesSos_lt.setVisibility(View.VISIBLE);
						vh.k1deviceMode_tv.setText(mActivity.getString(R.string.newFragDevicesItem_armMode));
						vh.k1DeviceHome_iv.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_new_home));
						vh.k1DeviceDisarm_iv.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_new_disarm));
						vh.k1DeviceArm_iv.setImageDrawable(mActivity.getResources().getDrawable(R.drawable.ic_new_arm_press));
						vh.k1DeviceBackgroud_iv.setBackground(
								mActivity.getResources().getDrawable(R.drawable.ic_new_devices_k1_arm_bg_shape));
						break;
					default:
						break;
					}
				} else {
					// No scene is cached yet, so the fragment is asked for it; the row keeps its
					// earlier look until a later bind finds the value.
					dFragmet.sendGetSceneCurreny(gid);
				}
			}

		}

		// The three scene buttons each send their scene number for this gid only while the expiry
		// check passes; the gid is also stored in the app cache first.
		vh.k1DeviceHome_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ac != null && DateUtils.myChecAuthDate(ac)) {// 设备未过期
					mApp.getCache().setGid(gid);
					dFragmet.sendSetSceneCurreny("1", gid);// 设置K1本地场景1 在家模式

				}
			}
		});

		vh.k1DeviceDisarm_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ac != null && DateUtils.myChecAuthDate(ac)) {// 设备未过期
					mApp.getCache().setGid(gid);
					dFragmet.sendSetSceneCurreny("2", gid);// 设置K1本地场景2 用于撤防

				}
			}
		});

		vh.k1DeviceArm_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ac != null && DateUtils.myChecAuthDate(ac)) {// 设备未过期
					mApp.getCache().setGid(gid);
					dFragmet.sendSetSceneCurreny("3", gid);// 设置K1本地场景3 用于布防
				}
			}
		});

		// Reads the account at position again when clicked, not the one captured at bind time, and
		// stops any playing video before leaving the list.
		vh.nextDevice_iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (accountsList.size() <= 0) {
					return;
				}
				Account ac = accountsList.get(position);
				mApp.setAccount(ac);
				final String gidName = ac.getGid();
				mApp.getCache().setGid(gidName);
				if (isPlay) {
					stopPlay();
				}
				// The kind decides the screen for an online device; only DB20 gets the gid as an
				// extra, and a kind with no match starts nothing.
				if (DateUtils.myChecAuthDate(ac)) {// 设备未过期
					if (ac.getOnline() == 1) {

						Intent intent = null;
						mApp.setAccount(ac);
						mApp.getCache().setGid(gidName);
						if (SystemUtility.isPT180HDevice(gidName) || SystemUtility.isPT180Device(gidName)) {
							intent = new Intent(mActivity, PT180MainActivity.class);
						} else if (SystemUtility.isK1Device(gidName) || SystemUtility.isK2Device(gidName)) {
							intent = new Intent(mActivity, K1MainActivity.class);
						} else if (SystemUtility.isDB20Device(gidName)) {
							intent = new Intent(mActivity, DB20MainActivity.class);
							intent.putExtra("gid", gidName);
						}
						if (intent != null)
							mActivity.startActivity(intent);
					}
					if (SystemUtility.isDB30Device(gidName)) {// DB30离线设备也要可以点击进去
						mApp.setAccount(ac);
						Intent intent = new Intent(mActivity, MainActivity.class);
						mApp.getCache().setDB30Gid(gidName);
						intent.putExtra("gid", gidName);
						mActivity.startActivity(intent);
					}
				}

			}
		});

		vh.device_sswch.setOnStateChangedListener(new SlideSwitch.OnStateChangedListener() {
			@Override
			public void onStateChanged(boolean open) {
				dFragmet.sendHobSos(open);
			}
		});

		// The flag keeps a recycled holder from getting a second surface callback each time it is
		// bound.
		if (!vh.surfaceCallbackAdded) {
			vh.surfaceCallbackAdded = true;
			vh.textureView.getHolder().addCallback(new SurfaceHolder.Callback() {

				@Override
				public void surfaceDestroyed(SurfaceHolder arg0) {

				}

				@Override
				public void surfaceCreated(SurfaceHolder arg0) {

				}

				// Stores the new surface size and clears dst, so the next frame builds its
				// rectangle from the new size.
				@Override
				public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
					mWidth = width;
					mheight = height;
					dst = null;
				}
			});
		}

		// A row bound while a video plays gets a tap-to-stop listener on its surface; a row bound
		// while idle gets the play listener instead.
		if (isPlay) {
			final ViewHolder finalVh = vh;
			vh.textureView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (isPlay) {
						stopPlay();
						// The stop is followed by clearing the canvas while mHolder still points
						// at this surface; then the row's own views are reset.
						clearCanvas();
						isPlay = false;
						isBuff = false;
						mHandler.removeMessages(CHEAK_BUFFERING);
						finalVh.videoDevice_play.setVisibility(View.VISIBLE);
						finalVh.devicesOncheck_rl.setVisibility(View.VISIBLE);
						finalVh.video_pb.setVisibility(View.INVISIBLE);
					}
				}
			});
		} else {
			final ViewHolder finalVh = vh;
			vh.videoDevice_play.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int isOnline = ac.getOnline();
					final String gid = ac.getGid();
					// Playback starts only for an online device whose expiry check passes.
					if (DateUtils.myChecAuthDate(ac) && isOnline == 1) {
						if (isPlay) {
							// Tapping play on another device first stops the current one and
							// restores its row through the stored views.
							if (mDevceIdPlaying != null && !mDevceIdPlaying.equals(gid)) {
								stopPlay();
								clearCanvas();
								isPlay = false;
								isBuff = false;
								mHandler.removeMessages(CHEAK_BUFFERING);
								videoDevice.setVisibility(View.VISIBLE);
								devicesOncheck.setVisibility(View.VISIBLE);
								pBar.setVisibility(View.INVISIBLE);
							}
						}
						if (!isPlay) {
							// A VIDEO_PLAY still pending from an earlier tap, less than 1500 ms
							// ago, is cancelled and that row's views are restored, so only the
							// newest tap starts the player.
							if (mHandler.hasMessages(VIDEO_PLAY)) {
								mHandler.removeMessages(VIDEO_PLAY);
								mHandler.removeMessages(CHEAK_BUFFERING);
								videoDevice.setVisibility(View.VISIBLE);
								devicesOncheck.setVisibility(View.VISIBLE);
								pBar.setVisibility(View.INVISIBLE);
							}
							// Starts playback in two delayed steps: the player starts 1500 ms
							// later and the first buffering check runs at 3000 ms. This row's
							// surface and views are stored now so that VIDEO_PLAY and onDecFrame
							// use them.
							mDevceIdPlaying = gid;
							mHandler.sendEmptyMessageDelayed(VIDEO_PLAY, 1500);
							mHandler.sendEmptyMessageDelayed(CHEAK_BUFFERING, 3 * 1000);
							mHolder = finalVh.textureView.getHolder();
							pBar = finalVh.video_pb;
							videoDevice = finalVh.videoDevice_play;
							devicesOncheck = finalVh.devicesOncheck_rl;
							finalVh.video_pb.setVisibility(View.VISIBLE);
							finalVh.videoDevice_play.setVisibility(View.INVISIBLE);
							finalVh.devicesOncheck_rl.setVisibility(View.INVISIBLE);
						}
					}
				}
			});
		}

		return convertView;
	}

	/**
	 * Views of one row, kept in the row's tag so they are looked up once per inflate.
	 */
	public class ViewHolder {
		SurfaceView textureView;
		ImageView deviceShare;
		TextView deviceShare_tv;
		ImageView k1DeviceBackgroud_iv;
		TextView devicesType_tv;
		TextView devicesNikeName_tv;
		RelativeLayout videoDeviceSos_rt;
		SlideSwitch device_sswch;
		LinearLayout k1devicesSos_lt;
		TextView k1deviceMode_tv;
		ImageView k1DeviceHome_iv;
		ImageView k1DeviceDisarm_iv;
		ImageView k1DeviceArm_iv;
		TextView videoDeviceOffline_tv;
		RelativeLayout devicesOncheck_rl;
		ImageView nextDevice_iv;
		RelativeLayout k1DeviceArm_rl;
		ProgressBar video_pb = null;
		RelativeLayout db30DeviceSleep_rl;
		ImageView videoDevice_play;
		RelativeLayout hint_llt;
		TextView hint_time_tv;
		/**
		 * Marks that the surface callback has been added for this holder.
		 */
		boolean surfaceCallbackAdded = false;
	}

	@Override
	public void onDecFrame(int index, byte[] buf, int len, int width, int height, long time, int extra1, int extra2) {
		if (!isPlay) {
			Log.e("onDecFrame", "isPlay---return");
			return;
		}
		ByteBuffer s;
		s = ByteBuffer.wrap(buf);
		// Bitmap and target rectangle are rebuilt on the first frame, after a surface change, or
		// when the frame size changes.
		if (bitmap == null || dst == null || c_height != height || c_width != width) {
			bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			c_height = height;
			c_width = width;
			// A frame that is not square is stretched to fill the surface. A square frame is
			// centred at full height: with a 1080x720 surface, dst runs from x 180 to x 900.
			if (height != width) {
				dst = new Rect(0, 0, mWidth, mheight);
			} else {
				// 正方形画面居中显示
				dst = new Rect((mWidth - mheight) / 2, 0, (mWidth - mheight) / 2 + mheight, mheight);
			}
		}
		if (bitmap != null) {
			// The frame time is stored before the canvas is locked, so the buffering check sees
			// the stream as alive even if this frame cannot be drawn.
			timeDecFrame = System.currentTimeMillis();
			Canvas c_canvas;
			// lockCanvas returns null when the surface is not ready; the frame is then skipped.
			c_canvas = mHolder.lockCanvas();
			if (c_canvas == null) {
				Log.e("onDecFrame", "canvas----return");
				return;
			}
			// Moves the buffer back to position 0, because copyPixelsFromBuffer reads from the
			// buffer's current position.
			s.rewind();
			bitmap.copyPixelsFromBuffer(s);
			c_canvas.drawColor(Color.BLACK);
			// While isBuff is set, each drawn frame also posts a buffering check 100 ms later,
			// which sees the fresh frame time and hides the progress bar.
			if (isBuff) {
				mHandler.sendEmptyMessageDelayed(CHEAK_BUFFERING, 100);
			}
			c_canvas.drawBitmap(bitmap, null, dst, null);
			mHolder.unlockCanvasAndPost(c_canvas);
		}
	}

	/**
	 * Paints the last used surface black and, if a row has played before, shows its play button
	 * and overlay again and hides its progress bar.
	 */
	public void clearCanvas() {
		if (mHolder != null) {
			Canvas c_canvas = mHolder.lockCanvas();
			if (c_canvas != null) {
				c_canvas.drawColor(Color.BLACK);
				mHolder.unlockCanvasAndPost(c_canvas);
			}
			if (videoDevice != null) {
				videoDevice.setVisibility(View.VISIBLE);
				devicesOncheck.setVisibility(View.VISIBLE);
				pBar.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Stops playback when the list scrolls. It relies on videoDevice, devicesOncheck and pBar
	 * being set, which the play click always does before isPlay can become true.
	 */
	public void setOnScroll() {
		if (isPlay) {
			isPlay = false;
			stopPlayScoll();
			clearCanvas();
			mHandler.removeMessages(CHEAK_BUFFERING);
			videoDevice.setVisibility(View.VISIBLE);
			devicesOncheck.setVisibility(View.VISIBLE);
			pBar.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Disconnects and stops the native player and drops all handler messages, without checking
	 * isPlay or touching any views; the zero sizes and null bitmap make the next frame rebuild
	 * them.
	 */
	private void stopPlayScoll() {
		NativeAgent.getInstance().onDisConnect();
		NativeAgent.getInstance().stopPlayer();
		mHandler.removeCallbacksAndMessages(null);
		isPlay = false;
		bitmap = null;
		c_height = 0;
		c_width = 0;
		dst = null;
	}

	/**
	 * Does nothing unless playing. Handler messages are removed before the native stop, so a
	 * pending VIDEO_PLAY cannot start the player again after it.
	 */
	public void stopPlay() {
		if (isPlay) {
			if (pBar != null) {
				pBar.setVisibility(View.INVISIBLE);
			}
			mHandler.removeCallbacksAndMessages(null);
			NativeAgent.getInstance().onDisConnect();
			NativeAgent.getInstance().stopPlayer();
			if (videoDevice != null) {
				videoDevice.setVisibility(View.VISIBLE);
			}

			if (devicesOncheck != null) {
				devicesOncheck.setVisibility(View.VISIBLE);
			}
			isPlay = false;
			bitmap = null;
			c_height = 0;
			c_width = 0;
			dst = null;
		}
	}

	/**
	 * Returns the privacy start time as text when the cached priv_mode is "1" and a time is
	 * cached, or null otherwise.
	 */
	private String checkPrivMode(String gid) {
		SimpleDateFormat format = null;
		// The date format code comes from the memory cache, or from the device time stored in the
		// app cache when missing. "0" selects year first, "1" month first, and "2" or any other
		// value day first.
		String timedateformat = mApp.getMemoryCache().get(gid+"date_format");
		if(timedateformat==null)
			timedateformat=mApp.getCache().getDeviceTime(gid);
		if(timedateformat!=null){
			switch (timedateformat) {
				case "0":
					format = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US);
					break;
				case "1":
					format = new SimpleDateFormat("MM/dd/yyyy HH:mm:ss", Locale.US);
					break;
				case "2":
					format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
					break;
				default:
					format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
					break;
			}
		}

		String priv_mode = mApp.getMemoryCache().get(gid+"priv_mode");
		if (priv_mode!=null&&priv_mode.equals("1")) {
			String sec = mApp.getMemoryCache().get(gid+"priv_on_sec");
			// The cached value is read as whole seconds. A value of 10 or more digits, such as
			// 1500000000, is multiplied by 1000 to get milliseconds for Date; text that is not a
			// number makes Long.valueOf throw NumberFormatException, which is not caught here.
			if(sec!=null&&sec.length()>=10){
				long l = Long.valueOf(sec);
				Date day = new Date(l * 1000);
				if (format == null) {
					format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss", Locale.US);
				}
				// The time is formatted in GMT+0, not the phone's time zone; with no format code
				// cached, the day-first pattern is used.
				format.setTimeZone(TimeZone.getTimeZone("GMT+0"));
				return format.format(day);
			}
		}
		return null;
	}
}
