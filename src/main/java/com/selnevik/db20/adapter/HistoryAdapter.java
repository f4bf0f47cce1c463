/*
 * Binds cloud history rows to list item views, one row per DB20HistoryCloudInterfaceBean.RowsBean.
 * getView reuses a ViewHolder cached in the view's tag, passes the adapter-wide index into the
 * bean before reading its day and time, and shows a date header on the first row of each day. It
 * then picks the icon, visible fields and colours from the row's itemEvent code. Codes A0, 36 and
 * 35 use the photo layout, with 35 rows tinted when is_answer is not 1; codes 15, 16, 20 and 21
 * use a title, time and date layout on a tinted background. showCheckbox and hideCheckbox toggle a
 * selection mode that shows per-row checkboxes, each ticked from its bean's flag.
 */
package com.selnevik.db20.adapter;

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

@SuppressWarnings("deprecation")
public class HistoryAdapter extends BaseAdapter {
    /**
     * Event codes drawn with the motion icon; 35 and the other codes are compared as literals in
     * getView.
     */
    private static final String ALERE = "A0";
    private static final String CLICK = "36";
    /**
     * The constructor replaces this with the caller's own list object, so later edits to that list
     * appear once the view is redrawn.
     */
    private List<DB20HistoryCloudInterfaceBean.RowsBean> alarmList = new ArrayList<>();
    private Context context;

    /**
     * Shared by all getView calls and reset at the start of each; holds the holder of the row
     * being bound.
     */
    private ViewHolder vh = null;
    /**
     * Given to every bean through setIndex just before updateTime and before its day and time are
     * read, so a new value only affects rows bound afterwards.
     */
    private int index = 0;

    public HistoryAdapter(Context context, List<DB20HistoryCloudInterfaceBean.RowsBean> alarmList) {
        super();
        this.alarmList = alarmList;
        this.context = context;
    }

    public void setIndex(int i) {
        index = i;
    }

    /**
     * The stub and failure images are the same placeholder; RGB_565 uses two bytes per pixel and
     * IN_SAMPLE_INT scales by whole-number sampling, and loaded images are kept in memory.
     */
    DisplayImageOptions options = new DisplayImageOptions.Builder().showStubImage(R.drawable.ip116_ic_notificon_pic)//
            .showImageOnFail(R.drawable.ip116_ic_notificon_pic)//
            .bitmapConfig(Bitmap.Config.RGB_565)//
            .imageScaleType(ImageScaleType.IN_SAMPLE_INT).cacheInMemory(true)//
            .build();

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        vh = null;
        // Inflate and look up child views only for a fresh row; a recycled row gets its holder
        // back from the tag.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, com.selnevik.selnevik.R.layout.db20_adapter_item_history, null);
            vh.time = (TextView) convertView.findViewById(R.id.db20_time_text);
            vh.date_rl = (RelativeLayout) convertView.findViewById(R.id.db20_date_rlt);
            vh.date_tv = (TextView) convertView.findViewById(R.id.db20_date_tv);
            vh.divider = convertView.findViewById(R.id.db20_divider_v);
            vh.type_icon = (ImageView) convertView.findViewById(R.id.db20_history_icon);
            vh.icon = (ImageView) convertView.findViewById(R.id.db20_history_photo);
            vh.icon_rl = (RelativeLayout) convertView.findViewById(com.selnevik.selnevik.R.id.db20_history_photo_rl);
            vh.videosCheckbox = (CheckBox) convertView.findViewById(R.id.videosCheckbox);
            vh.other_title = (TextView) convertView.findViewById(com.selnevik.selnevik.R.id.db20_history_other_title);
            vh.other_time = (TextView) convertView.findViewById(com.selnevik.selnevik.R.id.db20_history_other_time);
            vh.other_date = (TextView) convertView.findViewById(com.selnevik.selnevik.R.id.db20_history_other_date);
            vh.his_rl = (RelativeLayout) convertView.findViewById(R.id.db20_history_rl);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        DB20HistoryCloudInterfaceBean.RowsBean bean = alarmList.get(position);
        bean.setIndex(index);
        bean.updateTime();
        String date = bean.getAlarmDay();
        String time = bean.getAlarmTime();
        String itemEvent = bean.getItemEvent();
        vh.date_tv.setText(date);
        vh.time.setText(time);
        // Show the date header only on the first row of each day
        if (position == 0 || (position > 0 && !date.equalsIgnoreCase(alarmList.get(position - 1).getAlarmDay()))) {
            // Compared case-insensitively with the row above only: days X, X, Y show headers on
            // rows 0 and 2. Rows of one day therefore need to be adjacent to share one header.
            vh.date_rl.setVisibility(View.VISIBLE);
            vh.divider.setVisibility(View.VISIBLE);
        } else {
            vh.date_rl.setVisibility(View.GONE);
            vh.divider.setVisibility(View.GONE);
        }
        // The checked state is reset from the bean on every bind, so a recycled row does not keep
        // another row's tick.
        vh.videosCheckbox.setChecked(bean.getFlag());
        if (isShowCheck) {
            vh.videosCheckbox.setVisibility(View.VISIBLE);
        } else {
            vh.videosCheckbox.setVisibility(View.GONE);
        }
        // An unchecked box is fully transparent, so even in selection mode only ticked boxes are
        // seen.
        if (vh.videosCheckbox.isChecked()) {
            vh.videosCheckbox.setAlpha(1);
        } else {
            vh.videosCheckbox.setAlpha(0);
        }
        // Only read for code 35 rows.
        int is_answer = bean.getIs_answer();
        // Each branch sets every visibility and colour it relies on, because the view may be
        // recycled from a row of another kind.
        if (ALERE.equals(itemEvent) || CLICK.equals(itemEvent)) {
            vh.type_icon.setImageResource(com.selnevik.selnevik.R.drawable.de20_live_motion);
            vh.other_title.setVisibility(View.GONE);
            vh.other_time.setVisibility(View.GONE);
            vh.other_date.setVisibility(View.GONE);
            vh.date_tv.setVisibility(View.VISIBLE);
            vh.time.setVisibility(View.VISIBLE);
            vh.icon.setVisibility(View.VISIBLE);
            vh.icon_rl.setVisibility(View.VISIBLE);
            vh.his_rl.setBackground(null);
            vh.date_tv.setTextColor(context.getResources().getColor(com.selnevik.selnevik.R.color.color_79838f));
            vh.time.setTextColor(context.getResources().getColor(com.module.view.R.color.color_000000));
        } else if ("35".equals(itemEvent)) {
            vh.type_icon.setImageResource(com.selnevik.selnevik.R.drawable.de20_live_man);
            vh.other_title.setVisibility(View.GONE);
            vh.other_time.setVisibility(View.GONE);
            vh.other_date.setVisibility(View.GONE);
            vh.date_tv.setVisibility(View.VISIBLE);
            vh.time.setVisibility(View.VISIBLE);
            vh.icon.setVisibility(View.VISIBLE);
            vh.icon_rl.setVisibility(View.VISIBLE);
            vh.his_rl.setBackground(null);
            if (isShowCheck) {
                if (vh.videosCheckbox.isChecked()) {
                    vh.date_tv.setTextColor(context.getResources().getColor(com.selnevik.selnevik.R.color.color_79838f));
                    vh.time.setTextColor(context.getResources().getColor(com.module.view.R.color.color_000000));
                } else {
                    if (is_answer == 1) {
                        vh.date_tv.setTextColor(context.getResources().getColor(com.selnevik.selnevik.R.color.color_79838f));
                        vh.time.setTextColor(context.getResources().getColor(com.module.view.R.color.color_000000));
                    } else {
                        vh.date_tv.setTextColor(context.getResources().getColor(com.module.wdb80.R.color.color_e8151f));
                        vh.time.setTextColor(context.getResources().getColor(com.module.wdb80.R.color.color_e8151f));
                    }
                }
            } else {
                if (is_answer == 1) {
                    vh.date_tv.setTextColor(context.getResources().getColor(com.selnevik.selnevik.R.color.color_79838f));
                    vh.time.setTextColor(context.getResources().getColor(com.module.view.R.color.color_000000));
                } else {
                    vh.date_tv.setTextColor(context.getResources().getColor(com.module.wdb80.R.color.color_e8151f));
                    vh.time.setTextColor(context.getResources().getColor(com.module.wdb80.R.color.color_e8151f));
                }
            }

        } else if ("15".equals(itemEvent)) {
            vh.type_icon.setImageResource(com.selnevik.selnevik.R.drawable.de20_history_tempering);
            vh.other_time.setText(time);
            vh.other_title.setText(com.module.base.R.string.db20_history_title_temp);
            vh.other_title.setVisibility(View.VISIBLE);
            vh.other_time.setVisibility(View.VISIBLE);
            vh.other_date.setVisibility(View.VISIBLE);
            vh.other_date.setText(date);
            vh.time.setVisibility(View.GONE);
            vh.icon.setVisibility(View.GONE);
            vh.icon_rl.setVisibility(View.GONE);
            vh.date_tv.setVisibility(View.GONE);
            // Date and time are hidden here, but their colours are still reset.
            vh.his_rl.setBackgroundColor(context.getResources().getColor(com.module.wdb80.R.color.color_e8151f));
            vh.date_tv.setTextColor(context.getResources().getColor(com.selnevik.selnevik.R.color.color_79838f));
            vh.time.setTextColor(context.getResources().getColor(com.module.view.R.color.color_000000));
        } else if ("16".equals(itemEvent)) {
            vh.type_icon.setImageResource(com.selnevik.selnevik.R.drawable.de20_history_lowbattery);
            vh.other_time.setText(time);
            vh.other_title.setText(com.module.base.R.string.db20_history_title_low);
            vh.other_title.setVisibility(View.VISIBLE);
            vh.other_time.setVisibility(View.VISIBLE);
            vh.other_date.setVisibility(View.VISIBLE);
            vh.other_date.setText(date);
            vh.date_tv.setVisibility(View.GONE);
            vh.time.setVisibility(View.GONE);
            vh.icon.setVisibility(View.GONE);
            vh.icon_rl.setVisibility(View.GONE);
            vh.his_rl.setBackgroundColor(context.getResources().getColor(com.module.wdb80.R.color.color_e8151f));
            vh.date_tv.setTextColor(context.getResources().getColor(com.selnevik.selnevik.R.color.color_79838f));
            vh.time.setTextColor(context.getResources().getColor(com.module.view.R.color.color_000000));
        } else if ("20".equals(itemEvent)) {
            vh.type_icon.setImageResource(com.selnevik.selnevik.R.drawable.de20_history_poweroff);
            vh.other_time.setText(time);
            vh.other_title.setText(com.selnevik.selnevik.R.string.db20_itemevent_power_disconnect);
            vh.other_title.setVisibility(View.VISIBLE);
            vh.other_time.setVisibility(View.VISIBLE);
            vh.other_date.setVisibility(View.VISIBLE);
            vh.other_date.setText(date);
            vh.date_tv.setVisibility(View.GONE);
            vh.time.setVisibility(View.GONE);
            vh.icon.setVisibility(View.GONE);
            vh.icon_rl.setVisibility(View.GONE);
            vh.his_rl.setBackgroundColor(context.getResources().getColor(com.module.wdb80.R.color.color_e8151f));
            vh.date_tv.setTextColor(context.getResources().getColor(com.selnevik.selnevik.R.color.color_79838f));
            vh.time.setTextColor(context.getResources().getColor(com.module.view.R.color.color_000000));
        } else if ("21".equals(itemEvent)) {
            vh.type_icon.setImageResource(com.selnevik.selnevik.R.drawable.de20_history_poweron);
            vh.other_time.setText(time);
            vh.other_title.setText(com.selnevik.selnevik.R.string.db20_itemevent_power_connect);
            vh.other_title.setVisibility(View.VISIBLE);
            vh.other_time.setVisibility(View.VISIBLE);
            vh.other_date.setVisibility(View.VISIBLE);
            vh.other_date.setText(date);
            vh.date_tv.setVisibility(View.GONE);
            vh.time.setVisibility(View.GONE);
            vh.icon.setVisibility(View.GONE);
            vh.icon_rl.setVisibility(View.GONE);
            vh.his_rl.setBackgroundColor(context.getResources().getColor(com.module.wdb80.R.color.color_e8151f));
            vh.date_tv.setTextColor(context.getResources().getColor(com.selnevik.selnevik.R.color.color_79838f));
            vh.time.setTextColor(context.getResources().getColor(com.module.view.R.color.color_000000));
        }

        String imgUrl = bean.getImgUrl();
        // A null URL sets the placeholder directly so a recycled row does not keep the previous
        // row's picture; otherwise the loader shows the stub until the image arrives.
        if (imgUrl != null) {
            ImageLoader.getInstance().displayImage(imgUrl, vh.icon, options);

        } else {
            vh.icon.setImageResource(R.drawable.ip116_ic_notificon_pic);
        }

        return convertView;
    }

    /**
     * Swaps the list reference only; the caller must call notifyDataSetChanged for the list view
     * to redraw.
     */
    public void update(List<DB20HistoryCloudInterfaceBean.RowsBean> alarmList) {
        this.alarmList = alarmList;
    }

    /**
     * Read only in getView, so showCheckbox and hideCheckbox take effect at the next redraw.
     */
    private boolean isShowCheck = false;

    public void showCheckbox() {
        isShowCheck = true;
    }

    public void hideCheckbox() {
        isShowCheck = false;
    }

    @Override
    public int getCount() {
        return alarmList.size();
    }

    @Override
    public Object getItem(int i) {
        return alarmList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift when rows are added or removed.
        return i;
    }

    /**
     * Stored in each row view's tag; its fields are filled once, when the row is inflated.
     */
    public class ViewHolder {
        TextView time, other_time, other_title, other_date, date_tv;
        ImageView icon, type_icon;
        RelativeLayout icon_rl, date_rl, his_rl;
        View divider;
        public CheckBox videosCheckbox;
    }

}
