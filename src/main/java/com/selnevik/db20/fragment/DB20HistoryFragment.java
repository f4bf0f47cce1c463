/*
 * Shows a device's cloud alarm history as a paged list, newest id first, ten rows per request. The
 * user can filter it by a picked date range, play a row's video, or multi-select rows to share
 * their video links or delete them. sendGetHistroy posts the query, dealResponse parses and sorts
 * each page into history_data, and refreshEnd pushes that list into one HistoryAdapter. The
 * adapter is shared by the pull-to-refresh list and a separate edit list. Edit mode swaps the two
 * lists and repurposes the host activity's title bar buttons; showActionTitle enters it and
 * hideActionTitle leaves it. Deletes run on the server first, then a Handler message removes the
 * same rows locally.
 */
package com.selnevik.db20.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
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
import android.view.WindowManager;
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

import com.base.database.AlarmManager;
import com.base.event.EventMessage;
import com.google.gson.Gson;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import org.apache.http.conn.ssl.SSLSocketFactory;
import com.selnevik.MainApplication;
import com.selnevik.SystemUtility;
import com.selnevik.activity.DB20MainActivity;
import com.selnevik.custom.slipview.PullToRefreshBase;
import com.selnevik.custom.slipview.PullToRefreshListView;
import com.selnevik.db20.adapter.HistoryAdapter;
import com.selnevik.db20.bean.DB20HistoryCloudInterfaceBean;
import com.selnevik.db20.inter.OnHistoryDeleteListener;
import com.selnevik.db20.view.DB20Calender;
import com.selnevik.db20.view.ICalenderCallback;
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
import java.util.List;
import java.util.TimeZone;

import org.apache.http.Header;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHeader;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Receives a picked date range through ICalenderCallback and reload requests from the playback
 * screen through OnHistoryDeleteListener. The title bar widgets it drives are looked up in the
 * host activity, not in this fragment's layout, so they are configured again each time the
 * fragment is shown.
 */
public class DB20HistoryFragment extends DB20BaseFragment implements ICalenderCallback, OnHistoryDeleteListener {
    private static final Log LOG = Log.getLog();
    /**
     * Back-stack tag of the playback fragment; the item click looks this tag up first so an
     * existing instance is reused.
     */
    private static final String CLOUD_HISTORY = "cloud_history";
    /**
     * Handler message code that finishes a delete locally once the server has accepted it.
     */
    private static final int DEL = 0;

    private ImageButton share_ib, del_ib;
    private TextView time_tv;
    private RelativeLayout time_rl;

    private Toast toast;
    private ImageView time_iv;
    private RelativeLayout warnin_rl;
    private TextView no_record;
    private Handler mHandler = new Handler();
    // 滚动刷新的ListView
    PullToRefreshListView refreshListView;
    // ListView控件
    ListView mListView;
    // 视图
    View view;

    private RelativeLayout shareanddel;
    private ProgressBar progressBar;

    /**
     * A single adapter instance serves both mListView and edit_lv, so flags set in edit mode are
     * drawn by whichever list is visible.
     */
    HistoryAdapter mAccountAdapter;

    // 按到多少页
    private int cur_page_index;
    // 到当前位置
    private long cur_time;

    private long startdate;
    private long enddate;
    // 邮箱
    private String email;
    // 密码
    private String pwd;

    private ImageButton actionBack;
    private int yearMonthIndex = 0;
    /**
     * Rebuilt on every tap of the calendar button.
     */
    private DB20Calender menuWindow;
    private ImageButton actionTime, actionEdit;
    private TextView actionTv;
    private FragmentManager ftm;
    private boolean startThread;
    private int AlarmCount, cur_AlarmCount;
    private ListView edit_lv;
    private ImageButton warn_close;
    private TextView nametitle;
    byte event = 0;
    byte status = 0;
    /**
     * Guards against overlapping list requests from the pull-to-refresh control. It is set when a
     * refresh starts and cleared by refreshEnd, by each early exit of the bottom refresh, and in
     * onResume.
     */
    private boolean isPulltoRefresh = false;
    /**
     * Index into history_data of the first visible data row of the normal list, used to scroll the
     * edit list to the same place.
     */
    private int cur_position = 0;
    private int index;
    private boolean is_warning = false;
    /**
     * Date format choice read from the memory cache as a numeric string. Empty or -1 selects
     * year/month/day; any other value indexes the orders built in getTitleTime and is also passed
     * to the adapter.
     */
    private String date;

    /**
     * Passed to DB20Calender as its initial range each time the popup opens.
     */
    private int mBeginDay = -1;
    private int mBeginYear = -1;
    private int mEndDay = -1;
    private int mBeginMonth = -1;
    private int mEndMonth = -1;
    private int mEndYear = -1;
    /**
     * Range bounds in epoch seconds, sent only while isCheckTime is true; initTime resets them to
     * zero and the current time.
     */
    private long startTime = 0;
    private long endTime = 0;
    /**
     * Operation type strings; delSelnevikCloudAlarm posts the local removal only when it is given
     * SET_DELETE.
     */
    private String SET_HAVEREAD = "set_rd";
    private String SET_DELETE = "set_rm";
    private boolean isSelect = false;
    /**
     * Count of checked rows, kept by edit-list clicks and select-all. The share and delete buttons
     * rebuild their selection from the row flags instead of using this count.
     */
    private int checkNum = 0;
    private boolean isEdit = false;

    private ArrayList<Integer> alarmList;
    private Dialog build;
    private AlarmManager mDreamcatcherManager;

    /**
     * True while a date range filter is active. It adds the range object to each request and is
     * restored from the filter banner's visibility in onResume.
     */
    private Boolean isCheckTime  = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.db20_frag_history, null);

        ftm = getActivity().getSupportFragmentManager();
        email = mApp.getCache().getUsername();
        pwd = mApp.getCache().getPassword();

        // While history_data is still empty this returns without entering edit mode.
        showActionTitle();
        showMainBottom();

        initActionTitle();
        // 初始化Views
        initView();
        hideBottomHistory();

        // Resets the range and cursor before the first request, so that request loads page zero
        // without a date filter.
        initTime();
        sendGetHistroy();
        return view;
    }

    private void initTime() {
        startTime = 0;
        // Stored in seconds to match the server's timeStamp range; cursor zero asks for the newest
        // page.
        endTime = Calendar.getInstance().getTimeInMillis() / 1000;
        cur_time = 0;
    }

    /**
     * Builds a label for one picked day in the user's chosen order, with month and day padded to
     * two digits. With month 3, day 7 and format index 1, the result is 03/07/ followed by the
     * year. An empty format or -1 puts the year first.
     */
    private String getTitleTime(int year, int month, int day) {
        String m = num2String(month);
        String d = num2String(day);
        List<String> mmm = new ArrayList<>();
        mmm.add(year + "/" + m + "/" + d);
        mmm.add(m + "/" + d + "/" + year);
        mmm.add(d + "/" + m + "/" + year);
        String str =  null;
        if (date != null && !date.isEmpty()) {
            int index = Integer.valueOf(date);
            if (index == -1) {
                str =  year + "/" + m + "/" + d;
            } else {
                str =  mmm.get(index);
            }
        } else {
            str =  year + "/" + m + "/" + d;
        }
        return str;
    }

    /**
     * Pads to two digits by prefixing a zero to any value below 10, so 7 becomes 07 and 12 stays
     * 12.
     */
    private String num2String(int i) {
        String string = "" + i;
        if (i < 10) {
            string = "0" + i;
        }

        return string;
    }

    // 初始化Title
    private void initActionTitle() {
        // Re-read on every call, keyed by the device id, so that a changed format is picked up
        // when the fragment is shown again.
        date = mApp.getMemoryCache().get(gid + "date_format");
        setActionTitle();
        // 头布局
        RelativeLayout titleLayout = (RelativeLayout) getActivity().findViewById(R.id.db20_action_title_background);
        actionBack = (ImageButton) getActivity().findViewById(R.id.db20_action_menuAndback);
        actionTime = (ImageButton) getActivity().findViewById(R.id.db20_action_right_left_image);
        nametitle = (TextView)getActivity().findViewById(R.id.db20_action_menuAndback_leftName);
        nametitle.setText(com.module.base.R.string.db20_history);
        nametitle.setTextColor(getResources().getColor(R.color.color_ffffff));
        nametitle.setTextSize(20);
        nametitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        nametitle.setVisibility(View.VISIBLE);
        actionTime.setImageResource(R.drawable.de20_history_calender);
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        actionTime.setOnClickListener(new View.OnClickListener() {
               @Override
               public void onClick(View v) {
                   // A new calendar popup is built for each tap; the user's pick arrives in
                   // onPickCallBack.
                   menuWindow = new DB20Calender(getActivity(), DB20HistoryFragment.this,
                    mBeginDay, mBeginMonth, mBeginYear,
                    mEndDay, mEndMonth, mEndYear, false);

                   // 显示窗口
                   menuWindow.showAtLocation((View) getActivity().findViewById(R.id.db20mainRelayout), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

               }
           });

        actionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode the back icon acts as a close button and only leaves edit mode.
                if (isEdit) {
                    hideActionTitle();
                } else {
                    DB20Finish();
                }
            }
        });
        actionEdit = (ImageButton) getActivity().findViewById(R.id.db20_action_right_right_image);
        actionEdit.setImageResource(R.drawable.de20_history_edit);
        actionTv = (TextView) getActivity().findViewById(R.id.db20_action_right_right_text);
        actionEdit.setVisibility(View.VISIBLE);
        actionTv.setVisibility(View.GONE);
        actionEdit.setOnClickListener(new View.OnClickListener() {
                                          @Override
                                          public void onClick(View v) {
                                              // Aligns the edit list with the row now at the top
                                              // of the normal list before showActionTitle makes
                                              // the edit list visible.
                                              edit_lv.setSelection(cur_position);
                                              showActionTitle();
                                          }
                                      }
        );
        actionTv.setTextColor(getResources().getColor(R.color.db20_live_quality));
        actionTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActionRightText();
            }
        });
    }
    /**
     * Toggles select-all in edit mode and does nothing when no rows are loaded. Deselecting clears
     * every flag and zeroes checkNum. Selecting flags every row and adds only the newly checked
     * rows to checkNum, so with 5 rows of which 2 were checked, checkNum grows by 3.
     */
    public void ActionRightText() {
        if (history_data == null || history_data.size() == 0) {
            return;
        }

        isSelect = !isSelect;
        if (!isSelect) {
            actionTv.setText(com.module.base.R.string.pt180_archive_album_select);
            for (int i = 0; i < history_data.size(); i++) {
                if (history_data.get(i).getFlag()) {
                    history_data.get(i).setFlag(false);
                }

            }

            checkNum = 0;
        } else {
            actionTv.setText(com.module.base.R.string.pt180_archive_album_deselect);
            for (int i = 0; i < history_data.size(); i++) {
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
    // 退出编辑状态
    @Override
    public void hideActionTitle() {
        // Leaves edit mode and restores the normal title bar. It is also called from onStop and
        // after a delete, so it is safe to call when not editing. Because del_list is cleared
        // here, the delete request works on its own copy of the selection.
        if (isEdit) {
            if (mAccountAdapter != null) {
                mAccountAdapter.hideCheckbox();
            }
            isEdit = false;
        }

        del_list.clear();
        isSelect = false;
        showMainBottom();
        hideEditListview();
        actionBack.setImageResource(R.drawable.pt180_ic_left_back);
        actionTime.setVisibility(View.VISIBLE);
        actionEdit.setVisibility(View.VISIBLE);
        actionTv.setVisibility(View.GONE);
        shareanddel.setVisibility(View.GONE);
    }
    /**
     * Only the adapter's checkbox mode changes when the lists swap, because both lists share the
     * same adapter.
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
    @Override
    public void showActionTitle() {
        // Toggles isEdit rather than setting it, clears every row flag, swaps to the edit list and
        // shows the select text. Only when the toggle lands on true are the share/delete bar shown
        // and the main bottom bar hidden.
        if (history_data == null || history_data.size() == 0) {
            return;
        }

        isEdit = !isEdit;


        for (int i = 0; i < history_data.size(); i++) {
            if (history_data.get(i).getFlag()) {
                history_data.get(i).setFlag(false);
            }
        }
        if (mAccountAdapter != null) {
            mAccountAdapter.notifyDataSetChanged();
        }

        showEditListView();

        actionBack.setImageResource(R.drawable.de20_history_close);
        actionTime.setVisibility(View.GONE);
        actionEdit.setVisibility(View.GONE);
        actionTv.setVisibility(View.VISIBLE);
        actionTv.setText(com.module.base.R.string.pt180_archive_album_select);
        if (isEdit) {
            shareanddel.setVisibility(View.VISIBLE);
            hideMainBottom();
        }
    }
    // 初始化view
    private void initView() {

        // Every lookup below reads the inflated layout, so this must run after view is assigned in
        // onCreateView.
        time_rl = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_history_search_time_rl);
        time_tv = (TextView) view.findViewById(com.module.cloud.R.id.db20_history_search_time_tv);
        time_iv = (ImageView) view.findViewById(com.module.cloud.R.id.db20_history_search_time_iv);
        time_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the date filter hides the banner, drops the range, restarts from page
                // zero and shows the progress bar before sending the request.
                time_rl.setVisibility(View.GONE);
                isCheckTime = false;
                cur_page_index = 0;
                initTime();
                refreshView();
                sendGetHistroy();
            }
        });
        edit_lv = (ListView) view.findViewById(com.module.cloud.R.id.db20_history_lv);
        shareanddel = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_shareanddel);
        share_ib = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_share_btn);
        del_ib = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_del_btn1);
        share_ib.setOnClickListener(this);
        del_ib.setOnClickListener(this);

        no_record = (TextView) view.findViewById(com.module.cloud.R.id.db20_history_no_record);
        // 视图
        progressBar = (ProgressBar) view.findViewById(com.module.cloud.R.id.db20_progressBar);
        refreshListView = (PullToRefreshListView) view.findViewById(com.module.cloud.R.id.db20_PullToRefresh_lv);
        // Stays hidden until the first response reaches refreshEnd; the progress bar shows
        // meanwhile.
        refreshListView.setVisibility(View.GONE);
        warnin_rl = (RelativeLayout) view.findViewById(com.module.cloud.R.id.db20_warning_prompt_rl);
        warn_close = (ImageButton) view.findViewById(com.module.cloud.R.id.db20_cloes_btn);
        warn_close.setColorFilter(getResources().getColor(com.module.base.R.color.black));
        warn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                is_warning = false;
                warnin_rl.setVisibility(View.GONE);
            }
        });
        // The inner list of the pull-to-refresh control; clicks stay off until a refresh ends.
        mListView = refreshListView.getRefreshableView();
        mListView.setClickable(false);
        mListView.setDivider(null);
        mListView.setDividerHeight(0);

        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(final AdapterView<?> parent, final View view, int position, long id) {
                // This list's positions run one ahead of history_data: data rows start at position
                // 1 and map to position - 1. A tap on position 0 or beyond the data does nothing.
                if (position != 0 && position <= history_data.size()) {
                    // 回放记录
                    DB20HistoryCloudInterfaceBean.RowsBean rowsBean = history_data.get(position - 1);

                    String url = rowsBean.getVideoUrl();
                    String imgUrl = rowsBean.getItemEvent();

                    String timeStamp = rowsBean.getTimeStamp();
                    String title = rowsBean.getAlarmDay() + " " + rowsBean.getAlarmTime();
                    int alarmId = rowsBean.getId();

                    // Rows whose item event is 16, 20 or 21 do nothing when tapped.
                    if ("16".equals(imgUrl) || "20".equals(imgUrl)|| "21".equals(imgUrl)) {


                    } else {
                        // Playback needs both a video url and an image url; otherwise a single
                        // toast, created once and reused, reports that there is no video.
                        if (rowsBean != null && url != null && rowsBean.getImgUrl() != null) {

                            FragmentTransaction ft = ftm.beginTransaction();
                            // An instance already registered under CLOUD_HISTORY is reused. It is
                            // configured and committed only when it is not currently added, so a
                            // tap while it is attached commits nothing.
                            DB20CloudHistoryPlayFragment frag =  (DB20CloudHistoryPlayFragment)ftm.findFragmentByTag(CLOUD_HISTORY);
                            if (frag == null) {
                                frag = new DB20CloudHistoryPlayFragment();
                            }
                            frag.setAlarmVideoPlayData(rowsBean.getCloudDay());
                            if (frag == null) {
                                frag = new DB20CloudHistoryPlayFragment();
                                frag.setTitle(title);
                                frag.setUrl(url);
                                frag.setTimeStamp(timeStamp);
                                frag.setItemEvent(imgUrl);
                                frag.setItemAlarmId(alarmId);
                                frag.setHistoryData(history_data, position - 1);
                            }
                            if (!frag.isAdded()) {
                                frag.setTitle(title);
                                frag.setUrl(url);
                                frag.setTimeStamp(timeStamp);
                                frag.setItemEvent(imgUrl);
                                frag.setItemAlarmId(alarmId);
                                frag.setHistoryData(history_data, position - 1);
                                frag.setOnHistoryDeleteListener(DB20HistoryFragment.this);
                                // Hides this fragment instead of replacing it, so its rows and
                                // scroll state survive; returning triggers onHiddenChanged(false).
                                ft.hide(DB20HistoryFragment.this);
                                ft.add(R.id.db20_frame, frag, CLOUD_HISTORY);
                                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
                                ft.addToBackStack(null);
                                ft.commit();
                            }
                        } else {
                            if (toast == null) {
                                toast = Toast.makeText(getActivity(), com.module.base.R.string.db20_no_alarm_video, Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                            }
                            toast.show();
                        }
                    }

                }
            }
        });
        // 下拉刷新模式设置
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener() {
            @Override
            public void onRefresh() {

                // Ignores a new pull while a request from an earlier refresh is still pending.
                if (isPulltoRefresh) {
                    return;
                }
                isPulltoRefresh = true;
                mListView.setClickable(false);
                final int type = refreshListView.getRefreshType();
                // Type 1 is the pull-down refresh, which returns cursor and page to zero. The
                // adapter is bound here with the current rows before the response arrives, and
                // refreshEnd updates it again with the new page.
                if (type == 1) { // 下拉刷新
                    cur_page_index = 0;
                    cur_time = 0;
                    sendGetHistroy();
                    warnin_rl.setVisibility(View.GONE);

                    if (mAccountAdapter == null) {
                        mAccountAdapter = new HistoryAdapter(getActivity(), history_data);
                        mListView.setAdapter(mAccountAdapter);
                        edit_lv.setAdapter(mAccountAdapter);
                    } else {
                        mAccountAdapter.update(history_data);
                        mAccountAdapter.notifyDataSetChanged();
                    }
                    if (!TextUtils.isEmpty(date)) {
                        // The stored format string becomes the adapter's date order index.
                        mAccountAdapter.setIndex(Integer.valueOf(date));
                    }
                } else if (type == 2) { // 底部刷新
                    // Type 2 pages down using the last row's id as the cursor. An empty timestamp
                    // on the last row ends the refresh without a request. Once 200 rows are loaded
                    // no request is sent, which matches the banner limit in refreshEnd.
                    if (history_data.size() > 0) {
                        String ts = history_data.get(history_data.size() - 1).getTimeStamp();
                        if (TextUtils.isEmpty(ts)) {
                            refreshListView.onRefreshComplete();
                            isPulltoRefresh = false;
                            mListView.setClickable(true);
                            return;
                        }
                        cur_time = history_data.get(history_data.size() - 1).getId();
                        if (history_data.size()< 200) {
                            sendGetHistroy();
                        } else {
                            refreshListView.onRefreshComplete();
                            isPulltoRefresh = false;
                        }
                        // Raised right after the asynchronous request is sent, before its response
                        // can run, so dealResponse sees a nonzero page and appends. It is raised
                        // even when the 200-row limit skipped the request.
                        cur_page_index++;
                    } else {
                        refreshListView.onRefreshComplete();
                        isPulltoRefresh = false;
                    }
                }
            }

        });

        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int first, int count, int i2) {
                if (history_data == null || history_data.size() == 0 || first == 0) {
                    return;
                }
                // Subtracting one skips the leading row, so this indexes history_data and the edit
                // list, whose positions map straight to history_data.
                cur_position = first - 1;
            }
        });

        edit_lv.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {

            }

            @Override
            public void onScroll(AbsListView absListView, int first, int count, int i2) {
                if (history_data == null) {
                    return;
                }
                int size = history_data.size();
            }
        });

        edit_lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 先获得ListView中的CheckBox
                HistoryAdapter.ViewHolder holder = (HistoryAdapter.ViewHolder) view.getTag();
                // 切换选中状态并同步到数据的flag
                holder.videosCheckbox.toggle();
                if (holder.videosCheckbox.isChecked()) {
                    history_data.get(position)
                            .setFlag(true);
                    checkNum++;
                    // Alpha makes the checkbox visible only while it is checked.
                    holder.videosCheckbox.setAlpha(1f);
                } else {
                    history_data.get(position)
                            .setFlag(false);
                    checkNum--;
                    holder.videosCheckbox.setAlpha(0f);
                }
                mAccountAdapter.notifyDataSetChanged();
            }
        });

    }


    @Override
    public void onClick(View v) {
        // Share and delete each rebuild del_list from the row flags and stop when nothing is
        // flagged.
        int id = v.getId();
        if (id == com.module.cloud.R.id.db20_share_btn) {  // 多选分享
            getChoosedList();
            if (del_list.size() == 0) {
                return;
            }
            shareMultipleHistory(del_list, SHARE_TYPE_VODE);
        } else if (id == com.module.cloud.R.id.db20_del_btn1) {
            getChoosedList();
            if (del_list.size() == 0) {
                return;
            }
            delVideo();
        }
    }

    /**
     * Joins the video urls of the given rows, one per line, and skips rows without one. The text
     * is offered as plain text through the system chooser with an empty title.
     */
    public void shareMultipleHistory(List<DB20HistoryCloudInterfaceBean.RowsBean> list, String type) {
        int len = list.size();
        StringBuffer message = new StringBuffer();
        for (int i = 0 ; i < len; i++) {
            DB20HistoryCloudInterfaceBean.RowsBean rowsBean = list.get(i);
            if (rowsBean.getVideoUrl() != null) {
                message.append(rowsBean.getVideoUrl() +"\n");
            }
        }
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, message.toString());
        startActivity(Intent.createChooser(intent, ""));
    }

    private List<DB20HistoryCloudInterfaceBean.RowsBean> del_list = new ArrayList<>();
    private List<DB20HistoryCloudInterfaceBean.RowsBean> history_data = new ArrayList<DB20HistoryCloudInterfaceBean.RowsBean>();
    /**
     * Created on the fragment's thread, so the delayed delete result updates the list and views on
     * that thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case DEL: // 删除
                    // msg.obj holds the rows that were sent for deletion (references from
                    // history_data), so removeAll drops exactly those rows without a reload.
                    history_data.removeAll((List<?>) msg.obj);
                    // Leaves edit mode before redrawing, so the remaining rows appear without
                    // checkboxes.
                    hideActionTitle();
                    mAccountAdapter.notifyDataSetChanged();

                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Rebuilds del_list from scratch as the flagged rows in list order; it stays empty when
     * nothing is loaded or flagged.
     */
    private void getChoosedList() {

        del_list.clear();
        if (history_data == null || history_data.size() == 0) {
            return;
        }

        int size = history_data.size();
        for (int i = 0; i < size; i++) {
            DB20HistoryCloudInterfaceBean.RowsBean rowsBean = history_data.get(i);
            if ( rowsBean.getFlag()) {
                del_list.add(rowsBean);
            }
        }
    }
    /*********
     * 标记已读
     **********/
    private void sendSetHaveRead(String deviceId,String itemEvent,String timeStamp) {
        // Posts a mark-as-read request for one event, identified by device id, item event and
        // timestamp, together with the cloud token from the memory cache. The response body is
        // turned into a string and not used, so the screen does not change either way.
        String aipUrl = SystemUtility.getSelnevikCloudEventReadURL();
        AsyncHttpClient client = new AsyncHttpClient();
        SSLSocketFactory sslSocketFactory = SystemUtility.getMySSLSocketFactory();
        client.setURLEncodingEnabled(true);
        client.setSSLSocketFactory(sslSocketFactory);
        JSONObject param = new JSONObject();
        // Stays null if building the body throws; the post is still sent.
        ByteArrayEntity entity = null;

        try {
            param.put("token", mApp.getMemoryCache().get("Cloud_token"));
            param.put("device_id", deviceId);
            param.put("itemEvent", itemEvent);
            param.put("timeStamp", timeStamp);
            entity = new ByteArrayEntity(param.toString()
                    .getBytes("UTF-8"));
            entity.setContentType(new BasicHeader("Content-Type",
                    "application/json"));
        } catch (Exception e) {
            e.printStackTrace();
        }

        client.post(MainApplication.mApp, aipUrl, entity,
                "application/json", new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers,byte[] responseBody) {
                        new String(responseBody);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers,byte[] responseBody, Throwable error) {
                        new String(responseBody);
                    }
                });
    }

    /*******
     * 删除
     ******/
    private void delSelnevikCloudAlarm(final String type, List<DB20HistoryCloudInterfaceBean.RowsBean> list) {
        // The uploading dialog opens before the request and is closed only in onSuccess.
        SelnevikDialog.showUploading.show(10000);
        // Copies the selection because del_list is cleared and refilled by later clicks and by
        // hideActionTitle. The DEL message carries this copy, so it removes exactly the rows whose
        // ids were sent.
        final List<DB20HistoryCloudInterfaceBean.RowsBean> removed = new ArrayList<>(list);
        String url = SystemUtility.delSelnevikCloudAlarmListURL();
        AsyncHttpClient client = new AsyncHttpClient();
        JSONObject param = new JSONObject();
        JSONArray alarmIds = new JSONArray();
        try {
            param.put("token", mApp.getMemoryCache().get("Cloud_token"));
            // The server receives only the row ids, as alarm_ids.
            for (int i = 0; i < list.size(); i++) {
                alarmIds.put(list.get(i).getId());
            }
            param.put("alarm_ids", alarmIds);

            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(param.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            SSLSocketFactory sslSocketFactory = SystemUtility.getMySSLSocketFactory();
            client.setURLEncodingEnabled(true);
            client.setSSLSocketFactory(sslSocketFactory);

            client.post(MainApplication.mApp, url, entity, "application/json",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // The body is not inspected, so any success status counts as a
                            // completed delete.
                            SelnevikDialog.showUploading.close();
                            new String(responseBody);

                            if (SET_DELETE.equals(type)) {
                                // After a successful delete, the local removal runs 200 ms later
                                // through handler message DEL. The failure path leaves the
                                // list and the uploading dialog as they are.
                                handler.sendMessageDelayed(handler.obtainMessage(DEL, removed), 200);
                            }

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Parses a yyyy-MM-dd HH:mm:ss string in the default time zone and keeps the first 10 digits
     * of the millisecond value. For a 13-digit millisecond value, this drops the last three digits
     * and gives epoch seconds as text. Returns null when the string does not parse.
     */
    public static String getTime(String timeMillions) {
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            return String.valueOf(df.parse(timeMillions).getTime()).substring(0, 10);
        } catch (ParseException ex) {
            ex.printStackTrace();
        }
        return null;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // When shown again, the activity's title bar and bottom bar are set up afresh and the
        // adapter is refilled from history_data.
        if (!hidden) {
            initActionTitle();
            showMainBottom();
            if (mAccountAdapter != null) {
                mAccountAdapter.update(history_data);
                mAccountAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Ends any refresh in progress and renders history_data. A null activity means the fragment is
     * detached, so a late response leaves the views alone. An empty list switches to the no-record
     * view; otherwise the adapter is built or updated and the banner shows once 200 or more rows
     * are loaded.
     */
    private void refreshEnd() {
        if (getActivity() == null) {
            return;
        }
        isPulltoRefresh = false;
        mListView.setClickable(true);
        // Call onRefreshComplete when the list has been refreshed.
        refreshListView.onRefreshComplete();
        int size = history_data.size();
        if (size == 0) {
            showNoRecord();
            return;
        }
        String ts = history_data.get(0).getTimeStamp();
        // Saves the first row's timestamp per device under the device id plus history; after a
        // first-page load this is the newest row returned.
        mApp.getCache().setHistoryRecord(gid + "history", ts);
        // A null adapter, as left by refreshView, is rebuilt and set on both lists.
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
    public void onResume() {
        super.onResume();
        // Clears a refresh flag that could be left set if a request was cut short. The filter flag
        // follows the date banner, so an active range still applies to later requests.
        isPulltoRefresh = false;
        isCheckTime = time_rl.getVisibility() == View.VISIBLE;
    }


    /**
     * 获取历史记录
     */
    private void sendGetHistroy() {
        String url = SystemUtility.getSelnevikCloudEventListURL();
        AsyncHttpClient client = new AsyncHttpClient();
        JSONObject param = new JSONObject();
        JSONObject values = new JSONObject();
        JSONObject  range = new JSONObject();
        try {
            param.put("token", mApp.getMemoryCache()
                    .get("Cloud_token"));
            // Cursor zero asks for the first page; while paging down it holds the id of the last
            // loaded row. Ten rows are requested per call, sorted by id descending.
            param.put("cursor", cur_time);
            param.put("size", 10);
            param.put("sortName", "id");//排序key
            param.put("sortOrder", "desc");
            // The timeStamp range, in epoch seconds, is attached only while a date filter is
            // active.
            if(isCheckTime){
                range.put("key", "timeStamp");
                range.put("begin", startTime);
                range.put("end", endTime);
                param.put("range", range);
            }
            // Results are narrowed to one device by putting gid under device_id.
            values.put("device_id", gid);
            param.put("values", values);
            ByteArrayEntity entity = null;
            try {
                entity = new ByteArrayEntity(param.toString().getBytes("UTF-8"));
                entity.setContentType(new BasicHeader("Content-Type", "application/json"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }

            SSLSocketFactory sslSocketFactory = SystemUtility.getMySSLSocketFactory();
            client.setURLEncodingEnabled(true);
            client.setSSLSocketFactory(sslSocketFactory);

            client.post(MainApplication.mApp, url, entity, "application/json",
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            // The whole body goes to dealResponse. A failure skips parsing and
                            // only ends the refresh, keeping the current rows.
                            String response = null;
                            response = new String(responseBody);
                            dealResponse(response);

                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable e) {
                            refreshEnd();
                        }
                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 历史记录显示内容
     */
    private void dealResponse(final String response) {
        Gson gson = new Gson();
        DB20HistoryCloudInterfaceBean stssend = gson.fromJson(response, DB20HistoryCloudInterfaceBean.class);
        // The status checked is the one in the JSON body, not the HTTP code. On the first page any
        // other value shows the no-record view; while appending, the loaded rows stay.
        if (stssend.getStatus() == 200) {
                if (cur_page_index == 0) {
                    history_data.clear();
                }
                // Each page is sorted by timestamp before it is appended, so the order holds
                // within a page while pages keep their request order.
                final List<DB20HistoryCloudInterfaceBean.RowsBean> list = stssend.getRows();
                sortSensorList(list);

                history_data.addAll(list);

            refreshEnd();
        } else {
            if (cur_page_index == 0) {
                history_data.clear();
            }
            refreshEnd();
        }
    }

    /**
     * Replaces the list and banner with the no-record text and stops the refresh animation.
     */
    private void showNoRecord() {
        progressBar.setVisibility(View.GONE);
        warnin_rl.setVisibility(View.GONE);
        refreshListView.onRefreshComplete();
        refreshListView.setVisibility(View.GONE);
        no_record.setVisibility(View.VISIBLE);
    }

    // 按时间倒序 新的放在前面
    public synchronized void sortSensorList(List<DB20HistoryCloudInterfaceBean.RowsBean> list) {
        if (list == null || list.size() <= 0) {
            return;
        }
        Collections.sort(list, new Comparator<DB20HistoryCloudInterfaceBean.RowsBean>() {

            @Override
            public int compare(DB20HistoryCloudInterfaceBean.RowsBean arg0, DB20HistoryCloudInterfaceBean.RowsBean arg1) {
                String arg0_ts = arg0.getTimeStamp();
                String arg1_ts = arg1.getTimeStamp();
                if (arg0_ts == null || arg1_ts == null) {
                    return -1;
                }
                if (Long.valueOf(arg0_ts) < Long.valueOf(arg1_ts)) {
                    return 1;
                } else {
                    return Long.valueOf(arg0_ts).equals(Long.valueOf(arg1_ts)) ? 0 : -1;
                }
            }
        });
    }

    @Override
    public void onSuccess() {
        // A delete reported by the playback screen reloads from the first page.
        cur_page_index = 0;
        // The list keeps its rows until the response replaces them.
        cur_time = 0;
        sendGetHistroy();
    }

    @Override
    public void onPickCallBack(int beginDay, int endDay, int beginMonth, int endMonth, int beginYear, int endYear) {
            // Ignores a pick without a full begin date. A missing end day reuses the begin day,
            // while the end month and year are used as passed.
            if (beginDay == -1 || beginMonth == -1 || beginYear == -1) {
                return;
            }
            Calendar calendar = Calendar.getInstance();
        String time = null;
        if(endDay == -1) {
            endDay = beginDay;
        }
        calendar.setTimeZone(TimeZone.getDefault());
        calendar.clear();
        // Calendar months start at 0, hence the -1; startTime becomes local midnight of the begin
        // day in seconds.
        calendar.set(beginYear, beginMonth-1, beginDay);
        startTime = calendar.getTimeInMillis() / 1000;
            calendar.clear();
        // Midnight after the end day, minus one second, includes the whole last day. A day past
        // the month's end rolls over in the lenient calendar, so the 31st plus one becomes the 1st
        // of the next month. When the end day is today, the current time is used instead.
        calendar.set(endYear, endMonth - 1, endDay + 1);
        // Unpadded year-month-day text for DateUtils.IsToday.
        time = endYear + "-" + endMonth + "-" + endDay;
        try {
            if (!DateUtils.IsToday(time)) {
                endTime = calendar.getTimeInMillis() / 1000 - 1;
            } else {
                endTime = System.currentTimeMillis() / 1000;
            }
        } catch (ParseException e) {
            // On a parse failure endTime keeps its earlier value.
            e.printStackTrace();
        }
        String btime = getTitleTime(beginYear, beginMonth, beginDay);
        String etime = getTitleTime(endYear, endMonth, endDay);
        time_rl.setVisibility(View.VISIBLE);
        // A single-day range shows one label; otherwise the label is begin-end.
        if (TextUtils.equals(btime,etime)) {
            time_tv.setText(btime);
        } else {
            time_tv.setText(btime + "-" + etime);
        }
        // The request is sent before refreshView clears the adapter. Its response runs later on
        // this thread, so refreshEnd finds a null adapter and rebuilds it.
        cur_page_index = 0;
        cur_time = 0;
            isCheckTime = true;
            sendGetHistroy();
            refreshView();
    }

    /**
     * Puts the screen into a loading state with only the progress bar visible. Dropping the
     * adapter makes refreshEnd create a new one and set it on both lists.
     */
    private void refreshView() {
        warnin_rl.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        refreshListView.setVisibility(View.GONE);
        mAccountAdapter = null;
        no_record.setVisibility(View.GONE);
    }
    /**
     * 整型变字符串，不足两位补0
     */
    private String numberFormate(int s) {
        String str = s + "";
        if (s < 10) {
            str = "0" + s;
        }
        return str;
    }
    @SuppressLint("ResourceAsColor")
    private void delVideo() {
        if (del_list == null || del_list.size() == 0) {
            return;
        }

        build = new Dialog(getActivity(), R.style.dialog);
        build.show();
        Window window = build.getWindow();
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT); //自定义尺寸
        window.setContentView(R.layout.db20_dialog_custom);//显示dialog布局

        RelativeLayout backgroundr = (RelativeLayout)build. findViewById(com.module.view.R.id.dialog_background);
        TextView remind = (TextView) build.findViewById(R.id.remind_text);
        TextView content = (TextView) build.findViewById(R.id.content_text);
        content.setText(com.module.base.R.string.db20_delete_describe);
        if (del_list.size() == 1) {
            remind.setText(com.module.base.R.string.db20_history_delete_this);
        } else {
            remind.setText(com.module.base.R.string.db20_video_delete_title_history);
        }
        Button cancel = (Button) build.findViewById(R.id.custom_dialog_cancel);
        Button ok = (Button) build.findViewById(R.id.custom_dialog_ok);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                build.dismiss();
            }
        });
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delSelnevikCloudAlarm(SET_DELETE,del_list);
                build.dismiss();
            }
        });
    }

    // 停止fragment
    @Override
    public void onStop() {
        // Leaving the screen always exits edit mode and drops the selection.
        super.onStop();
        hideActionTitle();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onEvent(EventMessage message) {
    }

    @Override
    public boolean onBack() {
        ((DB20MainActivity)getActivity()).startFragment(0);
        return true;
    }

}
