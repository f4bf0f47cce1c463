/*
 * Shows the cloud plan page under the host activity's shared title bar, which it recolours and
 * retitles each time its view is created. The upgrade button replaces the content frame with a new
 * UpgradeCloudAccountFragment and records the step on the back stack, so back comes here again.
 * The title-bar back arrow calls onBack, which queues a pop of the top back-stack entry.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.selnevik.selnevik.R;

/**
 * "Cloud plan" page of the side menu; its upgrade button opens UpgradeCloudAccountFragment.
 * Nothing is bought or granted here: plans come from the cloud server.
 */
public class CloudPlanFragment extends SelnevikBaseFragment {

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_cloudplan, null);
        showActionTitle();
        initActionTitle();
        view.findViewById(R.id.selnevik_cloud_upgrade_btn).setOnClickListener(this);
        return view;
    }

    /**
     * This reads views from the host activity rather than from this fragment, so the host layout
     * must contain the three title views. A missing one gives null and the next setter throws.
     */
    private void initActionTitle() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_1C2229);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 444451);
        RelativeLayout smaons_action_title = (RelativeLayout) getActivity().findViewById(R.id.smaons_action_title);
        smaons_action_title.setBackgroundColor(getResources().getColor(R.color.color_1C2229));
        ImageView titleBack_iv = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
        titleBack_iv.setImageResource(R.drawable.superapp_sidebar_white_back);
        TextView titleName_tv = (TextView) getActivity().findViewById(R.id.titleName_tv);
        titleName_tv.setTextColor(getResources().getColor(R.color.color_ffffff));
        titleName_tv.setText(com.module.base.R.string.selnevik_main_left_cloud_plan);
        titleName_tv.setVisibility(View.VISIBLE);
        // The arrow is shared by every page, so this re-registration hands its clicks to this page
        // until another page takes them.
        titleBack_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selnevik_cloud_upgrade_btn:
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                // Replace destroys this page's view; coming back through the back stack rebuilds
                // it through onCreateView.
                ft.replace(R.id.content_frame, new UpgradeCloudAccountFragment());
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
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
        // The pop is queued, not immediate; super.onBack then returns true.
        return super.onBack();
    }
}
