/*
 * Runs the home screen for the current hub device. On create it registers with the event bus and
 * requests the last alarm records, the current scene and the bridges. It then wires the action
 * bar, a drop-down menu and a paged K1HomeSensors controller built from the home sensor list. Bus
 * events update a shared list of recent records, the four scene buttons on the first page, dialogs
 * for newly added accessories or present users, and a firmware check. The static
 * isMainFragmetStart flag gates the sensor and accessory updates: onCreateView and onResume set
 * it, and onStop and each navigation away clear it. The firmware check reads the cached version,
 * asks the update service over HTTP, and can open an update dialog that leads to the progress
 * fragment.
 */
package com.selnevik.k1.fragment;

import android.animation.ObjectAnimator;
import android.app.Dialog;
import android.app.Service;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.base.database.K1DeviceListCache;
import com.base.database.K1RecordsInfo;
import com.base.database.K1Sensor;
import com.base.event.K1AccessDeviceEvent;
import com.base.event.K1HsensorEvent;
import com.base.event.NestEvent;
import com.base.event.OnAlarmPushMsgEvent;
import com.base.event.ResponseMessageEvent;
import com.base.event.k1LastNRecordsEvent;
import com.base.mqttServer.PushMsgService;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.base.utils.StatusBarUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.selnevik.SystemUtility;
import com.selnevik.k1.bean.K1HomeSensors;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registered on the event bus from onCreate until onDestroy. The onEvent handlers push their view
 * work through runOnUiThread, while the onEventMainThread handlers touch views directly.
 */
public class K1MainFragment extends K1BaseFragment implements OnClickListener {

	private static final Log LOG = Log.getLog();

	private ImageButton actionBack;
	private ImageButton actionRightEdit;
	private TextView titleName, setting_iv,setting_iv2,accessory_iv; 
	private String deviceId;
	private K1HomeSensors sensorCtl;
	private RelativeLayout mTitlt_rl;
	private ImageView imageView;
	private View view;
	/**
	 * Recent alarm records shown on the first page. Index 0 is drawn into title_tv_3/time_tv_3,
	 * index 1 into the middle row and index 2 into title_tv_1/time_tv_1. The records report
	 * replaces the whole list, and pushes append to it or shift it.
	 */
	private List<K1RecordsInfo> k1AlarmList = new ArrayList<K1RecordsInfo>();
	/**
	 * Loaded in initView from R.array.itemevent_list and handed to each K1RecordsInfo built from a
	 * push or a present-user notice.
	 */
	private String[] k1EventList;
	private FragmentManager ftm;
	/**
	 * Static, so it is shared by every instance. The sensor and accessory handlers do nothing
	 * while it is false, which is the case whenever another fragment has replaced this one.
	 */
	public static boolean isMainFragmetStart=false;
	private Vibrator vibrator2;
	private ViewGroup viewPoints;
	private ImageView[] imageViews;
	private FragmentTransaction ft,fragmentTransaction;
	private View contxtView;
	private Dialog pushMsgBuild;
	/**
	 * Static dialog for newly added accessories. Any open one is dismissed before a new one is
	 * shown, and onDestroy dismisses it and nulls it.
	 */
	private static Dialog addDeviceBuild;
	private PopupWindow popupWindow;
	private K1AccessoriesListFragment k1AccessoriesListFragment;
	private ObjectAnimator animator;
	private String startTage;
	/**
	 * current_Fw is the cached device version with "-debug" removed, and Current and Last are the
	 * device and server versions without dots. latest_url is the download address taken from the
	 * update service reply.
	 */
	private String latest_Fw,current_Fw,Current,latest_url,Last;
	/**
	 * Single slot shared by the update, optional-update and power dialogs. Each of them dismisses
	 * whatever is in the slot before building its own.
	 */
	private Dialog build;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		EventBusFactory.getInstance().register(this);
		// The value from getFixLenth(5) is kept in SystemUy.getFixLenth2 and also sent with the
		// records request. The ResponseMessageEvent handler accepts a LastNRecordsReport only when
		// its QueryId matches this value or SystemUy.getFixLenth.
		SystemUy.getFixLenth2=getFixLenth(5);
		sendGetAllAlarmReocrds(3,SystemUy.getFixLenth2);
		sendGetSceneCurreny();
		sendGetAllBride();
		// Read after the requests are sent. Every handler below compares incoming device ids with
		// this value or builds memory-cache keys from it.
		deviceId=mApp.getCache().getGid();
	
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.k1_main_fragment, null);
		// Dropping the controller makes the next updateViewHsensor build a new one bound to this
		// freshly inflated view instead of the old one.
		sensorCtl = null;
		// getArguments() must be non-null here. The value "acList" makes this method open the
		// accessory list on top of the home page at once.
		startTage=getArguments().getString("startTage");
		isMainFragmetStart=true;
	
		// initActionTitle must run first, because initView writes the nickname into titleName,
		// which initActionTitle looks up.
		initActionTitle();
		initView();
		
		 // Kept in a field; the accessory menu item later begins a new transaction in it to add or
		 // show the list fragment.
		 fragmentTransaction =getFragmentManager().beginTransaction();
		// Only the "acList" start commits this transaction. Any other start leaves it open until
		// the accessory menu item replaces it.
		if(startTage!=null&&startTage.equals("acList")){
			if(k1AccessoriesListFragment==null){
				k1AccessoriesListFragment=new K1AccessoriesListFragment();
				 fragmentTransaction.add(R.id.content_frame, k1AccessoriesListFragment); 
			}else{
				fragmentTransaction.show(k1AccessoriesListFragment);
			}
			 fragmentTransaction.commit();
		}
		return view;
	}
	
	/**
	 * The title views belong to the activity, not to this fragment's layout. This fragment becomes
	 * their click listener, so onClick must handle their ids.
	 */
	private void initActionTitle(){
		StatusBarUtils.INSTANCE.setTransparent(getActivity());
		StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(),R.color.color_1C2229);
		StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 444451);

		mTitlt_rl=(RelativeLayout) getActivity().findViewById(R.id.action_title_background);
		mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.color_1C2229));
		actionBack = (ImageButton) getActivity().findViewById(
				R.id.action_menuAndback);
		actionRightEdit = (ImageButton) getActivity().findViewById(R.id.action_right_right_image);
		titleName = (TextView) getActivity().findViewById(R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		actionBack.setImageResource(R.drawable.k1_home_white_back);
		actionRightEdit.setVisibility(View.VISIBLE);
		actionRightEdit.setImageResource(R.drawable.k1_home_white_menu);
		actionRightEdit.setVisibility(View.VISIBLE);
		actionRightEdit.setOnClickListener(this);
		actionBack.setOnClickListener(this);
	}
	
	
	private void initView() {
		// The menu layout is inflated once and kept in contxtView. onClick reuses it for each new
		// PopupWindow, and its items stay reachable only through that popup.
		contxtView = LayoutInflater.from(getActivity()).inflate(R.layout.k1_home_title_menu, null);
		LinearLayout menu_1 = (LinearLayout) contxtView.findViewById(R.id.menu_1);
		RelativeLayout menu_2 = (RelativeLayout) contxtView.findViewById(R.id.menu_2);
		// Accounts with auth 2 get the menu_2 variant and all others get menu_1. The same auth
		// value 2 also skips the firmware check in the device_info branch.
		if (mApp.getAccount().getAuth() == 2) {
			menu_2.setVisibility(View.VISIBLE);
			menu_1.setVisibility(View.GONE);
		} else {
			menu_2.setVisibility(View.GONE);
			menu_1.setVisibility(View.VISIBLE);
		}
		String name = mApp.getAccount().getNickName();
		titleName.setText(name);
		accessory_iv = (TextView) contxtView.findViewById(R.id.accessory_iv);
		accessory_iv.setOnClickListener(this);
		setting_iv = (TextView) contxtView.findViewById(R.id.setting_iv);
		setting_iv.setOnClickListener(this);
		setting_iv2 = (TextView) contxtView.findViewById(R.id.setting_iv2);
		setting_iv2.setOnClickListener(this);

		k1EventList = getActivity().getResources().getStringArray(R.array.itemevent_list);
		ftm = getActivity().getSupportFragmentManager();
		// A transaction is begun here; the settings, share settings, Nest and records navigation
		// each begin a fresh one in it before filling and committing it.
		ft = ftm.beginTransaction();
		
	}

	/**
	 * Dispatches on substrings of the raw message, checked in this order. A message containing
	 * both "CurrentSceneId" and "LastNRecordsReport" only takes the first branch.
	 */
	public void onEventMainThread(ResponseMessageEvent event) {
		LOG.i("----ResponseMessageEvent-------" + event.getMsg());
		if (event.getMsg().contains("CurrentSceneId") && event.getDeviceId().equals(deviceId)) {
			// A scene change for this device marks alarm view index 1 and redraws the first page,
			// which re-reads the scene id from the memory cache.
			sensorCtl.alarmViewIndex = 1;
			updateK1HomeView(null);
		}
		else if (event.getMsg().contains("LastNRecordsReport")) {
			JSONObject obj;
			try {
				obj = new JSONObject(event.getMsg());
				// The response is a JSON string nested under message.response, so it is parsed
				// again for each field read.
				String response = obj.getJSONObject("message").getString("response");
				int queryId = new JSONObject(response).getInt("QueryId");
				String action = new JSONObject(response).getString("action");
				if (queryId == SystemUy.getFixLenth2 || queryId ==SystemUy.getFixLenth) {
					int EndFlag = new JSONObject(response).getInt("EndFlag");
					int CurrentPage = new JSONObject(response).getInt("CurrentPage");
					JSONArray jsonArrayResult = new JSONObject(response).getJSONArray("RecordsList");
					if (action.equals("LastNRecordsReport")) {
						// The parsed records go back onto the bus as a k1LastNRecordsEvent, which
						// the onEvent(k1LastNRecordsEvent) handler below turns into k1AlarmList.
						EventBusFactory.getInstance().post(new k1LastNRecordsEvent(jsonArrayResult, EndFlag, CurrentPage));
					} 		
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}else  if (event.getMsg().contains("device_info")) {
			if (event.getDeviceId()!=null&&event.getDeviceId().equals(deviceId)) {
				
				 // The firmware check runs only for a device not yet in mAuthDeviceUpdateList. It
				 // is skipped when there is no account or the account has auth 2.
				 if(!mApp.mAuthDeviceUpdateList.contains(deviceId)){
						Account account= mApp.getAccount();
						if(account==null||account.getAuth()==2) {
							return;
						}
						getDeviceLates();		
					}
			 }
		  }else if (event.getMsg().contains("UnlockDoorNotify")) {	
			// The memory-cache entry deviceId+"Enable" decides the result. When it is "1" and
			// SystemUy.SDDevNodes is non-empty, the present-user dialog opens. Any other value
			// hides that dialog and redraws the page.
			String HSUM = mMemoryCache.get(deviceId + "Enable");
			if(HSUM!=null&&HSUM.equals("1")) {
				List<K1Sensor> SDDevNodes2 = SystemUy.SDDevNodes;
				if(SDDevNodes2!=null&&SDDevNodes2.size()!=0) {
					showExistenceMsgBuild(SDDevNodes2);
				}
			}else {
					PushMsgService.hideExistenceMsgBuild();
					updateK1HomeView(null);
			}
		  }else if (event.getMsg().contains("return_bridges_info")) {	
			// Bridge data is cached under deviceId+"bridge". Only a non-empty value is passed to
			// updateBridgeInfo.
			String BridgeInfo = mApp.getMemoryCache().get(deviceId + "bridge");
			 if(BridgeInfo!=null&&BridgeInfo.length()!=0)   updateBridgeInfo(BridgeInfo);
			 
		  }
		 
	
	}
	

	@Override
	public void onResume() {
		super.onResume();
		// The flag is set before updateViewHsensor because that method returns at once while the
		// flag is false.
		isMainFragmetStart=true;
		updateViewHsensor();
		updateK1HomeView(null);

	}

	public void updateViewHsensor() {
		if (!isMainFragmetStart) {
			return;
		}
		List<K1Sensor> list = k1MgerSensor.getHomeSensorList();
		int size = list.size();
		int pages = 1;
		// Example: 10 sensors give 10 % 8 = 2, so 10 / 8 + 1 = 2 sensor pages, plus one gives 3
		// pages. An empty list keeps 1 page.
		if (size > 0) {
			// pages of 8 sensors, plus one
			pages = (size % 8 > 0 ? size / 8 + 1 : size / 8) + 1;
		}
		// The controller is built once per view (onCreateView drops the old one); later calls
		// only hand it the new list and page count.
		if (sensorCtl == null) {
			sensorCtl = new K1HomeSensors(mApp, getActivity(), this,view, viewPoints, list, pages);
		} else { 
			sensorCtl.updateHomeSensors(list,pages);
		}

	}

	/**
	 * A change in the home sensor list rebuilds the pages through updateViewHsensor, subject to
	 * the same start flag.
	 */
	public void onEventMainThread(K1HsensorEvent event) {
		updateViewHsensor();
	}
	
	/**
	 * Runs only while this page is on top. It shows the added-accessory dialog when SystemUy's
	 * device list is non-empty.
	 */
	public void onEventMainThread(K1AccessDeviceEvent event) {
		if(isMainFragmetStart) {
		List<K1DeviceListCache> k1DeviceList1 = SystemUy.getk1DeviceList();
		if(k1DeviceList1!=null&&k1DeviceList1.size()!=0)   showPushMsgBuild(k1DeviceList1);}
	}
	
	/**
	 * Device ids are de-duplicated, so a list with A, A, B shows "[nameA]\n[nameB]\n" and sends
	 * the ids [A, B]. The OK button empties SystemUy's shared list, so the next access event shows
	 * only later additions, and passes the ids to sendClearNoticeFlag.
	 */
	public void showPushMsgBuild(final List<K1DeviceListCache> k1DeviceList1) {
		if(addDeviceBuild != null){
				addDeviceBuild.dismiss();
			}
			addDeviceBuild = new Dialog(getActivity(), R.style.dialog);
			addDeviceBuild.show();
			Window window = addDeviceBuild.getWindow();
			window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			window.setContentView(R.layout.k1_pushmsg_dialog);
			addDeviceBuild.setCanceledOnTouchOutside(false);
			
			TextView name = (TextView) addDeviceBuild.findViewById(R.id.pushmsg_name);
			TextView time = (TextView) addDeviceBuild.findViewById(R.id.pushmsg_time);
			
			

			name.setText(getString(R.string.k1_a_added));
            JSONArray  jsonArray = new JSONArray(); 
            List<String> deviceIdlist = new ArrayList<String>();
			String  sName = "";
			for (int i = 0; i < k1DeviceList1.size(); i++) {
				if(!deviceIdlist.contains(k1DeviceList1.get(i).getmDeviceId())){
					deviceIdlist.add(k1DeviceList1.get(i).getmDeviceId());
					jsonArray.put(k1DeviceList1.get(i).getmDeviceId());
					sName = sName+"[" + k1DeviceList1.get(i).getmDevName()+"]"+"\n";
				}
			}
				
			time.setText(sName);
			
			
			Button btnOkSend = (Button) addDeviceBuild.findViewById(R.id.wifi_other_dialog_CANCEL_1);
			btnOkSend.setText(R.string.selnevik_ok);
			btnOkSend.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
              SystemUy.getk1DeviceList().clear();
              sendClearNoticeFlag(jsonArray);       
               addDeviceBuild.dismiss();
			}
				
			});
		
	}
	
	
	/**
	 * A Nest change rebuilds the sensor pages the same way as a sensor change.
	 */
	public void onEventMainThread(NestEvent event) {
		updateViewHsensor();
	}

	/**
	 * Accepts a push only when both ids are known and the pushed id is a K1 or K2 device. The
	 * response fields are copied into a new K1RecordsInfo, and that record is added to the recent
	 * list.
	 */
	public void onEvent(OnAlarmPushMsgEvent event) {
		final String mDeviceID= event.getDeviceId();
		final boolean isNoDisarmArmDialog= event.getNoDisarmArmDialog();
		if (mDeviceID != null&&deviceId!=null&&(SystemUtility.isK1Device(mDeviceID)||SystemUtility.isK2Device(mDeviceID))) {
			String msg = event.getMsg();
			try {
				JSONObject object = new JSONObject(msg);
				String response = object.getJSONObject("message").getString("response");
				JSONObject resObj = new JSONObject(response);
				// Maps response keys to record fields: deviceID to the record id, itemName,
				// alarmType, itemEvent, and timeStamp to the time. Other keys are ignored.
				Iterator<?> keys = resObj.keys();
				K1RecordsInfo k1RecordsInfo = new K1RecordsInfo(k1EventList,getActivity());
				while (keys.hasNext()) {
					String key = keys.next().toString();
					String value = resObj.getString(key);
					if (key.equals("deviceID")) {
						k1RecordsInfo.setRecordId(value);
					} else if (key.equals("itemName")) {
						k1RecordsInfo.setItemName(value);
					} else if (key.equals("alarmType")) {
						k1RecordsInfo.setAlarmType(value);
					} else if (key.equals("itemEvent")) {
						k1RecordsInfo.setItemEvent(value);
					}else if (key.equals("timeStamp")) {
						k1RecordsInfo.setTime(value);
					}
				}
				

				k1RecordsInfo.setAlarmNameView();
				// An empty or short list gets the record appended. With three or more entries, the
				// first three shift left and the new record takes index 2, so [a, b, c] plus d
				// gives [b, c, d].
				if (k1AlarmList != null&& k1AlarmList.size()==0) {
					k1AlarmList.add(k1RecordsInfo);
				}else {
					if (k1AlarmList.size() >= 3) {
						for (int i = 0; i < k1AlarmList.size(); i++) {
							if (i == 0) {
								k1AlarmList.set(0, k1AlarmList.get(1));
							} else if (i == 1) {
								k1AlarmList.set(1, k1AlarmList.get(2));
							} else if (i == 2) {
								k1AlarmList.set(2, k1RecordsInfo);
							}
						}
					} else {
						k1AlarmList.add(k1RecordsInfo);
					}
				}
				// Item events "20" and "21" also open the PushMsgService dialog with the event's
				// time and name, unless the event carries the no-dialog flag.
				if (k1RecordsInfo.getItemEvent() != null && (k1RecordsInfo.getItemEvent().equals("20") || k1RecordsInfo.getItemEvent().equals("21"))) {
					getActivity().runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if(!isNoDisarmArmDialog) 						 
							PushMsgService.showBuild( mDeviceID, event.getTime(),event.getName(), getActivity());
						}
					});
				}
		
				// The redraw is posted to the UI thread with alarm view index 1, so the recent
				// rows show the new record.
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (sensorCtl!=null) {
							 sensorCtl.alarmViewIndex = 1;
						}
						updateK1HomeView(null);
					}
				});
			} catch (JSONException e) {
				e.printStackTrace();
				
			}
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Replaces k1AlarmList with every record in the report, in server order, and each array
	 * element is a JSON string parsed again. A JSONException leaves the handler part-way, with the
	 * list cleared or partly filled. The redraw sets alarm view index -1, unlike the push path,
	 * and is skipped while no controller exists.
	 */
	public void onEvent(k1LastNRecordsEvent event) throws JSONException {
		JSONArray jsonArrayResult = event.getJsonArrayResult();
		int jsonLength = jsonArrayResult.length();
		k1AlarmList.clear();
		for (int i = 0; i < jsonLength; i++) {
			String jsonResult = jsonArrayResult.getString(i);
			JSONObject obj = new JSONObject(jsonResult);
			Iterator<?> keys = obj.keys();
			K1RecordsInfo k1RecordsInfo = new K1RecordsInfo(getResources().getStringArray(R.array.itemevent_list),getActivity());
			String value = "";
			while (keys.hasNext()) {
				String key = keys.next().toString();
				value = obj.getString(key);
				if (key == null) {
					key = "";
				}
				if (value == null) {
					value = "";
				}
				if (key.equals("RecordId")) {
					k1RecordsInfo.setRecordId(value);
				} else if (key.equals("timeStamp")) {
					k1RecordsInfo.setTime(value);
				} else if (key.equals("alarmType")) {
					k1RecordsInfo.setAlarmType(value);
				} else if (key.equals("itemName")) {
					k1RecordsInfo.setItemName(value);
				} else if (key.equals("itemEvent")) {
					k1RecordsInfo.setItemEvent(value);
				}
			}
			k1RecordsInfo.setAlarmNameView();
			k1AlarmList.add(k1RecordsInfo);
		}

		getActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (sensorCtl != null) {
					sensorCtl.alarmViewIndex = -1;
					updateK1HomeView(null);
				}
			}
		});
	}

	@Override
	public boolean onBack() {
		K1Finish();
		return super.onBack();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.action_menuAndback:
			K1Finish();
			break;
		case R.id.action_right_right_image:
			// Each tap on the menu icon replaces any open popup with a new focusable one around
			// the same contxtView. The popup is shown under the right-hand title button.
			if (popupWindow != null) {
				popupWindow.dismiss();
				popupWindow = null;
			}
			popupWindow = new PopupWindow(contxtView,
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, true);
			popupWindow.setTouchable(true);
			popupWindow.showAsDropDown(actionRightEdit, 0, 0);
			break;
		case R.id.accessory_iv:
			// The menu items sit inside the popup, so a popup always exists when they are clicked,
			// and it is closed first. The accessory list is added once and only shown on later
			// taps, and it is not put on the back stack.
			popupWindow.dismiss();
			
			fragmentTransaction =getFragmentManager().beginTransaction();
			isMainFragmetStart=false;
			
			if(k1AccessoriesListFragment==null){
				k1AccessoriesListFragment=new K1AccessoriesListFragment();
				fragmentTransaction.add(R.id.content_frame, k1AccessoriesListFragment); 
			}else{
				fragmentTransaction.show(k1AccessoriesListFragment);
			}
			 fragmentTransaction.commit();
			break;
		case R.id.setting_iv:
	        // Both settings entries clear the flag, so events stop redrawing this page. They
	        // replace content_frame and add the change to the back stack, so back returns here.
	        isMainFragmetStart=false;
			K1SettingFragment k1Setting = new K1SettingFragment();
			ft = ftm.beginTransaction();
			ft.replace(R.id.content_frame, k1Setting);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			popupWindow.dismiss();
			break;
			
		case R.id.setting_iv2:
	        isMainFragmetStart=false;
	        k1ShareSettingFragment k1ShareSettingFragment = new k1ShareSettingFragment();
			ft = ftm.beginTransaction();
			ft.replace(R.id.content_frame, k1ShareSettingFragment);
			ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
			popupWindow.dismiss();
			break;
		}
	}

	@Override
	public void onDestroy() {
		// Empties the home sensor list held by k1MgerSensor, so a new home page starts without
		// stale sensors. It also drops the static dialog before unregistering from the bus.
		k1MgerSensor.getHomeSensorList().clear();
		if (addDeviceBuild != null) {
			addDeviceBuild.dismiss();
			addDeviceBuild = null;
		}
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}
	
	
	/**
	 * Uses the same replace, fade and back-stack pattern as the settings entries, and clears the
	 * start flag first.
	 */
	public void startNestFragment() {
		isMainFragmetStart=false;
		K1NestWebViewFragment k1NestWebFragment = new K1NestWebViewFragment();
		ft = ftm.beginTransaction();
		ft.replace(R.id.content_frame, k1NestWebFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();		
	}

	public void onStartNotificationFragment() {
         isMainFragmetStart=false;
		K1RecordsFragment k1RecordsFragment = new K1RecordsFragment();
		ft = ftm.beginTransaction();
		ft.replace(R.id.content_frame, k1RecordsFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();
	}

	/**
	 * These three turn a sensor's uid into a sendSetSmartSW command: off sends "0", on sends
	 * "255", and seek sends the progress as text, so a progress of 40 sends "40".
	 */
	public void sendOff(K1Sensor wSensor) {
		sendSetSmartSW("smart_sw_off", wSensor.getUid(), "0");
	}

	public void sendOn(K1Sensor wSensor) {
		sendSetSmartSW("smart_sw_on", wSensor.getUid(), "255");
	}

	public void sendSeek(K1Sensor wSensor, int progerss) {
		sendSetSmartSW("smart_sw_ctrl", wSensor.getUid(), progerss + "");
	}

	@Override
	public void onStop() {
		super.onStop();
		// Clearing the flag stops the sensor and accessory handlers while the page is not visible.
		isMainFragmetStart=false;
	}

	
	
	
	/**
	 * Draws on the first pager page, looked up through mJazzy when no view is passed, and returns
	 * quietly if the controller or that page is missing. It fills up to three record rows, sets
	 * the scene buttons from the cached scene id, and rebinds the click listeners on every call.
	 */
	public void updateK1HomeView(View homeView) {
		
		if(sensorCtl==null||sensorCtl.mJazzy==null){
			return;
		}
		if (homeView == null) {
			homeView  = sensorCtl.mJazzy.findViewFromObject(0);
		}
		if(homeView==null){
			return;
		}
		RelativeLayout notification_list_btn = (RelativeLayout) homeView.findViewById(R.id.notification_list_btn);
		ImageView k1back = (ImageView) homeView.findViewById(R.id.k1_home_back);
		TextView title_tv_3 = (TextView) homeView.findViewById(R.id.title_tv_3);
		TextView title_tv_2 = (TextView) homeView.findViewById(R.id.title_tv_2);
		TextView title_tv_1 = (TextView) homeView.findViewById(R.id.title_tv_1);
		TextView time_tv_3 = (TextView) homeView.findViewById(R.id.time_tv_3);
		TextView time_tv_2 = (TextView) homeView.findViewById(R.id.time_tv_2);
		TextView time_tv_1 = (TextView) homeView.findViewById(R.id.time_tv_1);
		ImageView sos = (ImageView) homeView.findViewById(R.id.k1mainsos);
		ImageView home= (ImageView) homeView.findViewById(R.id.k1mainhome);
		ImageView disarm= (ImageView) homeView.findViewById(R.id.k1maindisarm);
		ImageView arm= (ImageView) homeView.findViewById(R.id.k1mainarm);
		ImageView k1_home_back_arm= (ImageView) homeView.findViewById(R.id.k1_home_back_arm);
		RelativeLayout k1_home_back_arm_rl= (RelativeLayout) homeView.findViewById(R.id.k1_home_back_arm_rl);
		ImageView k1_home_centent_iv= (ImageView) homeView.findViewById(R.id.k1_home_centent_iv);
		TextView k1_home_centent_tv= (TextView) homeView.findViewById(R.id.k1_home_centent_tv);
		
		// A fourth record ends the whole method at this point, before the scene state and click
		// listeners below are set. Rows whose name or time is null keep their old text.
		if (k1AlarmList.size() > 0) {
				for(int i=0;i<k1AlarmList.size();i++) {
					if(i>=3) {
						return;
					}
				String alarmNameView = k1AlarmList.get(i).getAlarmNameView();
				String time = k1AlarmList.get(i).getTime();
				K1RecordsInfo K1RecordsInfo = k1AlarmList.get(i);
				if (alarmNameView != null && time != null) {
					if (i == 0) {
						title_tv_3.setText(alarmNameView);
						time_tv_3.setText(time);
					}else if (i == 1) {
						title_tv_2.setText(alarmNameView);
						time_tv_2.setText(time);
					}else if (i == 2) {
						title_tv_1.setText(alarmNameView);
						time_tv_1.setText(time);
					}
				}
			}
		}
		// The cached scene id maps "4" to SOS, "1" to home, "2" to disarm and "3" to arm.
		// currIndex takes the number itself, so the value must be numeric. Any other number leaves
		// clickMode at -1 and the buttons unchanged.
		String v = mApp.getMemoryCache().get(deviceId + "CurrentSceneId");
		if(v!=null&&v.length()>0) {
			int clickMode=-1;
			sensorCtl.currIndex = Integer.valueOf(v);
			switch (v) {
		      case "4": clickMode=0; break;
	          case "1": clickMode=1; break;
	          case "2": clickMode=2; break;
	          case "3": clickMode=3; break;
			}

		// Example: a cached "1" gives clickMode 1. The home icon is highlighted, the text turns
		// blue, and the arm overlays are hidden while k1back shows.
		switch (clickMode) {
			case 0:
				PPCamRadioButtonSOS(sos,home,disarm,arm,k1back);
				k1_home_centent_iv.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_arm_circle));
				k1_home_centent_tv.setText(getString(R.string.k1_sos));
				k1_home_centent_tv.setTextColor(getResources().getColor(R.color.color_D31C1C));
				
				// SOS and arm share the arm circle and the red text. Only SOS shows the
				// k1_home_back_arm overlays and hides k1back.
				k1_home_back_arm.setVisibility(View.VISIBLE);
				k1_home_back_arm_rl.setVisibility(View.VISIBLE);
				k1back.setVisibility(View.INVISIBLE);
				
			    break;
			case 1:
				PPCamRadioButtonHome(sos,home,disarm,arm,k1back);
				k1_home_centent_iv.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_home_circle));
				k1_home_centent_tv.setText(getString(R.string.k1_home));
				k1_home_centent_tv.setTextColor(getResources().getColor(R.color.color_1C87D3));
				k1_home_back_arm.setVisibility(View.INVISIBLE);
				k1_home_back_arm_rl.setVisibility(View.GONE);
				k1back.setVisibility(View.VISIBLE);

				break;
			case 2:
				PPCamRadioButtonDisarm(sos,home,disarm,arm,k1back);
				k1_home_centent_iv.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_disarm_circle));
				k1_home_centent_tv.setText(getString(R.string.k1_disarm));
				k1_home_centent_tv.setTextColor(getResources().getColor(R.color.color_36AF6F));
				
				k1_home_back_arm.setVisibility(View.INVISIBLE);
				k1_home_back_arm_rl.setVisibility(View.GONE);
				k1back.setVisibility(View.VISIBLE);
			    break;
			case 3:
				PPCamRadioButtonArm(sos,home,disarm,arm,k1back);
				k1_home_centent_iv.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_arm_circle));
				k1_home_centent_tv.setText(getString(R.string.k1_arm));
				k1_home_centent_tv.setTextColor(getResources().getColor(R.color.color_D31C1C));
				
				k1_home_back_arm.setVisibility(View.INVISIBLE);
				k1_home_back_arm_rl.setVisibility(View.GONE);
				k1back.setVisibility(View.VISIBLE);
			     break;
			}
		}

		// Each scene button sends its id with the same mapping used above and gives a short
		// vibration. The icons are redrawn when the CurrentSceneId branch of the response handler
		// runs, not here.
		sos.setOnClickListener(new OnClickListener() {	
			@Override
			public void onClick(View arg0) {
				sendSetSceneCurreny("4");
				if (vibrator2 != null) {
					vibrator2.cancel();
				}
				onVibrator2();			
			}
		});
		home.setOnClickListener(new OnClickListener() {		
			@Override
			public void onClick(View arg0) {
				sendSetSceneCurreny("1");
				
               List<K1Sensor> SDDevNodes1 = SystemUy.SDDevNodes;
				if(SDDevNodes1!=null&&SDDevNodes1.size()!=0) {
					List<K1Sensor> list=new ArrayList<K1Sensor>();
					for (int i = 0; i < SDDevNodes1.size(); i++) {
						String modeEnableList = SDDevNodes1.get(i).getModeEnableList();
						if(modeEnableList!=null&&modeEnableList.equals("1")) {					
							list.add(SDDevNodes1.get(i));
						}
					} 
				}
				if (vibrator2 != null) {
					vibrator2.cancel();
				}
				onVibrator2();
			}
		});

		disarm.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				sendSetSceneCurreny("2");			   
				if (vibrator2 != null) {
					vibrator2.cancel();
				}
				onVibrator2();
			
			}
		});

		arm.setOnClickListener(new OnClickListener() {			
			@Override
			public void onClick(View arg0) {
				sendSetSceneCurreny("3");
				if (vibrator2 != null) {
					vibrator2.cancel();
				}
				onVibrator2();
			
			}
		});
		
		// Opens the records list through the same replace-and-back-stack step as the menu entries.
		notification_list_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onStartNotificationFragment();
			}
		});
	  }
		
	/**
	 * The pattern {0, 100} vibrates for 100 ms with no delay, and -1 means it does not repeat.
	 * Callers cancel the previous vibrator before calling this.
	 */
	private void onVibrator2(){
		vibrator2 = (Vibrator) getActivity().getSystemService(Service.VIBRATOR_SERVICE);
		long[] pattern = { 0, 100};
		vibrator2.vibrate(pattern, -1);
	}
	/**
	 * Each of the four mode helpers shows the "02" icon for its own mode and "01" for the others,
	 * sets the circle background, and stores the mode number (4, 1, 2 or 3) in
	 * sensorCtl.currIndex.
	 */
	private void PPCamRadioButtonSOS(ImageView field_sos,ImageView field_home,ImageView field_disarm,ImageView field_arm,ImageView circle) {
		field_sos.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_sosmode02));
		field_home.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_homemode01));
		field_disarm.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_disarmmode01));
		field_arm.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_armmode01));
		circle.setImageResource(R.drawable.k1_home_arm_circle_bg);
		if (sensorCtl.currIndex == 4)return;
		sensorCtl.currIndex = 4;
	}

	private void PPCamRadioButtonHome(ImageView field_sos,ImageView field_home,ImageView field_disarm,ImageView field_arm,ImageView circle) {
		field_sos.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_sosmode01));
		field_home.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_homemode02));
		field_disarm.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_disarmmode01));
		field_arm.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_armmode01));
		circle.setImageResource(R.drawable.k1_home_home_circle_bg);
		if (sensorCtl.currIndex == 1)
			return;
		sensorCtl.currIndex = 1;
	}
	private void PPCamRadioButtonDisarm(ImageView field_sos,ImageView field_home,ImageView field_disarm,ImageView field_arm,ImageView circle) {
		field_sos.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_sosmode01));
		field_home.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_homemode01));
		field_disarm.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_disarmmode02));
		field_arm.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_armmode01));
		circle.setImageResource(R.drawable.k1_home_disarm_circle_bg);
		if (sensorCtl.currIndex == 2)return;
		sensorCtl.currIndex = 2;
	}
	private void PPCamRadioButtonArm(ImageView field_sos,ImageView field_home,ImageView field_disarm,ImageView field_arm,ImageView circle) {
		field_sos.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_sosmode01));
		field_home.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_homemode01));
		field_disarm.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_disarmmode01));
		field_arm.setImageDrawable(getResources().getDrawable(R.drawable.k1_home_armmode02));
		circle.setImageResource(R.drawable.k1_home_arm_circle_bg);
		if (sensorCtl.currIndex == 3)return;
		sensorCtl.currIndex = 3;
	}
	
	
	/**
	 * Names are bracketed and joined by newlines, so users X and Y give "[X]\n[Y]". The stored
	 * record uses spaces instead, event "29", and the current time in seconds. With fewer than
	 * three records it is appended once; when three are held, they shift left and this record
	 * takes index 2.
	 */
	private void showExistenceMsgBuild(List<K1Sensor> SDDevNodes2) {

		String  sName = "";
		for (int i = 0; i < SDDevNodes2.size(); i++) {
			if(i==0) {
				sName = "["+SDDevNodes2.get(i).getUserName()+"]";
			}else {
				sName = sName+ "\n"+"["+SDDevNodes2.get(i).getUserName()+"]";
			}
		}
		// The dialog itself is owned by PushMsgService and shows the newline-joined names. The
		// matching hideExistenceMsgBuild call is in the UnlockDoorNotify branch.
		PushMsgService.showExistenceMsgBuild(sName, getActivity());
		K1RecordsInfo k1RecordsInfo = new K1RecordsInfo(k1EventList, getActivity());		
		k1RecordsInfo.setRecordId("00");
		k1RecordsInfo.setItemName(sName.replace("\n", " ")+"\n");
		k1RecordsInfo.setItemEvent("29");
		k1RecordsInfo.setTime(System.currentTimeMillis() / 1000 + "");
		k1RecordsInfo.setAlarmNameView();
		if (k1AlarmList.size() < 3) k1AlarmList.add(k1RecordsInfo); else
		for (int i = 0; i < k1AlarmList.size(); i++) {
		     if (k1AlarmList.size() >= 3) {
		      	if (i == 1) {
		      		k1AlarmList.set(0, k1AlarmList.get(1));
		       } else if (i == 2) {
				    k1AlarmList.set(1, k1AlarmList.get(2));
				    k1AlarmList.set(2, k1RecordsInfo);
		      }
		      } else {
		        k1AlarmList.add(k1RecordsInfo);
			    }
		 }
		}
	
	
     
	/**
	 * Reads fw_version from the cached system_info JSON. "1.2.3-debug" gives current_Fw "1.2.3"
	 * and Current "123". A "FAIL" or empty version leaves Current as it was. The server query runs
	 * on the UI thread, and only while the fragment is attached.
	 */
	private void getDeviceLates(){
		
		String deviceInfo = mMemoryCache.get(deviceId + "system_info");
		try {
			JSONObject obj = new JSONObject(deviceInfo);
			current_Fw = obj.getString("fw_version");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		LOG.i("current_Fw== "+current_Fw);
	
		if(current_Fw!=null&&!current_Fw.equalsIgnoreCase("FAIL")&&current_Fw.length()!=0) {
				current_Fw=current_Fw.replaceAll("-debug", "").trim();
				Current=current_Fw.replaceAll("\\.", "").trim();
			}
			if( getActivity()!=null) {
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {			
						  getLatestfw();
					}
				});
			}
		}

   public void getLatestfw() {
		
		// The query address comes from SystemUtility.getNewfwInfo using the device id and the
		// current version. The request uses the shared SSL socket factory, and a failed request is
		// ignored.
		String getNewfwInfo = SystemUtility.getNewfwInfo(deviceId,current_Fw);
		AsyncHttpClient client = new AsyncHttpClient();
		client.setSSLSocketFactory(SystemUtility.getMySSLSocketFactory());
		client.get(getNewfwInfo, new AsyncHttpResponseHandler() {
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {	
			}
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The reply holds an mcuFW field whose value is itself a JSON string with fwVer,
				// summary, forceUpdate and url. Parse or number errors end the check without a
				// dialog.
				String result = new String(responseBody);
				LOG.i("onSuccess== "+result);
				try {
						
					String filename=null;
			      	JSONObject obj = new JSONObject(result);
			      	filename = obj.getString("mcuFW");			           
		            JSONObject jSONObject= new JSONObject(filename);
					Iterator<?> keys = jSONObject.keys();
					String json_result=null,forceUpdate=null;
					while (keys.hasNext()) {
						String key = keys.next().toString();
						
						if (key.equals("fwVer")) {
							json_result=jSONObject.getString(key);		
						} else if (key.equals("summary")) {
							 jSONObject.getString(key);
						} else if (key.equals("forceUpdate")) {
							 forceUpdate = jSONObject.getString(key);
						}else if (key.equals("url")) {
							 latest_url = jSONObject.getString(key);
						}
					}	
					// versions are compared part by part; latV is 1 when the server's is newer
					int latV=0,curV=0;
					// For example, "1.10.0" against a current "1.9.3" gives 1 and leads to an
					// update. Without a current version set by getDeviceLates no update is offered.
					if (json_result!=null&&json_result.contains(".")&&Current!=null) {
						Last=json_result.replaceAll("\\.", "").trim();
						latV=SystemUtility.compareVersion2(json_result, current_Fw);
						LOG.i("-----lateV:",latV+"");
						LOG.i("-----curV:",curV+"");
					}
					// curV stays 0, so any positive compareVersion2 result offers an update.
					// forceUpdate "1" opens the update dialog, whose cancel leaves the page.
					// Otherwise the optional dialog appears once, and the device is then added to
					// mAuthDeviceUpdateList.
					if (Last!=null&&latV>curV) {
						if(forceUpdate.equals("1")) {
							upDateFw(json_result,latest_url);
						}else {
							if(!mApp.mAuthDeviceUpdateList.contains(deviceId)){
								ShowUpdateDevice();
								mApp.mAuthDeviceUpdateList.add(deviceId);
							}
						}
					}	
				}catch (JSONException | NumberFormatException e) { 
				}
			}
		});
	}
   
   /**
    * Its cancel button calls K1Finish, so declining leaves the device page. On OK, a missing power
    * value counts as connected. With power "1" it sends the update request and moves to the
    * progress fragment on the back stack. Any other value opens the power prompt.
    */
   private void upDateFw(String json_result,String json_latest_url) {
	  
	  if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_formatsd_dialog);
		build.setCanceledOnTouchOutside(false);

		Button custom_dialog_cancel_1 = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
		Button custom_dialog_ok_1 = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv= (TextView) build.findViewById(R.id.dialog_tv);

        custom_dialog_ok_1.setText(R.string.selnevik_update);
        custom_dialog_cancel_1.setText(R.string.selnevik_cancle);
        prv_warning.setText(R.string.selnevik_reminder);
        dialog_tv.setText(R.string.selnevik_main_update);
		
		
		custom_dialog_cancel_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				K1Finish();
				build.dismiss();
			}
		});

		custom_dialog_ok_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
			
				 String power=mApp.getMemoryCache().get(deviceId+"ac_power_connected");
				 if(power==null||power.length()==0)power="1";
					if(power!=null&&power.equals("1")){
						FragmentTransaction transaction = ftm.beginTransaction();
						sendGetFwupdate(latest_Fw,json_latest_url);
						transaction.replace(R.id.content_frame,new K1UpdateProgressFragment());
						transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
						transaction.addToBackStack(null);
						transaction.commit();	
						build.dismiss();
				
					}else {
						connectedPword();
					}
		
			}
		});
}
   
   /**
    * Follows the same OK flow as upDateFw on a different layout, but cancel only closes the dialog
    * and the page stays open.
    */
   private void ShowUpdateDevice() {
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.setCanceledOnTouchOutside(false);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.selnevik_formatsd_device_update_dialog);
		Button custom_dialog_cancel_1 = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
		Button custom_dialog_ok_1 = (Button) build.findViewById(R.id.custom_dialog_ok_1);

		custom_dialog_cancel_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});

		custom_dialog_ok_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String power=mApp.getMemoryCache().get(deviceId + "ac_power_connected");
				 if(power==null||power.length()==0)power="1";
				if(power!=null&&power.equals("1")){
					FragmentTransaction transaction = ftm.beginTransaction();
					sendGetFwupdate(latest_Fw,latest_url);
					transaction.replace(R.id.content_frame,new K1UpdateProgressFragment());
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					transaction.addToBackStack(null);
					transaction.commit();	
					build.dismiss();
				}else {
					connectedPword();
				}			
			}
		});
	}
	
	/**
	 * Asks for AC power before updating. Here OK re-reads the cache without treating a missing
	 * value as "1", so only an explicit "1" starts the update.
	 */
	private void connectedPword() {
		if (build != null) {
			build.dismiss();
		}
		build = new Dialog(getActivity(), R.style.dialog);
		build.show();
		Window window = build.getWindow();
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		window.setContentView(R.layout.pt180_formatsd_dialog);
		build.setCanceledOnTouchOutside(false);

		Button custom_dialog_cancel_1 = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
		Button custom_dialog_ok_1 = (Button) build.findViewById(R.id.custom_dialog_ok_1);
		TextView prv_warning = (TextView) build.findViewById(R.id.prv_warning);
		TextView dialog_tv = (TextView) build.findViewById(R.id.dialog_tv);
		custom_dialog_ok_1.setText(getString(R.string.selnevik_connected));
		custom_dialog_cancel_1.setText(getString(R.string.selnevik_cancle));
		prv_warning.setText(getString(R.string.selnevik_reminder));
		dialog_tv.setText(getString(R.string.selnevik_main_update_power));
		custom_dialog_cancel_1.setTextColor(getResources().getColor(R.color.K1_wifiselection_eye));
		custom_dialog_cancel_1.setBackground(getResources().getDrawable(R.drawable.pt180_btn_share_yellow_selector));
		custom_dialog_ok_1.setTextColor(getResources().getColor(R.color.toggle_offColor));
		custom_dialog_ok_1.setBackground(getResources().getDrawable(R.drawable.pt180_btn_share_white_selector));
		custom_dialog_cancel_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				build.dismiss();
			}
		});

		custom_dialog_ok_1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				String power=mApp.getMemoryCache().get(deviceId + "ac_power_connected");
				if(power!=null&&power.equals("1")){
					FragmentTransaction transaction = ftm.beginTransaction();
					sendGetFwupdate(latest_Fw,latest_url);
					transaction.replace(R.id.content_frame,new K1UpdateProgressFragment());
					transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
					transaction.addToBackStack(null);
					transaction.commit();	
					build.dismiss();
				}else {
					// Any value other than "1" builds this prompt again, replacing the current one
					// in the shared build slot.
					connectedPword();		
				}			
			}
		});
	}
	  
   
	
}
