/*
 * Pages a fixed list of prebuilt views in a ViewPager. instantiateItem adds the view at a position
 * to the container and returns that view as its key, and isViewFromObject matches keys by
 * identity. destroyItem removes the view again so it can be added later.
 */
package com.selnevik.k1.adapter;

import android.support.v4.app.FragmentManager;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class RfidViewPageGuideAdapter extends PagerAdapter {

	private List<View> viewPages;
	
	public RfidViewPageGuideAdapter(FragmentManager fm, List<View> viewPageList) {
		this.viewPages = viewPageList;
	}

	@Override
	public int getCount() {
		return viewPages.size();
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView(viewPages.get(position));
		
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewPages.get(position);
        container.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
