/*
 * Hosts AddSharingFragment in the shared main layout and publishes this screen through the static
 * context fields of this class and SystemUtility, so other code can reach it. onDestroy undoes
 * that only when a field still holds this instance, so a newer screen that overwrote it keeps its
 * reference. SystemUtility falls back to the application object.
 */
package com.selnevik.activity;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.RelativeLayout;

import com.base.data.Cache;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.fragment.AddSharingFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class ShareAddSharingActivity extends FragmentActivity implements View.OnClickListener {
    private static final Log LOG = Log.getLog();

    protected MainApplication mApp;
    private FragmentManager fragmentManager;
    /**
     * Static reference to the live instance; it is set in onCreate and cleared in onDestroy only
     * if unchanged.
     */
    public static Context context;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selnevik_activity_main);
        if (mApp == null) {
            mApp = (MainApplication) getApplication();
        }
        ShareAddSharingActivity.context = this;
        SystemUtility.context = this;

        fragmentManager = getSupportFragmentManager();
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores it, and replacing it again would discard the restored one.
        if (savedInstanceState == null) {
            AddSharingFragment addSharingFragment = new AddSharingFragment();
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragmentTransaction.replace(R.id.content_frame,addSharingFragment, "DevicesListFragmentTag");
            fragmentTransaction.commit();
        }
        initView();
    }

    private void initView() {
        RelativeLayout v = (RelativeLayout) findViewById(R.id.smaons_action_title);
        v.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Delegates to the application's cache; mApp is assigned in onCreate, so this must not be
     * called before then.
     */
    public final Cache getCache() {
        return mApp.getCache();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (ShareAddSharingActivity.context == this) {
            ShareAddSharingActivity.context = null;
        }
        if (SystemUtility.context == this) {
            SystemUtility.context = mApp;
        }
    }
}
