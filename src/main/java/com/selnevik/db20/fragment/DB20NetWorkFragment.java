/*
 * Builds the doorbell's network-settings screen inside the hosting activity. onCreateView inflates
 * the layout and stores the activity's support FragmentManager. It restyles the activity's shared
 * title bar and sends clicks from two rows and the title's back button to onClick. The Wi-Fi row
 * swaps in DB20WifiselectionFragment with a back-stack entry, the reconfiguration row starts
 * DB20APWifiActivity, and the back button pops the back stack. ftm must be set in onCreateView
 * before any click arrives, because onClick uses it.
 */
package com.selnevik.db20.fragment;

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

import com.base.utils.StatusBarUtils;
import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

/**
 * 门铃网络配置
 */
public class DB20NetWorkFragment extends DB20SettingBaseFragment implements View.OnClickListener {

    private static final Log LOG = Log.getLog();
    private RelativeLayout wifi_rl;
    private View view;
    private RelativeLayout reconfiguration_rl;
    private FragmentManager ftm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so the layout root's params are not resolved against
        // container. The view is kept in a field because initView looks up its rows on it.
        view = inflater.inflate(R.layout.db20_frag_network, null);
        // This is the activity's manager, not the child manager, so the replace and pop calls
        // below act on the activity's own back stack.
        ftm = getActivity().getSupportFragmentManager();
        hideMainBottom();
        showActionTitle();
        initActionTitle();
        initView();
        return view;
    }

    private void initActionTitle() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_f0f0f0);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 255255255);
        setActionTitle();
        // The title-bar views live in the activity's layout, not in this fragment's view, so they
        // are found through getActivity(). If they are absent, findViewById returns null and the
        // setters below throw.
        ImageButton myimagebtn = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        RelativeLayout background = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        background.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        myimagebtn.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        TextView mytext = (TextView) getActivity().findViewById(R.id.db20_action_menuAndback_leftName);
        mytext.setText(com.module.base.R.string.db20_networkconfiguration);
        mytext.setTextColor(getResources().getColor(R.color.color_1C2229));
        mytext.setVisibility(View.VISIBLE);
        myimagebtn.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    private void initView() {
        wifi_rl = (RelativeLayout) view.findViewById(R.id.db20_wifi_rl);
        wifi_rl.setOnClickListener(this);
        reconfiguration_rl = (RelativeLayout) view.findViewById(R.id.db20_Reconfiguration_rl);
        reconfiguration_rl.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        // A transaction is begun for every click, but only the Wi-Fi case commits it. In the other
        // cases it is dropped uncommitted and has no effect.
        FragmentTransaction ft = ftm.beginTransaction();
        switch (v.getId()) {
            case R.id.db20_wifi_rl:
                ft.replace(R.id.db20_frame, new DB20WifiselectionFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                // The back-stack entry lets the title's back button (popBackStack) return to this
                // screen from the Wi-Fi selection.
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.db20_Reconfiguration_rl:
                hideMainBottom();
                startActivity(new Intent(getActivity(), DB20APWifiActivity.class));
                break;
            case R.id.db20_action_menuAndback:
                ftm.popBackStack();
                break;
        }
    }
}
