/*
 * Feeds a calendar grid with six weeks of dates for one month, then styles each day cell to show a
 * selected date range or, when no range is set, today. The constructor rewinds the given Calendar
 * to the Sunday on or before the month's first day, collects 42 consecutive dates and sizes each
 * cell from the screen width. getView inflates or reuses a cell and picks its background and text
 * color by comparing the cell's year, month and day with the range bounds. It also hides cells
 * that fall outside the displayed month and remembers the highlighted today cell, so that
 * initCurrentView can reset it later. A flag switches between the pt180_ and db20_ drawables.
 */
package com.selnevik.db20.view;

import android.app.Activity;
import android.content.res.Resources;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.selnevik.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Positions run from 0 to 41 in row-major order, seven to a week starting with Sunday, so pos % 7
 * is the column of a cell and pos / 7 its row.
 */
public class CalendarGridViewAdapter extends BaseAdapter {

    /**
     * Used to inflate cells, to read colors and to read display metrics in getGridWidth; it must
     * be set before getDates and getGridWidth run.
     */
    private Activity activity;
    private DB20Calender mainActivity;
    /**
     * When true, getView draws range cells with the pt180_ drawables; when false, it uses the
     * db20_ drawables.
     */
    private boolean isPt180 = false;
    /**
     * Holds the caller's Calendar object itself, not a copy. getDates moves it forward by 42 days,
     * so after construction both this field and the caller's Calendar sit on the Sunday just after
     * the grid.
     */
    private Calendar calStartDate = Calendar.getInstance();
    /**
     * Keeps the time that was passed in before getDates moves calStartDate.
     */
    private Calendar calDate = Calendar.getInstance();
    private int mDisplayWidth = 0;
    /**
     * Side length in pixels of every cell; getView uses it for both width and height, so cells are
     * square.
     */
    private int mGridWidth = 0;
    /**
     * Filled once by the constructor with exactly 42 dates; the adapter position is the index into
     * this list.
     */
    private List<Date> mListData = new ArrayList<>();
    private LayoutInflater mInflater;
    /**
     * Year and 0-based month of the first day of the displayed month. getView hides any cell whose
     * month differs from iMonthViewCurrentMonth.
     */
    private int iViewCurrentYear = 0;
    private int iMonthViewCurrentMonth = 0;
    /**
     * Today's day, month and year, captured when UpdateStartDateForMonth ran; they are not
     * refreshed while the adapter lives.
     */
    private int theCurrentDay = 0;
    private int theCurrentMonth = 0;
    private int theCurrentYear = 0;
    /**
     * The last cell that received the today highlight, kept so that initCurrentView can clear it.
     */
    private RelativeLayout curr_rl;
    private TextView curr_tv;

    /**
     * Range bounds. Months are compared with Calendar.MONTH, so they are 0-based. Years are
     * compared with Date.getYear, which counts years since 1900, so callers must pass years on
     * that scale.
     */
    private int mBeginYear;
    private int mEndYear;
    private int mBeginMonth;
    private int mMonth;

    /**
     * Day of the month on which the range starts and ends. An endTime of -1 marks a start with no
     * end; when both are -1, the today highlight applies instead.
     */
    private int beginTime;
    private int endTime;

    Resources resources;

    /**
     * Order matters here: activity must be assigned before getDates and getGridWidth, because
     * getGridWidth reads the display through it. getDates itself does not need the range fields,
     * so they are stored afterwards.
     */
    public CalendarGridViewAdapter(Activity act, DB20Calender mainActivity,
                                   Calendar c, int width,int beginTime,int  endTime,int mBeginMonth,int mMonth,int mBeginYear,int mEndYear,boolean isPt180) {
        this.mainActivity =  mainActivity;
        activity = act;
        resources =activity.getResources();
        calStartDate = c;
        // Copies the start time before getDates mutates calStartDate.
        calDate.setTime(calStartDate.getTime());
        getDates();
        mInflater = LayoutInflater.from(act);
        getGridWidth();
        this.beginTime=beginTime;
        this.endTime=endTime;
        this.mBeginMonth=mBeginMonth;
        this.mMonth=mMonth;
        this.mBeginYear=mBeginYear;
        this.mEndYear=mEndYear;
        this.isPt180=isPt180;
    }

    /**
     * Moves calStartDate to the first cell of the grid and records the displayed month and year
     * together with today's date.
     */
    private void UpdateStartDateForMonth() {
        // Snapping to day 1 first means the displayed month is read from the month being shown,
        // whatever day c pointed at.
        calStartDate.set(Calendar.DATE, 1);// 从一号开始
        iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);// 取得月份
        iViewCurrentYear = calStartDate.get(Calendar.YEAR);// 取得年份
        // Each line calls Calendar.getInstance separately, so all three values come from the
        // current time in the default time zone.
        theCurrentMonth = Calendar.getInstance().get(Calendar.MONTH);// 取得月份
        theCurrentDay = Calendar.getInstance().get(Calendar.DATE);// 取得当前时间号
        theCurrentYear = Calendar.getInstance().get(Calendar.YEAR);// 取得年份
        // 得到当前日期是星期几
        int day = calStartDate.get(Calendar.DAY_OF_WEEK) - 1;
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so day is the number of days since
        // Sunday. For example, a month whose 1st is a Wednesday gives 4 - 1 = 3, and the calendar
        // is then stepped back three days to the preceding Sunday; a month starting on Sunday
        // gives 0 and does not move.
        if (day < 0) {
            day = 6;
        }
        // 周日（0），周一（1），周二（2），周三（3），周四（4），周五（5），周六（6）
        calStartDate.add(Calendar.DAY_OF_WEEK, -day);// 周日开始
    }

    /**
     * Appends 42 dates (six weeks) starting at the first grid Sunday, which covers any month: a
     * 31-day month starting on a Saturday needs 6 + 31 = 37 cells. The list is never cleared, so
     * this relies on being called only once, from the constructor.
     */
    private void getDates() {
        UpdateStartDateForMonth();
        for (int i = 1; i <= 42; i++) {
            // Each getTime call returns a new Date, so later add calls do not change entries that
            // were already stored.
            mListData.add(calStartDate.getTime());
            calStartDate.add(Calendar.DAY_OF_MONTH, 1);
        }
    }

    // 设置item宽度
    private void getGridWidth() {
        // Full display width in pixels.
        mDisplayWidth = activity.getWindowManager().getDefaultDisplay()
                .getWidth();
        float density = activity.getResources().getDisplayMetrics().density;
        // Leaves 46dp of horizontal space and splits the rest over seven columns using integer
        // division. For example, 1080 px at density 3 gives (1080 - 138) / 7 = 134 px.
        mGridWidth = (mDisplayWidth - (int) (46 * density)) / 7;
    }

    @Override
    public int getCount() {
        // Always 42 after construction.
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds one day cell. The cell's date is compared with the range to pick a background and
     * text color, the cell is hidden if it lies outside the displayed month, and it is then sized
     * as a square.
     */
    @Override
    public View getView(int pos, View view, ViewGroup parent) {

        ViewHolder holder;
        // A recycled view keeps whatever background and text color it last received, and the
        // holder avoids repeating the findViewById lookups.
        if (view == null) {
            // Inflated without a parent; the layout params are set explicitly at the end of this
            // method.
            view = mInflater.inflate(R.layout.w120_calendar_grid_item, null);
            holder = new ViewHolder();
            holder.itemPic = (ImageView) view.findViewById(R.id.w120_cal_grid_pic_imgv);
            holder.itemPicMask= (ImageView) view.findViewById(R.id.w120_cal_grid_mask_imgv);
            holder.itemDay = (TextView) view.findViewById(R.id.w120_cal_day_tv);
            holder.itemLayout = (RelativeLayout) view.findViewById(R.id.w120_cal_grid_rlt);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        Date date = (Date) getItem(pos);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Calendar.MONTH is 0-based, matching mBeginMonth, mMonth and iMonthViewCurrentMonth.
        int month = cal.get(Calendar.MONTH);
        // Date.getDate gives the day of the month, and Date.getYear gives the year minus 1900;
        // both are compared with the range fields below.
        int day=date.getDate();
        int year=date.getYear();
        holder.itemDay.setText(String.valueOf(day));
        // Both picture views are hidden for every cell.
        holder.itemPic.setVisibility(View.GONE);
        holder.itemPicMask.setVisibility(View.GONE);
        // Both halves of this if/else branch on where the cell falls relative to the range. The
        // first case compares months only, because the range starts and ends in the same year.
        if(isPt180){
            if (mBeginYear==mEndYear) {
                // The month lies strictly inside the range, so every day is filled. The first and
                // last columns get their own drawables: for example, pos 14 gives 14 % 7 == 0 (the
                // Sunday column), and pos 20 gives 21 % 7 == 0 (the Saturday column).
                if (mBeginMonth < month && month < mMonth) {

                    if(pos%7==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.pt180_select04);
                    }else if((pos+1)%7==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.pt180_select03);
                    } else{
                        holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.db20_calendar_bg));
                    }
                    holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));

                } else if (mBeginMonth == month && month < mMonth) {
                    if (beginTime == day) {
                        if(endTime==-1){
                            holder.itemLayout.setBackgroundResource(R.drawable.pt180_select01);
                        }else{
                            holder.itemLayout.setBackgroundResource(R.drawable.pt180_select02);
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                    } else if (beginTime < day) {
                        if(pos%7==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.pt180_select04);
                        }else if((pos+1)%7==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.pt180_select03);
                        } else{
                            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.pt180_calendar_bg));
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                    }
                } else if (mBeginMonth < month && month == mMonth) {

                    if (endTime == day) {
                        holder.itemLayout.setBackgroundResource(R.drawable.pt180_select05);
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                    } else if (endTime > day) {
                        if(pos%7==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.pt180_select04);
                        }else if((pos+1)%7==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.pt180_select03);
                        } else{
                            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.pt180_calendar_bg));
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                    }

                } else if (mBeginMonth == month && month == mMonth) {

                    if ((beginTime <= day && endTime >= day)||(beginTime == day &&endTime==-1)) {
                        if (beginTime == day || endTime == day) {
                            if (beginTime == day) {
                                if(endTime==-1){
                                    holder.itemLayout.setBackgroundResource(R.drawable.pt180_select01);
                                }else{
                                    holder.itemLayout.setBackgroundResource(R.drawable.pt180_select02);
                                }
                            } else if (endTime == day) {
                                holder.itemLayout.setBackgroundResource(R.drawable.pt180_select05);
                            }
                            holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                        } else {
                            if(pos%7==0){
                                holder.itemLayout.setBackgroundResource(R.drawable.pt180_select04);
                            }else if((pos+1)%7==0){
                                holder.itemLayout.setBackgroundResource(R.drawable.pt180_select03);
                            } else{
                                holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.pt180_calendar_bg));
                            }
                            holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                        }
                    }
                }else{
                    // setBackgroundResource(0) removes the background, so months outside the range
                    // show plain cells with black text.
                    holder.itemLayout.setBackgroundResource(0);
                    holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                }
            }else if (mBeginYear<year&&year<mEndYear){
                if(pos%7==0){
                    holder.itemLayout.setBackgroundResource(R.drawable.pt180_select04);
                }else if((pos+1)%7==0){
                    holder.itemLayout.setBackgroundResource(R.drawable.pt180_select03);
                } else{
                    holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.pt180_calendar_bg));
                }
                holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
            }else if (mBeginYear==year&&year<mEndYear){
                if(mBeginMonth==month){
                    if (beginTime == day) {
                        if(endTime==-1){
                            holder.itemLayout.setBackgroundResource(R.drawable.pt180_select01);
                        }else{
                            holder.itemLayout.setBackgroundResource(R.drawable.pt180_select02);
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                    } else if (beginTime < day) {
                        if(pos%7==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.pt180_select04);
                        }else if((pos+1)%7==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.pt180_select03);
                        } else{
                            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.pt180_calendar_bg));
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                    }else {
                        holder.itemLayout.setBackgroundResource(0);
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                    }
                }else if(mBeginMonth<month){
                    if(pos%7==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.pt180_select04);
                    }else if((pos+1)%7==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.pt180_select03);
                    } else{
                        holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.pt180_calendar_bg));
                    }
                    holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                }else {
                    holder.itemLayout.setBackgroundResource(0);
                    holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                }
            }else if (mBeginYear<year&&year==mEndYear){
                if(mMonth==month){
                    if (endTime == day) {
                        holder.itemLayout.setBackgroundResource(R.drawable.pt180_select05);
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                    } else if (endTime > day) {
                        if(pos%7==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.pt180_select04);
                        }else if((pos+1)%7==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.pt180_select03);
                        } else{
                            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.pt180_calendar_bg));
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                    }else {
                        holder.itemLayout.setBackgroundResource(0);
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                    }

                }else if(mMonth>month){
                    if(pos%7==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.pt180_select04);
                    }else if((pos+1)%7==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.pt180_select03);
                    } else{
                        holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.pt180_calendar_bg));
                    }
                    holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                }else {
                    holder.itemLayout.setBackgroundResource(0);
                    holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                }
            }else {
                // The cell's year is outside the range, so it gets no background.
                holder.itemLayout.setBackgroundResource(0);
                holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
            }
        }else{
            // Applies the same rules as the pt180 branch above, using the db20_ drawables and the
            // db20 background color.
            if (mBeginYear==mEndYear) {
                if (mBeginMonth < month && month < mMonth) {

                    if(pos%7==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                    }else if((pos+1)%7==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                    } else{
                        holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.db20_calendar_bg));
                    }
                    holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));

                } else if (mBeginMonth == month && month < mMonth) {
                    if (beginTime == day) {
                        if(endTime==-1){
                            holder.itemLayout.setBackgroundResource(R.drawable.db20_select01);
                        }else{
                            holder.itemLayout.setBackgroundResource(R.drawable.db20_select02);
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                    } else if (beginTime < day) {
                        if(pos%7==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                        }else if((pos+1)%7==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                        } else{
                            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.db20_calendar_bg));
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                    }
                } else if (mBeginMonth < month && month == mMonth) {

                    if (endTime == day) {
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select05);
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                    } else if (endTime > day) {
                        if(pos%7==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                        }else if((pos+1)%7==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                        } else{
                            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.db20_calendar_bg));
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                    }

                } else if (mBeginMonth == month && month == mMonth) {

                    if ((beginTime <= day && endTime >= day)||(beginTime == day &&endTime==-1)) {
                        if (beginTime == day || endTime == day) {
                            if (beginTime == day) {
                                if(endTime==-1){
                                    holder.itemLayout.setBackgroundResource(R.drawable.db20_select01);
                                }else{
                                    holder.itemLayout.setBackgroundResource(R.drawable.db20_select02);
                                }
                            } else if (endTime == day) {
                                holder.itemLayout.setBackgroundResource(R.drawable.db20_select05);
                            }
                            holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                        } else {
                            if(pos%7==0){
                                holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                            }else if((pos+1)%7==0){
                                holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                            } else{
                                holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.db20_calendar_bg));
                            }
                            holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                        }
                    }
                }else{
                    holder.itemLayout.setBackgroundResource(0);
                    holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                }
            }else if (mBeginYear<year&&year<mEndYear){
                if(pos%7==0){
                    holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                }else if((pos+1)%7==0){
                    holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                } else{
                    holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.db20_calendar_bg));
                }
                holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
            }else if (mBeginYear==year&&year<mEndYear){
                if(mBeginMonth==month){
                    if (beginTime == day) {
                        if(endTime==-1){
                            holder.itemLayout.setBackgroundResource(R.drawable.db20_select01);
                        }else{
                            holder.itemLayout.setBackgroundResource(R.drawable.db20_select02);
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                    } else if (beginTime < day) {
                        if(pos%7==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                        }else if((pos+1)%7==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                        } else{
                            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.db20_calendar_bg));
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                    }else {
                        holder.itemLayout.setBackgroundResource(0);
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                    }
                }else if(mBeginMonth<month){
                    if(pos%7==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                    }else if((pos+1)%7==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                    } else{
                        holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.db20_calendar_bg));
                    }
                    holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                }else {
                    holder.itemLayout.setBackgroundResource(0);
                    holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                }
            }else if (mBeginYear<year&&year==mEndYear){
                if(mMonth==month){
                    if (endTime == day) {
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select05);
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.white));
                    } else if (endTime > day) {
                        if(pos%7==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                        }else if((pos+1)%7==0){
                            holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                        } else{
                            holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.db20_calendar_bg));
                        }
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                    }else {
                        holder.itemLayout.setBackgroundResource(0);
                        holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                    }

                }else if(mMonth>month){
                    if(pos%7==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                    }else if((pos+1)%7==0){
                        holder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                    } else{
                        holder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.db20_calendar_bg));
                    }
                    holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                }else {
                    holder.itemLayout.setBackgroundResource(0);
                    holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
                }
            }else {
                holder.itemLayout.setBackgroundResource(0);
                holder.itemDay.setTextColor(activity.getResources().getColor(com.module.base.R.color.black));
            }
        }
        // Taken fresh on each call and used only for the future-date check below.
        Date now_date=new Date();
        // Leading and trailing days from the neighbouring months are hidden. For example, in a
        // month starting on a Wednesday, positions 0 to 2 hold days of the previous month and
        // their layout is GONE, while the grid view itself still takes up its cell.
        if (month == iMonthViewCurrentMonth) {
            holder.itemLayout.setVisibility(View.VISIBLE);
            // The today highlight applies only when no range is selected. It matches on month, day
            // text and year, so the day number shown in the cell is what identifies today.
            if (beginTime == -1&&endTime == -1&&theCurrentMonth == month
                    && TextUtils.equals(holder.itemDay.getText(),
                    String.valueOf(theCurrentDay))
                    && iViewCurrentYear != 0
                    && iViewCurrentYear == theCurrentYear) {
                // Overwritten each time a cell matches, so only the most recently drawn today cell
                // is remembered.
                curr_rl = holder.itemLayout;
                curr_tv = holder.itemDay;
                if(isPt180){
                    holder.itemLayout
                    .setBackgroundResource(R.drawable.pt180_select01);
                }else{
                    holder.itemLayout
                    .setBackgroundResource(R.drawable.db20_select01);
                }
                holder.itemDay.setTextColor(activity.getResources()
                        .getColor(com.module.base.R.color.white));
            }

            // Dates later than the current moment get the textwrite_80 color. Because this runs
            // last, it replaces any color set above, including the white of highlighted start and
            // end days.
            if (date.getTime()>now_date.getTime()){
                holder.itemDay.setTextColor(activity.getResources().getColor(R.color.textwrite_80));
            }
        } else {
            holder.itemLayout.setVisibility(View.GONE);
        }

        // Makes the inner layout a square mGridWidth on each side.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mGridWidth,
                mGridWidth);
        holder.itemLayout.setLayoutParams(params);
        // Sets the row height to mGridWidth, so even a cell whose inner layout is GONE keeps the
        // same height.
        view.setLayoutParams(new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, mGridWidth));
        return view;
    }

    /**
     * Caches the child views of one inflated cell; it is stored as the view's tag.
     */
    private class ViewHolder {
        public RelativeLayout itemLayout;
        public ImageView itemPic;
        public ImageView itemPicMask;
        public TextView itemDay;
    }

    /*
     * 重置已着色的item
     */
    public void initCurrentView() {
        // Clears only the cell recorded by the last today highlight: setBackgroundColor(0) makes
        // it transparent and the text is turned back to black. Cells styled by range drawing are
        // not touched.
        if (curr_rl != null) {
            curr_rl.setBackgroundColor(0);
        }
        if (curr_tv != null) {
            curr_tv.setTextColor(activity.getResources().getColor(
                    com.module.base.R.color.black));
        }
    }

    /**
     * Only delegates to BaseAdapter.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    /**
     * 比较两个日期，只比较日
     *
     * @param date1
     * @param date2
     * @return true：date1和date2是同一天，否则为false
     */
    private Boolean equalsDate(Date date1, Date date2) {
        // Compares DAY_OF_MONTH only, in the default time zone. For example, the 3rd of one month
        // and the 3rd of another month return true, while the 3rd and the 4th of the same month
        // return false.
        Calendar c1 = Calendar.getInstance();
        c1.setTimeInMillis(date1.getTime());
        Calendar c2 = Calendar.getInstance();
        c2.setTimeInMillis(date2.getTime());
        if (c1.get(Calendar.DAY_OF_MONTH) == c2.get(Calendar.DAY_OF_MONTH)) {
            return true;
        }
        return false;
    }


}
