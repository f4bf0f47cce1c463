/*
 * Shows the child nodes of one cached device in a list and lets the user rename that device.
 * setData must supply the K1DeviceListCache before the view is created, because initView reads its
 * node list and onResume copies its name into the name field. Tapping a node opens
 * k1ZwaveChildrenNodesFragment for that sensor on the back stack. Leaving through onBack sends a
 * changed name with sendSetDeviceGroup and writes it back to the cache before popping the back
 * stack. The fragment registers with the event bus in onCreate and unregisters in onDestroy.
 */
package com.selnevik.k1.zwave;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.database.K1Sensor;
import com.base.utils.EventBusFactory;
import com.selnevik.k1.fragment.K1BaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.ByteLimitWatcher;
import com.selnevik.utils.Log;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 子模块设备列表
 *
 */
public class k1ZwaveChildrenNodesListFragment extends K1BaseFragment implements
		View.OnClickListener {
	/**
	 * Root view inflated in onCreateView; initView looks up children in it and the keyboard-hiding
	 * code uses its window token.
	 */
	private View view;
	private ListView mListview;
	private static final Log LOG = Log.getLog();
	private EditText access_name_ed;
	private ImageView access_name_ed_editx;
	private ImageView access_name_ed_delete;
	private ImageButton actionBack;
	private LinearLayout back_lyt;
	/**
	 * Wraps the node list taken from the cache in initView.
	 */
	private AssocSensorAdapter mAdapter;
	private K1Sensor kSensor;
	/**
	 * Source of the device name, id, group id and node list; stays null until setData is called.
	 */
	private K1DeviceListCache k1DeviceListCache;
	private ImageButton actionRightEdit;

	/**
	 * Must run before onCreateView, otherwise initView and updateAssocDevice throw
	 * NullPointerException on the null cache.
	 */
	public void setData(K1DeviceListCache mK1DeviceList) {
		k1DeviceListCache = mK1DeviceList;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy; keep both so the bus stops holding this
		// fragment after it is destroyed.
		EventBusFactory.getInstance().register(this);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.zwave_nodes_setting, null);
		// initView needs the view field set on the line above, so this order must stay.
		initView();
		showActionTitle();
		initActionTitle();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so the name field is reset to the cached name and any unsent edit
		// is replaced.
		updateAssocDevice();
	}

	/**
	 * The title bar belongs to the hosting activity, so its widgets are found through
	 * getActivity() rather than this fragment's view.
	 */
	private void initActionTitle() {
		actionBack = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_menuAndback);
		TextView centerTextView = (TextView) getActivity().findViewById(
				com.module.cloud.R.id.action_center_title_name);
		centerTextView.setVisibility(View.VISIBLE);
		centerTextView.setText(com.module.base.R.string.k1_ir_beam);
		actionBack.setImageResource(R.drawable.k1_settings_white_back);
		actionBack.setOnClickListener(this);
		actionRightEdit = (ImageButton) getActivity().findViewById(
				com.module.cloud.R.id.action_right_right_image);
		// The right-hand title button is hidden on this screen, so renaming goes through onBack
		// instead.
		actionRightEdit.setVisibility(View.GONE);
	}

	private void initView() {
		back_lyt = (LinearLayout) view.findViewById(R.id.back_lyt);
		back_lyt.setOnClickListener(this);
		access_name_ed = (EditText) view.findViewById(R.id.zwave_name_ed);
		access_name_ed_delete = (ImageView) view
				.findViewById(R.id.zwave_delate_imagv);
		access_name_ed_editx = (ImageView) view
				.findViewById(R.id.zwave_name_imagv);
		ByteLimitWatcher byteLimitWatcher = new ByteLimitWatcher(
				access_name_ed);
		access_name_ed.addTextChangedListener(byteLimitWatcher);

		access_name_ed.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// On Done, focus moves to back_lyt so the field loses focus, which makes the focus
				// listener swap the delete icon back to the edit icon; then the keyboard is
				// hidden.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					// 点击了将焦点去掉
					back_lyt.setFocusable(true);
					back_lyt.setFocusableInTouchMode(true);
					back_lyt.requestFocus();
					back_lyt.findFocus();
					InputMethodManager imm = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				}
				// Returning false leaves the editor action unconsumed, so the system's default
				// handling still runs.
				return false;
			}
		});
		// While the field has focus only the delete icon shows; otherwise only the edit icon
		// shows.
		access_name_ed
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {// 有焦点
							access_name_ed_delete
									.setVisibility(View.VISIBLE);
							access_name_ed_editx.setVisibility(View.GONE);
						} else {
							access_name_ed_delete.setVisibility(View.GONE);
							access_name_ed_editx.setVisibility(View.VISIBLE);
						}
					}
				});
		access_name_ed_editx.setOnClickListener(this);
		access_name_ed_delete.setOnClickListener(this);
		mListview = (ListView) view.findViewById(R.id.zwave_listview);
		// The adapter keeps this list reference from the cache and reads it on every getCount and
		// getView.
		List<K1Sensor> mList = k1DeviceListCache.getmDevNodeslist();
		mAdapter = new AssocSensorAdapter(getActivity(), mList);
		mListview.setAdapter(mAdapter);
		mListview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position,
					long id) {
				// The item comes from the adapter, so it is the K1Sensor at that position in the
				// cache's node list.
				K1Sensor mKsk1Sensor = (K1Sensor) parent.getAdapter().getItem(
						position);
				FragmentTransaction bt = getFragmentManager()
						.beginTransaction();
				k1ZwaveChildrenNodesFragment mFragment = new k1ZwaveChildrenNodesFragment();
				mFragment.setData(mKsk1Sensor);
				bt.replace(R.id.content_frame, mFragment);
				bt.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
				// Adding to the back stack lets the back action return to this list.
				bt.addToBackStack(null);
				bt.commit();
			}
		});
	}

	private void updateAssocDevice() {
		// Overwrites whatever the user typed with the current cached name.
		access_name_ed.setText(k1DeviceListCache.getmDevName());
		int mGroudID = Integer.valueOf(k1DeviceListCache.getmGid()).intValue();
		String mDId = k1DeviceListCache.getmDeviceId();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			onBack();
			break;
		// A tap outside the field pulls focus onto back_lyt and hides the keyboard, the same steps
		// as pressing Done.
		case R.id.back_lyt:
			back_lyt.setFocusable(true);
			back_lyt.setFocusableInTouchMode(true);
			back_lyt.requestFocus();
			back_lyt.findFocus();
			InputMethodManager imm = (InputMethodManager) getActivity()
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
			break;
		// Edit icon: focuses the field, puts the caret after the last character and shows the
		// keyboard.
		case R.id.zwave_name_imagv:
			access_name_ed.setFocusable(true);
			access_name_ed.setFocusableInTouchMode(true);
			access_name_ed.requestFocus();
			access_name_ed.findFocus();
			access_name_ed.setSelection(access_name_ed.getText().length());
			InputMethodManager imm1 = (InputMethodManager) access_name_ed
					.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			imm1.showSoftInput(access_name_ed, 0);
			break;
		case R.id.zwave_delate_imagv:
			// Clears only the field; the empty name counts as a change, and onBack sends it unless
			// the cached name is also empty.
			access_name_ed.setText("");
			break;
		// Saves only when the device has at most one child node. It sends DevId, DevName and GID,
		// and writes the name to the cache before sending. If a JSONException occurs, the object
		// is sent with only the keys put so far.
		case com.module.cloud.R.id.action_right_right_image:
			String mDevName = access_name_ed.getText().toString();
			if (k1DeviceListCache.getmDevNodeslist().size() <= 1) {
				String devName = k1DeviceListCache.getmDevName();
				if (mDevName != null) {
					org.json.JSONObject mJojb = new org.json.JSONObject();
					try {
						mJojb.put("DevId",
								k1DeviceListCache.getmDeviceId());
						mJojb.put("DevName", mDevName);
						mJojb.put("GID",
								k1DeviceListCache.getmGid());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					k1DeviceListCache.setmDevName(mDevName);
					sendSetDeviceGroup(mJojb);
				}
			}

			break;
		default:
			break;
		}
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public boolean onBack() {
		InputMethodManager imm = (InputMethodManager) access_name_ed
				.getContext()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(access_name_ed.getWindowToken(), 0);
		String mDevName = access_name_ed.getText().toString();
		String devName = k1DeviceListCache.getmDevName();
		// If the cached name is null, equals returns false and the typed name is sent.
		if (mDevName != null && !mDevName.equals(devName)) {
			org.json.JSONObject mJojb = new org.json.JSONObject();
			try {
				mJojb.put("DevId", k1DeviceListCache.getmDeviceId());
				mJojb.put("DevName", mDevName);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendSetDeviceGroup(mJojb);
			k1DeviceListCache.setmDevName(mDevName);
		}
		getFragmentManager().popBackStack();
		return super.onBack();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBusFactory.getInstance().unregister(this);
	}

	/**
	 * Adapter for the child-node rows; each row shows one K1Sensor's user name.
	 */
	private class AssocSensorAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<K1Sensor> mSensorList;

		public AssocSensorAdapter(Context context, List<K1Sensor> sensorList) {
			inflater = LayoutInflater.from(context);
			mSensorList = sensorList;
		}

		/**
		 * Swaps in a new list reference; the ListView shows it only after it is next told the data
		 * changed.
		 */
		public void updateData(List<K1Sensor> sensorList) {
			mSensorList = sensorList;
		}

		public int getCount() {
			return mSensorList.size();
		}

		public Object getItem(int position) {
			return mSensorList.get(position);
		}

		/**
		 * Row ids are just positions, so they change if the list order changes.
		 */
		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder = null;
			K1Sensor mSensor = null;
			// A new row is inflated only when no recycled view is offered; its ViewHolder is kept
			// in the tag so later reuse skips findViewById.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater
						.inflate(R.layout.zwave_item_name, null);
				viewHolder.mName = (TextView) convertView
						.findViewById(R.id.ch_name_tv);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			mSensor = mSensorList.get(position);
			viewHolder.mName.setText(mSensor.getUserName());
			return convertView;
		}

		class ViewHolder {
			TextView mName;
		}
	}
}
