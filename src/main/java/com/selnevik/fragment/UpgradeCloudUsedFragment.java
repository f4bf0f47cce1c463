/*
 * Shows a used-cloud summary with fixed name, type and money strings, and sends its send gift
 * button on to UpgradeCloudPlanFragment. onCreateView builds the view and hooks up the title bar,
 * and onActivityCreated supplies the FragmentManager that onClick and onBack use. The redeem
 * button also gets this fragment as its listener, but onClick has no case for its id. A redeem tap
 * therefore reaches the default branch and does nothing.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.selnevik.R;

public class UpgradeCloudUsedFragment extends SelnevikBaseFragment {

    private View view;
    /**
     * Taken from the activity, so back-stack operations here act on the same stack as the screens
     * that led here.
     */
    private FragmentManager ftm;
    private FragmentTransaction ft;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ftm = getActivity().getSupportFragmentManager();
        // Replaced by a new transaction on each send gift click in onClick.
        ft = ftm.beginTransaction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_upgradecloudused, null);
        initActionTitle();
        initView();
        return view;
    }
    private void initActionTitle() {
        // Finds its views in the activity rather than in this fragment's view, so it works only
        // once the fragment is attached and the activity layout holds the title bar.
        RelativeLayout login_selnevik = (RelativeLayout) getActivity().findViewById(R.id.smaons_action_title);
        login_selnevik.setBackgroundResource(R.color.pt180_gray2);
        ImageView mBack = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
        mBack.setImageResource(R.drawable.superapp_sidebar_white_back);
        TextView title_name = (TextView) getActivity().findViewById(R.id.titleName_tv);
        title_name.setText("");
        mBack.setOnClickListener(this);
    }
    private void initView() {
        Button cloudSendgift = (Button) view.findViewById(R.id.selnevik_cloud_sendgift);
        Button redeem = (Button) view.findViewById(R.id.selnevik_cloud_redeem);
        // The money views are filled with literal strings, not formatted from any number.
        TextView cloudMoney = (TextView) view.findViewById(R.id.cloud_money);
        TextView cloudMoneyAll = (TextView) view.findViewById(R.id.cloud_money_all);
        TextView cloudName = (TextView) view.findViewById(R.id.cloud_name);
        TextView cloudType = (TextView) view.findViewById(R.id.cloud_type);
        cloudSendgift.setOnClickListener(this);
        redeem.setOnClickListener(this);
        cloudMoney.setText("$0.00");
        cloudMoneyAll.setText("$59.9");
        cloudName.setText("Elite");
        cloudType.setText("ANNUAL AT");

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
            case R.id.selnevik_cloud_sendgift:
                UpgradeCloudPlanFragment plan=new UpgradeCloudPlanFragment();
                // Replaces the whole content_frame with the plan screen; addToBackStack(null)
                // records an unnamed entry, so one pop returns here.
                ft = ftm.beginTransaction();
                ft.replace(R.id.content_frame,plan);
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
