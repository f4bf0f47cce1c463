/*
 * Runs a video-settings submenu with live and record rows, each pushing VideoSettingFragment onto
 * the back stack over content_frame. On H models the main bottom bar is hidden. Other models first
 * ask the device for its info and then show the bar. The record row also sends a
 * get-internal-PIR-mode request before navigating, so the reply can arrive while the next screen
 * is open.
 */
package com.selnevik.pt180.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.activity.PT180MainActivity;
import com.selnevik.selnevik.R;
import com.selnevik.utils.Log;

public class PT180hVideoSettingFragment extends SettingBaseFragment {
    private final static Log LOG = Log.getLog();
    private View view;
    private FragmentManager ftm;
    private RelativeLayout mLivesettingRlayout;
    private RelativeLayout mRecordsettingRlayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent. ftm is the activity's fragment manager, used both to push the
        // next screen and to pop back.
        view = inflater.inflate(R.layout.pt180h_set_videosetting_frg, null);
        ftm = getActivity().getSupportFragmentManager();
        initActionTitle();
        showActionTitle();
        if (PT180MainActivity.IS_PT180_H) {
            hideMainBottom();
        } else {
            sendGetDeviceInfo();
            showMainBottom();
        }
        initView();
        return view;
    }

    /**
     * Reuses the activity's shared title bar: sets its background, centered title and back arrow,
     * with the title and arrow sending clicks to this fragment's onClick.
     */
    private void initActionTitle() {
        setActionTitle();
        RelativeLayout relativeLayout = (RelativeLayout) getActivity().findViewById(com.module.cloud.R.id.action_title_background);
        relativeLayout.setBackgroundResource(R.color.pt180_gray2);
        ImageButton back = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView centerTitleName = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
        centerTitleName.setText(com.module.base.R.string.pt180_set_videosetting);
        centerTitleName.setVisibility(View.VISIBLE);
        centerTitleName.setOnClickListener(this);
        centerTitleName.setVisibility(View.VISIBLE);
        back.setImageResource(R.drawable.pt180_ic_left_back);
        back.setOnClickListener(this);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initView() {
        mLivesettingRlayout = (RelativeLayout) view.findViewById(R.id.livesettingRlayout);
        mLivesettingRlayout.setOnClickListener(this);
        mRecordsettingRlayout = (RelativeLayout) view.findViewById(R.id.recordsettingRlayout);
        mRecordsettingRlayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A transaction is begun on every click, but only the two row cases commit it. For the
        // back arrow it is simply dropped, and popBackStack returns to the previous screen.
        FragmentTransaction transaction = ftm.beginTransaction();
        switch (v.getId()) {
            case com.module.cloud.R.id.action_menuAndback:
                ftm.popBackStack();
                break;
            case R.id.livesettingRlayout:
                transaction.replace(R.id.content_frame, new VideoSettingFragment());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            case R.id.recordsettingRlayout:
                // Sent before the transaction, so the request is already on its way when
                // VideoSettingFragment appears.
                sendGetInternalPirMode();
                transaction.replace(R.id.content_frame, new VideoSettingFragment());
                transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                transaction.addToBackStack(null);
                transaction.commit();
                break;
            default:
                break;
        }

    }
}
