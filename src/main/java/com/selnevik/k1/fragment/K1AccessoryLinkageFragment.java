/*
 * Shows the list of accessory linkages (K1Assoc trigger and responder pairs) and is the starting
 * point for adding or editing one. The list comes from k1MgerSensor: onResume calls
 * sendGetSmartAssocs and then redraws from the current list, and each K1AssocEvent from the event
 * bus redraws again. The fragment registers with the bus in onCreate and unregisters in onDestroy.
 * Navigation to K1AddAccessoryFragment goes through shared state (ACCESSSENSOR_CTRL_ID,
 * ACCESSSENSOR_AID and K1MainActivity's static access_sensor and access_ctrl), which that screen
 * reads while it builds its view.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.database.K1Assoc;
import com.base.event.EventMessage;
import com.base.event.K1AssocEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.activity.K1MainActivity;
import com.selnevik.k1.adapter.AccessoryLinkageAdapter;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

import java.util.List;

public class K1AccessoryLinkageFragment extends K1BaseFragment implements
        View.OnClickListener {

    private static final Log LOG = Log.getLog();

    /**
     * Filled in onCreateView; only widthPixels is used, passed once when the adapter is first
     * created.
     */
    private DisplayMetrics			dm;

    private View view;
    private ImageButton actionBack;
    private RelativeLayout mTitlt_rl;
    private FragmentManager ftm;

    private AccessoryLinkageAdapter adapter;
    private ListView accessoryList;

    /**
     * Replaced by a fresh read from k1MgerSensor on every updateView call.
     */
    private List<K1Assoc> mAssocList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration lets onEventMainThread receive K1AssocEvent; it is paired with the
        // unregister in onDestroy so a destroyed fragment gets no more events.
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.k1_fragment_accessory_linkage, null);
        initView();
        initActionTitle();
        // ftm and dm must be set here, before onResume, because onResume's updateView reads
        // dm.widthPixels when it creates the adapter.
        ftm = getActivity().getSupportFragmentManager();
        dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
        return view;
    }

    private void initActionTitle() {
        // The title bar views belong to the activity, not to this layout, so every screen here
        // finds them through getActivity() and sets their text, visibility and listeners again.
        showActionTitle();
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(
                com.module.cloud.R.id.action_title_background);

        actionBack = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);

        TextView actionText = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_center_title_name);
        actionText.setVisibility(View.VISIBLE);
        actionText.setText(com.module.base.R.string.k1_accessory_linkage_title);
        actionBack.setOnClickListener(this);

        ImageButton actionMenu = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image);
        actionMenu.setVisibility(View.VISIBLE);
        actionMenu.setImageResource(R.drawable.k1_accessory_linkage_addproduct);
        actionMenu.setOnClickListener(this);
    }

    private void initView() {
        accessoryList = (ListView) view.findViewById(R.id.list_accessory_linkage);
        // If the view is rebuilt while this instance still holds an adapter, the adapter is
        // attached to the new ListView so the old rows show before updateView runs.
        if (adapter != null) {
            accessoryList.setAdapter(adapter);
        }
    }

    @Override
    public void onClick(View v) {
        // The transaction is begun for every click but committed only in the add branch.
        FragmentTransaction transaction = ftm.beginTransaction();
        int id = v.getId();
        if (id == com.module.cloud.R.id.action_menuAndback) {
            onBack();
        } else if (id == com.module.cloud.R.id.action_right_right_image) {
            // Mode 0 with aid "0" and no selected sensor or controller makes
            // K1AddAccessoryFragment show only its add entry. Its onStop saves only in mode 2, so
            // nothing is sent from this path.
            ACCESSSENSOR_CTRL_ID = 0;
            ACCESSSENSOR_AID = "0";
            K1MainActivity.access_sensor = null;
            K1MainActivity.access_ctrl = null;
            transaction.replace(R.id.content_frame,
                    new K1AddAccessoryFragment());
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public boolean onBack() {
        // Back always returns to the "main" screen and reports the key as handled.
        startMainFragment("main");
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The request goes out first, and the list is drawn from whatever k1MgerSensor holds now;
        // newer data is drawn when a K1AssocEvent arrives.
        sendGetSmartAssocs();
        updateView();
    }

    private void updateView() {
        mAssocList = k1MgerSensor.getK1AssocList();
        // Nothing is created when the list is empty, but an existing adapter is still refreshed.
        if (mAssocList.size() > 0 || adapter != null) {
            // Example: the first resume reads 0 entries and creates nothing; a later event reads 3
            // entries, so the adapter is created with the screen width and attached.
            if (adapter == null) {
                adapter = new AccessoryLinkageAdapter(getActivity(), this,
                        dm.widthPixels, mAssocList);
                accessoryList.setAdapter(adapter);
            } else {
                adapter.updateData(mAssocList);
                adapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * The event's contents are not used; any K1AssocEvent just triggers a fresh read of the whole
     * list.
     */
    public void onEventMainThread(K1AssocEvent k1AssocEvent) {
        updateView();
    }

    @Override
    public void onEvent(EventMessage message) {

    }

    /**
     * Opens the editor in mode 2 for an existing linkage. The aid and the trigger and responder
     * objects are put in the shared fields; the editor's onStop later sends them back with this
     * aid.
     */
    public void startK1AddAccessoryFragment(K1Assoc k1Assoc) {
        FragmentTransaction transaction = ftm.beginTransaction();
        ACCESSSENSOR_CTRL_ID = 2;//trigger and responder
        ACCESSSENSOR_AID = k1Assoc.getAid();
        K1MainActivity.access_sensor = k1Assoc.getTrigger();
        K1MainActivity.access_ctrl = k1Assoc.getResponder();
        transaction.replace(R.id.content_frame, new K1AddAccessoryFragment());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Only sends the delete request; this method does not change mAssocList or the adapter itself.
     */
    public void delAccessoryLinkage(K1Assoc assoc){
       sendDelOneSmartAssoc(assoc);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }
}
