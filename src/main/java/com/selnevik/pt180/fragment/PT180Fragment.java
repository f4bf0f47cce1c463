package com.selnevik.pt180.fragment;

import android.support.v4.app.Fragment;

import com.selnevik.activity.PT180MainActivity;
import com.selnevik.contract.OnFragmentBackListener;

/**
 * Root of the PT180 screens. The screen that comes to the front (resumed, or shown again after
 * being hidden) becomes the back listener of PT180MainActivity, so the back key reaches its
 * onBack(). The default onBack() does not consume the key.
 */
public class PT180Fragment extends Fragment implements OnFragmentBackListener {

    @Override
    public void onResume() {
        super.onResume();
        registerBackListener();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            registerBackListener();
        }
    }

    private void registerBackListener() {
        if (getActivity() instanceof PT180MainActivity) {
            ((PT180MainActivity) getActivity()).setOnFragmentBackListener(this);
        }
    }

    @Override
    public boolean onBack() {
        return false;
    }
}
