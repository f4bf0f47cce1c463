/*
 * Edits one device held in SystemUy's shared device cache: its name, its group ("where") and its
 * list of attached nodes. onResume reads the cache into the name field, the group label and the
 * node list. Tapping a node stores it through SystemUy.setK1DevNodeChache and opens the settings
 * screen that matches the node's function code, and tapping the group row opens k1ACWhereFragment.
 * On back, a changed name is sent as a DevId/DevName JSON object through sendSetDeviceGroup before
 * the back stack is popped, so onResume must run before onBack because onBack reads
 * k1DeviceListCache.
 */
package com.selnevik.k1.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.database.K1Sensor;
import com.base.mqttServer.SystemUy;
import com.selnevik.selnevik.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class K1MostDeviceFragment extends K1BaseFragment implements
		View.OnClickListener {

	private EditText access_name_ed;//取名称
	private ImageView access_name_ed_delete;//名称清空
	private RelativeLayout where_rl;
	private TextView where_tv;
	private ListView device_lv;
	
	private FragmentManager ftm;
	private View view;
	private ImageButton actionBack;
	private List<K1Sensor> mSensorList;
	/**
	 * Cache entry read in onResume and compared against in onBack. Its name is the baseline for
	 * deciding whether the user changed the name.
	 */
	private K1DeviceListCache k1DeviceListCache;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.k1_fragment_most_device_setting, null);
		initView();
		initActionTitle();
		ftm = getActivity().getSupportFragmentManager();
		return view;
	}
	
	private void initActionTitle() {
		// showActionTitle runs first. The centre title is then hidden and the right image removed,
		// so the back button is the only title-bar control this screen wires.
		showActionTitle();
		actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		TextView actioncenter = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		actioncenter.setVisibility(android.view.View.GONE);	
		actionBack.setOnClickListener(this);
		ImageButton IB = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		IB.setVisibility(android.view.View.GONE);
	}
	
	private void initView() {
		access_name_ed = (EditText) view.findViewById(R.id.access_name_ed);
		access_name_ed_delete = (ImageView) view.findViewById(R.id.access_name_ed_delate);
		where_tv = (TextView) view.findViewById(R.id.where_tv); 
		access_name_ed_delete.setOnClickListener(this);
		where_rl = (RelativeLayout) view.findViewById(R.id.where_rl);
		where_rl.setOnClickListener(this);
		
		device_lv = (ListView) view.findViewById(R.id.device_list);
        device_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The node list is re-read from the shared cache at click time rather than taken
                // from the list the adapter shows, so position indexes the cache's current list. A
                // null list falls back to an empty one.
                FragmentTransaction ft = ftm.beginTransaction();
                mSensorList = SystemUy.getK1AccessChache().getmDevNodeslist();
                if (mSensorList == null) {
                    mSensorList = new ArrayList<K1Sensor>();
                }
                K1Sensor sensor = mSensorList.get(position);
                // The chosen node is stored in SystemUy before the switch, so it is set even for
                // "SF", which opens nothing.
                SystemUy.setK1DevNodeChache(sensor);
                String funcType = sensor.getFuncType();

                // Function codes map to screens. For example, "SD" opens k1DoorWindowFragment,
                // while "HU" and "TP" both open k1HumiditySeneorFragment. Any unlisted code opens
                // K1ACOtherSettingFragment with flag "0". A String switch compares with equals, so
                // a code must match exactly, including case.
                switch (funcType) {
                case "SM":
                    ft.replace(R.id.content_frame, new K1WaterDetectorSettingFragment());
                    break;
                case "SI":
                    ft.replace(R.id.content_frame, new k1MotionSettingFragment());
                    break;
                case "SD":
                    ft.replace(R.id.content_frame, new k1DoorWindowFragment());
                    break;
                case "RF":
                    ft.replace(R.id.content_frame, new K1RFIDReaderSettingFragment());
                    break;
                case "KP":
                    ft.replace(R.id.content_frame, new k1KeypadFragment());
                    break;
                // "SF" adds no replace, so nothing is committed and the current screen stays shown.
                case "SF":
                    return;
                case "HU":
                    ft.replace(R.id.content_frame, new k1HumiditySeneorFragment());
                    break;
                case "CS":
                    ft.replace(R.id.content_frame, new K1WirelessSirenSettingFragment());
                    break;
                case "TP":
                    ft.replace(R.id.content_frame, new k1HumiditySeneorFragment());
                    break;
                default:
                    Bundle bundle = new Bundle();
                    bundle.putString("flag", "0");
                    K1ACOtherSettingFragment sensorSettingFragment = new K1ACOtherSettingFragment();
                    sensorSettingFragment.setArguments(bundle);
                    ft.replace(R.id.content_frame, sensorSettingFragment);
                    break;
                }
                // The fade, the back-stack entry and the commit are shared by every branch that
                // reaches this point.
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
            }
        });

	}
	@Override
	public void onResume() {
		// This is the only place k1DeviceListCache is set. The name field is refilled from the
		// cache on every resume, so a name typed but not yet sent is replaced when the screen
		// comes back.
		k1DeviceListCache = SystemUy.getK1AccessChache();
        access_name_ed.setText(k1DeviceListCache.getmDevName());
        // The group id arrives as text, and Integer.valueOf throws NumberFormatException if it is
        // not a number. Ids from 1 up index the where array one-based, so gid "3" shows where[2].
        // Gid 0 shows the default group label, and a negative id leaves the label unchanged.
        int groupid = Integer.valueOf(k1DeviceListCache.getmGid());
        String[] where = getResources().getStringArray(com.module.base.R.array.where);
        if(groupid >= 1){
        	where_tv.setText(where[groupid - 1]);
        }
        if(groupid == 0){
        	where_tv.setText(getString(com.module.base.R.string.k1_group_default));
        }
        // A null node list becomes an empty one, so the adapter's getCount returns 0 instead of
        // failing.
        mSensorList = k1DeviceListCache.getmDevNodeslist();
        if (mSensorList == null) {
            mSensorList = new ArrayList<K1Sensor>();
        }
        // A fresh adapter is set on each resume. It reads this fragment's mSensorList field
        // directly, so it shows the list loaded just above.
        device_lv.setAdapter(new AssocSensorAdapter());
        super.onResume();
    }
	
    /**
     * Has no list of its own, and every call goes through the outer mSensorList. Each row shows
     * the node's user name with a forward arrow and a click-selector background.
     */
    private class AssocSensorAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        @Override
        public int getCount() {
            return mSensorList.size();
        }

        @Override
        public Object getItem(int position) {
            return mSensorList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.pt180_time_list_item, null);
                holder = new ViewHolder();
                holder.list_itme_rl = (RelativeLayout) convertView.findViewById(R.id.list_itme_rl);
                holder.tv_nick = (TextView) convertView.findViewById(R.id.city_tv);
                holder.wifiIv = (ImageView) convertView.findViewById(R.id.wifi);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            K1Sensor deviceNode = mSensorList.get(position);
            holder.wifiIv.setVisibility(View.VISIBLE);
            holder.tv_nick.setText(deviceNode.getUserName());

            holder.tv_nick.setTextColor(getResources().getColor(com.module.base.R.color.k1_set_text));
            holder.wifiIv.setImageResource(R.drawable.k1_settings_white_next_arrow);
            holder.list_itme_rl.setBackgroundDrawable(getResources().getDrawable(R.drawable.k1_set_onclick_selector));

            return convertView;
        }

        class ViewHolder {
            RelativeLayout list_itme_rl;
            TextView tv_nick;
            ImageView wifiIv;
        }

    }
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case com.module.cloud.R.id.action_menuAndback:
			onBack();
			break;
		// This control does not clear the name. It makes the field focusable, puts the cursor
		// after the last character and opens the soft keyboard so the existing text can be edited.
		case R.id.access_name_ed_delate:
			access_name_ed.setFocusable(true);  
			access_name_ed.setFocusableInTouchMode(true);  
			access_name_ed.requestFocus();  
			access_name_ed.findFocus();  
			access_name_ed.setSelection(access_name_ed.getText().length()); 
			InputMethodManager imm = (InputMethodManager) access_name_ed
					.getContext().getSystemService(
							Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(access_name_ed, 0);
			break;
		case R.id.where_rl:
			// The group picker gets flag "0" in its arguments, the same key and value that the
			// default settings screen receives.
			FragmentTransaction ft = getFragmentManager().beginTransaction();  
            k1ACWhereFragment fragment = new k1ACWhereFragment();  
            Bundle bundle = new Bundle();
            bundle.putString("flag", "0");
            fragment.setArguments(bundle); 
            ft.replace(R.id.content_frame, fragment);  
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE); 
            ft.addToBackStack(null);
            ft.commit();  
			break;
		default:
			break;
		}
	}
	
	 /**
     * 返回事件，默认弹出返回，Fragment退出
     * 
     * @return boolean
     */
	 public boolean onBack() {
	        // The keyboard is hidden first so it does not stay open over the previous screen after
	        // the pop.
	        InputMethodManager imm = (InputMethodManager) access_name_ed.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
	        imm.hideSoftInputFromWindow(access_name_ed.getWindowToken(), 0);
	        
	        String access_name = access_name_ed.getText().toString();
	        
	        String nowName = k1DeviceListCache.getmDevName();
	        
	        // Only a name that differs from the cached one is sent, and an unchanged name sends
	        // nothing. The payload is {"DevId": id, "DevName": new name}. If put throws, the trace
	        // is printed and whatever was added so far is still sent.
	        if (access_name != null && !access_name.equals(nowName)) {
	            JSONObject send = new JSONObject();
	            try {
	                send.put("DevId", k1DeviceListCache.getmDeviceId());
	                send.put("DevName", access_name);
	            } catch (JSONException e1) {
	                e1.printStackTrace();
	            }
	            sendSetDeviceGroup(send);

	        }
	        
	        // popBackStack schedules the pop rather than running it at once. The base class's
	        // onBack result is then returned as this method's result.
	        FragmentManager fm = getFragmentManager();
	        fm.popBackStack();
	        
	        return super.onBack();
	    }
}
