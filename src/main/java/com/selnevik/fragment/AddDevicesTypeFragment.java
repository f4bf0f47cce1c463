/*
 * Shows a device-type chooser and starts the setup flow for the picked type. The PT180 and DB20
 * rows launch their AP Wi-Fi activities and the db30 row launches AddDeviceActivity. The k1 and k2
 * rows both open K1DistributionNetworkFragment in content_frame, differing only in the
 * "deviceMode" argument. The fragment is on the event bus from onCreate to onDestroy, and a
 * DB20WifiSetEvent in that span replaces the screen with DevicesListFragment. Static isAddDB20 is
 * set on a DB20 tap and cleared on destroy, and onResume pops this screen whenever FGI reports the
 * AP Wi-Fi flag.
 */
package com.selnevik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.event.DB20WifiSetEvent;
import com.base.utils.EventBusFactory;
import com.base.utils.FGI;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.k1.fragment.K1DistributionNetworkFragment;
import com.selnevik.pt180.activity.PT180APWifiActivity;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;
import com.belrazo.activity.AddDeviceActivity;

public class AddDevicesTypeFragment extends DeviceBaseFragment {
    private static final Log LOG = Log.getLog();
    private View view;
    private LinearLayout add_pt180_device_rl, add_k1_device_rl, add_k2_device_rl,
            add_db20_device_rl;
    private Button addBtn;
    /**
     * The activity's support manager, set in onCreateView; onResume, onClick, the back arrow and
     * the event handler all use it, so none of them may run before the view is created.
     */
    private FragmentManager ftm;
    /**
     * Public and static, so other classes can read it; it is true from a DB20 row tap until this
     * fragment is destroyed.
     */
    public static boolean isAddDB20 = false;
    private RelativeLayout long_click_rl;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered for the fragment's whole life, not just while visible, so events still arrive
        // when this screen is on the back stack or another activity is in front.
        EventBusFactory.getInstance().register(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_fragment_add_devicestype,
                null);
        ftm = getActivity().getSupportFragmentManager();
        initView();
        // The title is only shown here; its colours and text are set in onResume, so they are
        // reapplied each time the screen returns.
        showActionTitle();
        return view;
    }

    private void initActionTitle() {

        RelativeLayout smaons_action_title = (RelativeLayout) getActivity()
                .findViewById(R.id.smaons_action_title);
        smaons_action_title.setBackgroundColor(getResources()
                .getColor(R.color.color_f0f0f0));
        ImageView backImage = (ImageView) getActivity().findViewById(
                R.id.titleBack_iv);
        backImage.setImageResource(R.drawable.ic_new_home_arr);
        TextView textView = (TextView) getActivity().findViewById(
                R.id.titleName_tv);
        textView.setText(com.module.base.R.string.selnevik_main_add_device);
        textView.setTextColor(getResources().getColor(
                R.color.color_1C2229));
        textView.setVisibility(View.VISIBLE);

        backImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ftm.popBackStack();
            }
        });
    }

    private void initView() {
        add_pt180_device_rl = (LinearLayout) view
                .findViewById(R.id.add_pt180_device_rl);
        add_db20_device_rl = (LinearLayout) view
                .findViewById(R.id.add_db20_device_rl);
        add_k1_device_rl = (LinearLayout) view
                .findViewById(R.id.add_k1_device_rl);
        add_k2_device_rl = (LinearLayout) view
                .findViewById(R.id.add_k2_device_rl);
        add_k2_device_rl.setOnClickListener(this);
        add_k1_device_rl.setOnClickListener(this);
        add_pt180_device_rl.setOnClickListener(this);
        add_db20_device_rl.setOnClickListener(this);

        long_click_rl = (RelativeLayout) view.findViewById(R.id.long_click);

        // Kept as a local because only its click matters; onClick recognises it by its id.
        LinearLayout add_db30_device_rl = (LinearLayout) view.findViewById(R.id.add_db30_device_rl);
        add_db30_device_rl.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        showActionTitle();
        initActionTitle();

        // When the flag is set, the top back-stack entry is popped and the flag is reset, so a
        // later resume does not pop a second time.
        Boolean flag = Boolean.valueOf(FGI.INSTANCE.getApWifiFlag());
        if (flag) {
            ftm.popBackStack();
            FGI.INSTANCE.setApWifi(false);
        }
    }

    @Override
    public void onClick(View v) {
        // Begun on every click, but only the k1 and k2 cases use and commit it.
        FragmentTransaction ft = ftm.beginTransaction();
        switch (v.getId()) {
            case R.id.add_pt180_device_rl:
                // Cleared before the PT180, k1 and k2 paths; the db20 and db30 paths leave it as
                // it is.
                mApp.isSetWifiFromSetting = false;
                {
                    Intent intent = new Intent(getActivity(), PT180APWifiActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.add_db30_device_rl:
                startActivity(new Intent(getActivity(), AddDeviceActivity.class));
                break;
            case R.id.add_db20_device_rl:
                // Set before the activity starts so that it is already true when
                // DB20APWifiActivity runs.
                isAddDB20 = true;
                startActivity(new Intent(getActivity(), DB20APWifiActivity.class));
                break;
            case R.id.add_k2_device_rl:
                // Hidden before the swap; when this screen comes back, onResume calls
                // showActionTitle and initActionTitle again.
                hideActionTitle();
                mApp.isSetWifiFromSetting = false;
                K1DistributionNetworkFragment k2DistFragment = new K1DistributionNetworkFragment();
                Bundle k2bundle = new Bundle();
                // Only this value separates the two paths: the k2 row passes "k2", the k1 row
                // "k1", to the same fragment class.
                k2bundle.putString("deviceMode", "k2");
                k2DistFragment.setArguments(k2bundle);
                ft.replace(R.id.content_frame,
                        k2DistFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.add_k1_device_rl:
                hideActionTitle();
                mApp.isSetWifiFromSetting = false;
                K1DistributionNetworkFragment distFragment = new K1DistributionNetworkFragment();
                Bundle kbundle = new Bundle();
                kbundle.putString("deviceMode", "k1");
                distFragment.setArguments(kbundle);
                ft.replace(R.id.content_frame,
                        distFragment);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            default:
                break;
        }
    }

    /**
     * Triggered by a DB20WifiSetEvent posted on the event bus. commitAllowingStateLoss is used
     * because the event can come while the activity's state is already saved, for example when
     * DB20APWifiActivity is in front, where plain commit would throw.
     */
    public void onEventMainThread(DB20WifiSetEvent event) {

        DevicesListFragment devicesListFragment = new DevicesListFragment();
        FragmentTransaction ft = ftm.beginTransaction();
        ft.replace(R.id.content_frame,
                devicesListFragment);

        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commitAllowingStateLoss();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Resets the shared DB20 flag and leaves the event bus, ending the registration made in
        // onCreate.
        isAddDB20 = false;
        EventBusFactory.getInstance().unregister(this);
    }

}
