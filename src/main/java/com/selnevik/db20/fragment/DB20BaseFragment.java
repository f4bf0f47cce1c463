/*
 * Shared base for the fragments hosted by DB20MainActivity. onCreate picks up the application, the
 * host activity and its gid, registers the fragment on the event bus and prepares a shutter sound;
 * onDestroy unregisters it and frees the player. Most device-control methods build a small JSON
 * request, wrap it with buildMessage and hand it to doSendChat, which posts a SendMessage on the
 * bus after 100 ms; a few use BcpMessage builders instead. The other helpers forward title-bar and
 * bottom-bar calls to the host activity, or open system share sheets for local files. Subclasses
 * rely on gid, mApp and main having been set in onCreate before these helpers run.
 */
package com.selnevik.db20.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.data.Cache;
import com.base.database.Account;
import com.base.event.EventMessage;
import com.base.event.RecvIOCtrlRESP;
import com.base.event.SendMessage;
import com.base.jninative.MemoryCache;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class DB20BaseFragment extends DB20Fragment implements View.OnClickListener{
	
	private static final Log LOG = Log.getLog();
	
	public Context mContext;
	
	protected MainApplication mApp;

	/**
	 * Device id copied once from the host activity in onCreate; the gid-based send methods return
	 * early while it is null.
	 */
	public String gid;

	protected boolean isBound;
	
	public MemoryCache mMemoryCache;
	
	/**
	 * Host activity behind every show/hide forwarder and DB20Finish, so those calls need onCreate
	 * to have run first.
	 */
	private DB20MainActivity main;

	@Override
	public void onCreate(Bundle savedINstanceState) {
		super.onCreate(savedINstanceState);
		// Keeps an mApp that is already set and only fills it when null.
		if(mApp==null)
		mApp = (MainApplication)(getActivity().getApplication());
		mContext=getActivity();
		// Falls back to the static DB20MainActivity.context when the fragment has no activity yet.
		if(null==mContext){
			mContext=DB20MainActivity.context;
		}
		// The cast throws ClassCastException if the context is not a DB20MainActivity, so this
		// base only works inside that host.
		main=(DB20MainActivity) mContext;
		gid = main.gid;
		mMemoryCache = mApp.getMemoryCache();
		// Paired with the unregister in onDestroy; subclasses such as DB20CallFragment add their
		// own onEventMainThread overloads to receive bus events.
		EventBusFactory.getInstance().register(this);	
        // initSnapSound needs getActivity(); when it is null no player is made and Capture stays
        // silent.
        initSnapSound();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	
	public void hideBottomHistory()
	{
		main.hideBottomHistory();
	}
	
	public void showBottomHistory(String msg)
	{
		main.showBottomHistory(msg);
	}
	
	public final MemoryCache getMemoryCache()
	{
		return mApp.getMemoryCache();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
	
	public final Cache getCache()
	{
		return mApp.getCache();
	}
	
	
	/**
	 * Resets every shared title-bar widget in the host to a blank state: no icons, no text, and
	 * both the centre title and the live-quality row hidden. Each subclass can then set only what
	 * it needs.
	 */
	protected void setActionTitle(){
		RelativeLayout titleLayout=(RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
		titleLayout.setBackgroundColor(getResources().getColor(R.color.color_1C2229));
		ImageButton backBtn=(ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
		backBtn.setImageResource(0);
		TextView backName=(TextView) getActivity().findViewById(R.id.db20_action_menuAndback_leftName);
		backName.setText("");
		TextView centerName=(TextView) getActivity().findViewById(R.id.db20_action_center_title_name);
		centerName.setText("");
		centerName.setVisibility(View.GONE);
		ImageButton rightLeftImageBtn=(ImageButton) getActivity().findViewById(R.id.db20_action_right_left_image);
		rightLeftImageBtn.setImageResource(0);
		ImageButton rightRightImageBtn=(ImageButton) getActivity().findViewById(R.id.db20_action_right_right_image);
		rightRightImageBtn.setImageResource(0);
		
		TextView rightLeftText=(TextView) getActivity().findViewById(R.id.db20_action_right_right_text);
		rightLeftText.setText("");
		
		RelativeLayout livetitle=(RelativeLayout) getActivity().findViewById(R.id.db20_live_quality_rl);
		livetitle.setVisibility(View.GONE);


	}

	@Override
	public void onClick(View v) {
		
	}
	
	public void hideMainBottom(){
		main.hideMainBottom();
		
	}
	public void showMainBottom() {
		main.showMainBotton();
	}
	/**
	 * Shows the bottom bar, records index 1 in the static currIndex, then asks the host to show
	 * fragment 1.
	 */
	public void showHistory() {
		showMainBottom();
		DB20MainActivity.currIndex = 1;
		main.startFragment(1);
	}

	
	/**
	 * Clears the host's isShow flag before finishing it.
	 */
	public void DB20Finish()
	{
		main.isShow=false;
		main.finish();
	}
	
	public void hideActionTitle() {
		main.hideActionTitle();
	}

	public void showActionTitle() {
		main.showActionTitle();
	}
		 
	 
	/**
	 * A null session or payload drops the message silently; otherwise the SendMessage is posted to
	 * the bus with a 100 ms delay rather than sent directly.
	 */
	protected void doSendChat(String sessionId, String bcpMessage) {
		if(null == sessionId || null == bcpMessage)
			return;
		EventBusFactory.getInstance().postDelayed(new SendMessage(sessionId, bcpMessage), 100);
	}
	
	/**
	 * Does nothing when no view has focus or the focused view has no window token.
	 */
	public void hideSoftKeyboard(){
		InputMethodManager Mgr = (InputMethodManager) getActivity().getApplicationContext().getSystemService(getActivity().INPUT_METHOD_SERVICE);
		if(getActivity().getCurrentFocus()!=null && getActivity().getCurrentFocus().getWindowToken()!=null){
			Mgr.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		
		EventBusFactory.getInstance().unregister(this);

        releaseMedia();
	}

	
	/**
	 * MIME types meant for the type argument of shareSingleImage and shareMultipleImage.
	 */
	public static String SHARE_TYPE_IMG = "image/*";
	public static String SHARE_TYPE_VODE = "video/*";
	
	public void sendCheckTimeZone(final String url, final String updateUrl, String type, String timeZone) {
		
		 String tempUrl = type+ updateUrl;
		 LOG.i("setTimeZone++"+tempUrl);
		AsyncHttpClient client = new AsyncHttpClient();
		client.get(tempUrl , new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int arg0, Header[] arg1,
					byte[] arg2) {
				String result = new String(arg2);
			}
		
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				if (arg2 != null) {
					String result = new String(arg2);
				}
			}
		});
	}
	
	public void sendCheckTimeZone(String type, String timeZone) {
		// Turns type into a URL with SystemUtility.getTimeZoneUrl and sends it to the device
		// through sendSetTimezone_H.
		sendSetTimezone_H(SystemUtility.getTimeZoneUrl(type));
	}

	
	
	private void sendSetTimezone_H(String url) {
		JSONObject if_info = new JSONObject();
		try {
			if_info.put("action", "fw_up");
			if_info.put("fw_url", url);
		} catch (Exception e) {
		}
		String pair = buildMessage(if_info);
		doSendChat(gid, pair);
	}

	public void shareSingleImage(String imgPath,String type) {

		Uri fileUri;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
			fileUri= FileProvider.getUriForFile(getActivity(), "com.selnevik.selnevik.fileprovider", new File(imgPath));
		}else{
			fileUri=Uri.fromFile(new File(imgPath));
		}

		Intent share = new Intent();

		share.setAction(Intent.ACTION_SEND);
		share.putExtra(Intent.EXTRA_STREAM, fileUri);
		share.setType(type);//同理，分享Jpeg格式，也要换成"image/jpeg"
		// The chooser title is empty, so the system shows its own default heading.
		startActivity(Intent.createChooser(share,""));

	}
	
	/**
	 * Applies the same per-version URI rule as shareSingleImage to each path; an empty list still
	 * opens the chooser, with no streams attached.
	 */
	public void shareMultipleImage(List<String> list,String type) {

		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		for (int i = 0; i < list.size(); i++) {
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N){
				imageUris.add(FileProvider.getUriForFile(getActivity(), "com.selnevik.selnevik.fileprovider", new File(list.get(i))));
			}else{
				imageUris.add(Uri.fromFile(new File(list.get(i))));
			}

		}

		Intent share=new Intent();
		share.setAction(Intent.ACTION_SEND_MULTIPLE);
		share.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
		share.setType(type);//同理，分享Jpeg格式，也要换成"image/jpeg"
		startActivity(Intent.createChooser(share,""));
		
	}
	
	/**
	 * Unlike the JSON senders, this takes the gid from getCache(), not the field, and builds the
	 * payload with BcpMessage.buildActionMessage_H from a Bundle and the account's client id.
	 */
	public void sendSetFirmwareUpdate_H(String url) {
		String Gid=getCache().getGid();
		if(Gid==null)return;
		String cid =MainApplication.AccountManager.getAccount(Gid).getClientId();
        Bundle if_info = new Bundle();
        if_info.putString("action", "fw_up");
        if_info.putString("fw_url", url);
        String message = BcpMessage.buildActionMessage_H(cid, Gid, if_info);
        LOG.i("--message+"+message.toString());
        doSendChat(Gid, message);
		LOG.i("dddd pt180h = " + message);
	}
	
	/**
	 * The int argument is sent as ring_index.
	 */
	public void sendSetRingIndex(int url) {
		if (gid == null)
			return;
		
		JSONObject request = new JSONObject();
		try {
			request.put("action", "ring_index_set");
			request.put("ring_index", url);
		} catch (Exception e) {
		}
		
		String pair = buildMessage(request);
		doSendChat(gid ,pair);
	}
	
	public void sendSetTimezone(String timez) {
		if (gid == null)
			return;
		
		JSONObject request = new JSONObject();
		try {
			request.put("action", "timezone_set");
			request.put("timezone", timez);
		} catch (Exception e) {
		}
		
		String pair = buildMessage(request);
		doSendChat(gid ,pair);
	}
	
	public void sendSetNightVision(int l) {
		if (gid == null)
			return;
		
		JSONObject request = new JSONObject();
		try {
			request.put("action", "night_on");
			request.put("state", l);
		} catch (Exception e) {
		}
		
		String pair = buildMessage(request);
		doSendChat(gid ,pair);
	}
	public void sendSetDeviceTimeFormat(int n) {
		if (gid == null)
			return;
		
		JSONObject request = new JSONObject();
		try {
			request.put("action", "date_format");
			request.put("format_type", n);
		} catch (Exception e) {
		}
		
		String pair = buildMessage(request);
		doSendChat(gid ,pair);
	}
	public void sendSetVideoFrequence(int f) {
		if (gid == null)
			return;
		
		JSONObject request = new JSONObject();
		try {
			request.put("action", "video_freq");
			request.put("state", f);
		} catch (Exception e) {
		}
		
		String pair = buildMessage(request);
		doSendChat(gid ,pair);
	}
	public void sendSetVideoQuality(int n) {
		if (gid == null)
			return;
		
		JSONObject request = new JSONObject();
		try {
			request.put("action", "video_switch");
			request.put("video_mode", n);
		} catch (Exception e) {
		}
		
		String pair = buildMessage(request);
		doSendChat(gid ,pair);
	}
	/**
	 * Wraps a request as {"message":{"request":<request>,"subject":"video"}}. For example,
	 * sendSetNightVision(1) sends
	 * {"message":{"request":{"action":"night_on","state":1},"subject":"video"}}, though the key
	 * order in the output may differ.
	 */
	private String buildMessage(JSONObject request) {
		JSONObject message = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			message.put("request", request);
			message.put("subject", "video");
			json.put("message", message);
		} catch (Exception e) {
		}
		return json.toString();
	}
	/**
	 * Builds the wifi_scan payload with BcpMessage and the client id of the account stored for
	 * gid, not with buildMessage.
	 */
	public void sendGetWiFiList_H() {
		if (gid == null)
			return;

		String cid = MainApplication.AccountManager.getAccount(gid).getClientId();
		Bundle if_info = new Bundle();
		if_info.putString("action", "wifi_scan");
		String pair = BcpMessage.buildActionMessage_H(cid, gid, if_info);
		LOG.e("--message+"+pair.toString());
		doSendChat(gid, pair);
	}
	/**
	 * Sends ssid, password (under the key passwd) and auth_mode in a single wifi_config request.
	 */
	public void sendSetWifi(String ssid, String password, String auth_mode) {
		if (gid == null)
			return;
		JSONObject request = new JSONObject();
		try {
			request.put("action", "wifi_config");
			request.put("ssid", ssid);
			request.put("passwd", password);
			request.put("auth_mode", auth_mode);
		}catch (Exception e){};
		String pair = buildMessage(request);
		doSendChat(gid, pair);
	}
	public void sendSetTamper(int open) {
		if (gid == null)
			return;
		JSONObject request = new JSONObject();
		try {
			request.put("action", "tamper_sw_set");
			request.put("state", open);
		}catch (Exception e){};
		String pair = buildMessage(request);
		doSendChat(gid, pair);
	}

	public void sendChimeRingTones(int tones) {
		if (gid == null)
			return;
		JSONObject request = new JSONObject();
		try {
			request.put("action", "set_ext_dr_tone");
			request.put("tone", tones);

		}catch (Exception e){};
		String pair = buildMessage(request);
		doSendChat(gid, pair);
	}
	public void sendChimeVolume(int vol) {
		if (gid == null)
			return;
		JSONObject request = new JSONObject();
		try {
			request.put("action", "set_ext_dr_vol");
			request.put("vol", vol);
		}catch (Exception e){};
		String pair = buildMessage(request);
		doSendChat(gid, pair);
	}
	public void sendChimeLight(int light) {
		if (gid == null)
			return;
		JSONObject request = new JSONObject();
		try {
			request.put("action", "set_ext_dr_light_alert");
			request.put("en", light);

		}catch (Exception e){};
		String pair = buildMessage(request);
		doSendChat(gid, pair);
	}
	/**
	 * All four ints are forwarded unchanged as en, week, begin and end.
	 */
	public void setChimeTimeSwitch(int en, int week, int begin, int end) {
		if (gid == null)
			return;
		JSONObject request = new JSONObject();
		try {
			request.put("action", "set_ext_dr_dndst");
			request.put("en", en);
			request.put("week", week);
			request.put("begin", begin);
			request.put("end", end);
		}catch (Exception e){};
		String pair = buildMessage(request);
		doSendChat(gid, pair);
	}
	/**
	 * The device id comes from the account. The nickname falls back to the part of the username
	 * before the at sign when the cached one is null or empty. The client id defaults to
	 * "android_" plus the gid, e.g. gid "A1" gives "android_A1".
	 */
	public void sendSetSceneCurreny(String currentScene,Account account) {
		String Gid=account.getGid();
		if(Gid==null)return;
				
		 String nickName=mApp.getCache().getUserNickname();
		if (nickName == null || nickName.length() == 0) {
			nickName = SystemUtility.userNameBeforeAt(mApp.getCache().getUsername());
		}
		String cidDefault = "android_" +Gid;
		String cid = null;
		if (account != null && account.getClientId()!=null) {
			cid = account.getClientId();
		} else {
			cid = cidDefault;
		}
		Bundle if_info = new Bundle();
		if_info.putString("action", "set_scene_current");
		if_info.putString("NewSceneId", currentScene);
		String bcpMessage = BcpMessage.buildActionMessageK1(nickName, cid, Gid, "zwave", if_info);
		doSendChat(Gid, bcpMessage);
	}
	
	public void onEvent(EventMessage event)
	{
	}
	
	public void onEventMainThread(RecvIOCtrlRESP event)
	{
	}


	/**
	 * Prepared in initSnapSound, played by Capture and released by releaseMedia from onDestroy.
	 */
	private MediaPlayer mediaPlayer;

	/**
	 * Plays the shutter sound; does nothing if loading failed or the player was already released.
	 */
	public void Capture()
	{
		if(mediaPlayer!=null)
		{
			mediaPlayer.start();
		}
	}


	public void initSnapSound()
	{
		if(getActivity()==null)return;
		AudioManager mgr = (AudioManager)getActivity().getSystemService(Context.AUDIO_SERVICE);

		int streamVolume = mgr.getStreamVolume(AudioManager.STREAM_NOTIFICATION);//获取音量

		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
			// Plays on the music stream.
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			// 获取raw资源中的Camera提示音
			AssetFileDescriptor file = getActivity().getResources().openRawResourceFd(com.module.base.R.raw.camera);
			try {
				try {
					mediaPlayer.setDataSource(file.getFileDescriptor(),
							file.getStartOffset(), file.getLength());
				} finally {
					// Closed in finally, so the descriptor is freed even when setDataSource
					// throws.
					file.close();
				}
				// setVolume takes left and right levels, so the left channel is muted and the
				// right plays at 0.6.
				mediaPlayer.setVolume(0f,0.6f);
				// prepare() is synchronous and blocks until the raw resource is loaded; here it
				// runs from onCreate.
				mediaPlayer.prepare();
			} catch (IOException e) {
				// On a load failure the player is released and dropped, so Capture() stays silent
				// instead of starting an unprepared player.
				mediaPlayer.release();
				mediaPlayer = null;
			}
		}
	}

	/**
	 * Stops and releases the player, then nulls it so a repeat call and Capture both become
	 * no-ops.
	 */
	public void releaseMedia() {
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

}
