/*
 * Shows a screen with two rows that each open the terms activity: the "isService" extra is "1" for
 * terms and conditions and "2" for the privacy policy. It restyles the host activity's shared
 * title bar and makes its back arrow pop this screen from the fragment back stack. All taps go
 * through onClick, which passes each view on to the base class after handling it.
 */
package com.selnevik.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.activity.SeviceTermsActivity;
import com.selnevik.selnevik.R;

public class ServiceTermsFragment extends SelnevikBaseFragment implements View.OnClickListener {
    private View view;
    private RelativeLayout terms_and_conditions;
    private RelativeLayout privacy_poliy;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.selnevik_frag_service, null);
        initActionTitle();
        initView();
        return view;
    }

    private void initView(){
        terms_and_conditions = (RelativeLayout) view.findViewById(R.id.terms_and_conditions);
        terms_and_conditions.setOnClickListener(this);
        privacy_poliy = (RelativeLayout) view.findViewById(R.id.privacy_poliy);
        privacy_poliy.setOnClickListener(this);
    }
    private void initActionTitle(){
        RelativeLayout title = (RelativeLayout) getActivity().findViewById(R.id.smaons_action_title);
        // The title bar and its back arrow belong to the host activity; this fragment becomes the
        // arrow's click listener.
        title.setBackgroundColor(getResources().getColor(R.color.color_1C2229));
        ImageView titleBack_iv = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
        titleBack_iv.setImageResource(R.drawable.superapp_sidebar_white_back);
        TextView titleName_tv = (TextView) getActivity().findViewById(R.id.titleName_tv);
        titleName_tv.setTextColor(getResources().getColor(R.color.color_ffffff));
        titleName_tv.setText(R.string.selnevik_main_left_about_more);
        titleBack_iv.setOnClickListener(this);
    }

    @Override
    public boolean onBack() {
        // Pops this screen and then returns the base class's answer.
        getFragmentManager().popBackStack();
        return super.onBack();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.terms_and_conditions:
                Intent terms_and_conditions = new Intent(getActivity(),SeviceTermsActivity.class);
                // Both rows start the same activity; only the "isService" value differs.
                terms_and_conditions.putExtra("isService","1");
                startActivity(terms_and_conditions);
                break;
            case R.id.privacy_poliy:
                Intent privacy_policy = new Intent(getActivity(),SeviceTermsActivity.class);
                privacy_policy.putExtra("isService","2");
                startActivity(privacy_policy);
                break;
            case R.id.titleBack_iv:
                // The title arrow pops the back stack directly rather than through onBack.
                getFragmentManager().popBackStack();
                break;
            default:
                break;
        }
        // Runs after the switch for every view, including the three handled above.
        super.onClick(v);
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
