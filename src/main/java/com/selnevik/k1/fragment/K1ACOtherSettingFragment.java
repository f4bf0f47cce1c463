/*
 * Shows and edits the name and group ("where") of a K1 device accessory, reading the device and
 * node from SystemUy caches. updateAssocDevice fills the name field and group label on each
 * onResume, and on each K1AssocDeviceEvent that passes isCheckFlag. The "flag" argument picks the
 * flow. With "1", the first cached node becomes the node cache, its function code sets the title,
 * and the right action button confirms through sendSetDeviceGroup and sendSetUpdateNodes before
 * opening the accessory list. Otherwise the back button writes the name into the not-grouped list
 * cache before popping the back stack. The where row opens k1ACWhereFragment and keeps the typed
 * name in deviceName.
 */
package com.selnevik.k1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.database.K1Sensor;
import com.base.event.K1AssocDeviceEvent;
import com.base.mqttServer.SystemUy;
import com.base.utils.EventBusFactory;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class K1ACOtherSettingFragment extends K1BaseFragment implements View.OnClickListener {
	private View view;
	private TextView titleName;
	private ImageButton actionBack;
	private ImageButton actionRightEdit;
	private FragmentManager ftm;
	private K1Sensor kSensor;
	/**
	 * Name typed before opening the where screen; once it is set, updateAssocDevice shows it
	 * instead of the cached names, so the text survives the round trip.
	 */
	private String deviceName = null;

	private ImageView access_name_ed_delete, access_name_ed_editx;
	private EditText access_name_ed;
	/**
	 * Value of the "flag" argument; "1" selects the add flow, and any other value or null selects
	 * the edit flow.
	 */
	private String flag;
	private K1DeviceListCache k1DeviceListCache;
	private TextView where_tv;

	private RelativeLayout where_rl;
	private LinearLayout back_lyt;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registered here and unregistered in onDestroy, so bus events reach onEventMainThread for
		// the fragment's whole life.
		EventBusFactory.getInstance().register(this);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.k1_fragment_add_device_setting, null);
		ftm = getActivity().getSupportFragmentManager();
		Bundle b = getArguments();
		// getArguments must be non-null; a missing "flag" key leaves flag null, which counts as
		// the edit flow.
		flag = b.getString("flag");
		initActionTitle();
		initView();
		return view;
	}

	private void initActionTitle() {
		showActionTitle();
		// The title, back and right buttons belong to the host activity's layout, not this
		// fragment's view, so the visibility set here is shared with the screens the activity
		// shows next; the confirm handler restores the back button.
		actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		titleName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		actionBack.setVisibility(View.VISIBLE);
		ImageButton imageBtn_h = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		imageBtn_h.setVisibility(View.GONE);

	}

	private void initView() {
		back_lyt = (LinearLayout) view.findViewById(R.id.back_lyt);
		back_lyt.setOnClickListener(this);
		access_name_ed = (EditText) view.findViewById(R.id.access_name_ed);
		access_name_ed_delete = (ImageView) view.findViewById(R.id.access_name_ed_delate);
		access_name_ed_editx = (ImageView) view.findViewById(R.id.access_name_ed_editx);

		ByteLimitWatcher watcher = new ByteLimitWatcher(access_name_ed);

		access_name_ed.addTextChangedListener(watcher);
		access_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {


			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Done moves focus to back_lyt and hides the keyboard; losing focus swaps the
				// clear icon back to the edit icon through the focus listener. Returning false
				// leaves the action to default handling.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					back_lyt.setFocusable(true);
					back_lyt.setFocusableInTouchMode(true);
					back_lyt.requestFocus();
					back_lyt.findFocus();
					InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);

				}
				return false;
			}
		});
		access_name_ed.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Shows the clear icon while editing and the edit icon otherwise, so the two never
				// show together.
				if (hasFocus) {
					access_name_ed_delete.setVisibility(View.VISIBLE);
					access_name_ed_editx.setVisibility(View.GONE);
				} else {
					access_name_ed_delete.setVisibility(View.GONE);
					access_name_ed_editx.setVisibility(View.VISIBLE);
				}

			}
		});
		where_tv = (TextView) view.findViewById(R.id.where_tv);
		access_name_ed_delete.setOnClickListener(this);
		access_name_ed_editx.setOnClickListener(this);
		access_name_ed_editx.setVisibility(View.VISIBLE);
		access_name_ed_delete.setVisibility(View.GONE);
		where_rl = (RelativeLayout) view.findViewById(R.id.where_rl);
		where_rl.setOnClickListener(this);
		// flag 为 "1" 时显示确认按钮，并按首个节点类型设置标题
		if (flag != null && flag.equals("1")) {

			actionRightEdit = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
			actionRightEdit.setVisibility(View.VISIBLE);
			actionRightEdit.setImageResource(R.drawable.k1_a_ok);
			actionRightEdit.setOnClickListener(this);
			actionBack.setVisibility(View.GONE);
			// With no nodes cached, the title stays as it is and the node cache is not replaced.
			if (SystemUy.getK1AccessChache().getmDevNodeslist().size() == 0) {
				return;
			}

			K1Sensor c = SystemUy.getK1AccessChache().getmDevNodeslist().get(0);
			// Stored so that updateAssocDevice, which runs from onResume after this view is built,
			// reads the first node as kSensor.
			SystemUy.setK1DevNodeChache(c);
			// Codes not listed leave the title untouched; HU and TP share the same temperature
			// label.
			switch (c.getFuncType()) {
			case "SD": // 门磁
				titleName.setText(getString(com.module.base.R.string.k1_contact));
				break;

			case "CS": // CS,警号
				titleName.setText(getString(com.module.base.R.string.k1_siren));
				break;
			case "CSO": // 户外警号
				titleName.setText(getString(com.module.base.R.string.k1_outdoor_siren));
				break;
			case "KP": // 键盘
				titleName.setText(getString(com.module.base.R.string.k1_keypad));
				break;
			case "HU": // 温湿度
				titleName.setText(getString(com.module.base.R.string.k1_temp));
				break;
			case "SG": // 红外对射
				titleName.setText(getString(com.module.base.R.string.k1_ir_beam));
				break;
			case "GB": // 玻璃破碎
				titleName.setText(getString(com.module.base.R.string.k1_glass_break));
				break;
			case "SM": // Smoke
				titleName.setText(getString(com.module.base.R.string.k1_smoke));
				break;
			case "SF": // Flood
				titleName.setText(getString(com.module.base.R.string.k1_flood));
				break;
			case "SI": // PIR
				titleName.setText(getString(com.module.base.R.string.k1_pir));
				break;
			case "TP": // 温度
				titleName.setText(getString(com.module.base.R.string.k1_temp));
				break;
			case "RD": // RFID
				titleName.setText(getString(com.module.base.R.string.k1_rfid));
				break;

			}
		}
	}

	@Override
	public void onResume() {
		updateAssocDevice();
		super.onResume();
	}

	@Override
	public void onStop() {
		super.onStop();
	}


	/**
	 * Refreshes the fields when the bus posts a K1AssocDeviceEvent, unless isCheckFlag returns
	 * false.
	 */
	public void onEventMainThread(K1AssocDeviceEvent k1DevEvent) {

		if (!isCheckFlag())
			return;
		updateAssocDevice();

	}

	/**
	 * Fills the name field by precedence: deviceName if set; otherwise the device name when the
	 * device has at most one node; otherwise the node's user name. The edit-flow assignment just
	 * before is always replaced by one of these branches.
	 */
	private void updateAssocDevice() {
		k1DeviceListCache = SystemUy.getK1AccessChache();
		kSensor = SystemUy.getK1DevNodeChache();
		if (kSensor == null) {
			// Placeholder so that later getUserName and getUid calls have an object to read.
			kSensor = new K1Sensor();
		}
		if (flag == null || !flag.equals("1")) {
			access_name_ed.setText(k1DeviceListCache.getmDevName());
		}
		if (deviceName == null) {

			if (k1DeviceListCache.getmDevNodeslist().size() <= 1) {
				access_name_ed.setText(k1DeviceListCache.getmDevName());
			} else {
				access_name_ed.setText(kSensor.getUserName());
			}
		} else {
			access_name_ed.setText(deviceName);
		}

		// GID must parse as an integer. 0 shows the default group label. A value n of 1 or more
		// shows the nth where name, so "3" shows whereNames[2]. Negative values leave the label
		// unchanged.
		int where = Integer.valueOf(k1DeviceListCache.getmGid());
		String[] whereNames = getResources().getStringArray(com.module.base.R.array.where);

		if (where >= 1) {
			where_tv.setText(whereNames[where - 1]);
		}
		if (where == 0) {
			where_tv.setText(getString(com.module.base.R.string.k1_group_default));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.access_name_ed_delate: // 删除所有
			access_name_ed.setText("");
			break;
		// Focuses the field, puts the cursor after the last character and asks for the keyboard.
		case R.id.access_name_ed_editx:
			access_name_ed.setFocusable(true);
			access_name_ed.setFocusableInTouchMode(true);
			access_name_ed.requestFocus();
			access_name_ed.findFocus();
			access_name_ed.setSelection(access_name_ed.getText().length());
			InputMethodManager imm = (InputMethodManager) access_name_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(access_name_ed, 0);

			break;
		case R.id.where_rl:
			// Saves the typed name before the view is replaced. The transaction goes on the back
			// stack, so popping it rebuilds this view and onResume shows deviceName again.
			deviceName = access_name_ed.getText().toString();
			FragmentTransaction transaction = getFragmentManager().beginTransaction();
			k1ACWhereFragment kFragment = new k1ACWhereFragment();
			Bundle b = new Bundle();
			b.putString("flag", flag);
			kFragment.setArguments(b);
			transaction.replace(R.id.content_frame, kFragment);
			transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction.addToBackStack(null);
			transaction.commit();
			break;
		case R.id.back_lyt:
			// Tapping the background takes focus from the field and hides the keyboard.
			back_lyt.setFocusable(true);
			back_lyt.setFocusableInTouchMode(true);
			back_lyt.requestFocus();
			back_lyt.findFocus();
			InputMethodManager imm_h = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm_h.hideSoftInputFromWindow(view.getWindowToken(), 0);

			break;

			// Back: the add flow only hides the confirm button before popping. The edit flow
			// writes the typed name into the not-grouped list entry whose device id matches, and
			// saves the list.
			case com.module.cloud.R.id.action_menuAndback:
			InputMethodManager imm1 = (InputMethodManager) access_name_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.hideSoftInputFromWindow(access_name_ed.getWindowToken(), 0);
			if (flag != null && flag.equals("1")) {
				actionRightEdit.setVisibility(View.GONE);
			} else {
				List<K1DeviceListCache> mReal = SystemUy.getNotGroupedList();
				// A null list becomes empty, so the loop is skipped and an empty list is saved.
				if (mReal == null) {
					mReal = new ArrayList<K1DeviceListCache>();
				}
				for (int i = 0; i < mReal.size(); i++) {
					if (mReal.get(i).getmDeviceId().equals(k1DeviceListCache.getmDeviceId())) {
						k1DeviceListCache.setmDevName(access_name_ed.getText().toString());
						mReal.set(i, k1DeviceListCache);
					}
				}
				SystemUy.SetNotGroupedList(mReal);
				// A changed name is sent to the hub, as the other settings screens do on back.
				String newName = access_name_ed.getText().toString();
				// A request carrying DevId, DevName and GID goes out only when the text differs
				// from the cache's name at this point.
				if (!newName.equals(k1DeviceListCache.getmDevName())) {
					JSONObject rename = new JSONObject();
					try {
						rename.put("DevId", k1DeviceListCache.getmDeviceId());
						rename.put("DevName", newName);
						rename.put("GID", k1DeviceListCache.getmGid());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					k1DeviceListCache.setmDevName(newName);
					sendSetDeviceGroup(rename);
				}
			}
			getFragmentManager().popBackStack();
			break;
			// Confirm in the add flow. For devices with at most one node, it sends DevId, DevName
			// and GID through sendSetDeviceGroup. For every device, it then sends a one-element
			// array holding the node's UUID and the typed text as UserName, restores the back
			// button and opens the "acList" main fragment.
			case com.module.cloud.R.id.action_right_right_image:
			String access_name_ed_text = access_name_ed.getText().toString();
			if (k1DeviceListCache.getmDevNodeslist().size() <= 1) {
				k1DeviceListCache.getmDevName();
				if (access_name_ed_text != null) {
					JSONObject data = new JSONObject();
					try {
						data.put("DevId", k1DeviceListCache.getmDeviceId());
						data.put("DevName", access_name_ed_text);
						data.put("GID", k1DeviceListCache.getmGid());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					sendSetDeviceGroup(data);
				}
			}
			JSONObject data1 = new JSONObject();
			try {
				data1.put("UUID", kSensor.getUid());
				data1.put("UserName", access_name_ed_text);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray jsonArray = new JSONArray();
			jsonArray.put(data1);
			sendSetUpdateNodes(jsonArray);
			actionBack.setVisibility(View.VISIBLE);
			startMainFragment("acList");

			break;

		default:
			break;
		}

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Paired with the register call in onCreate.
		EventBusFactory.getInstance().unregister(this);
	}

}
