/*
 * Screen shown after Wi-Fi setup succeeds. It picks the K1 or K2 success text from the
 * "deviceMode" argument. Its start button posts a delayed device-list event with the cached
 * credentials, then either finishes the activity or shows the device list.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.base.event.GetDeviceList;
import com.base.utils.EventBusFactory;
import com.selnevik.fragment.DeviceBaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class k1WifiSuccessfullyFragment extends DeviceBaseFragment {
    private static final Log LOG = Log.getLog();
    private Button start;
    private View view;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.k1_fragment_setwifisuccessfully,null);
        Bundle arguments = this.getArguments();
        // Arguments must be set; a null deviceMode, or any value other than "k1", shows the K2
        // text.
        String deviceMode = arguments.getString("deviceMode");
        start = (Button) view.findViewById(R.id.star_tbtn);
        start.setOnClickListener(this);
        TextView successfullyTv = (TextView) view.findViewById(R.id.successfully_tv);
        if (deviceMode != null && deviceMode.equals("k1")) {
            successfullyTv.setText(getString(R.string.k1_network_wifi_successfully));
        } else {
            successfullyTv.setText(getString(R.string.k2_network_wifi_successfully));
        }
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.star_tbtn:
                String username = mApp.getCache().getUsername();
                String password = mApp.getCache().getPassword();
                // The GetDeviceList event carries the cached username and password and is queued
                // through postDelayed with 200 before the screen changes.
                EventBusFactory.getInstance().postDelayed(
                        new GetDeviceList(getActivity(), username, password), 200);
                // When setup was started from settings the whole activity is closed; otherwise
                // this fragment is replaced by the device list.
                if (mApp.isSetWifiFromSetting) {
                    getActivity().finish();
                } else {
                    startDevicesListFragment();
                }
                break;
            default:
                break;
        }
    }
}
