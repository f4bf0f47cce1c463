package com.selnevik.db20.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.selnevik.db20.activity.DB20APWifiActivity;
import com.selnevik.selnevik.R;

/**
 * AP setup failure page, shown by DB20APWifiFragment when the phone never left the doorbell
 * hotspot before the time ran out (the doorbell did not take the Wi-Fi settings). Retry clears the
 * setup steps and starts the guide again; back or the back arrow leaves the setup.
 */
public class DB20APWifiFailFragment extends Fragment implements View.OnClickListener {

    private View view;
    private FragmentManager ftm;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.db20_ap_wifi_fail, null);
        ftm = getActivity().getSupportFragmentManager();
        TextView tips = (TextView) view.findViewById(R.id.db20_ap_wifi_fail_tv);
        tips.setText(com.module.base.R.string.db20_set_wifi_timeout);
        Button retry = (Button) view.findViewById(R.id.db20_ap_wifi_fail_retry_btn);
        retry.setText(com.module.base.R.string.db20_wifi_retry);
        retry.setOnClickListener(this);
        view.findViewById(R.id.db20_ap_wifi_fail_back).setOnClickListener(this);
        ((DB20APWifiActivity) getActivity()).setOnBackClickListener(new DB20APWifiActivity.OnBackClickListener() {
            @Override
            public boolean onBack() {
                leave();
                return true;
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.db20_ap_wifi_fail_retry_btn) {
            retry();
        } else if (id == R.id.db20_ap_wifi_fail_back) {
            leave();
        }
    }

    /**
     * Same restart as DB20APFailDealFragment: every queued step is popped, the guide's static
     * state is reset, and a fresh guide is shown.
     */
    private void retry() {
        int backStackEntryCount = ftm.getBackStackEntryCount();
        for (int i = 0; i < backStackEntryCount; i++) {
            ftm.popBackStack();
        }
        DB20APGuideFragment.AP = 0;
        DB20APGuideFragment.isSetAp = false;
        FragmentTransaction ft = ftm.beginTransaction();
        ft.replace(R.id.ip116s_ap_wifi_content, new DB20APGuideFragment());
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void leave() {
        DB20APGuideFragment.AP = 0;
        DB20APGuideFragment.isSetAp = false;
        getActivity().finish();
    }
}
