/*
 * Lets the user pick which hub account serves as the SOS hub for the current device `gid`, or pick
 * none. The candidates are accounts whose gid passes `isK1Device` or `isK2Device`. The chosen hub
 * gid, `myHubSosDeviceId`, is loaded from the cache in `onCreate` and changed by taps on a list
 * row or on the "none" row. It is written back only when the back button is pressed. The adapter
 * marks the row whose gid equals the selection and hides the "none" mark.
 */
package com.selnevik.db20.fragment;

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
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.ArrayList;
import java.util.List;

public class DB20HubSosFragment extends DB20SettingBaseFragment {
    private static final Log LOG = Log.getLog();
    private View view;
    private ListView hubSOSDeviceListView;
    private mAdapter adapter;
    private FragmentManager ftm;
    /**
     * Filled once in `onCreate` from the account list and not refreshed while the screen is open.
     */
    private List<Account> myHubDeviceList = new ArrayList<Account>();
    /**
     * An empty string means no SOS hub. Pressing back stores it as is, which clears a saved
     * choice.
     */
    private String myHubSosDeviceId = "";
    private ImageView noAss_iv;
    /**
     * Current device id, used as the cache key for its SOS hub.
     */
    private String gid;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The raw list is cast to `Account` element by element; a non-`Account` element would
        // throw `ClassCastException`.
        List accountList = MainApplication.AccountManager.getAccountList();
        if (accountList != null && accountList.size() > 0) {
            for (int i = 0; i < accountList.size(); i++) {
                String gid = ((Account) accountList.get(i)).getGid();
                if (SystemUtility.isK2Device(gid) || SystemUtility.isK1Device(gid)) {
                    myHubDeviceList.add((Account) accountList.get(i));
                }
            }
        }

        gid = getCache().getGid();
        String hobSos = mApp.getCache().getHobSos(gid);
        // A null or empty cached value leaves the selection empty.
        if (hobSos != null && hobSos.length() != 0) {
            myHubSosDeviceId = hobSos;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.pt180h_set_hub_sos, null);
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        hideMainBottom();
        initView();
        return view;
    }

    private void initActionTitle() {
        setActionTitle();
        RelativeLayout actionRel = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        actionRel.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));

        ImageButton backAndMenu = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        TextView showName = (TextView) getActivity().findViewById(R.id.db20_action_menuAndback_leftName);
        showName.setText(R.string.pt180_set_sos);
        showName.setTextColor(getResources().getColor(R.color.color_1C2229));
        // The title gets this listener too, but `onClick` handles only the back button id, so
        // tapping the title does nothing.
        showName.setOnClickListener(this);
        showName.setVisibility(View.VISIBLE);

        backAndMenu.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        backAndMenu.setOnClickListener(this);
        showName.setVisibility(View.VISIBLE);
    }

    private void initView() {
        LinearLayout nok1Sos_lt = (LinearLayout) view.findViewById(R.id.nok1sos_lt);
        noAss_iv = (ImageView) view.findViewById(R.id.noAss_iv);
        hubSOSDeviceListView = (ListView) view.findViewById(R.id.hubSOSDeviceList);
        adapter = new mAdapter();
        hubSOSDeviceListView.setAdapter(adapter);
        // With a non-empty selection the "none" mark keeps its layout visibility until a matching
        // row is drawn and hides it.
        if (myHubSosDeviceId.equals("")) {
            noAss_iv.setVisibility(View.VISIBLE);
        }

        // The "none" row clears the selection. The redraw then removes every row's check mark.
        nok1Sos_lt.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                myHubSosDeviceId = "";
                noAss_iv.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.db20_action_menuAndback:
                // The selection is saved to the cache only here; leaving the screen any other way
                // discards changes.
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
     * Reads `myHubDeviceList` and `myHubSosDeviceId` from the fragment directly, so each
     * `notifyDataSetChanged` redraws against the current selection.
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
            return position;
        }

        @Override
        public View getView(int i, View view, final ViewGroup viewGroup) {
            ViewHolder viewHolder;

            // New row views get a `ViewHolder` in their tag; recycled views reuse it, avoiding
            // repeated `findViewById` calls.
            if (view == null) {
                view = View.inflate(mContext,
                        R.layout.hub_sos_item, null);
                viewHolder = new ViewHolder();
                viewHolder.deviceName_tv = (TextView) view.findViewById(com.module.wdb80.R.id.deviceName_tv);
                viewHolder.select_btn = (LinearLayout) view.findViewById(R.id.k1sos_lt);
                viewHolder.kisosSelect_iv = (ImageView) view.findViewById(R.id.kisosSelect_iv);
                view.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) view.getTag();
            }

            Account account = myHubDeviceList.get(i);
            // A null list entry is drawn with a fresh `Account`.
            if (account == null) {
                account = new Account();
            }
            final String deviceId = account.getGid();

            String deviceName = account.getNickName();
            // An empty nickname falls back to the K1 or K2 default name. If neither check matches,
            // the name stays null or empty.
            if (deviceName == null || deviceName.length() == 0) {
                if (SystemUtility.isK1Device(account.getGid())) {
                    deviceName = getString(R.string.k1_name);
                } else if (SystemUtility.isK2Device(account.getGid())) {
                    deviceName = getString(R.string.k2_name);
                }
            }


            viewHolder.deviceName_tv.setText(deviceName);

            // Example: with selection "A", the row whose gid is "A" shows its check and hides the
            // "none" mark; every other row hides its check.
            if (account.getGid().equals(myHubSosDeviceId)) {
                viewHolder.kisosSelect_iv.setVisibility(View.VISIBLE);
                noAss_iv.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.kisosSelect_iv.setVisibility(View.INVISIBLE);
            }
            // The listener is set on every bind, so a recycled row captures its current `deviceId`
            // and not the one from its previous position.
            viewHolder.select_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    myHubSosDeviceId = deviceId;
                    noAss_iv.setVisibility(View.INVISIBLE);
                    adapter.notifyDataSetChanged();
                }
            });
            return view;
        }

        class ViewHolder {
            private TextView deviceName_tv;
            private ImageView kisosSelect_iv;
            private LinearLayout select_btn;
        }
    }
}
