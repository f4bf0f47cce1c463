/*
 * Hosts the access-point Wi-Fi setup screen. onCreate subscribes to the shared EventBus, inflates
 * the layout and puts a DB20APGuideFragment into the content container, and onDestroy
 * unsubscribes. A fragment can register an OnBackClickListener to take over the hardware back key.
 */
package com.selnevik.db20.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.view.KeyEvent;

import com.base.event.NetworkChangeEvent;
import com.base.utils.EventBusFactory;
import com.selnevik.db20.fragment.DB20APGuideFragment;
import com.selnevik.selnevik.R;

public class DB20APWifiActivity extends FragmentActivity {
    private FragmentManager fragmentManager;
    /**
     * Optional; while null, the back key gets the activity's default handling.
     */
    private OnBackClickListener onBackClickListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBusFactory.getInstance().register(this);
        this.setContentView(R.layout.p70_ap_wifi_activity);
        fragmentManager = getSupportFragmentManager();
        initView();
    }

    private void initView() {
        DB20APGuideFragment DB20APGuideFragment;
        DB20APGuideFragment = new DB20APGuideFragment();
        // replace swaps out whatever the container held, and addToBackStack records the
        // transaction so default back handling can reverse it.
        fragmentManager
                .beginTransaction()
                .replace(R.id.ip116s_ap_wifi_content, DB20APGuideFragment, "LiveVideoFragmentTag").addToBackStack(null)
                .commit();
    }

    public void onEvent(NetworkChangeEvent event) {
        // No handling; keeps this activity a valid EventBus subscriber.
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With a listener set, super.onKeyDown is not called, so the default back action does
            // not run even when the listener returns false.
            if (onBackClickListener != null) {
                return onBackClickListener.onBack();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    public interface OnBackClickListener {
        public boolean onBack();
    }

    /**
     * Replaces any earlier listener; passing null restores default back handling.
     */
    public void setOnBackClickListener(OnBackClickListener onBackClickListener) {
        this.onBackClickListener = onBackClickListener;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBusFactory.getInstance().unregister(this);
    }

}
