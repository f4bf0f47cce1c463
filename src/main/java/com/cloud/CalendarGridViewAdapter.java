/*
 * Builds a six-week grid of dates for a GridView and styles each cell to show a selected date
 * range. The constructor takes a Calendar and moves it to the first of its month. It then moves
 * back to the preceding Sunday and fills mListData with 42 consecutive dates, which getView reads
 * back by position. Each cell's background and text colour come from comparing its month, day and
 * year with the range bounds given to the constructor; an endTime of -1 means only a start day is
 * chosen. Cells outside the displayed month are hidden, today is marked when no range is set, and
 * initCurrentView clears that mark.
 */
package com.cloud;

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

import com.module.cloud.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class CalendarGridViewAdapter extends BaseAdapter {
    Resources resources;
    private Activity activity;
    private CloudCalender mainActivity;

    /**
     * The constructor replaces this with the caller's Calendar, and getDates then walks it forward
     * one day per cell, so afterwards it points 42 days past the grid's first Sunday.
     */
    private Calendar calStartDate = Calendar.getInstance();
    /**
     * Holds its own copy of the starting time, taken by setTime before getDates starts moving
     * calStartDate.
     */
    private Calendar calDate = Calendar.getInstance();

    private int mDisplayWidth = 0;
    private int mGridWidth = 0;

    /**
     * The 42 grid dates in display order, position 0 being the Sunday on or before the first of
     * the month; getCount, getItem and getView all index into it.
     */
    private List<Date> mListData = new ArrayList<Date>();
    private LayoutInflater mInflater;

    /**
     * The first two record the month and year on display; the theCurrent fields record today's
     * date at build time. getView compares both sets to hide neighbouring-month cells and to mark
     * today.
     */
    private int iViewCurrentYear = 0;
    private int iMonthViewCurrentMonth = 0;
    private int theCurrentDay = 0;
    private int theCurrentMonth = 0;
    private int theCurrentYear = 0;
    /**
     * The cell last styled as today, kept so initCurrentView can reset it; only one pair is held,
     * so each later match overwrites the earlier one.
     */
    private RelativeLayout curr_rl;
    private TextView curr_tv;

    /**
     * mBeginMonth and mMonth are compared with Calendar.MONTH, so they are zero-based (January is
     * 0); beginTime and endTime are days of the month, with -1 meaning not chosen; the year bounds
     * are compared with the value of Date.getYear.
     */
    private int mBeginMonth;
    private int mMonth;
    private int mBeginYear;
    private int mEndYear;
    private int beginTime;
    private int endTime;

    /**
     * 日期构造
     *
     * @param activity
     * @param mainActivity
     * @param calDate
     * @param currentItem
     * @param beginTime
     * @param endTime
     */

    public CalendarGridViewAdapter(Activity activity, CloudCalender mainActivity, Calendar calDate,
                                   int currentItem, int beginTime, int endTime, int mBeginMonth, int mMonth, int mBeginYear, int mEndYear) {
        this.mainActivity = mainActivity;
        this.activity = activity;
        resources = this.activity.getResources();
        // Assigning the reference means getDates advances the caller's own Calendar object, not a
        // copy.
        this.calStartDate = calDate;
        this.calDate.setTime(calDate.getTime());

        // getDates can run before the range fields are assigned because it reads only
        // calStartDate; getGridWidth below needs activity, which is already set.
        getDates();

        mInflater = LayoutInflater.from(activity);
        getGridWidth();

        this.beginTime = beginTime;
        this.endTime = endTime;
        this.mBeginMonth = mBeginMonth;
        this.mMonth = mMonth;
        this.mBeginYear = mBeginYear;
        this.mEndYear = mEndYear;
    }

    /**
     * Moves calStartDate to the first of its month and records that month and year plus today's
     * date, then rewinds to the row's Sunday. Example: if the first is a Wednesday, DAY_OF_WEEK is
     * 4, so iDay is 4 - 1 = 3 and the date moves back three days; if the first is a Sunday, iDay
     * is 0 and nothing moves.
     */
    private void UpdateStartDateForMonth() {
        calStartDate.set(Calendar.DATE, 1);
        iMonthViewCurrentMonth = calStartDate.get(Calendar.MONTH);
        iViewCurrentYear = calStartDate.get(Calendar.YEAR);

        theCurrentMonth = Calendar.getInstance().get(Calendar.MONTH);
        theCurrentDay = Calendar.getInstance().get(Calendar.DATE);
        theCurrentYear = Calendar.getInstance().get(Calendar.YEAR);

        // Step back to the Sunday starting the first week of the month
        int iDay = calStartDate.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        if (iDay < 0) {
            iDay = 6;
        }
        calStartDate.add(Calendar.DAY_OF_WEEK, -iDay);
    }

    /**
     * Six rows of seven days cover any month: a 31-day month starting on Saturday needs 6 leading
     * cells plus 31 = 37. Each getTime call returns a new Date, so the list keeps distinct values
     * while calStartDate moves on. Each call appends, so this relies on running once, on an empty
     * list.
     */
    private void getDates() {
        UpdateStartDateForMonth();
        for (int i = 1; i <= 42; i++) {
            Date _date = calStartDate.getTime();
            mListData.add(_date);

            calStartDate.add(Calendar.DATE, 1);
        }
    }

    /**
     * Cell side length is the screen width in pixels, less 46dp of padding, split into seven
     * columns with integer division. Example: 1080 px wide at density 3.0 gives a padding of 138,
     * so (1080 - 138) / 7 = 134 px.
     */
    private void getGridWidth() {
        mDisplayWidth = activity.getWindowManager().getDefaultDisplay().getWidth();
        final float scale = activity.getResources().getDisplayMetrics().density;
        int padding = (int) (46 * scale);
        mGridWidth = (mDisplayWidth - padding) / 7;

    }

    @Override
    public int getCount() {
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

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            // Inflated without a parent, so the layout params are set explicitly at the end of
            // this method.
            convertView = mInflater.inflate(R.layout.w120_calendar_grid_item, null);
            viewHolder = new ViewHolder();

            viewHolder.itemPic = (ImageView) convertView.findViewById(R.id.w120_cal_grid_pic_imgv);
            viewHolder.itemPicMask = (ImageView) convertView.findViewById(R.id.w120_cal_grid_mask_imgv);
            viewHolder.itemDay = (TextView) convertView.findViewById(R.id.w120_cal_day_tv);
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.w120_cal_grid_rlt);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Taken on each call and used only to grey out future dates.
        Date today = new Date();
        Date date = (Date) getItem(position);
        Calendar cd = Calendar.getInstance();
        cd.setTime(date);
        // days is the zero-based month, days2date the day of the month, and days3Year the value of
        // Date.getYear, which is the year minus 1900; the range tests compare these raw values
        // with the range fields.
        int days = cd.get(Calendar.MONTH);
        int days2date = date.getDate();
        int days3Year = date.getYear();
        viewHolder.itemDay.setText(String.valueOf(days2date));
        // Both pictures are hidden on every cell, so recycled views never show them.
        viewHolder.itemPic.setVisibility(View.GONE);
        viewHolder.itemPicMask.setVisibility(View.GONE);
        // Within one year only months and days matter. A date is filled when its month lies
        // strictly between the bounds, or when it is in a bound month on the inner side of the
        // boundary day. Example: start March 10 and end May 4 (months 2 and 4): every April day
        // fills, March 10 gets the start cap, March 11 on fills, and May 4 gets the end cap.
        if (mBeginYear == mEndYear) {
            if (mBeginMonth < days && days < mMonth) {
                // Filled cells in the first column (position divisible by 7, a Sunday) and the
                // last column (positions 6, 13, ...) get their own drawables; middle cells get a
                // plain colour.
                if (position % 7 == 0) {
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                } else if ((position + 1) % 7 == 0) {
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                } else {
                    viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_993543BD));
                }
                viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
            } else if (mBeginMonth == days && days < mMonth) {
                // With endTime at -1 no end is chosen yet, so the start day gets select01 for a
                // lone selection rather than select02, which is used when a range follows.
                if (beginTime == days2date) {
                    if (endTime == -1) {
                        viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select01);
                    } else {
                        viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select02);
                    }
                    viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
                } else if (beginTime < days2date) {
                    if (position % 7 == 0) {
                        viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                    } else if ((position + 1) % 7 == 0) {
                        viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                    } else {
                        viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_993543BD));
                    }
                    viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                } else {
                    // Resource 0 removes any background left over from a recycled cell.
                    viewHolder.itemLayout.setBackgroundResource(0);
                    viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                }
            } else if (mBeginMonth < days && days == mMonth) {
                if (endTime == days2date) {
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select05);
                    viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
                } else if (endTime > days2date) {
                    if (position % 7 == 0) {
                        viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                    } else if ((position + 1) % 7 == 0) {
                        viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                    } else {
                        viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_993543BD));
                    }
                    viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                } else {
                    viewHolder.itemLayout.setBackgroundResource(0);
                    viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                }
            } else if (mBeginMonth == days && days == mMonth) {
                // When both bounds share a month, a day qualifies if it lies between beginTime and
                // endTime inclusive, or if it is the start day with no end chosen. Boundary days
                // get cap drawables with white text, and inner days get the fill. Example: 5 to 9
                // gives caps on 5 and 9 and fills 6, 7 and 8.
                if (beginTime <= days2date && endTime >= days2date || beginTime == days2date && endTime == -1) {
                    if (beginTime == days2date || endTime == days2date) {
                        if (beginTime == days2date) {
                            if (endTime == -1) {
                                viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select01);
                            } else {
                                viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select02);
                            }
                        } else if (endTime == days2date) {
                            viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select05);
                        }
                        viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
                    } else {
                        if (position % 7 == 0) {
                            viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                        } else if ((position + 1) % 7 == 0) {
                            viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                        } else {
                            viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_993543BD));
                        }
                        viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                    }
                } else {
                    viewHolder.itemLayout.setBackgroundResource(0);
                    viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                }
            } else {
                // Months outside the range are left unstyled.
                viewHolder.itemLayout.setBackgroundResource(0);
                viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
            }
        } else {
            // When the range crosses years, a date in a year strictly between the bounds is
            // filled. In the start year, months after mBeginMonth fill whatever the day; in the
            // end year, months before mMonth do. Example: from November 20 to February 3 of the
            // next year, all December and January days fill.
            if (mBeginYear < days3Year && days3Year < mEndYear) {
                if (position % 7 == 0) {
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                } else if ((position + 1) % 7 == 0) {
                    viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                } else {
                    viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_993543BD));
                }
                viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
            } else if (mBeginYear == days3Year && days3Year < mEndYear) {
                if (mBeginMonth == days) {
                    if (beginTime == days2date) {
                        if (endTime == -1) {
                            viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select01);
                        } else {
                            viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select02);
                        }
                        viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
                    } else if (beginTime < days2date) {
                        if (position % 7 == 0) {
                            viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                        } else if ((position + 1) % 7 == 0) {
                            viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                        } else {
                            viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_993543BD));
                        }
                        viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                    } else {
                        viewHolder.itemLayout.setBackgroundResource(0);
                        viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                    }

                } else if (mBeginMonth < days) {
                    if (position % 7 == 0) {
                        viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                    } else if ((position + 1) % 7 == 0) {
                        viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                    } else {
                        viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_993543BD));
                    }
                    viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                } else {
                    viewHolder.itemLayout.setBackgroundResource(0);
                    viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                }
            } else if (mBeginYear < days3Year && days3Year == mEndYear) {
                if (mMonth == days) {
                    if (endTime == days2date) {
                        viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select05);
                        viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
                    } else if (endTime > days2date) {
                        if (position % 7 == 0) {
                            viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                        } else if ((position + 1) % 7 == 0) {
                            viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                        } else {
                            viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_993543BD));
                        }
                        viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                    } else {
                        viewHolder.itemLayout.setBackgroundResource(0);
                        viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                    }
                } else if (mMonth > days) {
                    if (position % 7 == 0) {
                        viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select04);
                    } else if ((position + 1) % 7 == 0) {
                        viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select03);
                    } else {
                        viewHolder.itemLayout.setBackgroundColor(activity.getResources().getColor(R.color.color_993543BD));
                    }
                    viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                } else {
                    viewHolder.itemLayout.setBackgroundResource(0);
                    viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
                }

            } else {
                // Years outside the range are left unstyled.
                viewHolder.itemLayout.setBackgroundResource(0);
                viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.black));
            }
        }

        // Only cells whose month matches the displayed month stay visible; leading and trailing
        // days from neighbouring months have their layout set to GONE, though the cell itself is
        // still returned.
        if (days == iMonthViewCurrentMonth) {
            viewHolder.itemLayout.setVisibility(View.VISIBLE);
            // Today's mark is drawn only when neither bound is set. It finds today by matching the
            // day text written above with today's day, so setText must run first. The mark
            // overwrites any background chosen earlier.
            if (beginTime == -1 && endTime == -1
                    && (theCurrentMonth == days)
                    && TextUtils.equals(viewHolder.itemDay.getText(), String.valueOf(theCurrentDay))
                    && iViewCurrentYear != 0 && iViewCurrentYear == theCurrentYear) {
                curr_rl = viewHolder.itemLayout;
                curr_tv = viewHolder.itemDay;
                viewHolder.itemLayout.setBackgroundResource(R.drawable.db20_select01);
                viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.white));
            }
            // Grey out dates later than now
            if (date.getTime() > today.getTime()) {
                // This runs last, so a future date stays grey even where a range or today branch
                // gave it white text.
                viewHolder.itemDay.setTextColor(activity.getResources().getColor(R.color.color_CCCCCC));
            }
        } else {
            viewHolder.itemLayout.setVisibility(View.GONE);
        }

        // The inner layout is made a square of mGridWidth and the outer cell gets the same height,
        // so all seven columns and six rows come out equal.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                mGridWidth, mGridWidth);
        viewHolder.itemLayout.setLayoutParams(params);
        AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, mGridWidth);
        convertView.setLayoutParams(param);
        return convertView;
    }

    /**
     * Caches the four child views found once per inflated cell and attached with setTag.
     */
    private class ViewHolder {
        public ImageView itemPic;
        public ImageView itemPicMask;
        public RelativeLayout itemLayout;
        public TextView itemDay;
    }

    /**
     * Compares only DAY_OF_MONTH, so dates in different months or years with the same day number,
     * such as January 5 and March 5, count as equal.
     */
    private Boolean equalsDate(Date date1, Date date2) {
        Calendar cldNewCal = Calendar.getInstance();
        cldNewCal.setTimeInMillis(date1.getTime());
        Calendar cldCurrentCal = Calendar.getInstance();
        cldCurrentCal.setTimeInMillis(date2.getTime());

        int iNewDay = cldNewCal.get(Calendar.DAY_OF_MONTH);
        int iCurrentDay = cldCurrentCal.get(Calendar.DAY_OF_MONTH);

        if (iCurrentDay == iNewDay) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Clears the today mark saved by getView, giving a transparent background and black text;
     * range styling is untouched, and a later getView pass may draw the mark again.
     */
    public void initCurrentView() {
        if (null != curr_rl) {
            curr_rl.setBackgroundColor(0);
        }
        if (null != curr_tv) {
            curr_tv.setTextColor(activity.getResources().getColor(R.color.black));
        }
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
