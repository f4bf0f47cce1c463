/*
 * Shows a screen whose single image entry leads on to K1ListAccessoryActionTypeFragment, under the
 * shared title bar set to the linkage title with its right-side button hidden. onCreateView
 * inflates the layout, wires the entry's click, sets up the title, and then stores the activity's
 * support FragmentManager, which both navigation paths use. The entry pushes the type list. Back,
 * from the title button or from onBack, pushes a new K1AccessoryLinkageFragment. Both paths
 * replace the content frame with a fade and add the change to the back stack.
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
import android.widget.TextView;

import com.selnevik.selnevik.R;

public class K1AddAccessoryActionFragment extends K1BaseFragment implements
        View.OnClickListener {

    private View view;
    private ImageView addAccessoryAction;

    private FragmentManager ftm;

    private ImageButton actionBack;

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
        view = inflater.inflate(R.layout.k1_fragment_add_accessory_action, null);
        initView();
        initActionTitle();
        // ftm is set last, but no click can be delivered before onCreateView returns, so onClick
        // always finds it.
        ftm = getActivity().getSupportFragmentManager();
        return view;
    }

    private void initActionTitle() {

        actionBack = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);

        TextView actionText = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_center_title_name);
        actionText.setVisibility(View.VISIBLE);
        actionText.setText(com.module.base.R.string.k1_accessory_linkage_title);
        actionBack.setOnClickListener(this);


        ImageButton actionMenu = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image);
        actionMenu.setVisibility(View.GONE);
    }

    private void initView() {
        addAccessoryAction = (ImageView) view
                .findViewById(R.id.iv_add_accessory_action);

        // The entry and the title back button share this fragment as their listener, and onClick
        // tells them apart by view id.
        addAccessoryAction.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The transaction is begun for both clicks but committed only in the entry branch; back
        // uses its own transaction in onBack.
        FragmentTransaction transaction = ftm.beginTransaction();
        int id = v.getId();
        if (id == com.module.cloud.R.id.action_menuAndback) {
            onBack();
        } else if (id == R.id.iv_add_accessory_action) {
            transaction.replace(R.id.content_frame,
                    new K1ListAccessoryActionTypeFragment());
            transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction.addToBackStack(null);
            transaction.commit();
        }
    }

    @Override
    public boolean onBack() {
        // Back does not pop the stack. It pushes a new linkage screen, which then requests the
        // linkage list again when it resumes.
        FragmentTransaction transaction = ftm.beginTransaction();
        transaction.replace(R.id.content_frame, new K1AccessoryLinkageFragment());
        transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
        transaction.addToBackStack(null);
        transaction.commit();
        return true;
    }

}
