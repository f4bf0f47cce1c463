/*
 * Runs the network-configuration menu with two rows. The Wi-Fi row pushes SetWiFISelectionFragment
 * onto the back stack over content_frame. The reconfiguration row leaves for PT180APWifiActivity.
 * The shared title bar's back arrow pops back to the previous screen.
 */
package com.selnevik.pt180.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.pt180.activity.PT180APWifiActivity;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class SetNetConfigurationFragment extends SettingBaseFragment implements
        View.OnClickListener {
    private final static Log LOG = Log.getLog();
    private RelativeLayout wifi_rl;
    private FragmentManager ftm;
    private RelativeLayout reconfiguration_rl;

    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated with no parent. ftm is the activity's fragment manager, used both for pushing
        // the Wi-Fi screen and for popping back.
        view = inflater.inflate(R.layout.pt180_fragment_network_configuration, null);
        ftm = getActivity().getSupportFragmentManager();
        showActionTitle();
        hideMainBottom();
        initActionTitle();
        initView();
        return view;
    }

    /**
     * Sets up the activity's shared title bar: its background color, the menu name text and the
     * back arrow image. Both the name and the arrow send clicks to this fragment's onClick.
     */
    private void initActionTitle() {
        setActionTitle();
        RelativeLayout relativeLayout = (RelativeLayout) getActivity()
                .findViewById(com.module.cloud.R.id.action_title_background);
        relativeLayout.setBackgroundColor(getResources().getColor(
                R.color.color_f0f0f0));
        ImageButton back = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);
        TextView menuName = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback_leftName);
        menuName.setTextColor(getResources().getColor(
                R.color.color_1C2229));
        menuName.setOnClickListener(this);
        menuName.setVisibility(View.VISIBLE);
        back.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        back.setOnClickListener(this);
        menuName.setText(com.module.base.R.string.pt180_set_configuration);
        back.setVisibility(View.VISIBLE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        wifi_rl = (RelativeLayout) view.findViewById(R.id.wifi_rl);
        wifi_rl.setOnClickListener(this);
        reconfiguration_rl = (RelativeLayout) view
                .findViewById(R.id.Reconfiguration_rl);
        reconfiguration_rl.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();

    }

    @Override
    public void onClick(View v) {
        // Begun on every click but committed only in the Wi-Fi case; the other branches leave it
        // uncommitted, so it has no effect.
        FragmentTransaction transaction = ftm.beginTransaction();
        int i = v.getId();
        switch (i) {
            case R.id.wifi_rl:
                transaction.replace(R.id.content_frame,
                        new SetWiFISelectionFragment());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                // Putting the transaction on the back stack lets a later popBackStack return to
                // this menu.
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.Reconfiguration_rl:
                // The flag on the shared application object is set before the activity starts, so
                // it is already true for any code run by the launch. This screen never clears it.
                mApp.isSetWifiFromSetting = true;
                Intent reconfiguration = new Intent(getActivity(),
                        PT180APWifiActivity.class);
                startActivity(reconfiguration);
                break;
            case com.module.cloud.R.id.action_menuAndback:
                ftm.popBackStack();
                break;
            default:
                break;
        }

    }

}
