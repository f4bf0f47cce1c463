/*
 * Shows a static QR-code page: it inflates its layout and restyles the activity's title bar with a
 * gray background, a white back arrow and an empty title. The back arrow is the only control wired
 * up; it and onBack both pop the fragment back stack. onBack always reports the back key as
 * handled without calling the base class.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.selnevik.R;

/**
 * QR code of the cloud plan, with its tip text; a static page like the other upgrade screens.
 */
public class UpgradeCloudQRFragment extends SelnevikBaseFragment {

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_upgradecloudqr, null);
        initActionTitle();
        return view;
    }

    private void initActionTitle() {
        RelativeLayout login_selnevik = (RelativeLayout) getActivity().findViewById(R.id.smaons_action_title);
        // The background is set from a color resource, not a resolved color int.
        login_selnevik.setBackgroundResource(R.color.pt180_gray2);
        ImageView mBack = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
        mBack.setImageResource(R.drawable.superapp_sidebar_white_back);
        TextView title_name = (TextView) getActivity().findViewById(R.id.titleName_tv);
        // Clears any title text the previous screen left in the shared title bar.
        title_name.setText("");
        mBack.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBack_iv:
                onBack();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBack() {
        getFragmentManager().popBackStack();
        // Returns true directly instead of deferring to SelnevikBaseFragment.onBack.
        return true;
    }
}
