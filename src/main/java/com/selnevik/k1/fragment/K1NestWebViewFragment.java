/*
 * Shows a screen that tints its back image white, sets up the activity's shared title bar, and on
 * its first view creation opens a fixed web address in whatever app handles ACTION_VIEW for it.
 * onCreate starts a timed indicator once per fragment instance, before any view exists. The
 * siteOpened flag lives on the instance, so recreating the view does not launch the site again.
 * Back handling is left to the base class.
 */
package com.selnevik.k1.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevik.fragment.SelnevikBaseFragment;
import com.selnevik.selnevik.R;
import com.selnevik.utils.SelnevikDialog;

public class K1NestWebViewFragment extends SelnevikBaseFragment {

	private View view;
	private FragmentManager ftm;
	private FragmentTransaction ft;
	/**
	 * Parsed into the intent's data Uri; the system then picks which installed app shows it.
	 */
	String URL = "https://home.nest.com/";
	/**
	 * Set just before the intent is sent and never written to the saved bundle, so a restored
	 * instance depends on savedInstanceState being non-null to skip the launch.
	 */
	private boolean siteOpened;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs once per fragment instance, not once per view, because onCreate is not repeated
		// when only the view is rebuilt.
		SelnevikDialog.showUploading.showNoDialog(10000);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		view = inflater.inflate(R.layout.k1_fragment_nest_web, null);

		ImageView back_imgv = (ImageView) view.findViewById(R.id.back_imgv);
		// The tint is applied to this inflated layout's image, so it is applied again on every
		// view creation.
		back_imgv.setColorFilter(getResources().getColor(com.module.base.R.color.white));

		ftm = getActivity().getSupportFragmentManager();
		ft = ftm.beginTransaction();		
		initActionTitle();
		// hideActionTitle from the base class runs after initActionTitle, so the bar's text, icon
		// and back listener are already set while it is hidden.
		hideActionTitle();
		
		// 打开网站
		if (savedInstanceState == null && !siteOpened) {
			siteOpened = true;
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			Uri content_url = Uri.parse(URL);
			intent.setData(content_url);
			// The site opens only the first time this fragment creates its view, not when the
			// view is recreated, such as on return from the back stack or after rotation.
			startActivity(intent);
		}
		
		return view;
	}

	private void initActionTitle() {

		// These views are looked up in the activity layout, not in this fragment's view, so they
		// are shared with any other screen that uses the same title bar.
		ImageButton actionBack = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_menuAndback);
		TextView name = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_center_title_name);
		name.setVisibility(View.VISIBLE);
		name.setText(com.module.base.R.string.nest_backyard);
		actionBack.setImageResource(R.drawable.k1_settings_white_back);
		actionBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		
		// Hidden here because another screen may have left the shared right-hand button visible.
		ImageButton share = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
		share.setVisibility(View.GONE);

	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	public boolean onBack() {
		return super.onBack();
	}

}
