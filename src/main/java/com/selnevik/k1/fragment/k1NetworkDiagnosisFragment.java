/*
 * Settings screen for the device's network with two rows: Wi-Fi selection and network
 * reconfiguration. onCreateView inflates the layout, wires both rows and the shared title bar's
 * back button to onClick, and restyles that title bar. onClick either replaces the content frame
 * with the chosen screen on the back stack or pops back.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.SystemUtility;
import com.selnevik.selnevik.R;

public class k1NetworkDiagnosisFragment extends k1SettingBaseFragment implements View.OnClickListener{

    private View view;
    private RelativeLayout network_rl,reconguration_rl;

    private RelativeLayout mTitlt_rl;
    private ImageButton actionBack;
    private TextView menuLeftName;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view=inflater.inflate(R.layout.k1_fragment_set_network,null);
        itinView();
        initActionTitle();
        showActionTitle();
        return view;
    }
    private  void initActionTitle(){
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        // The title bar views live in the activity, not in this layout, so they are found through
        // getActivity(). The background, title colour and back icon are then set for this screen.
        mTitlt_rl.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        actionBack=(ImageButton)getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView textCenter=(TextView)getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        textCenter.setVisibility(View.VISIBLE);
        textCenter.setTextColor(getResources().getColor(R.color.color_1C2229));
        textCenter.setText(com.module.base.R.string.k1_set_others_network);
        actionBack.setImageResource(R.drawable.k1_settings_black_back);
        actionBack.setOnClickListener(this);
        ImageButton actionRight=(ImageButton)getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        // The right-hand title button is hidden, and no listener is set on it here.
        actionRight.setVisibility(View.GONE);

    }
    private void itinView(){
        network_rl=(RelativeLayout)view.findViewById(R.id.wifi_selection);
        network_rl.setOnClickListener(this);
        reconguration_rl=(RelativeLayout)view.findViewById(R.id.reconfiguration);
        reconguration_rl.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // A transaction is begun on every click but committed only in the two row cases. The back
        // case pops the back stack instead.
        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
        switch (v.getId()){
            case com.module.cloud.R.id.action_menuAndback:
                getFragmentManager().popBackStack();
                break;
            case R.id.wifi_selection:
                // Both rows put the new screen on the back stack, so back returns here.
                fragmentTransaction.replace(R.id.content_frame,new k1SetWiFISelectionFragment());
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;
            case R.id.reconfiguration:
                // Sets the app-wide isSetWifiFromSetting flag before the screen opens. Nothing
                // here clears it.
                mApp.isSetWifiFromSetting=true;
                K1DistributionNetworkFragment k1DistributionNetworkFragment=new K1DistributionNetworkFragment();
                Bundle bundle=new Bundle();
                // deviceMode is "k1" when SystemUtility.isK1Device accepts the current gid, and
                // "k2" for any other gid.
                bundle.putString("deviceMode", SystemUtility.isK1Device(mApp.getCache().getGid()) ? "k1" : "k2");
                k1DistributionNetworkFragment.setArguments(bundle);
                fragmentTransaction.replace(R.id.content_frame,k1DistributionNetworkFragment);
                fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                fragmentTransaction.addToBackStack(null);
                fragmentTransaction.commit();
                break;

        }
    }
}
