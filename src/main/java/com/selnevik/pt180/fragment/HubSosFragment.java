/*
 * Shows the user's accounts whose gid SystemUtility classifies as a K1 or K2 device and lets the
 * user mark one of them, or none, as the hub selected for the current gid. onCreate builds the
 * list and loads the saved selection from the app cache through getHobSos. onCreateView sets up
 * the shared action bar and the ListView. Tapping a row or the separate "none" row only changes
 * the in-memory myHubSosDeviceId and redraws the list. The choice is written back with setHobSos
 * when the back button is pressed, just before the back stack is popped.
 */
package com.selnevik.pt180.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class HubSosFragment extends SettingBaseFragment {
    private View view;
    private FragmentManager ftm;
    private static final Log LOG = Log.getLog();
    /**
     * Filled once in onCreate and never changed afterwards, so the adapter can index it directly
     * by position.
     */
    private List<Account> myHubDeviceList = new ArrayList<Account>();
    private ListView hubSOSDeviceListView;
    /**
     * Gid of the selected hub row, or "" when none is selected; it is normalised to "" so equals()
     * calls on it cannot meet null.
     */
    private String myHubSosDeviceId = "";
    /**
     * Gid of the device whose settings are being edited; it is the cache key for reading and
     * writing the selection.
     */
    private String gid;
    /**
     * Marker on the "none" row: visible while no hub row is selected.
     */
    private ImageView noAss_iv;
    private mAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        List<Account> lx = acMger.getAccountList();
        // Only accounts identified as K1 or K2 by their gid are kept; with a null or empty account
        // list the ListView stays empty.
        if (lx != null && lx.size() > 0) {
            for (int i = 0; i < lx.size(); i++) {
                String devicedid = lx.get(i).getGid();
                if (SystemUtility.isK2Device(devicedid) || SystemUtility.isK1Device(devicedid)) {
                    myHubDeviceList.add(lx.get(i));
                }
            }
        }

        gid = getCache().getGid();

        // Both null and empty results from the cache mean no hub is selected yet.
        myHubSosDeviceId = mApp.getCache().getHobSos(gid);
        if (myHubSosDeviceId == null || myHubSosDeviceId.length() == 0){
            myHubSosDeviceId = "";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getView and initView call findViewById on this field, so it must be set before initView
        // runs.
        view = inflater.inflate(R.layout.pt180h_set_hub_sos, null);
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        hideMainBottom();
        initView();
        return view;
    }

    private void initActionTitle() {
        setActionTitle();
        // These views belong to the host activity's shared title bar, not to this fragment's
        // layout, so they are looked up through getActivity().
        RelativeLayout action_title_background = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        action_title_background.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        ImageButton back_bt = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView titlename = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback_leftName);
        titlename.setText(R.string.pt180_set_sos);
        titlename.setTextColor(getResources().getColor(R.color.color_1C2229));
        // The title is routed to onClick as well, but only the back button's id is handled there,
        // so tapping the title does nothing.
        titlename.setOnClickListener(this);
        titlename.setVisibility(View.VISIBLE);
        back_bt.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        back_bt.setOnClickListener(this);
        titlename.setVisibility(View.VISIBLE);
    }

    private void initView() {
        LinearLayout nok1sos_lt = (LinearLayout) view.findViewById(R.id.nok1sos_lt);
        noAss_iv = (ImageView) view.findViewById(R.id.noAss_iv);
        hubSOSDeviceListView = (ListView) view.findViewById(R.id.hubSOSDeviceList);
        adapter = new mAdapter();
        hubSOSDeviceListView.setAdapter(adapter);
        // Starts the "none" marker visible only when the cache held no selection; a matching row
        // hides it again when getView draws that row.
        if (myHubSosDeviceId.equals("")) {
            noAss_iv.setVisibility(View.VISIBLE);
        }

        // Clears the selection, including any hub chosen earlier in this visit; the cache changes
        // only when back is pressed.
        nok1sos_lt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                myHubSosDeviceId = "";
                noAss_iv.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // This is the single place the selection is persisted, so leaving the screen any other
            // way discards the change.
            case com.module.cloud.R.id.action_menuAndback:
                if (myHubSosDeviceId != null) {
                    mApp.getCache().setHobSos(gid, myHubSosDeviceId);
                }
                ftm.popBackStack();
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Draws one row per filtered hub account and shows a check mark on the row whose gid equals
     * myHubSosDeviceId; it reads and writes the fragment's fields directly.
     */
    class mAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return myHubDeviceList.size();
        }

        @Override
        public Object getItem(int position) {
            return myHubDeviceList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position is used as the id because rows come straight from the fixed list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Rows are recycled: a new row is inflated only when no convertView is supplied, and
            // the ViewHolder saves the child lookups for reuse.
            if (convertView == null) {
                convertView = View.inflate(mContext, R.layout.hub_sos_item, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceName_tv = (TextView) convertView.findViewById(com.module.wdb80.R.id.deviceName_tv);
                viewHolder.select_btn = (LinearLayout) convertView.findViewById(R.id.k1sos_lt);
                viewHolder.kisosSelect_iv = (ImageView) convertView.findViewById(R.id.kisosSelect_iv);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            Account selectedDevice = myHubDeviceList.get(position);
            if (selectedDevice == null) {
                selectedDevice = new Account();
            }
            final String deviceId = selectedDevice.getGid();
            // fall back to the default hub name when no nickname is set
            String nameStr = selectedDevice.getNickName();
            // For example, an untitled account whose gid passes isK1Device is shown with the
            // k1_name string; if neither check matches, the text is set to null.
            if (nameStr == null || nameStr.length() == 0) {
                if (SystemUtility.isK1Device(selectedDevice.getGid())) {
                    nameStr = getString(R.string.k1_name);
                } else if (SystemUtility.isK2Device(selectedDevice.getGid())) {
                    nameStr = getString(R.string.k2_name);
                }
            }
            viewHolder.deviceName_tv.setText(nameStr);

            // Because rows are recycled, the check mark must be set on both branches, or a reused
            // row would keep the previous row's mark.
            if (selectedDevice.getGid().equals(myHubSosDeviceId)) {
                viewHolder.kisosSelect_iv.setVisibility(View.VISIBLE);
                noAss_iv.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.kisosSelect_iv.setVisibility(View.INVISIBLE);
            }

            // A new listener is attached on every bind so that it captures this row's deviceId,
            // not the one from a recycled row.
            viewHolder.select_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myHubSosDeviceId = deviceId;
                    noAss_iv.setVisibility(View.INVISIBLE);
                    // Redrawing all rows moves the check mark, since every visible row compares
                    // its gid with the new selection.
                    adapter.notifyDataSetChanged();
                }
            });

            return convertView;
        }

        /**
         * Holds the child views of one inflated row, stored as the row's tag.
         */
        class ViewHolder {
            private TextView deviceName_tv;
            private LinearLayout select_btn;
            private ImageView kisosSelect_iv;
        }
    }
}
