/*
 * Shows one cloud account screen with fixed text and sends its two buttons to the next screens.
 * onCreateView inflates the layout, restyles the activity's shared title bar and wires the QR
 * image and the use button to this fragment's onClick. onActivityCreated then gets the activity's
 * support FragmentManager, which onClick and onBack rely on. Each forward tap replaces the
 * content_frame container with a new UpgradeCloudQRFragment or UpgradeCloudUsedFragment and puts
 * that step on the back stack, so the back arrow or onBack pops back to this screen.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.selnevik.R;

public class UpgradeCloudAccountFragment extends SelnevikBaseFragment {

    private View view;
    /**
     * The activity's manager, shared with the other screens placed in content_frame; it is null
     * until onActivityCreated runs.
     */
    private FragmentManager ftm;
    private FragmentTransaction ft;
    private TextView cloudName;
    private EditText cloudCardEt;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ftm = getActivity().getSupportFragmentManager();
        // A transaction is opened here; each click case in onClick opens a fresh one before
        // filling and committing it.
        ft = ftm.beginTransaction();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated without a parent, so layout parameters on the XML root are not applied; the
        // view must exist before initView looks up its children.
        view = inflater.inflate(R.layout.selnevik_frag_upgradecloudaccount, null);
        initActionTitle();
        initView();
        return view;
    }
    private void initActionTitle() {
        // The title bar views belong to the activity, not this layout, so every screen that calls
        // this restyles the same shared bar; the activity layout must hold all three ids or these
        // calls throw on a null view.
        RelativeLayout login_selnevik = (RelativeLayout) getActivity().findViewById(R.id.smaons_action_title);
        login_selnevik.setBackgroundResource(R.color.pt180_gray2);
        ImageView mBack = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
        mBack.setImageResource(R.drawable.superapp_sidebar_white_back);
        TextView title_name = (TextView) getActivity().findViewById(R.id.titleName_tv);
        title_name.setText("");
        mBack.setOnClickListener(this);
    }
    private void initView() {
        ImageView cloudQR = (ImageView) view.findViewById(R.id.selnevik_cloud_qr);
        Button cloudUse = (Button) view.findViewById(R.id.selnevik_cloud_use);
        cloudName = (TextView) view.findViewById(R.id.cloud_name);
        TextView cloudType = (TextView) view.findViewById(R.id.cloud_type);
        cloudCardEt= (EditText)view.findViewById(R.id.selnevik_cloud_card_et);
        cloudQR.setOnClickListener(this);
        cloudUse.setOnClickListener(this);
        cloudName.setText("Elite");
        cloudType.setVisibility(View.VISIBLE);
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
            case R.id.selnevik_cloud_qr:
                UpgradeCloudQRFragment qr=new UpgradeCloudQRFragment();
                // A fresh transaction is begun for each tap because a committed transaction cannot
                // be committed again; addToBackStack lets popBackStack return here.
                ft = ftm.beginTransaction();
                ft.replace(R.id.content_frame,qr);
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                ft.addToBackStack(null);
                ft.commit();
                break;
            case R.id.selnevik_cloud_use:
                UpgradeCloudUsedFragment uct=new UpgradeCloudUsedFragment();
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
