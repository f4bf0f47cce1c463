/*
 * Base for screens that need the application object and a custom action bar. onCreate caches the
 * host's MainApplication in mApp, and setActionTitle replaces the platform action bar's contents
 * with the selnevik_action_bartitle layout, stretched full size and centred. Subclasses also
 * inherit the auth request code and token key constants, a click handler that does nothing, and
 * pass-through onResume and onDestroy.
 */
package com.selnevik.k1.fragment;

import android.app.ActionBar;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;

import com.module.cloud.R;
import com.selnevik.MainApplication;
import com.selnevik.utils.Log;

public class K1NestBaseFragment extends K1BaseFragment implements
        View.OnClickListener {
    private static final Log LOG = Log.getLog();
    
    protected static final int AUTH_TOKEN_REQUEST_CODE = 123;
    protected static final String ACCESS_TOKEN_KEY = "access_token_key";
    
    /**
     * Assigned in onCreate only while null, so it keeps the first application instance seen by
     * this fragment object.
     */
    protected MainApplication mApp;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (mApp == null) {
            mApp = (MainApplication) getActivity().getApplication();
        }
    }
    @Override
    public void onClick(View v) {

    }
    @Override
    public void onResume() {
        super.onResume();
    }
    @Override
    protected void setActionTitle() {
        ActionBar.LayoutParams layout = new ActionBar.LayoutParams(
                ActionBar.LayoutParams.MATCH_PARENT,
                ActionBar.LayoutParams.MATCH_PARENT, Gravity.CENTER);
        View actionTitleView = getActivity().getLayoutInflater().inflate(
                R.layout.selnevik_action_bartitle, null);
        getActivity().getActionBar().setCustomView(actionTitleView, layout);
        getActivity().getActionBar().setDisplayShowHomeEnabled(false);
        getActivity().getActionBar().setDisplayShowTitleEnabled(false);
        getActivity().getActionBar().setDisplayOptions(
                ActionBar.DISPLAY_SHOW_CUSTOM);
        getActivity().getActionBar().setDisplayShowCustomEnabled(true);
    }
    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    
    
}
