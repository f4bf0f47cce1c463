/*
 * Shows the cloud history recordings of the device whose GID is cached in CM.mCache, with all and
 * missed tabs, pull-to-refresh paging, multi-select delete and a header showing the device name,
 * online or sleep state and battery level. Requests go out through the presenter's sendGetHistroy.
 * Replies arrive in onListSuccess, which replaces or extends rowsList and then calls
 * onCheckisMissUpdateAdapter to rebuild the adapter for the current tab. isNoCheckIteam is false
 * while selection mode is on, and list replies are dropped during that time. The fragment
 * registers with the event bus in onCreate, unregisters in onDestroy, and cancels pending refresh
 * timers in onStop.
 */
package com.belrazo.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.hardware.Sensor
import android.hardware.SensorManager
import android.media.MediaPlayer
import android.media.ThumbnailUtils
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.provider.MediaStore
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.util.DisplayMetrics
import android.view.SurfaceHolder
import android.view.SurfaceView
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.ListView
import android.widget.RadioGroup
import android.widget.RelativeLayout
import android.widget.TextView

import com.base.data.CM
import com.base.database.Account
import com.base.event.CloudTokenEvent
import com.base.event.ViewUpdatePageEvent
import com.base.utils.EventBusFactory
import com.base.utils.Log
import com.base.utils.StatusBarUtils
import com.base.utils.ToastUtil
import com.login.mvp.contract.HomeContract
import com.login.mvp.presenter.HomePresenter
import com.module.wdb80.R
import com.view.jcview.JCVideoPlayer
import com.view.jcview.onCallBack
import com.view.pulltorefresh.PullToRefreshBase
import com.view.pulltorefresh.PullToRefreshListView
import com.belrazo.activity.AddDeviceActivity
import com.belrazo.adapter.HistoryAdapter
import com.belrazo.mvp.mode.HistoryCloudBean

import java.io.File
import java.io.IOException
import java.util.ArrayList

class HomeFragment : WdbMvpBaseFragment<HomeContract.IPresenter>(), HomeContract.IView, SurfaceHolder.Callback, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, onCallBack {

    /**
     * Passed as the last argument of sendGetHistroy from initData, onResume, onChangeDevice, the
     * token event and after a delete. Nothing here changes it from false, and every one of those
     * calls needs it non-null because of its !!.
     */
    private var isCheckTime: Boolean? = false
    /**
     * Created in initPlay. onSuccess feeds it PackagePath, onStop stops it, and onDestroy releases
     * it and sets it to null.
     */
    private var player: MediaPlayer? = null
    private var holder: SurfaceHolder? = null

    /**
     * Built in initView from the screen width, with this fragment as its callback.
     * onCheckisMissUpdateAdapter and the select-all listener hand it either rowsList or
     * rowsListMissed.
     */
    private var mAccountAdapter: HistoryAdapter? = null
    /**
     * True while the missed tab is selected. It decides which list the adapter shows and which
     * rows select-all flags.
     */
    private var isMissFlags = false
    /**
     * Holds the most recent hint dialog from showDeviceOfflineTips or showDownLoadVideoTips.
     * deleteVideoDialog uses a local dialog instead.
     */
    private var build: Dialog? = null

    private  var sensorManager: SensorManager? = null
    /**
     * Used by onSuccess as the player's data source, as the thumbnail source, and as the URI for
     * the media-scan broadcast.
     */
    private var PackagePath: String? = null
    /**
     * Set by onSelectAll and onCancelAllSel while they change the select-all checkbox from code.
     * The checkbox listener then returns without touching any row flag.
     */
    private var isCancelAllSel: Boolean = false
    /**
     * Registered on the accelerometer in onResume and unregistered in onStop.
     */
    private var sensorEventListener: JCVideoPlayer.JCAutoFullscreenListener? = null //重力感应
    private var isStop: Boolean = false // 是否停止播放

    /**
     * Set when a pull-down request is sent. Cleared by onListSuccess or onError.
     */
    internal var isPulltoRefresh = false
    /** 云相簿历史录像 */
    internal var rowsList: MutableList<HistoryCloudBean.RowsBean>? = ArrayList()
    /**
     * Rebuilt from rowsList on every onCheckisMissUpdateAdapter call while the missed tab is
     * shown. It holds the same row objects, so a flag set on one row shows in both lists.
     */
    private var rowsListMissed: MutableList<HistoryCloudBean.RowsBean>? = ArrayList()
    private var mListView: ListView? = null
    private var deviceName: String? = null; // 设备昵称
    /**
     * Re-read from CM.mCache in initData, onResume and onChangeDevice. It also forms the
     * memory-cache keys "<gid>power_value" and "<gid>sleep".
     */
    private var gid: String? = null //设备GID
    /**
     * History is requested only when this is non-empty (except for pulls and after a delete). A
     * CloudTokenEvent fills it if it is still empty.
     */
    private var token: String? = null;
    /**
     * A value of "0" shows the offline text. Any other value, including null, shows deep dormancy.
     */
    private var sleepStatus: String? = null

    /**
     * True while selection mode is off. onCheckDelItem clears it, and cancel, back and a confirmed
     * delete set it again.
     */
    private var isNoCheckIteam: Boolean = true//判断是否删除
    /**
     * True while a pull-up page is awaited, which onListSuccess appends instead of replacing. The
     * reply clears it, so a later reload replaces the list.
     */
    internal var isUpRefresh = false //留言页面判断刷新是上啦或下拉刷新
    /**
     * Time window passed to sendGetHistroy. Nothing here sets cur_time or endTime, so they stay 0,
     * and a pull-up resets startTime to 0.
     */
    internal var startTime: Long = 0
    internal var cur_time: Long = 0
    internal var endTime: Long = 0

    override fun registerPresenter(): Class<HomePresenter> {
        return HomePresenter::class.java
    }

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_home
    }

    /**
     * Registering here pairs with the unregister in onDestroy, so onEventMainThread and onEvent
     * receive events for the fragment's whole life, not only while it is resumed.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        EventBusFactory.getInstance().register(this)
        super.onCreate(savedInstanceState)
    }

    override fun initView() {
        super.initView()

        StatusBarUtils.setTransparent(activity!!)
        StatusBarUtils.setWindowStatusBarColor(activity!!, R.color.color_3543BD)
        //获取屏幕length、width
        val metrics = DisplayMetrics()
        // The pixel width is handed to HistoryAdapter below.
        activity!!.windowManager.defaultDisplay.getMetrics(metrics)
        val width = metrics.widthPixels

        // Hides the host activity's title bar. The !! throws if the activity has no such view.
        activity?.findViewById<View>(R.id.actionTitle_incl)!!.visibility = View.GONE

        // 该账号未绑定设备时，显示添加按钮
        if (dm.accountList.size == 0) {
            requireView().findViewById<View>(R.id.noDdeviceLayout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.db30_title_background).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.db30_title_background).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.noDdeviceLayout).visibility = View.GONE
        }
        // Passing this lets the adapter call back into the fragment for selection, select-all and
        // sharing.
        mAccountAdapter = HistoryAdapter(activity!!, width, this)
        isNoCheckIteam = true
        // Leaves selection mode first if it is on. onBack then finishes the host activity either
        // way.
        requireView().findViewById<ImageButton>(R.id.homeBack_iBtn).setOnClickListener {
            JCVideoPlayer.backPress()
            if (!isNoCheckIteam) {
                mAccountAdapter?.hideCheckbox()
                mAccountAdapter?.notifyDataSetChanged()
                requireView().findViewById<RelativeLayout>(R.id.sel_rt).visibility = View.GONE
                requireView().findViewById<CheckBox>(R.id.selAll_cb).isChecked = false
                onCheckisMissUpdateAdapter()
                isNoCheckIteam = true
            }
            this@HomeFragment.onBack()
            requireView().findViewById<RelativeLayout>(R.id.sel2_rt).visibility = View.GONE
        }

        // Also finishes the host activity through onBack.
        requireView().findViewById<ImageView>(R.id.leftMenu_iv).setOnClickListener { this@HomeFragment.onBack() }
        requireView().findViewById<ImageView>(R.id.addDeviceBtn_iv).setOnClickListener {
            val intent = Intent(activity!!, AddDeviceActivity::class.java)
            startActivity(intent)
        }
        requireView().findViewById<CheckBox>(R.id.selAll_cb).setOnCheckedChangeListener { button, isCheck ->
            if (isCancelAllSel) {
                isCancelAllSel = false
                return@setOnCheckedChangeListener
            }
            // Select-all flags only the rows the current tab shows.
            val shownList = if (isMissFlags) rowsListMissed!! else rowsList!!
            // Checking flags only the shown rows. Unchecking clears every row in rowsList, and
            // since missed rows are the same objects, the missed tab is cleared too.
            if (isCheck) {
                for (i in 0 until shownList.size) {
                    shownList[i].flag = true
                }
                requireView().findViewById<TextView>(R.id.allSet_tv).setText(R.string.wdb80FragHome_UnselectAll)
            } else {
                for (i in 0 until this.rowsList!!.size) {
                    rowsList!![i].flag = false
                }
                requireView().findViewById<TextView>(R.id.allSet_tv).setText(R.string.wdb80FragHome_selectAll)
            }
            // Re-sets the shown list so the adapter redraws its checkboxes from the updated flags.
            if (mAccountAdapter != null) {
                mAccountAdapter!!.setData(shownList)
            }
            mAccountAdapter?.notifyDataSetChanged()
        }

        // Collects the ids of flagged rows from rowsList, which also covers rows picked on the
        // missed tab. With nothing flagged, no dialog opens.
        requireView().findViewById<ImageButton>(R.id.selDel_IBtn).setOnClickListener {
            var alarmList = arrayListOf<Int>()
            for (i in 0 until this.rowsList!!.size) {
                if (rowsList!![i].flag) {
                    alarmList.add(rowsList!![i].id)
                }
            }
            if (alarmList.size > 0)
                deleteVideoDialog(alarmList)
        }
        // Clears every flag, hides the checkboxes, re-enables both pull directions and leaves
        // selection mode.
        requireView().findViewById<TextView>(R.id.cancel_tv).setOnClickListener {
            for (i in 0 until this.rowsList!!.size) {
                rowsList!![i].flag = false
            }
            requireView().findViewById<TextView>(R.id.allSet_tv).setText(R.string.wdb80FragHome_selectAll)
            mAccountAdapter?.hideCheckbox()
            mAccountAdapter?.notifyDataSetChanged()
            requireView().findViewById<CheckBox>(R.id.selAll_cb).isChecked = false
            requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).mode = PullToRefreshBase.Mode.BOTH
            requireView().findViewById<RelativeLayout>(R.id.sel_rt).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.sel2_rt).visibility = View.GONE
            isNoCheckIteam = true
        }


        // Switching tabs only changes isMissFlags and rebuilds the adapter. No request is sent.
        requireView().findViewById<RadioGroup>(R.id.allCheck_rg).setOnCheckedChangeListener { group, i ->
            when (group.checkedRadioButtonId) {
                R.id.titleAllRadioBtn -> {
                    isMissFlags = false
                    onCheckisMissUpdateAdapter()
                }

                R.id.titleMissedRadioBtn -> {
                    isMissFlags = true
                    onCheckisMissUpdateAdapter()
                }
            }
        }
        mListView = requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).refreshableView
        mListView?.isClickable = false
        mListView?.divider = null
        mListView?.dividerHeight = 0
        // This mode is overwritten with PULL_FROM_START at the end of initView. Pull-up comes back
        // only when onCheckisMissUpdateAdapter finds more than two shown rows.
        requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).mode = PullToRefreshBase.Mode.BOTH
        requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).setOnRefreshListener(object : PullToRefreshBase.OnRefreshListener2<ListView> {
            override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
                // Ignores a second pull while a pull-down request is still open. Its reply or
                // error clears the flag.
                if (isPulltoRefresh) return
                // Marks the coming reply as a replacement, not an append.
                isUpRefresh = false

                isPulltoRefresh = true
                getPresenter().sendGetHistroy(cur_time, startTime, endTime, gid, false)
                // Message -5 closes the refresh indicator after 3 s even if no reply comes.
                // onListSuccess closes it sooner on success.
                handler.sendEmptyMessageDelayed(-5, 3000)
            }

            override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
                // Pages by time: the window ends one below the last row's timeStamp. For example,
                // a last timeStamp of "1700" asks for rows up to 1699. timeStamp must be a
                // non-null decimal string.
                isUpRefresh = true
                val size = rowsList!!.size
                if (size > 0) {
                    // This local endTime shadows the field, so the field's window used by other
                    // reloads is unchanged.
                    val endTime = rowsList!![size - 1].timeStamp!!.toLong() - 1
                    startTime = 0
                    getPresenter().sendGetHistroy(cur_time, startTime, endTime, gid, true)
                }
                // Runs even when the list is empty and no request was sent. onStop's
                // removeCallbacksAndMessages drops it, so requireView is not reached after the
                // fragment stops.
                handler.postDelayed(Runnable {
                    requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).onRefreshComplete()
                }, 3000)
            }
        })


        sensorManager = activity?.getSystemService(Context.SENSOR_SERVICE) as SensorManager?
        sensorEventListener = JCVideoPlayer.JCAutoFullscreenListener()
        requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).mode = PullToRefreshBase.Mode.PULL_FROM_START

    }

    /**
     * Handles only message -5, posted by pull-down. onStop and onDestroy remove it.
     */
    var handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                -5 -> requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).onRefreshComplete()
            }
        }
    }


    /**
     * Shows a full-screen confirm dialog that uses the single-item text when exactly one id is
     * selected and the all-items text otherwise. On confirm, it sends the ids to the presenter,
     * clears flags locally and leaves selection mode. The list itself changes only when
     * onDelAlarmSuccess reloads it.
     */
    private fun deleteVideoDialog(alarmList: ArrayList<Int>) {
        var delVideo = R.string.wdb80FragHome_delall
        if (alarmList.size == 1) {
            delVideo = R.string.wdb80FragHome_delOne
        }
        val build = Dialog(activity, R.style.dialog)
        val window = build.window!!

        window.decorView.setPadding(0, 0, 0, 0)
        // A translucent backdrop over the whole window makes the dialog act as a full-screen
        // overlay.
        window.decorView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color_a0000000))
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_account_delete_account_dialog)
        // The dialog can be closed only with its two buttons.
        build.setCanceledOnTouchOutside(false)
        val deleteAccountContinue_btn = build.findViewById<View>(R.id.deleteAccountContinue_btn) as Button
        val deleteAccountCancel_btn = build.findViewById<View>(R.id.deleteAccountCancel_btn) as Button
        val deleteAccountContent_tv = build.findViewById<View>(R.id.deleteAccountContent_tv) as TextView
        val deleteAccountRemider_tv = build.findViewById<View>(R.id.deleteAccountReminder_tv) as TextView
        deleteAccountRemider_tv.setText(R.string.wdb80FragHome_ImporNoti)
        deleteAccountContent_tv.setText(delVideo)
        deleteAccountCancel_btn.setText(R.string.wdb80FragHome_cancel)
        deleteAccountContinue_btn.setText(R.string.wdb80FragHome_del)
        deleteAccountContinue_btn.setOnClickListener {
            getPresenter().delCloudAlarm(alarmList)
            for (i in 0 until this.rowsList!!.size) {
                if (rowsList!![i].flag) {
                    rowsList!![i].flag = false
                }
            }
            mAccountAdapter?.hideCheckbox()
            mAccountAdapter?.notifyDataSetChanged()
            requireView().findViewById<RelativeLayout>(R.id.sel_rt).visibility = View.GONE
            requireView().findViewById<RelativeLayout>(R.id.sel2_rt).visibility = View.GONE
            requireView().findViewById<CheckBox>(R.id.selAll_cb).isChecked = false
            onCheckisMissUpdateAdapter()
            isNoCheckIteam = true
            build.dismiss()
            alarmList.clear()
        }
        deleteAccountCancel_btn.setOnClickListener {
            build.dismiss()
            alarmList.clear()
        }
        build.show()
    }

    // 设备离线的提示
    private fun showDeviceOfflineTips() {
        // Reuses the generic hint layout with the account line hidden. Its single button only
        // dismisses it.
        build = Dialog(activity!!, R.style.dialog)
        val window = build?.getWindow()!!

        window.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color_a0000000))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_left_account_showhint_dialog)
        val deviceCheckUpgrade_btn = build?.findViewById<View>(R.id.account_btn) as Button
        val account_tv = build?.findViewById<View>(R.id.account_tv) as TextView
        val content_tv = build?.findViewById<View>(R.id.content_tv) as TextView
        val title_tv = build?.findViewById<View>(R.id.title_tv) as TextView
        title_tv.text = resources?.getString(R.string.wdb80FragDialog_reminder)
        account_tv.visibility = View.GONE
        content_tv.text = resources?.getString(R.string.wdb80FragHome_deviceOfflineTips)
        deviceCheckUpgrade_btn.setOnClickListener {
            build?.dismiss()
        }
        build?.show()
    }

    /**
     * Adding the holder callback lets surfaceCreated and surfaceChanged attach the player's
     * display once the surface exists.
     */
    private fun initPlay(mSurfaceView: SurfaceView) {
        holder = mSurfaceView.holder
        holder!!.addCallback(this)      //回调接口
        holder!!.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS)
        player = MediaPlayer()
        player!!.setOnSeekCompleteListener(this)
        player!!.setOnPreparedListener(this)
        player!!.setOnCompletionListener(this)
    }


    override fun onCompletion(mp: MediaPlayer?) {

    }

    override fun onPrepared(mp: MediaPlayer) {

    }

    override fun onSeekComplete(mp: MediaPlayer) {

    }

    /**
     * Clears the pull-down guard so the next pull can send again. The -5 timer still closes the
     * indicator.
     */
    override fun onError(errorMsg: String?) {
        isPulltoRefresh = false
    }

    override fun surfaceDestroyed(holder: SurfaceHolder) {

    }

    override fun surfaceCreated(holder: SurfaceHolder) {
        // The player is attached only after the surface exists. Before that, a player has nowhere
        // to draw.
        player?.setDisplay((holder))
    }

    override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {
        player?.setDisplay(holder)
    }

    override fun onStop() {
        // Removing callbacks first keeps the -5 message and the pull-up runnable from calling
        // requireView after the view may be gone.
        handler.removeCallbacksAndMessages(null)
        if (player != null) {
            player!!.stop()
            isStop = true
        }
        // Pairs with the registration in onResume.
        sensorManager?.unregisterListener(sensorEventListener)
        JCVideoPlayer.releaseAllVideos() // 退出时销毁JCVideoPlayer
        super.onStop()
    }

    @Throws(IOException::class)
    override fun onSuccess() {

        if (player != null) {
            player?.setDataSource(PackagePath)
            player?.prepareAsync()
            val bitmap = ThumbnailUtils.createVideoThumbnail(PackagePath, MediaStore.Images.Thumbnails.MINI_KIND)
                ?: return
            var h = bitmap.height
            var w = bitmap.width
            holder?.setFixedSize(w, h)
        }

        val uri = Uri.parse(PackagePath)
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent.data = uri
        // When the fragment is detached there is no context to broadcast from.
        when (activity) {
            null -> return
        }
        activity!!.sendBroadcast(intent)
    }

    /**
     * With no cached GID, it returns before the header, state and sensor are touched. If no
     * account matches the GID, the host activity finishes. The history request is sent before that
     * account check.
     */
    override fun onResume() {
        super.onResume()
        gid = CM.mCache?.dB30Gid
        if (gid.isNullOrEmpty()) {
            return
        }
        token = CM.mMemoryCache?.get("Cloud_token")
        if (!token.isNullOrEmpty()) {
            getPresenter().sendGetHistroy(cur_time, startTime, endTime, gid, isCheckTime!!)
        }
        var account = dm.getAccount(gid!!)
        if (account == null) {
            activity?.finish()
            return
        }
        deviceName = account.nickName
        onCheckBattery()
        // Pairs with the unregister in onStop.
        sensorManager!!.registerListener(sensorEventListener, sensorManager!!.getDefaultSensor(Sensor.TYPE_ACCELEROMETER), SensorManager.SENSOR_DELAY_NORMAL)

        // 该账号未绑定设备时，显示添加按钮
        if (dm.accountList.size == 0) {
            requireView().findViewById<View>(R.id.noDdeviceLayout).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.db30_title_background).visibility = View.GONE
        } else {
            requireView().findViewById<RelativeLayout>(R.id.db30_title_background).visibility = View.VISIBLE
            requireView().findViewById<View>(R.id.noDdeviceLayout).visibility = View.GONE
        }

        // isNullOrEmpty already covers the length test, so an empty name falls to the default-name
        // branch.
        if (!deviceName.isNullOrEmpty() && deviceName?.length != 0) {
            requireView().findViewById<TextView>(R.id.action_Name).text = deviceName
        } else {
            requireView().findViewById<TextView>(R.id.action_Name).text = this.resources?.getString(R.string.wdb80DeviceSettingFrag_defaultDeviceName)
        }
    }


    /**
     * Reads sleepStatus with the field gid, but compares the event against a freshly read cached
     * GID. Events for any other device are ignored. An account whose online value is not 1 shows
     * offline or deep-dormancy text and dims the name and icon. Otherwise it shows the battery
     * icon at full opacity.
     */
    fun onEventMainThread(e: ViewUpdatePageEvent) {
        sleepStatus = CM.mMemoryCache?.get("${gid}sleep")
        val gid = CM.mCache?.dB30Gid
        if (e.account.gid == gid) {
            if (e.account.online != 1) {
                requireView().findViewById<TextView>(R.id.sleepStatus_tv).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.battery_iv).visibility = View.GONE
                if (sleepStatus == "0") {
                    requireView().findViewById<TextView>(R.id.sleepStatus_tv).text = this@HomeFragment.getString(R.string.wdb80FragHome_offline)
                    requireView().findViewById<TextView>(R.id.action_Name).alpha = 0.3F
                    requireView().findViewById<ImageView>(R.id.device_icon).alpha = 0.3F
                } else {
                    requireView().findViewById<TextView>(R.id.sleepStatus_tv).text = this@HomeFragment.getString(R.string.wdb80FragHome_deepDormancy)
                    requireView().findViewById<TextView>(R.id.action_Name).alpha = 0.3F
                    requireView().findViewById<ImageView>(R.id.device_icon).alpha = 0.3F
                }
            } else {
                requireView().findViewById<ImageView>(R.id.battery_iv).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.sleepStatus_tv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.action_Name).alpha = 1F
                requireView().findViewById<ImageView>(R.id.device_icon).alpha = 1F
            }
        }
    }

    /**
     * First load: it passes endTime in the startTime slot, and both are 0 until a pull-up changes
     * startTime.
     */
    override fun initData() {
        super.initData()
        gid = CM.mCache?.dB30Gid
        token = CM.mMemoryCache?.get("Cloud_token")
        if (!token.isNullOrEmpty()) {
            getPresenter().sendGetHistroy(cur_time, endTime, endTime, gid, isCheckTime!!)
        }
    }


    /**
     * The local gid from the cache shadows the field, while the account is looked up by the field
     * gid (the !! throws if it is null). isOffline is true only when the found account's gid
     * equals the cached one. A missing account makes it false, so the state row is left as it was.
     * The battery icon is updated whenever a power value is cached.
     */
    fun onCheckBattery() {
        val power = CM.mMemoryCache?.get("${gid}power_value")
        sleepStatus = CM.mMemoryCache?.get("${gid}sleep")
        val gid = CM.mCache?.dB30Gid
        var isOffline: Boolean? = null
        val account = dm.getAccount(this.gid!!)
        isOffline = (account?.gid == gid)
        if (isOffline) {
            if (account != null && account!!.online == 1) {
                requireView().findViewById<ImageView>(R.id.battery_iv).visibility = View.VISIBLE
                requireView().findViewById<TextView>(R.id.sleepStatus_tv).visibility = View.GONE
                requireView().findViewById<TextView>(R.id.action_Name).alpha = 1F
                requireView().findViewById<ImageView>(R.id.device_icon).alpha = 1F
            } else {
                requireView().findViewById<TextView>(R.id.sleepStatus_tv).visibility = View.VISIBLE
                requireView().findViewById<ImageView>(R.id.battery_iv).visibility = View.GONE
                if (sleepStatus == "0") {
                    requireView().findViewById<TextView>(R.id.sleepStatus_tv).text = this@HomeFragment.getString(R.string.wdb80FragHome_offline)
                    requireView().findViewById<TextView>(R.id.action_Name).alpha = 0.3F
                    requireView().findViewById<ImageView>(R.id.device_icon).alpha = 0.3F
                } else {
                    requireView().findViewById<TextView>(R.id.sleepStatus_tv).text = this@HomeFragment.getString(R.string.wdb80FragHome_deepDormancy)
                    requireView().findViewById<TextView>(R.id.action_Name).alpha = 0.3F
                    requireView().findViewById<ImageView>(R.id.device_icon).alpha = 0.3F
                }
            }
        }
        if (!power.isNullOrEmpty()) {
            // Integer.valueOf throws on a non-numeric power string.
            var res: Int = Integer.valueOf(power!!)
            // Buckets: up to 10, 11–24, 25–49, 50–74 and 75 or more. For example, "30" falls in
            // 25..49 and picks battery03.
            when (res) {
                in Int.MIN_VALUE..10 -> requireView().findViewById<ImageView>(R.id.battery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery04)
                in 11..24 -> requireView().findViewById<ImageView>(R.id.battery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery05)
                in 25..49 -> requireView().findViewById<ImageView>(R.id.battery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery03)
                in 50..74 -> requireView().findViewById<ImageView>(R.id.battery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery02)
                in 75..Int.MAX_VALUE -> requireView().findViewById<ImageView>(R.id.battery_iv).setImageResource(R.drawable.ic_wdb80_histroy_battery01)
            }
        }
    }

    /**
     * Switches the header and list to the newly cached device. The name is kept from before when
     * no account matches. It sends a request if a token is held, clears rowsList and shows the
     * no-records image, so the old device's rows are gone until the reply arrives. It then
     * refreshes the state row.
     */
    fun onChangeDevice() {
        gid = CM.mCache?.dB30Gid
        token = CM.mMemoryCache?.get("Cloud_token")
        var changeAccount: Account? = null
        changeAccount = dm.getAccount(gid!!)
        if (changeAccount != null) {
            deviceName = changeAccount.nickName
        }
        if (deviceName.isNullOrEmpty()) {
            requireView().findViewById<TextView>(R.id.action_Name).text = this.resources?.getString(R.string.wdb80DeviceSettingFrag_defaultDeviceName)
        } else {
            requireView().findViewById<TextView>(R.id.action_Name).text = deviceName
        }
        if (!token.isNullOrEmpty()) {
            getPresenter().sendGetHistroy(cur_time, startTime, endTime, gid, isCheckTime!!)
        }
        requireView().findViewById<ImageView>(R.id.noReconds_iv).visibility = View.VISIBLE
        rowsList?.clear()
        onCheckisMissUpdateAdapter()
        onCheckBattery()
    }

    /**
     * Acts only while no token is held: it takes the cached token and requests history. Once a
     * token is held, later events are ignored.
     */
    fun onEvent(event: CloudTokenEvent) {
        if (token.isNullOrEmpty()) {
            token = CM.mMemoryCache?.get("Cloud_token")
            getPresenter().sendGetHistroy(cur_time, startTime, endTime, gid, isCheckTime!!)
        }
    }

    override fun onListSuccess(data: HistoryCloudBean?) {
        // Throws if the reply or its rows are null.
        val size = data!!.rows!!.size
        isPulltoRefresh = false
        // In selection mode the reply is dropped so current picks are not lost. The two refresh
        // flags are still cleared.
        if (isNoCheckIteam) {
            // Pull-up appends, for example 20 shown rows plus 10 received gives 30. Any other
            // reply makes the bean's own row list the new rowsList.
            if (isUpRefresh) {
                for (i in 0 until data!!.rows!!.size) {//上啦
                    rowsList!!.add(data!!.rows!![i])
                }
            } else {
                rowsList = data!!.rows
            }
            onCheckisMissUpdateAdapter()
        }
        isUpRefresh = false
        requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).onRefreshComplete()
    }

    /**
     * Does nothing while rowsList is null. On the missed tab, it keeps rows with is_answer 0 and
     * an itemEvent other than "15" and "16". For example, a row with is_answer 1 is left out. The
     * no-records image follows whether the shown list is empty. Pull-up is enabled only when more
     * than two rows are shown: three rows give BOTH, two keep PULL_FROM_START.
     */
    fun onCheckisMissUpdateAdapter() {
        if (rowsList == null) {
            return
        }
        if (isMissFlags) {
            var isAnswer: Int = 0
            rowsListMissed!!.clear()

            for (i in 0 until rowsList!!.size) {
                var itemEvent: String?
                isAnswer = rowsList!!.get(i).is_answer
                itemEvent = rowsList!!.get(i).itemEvent
                if (isAnswer == 0 && itemEvent != "15" && itemEvent != "16") {
                    if (rowsListMissed != null) {
                        rowsListMissed!!.add(rowsList!!.get(i))
                    }
                }
            }
            if (mAccountAdapter != null && rowsListMissed != null) {
                mAccountAdapter!!.setData(rowsListMissed!!)
                mListView?.adapter = mAccountAdapter
                mAccountAdapter!!.notifyDataSetChanged()
                if (rowsListMissed!!.size == 0) {
                    requireView().findViewById<ImageView>(R.id.noReconds_iv).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<ImageView>(R.id.noReconds_iv).visibility = View.GONE
                }
            }
            if (rowsListMissed!!.size > 2) {
                requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv)
                    .mode = PullToRefreshBase.Mode.BOTH
            } else {
                requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).mode =
                    PullToRefreshBase.Mode.PULL_FROM_START
            }
        } else {
            if (mAccountAdapter != null && rowsList != null) {
                mAccountAdapter!!.setData(rowsList!!)
                mListView?.adapter = mAccountAdapter
                mAccountAdapter!!.notifyDataSetChanged()
                if (rowsList!!.size == 0) {
                    requireView().findViewById<ImageView>(R.id.noReconds_iv).visibility = View.VISIBLE
                }else{
                    requireView().findViewById<ImageView>(R.id.noReconds_iv).visibility = View.GONE
                }
            }
            if (rowsList!!.size > 2) {
                requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv)
                    .mode = PullToRefreshBase.Mode.BOTH
            } else {
                requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).mode =
                    PullToRefreshBase.Mode.PULL_FROM_START
            }
        }
    }


    /**
     * Reloads with the current window so deleted rows leave the list.
     */
    override fun onDelAlarmSuccess() {
        ToastUtil.showToast(activity!!, R.string.wdb80FragHome_deleted)
        getPresenter().sendGetHistroy(cur_time, startTime, endTime, gid, isCheckTime!!)
    }


    override fun onShareVideo(url: String, fileVideoUrl: String) {
        shareMultipleHistory(url, fileVideoUrl)
    }

    fun shareMultipleHistory(url: String, fileVideoUrl: String) {
        val file = File(fileVideoUrl)
        if (!file.exists()) {
            showDownLoadVideoTips()
            return
        }
        var getUri: Uri
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            getUri = FileProvider.getUriForFile(activity!!, "com.example.camera.fileprovider", File(fileVideoUrl))
        } else {
            getUri = Uri.fromFile(
                File(fileVideoUrl)
            )
        }
        val intent = Intent()
        intent.action = Intent.ACTION_SEND
        intent.putExtra(Intent.EXTRA_STREAM, getUri)
        intent.type = "video/*"
        startActivity(Intent.createChooser(intent, ""))
        val uri = Uri.parse(fileVideoUrl)
        LOG.e("CloudvideoNamePath : $fileVideoUrl")
        val intent4 = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE)
        intent4.data = uri
        activity!!.sendBroadcast(intent4)
    }

    // 视频文件不存在时的提示对话框
    private fun showDownLoadVideoTips() {
        build = Dialog(activity!!, R.style.dialog)
        val window = build?.window!!

        window.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color_a0000000))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_left_account_showhint_dialog)

        // 按钮
        val deviceCheckUpgrade_btn = build?.findViewById<View>(R.id.account_btn) as Button
        val title_tv = build?.findViewById<View>(R.id.title_tv) as TextView
        val content_tv = build?.findViewById<View>(R.id.content_tv) as TextView
        val account_tv = build?.findViewById<View>(R.id.account_tv) as TextView
        title_tv.text = resources?.getString(R.string.wdb80FragDialog_reminder)
        account_tv.visibility = View.GONE
        content_tv.text = resources?.getString(R.string.wdb80FragHome_downLoadVideoTips)
        deviceCheckUpgrade_btn.setOnClickListener {
            build?.dismiss()
        }
        build?.show()
    }

    /**
     * Enters selection mode only once. Pulling is disabled so a reload cannot replace the list
     * while rows are being picked.
     */
    override fun onCheckDelItem() {
        if (isNoCheckIteam) {
            mAccountAdapter?.showCheckbox()
            mAccountAdapter?.notifyDataSetChanged()
            requireView().findViewById<PullToRefreshListView>(R.id.PullToRefresh_lv).mode = PullToRefreshBase.Mode.DISABLED
            requireView().findViewById<RelativeLayout>(R.id.sel_rt).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.sel2_rt).visibility = View.VISIBLE
            isNoCheckIteam = false
        }
    }

    /**
     * If any row in rowsList is unflagged, it unticks the select-all box, and isCancelAllSel keeps
     * the listener from clearing the other flags. The flag is reset afterwards because setting
     * isChecked to its current value fires no listener, which would otherwise leave the next real
     * tap ignored.
     */
    override fun onCancelAllSel() {
        isCancelAllSel = true
        for (i in 0 until rowsList!!.size) {
            if (!rowsList!!.get(i).flag) {
                requireView().findViewById<TextView>(R.id.allSet_tv).setText(R.string.wdb80FragHome_selectAll)
                requireView().findViewById<CheckBox>(R.id.selAll_cb).isChecked = false
                break
            }

        }
        isCancelAllSel = false
    }

    /**
     * Ticks the box only when every row in rowsList is flagged. With an empty list, no unflagged
     * row is found, so the box is ticked.
     */
    override fun onSelectAll() {
        isCancelAllSel = true
        var isCheckAll = true
        for (i in 0 until rowsList!!.size) {
            if (!rowsList!!.get(i).flag) {
                isCheckAll = false
                break
            }
        }
        if (isCheckAll) {
            requireView().findViewById<TextView>(R.id.allSet_tv).setText(R.string.wdb80FragHome_UnselectAll)
            requireView().findViewById<CheckBox>(R.id.selAll_cb).isChecked = true
        } else {
            requireView().findViewById<TextView>(R.id.allSet_tv).setText(R.string.wdb80FragHome_selectAll)
            requireView().findViewById<CheckBox>(R.id.selAll_cb).isChecked = false
        }
        isCancelAllSel = false
    }

    /**
     * Finishes the host activity, then returns the base class's answer.
     */
    override fun onBack(): Boolean {
        activity?.finish()
        return super.onBack()
    }

    /**
     * The -5 message is removed here too, in case onStop did not run before destruction.
     */
    override fun onDestroy() {
        if (player != null) {
            player!!.release()
            player = null
        }
        handler.removeMessages(-5)
        EventBusFactory.getInstance().unregister(this)
        super.onDestroy()
    }

    /**
     * Shared logger, used when a video is shared.
     */
    companion object {
        private val LOG = Log.getLog()
    }
}
