/*
 * Shows one device's cloud event history as a pull-to-refresh list with two tabs, all events and
 * bookmarks, and lets the user play an event, delete selected events, filter by a date range and
 * open the plan subscription screen. onCreate reads the device from the arguments and looks up its
 * plan name and date format in the memory cache. initData fills the header and asks the presenter
 * for the first page. onFlowPageSuccess then replaces or extends mAllList or mBookList and feeds
 * the adapter. The isBookMark flag picks which list every tap, select and delete handler works on,
 * and the rows' selected flags carry the edit-mode selection. isFragStart is true only between
 * onResume and onStop, and results that arrive outside that window are dropped.
 */
package com.cloud.fragment

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.os.Handler
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.animation.AlphaAnimation
import android.widget.AbsListView
import android.widget.AdapterView
import android.widget.ImageButton
import android.widget.ListView
import android.widget.TextView

import com.base.data.CM
import com.base.utils.DateUtils
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.SelnevikDialog
import com.base.utils.ToastUtil
import com.cloud.CloudCalender
import com.cloud.adapter.HistoryAdapter
import com.cloud.mvp.contract.HistoryContract
import com.cloud.mvp.contract.ICalenderCallback
import com.cloud.mvp.contract.OnHistoryBackListener
import com.cloud.mvp.mode.CloudDeviceListBean
import com.cloud.mvp.mode.HistoryBean
import com.cloud.mvp.presenter.HistoryPresenter
import com.module.cloud.R
import com.view.Builder
import com.view.pulltorefresh.PullToRefreshBase

import kotlinx.android.synthetic.main.cloud_frag_history.*

import java.io.Serializable
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Acts as the history view for its presenter, receives the playback fragment's back event through
 * OnHistoryBackListener and receives date picks from CloudCalender through ICalenderCallback.
 */
class HistoryFragment :MvpBaseCloudFragment<HistoryContract.IPresenter>(), HistoryContract.IView,
    OnHistoryBackListener,
    ICalenderCallback {

    override fun getLayoutId(): Int {
        return R.layout.cloud_frag_history
    }

    override fun registerPresenter(): Class<HistoryPresenter> {
        return HistoryPresenter::class.java
    }

    /**
     * Created in initView; it is pointed at mAllList or mBookList depending on the tab.
     */
    private var mAdapter: HistoryAdapter? = null
    private var Auth: String? = null
    var deviceID: String? = null
    private var deviceName: String? = null
    private var DueDate: String? = null
    private var menuWindow: CloudCalender? = null
    private var devicePlan: String? = null
    private var mListView: ListView? = null
    /**
     * A value of 5 lets a Free-plan device use the bookmarks tab; any other value, or null, shows
     * the upgrade prompt instead.
     */
    private var PlanType: Int? = 0
    private var thingName: String? = null
    /**
     * Row position restored with setSelection after a page is appended; this class only reads it.
     */
    var curIndex = 0
    /**
     * Set in onResume and cleared in onStop; onFlowPageSuccess returns at once while it is false.
     */
    var isFragStart = false
    var isPulltoRefresh = false
    /**
     * When true, the next result is appended to the current list instead of replacing it; it is
     * cleared only after a non-empty list restores its scroll position.
     */
    var isUpRefresh = false
    /**
     * Last tapped row; it is sent to the playback fragment as a Serializable.
     */
    private var item: HistoryBean.ListBean? = null
    private var mShowAnim: AlphaAnimation? = null
    private var mHiddenAmin: AlphaAnimation? = null
    var isBookMark: Boolean = false
    private var isEdit: Boolean = false
    /**
     * Set from the subscription screen's result; onResume then switches to the bookmarks tab, and
     * an empty bookmark list shows the free-plan text.
     */
    private var isPlanSubReturn: Boolean = false
    /**
     * Tracks whether the select-all label currently means "deselect"; RightTextSelectAll flips it.
     */
    private var isSelectAll: Boolean = false
    /**
     * Start and end of the picked date range in epoch seconds, sent with the filtered request.
     */
    private var startTime: Long = 0
    private var endTime: Long = 0
    private val isClickPremium = true
    /**
     * Initial range handed to the calendar popup; each field starts at -1 and nothing in this
     * class changes them.
     */
    private var mBeginDay = -1
    private var mBeginYear = -1
    private var mEndDay = -1
    private var mBeginMonth = -1
    private var mEndMonth = -1
    private var mEndYear = -1
    /**
     * Cached index that selects a title pattern in getTitleTime; null or empty keeps
     * year/month/day.
     */
    private var mDateFrormat: String? = null
    var mAllList: MutableList<HistoryBean.ListBean>? = ArrayList()
    private var mBookList: MutableList<HistoryBean.ListBean>? = ArrayList()
    private var planID: Int = 0
    private var length_term: Int? = 0
    /**
     * Updated on every scroll, but the header is shown or hidden only when scrolling stops.
     */
    private var isTopItem = true

    ////////////////初始化
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        val bundle = arguments
        // The argument bundle must hold a device with a plan; the !! on the plan id throws
        // otherwise, while the other fields may be null.
        val deviceListBean =
            bundle?.getSerializable("DeviceListBean") as CloudDeviceListBean.DeviceListBean?
        deviceName = deviceListBean?.deviceAlias
        deviceID = deviceListBean?.deviceID
        DueDate = "Due Date:" + DateUtils.getFormatedDateTime(
            deviceListBean?.plan?.due_time.toString(),
            "yyyy-MM-dd"
        )
        PlanType = deviceListBean?.planType
        Auth = deviceListBean?.auth

        planID = deviceListBean?.plan?.bs_service_plan_id!!
        length_term = deviceListBean?.plan?.length_term
        // The plan name is cached per plan id, so plan id 3 reads the key "Cloud_PlanInfo3".
        devicePlan = CM.mMemoryCache?.get("Cloud_PlanInfo" + planID)
        // The date format is cached per device under the device id followed by "date_format".
        mDateFrormat = CM.mMemoryCache?.get(deviceID + "date_format")
    }

    override fun initData() {
        super.initData()
        // Clears the start of any earlier date filter, because the reload below fetches unfiltered
        // events.
        startTime = 0
        // A blank alias falls back to the model name; a device of none of these models keeps
        // whatever text the layout has.
        if (deviceName != "" && deviceName != null) {
            tvSCDeviceName.text = deviceName
        } else {
            if (FGI.isDB30Device(deviceID)) {
                tvSCDeviceName.text = getString(R.string.cloudFragCloud_db30_name)
            } else if (FGI.isDB20Device(deviceID)) {
                tvSCDeviceName.text = getString(R.string.cloudFragCloud_db20_name)
            } else if (FGI.isPt180Device(deviceID) || FGI.isPt180HDevice(deviceID)) {
                tvSCDeviceName.text = getString(R.string.cloudFragCloud_pt180_name)
            }
        }
        // For Chinese locales, the Free, Basic and Premium names are replaced by Chinese words;
        // any other plan name, and every other language, uses the cached name as it is.
        when (FGI.getLanguage()) {
            "zh", "cn" -> when (devicePlan) {
                "Free" -> {
                    tvSCUserType.text = "免费" + getString(R.string.cloudFragHistory_cloud_plan)
                }
                "Basic" -> {
                    tvSCUserType.text = "基础" + getString(R.string.cloudFragHistory_cloud_plan)
                }
                "Premium" -> {
                    tvSCUserType.text = "高级" + getString(R.string.cloudFragHistory_cloud_plan)
                }
                else -> tvSCUserType.text = devicePlan + getString(R.string.cloudFragHistory_cloud_plan)
            }
            else -> tvSCUserType.text = "$devicePlan " + getString(R.string.cloudFragHistory_cloud_plan)
        }
        // Free plans show a tip instead of the due date.
        if (devicePlan == "Free") {
            tvSCSlogan.text = getString(R.string.cloudFragHistory_free_plan_tips)
        } else {
            tvSCSlogan.text = DueDate
        }
        // Only DB30, DB20 and PT180H devices get an image; a plain PT180 keeps the layout default.
        if (FGI.isDB30Device(deviceID)) {
            ivSCDeviceImg.setImageResource(R.drawable.ic_new_home_db30)
        } else if (FGI.isDB20Device(deviceID)) {
            ivSCDeviceImg.setImageResource(R.drawable.ic_new_home_db20)
        } else if (FGI.isPt180HDevice(deviceID)) {
            ivSCDeviceImg.setImageResource(R.drawable.ic_new_home_pt180)
        }

        // Non-admin users lose the arrow into the subscription screen; a null Auth keeps it.
        if (Auth != null) {
            if (Auth != "admin") {
                ivSCarr.visibility = View.GONE
            }
        }

        mShowAnim = AlphaAnimation(0.0f, 1.0f)
        mShowAnim?.duration = 300
        mHiddenAmin = AlphaAnimation(1.0f, 0.0f)
        mHiddenAmin?.duration = 300
        // The loading dialog is closed by onFlowPageSuccess or onStop.
        SelnevikDialog.showUploading.show(10000)
        // Zeroes in the time slots and false in the range flag request unfiltered events;
        // onPickCallBack makes the same call with the picked range and true.
        presenter.sendGetHistroy(0, 0, 0, deviceID!!, false, isBookMark)
    }

    /**
     * The playback fragment hides this one, so coming back shows it again; the whole header and
     * list are rebuilt and the first page is fetched again, leaving edit mode.
     */
    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden){
            ib_delete_alarm_video.visibility = View.GONE
            initData()
            initView()
        }
    }

    override fun initView() {
        super.initView()

        // In edit mode, Back only leaves edit mode and restores pulling in both directions;
        // otherwise it pops the back stack.
        activity?.findViewById<ImageButton>(R.id.actionBack_ibtn)?.setOnClickListener(View.OnClickListener {
            if (isEdit) {
                PullToRefresh_lv.mode = PullToRefreshBase.Mode.BOTH
                hideListEditMode()
            } else {
                onBack()
            }
        })
        activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.visibility = View.VISIBLE
        activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.setText(R.string.cloudFragDevices_recording)
        activity?.findViewById<TextView>(R.id.actionTitleName_tv)
            ?.setTextColor(ContextCompat.getColor(activity!!, R.color.color_FFFFFFFF))
        activity?.findViewById<ImageButton>(R.id.actionRightLeft_ibtn)?.visibility = View.VISIBLE
        activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.visibility = View.VISIBLE
        activity?.findViewById<ImageButton>(R.id.actionRightLeft_ibtn)?.setImageResource(R.drawable.selnevik_edit)
        /**
         * 左右按钮实现不同功能
         */
        activity?.findViewById<ImageButton>(R.id.actionRightLeft_ibtn)?.setOnClickListener(View.OnClickListener {
            //编辑模式
            PullToRefresh_lv.mode = PullToRefreshBase.Mode.DISABLED
            showListEditMode()
        })
        //日历
        activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.setImageResource(R.drawable.sc_selnevik_calendar)
        // This fragment is passed as the callback, and the picked range arrives in onPickCallBack.
        activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.setOnClickListener(View.OnClickListener {
            menuWindow = CloudCalender(
                activity!! as Activity,
                this,
                mBeginDay,
                mBeginMonth,
                mBeginYear,
                mEndDay,
                mEndMonth,
                mEndYear
            )
            menuWindow?.showAtLocation(
                activity!!.findViewById<View>(R.id.main_ll),
                Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL,
                0,
                0
            )
        })



        // Every rebuild starts outside edit mode and highlights the tab that isBookMark names.
        isEdit = false
        if (isBookMark) {
            tvAllEvents.setTextColor(ContextCompat.getColor(activity!!, R.color.color_8d8b96))
            tvBookmarks.setTextColor(Color.parseColor("#FFFFFF"))
            viewAllEvents.visibility = View.INVISIBLE
            viewBookmarks.visibility = View.VISIBLE
        } else {
            tvAllEvents.setTextColor(Color.parseColor("#FFFFFF"))
            tvBookmarks.setTextColor(ContextCompat.getColor(activity!!, R.color.color_8d8b96))
            viewAllEvents.visibility = View.VISIBLE
            viewBookmarks.visibility = View.INVISIBLE
        }
        // Auth, devicePlan and PlanType must be non-null here or the !! throws; the adapter starts
        // on mAllList whichever tab is active until a result arrives.
        mAdapter = HistoryAdapter(activity!!, Auth!!, devicePlan!!, PlanType!!, this)
        mAdapter?.setData(mAllList)
        mListView = PullToRefresh_lv.refreshableView
        mListView?.isClickable = false
        mListView?.setDivider(null)
        mListView?.setDividerHeight(0)
        PullToRefresh_lv.setOnRefreshListener(HistoryRefreshListener(this))
        // Only pull-down is allowed until a response with more than one row enables both
        // directions.
        PullToRefresh_lv.mode = PullToRefreshBase.Mode.PULL_FROM_START

        mListView!!.adapter = mAdapter


        // Tap positions are one higher than list indexes, so position 1 is element 0 of the shown
        // list.
        mListView!!.onItemClickListener =
            AdapterView.OnItemClickListener { parent, view, position, id ->
                if (isBookMark) {
                    item = mBookList!![position - 1]
                } else {
                    item = mAllList!![position - 1]
                }
                // The tap toggles the row's selected flag, which edit mode uses for deletion, and
                // the row is still opened below.
                item!!.selected = !item!!.selected
                mAdapter?.notifyDataSetChanged()
                var isVideo = item!!.isVideo
                var imgPath = item!!.video?.imgPath
                var videoPath = item!!.video?.videoPath
                var comment = item!!.comments_count
                var timeStamp = item!!.timeStamp
                var deviceId = item!!.deviceID
                var timeZone = item!!.timeZone
                var dst = item!!.dst
                thingName = item!!.thingName

                // Marks the event read in the cache, keyed by its timestamp, device and comment
                // count; a null timestamp or device id throws.
                CM.mCache?.setIsRead(timeStamp!!, deviceId!!, comment, true)

                // Known models get a file name of model prefix plus local time; for example DB20
                // at timestamp "0" in zone "+08:00" without DST gives "DB20_19700101_080000".
                // Other devices keep the row's own thingName.
                if (FGI.isDB30Device(deviceId)) {
                    thingName =
                            "DB30_" + changeFileName(timeStamp!!, timeZone!!, dst!!)
                } else if (FGI.isDB20Device(deviceId)) {
                    thingName = "DB20_" + changeFileName(timeStamp!!, timeZone!!, dst!!)
                } else if (FGI.isPt180HDevice(deviceId)) {
                    thingName = "PT180_" + changeFileName(timeStamp!!, timeZone!!, dst!!)
                }
                // Playback needs a video path, and either the video flag set to 1 or an image
                // path; every other row shows a toast.
                if (isVideo == 1 || imgPath != null) {
                    if (videoPath != null) {
                        val beginTransaction = activity!!.supportFragmentManager.beginTransaction()
                        val frag = PlaybackFragment()
                        val mBundle = Bundle()
                        mBundle.putSerializable(
                            "ListBean",
                            item as Serializable
                        )
                        mBundle.putInt("PlanType", PlanType!!)
                        mBundle.putString("Auth", Auth)
                        mBundle.putString("devicePlan", devicePlan)
                        mBundle.putBoolean("isEdit", isEdit)
                        mBundle.putString("thingName", thingName)
                        frag.arguments = mBundle
                        // This fragment is hidden rather than replaced so its lists survive; the
                        // listener lets playback call onBackPlayBackFragment.
                        if (!frag.isAdded) {
                            frag.setOnHistoryBackListener(this)
                            beginTransaction.hide(this)
                            beginTransaction.add(R.id.cloud_frame, frag)
                            beginTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            beginTransaction.addToBackStack(null)
                            beginTransaction.show(frag).commit()
                        } else {
                            beginTransaction.show(frag).commit()
                        }
                    }else{
                        ToastUtil.showToast(activity!!, "No video found ")
                    }
                } else {
                    ToastUtil.showToast(activity!!, "No video found ")
                }
            }
        // The device header is shown only when scrolling stops with the first row at the top.
        mListView!!.setOnScrollListener(object : AbsListView.OnScrollListener {
            override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (isTopItem) {
                        rlDeviceInfo.visibility = View.VISIBLE
                    } else {
                        rlDeviceInfo.visibility = View.GONE
                    }
                }
            }

            override fun onScroll(
                view: AbsListView,
                firstVisibleItem: Int,
                visibleItemCount: Int,
                totalItemCount: Int
            ) {
                isTopItem = firstVisibleItem == 0
            }
        })

        // Switches to all events: shows the empty placeholder and hides the list until the new
        // result arrives.
        tvAllEvents.setOnClickListener(View.OnClickListener {
            tvAllEvents.setTextColor(Color.parseColor("#FFFFFF"))
            tvBookmarks.setTextColor(ContextCompat.getColor(activity!!, R.color.color_8d8b96))
            viewAllEvents.visibility = View.VISIBLE
            viewBookmarks.visibility = View.INVISIBLE
            isBookMark = false
            isPlanSubReturn = false
            mAdapter?.setData(mAllList!!)
            mAdapter?.setBookMark(false)
            llNoEvent.visibility = View.VISIBLE
            tvNoEventText.text = getString(R.string.cloudFragHistory_no_event)
            PullToRefresh_lv.visibility = View.GONE
            mAdapter?.notifyDataSetChanged()
            SelnevikDialog.showUploading.show(10000)
            presenter.sendGetHistroy(0, 0, 0, deviceID!!, false, isBookMark)
        })

        /**
         * BOOKMARKS
         */
        tvBookmarks.setOnClickListener(View.OnClickListener {
            tvAllEvents.setTextColor(ContextCompat.getColor(activity!!, R.color.color_8d8b96))
            tvBookmarks.setTextColor(Color.parseColor("#FFFFFF"))
            viewAllEvents.visibility = View.INVISIBLE
            viewBookmarks.visibility = View.VISIBLE
            isBookMark = true
            if ((devicePlan == "Free") && (PlanType == null || PlanType != 5)) {
                llNoEvent.visibility = View.VISIBLE
                tvNoEventText.text =
                    getString(R.string.cloudFragHistory_free_no_bookmark)
                PullToRefresh_lv.visibility = View.GONE
                btnDeviceDetailUpgrade.visibility = View.VISIBLE

            } else {
                mAdapter?.setData(mBookList)
                mAdapter?.setBookMark(true)
                llNoEvent.visibility = View.VISIBLE
                tvNoEventText.text = getString(R.string.cloudFragHistory_no_bookmark)
                PullToRefresh_lv.visibility = View.GONE
                mAdapter?.notifyDataSetChanged()
                SelnevikDialog.showUploading.show(10000)
                presenter.sendGetHistroy(0, 0, 0, deviceID!!, false, isBookMark)
            }
        })

        // Removes the date filter and reloads the current tab unfiltered.
        sc_history_search_time_iv.setOnClickListener(View.OnClickListener {
            sc_history_search_time_rl.setVisibility(View.GONE)
            presenter.sendGetHistroy(0, 0, 0, deviceID!!, false, isBookMark)
        })
        // Collects the ids of selected rows in the shown tab only; with nothing selected, no
        // dialog appears.
        ib_delete_alarm_video.setOnClickListener(View.OnClickListener {
            val alarmList = ArrayList<Int>()
            if (isBookMark) {
                for (i in mBookList!!.indices) {
                    if (mBookList!![i].selected) {
                        alarmList.add(mBookList!![i].id)
                    }
                }
            } else {
                for (i in mAllList!!.indices) {
                    if (mAllList!![i].selected) {
                        alarmList.add(mAllList!![i].id)
                    }
                }
            }
            if (alarmList.size > 0) {
                delVideo(alarmList)
            }
        })

        // Only "admin" or "0" users can open the subscription screen; it gets the plan name, term
        // and plan id as strings.
        ivSCarr.setOnClickListener(View.OnClickListener {
            if (Auth != null && (Auth == "admin" || Auth == "0")) {
                val fragment = PlanSubscritionFragment()
                val bundle = Bundle()
                bundle.putString("devicePlan", devicePlan)
                bundle.putString("length_term", length_term.toString())
                bundle.putString("bs_service_plan_id", planID.toString())
                bundle.putBoolean("isclickpremium", isClickPremium)
                fragment.arguments = bundle
                onStartFragment(fragment)
            }
        })
        // The target request code -1 matches the check in onActivityResult, which is how the
        // subscription screen reports back through isplansub.
        btnDeviceDetailUpgrade.setOnClickListener(View.OnClickListener {
            val fragment = PlanSubscritionFragment()
            val activity = activity
            val fm: FragmentManager?
            var ft: FragmentTransaction? = null
            if (activity != null) {
                fm = activity.supportFragmentManager
                ft = fm?.beginTransaction()
            }
            fragment.setTargetFragment(this@HistoryFragment, -1)
            fragment.arguments = Bundle()
            ft?.replace(R.id.cloud_frame, fragment)
            ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            ft?.addToBackStack(null)
            ft?.commit()
        })
    }

    var handler: Handler = HistoryHandler()


    /**
     * For request code -1, a null Intent throws on the !!.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == -1) {
            isPlanSubReturn = data!!.getBooleanExtra("isplansub", false)
        }
    }

    override fun onResume() {
        super.onResume()
        // After returning from a subscription, the bookmarks tab is active again; a plan that is
        // still Free without PlanType 5 keeps showing the upgrade prompt.
        if (isPlanSubReturn) {
            isBookMark = true
            if ((devicePlan == "Free") && (PlanType == null || PlanType != 5)) {
                llNoEvent.visibility = View.VISIBLE
                tvNoEventText.text =
                    getString(R.string.cloudFragHistory_free_no_bookmark)
                PullToRefresh_lv.visibility = View.GONE
                btnDeviceDetailUpgrade.visibility = View.VISIBLE
            }
        }
        isFragStart=true
    }

    /**
     * Closes the loading dialog and marks the fragment stopped so that late results are ignored.
     */
    override fun onStop() {
        super.onStop()
        SelnevikDialog.showUploading.close()
        isFragStart = false
    }

    /**
     * Formats an epoch-seconds string as yyyyMMdd_HHmmss in the offset "GMT" plus timeZone; dst
     * "1" adds one hour. For example, "0", "+08:00", "1" gives "19700101_090000". A zone string
     * Java can't parse falls back to GMT, and a non-numeric timestamp throws.
     */
    fun changeFileName(timeStamp: String, timeZone: String, dst: String): String {
        var formatter = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US)
        var time = java.lang.Long.parseLong(timeStamp)
        var timezone = TimeZone.getTimeZone("GMT$timeZone")
        var curTime = 0L
        if ("1" == dst) {
            curTime = time + 1 * 3600
        } else {
            curTime = time
        }
        var date = Date(curTime * 1000)
        formatter.timeZone = timezone
        return formatter.format(date)
    }

    /**
     * 开始fragment
     *
     * @param frag
     */
    private fun onStartFragment(frag: Fragment) {
        val ft = activity!!.supportFragmentManager.beginTransaction()
        ft.replace(R.id.cloud_frame, frag)
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        ft.addToBackStack(null)
        ft.commit()
    }

    ////////////////callBack
    override fun onBackPlayBackFragment() {
        onBack()
    }

    /**
     * Always returns false after popping one back-stack entry; nothing happens if the fragment has
     * no activity.
     */
    override fun onBack(): Boolean {
        val activity = activity
        if (activity != null) {
            val fragmentManager = activity.supportFragmentManager
            fragmentManager?.popBackStack()
        }
        return false
    }

    /**
     * The isBookMark parameter picks which list receives the data, while this.isBookMark picks
     * which list is shown, so a result for the other tab is stored without being displayed.
     */
    override fun onFlowPageSuccess(isBookMark: Boolean
    , data: HistoryBean?) {
        if (!isFragStart){
            return
        }
        SelnevikDialog.showUploading.close()
        PullToRefresh_lv.onRefreshComplete()
        // The response and its list must be non-null; more than one row enables pull-up paging.
        if (data!!.list!!.size > 1) {
            PullToRefresh_lv.mode = PullToRefreshBase.Mode.BOTH
        } else {
            PullToRefresh_lv.mode = PullToRefreshBase.Mode.PULL_FROM_START
        }

        for (i in data.list!!.indices) {
            LOG.e(" ====== timeStamp >>>> " + data?.list!!.get(i).timeStamp)
        }
        // For example, with 20 rows in mAllList and an appended page of 10, the list grows to 30
        // and the view jumps to curIndex; without isUpRefresh, the list is replaced by the
        // response list itself.
        if (isUpRefresh) {
            if (isBookMark) {
                for (i in 0 until data?.list!!.size) {
                    mBookList!!.add(data.list!!.get(i))
                }
            } else {
                for (i in 0 until data?.list!!.size) {
                    mAllList!!.add(data.list!!.get(i))
                }
            }
        } else {
            if (isBookMark) {
                mBookList = data!!.list
            } else {
                mAllList = data?.list
            }
        }
        if (this.isBookMark) {
            mAdapter?.setData(mBookList!!)
            mAdapter?.setBookMark(true)
            if (mBookList!!.size > 0) {
                llNoEvent.visibility = View.GONE
                PullToRefresh_lv.visibility = View.VISIBLE
                mAdapter?.setData(mBookList)
                mAdapter?.notifyDataSetChanged()
                if (isUpRefresh) {
                    mListView!!.setSelection(curIndex)
                    isUpRefresh = false

                }
            } else {
                // An empty bookmark list shows the free-plan text only after returning from the
                // subscription screen.
                llNoEvent.visibility = View.VISIBLE
                if (isPlanSubReturn) {
                    tvNoEventText.text = getString(R.string.cloudFragHistory_free_no_bookmark)
                } else {
                    tvNoEventText.text = getString(R.string.cloudFragHistory_no_bookmark)
                }
                PullToRefresh_lv.visibility = View.GONE
                mAdapter?.setData(mBookList)
                mAdapter?.notifyDataSetChanged()
            }
        } else {
            mAdapter?.setBookMark(false)
            if (mAllList!!.size > 0) {
                llNoEvent.visibility = View.GONE
                PullToRefresh_lv.visibility = View.VISIBLE
                mAdapter?.setData(mAllList!!)
                mAdapter?.notifyDataSetChanged()

                if (isUpRefresh) {
                    mListView!!.setSelection(curIndex)
                    isUpRefresh = false
                }
            } else {
                llNoEvent.visibility = View.VISIBLE
                tvNoEventText.text = getString(R.string.cloudFragHistory_no_event)
                PullToRefresh_lv.visibility = View.GONE
                mAdapter?.setData(mAllList!!)
                mAdapter?.notifyDataSetChanged()
            }
        }
    }

    /**
     * Flips isEdit rather than setting it, swaps the action bar for the select-all label and the
     * delete button, and clears every selection in both lists so that only taps made from here on
     * count.
     */
    fun showListEditMode() {
        isEdit = !isEdit
        activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.visibility = View.GONE
        activity?.findViewById<ImageButton>(R.id.actionRightLeft_ibtn)?.visibility = View.GONE
        activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_select)
        activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.visibility = View.VISIBLE
        ib_delete_alarm_video.visibility = View.VISIBLE
        activity?.findViewById<TextView>(R.id.actionRightRight_tv)
            ?.setOnClickListener(View.OnClickListener { RightTextSelectAll() })

        activity?.findViewById<ImageButton>(R.id.actionBack_ibtn)?.setImageResource(R.drawable.selnevik_close_line)
        for (i in 0 until mAllList!!.size) {
            mAllList!![i].selected = false
        }
        for (i in 0 until mBookList!!.size) {
            mBookList!![i].selected = false
        }
        if (mAdapter != null) {
            mAdapter?.showCheckbox()
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Does nothing on an empty tab; otherwise it sets every row of the shown tab to the new
     * isSelectAll value and shows the label for the opposite action.
     */
    private fun RightTextSelectAll() {
        val shownList = if (isBookMark) mBookList else mAllList
        if (shownList == null || shownList.size == 0) {
            return
        }
        isSelectAll = !isSelectAll
        if (isBookMark) {
            if (isSelectAll) {
                activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_deselect)
                for (i in 0 until mBookList!!.size) {
                    mBookList!![i].selected = true
                }
            } else {
                activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_select)
                for (i in 0 until mBookList!!.size) {
                    mBookList!![i].selected = false
                }
            }
        } else {
            if (isSelectAll) {
                activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_deselect)
                for (i in 0 until mAllList!!.size) {
                    mAllList!![i].selected = true
                }
            } else {
                activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_select)
                for (i in 0 until mAllList!!.size) {
                    mAllList!![i].selected = false
                }
            }
        }
        mAdapter?.notifyDataSetChanged()
    }

    /**
     * Flips isEdit back and restores the normal action bar; selected flags stay as they are until
     * edit mode is entered again.
     */
    fun hideListEditMode() {
        isEdit = !isEdit
        activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.visibility = View.VISIBLE
        activity?.findViewById<ImageButton>(R.id.actionRightLeft_ibtn)?.visibility = View.VISIBLE
        activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.visibility = View.GONE
        ib_delete_alarm_video.visibility = View.GONE
        activity?.findViewById<ImageButton>(R.id.actionBack_ibtn)?.setImageResource(R.drawable.ic_cloud_back)
        if (mAdapter != null) {
            mAdapter?.hideCheckbox()
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Removes selected rows from the list of the current tab; it assumes isBookMark hasn't changed
     * since the delete was requested.
     */
    override fun onDelAlarmSuccess() {
        val iterator = if (isBookMark) mBookList!!.iterator() else mAllList!!.iterator()
        while (iterator.hasNext()) {
            if (iterator.next().selected) {
                iterator.remove()
            }
        }
        if (mAdapter != null) {
            mAdapter?.notifyDataSetChanged()
        }
    }

    /**
     * Opens the subscription screen without a target fragment, so no isplansub result comes back
     * from this path.
     */
    override fun onBookMarkCallBack() {
        val fragment = PlanSubscritionFragment()
        val activity = activity
        var ft: FragmentTransaction? = null
        if (activity != null) {
            val fm: FragmentManager? = activity.supportFragmentManager
            ft = fm?.beginTransaction()
        }
        fragment.arguments = Bundle()
        ft?.replace(R.id.cloud_frame, fragment)
        ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        ft?.addToBackStack(null)
        ft?.commit()
    }

    /**
     * A pick without a start day, month or year is ignored, and a missing end day means a
     * single-day range.
     */
    override fun onPickCallBack(
        selectedDay: Int,
        selectedEndDay: Int,
        selectedMonth: Int,
        selectedEndMonth: Int,
        selectedYear: Int,
        selectedEndYear: Int
    ) {
        if (selectedDay != -1 && selectedMonth != -1 && selectedYear != -1) {
            var endDay = selectedEndDay
            if (endDay == -1) {
                endDay = selectedDay
            }
            val cal = Calendar.getInstance()
            val timeZone = TimeZone.getDefault()
            cal.timeZone = timeZone
            cal.clear()
            // Calendar months are zero-based, so month 3 is set as 2; start is local midnight of
            // the first day.
            cal.set(selectedYear, selectedMonth - 1, selectedDay)
            startTime = cal.timeInMillis / 1000
            cal.clear()
            // End is midnight after the last day minus one second, which is 23:59:59 of that day;
            // a lenient Calendar rolls day 31 plus 1 into the next month. If the last day is
            // today, the current time is used instead.
            cal.set(selectedEndYear, selectedEndMonth - 1, endDay + 1)
            val endDate = selectedEndYear.toString() + "-" + selectedEndMonth + "-" + endDay
            try {
                if (IsToday(endDate)) {
                    endTime = System.currentTimeMillis() / 1000
                } else {
                    endTime = cal.timeInMillis / 1000 - 1
                }
            } catch (e: ParseException) {
                e.printStackTrace()
            }
            val startTitle = getTitleTime(selectedYear, selectedMonth, selectedDay)
            val endTitle = getTitleTime(selectedEndYear, selectedEndMonth, endDay)

            sc_history_search_time_rl.visibility = View.VISIBLE

            // A single day shows one date; a range shows "start-end".
            if (TextUtils.equals(startTitle, endTitle)) {
                sc_history_search_time_tv.text = startTitle
            } else {
                sc_history_search_time_tv.text = "$startTitle-$endTitle"
            }
            presenter.sendGetHistroy(0, startTime, endTime, deviceID!!, true, isBookMark)
        }
    }

    /**
     * Parses an unpadded "year-month-day" string and compares year and day of year with now in the
     * default time zone.
     */
    @Throws(ParseException::class)
    fun IsToday(day: String): Boolean {
        val curCal = Calendar.getInstance()
        val curDate = Date(System.currentTimeMillis())
        curCal.time = curDate
        val dayCal = Calendar.getInstance()
        val date = dateFormat.parse(day)
        dayCal.time = date
        return dayCal.get(Calendar.YEAR) - curCal.get(Calendar.YEAR) == 0 && dayCal.get(Calendar.DAY_OF_YEAR) - curCal.get(
            Calendar.DAY_OF_YEAR
        ) == 0
    }

    /**
     * Keeps one SimpleDateFormat per thread, because that class must not be shared across threads.
     */
    private val DateLocal = ThreadLocal<SimpleDateFormat>()
    val dateFormat: SimpleDateFormat
        get() {
            if (DateLocal.get() == null) {
                DateLocal.set(SimpleDateFormat("yyyy-MM-dd", Locale.CHINA))
            }
            return DateLocal.get()!!
        }


    /**
     * The cached index picks the order: 0 is year/month/day, 1 is month/day/year and 2 is
     * day/month/year, so month 3, day 5 with "1" gives "03/05/" plus the year. -1 keeps the first
     * pattern.
     */
    private fun getTitleTime(year: Int, month: Int, day: Int): String {
        var beginStrMonth = num2String(month)
        var beginStrDay = num2String(day)

        var curr_Time = "$year/$beginStrMonth/$beginStrDay"
        var titleTimes = ArrayList<String>()
        titleTimes.add("$year/$beginStrMonth/$beginStrDay")
        titleTimes.add("$beginStrMonth/$beginStrDay/$year")
        titleTimes.add("$beginStrDay/$beginStrMonth/$year")
        if (mDateFrormat != null && mDateFrormat!!.isNotEmpty()) {
            val index = mDateFrormat!!.toInt()
            if (index != -1) {
                curr_Time = titleTimes[index]

            }
        }
        return curr_Time
    }

    /**
     * Pads single digits, so 5 gives "05" and 12 stays "12".
     */
    private fun num2String(num: Int): String {
        var tempStr = "" + num
        if (num < 10) {
            tempStr = "0$num"
        }
        return tempStr
    }

    /**
     * Uses the singular message for one id; the positive button cancels, and the negative one
     * dismisses and asks the presenter to delete these ids.
     */
    private fun delVideo(imei: ArrayList<Int>) {
        var resId = R.string.cloud_delete_video
        if (imei.size == 1) {
            resId = R.string.cloud_delete_video_single
        }
        Builder(activity!!)
            .setTitle(R.string.cloud_important_note)
            .setTitleSize(18f)
            .setMessage(resources.getString(resId))
            .setMessageSize(16f)
            .setPositiveBtnTextColor(R.color.color_FFFFFFFF)
            .setPositiveBtnBackground(R.drawable.sc_del_video_left_rounded_corners_shape)
            .setPositiveButton(R.string.cloudFragPlayback_cancel, HistoryDelVideoCancelListener())
            .setNegativeBtnTextSize(16f)
            .setNegativeBtnBackground(R.drawable.sc_del_video_right_rounded_corners_shape)
            .setNegativeBtnTextColor(R.color.color_939399)
            .setNegativeButton(
                R.string.cloudFragHistory_delete,
                DialogInterface.OnClickListener { di, which ->
                    di?.dismiss()
                    presenter.delCloudAlarm(imei)

                }).create().show()

    }

    /**
     * If any row in the shown tab is unselected, the label returns to "select"; isSelectAll always
     * ends false, so the next select-all tap selects everything.
     */
    override fun onCancelAllSel() {
        isSelectAll = true
        if (isBookMark) {
            for (i in 0 until mBookList!!.size) {
                if (!mBookList!![i].selected) {
                    activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_select)
                    break
                }
            }
        } else {
            for (i in 0 until mAllList!!.size) {
                if (!mAllList!![i].selected) {
                    activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_select)
                    break
                }
            }
        }
        isSelectAll = false
    }

    /**
     * The label becomes "deselect" only when every row in the shown tab is selected; an empty tab
     * counts as all selected. isSelectAll is left true.
     */
    override fun onSelectAll() {
        isSelectAll = true
        var selected = true
        if (isBookMark) {
            for (i in 0 until mBookList!!.size) {
                if (!mBookList!![i].selected) {
                    selected = false
                    break
                }
            }
        } else {
            for (i in 0 until mAllList!!.size) {
                if (!mAllList!![i].selected) {
                    selected = false
                    break
                }
            }
        }
        if (selected) {
            activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_deselect)
        } else {
            activity?.findViewById<TextView>(R.id.actionRightRight_tv)?.setText(R.string.cloudFragHistory_album_select)
        }
    }


    companion object {

        val LOG = Log.log
    }
}
