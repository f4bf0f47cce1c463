/*
 * Drives a device settings screen where the user renames the device, picks the arm/disarm tone,
 * and switches the LED indicator and jamming detection. Values are read from the memory cache
 * under keys formed from the gid plus a suffix such as "sound_type" or "JammingDetectEn".
 * Event-bus responses are handed to a Handler that refreshes the switches and tone label from that
 * cache. Changes go out through sendSetHostParm and sendSetJamming as they happen, while a changed
 * nick name is sent only when the user leaves through onBack. onCreateView must bind the views
 * before updateTone runs, because updateTone writes into tone_values, arm_tone_tv and
 * ledSwitchBtn.
 */
package com.selnevik.k1.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.event.ResponseMessageEvent;
import com.base.utils.EventBusFactory;
import com.base.utils.StatusBarUtils;
import com.module.base.R;
import com.selnevik.SystemUtility;
import com.selnevik.custom.view.SwitchButton;
import com.selnevik.custom.view.SwitchButton.OnCheckedChangeListener;
import com.selnevik.custom.view.k1SelectArmDisarmTonePopupWindow;
import com.selnevik.db20.inter.OnCallbackListener;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;

import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment that implements OnClickListener itself, so a single onClick switch serves the name
 * icons, the layout, the back button and the tone row.
 */
@SuppressLint("InflateParams")
public class k1GeneralFragment extends K1BaseFragment implements
		OnClickListener{
	
	/**
	 * Root view inflated in onCreateView, also used for its window token when the keyboard is
	 * hidden.
	 */
	private View view;
	private TextView menuLeftName;
	private EditText device_name_ed;
	private k1SelectArmDisarmTonePopupWindow selectArmDisarmTonePopupWindow;
	private final static Log LOG = Log.getLog();
	private RelativeLayout mTitlt_rl, armDisarmTone_rlt;
	private ImageButton actionBack;
	/**
	 * Number of quick taps counted by the tap listener on general_ly; reaching 18 opens the info
	 * dialog.
	 */
	private int indexNum;
	private TextView arm_tone_tv;
	/**
	 * Raw sounds indexed by toneIndex 0 to 2; index 3 ("off") has no entry, so checkItemsOnClick
	 * never plays a sound for it.
	 */
	private static Integer[] sound = { R.raw.female, R.raw.male, R.raw.ringtone };
	/**
	 * Selected tone, 0 to 3, used as an index into tone_values and as the value sent with
	 * "HostSound".
	 */
	private int toneIndex;
	private String[] tone_values;
	private MediaPlayer mediaPlayer;
	private SwitchButton ledSwitchBtn, jamming_detection_switchBtn;
	/**
	 * Uptime of the previous tap in milliseconds; 0 means no tap series has started.
	 */
	private long firstClickTime;
	private LinearLayout general_ly;
	private ImageView device_name_ed_editx, device_name_ed_delete;
	
	private String timezone;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        // Registration lets onEvent receive responses; onDestroy undoes it.
        EventBusFactory.getInstance().register(this);
		// Asks for the jamming state early; the reply comes back as an event containing
		// "JammingDetectEn", and handler case 2 then sets the switch.
		sendGetJamming();
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(com.selnevik.selnevik.R.layout.k1_fragment_set_general, null);
		itinView();
		initActionTitle();
		return view;
	}
	
	@Override
	public void onResume(){
		super.onResume();

	}

	private boolean playBeep;
    private String ledStatus;
    private String soundType;

	/**
	 * Loads the timezone, LED state and sound type from the cache and shows them. For example, a
	 * cached sound type of "2" sets toneIndex to 2 and shows tone_values[2], the ringtone label. A
	 * missing or empty value falls back to index 0.
	 */
	private void updateTone() {
		String gid = getCache().getGid();
		String string = mMemoryCache.get(gid + "system_info");
		try {
			if (null != string) {
				timezone = new JSONObject(string).getString("dev_timezone");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		ledStatus = mMemoryCache.get(gid+"led_state");
		soundType = mMemoryCache.get(gid+"sound_type");
		if (null != soundType) {
			if (null == soundType || soundType.length() == 0) {
				soundType = "0";
			}
			// The cached sound type must be a number from 0 to 3; anything else cannot be parsed
			// or falls outside tone_values.
			toneIndex = Integer.valueOf(soundType);
			arm_tone_tv.setText(tone_values[toneIndex]);
		} else {
			toneIndex = 0;
			arm_tone_tv.setText(tone_values[toneIndex]);
		}
		// Only the exact string "1" turns the LED switch on; a missing value shows it as off.
		if (null != ledStatus && ledStatus.equals("1")) {
			ledSwitchBtn.setChecked(true);
		} else {
			ledSwitchBtn.setChecked(false);
		}
	}

	/**
	 * Styles the host activity's title bar, so the ids below are looked up in the activity, not in
	 * this fragment's view.
	 */
	private void initActionTitle() {
		StatusBarUtils.INSTANCE.setTransparent(getActivity());
		StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), com.selnevik.selnevik.R.color.color_f0f0f0);
		StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
		mTitlt_rl = (RelativeLayout) getActivity().findViewById(
				com.module.cloud.R.id.action_title_background);
		mTitlt_rl.setBackgroundColor(getResources().getColor(
				com.selnevik.selnevik.R.color.color_f0f0f0));
		actionBack = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_menuAndback);
		TextView titleGID = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);
		titleGID.setVisibility(View.VISIBLE);
        titleGID.setTextColor(getResources().getColor(com.selnevik.selnevik.R.color.color_1C2229));
        titleGID.setText(R.string.k1_setting_general);
		actionBack.setImageResource(com.selnevik.selnevik.R.drawable.k1_settings_black_back);
		// The back arrow goes through onClick to onBack, which saves a changed nick name before
		// leaving.
		actionBack.setOnClickListener(this);
		ImageButton rightImage = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_right_right_image);
		rightImage.setVisibility(View.GONE);
	}

	private void itinView() {
		
		general_ly = (LinearLayout) view.findViewById(com.selnevik.selnevik.R.id.general_ly);
		// This listener is replaced further down by the tap-counting listener, which still
		// forwards each tap to onClick.
		general_ly.setOnClickListener(this);
		
		device_name_ed = (EditText) view.findViewById(com.selnevik.selnevik.R.id.device_name_ed);
		device_name_ed_editx = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.device_name_ed_editx);
		device_name_ed_delete = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.device_name_ed_delate);
		// The edit icon shows while the name field is unfocused and the delete icon while it is
		// focused; the focus listener below keeps the two in step.
		device_name_ed_delete.setVisibility(View.GONE);
		device_name_ed_editx.setVisibility(View.VISIBLE);
		
		device_name_ed_delete.setOnClickListener(this);
		device_name_ed_editx.setOnClickListener(this);
		armDisarmTone_rlt = (RelativeLayout) view
				.findViewById(com.selnevik.selnevik.R.id.arm_tone_rl);
		armDisarmTone_rlt.setOnClickListener(this);
		arm_tone_tv = (TextView) view.findViewById(com.selnevik.selnevik.R.id.arm_tone_tv);

		jamming_detection_switchBtn = (SwitchButton) view
				.findViewById(com.selnevik.selnevik.R.id.switch_jamming);
		jamming_detection_switchBtn
				.setOnCheckedChangeListener(new OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// The switch state is sent as "1" for on and "0" for off.
						if (isChecked) {
							sendSetJamming("1");
						} else {
							sendSetJamming("0");
						}
					}
				});
		ledSwitchBtn = (SwitchButton) view
				.findViewById(com.selnevik.selnevik.R.id.indicatorLightSwitchBtn);

		device_name_ed.setOnFocusChangeListener(new OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					device_name_ed_delete.setVisibility(View.VISIBLE);
					device_name_ed_editx.setVisibility(View.GONE);
				} else {
					device_name_ed_delete.setVisibility(View.GONE);
					device_name_ed_editx.setVisibility(View.VISIBLE);
				}
			}
		});
		// Reset before updateTone so that a missing cached sound type leaves the first tone
		// selected.
		toneIndex = 0;
		// The hint text depends on whether the current gid is a K1 device.
		if (SystemUtility.isK1Device(mApp.getCache().getGid())) {
			device_name_ed.setHint(getString(R.string.k1_set_general_device_name));
		} else {
			device_name_ed.setHint(getString(R.string.k2_set_general_device_name));
		}
		ByteLimitWatcher watcher = new ByteLimitWatcher(device_name_ed);
		device_name_ed.addTextChangedListener(watcher);
		device_name_ed
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						// On Done, focus moves to the outer layout so the name field loses focus
						// and its icons swap back. The method returns false so the editor's
						// default handling still runs.
						if (actionId == EditorInfo.IME_ACTION_DONE) {
							general_ly.setFocusable(true);
							general_ly.setFocusableInTouchMode(true);
							general_ly.requestFocus();
							general_ly.findFocus();
							// 隐藏输入法
							InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
									.getSystemService(
											Context.INPUT_METHOD_SERVICE);
							inputMethodManager.hideSoftInputFromWindow(
									view.getWindowToken(), 0);
						}
						return false;
					}
				});
		// The order must match toneIndex and the button cases in checkItemsOnClick: 0 female, 1
		// male, 2 ringtone, 3 off.
		tone_values = new String[] {
				getString(R.string.k1_set_general_female),
                getString(R.string.k1_set_general_male),
                getString(R.string.k1_set_general_ringtone), getString(R.string.k1_off) };
		// Each toggle stores ledStatus and sends it at once under "HostLed" as "1" or "0".
		ledSwitchBtn.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
				if (isChecked) {
					ledSwitchBtn.setChecked(true);
					ledStatus = "1";
					sendSetHostParm("HostLed", ledStatus);
				} else {
					ledSwitchBtn.setChecked(false);
					ledStatus = "0";
					sendSetHostParm("HostLed", ledStatus);
				}
			}
		});
		// Tapping the layout 18 times quickly (under a second apart) shows the device info dialog
		general_ly.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap is forwarded to onClick first, so the keyboard is hidden on every tap,
				// counted or not.
				k1GeneralFragment.this.onClick(v);
				if (indexNum == 18) {
					showBuild();
					indexNum = 0;
					return;
				}
				// Trace: the first tap only records its time. Each later tap within 1000 ms adds
				// one, so after the nineteenth quick tap the count is 18, and the next tap opens
				// the dialog and resets the count. A pause of a second or more resets the count to
				// 0.
				if (firstClickTime > 0) {
					if (SystemClock.uptimeMillis() - firstClickTime < 1000L) {
						indexNum++;
					} else {
						indexNum = 0;
						firstClickTime = 0;
					}
				}
				firstClickTime = SystemClock.uptimeMillis();
			}
		});
		// The name field starts with the account's nick name; onBack compares against it to decide
		// whether anything must be sent.
		Account account = mApp.getAccount();
            device_name_ed.setText(account.getNickName());
		// Called last, because it needs tone_values and ledSwitchBtn, which are set above.
		updateTone();
	}
	/**
	 * Shows a full-screen dialog listing the gid, SSID, signal, timezone and IP taken from the
	 * memory cache, with a single OK button that closes it.
	 */
	private void showBuild() {
		final Dialog bjectDialog = new Dialog(mContext, com.selnevik.selnevik.R.style.dialog);
		String gid = mApp.getCache().getGid();
		
		String network_status = mApp.getMemoryCache().get(gid + "network_status");
		
		String ssid = null;
		String signal = null;
		String ip = null;
		// This local variable hides the timezone field, so the dialog uses its own fresh read.
		String timezone = null;
		// One try block covers all four reads. The first missing key skips the rest, and those
		// fields are shown as "null", as are those whose info is not cached yet.
		try {
			if (null != network_status) {
				ssid = new JSONObject(network_status).getString("ssid");
				signal = new JSONObject(network_status).getString("signal");
				ip = new JSONObject(network_status).getString("ip");
			}
			String system_info = mApp.getMemoryCache().get(gid + "system_info");
			if (null != system_info) {
				timezone = new JSONObject(system_info).getString("dev_timezone");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// The content view is set after show(); the findViewById lookups below depend on it being
		// set first.
		bjectDialog.show();
		Window bject_win = bjectDialog.getWindow();
		bject_win.setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		bject_win.setContentView(com.selnevik.selnevik.R.layout.pt180_wifi_dialog_connecting);
		bjectDialog.setCanceledOnTouchOutside(false);
		TextView bject_et = (TextView) bjectDialog
				.findViewById(com.module.wdb80.R.id.login_wifi_others);
		TextView bject_load = (TextView) bjectDialog
				.findViewById(com.module.wdb80.R.id.login_center);
		bject_load.setVisibility(View.VISIBLE);
		bject_et.setText(com.selnevik.selnevik.R.string.selnevik_reminder);
		ProgressBar step3ProgressBar = (ProgressBar) bjectDialog.findViewById(R.id.step3_progressBar);
		ProgressBar conn = (ProgressBar) bjectDialog.findViewById(com.selnevik.selnevik.R.id.progressBar_conn);
		// The connecting layout is reused, so its two progress bars are hidden and only the text
		// is shown.
		step3ProgressBar.setVisibility(View.GONE);
		conn.setVisibility(View.GONE);
		bject_load.setText("GID: " + gid + "\n SSID: " + ssid + "\n SIGNAL: " + signal + "\n TimeZone: " + timezone + "\n IP: " + ip);
		Button camera_cancel_2 = (Button) bjectDialog
				.findViewById(com.module.cloud.R.id.wifi_other_dialog_CANCEL_1);
		camera_cancel_2.setText(com.selnevik.selnevik.R.string.selnevik_ok);
		camera_cancel_2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				bjectDialog.dismiss();
			}
		});
	}

	/**
	 * Handles leaving the screen. An empty name field sends nothing and does not pop the back
	 * stack. An unchanged name pops it at once. A changed name is sent to the server, the keyboard
	 * is hidden, and then the back stack is popped.
	 */
	@Override
	public boolean onBack() {
		
		InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		String nickName = device_name_ed.getText().toString();
		if(null != nickName && !nickName.isEmpty()) {
			Account account = mApp.getAccount();
			// For example, if the account name is "Hall" and the field still reads "Hall", nothing
			// is sent.
			if(nickName.equals(account.getNickName())) {
				getFragmentManager().popBackStack();
				return super.onBack();
			}
			if(null != account) {
				try {
					// The local account takes the new nick name only once the server accepts it.
					SystemUtility.deviceNikeName(nickName,
							account.getGid(), new OnCallbackListener() {
						@Override
						public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
							account.setNickName(nickName);
						}

						@Override
						public void onFail(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
						}
					});
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			inputMethodManager.hideSoftInputFromWindow(
					device_name_ed.getWindowToken(), 0);
			
			getFragmentManager().popBackStack();
		}
		return super.onBack();
	}

    /**
     * Handles event-bus responses and is ignored while isCheckFlag() is false. The message text
     * chooses the refresh: device info leads to handler case 1, and "JammingDetectEn" leads to
     * case 2.
     */
    public void onEvent(ResponseMessageEvent event) {
        if (!isCheckFlag()) {
            return;
        }
        String msg = event.getMsg();
        if(msg.contains("device_info") || msg.contains("auto_device_info")) {
            handler.sendEmptyMessage(1);
        } else if (msg.contains("JammingDetectEn")) {
            handler.sendEmptyMessage(2);
        }
    }

	/**
	 * Created with the no-argument Handler constructor, so messages run on the thread that built
	 * the fragment. This lets the event callbacks update views from that thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 1:
				updateTone();
				break;
			case 2:
				String jamming = mApp.getMemoryCache().get(mApp.getCache().getGid()+"JammingDetectEn");
				// A missing or empty jamming value is treated as "0", which shows the switch as
				// off.
				if(jamming==null||jamming.length()==0){
					jamming = "0";
				}
				if ("1".equals(jamming)) {
					jamming_detection_switchBtn.setChecked(true);
				} else {
					jamming_detection_switchBtn.setChecked(false);
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Receives the id of the button tapped in the tone popup. The three tone buttons release any
	 * playing preview, record the index and play the new sound. "Off" only records index 3. Cancel
	 * closes the popup, shows the chosen label and sends the index as a string, so the ringtone is
	 * sent as "2".
	 */
	public void checkItemsOnClick(int view) {
		switch (view) {
		case com.selnevik.selnevik.R.id.btn_female:
			toneIndex = 0;
			if (mediaPlayer != null) {
				// Releasing and nulling the player here is required, because initBeepSound only
				// loads a new sound when mediaPlayer is null.
				stopSoundAndVibrate();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			initBeepSound(toneIndex);
			break;
		case com.selnevik.selnevik.R.id.btn_male:
			toneIndex = 1;
			if (mediaPlayer != null) {
				stopSoundAndVibrate();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			initBeepSound(toneIndex);
			break;
		case com.selnevik.selnevik.R.id.btn_ringtone:
			toneIndex = 2;
			if (mediaPlayer != null) {
				stopSoundAndVibrate();
				mediaPlayer.release();
				mediaPlayer = null;
			}
			initBeepSound(toneIndex);
			break;
		case com.selnevik.selnevik.R.id.btn_off:
			toneIndex = 3;
			break;
		case R.id.btn_cancel:
			selectArmDisarmTonePopupWindow.dismiss();
			arm_tone_tv.setText(tone_values[toneIndex]);
			// Only this case sends the tone to the device; the tone buttons just preview and
			// record the choice.
			sendSetHostParm("HostSound",""+toneIndex);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.selnevik.selnevik.R.id.device_name_ed_delate:
			device_name_ed.setText("");
			break;
		case com.selnevik.selnevik.R.id.device_name_ed_editx:
			device_name_ed.setFocusable(true);
			device_name_ed.setFocusableInTouchMode(true);
			device_name_ed.requestFocus();
			device_name_ed.findFocus();
			device_name_ed.setSelection(device_name_ed.getText().length());
			InputMethodManager imm = (InputMethodManager) 
			device_name_ed.getContext().getSystemService(

			Context.INPUT_METHOD_SERVICE);
			
			imm.showSoftInput(device_name_ed,0);
			break;
		case com.selnevik.selnevik.R.id.general_ly:
			general_ly.setFocusable(true);
			general_ly.setFocusableInTouchMode(true);
			general_ly.requestFocus();
			general_ly.findFocus();
			// 隐藏输入法
			InputMethodManager inputMethodManager = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputMethodManager.hideSoftInputFromWindow(
					view.getWindowToken(), 0);
			break;
		case com.module.cloud.R.id.action_menuAndback:
			onBack();
			break;
		case com.selnevik.selnevik.R.id.arm_tone_rl:
			// A new popup is built on each tap and given the current toneIndex.
			selectArmDisarmTonePopupWindow = new k1SelectArmDisarmTonePopupWindow(
					getActivity(), k1GeneralFragment.this, toneIndex);
			selectArmDisarmTonePopupWindow
					.showAtLocation((View) getActivity().findViewById(
							com.module.cloud.R.id.RelativeLayout01), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		// Stops and releases any preview player so nothing keeps playing or holds the player once
		// the screen is no longer visible.
		if (mediaPlayer != null) {
			stopSoundAndVibrate();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		super.onStop();
	}

	/**
	 * Plays the preview for soundIndex, 0 to 2, but only when the ringer is in normal mode; silent
	 * and vibrate modes skip it. A player that already exists is started again without loading a
	 * new sound.
	 */
	private void initBeepSound(int soundIndex) {
		playBeep = true;
		AudioManager audioService = (AudioManager) getActivity()
				.getSystemService(Context.AUDIO_SERVICE);
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			playBeep = false;
		}

		if (playBeep && mediaPlayer == null) {
			// Points the hardware volume keys at the music stream, the stream the preview plays
			// on.
			getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(beepListener);
			try {
				AssetFileDescriptor file = getResources().openRawResourceFd(
						sound[soundIndex]);
				try {
					// The raw resource is read through its offset and length inside the package
					// file; the descriptor is closed in finally whether setDataSource succeeds or
					// throws.
					mediaPlayer.setDataSource(file.getFileDescriptor(),
							file.getStartOffset(), file.getLength());
				} finally {
					file.close();
				}
				mediaPlayer.setVolume(BEEP_VOLUME, BEEP_VOLUME);
				mediaPlayer.setLooping(false);
				// prepare() is synchronous, so start() below can be called right after it.
				mediaPlayer.prepare();
			} catch (IOException e) {
				// If loading fails, the player is released and dropped, so the start below is skipped.
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.start();
		}
	}

	/**
	 * Stop beep sound.
	 */
	private void stopSoundAndVibrate() {
		// Only stops the player when the last preview call allowed sound, so a player left over
		// from normal ringer mode is not stopped here after a mode change.
		if (playBeep && mediaPlayer != null) {
			mediaPlayer.stop();
		}
	}

	private static final float BEEP_VOLUME = 1.0f;
	private final OnCompletionListener beepListener = new OnCompletionListener() {
		@Override
		public void onCompletion(MediaPlayer mediaPlayer) {
			// Rewinds the finished preview so the same player can be started again from the
			// beginning.
			mediaPlayer.seekTo(0);
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
        // Matches the register call in onCreate, so events stop arriving after the fragment is
        // destroyed.
        EventBusFactory.getInstance().unregister(this);
	}

}
