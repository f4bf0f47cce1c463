/*
 * Shows a static contact layout and restyles the activity's status bar and shared title bar for
 * it. The title bar gets a dark background, a white back icon and white title text, and the
 * right-hand action image is hidden. The back icon pops this screen off the activity's back stack.
 */
package com.selnevik.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.utils.StatusBarUtils;
import com.selnevik.selnevik.R;

public class ContactUsFragment extends SelnevikBaseFragment {

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // With a null root, the layout_* attributes on the layout's root are not applied against
        // the container.
        view = inflater.inflate(R.layout.contact_us_fragment, null);

        initActionTitle();
        return view;
    }

    private void initActionTitle(){
        // Called from onCreateView, so the status bar changes take effect when this screen's view
        // is built.
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_1C2229);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 444451);
        RelativeLayout smaons_action_title = (RelativeLayout) getActivity().findViewById(R.id.smaons_action_title);
        smaons_action_title.setBackgroundColor(getResources().getColor(R.color.color_1C2229));

        ImageView titleBack_iv = (ImageView) getActivity().findViewById(R.id.titleBack_iv);
        titleBack_iv.setImageResource(R.drawable.superapp_sidebar_white_back);

        final TextView titleName_tv = (TextView) getActivity().findViewById(R.id.titleName_tv);
        titleName_tv.setTextColor(getResources().getColor(R.color.color_ffffff));
        titleName_tv.setText(com.module.base.R.string.contact_us);

        titleBack_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBack();
            }
        });

        // The title is made visible and the right image hidden, in case an earlier screen changed
        // them on the shared bar.
        titleName_tv.setVisibility(View.VISIBLE);
        ImageView help_iv = (ImageView) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        help_iv.setVisibility(View.GONE);
    }

    @Override
    public boolean onBack() {
        // popBackStack is queued on the activity's manager; the base class result is still
        // returned.
        getActivity().getSupportFragmentManager().popBackStack();
        return super.onBack();
    }
}
