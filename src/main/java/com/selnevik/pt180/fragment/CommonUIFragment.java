/*
 * Shows a fixed selection layout, inflated with attachToRoot false so the fragment manager
 * attaches it; it adds no behavior beyond the standard lifecycle.
 */
package com.selnevik.pt180.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.selnevik.selnevik.R;

public class CommonUIFragment extends Fragment{

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.selnevik_fragment_selection_common, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}
}
