/*
 * Backs a list view of album records grouped by day, where each day starts with a date header row.
 * The constructor expands the given records into the displayed list, repeating each day's first
 * record so that one copy can act as the header and the next as that record's own row. getView
 * works out which rows are headers by comparing each entry's day with the one before it. It then
 * shows either the date section or the content section of the shared row layout, loads the
 * thumbnail from the record's file path, and applies the adapter-wide checkbox mode and the
 * record's flag. Callers can later swap the displayed list, push a bitmap into a visible row, or
 * receive touch callbacks for header and content areas.
 */
package com.selnevik.db20.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.cloud.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selnevik.custom.view.SwipeMenuListView;
import com.selnevik.db20.bean.AlbumRecord;

import java.util.ArrayList;

public class MyAdapter extends BaseAdapter {

	/**
	 * Displayed rows, including the repeated header entries; getCount, getItem and getView all
	 * index into this list.
	 */
	private ArrayList<AlbumRecord> list = new ArrayList<AlbumRecord>();

	/**
	 * Source records from the constructor. Grouping only merges adjacent equal days, so records of
	 * one day that are split apart produce two headers.
	 */
	private ArrayList<AlbumRecord> list_current = new ArrayList<AlbumRecord>();

	private LayoutInflater inflater = null;

	/**
	 * Read on each bind, so toggling it changes only rows that are bound afterwards.
	 */
	private boolean isShowCheck = false;

	private Context context;

	private OnSwipeTouchListener onSwipeTouchListener;

	/**
	 * Shows the same stub drawable while loading and on failure. It decodes with RGB_565 and
	 * integer subsampling to keep thumbnails small, and caches them in memory.
	 */
	DisplayImageOptions options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.ip116_ic_notificon_pic)
			.showImageOnFail(R.drawable.ip116_ic_notificon_pic)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)
			.build();

	/**
	 * OnSwipeTouchListener
	 * 
	 */
	public static interface OnSwipeTouchListener {

		public void onTitleTouch();

		public void onContentTouch();

	}

	/**
	 * Builds the display list at once from the given records and keeps the passed list by
	 * reference.
	 */
	public MyAdapter(ArrayList<AlbumRecord> list_current, Context context) {
		this.context = context;
		this.list_current = list_current;
		getNewList();
		inflater = LayoutInflater.from(context);
	}

	// The first record of each day is added twice: once as the date header row, once as content.
	private void getNewList() {
		int i = 0;
		for (i = 0; i < list_current.size(); i++) {
			String current_date = list_current.get(i).getDay();
			// For days A, A, B this yields A, A, A, B, B: entries 0 and 3 are headers and the rest
			// are record rows. Days are compared ignoring case.
			if (i == 0 || ((i > 0) && !(current_date
					.equalsIgnoreCase(list_current.get(i - 1).getDay())))) {
				list.add(list_current.get(i));
			}
			list.add(list_current.get(i));
		}
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids shift whenever rows are inserted or removed.
		return position;
	}

	/*
	 * @see android.widget.Adapter#getView(int, android.view.View,
	 * android.view.ViewGroup)
	 */
	@Override
	public View getView(int i, View view, ViewGroup viewgroup) {

		ViewHolder holder;

		// Only a new view is inflated and has its children looked up. The holder is kept in the
		// view's tag so recycled views skip the lookups.
		if (view == null) {

			holder = new ViewHolder();
			view = inflater
					.inflate(com.selnevik.selnevik.R.layout.db20_fragment_video_item, null);
			holder.day = (TextView) view.findViewById(R.id.db20_date_tv);
			holder.time = (TextView) view.findViewById(com.selnevik.selnevik.R.id.time_text);
			holder.recordIcon = (ImageView) view.findViewById(com.selnevik.selnevik.R.id.record_icon);
			holder.videosCheckbox = (CheckBox) view
					.findViewById(R.id.videosCheckbox);
			holder.date_text = (TextView) view.findViewById(com.selnevik.selnevik.R.id.date_text);
			holder.divider = view.findViewById(R.id.db20_divider_v);
			holder.date_rl = (RelativeLayout) view
					.findViewById(R.id.db20_date_rlt);
			holder.content_rl = (RelativeLayout) view
					.findViewById(com.selnevik.selnevik.R.id.db20_content_rl);
			view.setTag(holder);

		} else {
			holder = (ViewHolder) view.getTag();
		}

		String currentdate = list.get(i).getDay();
		String currenttime = list.get(i).getTime();

		holder.date_text.setText(currentdate);

		if (currentdate == null) {
			holder.day.setText("");
		}

		// Mirrors getNewList: a row is a header when its day differs from the previous entry, so a
		// repeated first record shows as a header and then as a content row. For A, A, A, B, B,
		// indexes 0 and 3 show only the date section.
		if (i == 0 || ((i > 0) && !(currentdate
				.equalsIgnoreCase(list.get(i - 1).getDay())))) {
			holder.date_rl.setVisibility(View.VISIBLE);
			holder.divider.setVisibility(View.VISIBLE);
			holder.content_rl.setVisibility(View.GONE);
			// Listeners are set on every bind because a recycled view can switch between header
			// and content. Returning false leaves the event unconsumed, so the list's own touch
			// handling still runs.
			holder.date_rl.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View touchedView, MotionEvent event) {
					if (onSwipeTouchListener != null) {
						onSwipeTouchListener.onTitleTouch();
					}
					return false;
				}
			});
		} else {
			holder.date_rl.setVisibility(View.GONE);
			holder.divider.setVisibility(View.GONE);
			holder.content_rl.setVisibility(View.VISIBLE);
			holder.content_rl.setOnTouchListener(new View.OnTouchListener() {

				@Override
				public boolean onTouch(View touchedView, MotionEvent event) {
					if (onSwipeTouchListener != null) {
						onSwipeTouchListener.onContentTouch();
					}
					return false;
				}
			});
		}

		if (currenttime != null)
			holder.time.setText(currenttime);
		else {
			holder.time.setText("");
		}

		// Visibility follows the adapter-wide mode, while the checked state below comes from each
		// record's flag.
		if (isShowCheck) {
			holder.videosCheckbox.setVisibility(View.VISIBLE);
		} else {
			holder.videosCheckbox.setVisibility(View.GONE);
		}

		String filePath = list.get(i).getFilePath();
		// Records without a path skip loading; otherwise the path becomes a file URI for the image
		// loader.
		if (filePath != null) {
			String imageUrl = "file://" + filePath;
			ImageLoader.getInstance().displayImage(imageUrl, holder.recordIcon,
					options);
		}

		holder.videosCheckbox.setChecked(list.get(i).getFlag());

		// Unchecked boxes keep their place in the layout but are fully transparent, so in checkbox
		// mode only checked ones are seen.
		if (holder.videosCheckbox.isChecked()) {
			holder.videosCheckbox.setAlpha(1f);
		} else {
			holder.videosCheckbox.setAlpha(0f);
		}

		return view;
	}

	public void showCheckbox() {

		isShowCheck = true;
	}

	public void hideCheckbox() {
		isShowCheck = false;
	}

	/**
	 * Sets a bitmap on one row only if adapter position num is on screen. The child index is its
	 * offset from the first visible position, e.g. num 7 with first visible 5 is child 2. Rows off
	 * screen are left to the next getView.
	 */
	public void updataView(int num, SwipeMenuListView listview, Bitmap bitmap) {

		int visiblePosition = listview.getFirstVisiblePosition();
		int lastvisiblePosition = listview.getLastVisiblePosition();

		if (num >= visiblePosition && num <= lastvisiblePosition) {
			View view = listview.getChildAt(num - visiblePosition);
			ViewHolder holder = (ViewHolder) view.getTag();

			holder.recordIcon.setImageBitmap(bitmap);
		}
	}

	/**
	 * Same as the overload above, for a plain ListView.
	 */
	public void updataView(int num, ListView listview, Bitmap bitmap) {

		int visiblePosition = listview.getFirstVisiblePosition();
		int lastvisiblePosition = listview.getLastVisiblePosition();

		if (num >= visiblePosition && num <= lastvisiblePosition) {
			View view = listview.getChildAt(num - visiblePosition);
			ViewHolder holder = (ViewHolder) view.getTag();

			holder.recordIcon.setImageBitmap(bitmap);
		}
	}

	/**
	 * Caches a row's child views; it is stored as the row's tag and read back by getView and
	 * updataView.
	 */
	public final class ViewHolder {

		public TextView date_text;
		public TextView day;
		public ImageView recordIcon;
		public CheckBox videosCheckbox;
		public TextView time;
		View divider;
		RelativeLayout date_rl;
		RelativeLayout content_rl;
	}

	/**
	 * Replaces the displayed rows with the given list as is, without getNewList's header
	 * expansion, and redraws. list_current is left unchanged.
	 */
	public void updateMyAdapterData(ArrayList<AlbumRecord> al_list) {
		this.list = al_list;
		notifyDataSetChanged();
	}

	public void setOnSwipeTouchListener(
			OnSwipeTouchListener onSwipeTouchListener) {
		// Null is accepted; both touch handlers check for it before calling.
		this.onSwipeTouchListener = onSwipeTouchListener;
	}

}
