package com.selnevik.adapter;

import android.content.Context;

import com.selnevik.custom.gridimage.Pt180db20AlbumAdapter;
import com.selnevik.db20.bean.AlbumRecord;

import java.util.ArrayList;

/**
 * The PT180 video album list: the shared album adapter (day header rows, edit-mode check boxes)
 * under the name the album screen uses.
 */
public class MyAdapter extends Pt180db20AlbumAdapter {

	public MyAdapter(ArrayList<AlbumRecord> list, Context context) {
		super(list, context);
	}
}
