/*
 * Shows an accessory status layout under the shared title bar, where the only wired control is the
 * back button. onCreateView inflates the layout, sets the title to the linkage title, hides the
 * right-side title button and then stores the activity's support FragmentManager. Back, from the
 * title button or from onBack, replaces the content frame with a new K1AccessoryLinkageFragment.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.k1.utils.AccessoryGet;
import com.selnevik.selnevik.R;

public class K1AccessoryStatusFragment extends K1BaseFragment implements
        View.OnClickListener {

    private View view;
    private ImageView addAccessoryAction;
    private ImageButton actionBack;
    private TextView menuLeftName;
    private RelativeLayout mTitlt_rl;
    private FragmentManager ftm;
    private RelativeLayout general_rl, arm_disarm_rl, Z_wave_rl, time_rl, delay_rl,
            others_rl, messages_rl;

    private AccessoryGet accessoryLinkage;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.k1_fragment_accessory_status, null);
        initView();
        initActionTitle();
        // The manager is stored before any click can arrive, so onClick and onBack can rely on it.
        ftm = getActivity().getSupportFragmentManager();
        return view;
    }

    private void initActionTitle() {
        mTitlt_rl = (RelativeLayout) getActivity().findViewById(
                com.module.cloud.R.id.action_title_background);

        actionBack = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);

        TextView actionText = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_center_title_name);
        actionText.setVisibility(View.VISIBLE);
        actionText.setText(com.module.base.R.string.k1_accessory_linkage_title);
        actionBack.setOnClickListener(this);


        ImageButton actionMenu = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image);
        // The right-side button is shared with the linkage screen, which shows it as its add
        // button, so it has to be hidden here explicitly.
        actionMenu.setVisibility(View.GONE);
    }

    private void initView() {
    }

    @Override
    public void onClick(View v) {
        FragmentTransaction transaction = ftm.beginTransaction();
        // Only the back button has this fragment as its listener, so this is the single case
        // handled.
        if (v.getId() == com.module.cloud.R.id.action_menuAndback) {
            onBack();
        }
    }

    @Override
    public boolean onBack() {
        // A new linkage fragment replaces this one and the change is pushed onto the back stack
        // rather than popped, so the linkage screen starts fresh and fetches its list again in
        // onResume.
        FragmentTransaction transaction = ftm.beginTransaction();
        transaction.replace(R.id.content_frame, new K1AccessoryLinkageFragment());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

}
