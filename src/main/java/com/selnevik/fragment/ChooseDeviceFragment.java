/*
 * Lists the user's accounts that have auth 0 and a gid other than "noDevices", and lets the user
 * tick any number of them by gid. Tapping a row's check icon adds or removes its gid in
 * selectShareDeviceList, redraws the tick and switches the next arrow between two images by
 * whether anything is ticked. With at least one gid ticked, the next button hands the list to
 * mApp.addShareDeviceList and swaps in AcessSettingFragment on the back stack. The adapter reads
 * MyList and the selection list live, so both must stay in step with what the rows show.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.Account;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class ChooseDeviceFragment extends SelnevikBaseFragment implements View.OnClickListener{

    private static final Log LOG = Log.getLog();
    private View view;
    private ListView shareDeviceList;
    /**
     * Filtered rows that back the adapter; it is rebuilt from scratch each time initData runs.
     */
    private ArrayList<Account> MyList = new ArrayList<Account>();//data of listview
    /**
     * Holds each ticked gid once, because a tap either adds a missing gid or removes a present
     * one. It is a field, so ticks made before going forward are still here when this fragment's
     * view is rebuilt.
     */
    private List<String> selectShareDeviceList = new ArrayList<String>();
    private ImageView choose_device_next_btn;
    private FragmentManager ftm;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_choose_device, null);
        // The activity's fragment manager, kept for the transaction opened by the next button.
        ftm = getActivity().getSupportFragmentManager();

        initActionTitle();
        // initView must run before initData, because initData sets the adapter on the ListView
        // found here.
        initView();
        initData();
        return view;
    }

    private void initData() {
        MyList.clear();
        accountsList = MainApplication.AccountManager.getAccountList();
        for(int i = 0;i<accountsList.size();i++) {
            int auth = accountsList.get(i).getAuth();
            String gID = accountsList.get(i).getGid();
            // Only accounts with auth 0 and a real gid are offered. An account with auth 1, or one
            // whose gid is "noDevices", is skipped.
            if (auth == 0 && !gID.equals("noDevices")) {
                MyList.add(accountsList.get(i));
            }
        }

        // With no matching accounts, no adapter is set and the list stays empty.
        if (MyList != null && MyList.size() > 0) {
            shareDeviceList.setAdapter(new myAdapter());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // init the views
    private void initView() {
        shareDeviceList = (ListView) view.findViewById(R.id.choose_device_listView);
        choose_device_next_btn = (ImageView) view.findViewById(R.id.choose_device_next_btn);
        choose_device_next_btn.setOnClickListener(this);
    }

    private void initActionTitle() {
        RelativeLayout smaons_action_title = (RelativeLayout) getActivity().findViewById(R.id.smaons_action_title);
        smaons_action_title.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));

        ImageView titleBack_iv = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
        titleBack_iv.setImageResource(R.drawable.superapp_home_black_back);

        TextView titleName_tv = (TextView) getActivity().findViewById(R.id.titleName_tv);
        titleName_tv.setTextColor(getResources().getColor(R.color.color_1C2229));
        titleName_tv.setText(R.string.selnevik_share_choose_device);

        // The back icon is routed to this fragment's onClick and handled under the titleBack_iv
        // case.
        titleBack_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_device_next_btn:
                // With nothing ticked the next button does nothing.
                if (selectShareDeviceList != null && selectShareDeviceList.size() > 0) {
                    // The application field then refers to this same list object, so any later
                    // toggle here also changes what the next screen sees.
                    mApp.addShareDeviceList = selectShareDeviceList;
                    AcessSettingFragment fragment = new AcessSettingFragment();
                    FragmentTransaction ft = ftm.beginTransaction();
                    ft.replace(R.id.content_frame, fragment);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // Adding to the back stack lets back return to this screen, which rebuilds its
                    // view and list.
                    ft.addToBackStack(null);
                    ft.commit();
                }
                break;
            case R.id.titleBack_iv:
                onBack();
                break;
            default:
                break;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onBack() {
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    class myAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MyList.size();
        }

        @Override
        public Object getItem(int i) {
            return MyList.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are recycled through a ViewHolder stored as the view tag, so each bind must set
         * every view it shows.
         */
        @Override
        public View getView(int i, View view, ViewGroup parent) {
            ViewHolder holder;
            if (view == null) {
                holder = new ViewHolder();
                view = LayoutInflater.from(getActivity()).inflate(R.layout.share_choose_device_itme, null);
                holder.deviceIcon = (ImageView) view.findViewById(R.id.device_icon);
                holder.selectDeviceIcon = (ImageView) view.findViewById(R.id.select_device_icon);
                holder.deviceName = (TextView) view.findViewById(R.id.deviceName);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            Account account = MyList.get(i);
            final String gid = account.getGid();
            String nickName = account.getNickName();
            String model = account.getModel();

            // The first device family that matches the gid sets the icon and default name; a
            // non-empty nickname then replaces that name.
            if (SystemUtility.isPT180HDevice(gid) || SystemUtility.isPT180Device(gid)) {
                holder.deviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.pt180_ic_devicelsit_ufo));
                holder.deviceName.setText(getString(R.string.pt180_name));
            } else if (SystemUtility.isK1Device(gid)) {
                holder.deviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.selnevik_ic_devicelsit_kone));
                holder.deviceName.setText(getString(R.string.k1_name));
            } else if (SystemUtility.isK2Device(gid)) {
                holder.deviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.selnevik_ic_devicelsit_kone));
                holder.deviceName.setText(getString(R.string.k2_name));
            } else if (SystemUtility.isDB20Device(gid)) {
                holder.deviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.db20_ic_devicelist));
                holder.deviceName.setText(getString(R.string.db20_name));
            } else if (SystemUtility.isDB30Device(gid)) {
                holder.deviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.choose_share_db30));
                holder.deviceName.setText(getString(R.string.db30_add_device));
            }
            if (nickName != null && nickName.length() != 0) {
                holder.deviceName.setText(nickName);
            }
            // The tick is redrawn from the selection list on every bind, so a recycled row shows
            // its own gid's state and not the previous row's.
            holder.selectDeviceIcon.setImageDrawable(getResources().getDrawable(selectShareDeviceList.contains(gid)
                    ? R.drawable.superapp_sidebar_check02 : R.drawable.superapp_sidebar_check01));
            // A new listener is set on each bind and holds this row's gid and holder, so a tap
            // always toggles the gid currently shown.
            holder.selectDeviceIcon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!selectShareDeviceList.contains(gid)) {
                        selectShareDeviceList.add(gid);
                        holder.selectDeviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.superapp_sidebar_check02));
                    } else {
                        selectShareDeviceList.remove(gid);
                        holder.selectDeviceIcon.setImageDrawable(getResources().getDrawable(R.drawable.superapp_sidebar_check01));
                    }

                    // The next arrow image tracks whether the selection is empty, matching the
                    // rule that next only acts when something is ticked.
                    if (selectShareDeviceList != null && selectShareDeviceList.size() > 0) {
                        choose_device_next_btn.setImageDrawable(getResources().getDrawable(R.drawable.superapp_share_black_next));
                    } else {
                        choose_device_next_btn.setImageDrawable(getResources().getDrawable(R.drawable.share_next_arrow01));
                    }
                }
            });
            return view;
        }

        class ViewHolder {
            private ImageView deviceIcon, selectDeviceIcon;
            private TextView deviceName;
        }
    }
}
