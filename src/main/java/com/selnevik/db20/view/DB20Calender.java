/*
 * Shows a bottom popup for picking a date range from a month calendar that pages sideways. The
 * constructor stores the starting range, inflates the layout, then builds the weekday header and a
 * pager. Page 500 of that pager shows the month of calStartDate, and every other page is shifted
 * from it by whole months. Taps on day cells move the begin and end fields through pick-start and
 * pick-end states, then rebuild the pager around the tapped month. Submit hands the range to the
 * callback with 1-based months and full years, then dismisses the popup.
 */
package com.selnevik.db20.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selnevik.fragment.AcessSettingFragment;
import com.selnevik.selnevik.R;

import java.util.Calendar;
import java.util.Date;

public class DB20Calender extends PopupWindow {
    private Activity mContext;
    private View mMenuView;
    private ICalenderCallback calenderCallback;
    private Boolean isPt180 = false;
    // 标题
    private GridView title_gView;
    private String weekList[];
    private String monthList[];
    // 当前展示日期
    private Calendar calStartDate = Calendar.getInstance();
    private Calendar calSelectDate = Calendar.getInstance();
    private TextView mSelectedMonthTx;
    private TextView mYearTx;
    private ImageView mPreImg;
    private ImageView mNextImg;
    private Button mCancel;
    private Button mSubmit;
    public MyViewPager viewPager = null;
    public MyPagerAdapter pagerAdapter = null;
    /**
     * Index of the page the user is on. It starts at 500, the middle of the adapter's 1000 pages,
     * so roughly 41 years of months can be reached in either direction.
     */
    private int currPager = 500;
    private LinearLayout mCalendarLayout;

    /**
     * The range is held in java.util.Date form: a 0-based month, a year minus 1900, and -1 in a
     * day field for "not chosen". This matches the values the cell click handler reads from the
     * Date getters, so they can be compared directly.
     */
    private int endDay = -1;
    private int beginDay = -1;
    private int beginmonth = -1;
    private int endmonth = -1;
    private int beginYear = -1;
    private int endYear = -1;
    private int month = -1;

    /**
     * When false, taps on cells dated after the current moment are ignored.
     */
    private boolean canChooseLatterDay = false;
    private int tag;

    private AcessSettingFragment mAcessSettingFragment;

    public void setTag(int tag) {
        this.tag = tag;
    }

    public int getTag() {
        return this.tag;
    }

    /**
     * The calls must run in this order. initView looks up views inside the layout that
     * initCalendarData inflates, and initData reads the calStartDate that initCalendarData sets.
     */
    public DB20Calender(Activity context, ICalenderCallback calenderCallback, int beginDay,
                        int beginmonth, int beginYear, int endDay, int endmonth, int endYear, Boolean isPt180) {
        super(context);
        this.calenderCallback = calenderCallback;
        this.isPt180 = isPt180;
        initCalendarData(context, beginDay, beginmonth, beginYear, endDay, endmonth, endYear);
        initView(calenderCallback);
        initData();
    }

    private void initCalendarData(Activity context, int beginDay, int beginmonth, int beginYear, int endDay, int endmonth, int endYear) {
        this.beginDay = beginDay;
        // The caller passes 1-based months and full years, which are converted to the internal
        // form here. For example, month 3 is stored as 2, and each year is stored as its offset
        // from 1900.
        this.beginmonth = beginmonth - 1;
        this.beginYear = beginYear - 1900;
        this.endDay = endDay;
        this.endmonth = endmonth - 1;
        this.endYear = endYear - 1900;
        this.mContext = context;
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.w120_alarm_set_popwind, null);
        weekList = context.getResources().getStringArray(R.array.list_week_c);
        monthList = mContext.getResources().getStringArray(R.array.list_date_share);
        // 设置弹出窗体的View
        this.setContentView(mMenuView);
        // 设置弹出窗体的宽
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // 设置弹出窗体的高
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置弹出窗体可获取焦点
        this.setFocusable(true);
        // 设置弹出窗体动画效果
        this.setAnimationStyle(R.style.AnimBottom);
        // 实例化一个ColorDrawable颜色为半透明
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        // 设置弹出窗体的背景
        this.setBackgroundDrawable(dw);

        // Consumes every touch on the root view. A release above the top of the panel layout, in
        // the dimmed area, closes the popup.
        mMenuView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                int y = (int) event.getY();
                int height = mMenuView.findViewById(R.id.w120_alarm_popwind_llt).getTop();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < height) {
                        dismiss();
                    }
                }
                return true;
            }
        });

        // 设置当前月显示
        calStartDate = Calendar.getInstance();
        // A day of -1 keeps today as the opening month. Otherwise the stored offset year is
        // converted back to a full year, because Calendar.set expects one.
        if (this.beginDay > -1) {
            calStartDate.set(this.beginYear + 1900, this.beginmonth, this.beginDay);
        }

    }

    /**
     * 初始化日历UI
     */
    private void initView(final ICalenderCallback calenderCallback) {
        viewPager = (MyViewPager) mMenuView.findViewById(R.id.w120_calendar_viewpager);
        mYearTx = (TextView) mMenuView.findViewById(R.id.w120_year_tv);
        mYearTx.getPaint().setFakeBoldText(true);
        mCalendarLayout = (LinearLayout) mMenuView.findViewById(R.id.w120_calendar_llt);
        mPreImg = (ImageView) mMenuView.findViewById(R.id.w120_pre_month_imgv);
        mNextImg = (ImageView) mMenuView.findViewById(R.id.w120_next_month_imgv);
        mCancel = (Button) mMenuView.findViewById(R.id.w120_popwind_c_btn);
        mSubmit = (Button) mMenuView.findViewById(R.id.w120_popwind_ok_btn);
        mSelectedMonthTx = (TextView) mMenuView.findViewById(R.id.w120_month_tv);
        setTitleGirdView();
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Puts the weekday header row above the pager in the calendar layout.
        mCalendarLayout.addView(title_gView, params3);

        mPreImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPreMonth();
            }
        });

        mNextImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNextMonth();
            }
        });
        mCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        mSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no start chosen, today is sent as both ends. The values are read from
                // Calendar as a 1-based month and a full year, so they are passed on unconverted.
                // The else branch converts the internal 0-based month and 1900 offset.
                if (beginDay == -1) {
                    Calendar mCalendar = Calendar.getInstance();
                    beginDay = mCalendar.get(Calendar.DAY_OF_MONTH);
                    beginmonth = mCalendar.get(Calendar.MONTH) + 1;
                    beginYear = mCalendar.get(Calendar.YEAR);
                    endDay = beginDay;
                    endmonth = beginmonth;
                    endYear = beginYear;
                    calenderCallback.onPickCallBack(beginDay, endDay, beginmonth, endmonth, beginYear, endYear);
                } else {
                    calenderCallback.onPickCallBack(beginDay, endDay, beginmonth + 1, endmonth + 1, beginYear + 1900, endYear + 1900);
                }
                dismiss();
            }
        });
    }

    private void initData() {
        setDateUI(calStartDate);
        initCalendar();
    }

    /**
     * monthList is indexed by the 0-based Calendar month, so it needs at least 12 entries.
     */
    private void setDateUI(Calendar mCalendar) {
        mSelectedMonthTx.setText(monthList[mCalendar.get(Calendar.MONTH)]);
        mYearTx.setText(mCalendar.get(Calendar.YEAR) + "");
    }

    /**
     * 初始化girdView
     */
    private GridView setGirdView() {
        // 先生成一个GridView的对象和属性信息
        GridView gridView = null;
        // Seven columns, one per weekday, shared by the header and the day grids. The transparent
        // selector hides the default tap highlight.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        gridView = new GridView(mContext);
        gridView.setLayoutParams(params1);
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        gridView.setVerticalSpacing(1);
        gridView.setHorizontalSpacing(1);
        gridView.setBackgroundColor(Color.TRANSPARENT);
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        return gridView;
    }

    /**
     * 初始化title
     */
    private void setTitleGirdView() {
        title_gView = setGirdView();
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        title_gView.setLayoutParams(params3);
        title_gView.setVerticalSpacing(1);
        title_gView.setHorizontalSpacing(1);
        TitleGridAdapter gridAdapter = new TitleGridAdapter(mContext);
        title_gView.setAdapter(gridAdapter);
    }

    /**
     * 初始化日历UI
     */
    private void initCalendar() {
        // A new adapter is built on every call, so rebuilding after a tap discards all existing
        // pages. The pager returns to page 500, which now maps to the updated calStartDate.
        pagerAdapter = new MyPagerAdapter();
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(500);
        viewPager.setPageMargin(0);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // The page month is calStartDate shifted by (position - 500) months. For example,
                // with calStartDate in March, page 498 is January of the same year and page 503 is
                // June.
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(calStartDate.getTime());
                calendar.add(Calendar.MONTH, position - 500);
                // Made 1-based here and then indexed with month - 1. setDateUI on the next line
                // writes the same month text and the year.
                month = calendar.get(Calendar.MONTH) + 1;
                mSelectedMonthTx.setText(monthList[month - 1]);
                setDateUI(calendar);

                currPager = position;
                // calSelectDate follows the shown month, keeping the day of month that
                // Calendar.add produced.
                calSelectDate.set(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }

    /**
     * Creates month grids lazily as the pager needs them. Each page object is the GridView itself,
     * which is why isViewFromObject is an identity check and destroyItem removes that view.
     */
    private class MyPagerAdapter extends PagerAdapter {
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            GridView gridView = initCalendarView(position);
            // The grid's view id is its page index.
            gridView.setId(position);
            container.addView(gridView);
            return gridView;
        }

        @Override
        public int getCount() {
            return 1000;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == (arg1);
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
        }
    }

    /**
     * 初始化日历体
     */
    private GridView initCalendarView(int position) {
        // Each grid gets its own Calendar set to the page's month. The adapter receives a snapshot
        // of the range fields when the page is built, so already built pages show old values until
        // initData rebuilds the pager.
        final Calendar calendar = Calendar.getInstance();
        calendar.setTime(calStartDate.getTime());
        final GridView gView = new CalendarGridView(mContext);
        calendar.add(Calendar.MONTH, position - 500);
        CalendarGridViewAdapter gridviewadapter = new CalendarGridViewAdapter(mContext, this,  calendar, position, beginDay, endDay, beginmonth, endmonth, beginYear, endYear, isPt180);

        gView.setAdapter(gridviewadapter);
        gView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long arg3) {
                // Finds the tapped cell's background layout and day text, so the start cell can be
                // restyled straight away.
                final RelativeLayout gridViewRlt = (RelativeLayout) gView.getChildAt(position).findViewById(R.id.w120_cal_grid_rlt);
                final TextView mDayTx = (TextView) gView.getChildAt(position).findViewById(R.id.w120_cal_day_tv);
                Date selectDate = (Date) parent.getAdapter().getItem(position);
                // The Date getters return the day, a 0-based month and the year minus 1900, which
                // is the same encoding as the range fields.
                int clickDay = selectDate.getDate();
                int clickMonth = selectDate.getMonth();
                int clickYear = selectDate.getYear();
                if (!canChooseLatterDay) {
                    Date currentData = new Date();
                    // Compares millisecond timestamps, so any cell whose Date lies after now is
                    // dropped before the range changes.
                    if (selectDate.getTime() > currentData.getTime()) {
                        return;
                    }
                }
                // Clicks go through three states. If both ends are set, start a new range from
                // this day and rebuild the pager. If no start is set, set the start, highlight
                // this cell and rebuild the pager. If only the end is missing, complete the range.
                if (beginDay != -1 && endDay != -1) {
                    // Both ends were set, so a new range starts here. The end day is cleared, and
                    // the end month and year mirror the start until the end is picked.
                    beginDay = clickDay;
                    endDay = -1;
                    beginmonth = clickMonth;
                    beginYear = clickYear;
                    endmonth = beginmonth;
                    endYear = beginYear;
                    // Moves the opening month to the tapped date so the rebuilt pager opens on it.
                    calStartDate.set(beginYear + 1900, beginmonth, beginDay);
                    initData();
                } else if (beginDay == -1) {
                    beginDay = clickDay;
                    beginmonth = clickMonth;
                    endmonth = beginmonth;
                    beginYear = clickYear;
                    endYear = beginYear;
                    // The cell is restyled directly after the adapter resets its own view, then the
                    // pager is rebuilt so page 500 shows the clicked month.
                    calStartDate.set(beginYear + 1900, beginmonth, beginDay);
                    ((CalendarGridViewAdapter) gView.getAdapter()).initCurrentView();
                    if (isPt180) {
                        gridViewRlt.setBackgroundResource(R.drawable.pt180_select01);
                    } else {
                        gridViewRlt.setBackgroundResource(R.drawable.db20_select01);
                    }
                    mDayTx.setTextColor(mContext.getResources().getColor(com.module.base.R.color.white));
                    initData();
                } else if (endDay == -1) {
                    // Checks whether the tapped date comes before the start: an earlier day in the
                    // same month, an earlier month in the same year, or an earlier year. If it
                    // does, the old start becomes the end. For example, with a start on the 20th
                    // of a month, tapping the 10th of that month gives begin 10 and end 20.
                    if ((beginDay > clickDay && clickMonth == beginmonth && clickYear == beginYear) || (clickMonth < beginmonth && clickYear == beginYear) || clickYear < beginYear) {// 结束日期不能比开始时间早
                        endDay = beginDay;
                        beginDay = clickDay;
                        endmonth = beginmonth;
                        beginmonth = clickMonth;
                        endYear = beginYear;
                        beginYear = clickYear;
                    } else {
                        endDay = clickDay;
                        endmonth = clickMonth;
                        endYear = clickYear;
                    }
                    // The pager reopens on the month that was just tapped, not on the start month.
                    calStartDate.set(clickYear + 1900, clickMonth, clickDay);
                    initData();
                }
            }
        });
        return gView;
    }

    /**
     * Builds the weekday header with one centered black label per weekList entry. getView creates
     * a fresh view on every call and does not reuse convertView.
     */
    public class TitleGridAdapter extends BaseAdapter {
        private Context activity;

        public TitleGridAdapter(Context activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return weekList.length;
        }

        @Override
        public Object getItem(int position) {
            return weekList[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            LinearLayout itemLayout = new LinearLayout(activity);
            TextView textView = new TextView(activity);
            textView.setFocusable(false);
            textView.setBackgroundColor(Color.TRANSPARENT);
            itemLayout.setOrientation(LinearLayout.HORIZONTAL);
            textView.setGravity(Gravity.CENTER);
            LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            textView.setTextColor(Color.BLACK);
            textView.setTextSize(18);
            textView.setText((String) getItem(position));
            itemLayout.addView(textView, linearParams);
            return itemLayout;
        }
    }

    /**
     * 展示前一个月
     */
    private void showPreMonth() {
        // The index is decremented before the call, so the pager animates back one month.
        // onPageSelected then stores the same index into currPager again.
        viewPager.setCurrentItem(--currPager, true);
    }

    /**
     * 展示下一个月
     */
    private void showNextMonth() {
        // Same as showPreMonth, but moves forward one month.
        viewPager.setCurrentItem(++currPager, true);
    }

    public void onCallback(Date date){
       
    }

    /**
     * The flag is read on each tap, so it can be changed after the popup is built.
     */
    public void setCanChooseLatterDay(boolean canChooseLatterDay){
        this.canChooseLatterDay = canChooseLatterDay;
    }
}
