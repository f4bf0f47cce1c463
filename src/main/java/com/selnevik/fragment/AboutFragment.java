/*
 * Builds an about screen whose rows each open another screen in the shared content_frame
 * container. onCreateView inflates the layout, restyles the hosting activity's title bar with a
 * dark background and white back arrow and title, then wires the rows to onClick. onClick either
 * opens a WebViewFragment for a fixed web address or swaps in the feedback, home or service-terms
 * fragment. Each swap replaces content_frame with a fade and is added to the back stack, so the
 * back arrow, routed through onBack, returns here.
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

public class AboutFragment extends SelnevikBaseFragment implements View.OnClickListener {

	private RelativeLayout visit_rl, rate_rl, service_terms_rl, selnevik_home_rl, facebook_rl, app_update_rl, feedback_device_rl;

	/**
	 * Root of the inflated layout; initView looks up every row from it, so it must be assigned
	 * before initView runs.
	 */
	private View view;
    private RelativeLayout rlWxPay;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with a null parent, so layout_ attributes on the root are not resolved against
        // the container.
        view = inflater.inflate(R.layout.selnevik_frag_about, null);
        showActionTitle();
        // Runs after showActionTitle so the styling below is applied to a title bar that is
        // already shown.
        initActionTitle();
        initView();
        return view;
    }

    private void initView() {
        StatusBarUtils.INSTANCE.setTransparent(getActivity());
        StatusBarUtils.INSTANCE.setWindowStatusBarColor(getActivity(), R.color.color_1C2229);
        StatusBarUtils.INSTANCE.setStatusBar(getActivity(), 0x6c823);

        selnevik_home_rl = (RelativeLayout) view
                .findViewById(R.id.selnevik_home_rl);
        selnevik_home_rl.setOnClickListener(this);

        rate_rl = (RelativeLayout) view
                .findViewById(R.id.rate_rl);
        rate_rl.setOnClickListener(this);

        visit_rl = (RelativeLayout) view
                .findViewById(R.id.visit_rl);
        visit_rl.setOnClickListener(this);

        facebook_rl = (RelativeLayout) view
                .findViewById(R.id.facebook_rl);
        facebook_rl.setOnClickListener(this);

        feedback_device_rl = (RelativeLayout) view
                .findViewById(R.id.feedback_device_rl);
        feedback_device_rl.setOnClickListener(this);

        service_terms_rl = (RelativeLayout) view
                .findViewById(R.id.service_terms_rl);
        service_terms_rl.setOnClickListener(this);

        rlWxPay = (RelativeLayout) view
                .findViewById(R.id.rlWxPay);
        rlWxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }

    /**
     * The title views belong to the activity's layout, not to view, so they are found through
     * getActivity(). The back arrow gets this as its listener, so its taps reach the titleBack_iv
     * case in onClick.
     */
    private void initActionTitle() {
        RelativeLayout smaons_action_title = (RelativeLayout) getActivity()
                .findViewById(R.id.smaons_action_title);
        smaons_action_title.setBackgroundColor(getResources()
                .getColor(R.color.color_1C2229));
        ImageView backImage = (ImageView) getActivity().findViewById(
                R.id.titleBack_iv);
        backImage.setImageResource(R.drawable.superapp_sidebar_white_back);
        TextView title_tv = (TextView) getActivity().findViewById(
                R.id.titleName_tv);
        title_tv.setTextColor(getResources().getColor(R.color.color_ffffff));
        title_tv.setText(com.module.base.R.string.selnevik_main_left_about);
        backImage.setOnClickListener(this);
    }

	/**
	 * Dispatches on the clicked view's id. Ids with no case fall to default and do nothing;
	 * rlWxPay has its own listener and never arrives here.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.titleBack_iv:
			this.onBack();
			break;
		case R.id.visit_rl:
			// All three web rows go through startWebFragment and differ only in the address
			// passed.
			startWebFragment("http://www.vendor.example");
			break;
		case R.id.rate_rl:
			startWebFragment("https://play.google.com/store/apps/details?id=com.example.homeapp");
			break;
		case R.id.facebook_rl:
			startWebFragment("https://www.facebook.com/vendorpage/");
			break;
		case R.id.feedback_device_rl:
			FeedbacksFragment feedbacksFragment = new FeedbacksFragment();
			FragmentTransaction transaction2 = getFragmentManager()
					.beginTransaction();
			transaction2.replace(R.id.content_frame,
                    feedbacksFragment);
			transaction2.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			// A null back-stack name keeps the entry anonymous; popping it restores this about
			// screen.
			transaction2.addToBackStack(null);
			transaction2.commit();
			break;
		case R.id.selnevik_home_rl:
			android.support.v4.app.FragmentTransaction transaction1 = getActivity()
					.getSupportFragmentManager().beginTransaction();
            SmanoaHomeFragment selnevikMainFragment = new SmanoaHomeFragment();
			transaction1.replace(R.id.content_frame,
                    selnevikMainFragment);
			transaction1.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
			transaction1.addToBackStack(null);
			transaction1.commit();
			break;
		case R.id.service_terms_rl:
            ServiceTermsFragment serviceTermsFragment = new ServiceTermsFragment();
            FragmentTransaction transaction4 = getFragmentManager()
                    .beginTransaction();
            transaction4.replace(R.id.content_frame,
                    serviceTermsFragment);
            transaction4.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
            transaction4.addToBackStack(null);
            transaction4.commit();
			break;
		default:
			break;
		}
	}

    /**
     * Pops the top back-stack entry first, then returns whatever the base class's onBack returns.
     */
    @Override
    public boolean onBack() {
        this.getFragmentManager().popBackStack();
        return super.onBack();
    }

    /**
     * Hands the address to a new WebViewFragment under the key "URL" in its arguments bundle, then
     * replaces content_frame with that fragment and adds the change to the back stack like the
     * other rows.
     */
    private void startWebFragment(String string) {
		FragmentTransaction ft = getActivity()
				.getSupportFragmentManager().beginTransaction();
        WebViewFragment webViewFragment = new WebViewFragment();
		Bundle bundle = new Bundle();
		bundle.putString("URL", string);
		webViewFragment.setArguments(bundle);
		ft.replace(R.id.content_frame,
                webViewFragment);
		ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
		ft.addToBackStack(null);
		ft.commit();
	}

}
