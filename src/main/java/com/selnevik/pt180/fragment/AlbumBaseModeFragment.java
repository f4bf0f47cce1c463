/*
 * Gives PT180BaseFragment subclasses a base that creates no content view (onCreateView returns
 * null) and an inflated action bar title view. A back press asks the hosting PT180MainActivity to
 * start fragment 2 and reports the key as consumed.
 */
package com.selnevik.pt180.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.module.cloud.R;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.utils.Log;

public class AlbumBaseModeFragment extends PT180BaseFragment {
    private static final com.selnevik.utils.Log LOG = com.selnevik.utils.Log.getLog();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return null;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    protected View initActionbar() {
        // Inflated with a null root, so the caller must attach the returned view itself.
        return getActivity().getLayoutInflater().inflate(R.layout.selnevik_action_bartitle, null);
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onBack() {

        ((PT180MainActivity) getActivity()).startFragment(2);
        return true;
    }
}
