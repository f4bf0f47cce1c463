/*
 * Turns user actions on the K1 screens into command messages for the currently selected gateway,
 * and folds Hue bridge replies into caches held on MainApplication. onCreate wires the
 * application, the hosting K1MainActivity, the account and sensor managers and a sender name. Each
 * gateway send method then reads the gateway id from the cache, builds a Bundle with an "action"
 * and its arguments, and asks BcpMessage for the message text. doSendChat posts that text on the
 * event bus after a 100 ms delay, while sendPushEmailTone posts JSON over HTTP instead. The
 * updateBridge methods parse JSON arrays into Hue beans, and startMainFragment shows the main
 * fragment in content_frame.
 */
package com.selnevik.k1.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.base.data.Cache;
import com.base.database.Account;
import com.base.database.AccountManager;
import com.base.database.K1Assoc;
import com.base.database.K1ManagerSensor;
import com.base.database.K1Sensor;
import com.base.database.SelnevikManager;
import com.base.event.EventMessage;
import com.base.event.SendMessage;
import com.base.jninative.MemoryCache;
import com.base.utils.EventBusFactory;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.selnevik.BcpMessage;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.bean.HueBean;
import com.selnevik.k1.bean.HueLightBean;
import com.selnevik.k1.bean.HueSceneBean;
import com.selnevik.k1.bean.HueWhereBean;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener with an empty onClick, so a subclass can register the fragment itself
 * as a listener and override onClick to handle clicks.
 */
public class K1BaseFragment extends K1Fragment implements
		View.OnClickListener {

	/**
	 * These two are static, so a value written through any fragment instance is seen by every
	 * other instance in the process.
	 */
	public static int ACCESSSENSOR_CTRL_ID = 0;
	public static String ACCESSSENSOR_AID = "0";
	protected MainApplication mApp;
	public Context mContext;
	protected boolean isBound;

	/**
	 * These public fields are only set in onCreate, so the send and update methods assume onCreate
	 * has already run on this instance.
	 */
	public K1ManagerSensor k1MgerSensor;
	private static final Log LOG = Log.getLog();
	public K1MainActivity main;
	public AccountManager acMger;
	public MemoryCache mMemoryCache;
	private String index = "-1";
	/**
	 * A timed-group cache that belongs to each fragment instance and starts empty; it is not
	 * shared between fragments.
	 */
	public Map<String, k1TimedGroupFragment.TimeGroup> mTimeGroupListCaChe = new HashMap<String, k1TimedGroupFragment.TimeGroup>();

	/**
	 * The sender name passed to BcpMessage by most send methods. It is fixed when onCreate runs,
	 * so a later nickname change reaches only sendSetTimezone, which reads the nickname again on
	 * each call.
	 */
	private String name;
	/**
	 * Kept so that startMainFragment adds K1MainFragment only once and afterwards just shows the
	 * same instance.
	 */
	private K1MainFragment mk1MainFragment;
	/**
	 * Becomes true in onResume and false in onStop, so a paused but not yet stopped fragment still
	 * reports true through isCheckFlag().
	 */
	private boolean isCheckFlag = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// An mApp that is already set is kept; the application is looked up from the activity only
		// when the field is still null.
		if (null == mApp)
			mApp = (MainApplication) getActivity().getApplication();
		// getActivity() can return null here, so the static K1MainActivity.context is used
		// instead. The cast on the next line requires that context to be a K1MainActivity,
		// otherwise it throws ClassCastException.
		mContext = getActivity();
		if(mContext == null){
			mContext = K1MainActivity.context;
		}
		main = (K1MainActivity) mContext;
		acMger = MainApplication.AccountManager;
		k1MgerSensor = SelnevikManager.getK1ManagerSensor(mContext);
		mMemoryCache = mApp.getMemoryCache();
		name = mApp.getCache().getUserNickname();
		// With no nickname, the display name is the part of the username before the first '@', or
		// the whole username when it has no '@'.
		if (name == null || name.length() == 0) {
			name = SystemUtility.userNameBeforeAt(mApp.getCache().getUsername());
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	/**
	 * Asks mApp on every call rather than returning the mMemoryCache field, so it returns whatever
	 * the application holds at that moment.
	 */
	public final MemoryCache getMemoryCache() {
		return mApp.getMemoryCache();
	}
	@Override
	public void onResume() {
		super.onResume();
		isCheckFlag = true;
	}
	@Override
	public void onStop() {
		super.onStop();
		isCheckFlag = false;
	}

	public final Cache getCache() {
		return mApp.getCache();
	}

	/**
	 * isShow on the activity is cleared before finish() is called, so it is already false while
	 * the activity is finishing.
	 */
	public void K1Finish() {
		main.isShow = false;
		main.finish();
	}

	@Override
	public void onClick(View view) {
	}
	
	public void hideActionTitle(){
		main.hideActionTitle();
	}
	public void showActionTitle(){
		main.showActionTitle();
	}

	protected void setActionTitle() {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Empty by default; subclasses override it to react to EventMessage objects.
	 */
	public void onEvent(EventMessage msg) {

	}

	/**
	 * The log line runs even for null input. A null gid or body then drops the message with no
	 * error. Otherwise a SendMessage is posted on the shared event bus with a 100 ms delay, so
	 * this returns before anything is sent and no reply comes back through this method.
	 */
	protected void doSendChat(String gid, String Chat) {
		LOG.i("messsage to:" + gid);
		if (gid == null || Chat == null)
			return;
		EventBusFactory.getInstance().postDelayed(
				new SendMessage(gid, Chat), 100);
	}

	public boolean isCheckFlag() {
		return isCheckFlag;
	}

	/**
	 * Every gateway command below follows this shape. A null gid from the cache ends the call with
	 * nothing sent. The client id from getCurrentDeviceClientId is used as the session id. The
	 * channel argument ("zwave", "settings" or "hue") goes to the builder next to the Bundle, and
	 * the result is handed to doSendChat with no return value.
	 */
	public void sendGetSceneCurreny() {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_scene_current");
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);
	}

	/**
	 * new_sence is put under NewSceneId without any check, so a null value goes into the Bundle as
	 * it is.
	 */
	public void sendSetSceneCurreny(String new_sence) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "set_scene_current");
		bundle.putString("NewSceneId", new_sence);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);
	}

	/**
	 * The caller supplies the action string itself, so this one method carries any smart-switch
	 * command that uses the UUID and Value fields.
	 */
	public void sendSetSmartSW(String action, String UUID, String Value) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putString("UUID", UUID);
		bundle.putString("Value", Value);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);
	}

	/**
	 * A fixed status "ok" travels with the request, next to the action.
	 */
	public void sendGetAllDevices() {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_all_devices");
		bundle.putString("status", "ok");
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);
	}

	public void sendGetSceneTimeModes() {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}

		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_scene_time_modes");
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);
	}

	/**
	 * Jamming detection get and set use the "settings" channel, not "zwave" like the scene
	 * commands above.
	 */
	public void sendGetJamming() {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_jamming_detect_en");
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"settings", bundle);
		doSendChat(gid, SceneDate);
	}

	public void sendSetJamming(String JammingDetectEn) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "set_jamming_detect_en");
		bundle.putString("JammingDetectEn", JammingDetectEn);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"settings", bundle);
		doSendChat(gid, SceneDate);
	}

	/**
	 * The client id stored on the account is used only when the account exists and its client id
	 * is non-null. Otherwise the result is "android_" + gid, for example gid "G7" with no account
	 * gives "android_G7". The gateway send methods use this string as their session id.
	 */
	public String getCurrentDeviceClientId(String gid) {
		Account account = acMger.getAccount(gid);
		String clientid = "android_" + gid;
		if (account != null) {
			if (account.getClientId() != null) {
				clientid = account.getClientId();
			}
		}
		return clientid;
	}

	/**
	 * The alarm delay getter and the arm delay getter below build the same message and differ only
	 * in the action string.
	 */
	public void sendGetAlarmDelay() {

		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_alarm_delay");
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);

	}

	public void sendGetAutoarmedDelay() {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_arm_delay");
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);

	}

	/**
	 * Thermostat commands take the action from the caller; DevId, rfType and mode are all sent as
	 * strings.
	 */
	public void sendSetThrmoUpdateNodes(String action, String DeviceId,
			String rfType, String mode) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putString("DevId", DeviceId);
		bundle.putString("rfType", rfType);
		bundle.putString("mode", mode);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);
	}

	/**
	 * Carries the same fields as sendSetThrmoFanMode plus Unit. The whole built message is logged
	 * at error level before it is sent.
	 */
	public void sendSetThrmoSetPoint(String action, String DeviceId,
			String rfType, String mode, String Value, String Unit) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putString("DevId", DeviceId);
		bundle.putString("rfType", rfType);
		bundle.putString("Value", Value);
		bundle.putString("mode", mode);
		bundle.putString("Unit", Unit);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		LOG.e("------------sendSetUpdateNodes-------" + SceneDate);
		doSendChat(gid, SceneDate);
	}

	public void sendSetThrmoFanMode(String action, String DeviceId,
			String rfType, String mode, String Value) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}

		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putString("DevId", DeviceId);
		bundle.putString("rfType", rfType);
		bundle.putString("Value", Value);
		bundle.putString("mode", mode);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);
	}

	/**
	 * List-carrying variants call buildActionMessagek1 (lower-case k) with the JSONArray under a
	 * named key, here AttrsList. The array is passed as given, so an empty array still produces a
	 * message.
	 */
	public void sendSetUpdateAttrs(JSONArray Attrs) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}

		String sessionId = getCurrentDeviceClientId(gid);

		Bundle bundle = new Bundle();
		bundle.putString("action", "update_attrs_setting");
		String SceneDate = BcpMessage.buildActionMessagek1(name, sessionId, gid,
				bundle, "zwave", "AttrsList", Attrs);
		doSendChat(gid, SceneDate);
	}

	/**
	 * The device ids to clear go as a JSONArray under the DevIdList key.
	 */
	public void sendClearNoticeFlag(JSONArray Ops) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);

		Bundle bundle = new Bundle();
		bundle.putString("action", "clear_notice_flag");
		String SceneDate = BcpMessage.buildActionMessagek1(name, sessionId, gid,
				bundle, "zwave", "DevIdList", Ops);
		doSendChat(gid, SceneDate);
	}

	/**
	 * A fixed usernick string is added to the Bundle in addition to the sender name passed to the
	 * builder.
	 */
	public void sendSetSceneTimeModes(JSONArray Ops) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);

		Bundle bundle = new Bundle();
		bundle.putString("action", "set_scene_time_modes");
		bundle.putString("usernick", "TEST_ACCOUNT");
		String SceneDate = BcpMessage.buildActionMessagek1(name, sessionId, gid,
				bundle, "zwave", "STMGroups", Ops);
		doSendChat(gid, SceneDate);
	}

	public void sendSetAlarmDelayTime(String AlarmDelayTime) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "set_alarm_delay");
		bundle.putString("AlarmDelayTime", AlarmDelayTime);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);
	}

	public void sendSetAutoarmedDelay(String ArmDelayTime) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "set_arm_delay");
		bundle.putString("ArmDelayTime", ArmDelayTime);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);
	}

	/**
	 * The node list goes under NodesList, and the full message is logged at error level before
	 * sending.
	 */
	public void sendSetUpdateNodes(JSONArray Ops) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);

		Bundle bundle = new Bundle();
		bundle.putString("action", "update_nodes_setting");
		String SceneDate = BcpMessage.buildActionMessagek1(name, sessionId, gid,
				bundle, "zwave", "NodesList", Ops);
		LOG.e("------------sendSetUpdateNodes-------" + SceneDate);
		doSendChat(gid, SceneDate);
	}

	/**
	 * The single JSONObject goes under "Device" through the seven-argument buildActionMessageK1;
	 * sendSetRFIDPush builds an identical message.
	 */
	public void sendSetDeviceGroup(JSONObject Ops) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		JSONObject jsonObj = new JSONObject();
		Bundle bundle = new Bundle();
		bundle.putString("action", "update_device_setting");
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle, "Device", Ops);
		doSendChat(gid, SceneDate);
	}

	/**
	 * The learn request and the NIF request below both name zwaveRF with DevId "0" and take no
	 * arguments.
	 */
	public void sendZwaveLearn() {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "smart_host_enter_learn");
		bundle.putString("rfType", "zwaveRF");
		bundle.putString("DevId", "0");
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);

	}

	public void sendZwaveNIF() {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "smart_send_nif");
		bundle.putString("rfType", "zwaveRF");
		bundle.putString("DevId", "0");
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);

	}

	/**
	 * The session id is sent twice: once to the builder, and once inside the Bundle as SessionId
	 * next to the password.
	 */
	public void sendAddDevice(String rfType, String passwd) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "add_device");
		bundle.putString("rfType", rfType);
		bundle.putString("SessionId", sessionId);
		bundle.putString("passwd", passwd);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);

	}

	/**
	 * rfType is the fixed string "0" here, unlike the learn requests that name zwaveRF.
	 * sendAssocDel sends the same fields with the zwave_assoc_del action.
	 */
	public void sendAssocAdd(String devId, String groupId, String dstDevId) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "zwave_assoc_add");
		bundle.putString("rfType", "0");
		bundle.putString("DevId", devId);
		bundle.putString("GroupId", groupId);
		bundle.putString("DstDevId", dstDevId);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		LOG.e("------------->" + gid + "---sendAddDevice------->" + SceneDate);
		doSendChat(gid, SceneDate);

	}

	public void sendAssocDel(String devId, String groupId, String dstDevId) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "zwave_assoc_del");
		bundle.putString("rfType", "0");
		bundle.putString("DevId", devId);
		bundle.putString("GroupId", groupId);
		bundle.putString("DstDevId", dstDevId);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);
	}

	/**
	 * All four configuration values arrive as strings and go into the Bundle unchecked, so any
	 * range check on ParmIndex, ParmLen or Value must happen before this call.
	 */
	public void sendSmartZwaveConfig(String DevId, String ParmIndex,
			String ParmLen, String Value) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "smart_zwave_config");
		bundle.putString("DevId", DevId);
		bundle.putString("ParmIndex", ParmIndex);
		bundle.putString("ParmLen", ParmLen);
		bundle.putString("Value", Value);
		bundle.putString("SessionId", sessionId);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);
	}

	/**
	 * Username is a fixed literal in the Bundle, separate from the sender name passed to the
	 * builder.
	 */
	public void sendSmartBasicSet(String DevId, String Value) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "smart_basic_set");
		bundle.putString("Username", "Who");
		bundle.putString("DevId", DevId);
		bundle.putString("Value", Value);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);
	}

	public void sendZwaveDsk(String Dsk) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "set_zwave_dsk");
		bundle.putString("ZwaveDsk", Dsk);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);
	}

	public void sendZwaveGetManagerPwd() {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_zwave_manager_passwd");
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);
	}

	/**
	 * The log line here leaves out the built message, so the password it carries is not written to
	 * the log.
	 */
	public void sendZwaveSetManagerPwd(String passwd) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "set_zwave_manager_passwd");
		bundle.putString("passwd", passwd);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		LOG.e("------------->" + gid + "---sendAddDevice------->");
		doSendChat(gid, SceneDate);
	}

	/**
	 * Unlike the password setter above, the full message is logged here.
	 */
	public void sendZwaveSecurityLevel(String ZwaveSecurityLevel) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "set_zwave_security_level");
		bundle.putString("ZwaveSecurityLevel", ZwaveSecurityLevel);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		LOG.e("------------->" + gid + "---sendAddDevice------->" + SceneDate);
		doSendChat(gid, SceneDate);
	}

	/**
	 * rfType comes from the caller, so this can end learn mode for any RF type, not only zwaveRF.
	 */
	public void sendExitLearn(String rfType) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "exit_learn_mode");
		bundle.putString("rfType", rfType);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);

	}

	public void sendDeleteDevice(String rfType, String devId) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "del_device");
		bundle.putString("rfType", rfType);
		bundle.putString("DevId", devId);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);

	}

	/**
	 * The replace request and the delete request for a sleeping device both repeat the session id
	 * inside the Bundle as SessionId.
	 */
	public void sendZwaveReplaceSleepDevice(String rfType, String devId) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "smart_replace_sleep_device");
		bundle.putString("rfType", rfType);
		bundle.putString("DevId", devId);
		bundle.putString("SessionId", sessionId);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);

	}

	public void sendZwaveDelSleepDevice(String rfType, String devId) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}

		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "smart_del_sleep_device");
		bundle.putString("rfType", rfType);
		bundle.putString("DevId", devId);
		bundle.putString("SessionId", sessionId);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);

	}

	/**
	 * The erase request carries rfType, SessionId and passwd together in one Bundle.
	 */
	public void sendEarseDevices(String rfType, String passwd) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "earse_devices");
		bundle.putString("rfType", rfType);
		bundle.putString("SessionId", sessionId);
		bundle.putString("passwd", passwd);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);
	}

	/**
	 * The device info request and the test-mode request below use the "settings" channel and log
	 * the message at info level.
	 */
	public void sendGetDeviceInfo() {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "device_info");
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"settings", bundle);
		LOG.i("------------->" + gid + "---sendGetDeviceInfo------->" + SceneDate);
		doSendChat(gid, SceneDate);
	}

	public void sendSetTestMode(String Enable) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "set_test_mode");
		bundle.putString("enable", Enable);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"settings", bundle);
		LOG.i("------------->" + gid + "---sendGetDeviceInfo------->" + SceneDate);
		doSendChat(gid, SceneDate);

	}

	/**
	 * A generic key/value setter: any host parameter name and its value are sent as two strings.
	 */
	public void sendSetHostParm(String HostParmKey, String HostParmValue) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "set_host_parm");
		bundle.putString("HostParmKey", HostParmKey);
		bundle.putString("HostParmValue", HostParmValue);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"settings", bundle);
		doSendChat(gid, SceneDate);
	}

	public void sendGetWirelessList() {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_wireless_sitelist");
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"settings", bundle);
		doSendChat(gid, SceneDate);

	}

	/**
	 * This builds exactly the same update_device_setting message as sendSetDeviceGroup.
	 */
	public void sendSetRFIDPush(JSONObject Ops) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}

		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "update_device_setting");
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle, "Device", Ops);
		doSendChat(gid, SceneDate);

	}

	/**
	 * Requests user account info filtered by account_type RFID_ACCOUNT.
	 */
	public void sendGetRFIDCardList() {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_user_account_info");
		bundle.putString("account_type", "RFID_ACCOUNT");
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);
	}

	/**
	 * Both the action and the reader id come from the caller.
	 */
	public void sendAddRfidCard(String reader, String action) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		bundle.putString("reader_id", reader);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);
	}

	/**
	 * The action comes from the caller, and the card list goes under RFIDCardsList.
	 */
	public void sendSetRFID(String action, JSONArray Ops) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", action);
		String SceneDate = BcpMessage.buildActionMessagek1(name, sessionId, gid,
				bundle, "zwave", "RFIDCardsList", Ops);
		doSendChat(gid, SceneDate);
	}

	/**
	 * Unlike the gateway commands, this posts JSON directly to the URL from
	 * SystemUtility.SetPsbInfo2() using AsyncHttpClient. The body holds the user e-mail, the AM
	 * token, an app id and a devices array with one entry for deviceId. The call returns at once,
	 * and both callbacks only call super, so the outcome leaves no trace here. A JSONException
	 * while building the body skips the request entirely.
	 */
	public void sendPushEmailTone(String deviceId, String tone, String notifyEn,
			String emailEn, String smsEn) {
		try {
			JSONObject jsonObject = null;
			jsonObject = new JSONObject();
			jsonObject.put("userEmail", MainApplication.mApp.getCache().getUsername());
			jsonObject.put("amToken", SystemUtility.AMToken);
			jsonObject.put("appID", "APP_ID_PLACEHOLDER");
			JSONObject jObj = new JSONObject();
			jObj.put("deviceID", deviceId);
			jObj.put("tone", tone);
			jObj.put("notifyEn", notifyEn);
			jObj.put("emailEn", emailEn);
			jObj.put("smsEn", smsEn);
			JSONArray jarray = new JSONArray();
			jarray.put(jObj);
			jsonObject.put("devices", jarray);
			ByteArrayEntity content = null;
			// UTF-8 is a charset every Java runtime must support, so this encoding step does not
			// fail and content is set.
			try {
				content = new ByteArrayEntity(jsonObject.toString().getBytes(
						"UTF-8"));
				content.setContentType(new BasicHeader("Content-Type",
						"application/json"));
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			String url = SystemUtility.SetPsbInfo2();
			AsyncHttpClient client = new AsyncHttpClient();
			client.setSSLSocketFactory(SSLSocketFactory.getSocketFactory());
			client.post(MainApplication.mApp, url, content, "application/json",
					new JsonHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								JSONObject response) {
							super.onSuccess(statusCode, headers, response);

						}

						@Override
						public void onFailure(int statusCode, Header[] headers,
								Throwable throwable, JSONObject errorResponse) {
							super.onFailure(statusCode, headers, throwable,
									errorResponse);
						}

					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * nextDouble()+1 lies in [1, 2), so after scaling by 10^digit the decimal text starts with 1,
	 * and the first digit characters are kept. Example: digit 4 and nextDouble 0.5 give 1.5 *
	 * 10000 = 15000.0, text "15000.0", kept "1500", result 1500. For digit 4 the result therefore
	 * falls between 1000 and 1999.
	 */
	public static int getFixLenth(int digit) {
		Random rd = new Random();
		// 获取固定长度的随机数。
		return Integer
				.valueOf((String.valueOf((rd.nextDouble() + 1) * Math.pow(10,
						digit)).substring(0, digit)));
	}

	/**
	 * 设置时区
	 * 
	 * @param location
	 * @param timestamp
	 */
	public void sendSetTimezone(String location, String timestamp) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		// Unlike the other senders, this reads the nickname again at call time instead of using
		// the name field set in onCreate.
		String nick = mApp.getCache().getUserNickname();
		if (nick == null || nick.length() == 0) {
			// Same fallback as in onCreate: the part of the username before '@', or the whole
			// username.
			nick = SystemUtility.userNameBeforeAt(mApp.getCache().getUsername());
		}
		// Like the other send methods, the client id falls back to "android_" + gid when no
		// account client id is stored.
		String clientId = getCurrentDeviceClientId(gid);

		Bundle bundle = new Bundle();
		bundle.putString("action", "set_timeinfo");
		bundle.putString("location", location);
		bundle.putString("timestamp", timestamp);

		String Sendk1Date = BcpMessage.buildActionMessageK1(nick, clientId, gid,
				"settings", bundle);
		LOG.i("---sendSetTimezone--->" + Sendk1Date);
		doSendChat(gid, Sendk1Date);
	}

	public void sendGetSmartAssocs() {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_smart_assocs");
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);

	}

	public void sendGetSmartSensorNodes() {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_smart_sensor_nodes");
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);

	}

	/**
	 * The start time, end time and query id go as ints through putInt, unlike the string arguments
	 * used by the other senders.
	 */
	public void sendGetAlarmReocrds(int StartTime, int EndTime, int QueryId) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_alarm_reocrds");
		bundle.putInt("StartTime", StartTime);
		bundle.putInt("EndTime", EndTime);
		bundle.putInt("QueryId", QueryId);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);

	}

	/**
	 * Asks for the last Num alarm records, tagged with the given QueryId.
	 */
	public void sendGetAllAlarmReocrds(int Num, int QueryId) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_last_N_reocrds");
		bundle.putInt("Num", Num);
		bundle.putInt("QueryId", QueryId);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneDate);

	}

	/**
	 * The firmware URL goes in the Bundle under "url", and the message uses the "settings"
	 * channel.
	 */
	public void sendGetFwupdate(String GidVer, String GidUrl) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "device_do_fwupdate");
		bundle.putString("url", GidUrl);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"settings", bundle);
		LOG.i("----sendGetFwupdate:", SceneDate);
		doSendChat(gid, SceneDate);

	}

	/**
	 * Reads the keypad password for the device with this UUID.
	 */
	public void sendGetKPpasswd(String UUID) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "smart_get_kp_passwd");
		bundle.putString("UUID", UUID);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		LOG.i("----sendGetFwupdate:", SceneDate);
		doSendChat(gid, SceneDate);

	}

	/**
	 * The log line records only gid, not the message carrying the new Value.
	 */
	public void sendSetKPpasswd(String UUID, String Value) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "smart_set_kp_passwd");
		bundle.putString("UUID", UUID);
		bundle.putString("Value", Value);
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		LOG.i("----sendGetFwupdate:", gid);
		doSendChat(gid, SceneDate);

	}

	public void sendGetSmartCtrlNodes() {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_smart_ctrl_nodes");
		String SceneDate = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		LOG.i("----sendGetFwupdate:", SceneDate);
		doSendChat(gid, SceneDate);

	}

	/**
	 * sendSetWifi below sends the same set_wireless_profile action with Encrypt added.
	 */
	public void sendSetWireless(String SSID, String Pwd) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "set_wireless_profile");
		bundle.putString("SSID", SSID);
		bundle.putString("Password", Pwd);
		String SceneData = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"settings", bundle);
		LOG.i("----sendGetFwupdate:", gid);
		doSendChat(gid, SceneData);

	}

	public void sendSetWifi(String SSID, String Pwd, String Encrypt) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "set_wireless_profile");
		bundle.putString("SSID", SSID);
		bundle.putString("Password", Pwd);
		bundle.putString("Encrypt", Encrypt);
		String SceneData = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"settings", bundle);
		doSendChat(gid, SceneData);
	}

	/**
	 * This uses a separate builder that takes the two K1Sensor objects and scores and no sender
	 * name. The Bundle also carries a fixed usernick string.
	 */
	public void sendSetSmartAssocs(String scores, K1Sensor mK1Sensor,
			K1Sensor mK1Devices) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "set_smart_assocs");
		bundle.putString("usernick", "TESET_ACCOUNT");
		String SceneData = BcpMessage
				.buildActionMessageK1SetSmartAssocs(sessionId, gid,
						"zwave", bundle, mK1Sensor,
						mK1Devices, scores);
		doSendChat(gid, SceneData);

	}

	/**
	 * A null Aid is sent as an empty string; mk1Assoc itself must not be null, or getAid throws
	 * NullPointerException.
	 */
	public void sendDelOneSmartAssoc(K1Assoc mk1Assoc) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "del_one_smart_assoc");
		bundle.putString("Aid",
				mk1Assoc.getAid() == null ? "" : mk1Assoc.getAid());
		String SceneData = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"zwave", bundle);
		doSendChat(gid, SceneData);

	}

	/**
	 * The Hue bridge commands use the "hue" channel. Bind, username query and cancel bind each
	 * carry only their action.
	 */
	public void sendSetBindBridhe() {

		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "bind_bridge");
		String SceneData = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"hue", bundle);
		doSendChat(gid, SceneData);
	}

	public void sendGetBindBrideName() {

		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_bridge_username");
		String SceneData = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"hue", bundle);
		doSendChat(gid, SceneData);
	}

	public void sendSetCanaelBindBride() {

		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "cancel_bind_bridge");
		String SceneData = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"hue", bundle);
		doSendChat(gid, SceneData);
	}

	/**
	 * The bridges to delete go as a JSONArray under the "bridge" key.
	 */
	public void sendDeleteBride(JSONArray Ops) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "delete_bridge");
		String SceneData = BcpMessage.buildActionMessagek1(name, sessionId, gid,
				bundle, "hue", "bridge", Ops);
		doSendChat(gid, SceneData);

	}

	/**
	 * The index object goes under "submit". This JSONObject parameter hides the String field also
	 * called index inside this method.
	 */
	public void sendGstBrideSetting(JSONObject index) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_settings");
		String SceneData = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"hue", bundle, "submit", index);
		doSendChat(gid, SceneData);

	}

	public void sendGetAllBride() {

		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_all_bridges_info");
		String SceneData = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"hue", bundle);
		LOG.e("--------sendGetAllBride-------" + SceneData);
		doSendChat(gid, SceneData);
	}

	public void sendForceAddBridge() {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "force_add_bridge");
		String SceneData = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"hue", bundle);
		LOG.e("--------sendForceAddBridge-------" + SceneData);
		doSendChat(gid, SceneData);
	}

	/**
	 * bridgeid goes as an int. The rooms, scenes and lights info requests all share this shape.
	 */
	public void sendGetRoomsInfo(int id) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_rooms_info");
		bundle.putInt("bridgeid", id);
		String SceneData = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"hue", bundle);
		doSendChat(gid, SceneData);

	}

	/**
	 * This uses buildActionMessageK1HUE, which receives index under "submit" and settings under
	 * "settings".
	 */
	public void sendHueSystemSetting(JSONObject index, JSONObject settings) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "update_settings");
		String SceneData = BcpMessage.buildActionMessageK1HUE(name, sessionId, gid,
				"hue", bundle, "submit", index, "settings",
				settings);
		doSendChat(gid, SceneData);

	}

	public void sendGetSceneInfo(int id) {

		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_scenes_info");
		bundle.putInt("bridgeid", id);
		String SceneData = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"hue", bundle);
		doSendChat(gid, SceneData);

	}

	public void sendGetLightsInfo(int id) {
		String gid = getCache().getGid();
		if (gid == null) {
			return;
		}
		String sessionId = getCurrentDeviceClientId(gid);
		Bundle bundle = new Bundle();
		bundle.putString("action", "get_lights_info");
		bundle.putInt("bridgeid", id);
		String SceneData = BcpMessage.buildActionMessageK1(name, sessionId, gid,
				"hue", bundle);
		doSendChat(gid, SceneData);
	}

	/**
	 * Only the first element of the array is copied into the shared mApp.K1HueBean, one field at a
	 * time: id (parsed as an int), ip, uniqueid, username and nickname. Other keys are ignored,
	 * and fields missing from the JSON keep their earlier values. An empty array replaces
	 * K1HueBean with a new HueBean; getString(0) then throws JSONException, which is caught below,
	 * so only the fresh bean remains.
	 */
	public void updateBridgeInfo(String msg) {
		try {
			JSONArray array = new JSONArray(msg);
			if (array.length() == 0) {
				mApp.K1HueBean = new HueBean();
			}
				String bridge = array.getString(0);
				JSONObject json = new JSONObject(bridge);
				// JSONObject key order is unspecified, but each recognised key sets a different
				// field, so the order of the keys does not change the result.
				Iterator<?> iter = json.keys();
				while (iter.hasNext()) {
					String key = iter.next().toString();
					String vlue = json.getString(key);
					if (key == null) {
						key = "";
					}
					if (vlue == null) {
						vlue = "";
					}
					if (key.equals("id")) {
						mApp.K1HueBean.setHueID(Integer.valueOf(vlue));
					} else if (key.equals("ip")) {
						mApp.K1HueBean.setHueIP(vlue);
					} else if (key.equals("uniqueid")) {
						mApp.K1HueBean.setHueunqueID(vlue);
					} else if (key.equals("username")) {
						mApp.K1HueBean.setHueUserName(vlue);
					} else if (key.equals("nickname")) {
						mApp.K1HueBean.setHueNickName(vlue);
					}
				}

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Each array element becomes a new HueWhereBean stored in mApp.k1HueWhereMap under its id. A
	 * repeated id replaces the earlier bean, and entries absent from msg stay in the map. A
	 * JSONException ends the loop, with the earlier elements already stored.
	 */
	public void updateBridgeWhere(String msg) {
		try {
			JSONArray array = new JSONArray(msg);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				String bridge = array.getString(i);
				JSONObject json = new JSONObject(bridge);
				Iterator<?> iter = json.keys();
				HueWhereBean mHueLightBean = new HueWhereBean();
				while (iter.hasNext()) {
					String key = iter.next().toString();
					String vlue = json.getString(key);
					if (key == null) {
						key = "";
					}
					if (vlue == null) {
						vlue = "";
					}
					if (key.equals("id")) {
						mHueLightBean.setHueWhereID(vlue);
					} else if (key.equals("name")) {
						mHueLightBean.setHueWhereName(vlue);
					} else if (key.equals("class")) {
						mHueLightBean.setHueWhereClass(vlue);
					} else if (key.equals("lights")) {
						// getString returned the lights array as text, so it is parsed again here.
						// Each id is turned into a string and duplicates are dropped in first-seen
						// order, for example [3, "3", 5] gives ["3", "5"].
						JSONArray lights = new JSONArray(vlue);
						List<String> lightsCache = new ArrayList<String>();
						int lightslength = lights.length();
						for (int j = 0; j < lightslength; j++) {
							Object objl = lights.get(j);
							if (!lightsCache.contains(objl + "")) {
								lightsCache.add(objl + "");
							}
						}
						mHueLightBean.setHueWhereLightMap(lightsCache);
					}
				}
				mApp.k1HueWhereMap.put(mHueLightBean.getHueWhereID(), mHueLightBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Works the same way for lights: each element becomes a new HueLightBean in mApp.k1HueLightMap
	 * keyed by its id, built from id, name, type and modelid.
	 */
	public void updateBridgeLights(String msg) {
		try {
			JSONArray array = new JSONArray(msg);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				String bridge = array.getString(i);
				JSONObject json = new JSONObject(bridge);
				Iterator<?> iter = json.keys();
				HueLightBean mHueLightBean = new HueLightBean();
				while (iter.hasNext()) {
					String key = iter.next().toString();
					String vlue = json.getString(key);
					if (key == null) {
						key = "";
					}
					if (vlue == null) {
						vlue = "";
					}
					if (key.equals("id")) {
						mHueLightBean.setHueLightID(vlue);
					} else if (key.equals("name")) {
						mHueLightBean.setHueLightName(vlue);
					} else if (key.equals("type")) {
						mHueLightBean.setHueLightType(vlue);
					} else if (key.equals("modelid")) {
						mHueLightBean.setHueLightModelid(vlue);
					}
				}
				mApp.k1HueLightMap.put(mHueLightBean.getHueLightID(), mHueLightBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Appends one HueSceneBean per element to mApp.k1HueSceneList. The list is not cleared here,
	 * so two calls with the same msg leave two copies of each scene. seq_id is parsed with
	 * Integer.valueOf and must be a decimal integer.
	 */
	public void updateBridgeScenes(String msg) {
		try {
			JSONArray array = new JSONArray(msg);
			int length = array.length();
			for (int i = 0; i < length; i++) {
				String bridge = array.getString(i);
				JSONObject json = new JSONObject(bridge);
				Iterator<?> iter = json.keys();
				HueSceneBean mHueSceneBean = new HueSceneBean();
				while (iter.hasNext()) {
					String key = iter.next().toString();
					String vlue = json.getString(key);
					if (key == null) {
						key = "";
					}
					if (vlue == null) {
						vlue = "";
					}
					if (key.equals("seq_id")) {
						mHueSceneBean.setSceneSepID(Integer.valueOf(vlue));
					} else if (key.equals("id")) {
						mHueSceneBean.setSceneID(vlue);
					} else if (key.equals("name")) {
						mHueSceneBean.setSceneName(vlue);
					} 
				}
				mApp.k1HueSceneList.add(mHueSceneBean);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Screens opened over the main screen sit on the back stack, so when there are any, popping
	 * them all shows that main screen again (with the accessory list when it was open). Otherwise
	 * the first call creates K1MainFragment and adds it to content_frame, and later calls show that
	 * same instance rather than adding another. "startTage" carries startPr to it.
	 */
	public void startMainFragment(String startPr) {
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			// Passing a null name with POP_BACK_STACK_INCLUSIVE pops every entry. The pop is
			// asynchronous, so the stack is empty only after the fragment manager runs it.
			getFragmentManager().popBackStack(null, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
			return;
		}
		FragmentTransaction ft = getFragmentManager().beginTransaction();
		if (mk1MainFragment == null) {
			mk1MainFragment = new K1MainFragment();
			ft.add(R.id.content_frame, mk1MainFragment);
		} else {
			ft.show(mk1MainFragment);
		}
		// The arguments are replaced on every call before commit, so the most recent startPr is
		// the one the fragment sees. The commit itself also runs asynchronously.
		Bundle bundle = new Bundle();
		bundle.putString("startTage", startPr);
		mk1MainFragment.setArguments(bundle);
		ft.commit();

	}
}
