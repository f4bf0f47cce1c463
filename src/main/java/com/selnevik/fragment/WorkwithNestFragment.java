package com.selnevik.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.selnevik.selnevik.R;

/**
 * "Work with Nest" page of the side menu; its connect button opens the Nest home site.
 */
public class WorkwithNestFragment extends SelnevikBaseFragment {

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the root's layout_* attributes are not applied.
        view = inflater.inflate(R.layout.selnevik_frag_workwithnest, null);
        showActionTitle();
        initActionTitle();
        // The connect button is in this fragment's own layout, unlike the title-bar views wired in
        // initActionTitle.
        view.findViewById(R.id.nest_connect_btn).setOnClickListener(this);
        return view;
    }

    private void initActionTitle() {
        // The status bar is cleared first, then tinted to match the title bar background set a few
        // lines below.
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_1C2229);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 444451);
        RelativeLayout smaons_action_title = (RelativeLayout) getActivity().findViewById(R.id.smaons_action_title);
        smaons_action_title.setBackgroundColor(getResources().getColor(R.color.color_1C2229));
        ImageView titleBack_iv = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
        titleBack_iv.setImageResource(R.drawable.superapp_sidebar_white_back);
        TextView titleName_tv = (TextView) getActivity().findViewById(R.id.titleName_tv);
        titleName_tv.setTextColor(getResources().getColor(R.color.color_ffffff));
        titleName_tv.setText(com.module.base.R.string.selnevik_main_left_work_with_nest);
        titleName_tv.setVisibility(View.VISIBLE);
        // Both registered views, the arrow here and the connect button, are handled in onClick by
        // id.
        titleBack_iv.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nest_connect_btn:
                // An implicit ACTION_VIEW intent carrying only a URI leaves the choice of handling
                // app to the system.
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://home.nest.com/"));
                startActivity(intent);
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
        // The pop happens before super.onBack, which then reports the result.
        getFragmentManager().popBackStack();
        return super.onBack();
    }
}
