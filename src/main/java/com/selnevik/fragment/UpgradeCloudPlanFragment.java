/*
 * Shows a cloud plan screen with fixed date text and two plan rows made visible, and sends its use
 * button on to UpgradeCloudTypeFragment. onCreateView builds the views, and onActivityCreated
 * fetches the support FragmentManager later, before any tap can arrive. A tap replaces
 * content_frame with the type screen and adds it to the back stack. The title-bar back arrow and
 * onBack both pop the stack to leave this screen.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.selnevik.R;

public class UpgradeCloudPlanFragment extends SelnevikBaseFragment {
    private View view;
    private FragmentManager ftm;
    private FragmentTransaction ft;
    private TextView cloudDate;
    private TextView cloudTypeAdd;
    private TextView cloudTypeDay2;
    /**
     * Row containers that initView switches to VISIBLE, whatever visibility the layout XML gives
     * them.
     */
    private LinearLayout type1;
    private LinearLayout type2;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Set in onActivityCreated, and onClick dereferences it, so it must not be used from
        // onCreateView.
        ftm = getActivity().getSupportFragmentManager();
        // A first transaction; onClick begins a fresh one each time the use button is pressed.
        ft = ftm.beginTransaction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_upgradecloudplan, null);
        initActionTitle();
        initView();
        return view;
    }
    private void initActionTitle() {
        // Restyles the activity-owned title bar that these screens share: a gray background, a
        // white back arrow and an empty title, with taps on the arrow sent to onClick under
        // titleBack_iv.
        RelativeLayout login_selnevik = (RelativeLayout) getActivity().findViewById(R.id.smaons_action_title);
        login_selnevik.setBackgroundResource(R.color.pt180_gray2);
        ImageView mBack = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
        mBack.setImageResource(R.drawable.superapp_sidebar_white_back);
        TextView title_name = (TextView) getActivity().findViewById(R.id.titleName_tv);
        title_name.setText("");
        mBack.setOnClickListener(this);
    }
    private void initView() {
        Button cloudUse = (Button) view.findViewById(R.id.selnevik_cloud_use);
        cloudDate = (TextView) view.findViewById(R.id.cloud_date);
        cloudTypeAdd = (TextView) view.findViewById(R.id.cloud_type_add);
        type1 = (LinearLayout) view.findViewById(R.id.cloud_type_1);
        type2 = (LinearLayout) view.findViewById(R.id.cloud_type_2);
        cloudTypeDay2 = (TextView) view.findViewById(R.id.cloud_type_day2);
        cloudUse.setOnClickListener(this);
        // These are literal day/month/year strings; nothing in this class computes or updates
        // them.
        cloudDate.setText("27/5/2017");
        cloudTypeDay2.setText("27/12/2018");
        type1.setVisibility(View.VISIBLE);
        type2.setVisibility(View.VISIBLE);

    }


    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titleBack_iv:
                ftm.popBackStack();
                break;
            case R.id.selnevik_cloud_use:
                UpgradeCloudTypeFragment uct=new UpgradeCloudTypeFragment();
                // Begun for each tap because a committed transaction cannot be committed again;
                // the back-stack entry lets onBack return to this plan screen.
                ft = ftm.beginTransaction();
                ft.replace(R.id.content_frame,uct);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            default:
                break;
        }
    }

    @Override
    public boolean onBack() {
        ftm.popBackStack();
        return true;
    }
}
