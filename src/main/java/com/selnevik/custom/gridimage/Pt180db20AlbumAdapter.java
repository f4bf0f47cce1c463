/*
 * Feeds a list of album rows, each showing a thumbnail loaded from a local file, the record's day
 * and time, and an optional selection checkbox. The constructor builds the displayed list from the
 * given records, adding an extra copy of the first record of each day. getView then treats the
 * first row, or any row whose day differs from the row above, as the start of a day and shows the
 * divider there. Touches on rows are forwarded to an optional swipe listener, and updataView lets
 * a caller swap a decoded bitmap into a row that is already on screen.
 */
package com.selnevik.custom.gridimage;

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
import com.selnevik.db20.adapter.MyPictureAdapter;
import com.selnevik.db20.bean.AlbumRecord;

import java.util.ArrayList;

/**
 * 相册adapter
 */
public class Pt180db20AlbumAdapter extends BaseAdapter {

    /**
     * Rows actually displayed; this list can be longer than list_current because of the per-day
     * copies.
     */
    private ArrayList<AlbumRecord> list = new ArrayList<AlbumRecord>();
    /**
     * Records as passed to the constructor, one entry per record.
     */
    private ArrayList<AlbumRecord> list_current = new ArrayList<AlbumRecord>();
    private LayoutInflater inflater = null;
    private Context context;
    private MyPictureAdapter.OnSwipeTouchListener onSwipeTouchListener;
    private boolean isShowCheck = false;
    /**
     * The placeholder and the failure image are the same icon. RGB_565 uses 2 bytes per pixel
     * instead of 4, power-of-two subsampling shrinks large files, and results are cached in
     * memory.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ip116_ic_notificon_pic)
            .showImageOnFail(R.drawable.ip116_ic_notificon_pic)
            .bitmapConfig(Bitmap.Config.RGB_565).imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).build();

    public Pt180db20AlbumAdapter(ArrayList<AlbumRecord> dataList, Context context) {
        this.context = context;
        this.list_current = dataList;
        // Appends to the initially empty list, so it must run before getCount is used.
        getNewList();
        inflater = LayoutInflater.from(context);
    }

    /**
     * Replaces the rows exactly as given, without the per-day copies, and does not notify the
     * view.
     */
    public void setData(ArrayList<AlbumRecord> list) {
        this.list = list;
    }

    private void getNewList() {

        for (int i = 0; i < list_current.size(); i++) {
            String currentDay = list_current.get(i).getDay();
            // Example: days A, A, B give the rows A, A, A, B, B, so the first A and the first B
            // each appear twice.
            if (i == 0 || (i > 0 && !currentDay.equalsIgnoreCase(list_current.get(i - 1).getDay()))) {
                list.add(list_current.get(i));
            }
            list.add(list_current.get(i));

        }

    }

    public int getCount() {
        return list.size();
    }

    public Object getItem(int arg0) {
        return list.get(arg0);
    }

    public long getItemId(int index) {
        // The row position doubles as the id, so ids do not stay with a record when the data
        // changes.
        return index;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A row is inflated only when there is no recycled view; otherwise the holder stored in
        // the tag avoids repeated findViewById calls.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(com.selnevik.selnevik.R.layout.pt180_item_albumpicture_gridview, null);
            viewHolder.day = (TextView) convertView.findViewById(R.id.db20_date_tv);
            viewHolder.time = (TextView) convertView.findViewById(com.selnevik.selnevik.R.id.time_text);
            viewHolder.date_text = (TextView) convertView.findViewById(com.selnevik.selnevik.R.id.date_text);
            viewHolder.recordIcon = (ImageView) convertView.findViewById(com.selnevik.selnevik.R.id.record_icon);
            viewHolder.videosCheckbox = (CheckBox) convertView.findViewById(R.id.videosCheckbox);
            viewHolder.divider = convertView.findViewById(R.id.db20_divider_v);
            viewHolder.date_rl = (RelativeLayout) convertView.findViewById(R.id.db20_date_rlt);
            viewHolder.content_rl = (RelativeLayout) convertView.findViewById(com.selnevik.selnevik.R.id.db20_content_rl);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String day = list.get(position).getDay();
        String time = list.get(position).getTime();
        viewHolder.date_text.setText(day);
        if (day == null) {
            viewHolder.day.setText("");
        }
        // Because position is nonzero here, this branch means the row has the same day as the one
        // above, while position 0 or a day change takes the else branch. With rows A, A, A, B, B,
        // rows 1, 2 and 4 land here, and rows 0 and 3 show the divider.
        if (position != 0 && (position <= 0 || day.equalsIgnoreCase(list.get(position - 1).getDay()))) {
            viewHolder.date_rl.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.GONE);
            viewHolder.content_rl.setVisibility(View.VISIBLE);
            viewHolder.content_rl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (onSwipeTouchListener != null) {
                        onSwipeTouchListener.onContentTouch();
                    }
                    // Returning false leaves the event unconsumed, so the row's own click and
                    // swipe handling still runs.
                    return false;
                }
            });
        } else {
            viewHolder.date_rl.setVisibility(View.GONE);
            viewHolder.divider.setVisibility(View.VISIBLE);
            viewHolder.content_rl.setVisibility(View.VISIBLE);
            viewHolder.date_rl.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (onSwipeTouchListener != null) {
                        onSwipeTouchListener.onTitleTouch();
                    }
                    return false;
                }
            });
        }
        if (time != null) {
            viewHolder.time.setText(time);
        } else {
            viewHolder.time.setText("");
        }
        // showCheckbox and hideCheckbox only change this flag; visible rows pick up the change the
        // next time getView runs.
        if (isShowCheck) {
            viewHolder.videosCheckbox.setVisibility(View.VISIBLE);
        } else {
            viewHolder.videosCheckbox.setVisibility(View.GONE);
        }
        String path = list.get(position).getFilePath();
        if (path != null) {
            ImageLoader.getInstance().displayImage("file://" + path, viewHolder.recordIcon, options);
        }

        // The checked state is set from the record on every bind, so a recycled view does not keep
        // another row's state.
        viewHolder.videosCheckbox.setChecked(list.get(position).getFlag());
        return convertView;
    }

    public void showCheckbox() {
        isShowCheck = true;
    }

    public void hideCheckbox() {
        isShowCheck = false;
    }

    public final class ViewHolder {
        public TextView day;
        public TextView time;
        public TextView date_text;
        public ImageView recordIcon;
        public CheckBox videosCheckbox;
        RelativeLayout date_rl;
        View divider;
        RelativeLayout content_rl;
    }

    /**
     * Child views are counted from the first visible row, so with first visible position 5, index
     * 7 maps to child 2. Rows outside the visible range are skipped and get their thumbnail from
     * getView when they are next shown.
     */
    public void updataView(int index, SwipeMenuListView mListView2, Bitmap bitmap) {
        /**
         * 获取可视的第一个view
         */
        int visiblePosition = mListView2.getFirstVisiblePosition();
        /**
         * 如果该item在可视范围内，那么更新该条目的图片
         */
        if (index >= visiblePosition && index <= mListView2.getLastVisiblePosition()) {
            /**
             * 获得指定position的view
             */
            View view = mListView2.getChildAt(index - visiblePosition);
            /**
             * 使用getTag方法，获得对应的viewHolder,省去了使用findViewById(),节省一部分时间
             */
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.recordIcon.setImageBitmap(bitmap);

        }
    }

    /**
     * Same as the SwipeMenuListView overload, but for a plain ListView.
     */
    public void updataView(int index, ListView mListView2, Bitmap bitmap) {
        /**
         * 获取可视的第一个view
         */
        int visiblePosition = mListView2.getFirstVisiblePosition();
        /**
         * 如果该item在可视范围内，那么更新该条目的图片
         */
        if (index >= visiblePosition && index <= mListView2.getLastVisiblePosition()) {
            /**
             * 获得指定position的view
             */
            View view = mListView2.getChildAt(index - visiblePosition);
            /**
             * 使用getTag方法，获得对应的viewHolder,省去了使用findViewById(),节省一部分时间
             */
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            viewHolder.recordIcon.setImageBitmap(bitmap);

        }
    }

    /**
     * Like setData, but it also refreshes the list view; the rows are still shown exactly as
     * given.
     */
    public void updateMyAdapterData(ArrayList<AlbumRecord> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public interface OnSwipeTouchListener {
        public void onContentTouch();

        public void onTitleTouch();
    }

    /**
     * Takes the listener type declared in MyPictureAdapter; getView calls its onContentTouch and
     * onTitleTouch on row touches, and a null listener turns both calls off.
     */
    public void setOnSwipeTouchListener(MyPictureAdapter.OnSwipeTouchListener onSwipeTouchListener) {
        this.onSwipeTouchListener = onSwipeTouchListener;
    }
}
