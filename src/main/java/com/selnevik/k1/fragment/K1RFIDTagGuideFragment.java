/*
 * Shows a two-page swipe guide for RFID tags with a back button. initView inflates both pages,
 * stores them in order in viewPages, passes them to RfidViewPageGuideAdapter and registers a page
 * listener. When a page is selected, the listener swaps the caption text and marks one of two
 * indicator dots as chosen. The top back image routes to the base class's onBack, and the title
 * bar is hidden for this screen.
 */
package com.selnevik.k1.fragment;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.selnevik.k1.adapter.RfidViewPageGuideAdapter;
import com.selnevik.selnevik.R;

import java.util.ArrayList;
import java.util.List;

public class K1RFIDTagGuideFragment extends k1AccessoriesBaseFragment implements View.OnClickListener {

	private View view;
	private FragmentManager ftm;
	private ImageView topBack;
	private ViewPager viewpager;
	/**
	 * The list position is the page index the adapter and the page listener rely on: page1 is 0
	 * and page2 is 1.
	 */
	private List<View> viewPages = new ArrayList<View>();
	private TextView textView;
	private RfidViewPageGuideAdapter adapter;
	private ImageView choose1;
	private ImageView choose2;

	View page1;
	View page2;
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

		view = inflater.inflate(R.layout.k1_fragment_rfid_tag_guide, null);
		initView();
		initActionTitle();

		ftm = getActivity().getSupportFragmentManager();

		return view;
	}

	private void initActionTitle() {
		hideActionTitle();
	}

	private void initView(){
		topBack = (ImageView) view.findViewById(R.id.rfid_tag_top_back);
		topBack.setOnClickListener(this);
		viewpager = (ViewPager) view.findViewById(R.id.viewpager);
		choose1 = (ImageView) view.findViewById(R.id.rfid_tag_choose1);
		choose2 = (ImageView) view.findViewById(R.id.rfid_tag_choose2);
		textView = (TextView) view.findViewById(R.id.rfid_tag_index_text1);
		// mContext comes from the base class. The pages are inflated without a parent and reach
		// the screen only through the adapter.
		LayoutInflater mLayoutInflater= LayoutInflater.from(mContext);

		page1 = mLayoutInflater.inflate(R.layout.k1_fragment_rfid_tag_guide_page1, null);
		page2 = mLayoutInflater.inflate(R.layout.k1_fragment_rfid_tag_guide_page2, null);

		// initView runs on every view creation, so clearing first keeps the list at exactly two
		// pages instead of adding two more each time.
		viewPages.clear();
		viewPages.add(page1);
		viewPages.add(page2);

		adapter = new RfidViewPageGuideAdapter(ftm, viewPages);
		viewpager.setAdapter(adapter);
		// The listener only reacts to a selection change, so the caption and dots stay as the
		// layout sets them until the first swipe.
		viewpager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	@Override
	public void onClick(View v) {
		ftm.beginTransaction();
		int id = v.getId();
		if (id == R.id.rfid_reader_detector_next_btn) {
			// nothing to do yet
		} else if (id == R.id.rfid_tag_top_back) {
			onBack();
		}
	}

	class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Only positions 0 and 1 are handled, and any other index leaves the views unchanged;
			// for example, swiping to the second page gives position 1, which shows the second
			// caption and makes choose2 the chosen dot and choose1 the default.
			if (position == 0) {
				textView.setText(  getString(com.module.base.R.string.k1_add_rfid_index1));
				choose1.setImageResource(R.drawable.selnevik_page_indicator_choose);
				choose2.setImageResource(R.drawable.selnevik_page_indicator_default);
			}else if (position == 1) {
				textView.setText(getString(com.module.base.R.string.k1_add_rfid_index2));
				choose1.setImageResource(R.drawable.selnevik_page_indicator_default);
				choose2.setImageResource(R.drawable.selnevik_page_indicator_choose);
			}
		}
	}

}
