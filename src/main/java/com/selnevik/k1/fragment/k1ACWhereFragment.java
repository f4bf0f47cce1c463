package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.base.database.K1DeviceListCache;
import com.base.mqttServer.SystemUy;
import com.selnevik.selnevik.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Location picker for the cached accessory (SystemUy.getK1AccessChache()). Row 0 is the default
 * group (GID "0") and row n is R.array.where[n-1] (GID "n"), the same mapping the settings screens
 * use to show the location. Picking a row stores the GID on the cached device and leaves the
 * screen; the caller shows the new location in its onResume. With flag "1" (naming a newly added
 * device) the GID is only kept, because the caller's confirm button sends it with the name. Any
 * other flag sends it to the hub at once as a device update.
 */
public class k1ACWhereFragment extends K1BaseFragment implements View.OnClickListener {

	private View view;
	private ListView where_lv;
	private String flag;
	private K1DeviceListCache k1DeviceListCache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.k1_fragment_where, null);
		Bundle b = getArguments();
		if (b != null) {
			flag = b.getString("flag");
		}
		k1DeviceListCache = SystemUy.getK1AccessChache();
		initActionTitle();
		initView();
		return view;
	}

	private void initActionTitle() {
		showActionTitle();
		ImageButton actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		TextView titleName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		titleName.setVisibility(View.VISIBLE);
		titleName.setText(com.module.base.R.string.k1_accessory_setting_where);
		actionBack.setVisibility(View.VISIBLE);
		actionBack.setOnClickListener(this);
		ImageButton actionRight = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		actionRight.setVisibility(View.GONE);
	}

	private void initView() {
		where_lv = (ListView) view.findViewById(R.id.where_lv);
		List<String> names = new ArrayList<String>();
		names.add(getString(com.module.base.R.string.k1_group_default));
		String[] where = getResources().getStringArray(com.module.base.R.array.where);
		for (String w : where) {
			names.add(w);
		}
		where_lv.setAdapter(new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_single_choice, names));
		where_lv.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		int current = 0;
		try {
			current = Integer.valueOf(k1DeviceListCache.getmGid());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		if (current >= 0 && current < names.size()) {
			where_lv.setItemChecked(current, true);
		}
		where_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				onWhereSelected(position);
			}
		});
	}

	/**
	 * position is the GID: 0 for the default group, n for where[n-1].
	 */
	private void onWhereSelected(int position) {
		String gid = position + "";
		k1DeviceListCache.setmGid(gid);
		if (flag == null || !flag.equals("1")) {
			JSONObject object = new JSONObject();
			try {
				object.put("DevId", k1DeviceListCache.getmDeviceId());
				object.put("DevName", k1DeviceListCache.getmDevName());
				object.put("GID", gid);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			sendSetDeviceGroup(object);
		}
		onBack();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == com.module.cloud.R.id.action_menuAndback) {
			onBack();
		}
	}

	@Override
	public boolean onBack() {
		getFragmentManager().popBackStack();
		return super.onBack();
	}
}
