/*
 * Presents seven accessory-type rows, and whichever row is tapped, swaps the activity's content
 * frame for a new K1AccessoryStatusFragment with a fade and adds the step to the back stack.
 * onCreateView inflates the layout and wires the rows. It then takes over the activity's shared
 * title bar: it sets the linkage title, hides the right-hand image and routes the back button to
 * this fragment. The back button puts a fresh K1AccessoryLinkageFragment into the same frame
 * rather than popping the stack.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selnevik.selnevik.R;

public class K1ListAccessoryActionTypeFragment extends K1BaseFragment implements View.OnClickListener{
	
    // 左上角返回键
    private ImageButton actionBack;
    /**
     * Support fragment manager of the host activity, set at the end of onCreateView. onClick and
     * onBack both begin their transactions on it, so neither may run before the view has been
     * created.
     */
    private FragmentManager ftm;
    
    private View view;
    private LinearLayout ll_doorsensori;
    private LinearLayout ll_motionsensori;
    private LinearLayout ll_watersensori;
    private LinearLayout ll_smokealarmi;
    
    private LinearLayout ll_lockeri;
    private LinearLayout ll_socketi;
    private LinearLayout ll_lampi;
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void onActivityCreated(Bundle arg0) {

		super.onActivityCreated(arg0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
        // The layout is inflated with a null root, so its root layout attributes are not resolved
        // against the container. The returned view is the one initView searches for the rows.
        view = inflater.inflate(R.layout.k1_fragment_list_accessory_action_type, null);
        initView();
        initActionTitle();
        ftm = getActivity().getSupportFragmentManager();
        return view;
    }

    private void initActionTitle() {
        // The back button, title text and right image live in the activity's layout, not in this
        // fragment's view, so they are found through getActivity(). Setting a listener replaces
        // any earlier one, so the last fragment to run this owns the back button.
        actionBack = (ImageButton) getActivity()
                .findViewById(com.module.cloud.R.id.action_menuAndback);
        TextView actioncenter = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_center_title_name);
        actioncenter.setVisibility(android.view.View.VISIBLE);
        actioncenter.setText(com.module.base.R.string.k1_accessory_linkage_title);
        actionBack.setOnClickListener(this);
        ImageButton IB = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_right_right_image);
        IB.setVisibility(android.view.View.GONE);
    }

    /**
     * Every row gets this fragment as its listener, so all taps arrive in onClick and are told
     * apart by view id.
     */
    private void initView() {

    	ll_doorsensori = (LinearLayout) view.findViewById(R.id.layout_add_accessory_doorsensori);
    	ll_doorsensori.setOnClickListener(this);
    	ll_motionsensori = (LinearLayout) view.findViewById(R.id.layout_add_accessory_motionsensori);
    	ll_motionsensori.setOnClickListener(this);
    	ll_watersensori = (LinearLayout) view.findViewById(R.id.layout_add_accessory_watersensori);
    	ll_watersensori.setOnClickListener(this);
    	ll_smokealarmi = (LinearLayout) view.findViewById(R.id.layout_add_accessory_smokealarmi);
    	ll_smokealarmi.setOnClickListener(this);
    	ll_lockeri = (LinearLayout) view.findViewById(R.id.layout_add_accessory_lockeri);
    	ll_lockeri.setOnClickListener(this);
    	ll_socketi = (LinearLayout) view.findViewById(R.id.layout_add_accessory_socketi);
    	ll_socketi.setOnClickListener(this);
    	ll_lampi = (LinearLayout) view.findViewById(R.id.layout_add_accessory_lampi);
    	ll_lampi.setOnClickListener(this);
    
    }

	@Override
	public void onClick(View v) {
		// A transaction is begun on every click. For the back button and for unknown ids it gets
		// no operations and is never committed.
		FragmentTransaction ft = ftm.beginTransaction();
		switch (v.getId()) {
        case com.module.cloud.R.id.action_menuAndback:
            onBack();
            break;
        // Each row case below runs the same four steps with the same target and passes no
        // arguments, so the row chosen changes nothing about the fragment that opens.
        case R.id.layout_add_accessory_doorsensori:
        	ft.replace(R.id.content_frame, new K1AccessoryStatusFragment());
        	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
        	break;
        case R.id.layout_add_accessory_motionsensori:
        	ft.replace(R.id.content_frame, new K1AccessoryStatusFragment());
        	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
        	break;
        case R.id.layout_add_accessory_watersensori:
        	ft.replace(R.id.content_frame, new K1AccessoryStatusFragment());
        	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
        	break;
        case R.id.layout_add_accessory_smokealarmi:
        	ft.replace(R.id.content_frame, new K1AccessoryStatusFragment());
        	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
        	break;
        case R.id.layout_add_accessory_lockeri:
        	ft.replace(R.id.content_frame, new K1AccessoryStatusFragment());
        	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
        	break;
        case R.id.layout_add_accessory_socketi:
        	ft.replace(R.id.content_frame, new K1AccessoryStatusFragment());
        	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
        	break;
        case R.id.layout_add_accessory_lampi:
        	ft.replace(R.id.content_frame, new K1AccessoryStatusFragment());
        	ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			ft.addToBackStack(null);
			ft.commit();
        	break;
        default:
            break;
		}
	}
	/**
	 * Instead of popping the back stack, this pushes a new linkage screen onto it, so each back
	 * press adds another entry. It returns true in every case.
	 */
	@Override
	public boolean onBack() {
		FragmentTransaction ft = ftm.beginTransaction();
		ft.replace(R.id.content_frame, new K1AccessoryLinkageFragment());
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();
		return true;
	}
}
