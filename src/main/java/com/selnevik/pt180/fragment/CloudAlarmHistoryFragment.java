/*
 * Shows a device's cloud alarm history as a paged pull-to-refresh list, with an optional
 * date-range filter, an edit mode for sharing or deleting selected rows, and playback of a row's
 * alarm video in another fragment. sendGetHistroy posts the cursor, page size and optional range
 * to the cloud service, and dealResponse sorts the returned rows and puts them into history_data.
 * refreshEnd then binds that data to one HistoryAdapter shared by the normal list and the edit
 * list. history_data is the shared state behind both lists, the selection flags, the delete list
 * and the delayed-delete handler. The activity's title bar views are reconfigured by this fragment
 * on creation and each time it is shown again.
 */
package com.selnevik.pt180.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.base.event.EventMessage;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.conn.ssl.SSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.PT180MainActivity;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;
import com.selnevik.db20.inter.OnHistoryDeleteListener;
import com.selnevik.db20.view.DB20Calender;
import com.selnevik.db20.view.ICalenderCallback;
import com.selnevik.pt180.HistoryAdapter;
import com.selnevik.selnevik.R;
import com.selnevik.utils.DateUtils;
import com.selnevik.utils.Log;
import com.selnevik.utils.SelnevikDialog;

import java.io.UnsupportedEncodingException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description：History modules
 */

public class CloudAlarmHistoryFragment extends NotificationBaseFragment implements ICalenderCallback, OnHistoryDeleteListener {
    private View view; // contentView
    private String gid; // device's gid
    private static final Log LOG = Log.getLog(); // log
    // ---------------------------------------window-----------------------
    private DB20Calender menuWindow;
    // ----------------------
    private ListView mListView; // list view
    private PullToRefreshListView refreshListView;
    private int yearMonthIndex = 0;
    private String email;
    private String pwd;
    byte event = 0;
    byte status = 0;
    /**
     * Guards against overlapping pull-to-refresh requests; set when a pull starts and cleared in
     * refreshEnd, in the early-return branches of the refresh listener, and in onResume.
     */
    private boolean isPulltoRefresh = false;
    private TextView nametitle;
    /**
     * Index into history_data of the top visible row in the normal list; used to scroll the edit
     * list to the same row when edit mode starts.
     */
    private int cur_position = 0;
    private RelativeLayout title_rl;
    private TextView title_tv;
    private boolean is_warning = false;
    private RelativeLayout warnin_rl;
    private ImageButton warn_close;
    private ProgressBar progressBar;
    private TextView no_record;
    private int cur_AlarmCount;
    private int AlarmCount;
    private Toast toast;
    private ArrayList<Integer> alarmList;
    private int index;
    private boolean startThread;

    private HistoryAdapter mAccountAdapter;

    /**
     * Message code for the delayed local removal of deleted rows, handled by handler.
     */
    private static final int DEL = 0;


    /**
     * Rows currently loaded, newest first; the same list instance is handed to the adapter, the
     * play fragment and the selection logic, so it is cleared and refilled in place rather than
     * replaced.
     */
    private List<DB20HistoryCloudInterfaceBean.RowsBean> history_data = new ArrayList<>();
    /**
     * Rows chosen for share or delete, rebuilt from the rows' flags by getChoosedList before each
     * share or delete.
     */
    private List<DB20HistoryCloudInterfaceBean.RowsBean> del_list = new ArrayList<>();

    private String SET_HAVEREAD = "set_rd";

    private String SET_DELETE = "set_rm";
    private int mBeginDay = -1;
    private int mBeginYear = -1;
    private int mEndDay = -1;
    private int mBeginMonth = -1;
    private int mEndMonth = -1;
    private int mEndYear = -1;
    /**
     * Range bounds in seconds since the epoch; only sent when isCheckTime is true.
     */
    private long startTime = 0;
    private long endTime = 0;
    private long startdate;
    private long enddate;


    /**
     * 0 means the next response replaces history_data; any higher value means it is appended.
     */
    private int cur_page_index;
    /**
     * Paging cursor sent as "cursor": 0 for the first page, otherwise the id of the last loaded
     * row, despite its name.
     */
    private long cur_time;

    // ---------edit------
    private TextView actionTv;
    private ListView edit_lv;//Edit-mode list
    private RelativeLayout time_rl;//Time window position
    private TextView time_tv; //Time window position
    private ImageView time_iv;
    /**
     * Date-format index read from the memory cache as a string; when set, it selects one of the
     * three layouts in getTitleTime and is passed to the adapter.
     */
    private String date;
    private Dialog build; //Delete confirmation dialog
    private RelativeLayout shareanddel;//Share and delete buttons
    private ImageButton share_ib;
    private ImageButton del_ib;
    private boolean isSelect = false; //Select All
    /**
     * Count of flagged rows, kept by the edit-list click handler and ActionRightText.
     */
    private int checkNum = 0; //The number of the selected
    private boolean isEdit = false; //Whether the list is in edit mode
    private ImageButton actionBack;
    private ImageButton actionTime;
    private ImageButton actionEdit;
    private FragmentManager ftm;

    private static final String CLOUD_HISTORY = "cloud_history";

    /**
     * When true, sendGetHistroy adds the timeStamp range filter built from startTime and endTime.
     */
    private Boolean isCheckTime = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The device id is read once here and used in every request and cache key of this
        // fragment.
        gid = mApp.getCache().getGid();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initActionTitle runs before initView and reads the date format; initView wires the
        // lists; the first page is then requested with the range filter off, and the list stays
        // hidden until refreshEnd shows it.
        view = inflater.inflate(R.layout.pt180_frag_history, null);
        ftm = getActivity().getSupportFragmentManager();

        email = mApp.getCache().getUsername();
        pwd = mApp.getCache().getPassword();

        initActionTitle(); // topactionbar

        initView();
        initTime();
        sendGetHistroy();
        return view;
    }


    /**
     * Resets the range to start at 0 and end at the current time in seconds, and the cursor to the
     * first page.
     */
    private void initTime() {
        startTime = 0;
        endTime = Calendar.getInstance().getTimeInMillis() / 1000;

        cur_time = 0;
    }

    /**
     * Builds a zero-padded date label and picks a layout by the stored format index: 0 gives
     * year/month/day, 1 month/day/year and 2 day/month/year. For month 3, day 7 and format "1" the
     * result is "03/07/" followed by the year. With no stored format, or format -1, year/month/day
     * is used.
     */
    private String getTitleTime(int sYear, int sMonth, int sDay) {
        String s = num2String(sMonth);
        String string = num2String(sDay);
        String string2 = sYear + "/" + s + "/" + string;

        // The 3 possible date formats
        ArrayList<String> timeList = new ArrayList<String>();
        timeList.add(sYear + "/" + s + "/" + string);// year/month/day
        timeList.add(s + "/" + string + "/" + sYear);// month/day/year
        timeList.add(string + "/" + s + "/" + sYear);// day/month/year
        if (date != null && !date.isEmpty()) {
            // Integer.valueOf throws NumberFormatException if the stored string is not a number.
            int format = Integer.valueOf(date);
            if (format != -1) {
                string2 = timeList.get(format);
            }
        }

        return string2;
    }

    /**
     * Pads to two digits, e.g. 7 becomes "07" and 12 stays "12".
     */
    private String num2String(int i) {
        String string = i + "";
        if (i < 10) {
            string = "0" + i;
        }
        return string;
    }

    /**
     * The title bar views are owned by the activity, so every listener and visibility here is set
     * again each time this runs.
     */
    private void initActionTitle() {
        setActionTitle();

        RelativeLayout actionbar = (RelativeLayout) getActivity().findViewById(
                com.module.cloud.R.id.action_title_background);
        actionbar.setBackgroundColor(getResources().getColor(R.color.color_f0f0f0));
        actionBack = (ImageButton) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback);
        nametitle = (TextView) getActivity().findViewById(
                com.module.cloud.R.id.action_menuAndback_leftName);
        nametitle.setTextColor(getResources().getColor(R.color.color_1C2229));
        nametitle.setOnClickListener(this);
        nametitle.setVisibility(View.VISIBLE);
        actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        actionBack.setOnClickListener(this);
        nametitle.setText(R.string.pt180_live_history);
        actionBack.setVisibility(View.VISIBLE);

        // Date format index
        date = mApp.getMemoryCache().get(gid + "date_format");
        // Calendar button
        actionTime = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_left2_image);
        // The calendar button opens the date-range picker; its result comes back through
        // onPickCallBack.
        actionTime.setImageResource(R.drawable.pt180h_history_calender);
        actionTime.setVisibility(View.VISIBLE);
        // Editing mode
        actionEdit = (ImageButton) getActivity().findViewById(com.module.cloud.R.id.action_right_right_image);
        actionEdit.setImageResource(R.drawable.pt180h_history_edit);
        actionTv = (TextView) getActivity().findViewById(com.module.cloud.R.id.action_right_right_text);
        actionEdit.setVisibility(View.VISIBLE);
        actionTv.setVisibility(View.GONE);

        actionTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the stored range bounds, which start at -1, and this fragment as the
                // ICalenderCallback.
                menuWindow = new DB20Calender(getActivity(),
                        CloudAlarmHistoryFragment.this, mBeginDay, mBeginMonth, mBeginYear, mEndDay, mEndMonth, mEndYear, true);
                // Show the date of the selection pop-up
                menuWindow.showAtLocation((View) getActivity().findViewById(com.module.cloud.R.id.RelativeLayout01),
                        Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
            }
        });

        // Back leaves edit mode if it is active; otherwise it switches the main activity to
        // fragment 0.
        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEdit) {
                    hideActionTitle();
                } else if(!isEdit){
                    ((PT180MainActivity) getActivity()).startFragment(0);
                }
            }
        });
        actionEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Keeps the edit list aligned with the row last seen at the top of the normal
                // list.
                edit_lv.setSelection(cur_position);
                showActionTitle();
            }
        });
        //All select
        actionTv.setTextColor(getResources().getColor(R.color.color_1C2229));
        actionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionRightText();
            }
        });
    }

    //Click on the right word button
    public void ActionRightText() {
        // With nothing loaded, the select-all toggle does nothing and isSelect keeps its value.
        if (history_data == null || history_data.size() == 0) { return; }

        // Each tap flips between select-all and deselect-all and changes the button label to offer
        // the opposite action.
        isSelect = !isSelect;
        if (!isSelect) {
            //Non-select
            actionTv.setText(com.module.base.R.string.pt180_archive_album_select);
            actionTv.setTextColor(getResources().getColor(R.color.color_1C2229));
            //Clear the selection
            for (int i = 0; i < history_data.size(); i++) {
                if (history_data.get(i).getFlag()) {
                    history_data.get(i).setFlag(false);
                }
            }
            // Deselecting clears every flag, so the count drops straight to 0.
            checkNum = 0;
        } else {
            //Select All
            actionTv.setText(com.module.base.R.string.pt180_archive_album_deselect);
            actionTv.setTextColor(getResources().getColor(R.color.color_1C2229));
            //Check every item
            for (int i = 0; i < history_data.size(); i++) {
                // Only rows not yet flagged are counted, so rows chosen by hand before select-all
                // are not counted twice.
                if (!history_data.get(i).getFlag()) {
                    history_data.get(i).setFlag(true);
                    checkNum++;
                }
            }
        }
        if (mAccountAdapter != null) {
            mAccountAdapter.notifyDataSetChanged();
        }
    }

    //Leave edit mode and clear the selection
    @Override
    public void hideActionTitle() {
        // del_list is cleared on every call; a pending delete message carries its own copy of the
        // rows.
        if (isEdit) {
            // The adapter may still be null if no page has been loaded.
            if (mAccountAdapter != null) {
                mAccountAdapter.hideCheckbox();
            }
            isEdit = false;
        }
        // Clear edit list
        del_list.clear();
        isSelect = false;
        // Swaps back to the pull-to-refresh list and hides the checkboxes.
        hideEditListview();

        actionBack.setImageResource(R.drawable.ic_new_pt180_settings_black_back);
        actionTime.setVisibility(View.VISIBLE);
        actionEdit.setVisibility(View.VISIBLE);
        actionTv.setVisibility(View.GONE);
        shareanddel.setVisibility(View.GONE);
    }

    /**
     * Edit mode uses a separate plain ListView bound to the same adapter, so its positions have no
     * header offset.
     */
    private void showEditListView() {
        edit_lv.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.GONE);
        if (mAccountAdapter != null) {
            mAccountAdapter.showCheckbox();
        }
    }

    private void hideEditListview() {
        edit_lv.setVisibility(View.GONE);
        refreshListView.setVisibility(View.VISIBLE);
        if (mAccountAdapter != null) {
            mAccountAdapter.hideCheckbox();
        }
    }

    //Enter edit mode
    @Override
    public void showActionTitle() {
        // Edit mode cannot start on an empty list.
        if (history_data == null || history_data.size() == 0) {return;}

        // isEdit is toggled rather than set; the share and delete bar only appears when the toggle
        // leaves it true.
        isEdit = !isEdit;
        //Clear the selection
        for (int i = 0; i < history_data.size(); i++) {
            if (history_data.get(i).getFlag()) {
                history_data.get(i).setFlag(false);
            }
        }
        if (mAccountAdapter != null) {
            mAccountAdapter.notifyDataSetChanged();
        }

        showEditListView();

        actionBack.setImageResource(R.drawable.pt180h_history_cancel);
        actionTime.setVisibility(View.GONE);
        actionEdit.setVisibility(View.GONE);
        actionTv.setVisibility(View.VISIBLE);
        actionTv.setText(com.module.base.R.string.pt180_archive_album_select);

        if (isEdit) {
            shareanddel.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Looks up the fragment's own views and installs the list, refresh, scroll and selection
     * listeners.
     */
    private void initView() {
        time_rl = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_history_search_time_rl);
        time_tv = (TextView) view.findViewById(com.module.cloud.R.id.db20_history_search_time_tv);
        time_iv = (ImageView) view.findViewById(com.module.cloud.R.id.db20_history_search_time_iv);
        // Tapping the range chip's icon drops the date filter: it hides the chip, resets paging
        // and the range, shows the progress state and reloads the first page.
        time_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                time_rl.setVisibility(View.GONE);
                isCheckTime = false;
                cur_page_index = 0;
                initTime();
                refreshView();
                sendGetHistroy();
            }
        });
        // List used in edit mode; it shares mAccountAdapter with the pull-to-refresh list.
        edit_lv = (ListView) view.findViewById(com.module.cloud.R.id.db20_history_lv);

        shareanddel = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_shareanddel);
        share_ib = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_share_btn);
        del_ib = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_del_btn1);
        share_ib.setOnClickListener(this);
        del_ib.setOnClickListener(this);

        no_record = (TextView) view.findViewById(com.module.cloud.R.id.db20_history_no_record);

        title_rl = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_title_rl);


        title_tv = (TextView) view.findViewById(com.module.cloud.R.id.db20_title_tv);
        title_rl.setVisibility(View.INVISIBLE);

        progressBar = (ProgressBar) view.findViewById(com.module.cloud.R.id.db20_progressBar);

        refreshListView = (PullToRefreshListView) view
                .findViewById(com.module.cloud.R.id.db20_PullToRefresh_lv);

        // Hidden until refreshEnd shows the first loaded page.
        refreshListView.setVisibility(View.GONE);

        warnin_rl = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_warning_prompt_rl);
        warn_close = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_cloes_btn);
        warn_close.setColorFilter(getResources().getColor(com.module.base.R.color.black));
        warn_close.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Closing the 200-row warning only hides it; refreshEnd shows it again after a
                // later load that still has 200 or more rows.
                is_warning = false;
                warnin_rl.setVisibility(View.GONE);
            }
        });
        // The pull-to-refresh widget wraps an inner ListView; its position 0 is the refresh
        // header, so data row i appears at position i + 1.
        mListView = refreshListView.getRefreshableView();
        // Taps are disabled while a load is running and enabled again in refreshEnd.
        mListView.setClickable(false);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view,
                                    int position, long id) {
                // Position 0 is the header and positions past the data count are not rows, so
                // neither opens anything.
                if (position == 0) {
                    return;
                }
                if (position > history_data.size()) {
                    return;
                }

                final DB20HistoryCloudInterfaceBean.RowsBean bean = history_data.get(position - 1);// the first row is the refresh header

                String url = bean.getVideoUrl();
                String itemEvent = bean.getItemEvent();
                String timeStamp = bean.getTimeStamp();

                String title = bean.getAlarmDay() + " " + bean.getAlarmTime();
                int index = bean.getId();

                // The event is marked read on the server before any checks, so event types 16, 20
                // and 21 are marked read even though they open nothing.
                sendSetHaveRead(gid, itemEvent, timeStamp);

                // These events have no video to play
                if ("16".equals(itemEvent)||"20".equals(itemEvent)||"21".equals(itemEvent)){
                    return;
                }
                if (bean==null|| url == null || bean.getImgUrl() == null) {
                    if (toast == null) {
                        toast = Toast.makeText(getActivity(),
                                com.module.base.R.string.db20_no_alarm_video, Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                    }
                    toast.show();
                    return;
                }

                // The play fragment is looked up by tag so an existing instance is reused.
                FragmentTransaction ft = ftm.beginTransaction();

                Pt180CloudHistoryPlayFragment fragment = (Pt180CloudHistoryPlayFragment) ftm.findFragmentByTag(CLOUD_HISTORY);
                if (fragment == null) {
                    fragment = new Pt180CloudHistoryPlayFragment();
                }
                // The cloud day is always set, even if the fragment is already added.
                fragment.setAlarmVideoPlayData(bean.getCloudDay()); // Time

                // The rest of the data is only set when the fragment is new to the manager, and
                // only then is it added over this fragment, which is hidden rather than removed so
                // its list and scroll state remain.
                if (!fragment.isAdded()) { // only when the fragment is not added yet
                    fragment.setTitle(title);
                    fragment.setUrl(url);
                    fragment.setTimeStamp(timeStamp);
                    fragment.setItemEvent(itemEvent);
                    fragment.setItemAlarmId(index);
                    fragment.setHistoryData(history_data, position - 1);
                    // Lets the play fragment report a deletion, which reloads the first page
                    // through onSuccess.
                    fragment.setOnHistoryDeleteListener(CloudAlarmHistoryFragment.this);

                    ft.hide(CloudAlarmHistoryFragment.this);
                    ft.add(R.id.content_frame, fragment, CLOUD_HISTORY);
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                    // Pressing back pops the transaction and shows this fragment again, which
                    // triggers onHiddenChanged.
                    ft.addToBackStack(null);
                    ft.commit();
                }
            }

        });

        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // A second pull while one is running is ignored.
                if (isPulltoRefresh) {
                    return;
                }

                isPulltoRefresh = true;
                mListView.setClickable(false);
                // Refresh type 1 reloads the first page; type 2 loads the next page.
                if (refreshListView.getRefreshType() == 1) {
                    // Reload from the first page
                    cur_page_index = 0;
                    cur_time = 0;
                    sendGetHistroy();
                    warnin_rl.setVisibility(View.GONE);
                    // Binds the current data to both lists right away while the new first page
                    // loads; refreshEnd later replaces it.
                    if (mAccountAdapter == null) {
                        mAccountAdapter = new HistoryAdapter(getActivity(), history_data);

                        mListView.setAdapter(mAccountAdapter);
                        edit_lv.setAdapter(mAccountAdapter);
                    } else {
                        mAccountAdapter.update(history_data);// update the list data
                        mAccountAdapter.notifyDataSetChanged();
                    }
                    // Integer.valueOf throws NumberFormatException if the stored format is not a
                    // number.
                    if (!TextUtils.isEmpty(date)) {
                        mAccountAdapter.setIndex(Integer.valueOf(date));
                    }

                } else if (refreshListView.getRefreshType() == 2) {
                    // Load the next page, starting after the last alarm id
                    if (history_data.size() <= 0) {
                        // With no rows there is no cursor to page from, so the pull ends at once.
                        refreshListView.onRefreshComplete();
                        isPulltoRefresh = false;
                        return;
                    }

                    // A last row without a timestamp also ends paging here.
                    if (TextUtils.isEmpty(history_data.get(history_data.size() - 1).getTimeStamp())) {
                        refreshListView.onRefreshComplete();
                        isPulltoRefresh = false;
                        mListView.setClickable(true);
                        return;
                    }

                    // The next page starts after the id of the last loaded row, sent as the
                    // cursor.
                    cur_time = history_data.get(history_data.size() - 1).getId();

                    // Loading stops at 200 rows; with pages of 10 that is reached after 20 pages,
                    // and refreshEnd then shows the warning.
                    if (history_data.size() < 200) {
                        sendGetHistroy();
                    } else {
                        refreshListView.onRefreshComplete();
                        isPulltoRefresh = false;
                    }
                    // This runs right after the asynchronous request is sent, so when the response
                    // is handled later dealResponse sees a non-zero index and appends instead of
                    // replacing.
                    cur_page_index++;

                }

            }

        });


        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // position 0 is the pull-to-refresh header
                if (history_data == null || history_data.size() <= 0) {
                    return;
                }
                // While the header is at the top the floating day title is hidden; otherwise it
                // shows the alarm day of the first visible row, offset by the header.
                if (firstVisibleItem == 0) {
                    title_rl.setVisibility(View.INVISIBLE);
                } else {
                    title_rl.setVisibility(View.VISIBLE);
                    title_tv.setText(history_data.get(firstVisibleItem - 1).getAlarmDay());
                    cur_position = firstVisibleItem - 1;
                }
            }

        });

        edit_lv.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                if (history_data == null || history_data.size() <= 0) {
                    return;
                }
                // The edit list has no header, so firstVisibleItem indexes history_data directly.
                title_rl.setVisibility(View.VISIBLE);
                title_tv.setText(history_data.get(firstVisibleItem).getAlarmDay());
            }

        });

        edit_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i,
                                    long l) {
                // Toggles the row's checkbox through the adapter's view holder and mirrors the new
                // state into the row's flag and into checkNum.
                HistoryAdapter.ViewHolder tag = (HistoryAdapter.ViewHolder) view.getTag();
                tag.videosCheckbox.toggle();
                if (tag.videosCheckbox.isChecked()) {
                    //Select
                    history_data.get(i).setFlag(true);
                    //Count the number of select
                    checkNum++;
                    tag.videosCheckbox.setAlpha(1.0f);
                } else {
                    //Non-select
                    history_data.get(i).setFlag(false);
                    checkNum--;
                    // An unchecked box is made fully transparent instead of being hidden.
                    tag.videosCheckbox.setAlpha(0.0f);
                }
                mAccountAdapter.notifyDataSetChanged();

            }
        });
    }

    @Override
    public void onClick(View v) {
        // Share and delete both rebuild del_list from the flags first and do nothing when no row
        // is flagged.
        int id = v.getId();
        if (id == com.module.cloud.R.id.db20_share_btn) { //share
            getChoosedList();
            if (del_list.size() == 0) { return; }

            shareMultipleHistory(del_list, SHARE_TYPE_VODE);
        } else if (id == com.module.cloud.R.id.db20_del_btn1) { //delete
            getChoosedList();
            if (del_list.size() == 0) { return; }
            delVideo();
        }
    }

    /**
     * Share the video links of the given records
     */
    public void shareMultipleHistory(List<DB20HistoryCloudInterfaceBean.RowsBean> shareList, String type) {
        // Joins the video URLs of the given rows, one per line, and offers them through the system
        // share chooser with an empty title; rows with no video URL are skipped.
        int size = shareList.size();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < size; i++) {
            DB20HistoryCloudInterfaceBean.RowsBean bean = shareList.get(i);
            if (bean.getVideoUrl() == null) { continue; }
            sb.append(bean.getVideoUrl() + "\n");
        }

        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, sb.toString());
        startActivity(Intent.createChooser(intent, ""));
    }


    //Collect the checked records for sharing or deleting
    private void getChoosedList() {
        // Rows are taken in list order, so del_list keeps the newest-first order of history_data.
        del_list.clear();
        if (history_data == null || history_data.size() == 0) { return; }

        int size = history_data.size();
        for (int i = 0; i < size; i++) {
            DB20HistoryCloudInterfaceBean.RowsBean bean = history_data.get(i);
            if (bean.getFlag()) {
                del_list.add(bean);
            }
        }
    }

    /**
     * Mark an event as read
     */
    private void sendSetHaveRead(String gid, String itemEvent, String timeStamp){
        // Posts the session token, device id, event type and timestamp as JSON to mark one event
        // as read; the response is not used.
        String url = SystemUtility.getSelnevikCloudEventReadURL();
        AsyncHttpClient client = new AsyncHttpClient();
        SSLSocketFactory socketFactory = SystemUtility.getMySSLSocketFactory();
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(socketFactory);

        JSONObject obj = new JSONObject();
        ByteArrayEntity httpEntity = null;
        try {
            // The token comes from the memory cache key "Cloud_token", as in the other requests
            // here.
            obj.put("token", mApp.getMemoryCache().get("Cloud_token"));
            obj.put("device_id", gid);
            obj.put("itemEvent", itemEvent);
            obj.put("timeStamp", timeStamp);

            httpEntity = new ByteArrayEntity(obj.toString().getBytes("UTF-8"));
            httpEntity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));

        } catch (Exception e) {
            e.printStackTrace();
        }
        client.post(MainApplication.mApp, url, httpEntity,
                "application/json", new AsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
                        String body = new String(arg2);
                    }

                    @Override
                    public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
                    }
                });
    }


    /**
     * Delete History
     */
    private void delSelnevikCloudAlarm(final String type, List<DB20HistoryCloudInterfaceBean.RowsBean> list) {

        // The upload dialog is shown with 10000 as its argument and closed in the success
        // callback.
        SelnevikDialog.showUploading.show(10000);
        // Copies the rows now, because del_list is cleared by hideActionTitle before the delayed
        // message is handled.
        final List<DB20HistoryCloudInterfaceBean.RowsBean> removed = new ArrayList<>(list);
        String url = SystemUtility.delSelnevikCloudAlarmListURL();
        AsyncHttpClient client = new AsyncHttpClient();

        JSONObject obj = new JSONObject();
        ByteArrayEntity httpEntity = null;

        JSONArray array = new JSONArray();
        try {
            obj.put("token", mApp.getMemoryCache().get("Cloud_token"));

            // The server is sent only the alarm ids of the chosen rows.
            for (int i = 0; i < list.size(); i++) {
                array.put(list.get(i).getId());
            }
            obj.put("alarm_ids", array);

            try {
                httpEntity = new ByteArrayEntity(obj.toString()
                        .getBytes("UTF-8"));
                httpEntity.setContentType(new BasicHeader("Content-Type",
                        "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            SSLSocketFactory socketFactory = SystemUtility.getMySSLSocketFactory();
            client.setURLEncodingEnabled(true);
            client.setSSLSocketFactory(socketFactory);
            client.post(MainApplication.mApp, url, httpEntity,
                    "application/json", new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int arg0, Header[] arg1,
                                              byte[] arg2) {
                            SelnevikDialog.showUploading.close();
                            String body = new String(arg2);


                            if (SET_DELETE.equals(type)) {
                                // The list is trimmed locally 200 ms after the server answers,
                                // using the rows that were sent for deletion, rather than by
                                // fetching the history again.
                                handler.sendMessageDelayed(handler.obtainMessage(DEL, removed), 200);
                            }

                        }

                        @Override
                        public void onFailure(int arg0, Header[] arg1,
                                              byte[] arg2, Throwable arg3) {
                        }
                    });
        } catch (JSONException e1) {

            e1.printStackTrace();
        }
    }

    /**
     * Runs on the thread that created the fragment; removes the deleted rows from the shared list,
     * leaves edit mode and redraws both lists.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == DEL) {
                // delete history
                history_data.removeAll((List<?>) msg.obj);
                // Also clears del_list and any select-all state.
                hideActionTitle();
                mAccountAdapter.notifyDataSetChanged();//refresh
            }

        }
    };


    /**
     * Parses a "yyyy-MM-dd HH:mm:ss" string in the default time zone and returns its epoch time in
     * seconds as a string, or null if parsing fails. A 13-digit millisecond value keeps its first
     * ten digits, which are the whole seconds.
     */
    public static String getTime(String user_time) {
        String re_time = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date d;
        try {
            d = sdf.parse(user_time);
            long l = d.getTime();
            String str = String.valueOf(l);
            re_time = str.substring(0, 10);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return re_time;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Shown again after the play fragment is popped: the title bar is reconfigured and the
        // adapter redraws, because history_data may have changed meanwhile.
        if (!hidden) { //show
            // Restore the shared action bar
            initActionTitle();
            // Refresh interface
            if (mAccountAdapter != null) {
                mAccountAdapter.update(history_data);
                mAccountAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Show the loaded history
     */
    private void refreshEnd() {

        // A response can arrive after the fragment has been detached; then no view is touched.
        if (getActivity() == null) {
            return;//fragment is detached
        }
        // Ends the refresh state whether the load succeeded, failed or returned nothing.
        isPulltoRefresh = false;

        mListView.setClickable(true);
        refreshListView.onRefreshComplete();

        int size = history_data.size();

        // An empty result hides the list and shows the no-record text.
        if (size == 0) {
            showNoRecord();
            return;
        }

        // The newest row's timestamp is stored under the device id plus "history".
        String timeStamp = history_data.get(0).getTimeStamp();
        mApp.getCache().setHistoryRecord(gid + "history", timeStamp);

        // The adapter is null on the first load and after refreshView, so it is created and bound
        // to both lists; otherwise it is given the data again.
        if (mAccountAdapter == null) {
            mAccountAdapter = new HistoryAdapter(getActivity(), history_data);
            mListView.setAdapter(mAccountAdapter);
            edit_lv.setAdapter(mAccountAdapter);
        } else {
            mAccountAdapter.update(history_data);
        }

        if (!TextUtils.isEmpty(date)) {
            mAccountAdapter.setIndex(Integer.valueOf(date));
        }

        title_rl.setVisibility(View.VISIBLE);
        title_tv.setText(history_data.get(0).getAlarmDay());

        // 200 or more loaded rows show the warning, matching the limit at which paging stops.
        if (size >= 200) {
            warnin_rl.setVisibility(View.VISIBLE);
        } else {
            warnin_rl.setVisibility(View.GONE);
        }

        no_record.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        refreshListView.setVisibility(View.VISIBLE);
        mAccountAdapter.notifyDataSetChanged();

    }

    @Override
    public void onPickCallBack(int beginDay, int endDay, int startMonth, int endMonth, int mBeginYear, int mEndYear) {
        // Without a begin day, month and year the pick is ignored.
        if (beginDay == -1 || startMonth == -1 || mBeginYear == -1) {
            return;
        }
        //Select the date
        Calendar cal = Calendar.getInstance();
        // A single-day pick uses the begin day as the end day.
        if (endDay == -1) { endDay = beginDay; }
        cal.setTimeZone(TimeZone.getDefault());
        cal.clear();
        // Calendar months are zero-based, so 1 is subtracted; after clear() this is local midnight
        // of the begin day.
        cal.set(mBeginYear, startMonth - 1, beginDay);
        startTime = cal.getTimeInMillis() / 1000;


        cal.clear();
        // Uses midnight after the end day; the lenient Calendar rolls a day past the month's end
        // into the next month.
        cal.set(mEndYear, endMonth - 1, endDay + 1);
        String today = mEndYear + "-" + endMonth + "-" + endDay;
        try {
            // If the end day is today the range ends now; otherwise it ends one second before that
            // midnight, the last second of the end day.
            if (DateUtils.IsToday(today)) {
                endTime = System.currentTimeMillis() / 1000;
            } else {
                endTime = cal.getTimeInMillis() / 1000 - 1;
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        String beginTime = getTitleTime(mBeginYear, startMonth, beginDay);
        String endtime = getTitleTime(mEndYear, endMonth, endDay);

        // time
        time_rl.setVisibility(View.VISIBLE);
        // The chip shows one date when the range is a single day, or "begin-end" otherwise.
        if (TextUtils.equals(beginTime, endtime)) {
            time_tv.setText(beginTime);
        } else {
            time_tv.setText(beginTime + "-" + endtime);
        }

        // A new range always reloads from the first page with the filter on.
        cur_page_index = 0;
        cur_time = 0;
        isCheckTime = true;
        sendGetHistroy();
        refreshView();// refresh

    }


    /**
     * Puts the screen into its loading state before a fresh first-page load.
     */
    private void refreshView() {
        warnin_rl.setVisibility(View.GONE); //Warnings
        progressBar.setVisibility(View.VISIBLE); // The progress bar is displayed
        refreshListView.setVisibility(View.GONE);// List Hide
        title_rl.setVisibility(View.INVISIBLE); //Not visible title
        // Dropping the adapter makes refreshEnd create and bind a new one.
        mAccountAdapter = null; // The data is emptied
        no_record.setVisibility(View.GONE); //No-record hint hidden
    }

    /**
     * Pads to two digits, e.g. 5 becomes "05".
     */
    private String numberFormate(int time) {
        String times = time + "";
        if (time < 10) {
            times = "0" + time;
        }
        return times;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Returning to the foreground clears a stuck refresh guard and keeps the date-range
        // filter only while its chip is shown.
        isPulltoRefresh = false;
        isCheckTime = time_rl.getVisibility() == View.VISIBLE;
    }


    /**
     * Confirm deletion of the selected records
     */

    @SuppressLint("ResourceAsColor")
    private void delVideo() {
        // With nothing selected no dialog is shown.
        if (del_list == null || del_list.size() == 0) {return;}

        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        window.setContentView(R.layout.pt180_formatsd_dialog);
        // The button with id custom_dialog_cancel_1 only closes the dialog, and the button with id
        // custom_dialog_ok_1 runs the delete.
        Button okButton = (Button) build.findViewById(R.id.custom_dialog_cancel_1);
        Button cancelButton = (Button) build.findViewById(R.id.custom_dialog_ok_1);
        TextView prvWarning = (TextView) build.findViewById(R.id.prv_warning);
        TextView dialogTv = (TextView) build.findViewById(R.id.dialog_tv);
        TextView tips_tv = (TextView) build.findViewById(com.module.cloud.R.id.tips_tv);
        tips_tv.setVisibility(View.VISIBLE);
        tips_tv.setText(com.module.base.R.string.db20_delete_describe);
        // The prompt wording depends on whether one row or several are selected.
        if (del_list.size() == 1) {
            dialogTv.setText(com.module.base.R.string.db20_history_delete_this);
        } else {
            dialogTv.setText(com.module.base.R.string.db20_video_delete_title_history);
        }

        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });

        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the current del_list; the request copies it before anything clears it.
                delSelnevikCloudAlarm(SET_DELETE, del_list);
                build.dismiss();

            }
        });
    }



    @Override
    public void onStop() {
        super.onStop();
        // Leaving the screen exits edit mode and clears any selection.
        hideActionTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Requests one page of 10 alarms for this device, sorted by id descending, from the cursor in
     * cur_time; the date range is added only when isCheckTime is true. Success goes to
     * dealResponse; failure goes straight to refreshEnd, keeping whatever rows are loaded.
     */
    private void sendGetHistroy() {

        String url = SystemUtility.getSelnevikCloudEventListURL();
        AsyncHttpClient client = new AsyncHttpClient();
        JSONObject msg = new JSONObject();

        JSONObject range = new JSONObject();
        JSONObject values = new JSONObject();

        try {
            msg.put("token", mApp.getMemoryCache().get("Cloud_token"));
            // 0 asks for the first page; otherwise the id of the last loaded row.
            msg.put("cursor", cur_time);
            msg.put("size", 10);
            msg.put("sortName", "id");
            msg.put("sortOrder", "desc");
            if (isCheckTime) {
                range.put("key", "timeStamp");
                range.put("begin", startTime);
                range.put("end", endTime);
                msg.put("range", range);
            }

            values.put("device_id", gid);

            msg.put("values", values);


            ByteArrayEntity httpEntity = null;
            try {
                httpEntity =
                        new ByteArrayEntity(msg.toString().getBytes("UTF-8"));
                httpEntity.setContentType(new BasicHeader("Content-Type",
                        "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            SSLSocketFactory socketFactory = SystemUtility.getMySSLSocketFactory();
            client.setURLEncodingEnabled(true);
            client.setSSLSocketFactory(socketFactory);
            client.post(MainApplication.mApp, url, httpEntity,
                    "application/json", new AsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(int arg0, Header[] arg1,
                                              byte[] arg2) {
                            String body = new String(arg2);

                            // The raw body is parsed on the thread that receives the callback.
                            dealResponse(body);

                        }

                        @Override
                        public void onFailure(int arg0, Header[] arg1,
                                              byte[] arg2, Throwable arg3) {
                            refreshEnd();

                        }
                    });
        } catch (JSONException e1) {

            e1.printStackTrace();
        }


    }

    /**
     * Parses the body with Gson into the history bean; a status of 200 adds its rows, sorted
     * newest first, to history_data.
     */
    private void dealResponse(String body) {

        Gson gson = new Gson();
        DB20HistoryCloudInterfaceBean historyBean = gson.fromJson(body, DB20HistoryCloudInterfaceBean.class);

        // On the first page any status other than 200 shows the empty-state view; while appending,
        // the loaded rows stay.
        if (historyBean.getStatus() == 200) {
            // The first page replaces the list; later pages are appended after the loaded rows.
            if (cur_page_index == 0) {
                history_data.clear();
            }
            List<DB20HistoryCloudInterfaceBean.RowsBean> rows = historyBean.getRows();

            // Sorted before appending, so each page is ordered within itself.
            sortSensorList(rows);

            history_data.addAll(rows);

            refreshEnd();

        } else {
            if (cur_page_index == 0) {
                history_data.clear();
            }
            refreshEnd();
        }
    }

    /**
     * @显示无记录
     */
    private void showNoRecord() {
        progressBar.setVisibility(View.GONE);
        warnin_rl.setVisibility(View.GONE);
        refreshListView.onRefreshComplete();
        refreshListView.setVisibility(View.GONE);
        title_rl.setVisibility(View.INVISIBLE);
        no_record.setVisibility(View.VISIBLE);
    }


    /**
     * @Description：Sort
     */
    public synchronized void sortSensorList(List<DB20HistoryCloudInterfaceBean.RowsBean> historyList) {
        // A null or empty page is left as it is.
        if (historyList == null || historyList.size() <= 0) {
            return;
        }

        // Sorts by numeric timestamp, newest first: the comparator returns 1 when the first is
        // older, 0 when both are equal and -1 in every other case, including when either timestamp
        // is null. Non-numeric timestamps make Long.valueOf throw NumberFormatException.
        Collections.sort(historyList, new Comparator<DB20HistoryCloudInterfaceBean.RowsBean>() {

            @Override
            public int compare(DB20HistoryCloudInterfaceBean.RowsBean p1,
                               DB20HistoryCloudInterfaceBean.RowsBean p2) {

                String timeStamp1 = p1.getTimeStamp();
                String timeStamp2 = p2.getTimeStamp();
                if (timeStamp1 != null && timeStamp2 != null) {
                    if (Long.valueOf(timeStamp1) < Long.valueOf(timeStamp2)) {
                        return 1;
                    }
                    if (Long.valueOf(timeStamp1).equals(Long.valueOf(timeStamp2))) {
                        return 0;
                    }
                }
                return -1;
            }
        });
    }

    /**
     * Goes to fragment 0 of the main activity and returns true.
     */
    @Override
    public boolean onBack() {
        ((PT180MainActivity) getActivity()).startFragment(0);
        return true;
    }

    /**
     * Called by the play fragment through OnHistoryDeleteListener; reloads the first page with the
     * current filter so the list matches the server.
     */
    @Override
    public void onSuccess() {
        cur_page_index = 0;
        cur_time = 0;
        sendGetHistroy();
    }

    public void onEvent(EventMessage Event) {
}
}
