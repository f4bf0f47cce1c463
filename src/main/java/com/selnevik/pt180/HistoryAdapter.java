/*
 * List adapter that shows history rows with a day header, a time, a thumbnail and an optional
 * selection checkbox. getView binds each row, reusing recycled views through ViewHolder tags.
 * Before reading a row bean's day and time, it writes the shared index into that bean. Thumbnails
 * load through the Universal Image Loader singleton with the options built in the constructor.
 * update, showCheckbox and hideCheckbox only change fields that the next getView reads.
 */
package com.selnevik.pt180;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.module.cloud.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    /**
     * Overwritten on each getView call; it holds no state between rows.
     */
    private ViewHolder vh = null;
    private List<DB20HistoryCloudInterfaceBean.RowsBean> alarmList = new ArrayList<DB20HistoryCloudInterfaceBean.RowsBean>();
    private int index = 0;
    DisplayImageOptions options;
    private boolean isShowCheck = false;
    private Context context;

    public HistoryAdapter(Context context, List<DB20HistoryCloudInterfaceBean.RowsBean> alarmList) {

        // The stub and failure images are the same placeholder; RGB_565 uses two bytes per pixel
        // instead of four, and decoded bitmaps are kept in memory.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.ip116_ic_notificon_pic)
                .showImageOnFail(R.drawable.ip116_ic_notificon_pic)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true).build();
        this.alarmList = alarmList;
        this.context = context;
    }

    /**
     * Applied to each row bean as it is bound in getView, so a new index affects only rows drawn
     * afterwards.
     */
    public void setIndex(int index) {
        this.index = index;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, com.selnevik.selnevik.R.layout.pt180_adapter_item_history, null);

            vh.time = (TextView) convertView.findViewById(R.id.db20_time_text);
            vh.date_rl = (RelativeLayout) convertView
                    .findViewById(R.id.db20_date_rlt);
            vh.date_tv = (TextView) convertView.findViewById(R.id.db20_date_tv);
            vh.divider = convertView.findViewById(R.id.db20_divider_v);
            vh.icon = (ImageView) convertView
                    .findViewById(R.id.db20_history_photo);
            vh.videosCheckbox = (CheckBox) convertView.findViewById(R.id.videosCheckbox);
            vh.his_rl = (RelativeLayout) convertView.findViewById(R.id.db20_history_rl);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        DB20HistoryCloudInterfaceBean.RowsBean alarm = alarmList.get(position);
        alarm.setIndex(index);
        alarm.updateTime();
        String date = alarm.getAlarmDay();
        String times = alarm.getAlarmTime();
        alarm.getItemEvent();
        vh.date_tv.setText(date);
        vh.time.setText(times);
        // A header appears on the first row and wherever the day differs, ignoring case, from the
        // row above; days A, A, B give headers on rows 0 and 2 only. This relies on the list being
        // grouped by day.
        if (position == 0 || (position > 0 && !date
                .equalsIgnoreCase(alarmList.get(position - 1).getAlarmDay()))) {
            // 时间 相等 隐藏 标题,第一条显示时间标题
            vh.date_rl.setVisibility(View.VISIBLE);
            vh.divider.setVisibility(View.VISIBLE);
        } else {
            vh.date_rl.setVisibility(View.GONE);
            vh.divider.setVisibility(View.GONE);
        }
        // The checked state comes from the bean's flag on every bind, so a recycled row never
        // keeps another row's tick.
        vh.videosCheckbox.setChecked(alarm.getFlag());
        if (isShowCheck) {
            vh.videosCheckbox.setVisibility(View.VISIBLE);
        } else {
            vh.videosCheckbox.setVisibility(View.GONE);
        }
        // Visibility and background are set on every bind because a recycled view may still carry
        // another row's state.
        vh.time.setVisibility(View.VISIBLE);
        vh.icon.setVisibility(View.VISIBLE);
        vh.his_rl.setBackground(null);
        String photoUrl = alarm.getImgUrl();

        // A null URL shows the placeholder directly; any other URL goes to the image loader, which
        // falls back to the same image on failure.
        if (photoUrl == null) {
            vh.icon.setImageResource(R.drawable.ip116_ic_notificon_pic);
        } else {
            ImageLoader.getInstance().displayImage(photoUrl, vh.icon, options);
        }

        return convertView;

    }

    /**
     * Replaces the list reference without copying it; rows redraw only when the list view next
     * calls getView, for example after notifyDataSetChanged.
     */
    public void update(List<DB20HistoryCloudInterfaceBean.RowsBean> nalarmList) {
        alarmList = nalarmList;
    }

    /**
     * Takes effect on the next bind of each row.
     */
    public void showCheckbox() {
        isShowCheck = true;
    }

    public void hideCheckbox() {
        isShowCheck = false;
    }

    public class ViewHolder {
        TextView time;
        TextView date_tv;
        RelativeLayout date_rl;
        View divider;
        ImageView icon;
        public CheckBox videosCheckbox;
        RelativeLayout his_rl;
    }

    @Override
    public int getCount() {
        return alarmList.size();
    }

    @Override
    public Object getItem(int position) {
        return alarmList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so ids are not stable when the list changes.
        return position;
    }
}
