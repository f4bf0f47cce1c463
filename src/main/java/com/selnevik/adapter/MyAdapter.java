package com.selnevik.adapter;

import android.content.Context;

import com.selnevik.custom.gridimage.Pt180db20AlbumAdapter;
import com.selnevik.db20.bean.AlbumRecord;

import java.util.ArrayList;

/**
 * The PT180 video album list: the shared album adapter (a divider on each day's first row,
 * edit-mode check boxes) under the name the album screen uses. The screen's row actions index its
 * own record list (AlbumVideosFragment listHash.get(position)), so the rows are those records one
 * to one, as AlbumPictureFragment sets them (setData) on the same adapter.
 */
public class MyAdapter extends Pt180db20AlbumAdapter {

	public MyAdapter(ArrayList<AlbumRecord> list, Context context) {
		super(list, context);
		setData(list);
	}
}
