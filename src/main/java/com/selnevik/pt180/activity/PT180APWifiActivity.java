/*
 * Hosts the Wi-Fi setup screen. onCreate registers with the shared event bus, inflates the layout
 * and places a SetupWiFiFragment in its content container, and onDestroy unregisters. Back key
 * presses go first to a listener installed through setOnBackClickListener, which decides the
 * result on its own.
 */
package com.selnevik.pt180.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.base.event.NetworkChangeEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.pt180.fragment.SetupWiFiFragment;
import com.selnevik.selnevik.R;

public class PT180APWifiActivity extends FragmentActivity {
    private FragmentManager fragmentManager;
    private OnBackClickListener onBackClickListener;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration here is paired with the unregister call in onDestroy, so the activity stays
        // on the bus only for its lifetime.
        EventBusFactory.getInstance().register(this);
        setContentView(R.layout.p70_ap_wifi_activity);
        fragmentManager = getSupportFragmentManager();
        initView();
    }
    private void initView(){
        SetupWiFiFragment setupWiFiFragment = new SetupWiFiFragment();
        // addToBackStack(null) records this replace as an unnamed back stack entry.
        fragmentManager.beginTransaction().replace(R.id.ip116s_ap_wifi_content, setupWiFiFragment, "LiveVideoFragmentTag").addToBackStack(null).commit();
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key is intercepted, and only when a listener is set; its return value is
        // returned as is, so super.onKeyDown is not reached for that key.
        if (keyCode == KeyEvent.KEYCODE_BACK){
            if (onBackClickListener != null){
                return onBackClickListener.onBack();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface OnBackClickListener{
        boolean onBack();
    }

    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

    public void onEvent(NetworkChangeEvent event){

    }
}
