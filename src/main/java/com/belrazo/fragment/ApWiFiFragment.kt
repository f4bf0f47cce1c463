/*
 * Runs the final access-point setup step. It requests a Wi-Fi list and the phone's time zone
 * through NativeAgent, sends the chosen SSID and password, and waits for the phone to leave the
 * access point. It then registers the device through the presenter and waits for the device to
 * come online before showing ApSuccessFullyFragment. Almost every step is a message code on one
 * Handler, posted by onResume, dialog buttons, presenter callbacks, event-bus events and a
 * 60-second MyCountDownTimer. The Countdown flag gates several of those messages, and num is a
 * counter that both the timer and the SPEED branch advance.
 */
package com.belrazo.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.wifi.WifiManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import com.base.data.CM
import com.base.data.PubReq
import com.base.database.SelnevikManager
import com.base.event.GetDeviceList
import com.base.event.MediaMsgEvent
import com.base.event.ViewUpdatePageEvent
import com.base.jninative.NativeAgent
import com.base.mvpbase.view.BaseRecyclerViewAdapter
import com.base.utils.EventBusFactory
import com.base.utils.FGI
import com.base.utils.Log
import com.module.wdb80.R
import com.view.RoundProgressBar
import com.belrazo.adapter.ApWiFiListAdapter
import com.belrazo.mvp.contract.ApWiFiContract
import com.belrazo.mvp.mode.APWiFiBean
import com.belrazo.mvp.presenter.ApWiFiPresenter

import java.util.TimerTask
import java.util.TimeZone

class ApWiFiFragment : AddDeviceMvpBaseFragment<ApWiFiContract.IPresenter>(), ApWiFiContract.IView {
    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_apmode_get_apwifi
    }

    companion object {
        private val LOG = Log.log
    }

    /**
     * Message codes handled by the handler below. SET_WIFI holds 0, so its branch and its removal
     * match messages whose what is 0.
     */
    private val GET_WIFI_LIST = 11
    private var CONFIGURATION_SUCCESS = 13
    private var mWifiName: String? = null
    private var mWifiPassword: String? = null
    private val SET_SSID_PWD = 12
    private val SUCCESS = 8//添加数据
    private val TIMEOUT = 4
    private val SPEED = 5
    private val WIFI_SUCCESS = 1
    private val TIMEOUT_CHECK = 10
    /**
     * Started once by WIFI_SUCCESS and set back to null by the progress dialog's cancel button, so
     * the next WIFI_SUCCESS can start a fresh 60-second run.
     */
    private var mc: MyCountDownTimer? = null
    /**
     * Counter advanced by each MyCountDownTimer tick and by each SPEED message. Its value picks
     * the timer's checkpoints and the progress shown.
     */
    private var num: Int = 0
    private var name: String? = null
    private var pass: String? = null
    private var build: Dialog? = null
    private var build1: Dialog? = null
    private var progressBar: RoundProgressBar? = null
    /**
     * True means the next tap on the eye icon reveals the password, false means it hides it again.
     */
    private var isChecked: Boolean = false
    /**
     * Auth mode sent only by the SET_SSID_PWD branch. A password entered in the dialog uses the
     * clicked row's auth_mode instead.
     */
    private var index: String = "WEP"
    protected var mGid: String? = null
    private var SET_WIFI: Int = 0
    /**
     * Rows shown in the network list. SUCCESS appends one blank entry, which becomes the last row.
     */
    private var wifiBeanList: MutableList<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean> = ArrayList()
    /**
     * Prefix of the access point's SSID. CheckCurrentSSID compares the phone's current SSID
     * against it.
     */
    private val wifi_name: String = "Smart Doorbell"
    private var wifiManager: WifiManager? = null
    private var wifiAdapter: ApWiFiListAdapter? = null
    /**
     * Set once a password has been sent, so that onResume restarts the waiting flow instead of
     * asking for the list again.
     */
    private var isSendSetWifi: Boolean = false
    private var isstatus: Boolean = false
    /**
     * True from onCreate until the user picks a row or sends a password. While it is true,
     * onResume schedules the list request.
     */
    private var isFirst: Boolean = false
    private var isAdd: Boolean = false
    /**
     * Gate checked by the SUCCESS, TIMEOUT and SET_WIFI branches. onStop clears it, and onResume,
     * the OK button and onActivityResult set it.
     */
    private var Countdown: Boolean = false
    private var email: String? = null
    private var pwd: String? = null
    private var isOther: Boolean = false
    private var otherFrag: ApOthersFragment? = null
    private var apSuccessfullyFrag: ApSuccessFullyFragment? = null
    private var passwd_key: String? = null
    private var isTimeOutRetry = false
    private var isStartFragment: Boolean = false
    /**
     * Handler() with no looper binds to the thread that creates the fragment. Its messages
     * therefore run one at a time on that thread, which lets the branches touch the views and
     * dialogs.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when {
                msg.what == GET_WIFI_LIST -> {
                    // The list is requested only while nothing has arrived yet. The time zone id,
                    // such as "Europe/Berlin", is sent along with the request.
                    if (wifiBeanList.size == 0) {
                        val tz = TimeZone.getDefault()
                        val timeZone = tz.id
                        NativeAgent.getInstance().getWifiAndSetTimeZone("device_ap_all", timeZone)
                    }
                }
                msg.what == SET_SSID_PWD -> {
                    NativeAgent.getInstance().sendWiFiSet(0, mWifiName, mWifiPassword, index, email)
                }

                msg.what == SUCCESS -> {
                    // If the fragment has stopped, the whole result is dropped, including the
                    // blank row and the view switch.
                    if (!Countdown) return
                    // The blank entry becomes the last row. The item click handler opens
                    // ApOthersFragment for the last row instead of the password prompt.
                    wifiBeanList.add(APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean())

                    view!!.findViewById<ProgressBar>(R.id.apWiFi_pbar).visibility = View.GONE
                    view!!.findViewById<RecyclerView>(R.id.apWiFi_listView).visibility = View.VISIBLE
                    view!!.findViewById<TextView>(R.id.apTips_tv).visibility = View.VISIBLE
                    view!!.findViewById<RelativeLayout>(R.id.apDefaultWfifi_rl).visibility = View.GONE
                    wifiAdapter?.setData(wifiBeanList)
                    wifiAdapter?.notifyDataSetChanged()
                    // The second argument is the current Unix time in whole seconds.
                    NativeAgent.getInstance().onGetPasswdFetch(email, System.currentTimeMillis() / 1000)
                }
                msg.what == TIMEOUT -> {
                    if (!Countdown) return
                    // TIMEOUT can come from a delayed post or from the timer's onFinish. Pending
                    // waits are removed first so that no check or success message runs behind the
                    // timeout dialog.
                    sendRemovMessage(TIMEOUT)
                    sendRemovMessage(WIFI_SUCCESS)
                    sendRemovMessage(SET_WIFI)
                    sendRemovMessage(TIMEOUT_CHECK)
                    if (isstatus) {
                        showApTimeOutDialog()
                    } else {
                        showApTimeOutDialog()
                    }
                }
                msg.what == WIFI_SUCCESS -> {
                    // The gid comes from the cache at this moment, because addDevice and the
                    // success screen both need the current value.
                    mGid = CM.mCache?.dB30Gid
                    // The phone has left the access point, so the SSID polling and the 60-second
                    // timeout posted by the OK button are cancelled. The timer's own onFinish
                    // takes over the timeout.
                    sendRemovMessage(TIMEOUT_CHECK)
                    sendRemovMessage(TIMEOUT)
                    presenter.addDevice(email, mGid, isAdd)
                    //时间 1分钟
                    if (mc == null) {
                        mc = MyCountDownTimer((60 * 1000).toLong(), 500)
                        num = 0
                        mc?.start()
                    }
                }
                msg.what == TIMEOUT_CHECK -> {
                    // CheckCurrentSSID returns false once the phone is no longer on an SSID
                    // starting with wifi_name, or when the check cannot run. That moves the flow
                    // on to WIFI_SUCCESS. Otherwise the check repeats every 5 seconds until
                    // TIMEOUT removes it.
                    if (!CheckCurrentSSID()) {
                        isstatus = true
                        sendRemovMessage(TIMEOUT_CHECK)
                        sendHandlerMessage(WIFI_SUCCESS)
                    } else {
                        isstatus = false
                        sendHandlerMessage(TIMEOUT_CHECK, (5 * 1000).toLong())
                    }
                }
                msg.what == SET_WIFI -> {
                    if (!Countdown) return
                    // Clearing the gate means a second SET_WIFI is ignored until something sets
                    // Countdown again.
                    Countdown = false
                    sendHandlerMessage(CONFIGURATION_SUCCESS, 100)
                }
                msg.what == SPEED -> {
                    num++
                    when {
                        // Example: num 101 is clamped to 100, so the progress is set to 0 before
                        // the success screen replaces this fragment.
                        num >= 100 -> {
                            if (num == 101) num = 100
                            if (build1 != null) {
                                build1?.dismiss()
                                build1 = null
                            }
                            mc?.cancel()
                            progressBar?.progress = 100 - num
                            // Clears every pending message, so TIMEOUT, checks and further SPEED
                            // posts cannot fire after navigation.
                            sendRemoveCallBacksAndMessage()
                            apSuccessfullyFrag = ApSuccessFullyFragment()
                            // The transaction stays null when the fragment is detached. Every
                            // later step then uses ?. and becomes a no-op, leaving the user on
                            // this screen.
                            val transaction = if (activity != null && activity!!.supportFragmentManager != null) {
                                activity!!.supportFragmentManager.beginTransaction()
                            } else {
                                null
                            }
                            mGid = CM.mCache?.dB30Gid
                            val bundle = Bundle()
                            bundle.putString("deviceId", mGid)
                            apSuccessfullyFrag!!.arguments = bundle
                            transaction?.replace(R.id.addDeviceMain_frame, apSuccessfullyFrag as Fragment)
                            transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                            transaction?.addToBackStack(null)
                            transaction?.commit()
                        }
                        else -> {    //设置进度条
                            // Example: num 40 sets the progress to 60. A further SPEED message is
                            // posted 100 ms later, so the bar drains by one step every 100 ms.
                            if (100 - num >= 0) {
                                progressBar?.progress = 100 - num
                            }

                            sendHandlerMessage(SPEED, 100)
                        }
                    }
                }
                // Reached from the timer's online check, the online bus event, onSuccess's
                // 30-second fallback or SET_WIFI. Since several sources can post it, the first one
                // removes all pending messages, and later posts are then no longer queued.
                msg.what == CONFIGURATION_SUCCESS -> {
                    if (build1 != null) {
                        build1?.dismiss()
                        build1 = null
                    }
                    mc?.cancel()
                    sendRemoveCallBacksAndMessage()
                    // Sets a global flag through FGI before showing the success screen, with the
                    // device gid passed as "deviceId".
                    FGI.setApWifiFlag(true)
                    apSuccessfullyFrag = ApSuccessFullyFragment()
                    val transaction = if (activity != null && activity!!.supportFragmentManager != null) {
                        activity!!.supportFragmentManager.beginTransaction()
                    } else {
                        null
                    }
                    mGid = CM.mCache?.dB30Gid
                    val bundle = Bundle()
                    bundle.putString("deviceId", mGid)
                    apSuccessfullyFrag!!.arguments = bundle
                    transaction?.replace(R.id.addDeviceMain_frame, apSuccessfullyFrag as Fragment)
                    transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    transaction?.addToBackStack(null)
                    transaction?.commit()
                }
            }
        }
    }

    override fun registerPresenter(): Class<ApWiFiPresenter> = ApWiFiPresenter::class.java

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        //动态注册事件总线
        EventBusFactory.getInstance().register(this)
        // Resets the state for a fresh visit: an empty list, the gate open, no stored key, and the
        // list request due on the first onResume.
        wifiBeanList.clear()
        Countdown = true
        passwd_key = null
        isFirst = true
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Keeps the screen on while the setup runs, because the waits last up to a minute each.
        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initData() {
        super.initData()
        initTitle()
        // The cached account email is sent with the Wi-Fi credentials, the password fetch,
        // addDevice and the device-list requests.
        email = CM.mCache?.username
        pwd = CM.mCache?.password
    }

    @SuppressLint("MissingPermission")
    override fun initView() {
        super.initView()
        wifiManager = activity!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
        var mSSID = wifiManager!!.connectionInfo.ssid
        // connectionInfo.ssid is wrapped in double quotes. Each quote becomes a space, so the
        // displayed name keeps surrounding spaces.
        mSSID = mSSID?.replace('"', ' ')
        view!!.findViewById<TextView>(R.id.currentSsid_tv).text = mSSID

        wifiAdapter = ApWiFiListAdapter(activity!!)

        view!!.findViewById<RecyclerView>(R.id.apWiFi_listView).layoutManager = LinearLayoutManager(activity!!)
        view!!.findViewById<RecyclerView>(R.id.apWiFi_listView).adapter = wifiAdapter
        wifiAdapter?.setData(wifiBeanList)
        wifiAdapter?.setMItemClickListener(object : BaseRecyclerViewAdapter.OnItemClickListener<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean> {
            override fun onItemClick(item: APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean?, position: Int) {
                // name is read from the clicked row before the last-row test, so the password
                // dialog title shows it.
                name = wifiBeanList[position]?.ssid
                // A null SSID or the last row opens ApOthersFragment. It is registered with
                // request code -1, which onActivityResult matches to read its isother and
                // countdown extras.
                if (name == null || wifiBeanList.size == position + 1) {
                    isFirst = false
                    otherFrag = ApOthersFragment()
                    otherFrag!!.setTargetFragment(this@ApWiFiFragment, -1)
                    val transaction = if (activity != null && activity!!.supportFragmentManager != null) {
                        activity!!.supportFragmentManager.beginTransaction()
                    } else {
                        null
                    }
                    transaction?.replace(R.id.addDeviceMain_frame, otherFrag as Fragment)
                    transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    transaction?.addToBackStack(null)
                    transaction?.commit()
                } else {
                    showEnterPassWordDialog(position)
                }
            }
        })

        // The activity's back button pops the back stack, the same way onBack does.
        activity?.findViewById<RelativeLayout>(R.id.addDeviceBack_rl)?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                onBack()
            }
        })
    }

    private fun initTitle() {
        if (activity != null) {
            val titleTv = activity!!.findViewById<TextView>(R.id.addDeviceTitle_tv)
            if (titleTv != null) {
                titleTv.text = resources.getString(R.string.wdb80FragApMode_apModeStep5Of5)
            }
        }
    }

    /**
     * Does nothing without a target fragment. Otherwise it reports resultOk with "isretry" set to
     * true by calling the target's onActivityResult directly.
     */
    private fun sendResult(resultOk: Int) {
        if (targetFragment == null) {
            return
        }
        isTimeOutRetry = true
        val intent = Intent()
        intent.putExtra("isretry", isTimeOutRetry)
        targetFragment!!.onActivityResult(targetRequestCode, resultOk, intent)
    }

    private fun showEnterPassWordDialog(position: Int) {
        // A new dialog is built when none exists or the current one is showing. A hidden dialog is
        // reused and its content view is set again.
        if (build == null || build!!.isShowing) {
            build = Dialog(activity, R.style.dialog)
        }
        val window = build?.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color_a0000000))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_apmode_show_enter_password_dialog)
        build?.setCanceledOnTouchOutside(false)
        val ok = build?.findViewById<View>(R.id.apEnterWiFiPwdOK_btn) as Button
        val cancel = build?.findViewById<View>(R.id.apEnterWiFiPwdCancel_btn) as Button
        val ssid = build?.findViewById<View>(R.id.apEnterWiFiPwd_tv) as TextView
        val eyeBtn = build?.findViewById<View>(R.id.apEnterWiFiPwdEye_iv) as ImageView
        val enterPwd = build?.findViewById<View>(R.id.apEnterWiFiPwd_et) as EditText
        isChecked = true
        ssid?.text = name
        eyeBtn.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                pass = enterPwd.text?.toString()
                // The toggle only acts when something has been typed. Changing inputType moves the
                // cursor, so setSelection puts it back at the end each time.
                if (pass != null && pass!!.isNotEmpty()) {
                    if (isChecked) {
                        enterPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                        eyeBtn.setImageResource(R.drawable.ic_wdb80_configurated_ap_white_password_on)
                        enterPwd.setSelection(enterPwd.text.toString().length)
                    } else {
                        enterPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        eyeBtn.setImageResource(R.drawable.ic_wdb80_configurated_ap_white_password_off)
                        enterPwd.setSelection(enterPwd.text.toString().length)
                    }
                    isChecked = !isChecked
                }
            }
        })
        // Bring up the soft keyboard for the password field once the dialog is shown
        val mTask = object : TimerTask() {
            override fun run() {
                val inputManager = enterPwd.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputManager.showSoftInput(enterPwd, 0)
            }
        }
        // The task runs on the main thread after 300 ms, giving the dialog time to show
        // before the keyboard is requested.
        enterPwd.postDelayed(mTask, 300)
        ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Reopens the gate so that TIMEOUT and the later success messages are handled
                // after the earlier stop.
                Countdown = true
                mWifiPassword = enterPwd.text.toString()
                enterPwd.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
                // The auth mode comes from the clicked row, unlike SET_SSID_PWD, which sends the
                // fixed index value.
                var auth_mode = wifiBeanList[position]?.auth_mode

                if (mWifiPassword == null || mWifiPassword == "") mWifiPassword = ""
                val username = CM.mCache?.username
                isAdd = false
                NativeAgent.getInstance().sendWiFiSet(0, name, mWifiPassword, auth_mode, username)
                var aMlink = CM.mCache?.amReachNewIP!!
                aMlink = aMlink.replace("https://", "")
                presenter.setResetAddress(aMlink) //设置重置地址
                build?.dismiss()
                isSendSetWifi = true
                // Both flags steer onResume: the list request is skipped from now on, and
                // returning to this screen restarts the wait for the device.
                isFirst = false
                showProgress()
                // The 60-second timeout and the first SSID check 5 seconds later start the wait
                // for the phone to drop off the access point.
                sendHandlerMessage(TIMEOUT, 60000)//1分钟
                sendHandlerMessage(TIMEOUT_CHECK, 5000)
            }
        })
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                build?.dismiss()
            }
        })
        build?.show()
    }

    private fun showApTimeOutDialog() {
        // Always builds a new dialog into build, replacing any earlier password dialog reference.
        build = Dialog(activity, R.style.dialog)
        val window = build?.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color_a0000000))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_apmode_timeout_dialog)
        build?.setCanceledOnTouchOutside(false)
        val ok = build?.findViewById<View>(R.id.apModeTimeOutOK_btn) as Button
        val cancel = build?.findViewById<View>(R.id.apModeTimeOutCancel_btn) as Button
        ok.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (build1 != null) {
                    build1?.dismiss()
                    build1 = null
                }
                build?.dismiss()
                // OK dismisses the progress and timeout dialogs, reports a retry to the target
                // fragment and leaves this screen. Cancel only closes the dialog, and the pending
                // messages have already been removed by TIMEOUT.
                sendResult(1)
                onBack()
            }
        })
        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                build?.dismiss()
            }
        })
        build?.show()
    }

    private fun showProgress() {
        // Only one progress dialog exists at a time: an earlier one is dismissed before the new
        // one replaces it.
        if (build1 != null) {
            build1?.dismiss()
            build1 = null
        }

        build1 = Dialog(activity!!, R.style.dialog)
        val window = build1?.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(activity!!, R.color.color_a0000000))
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_configuration_process_dialog)
        build1?.setCanceledOnTouchOutside(false)

        val cancel = build1?.findViewById<View>(R.id.processCancel_btn) as Button


        cancel.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // Cancel stops the timer and sets mc to null, so a later WIFI_SUCCESS starts a new
                // 60-second run.
                if (mc != null) {
                    mc!!.cancel()
                    mc = null
                }
                build1?.dismiss()
            }
        })
        build1?.show()
    }

    private fun sendRemoveCallBacksAndMessage() {
        // A null token removes every pending message and callback on this handler.
        handler.removeCallbacksAndMessages(null)
    }

    private fun sendHandlerMessage(type: Int) {
        handler.sendEmptyMessage(type)
    }

    private fun sendHandlerMessage(type: Int, time: Long) {
        handler.sendEmptyMessageDelayed(type, time)
    }

    private fun sendRemovMessage(type: Int) {
        handler.removeMessages(type)
    }

    /**
     * Runs for 60 s with half-second ticks and shares num with SPEED. At num 60 and 90 (30 s and
     * 45 s in) it refreshes the device list. At 70, 80 and 95 it checks whether the account for the
     * current gid is online.
     */
    inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {
        /**
         * Dismisses the progress dialog, then posts TIMEOUT. TIMEOUT shows the timeout dialog only
         * while Countdown is still set.
         */
        override fun onFinish() {
            if (build1 != null) {
                build1?.dismiss()
                build1 = null
            }
            handler.sendEmptyMessage(TIMEOUT)
        }

        override fun onTick(millisUntilFinished: Long) {
            // With 500 ms ticks over 60 seconds, num counts roughly up to 120 from the value
            // WIFI_SUCCESS reset it to. The checkpoints below are all reached before the timer
            // finishes.
            num++
            when {
                num == 60 || num == 90 -> {
                    PubReq.getDeviceList(email)
                }
                num == 70 || num == 80 || num == 95 -> {
                    val mDeviceId = CM.mCache?.dB30Gid
                    val accountManager = SelnevikManager.getAccountManager()
                    val account = accountManager.getAccount(mDeviceId!!)
                    // Only an account with online equal to 1 ends the wait early, through a
                    // CONFIGURATION_SUCCESS posted 100 ms later.
                    if (account != null && account.online == 1) {
                        handler.sendEmptyMessageDelayed(CONFIGURATION_SUCCESS, 100)
                    }
                }
            }
        }
    }

    //监听设备是否在线
    fun onEvent(e: ViewUpdatePageEvent) {
        // Only events for the gid currently in the cache count, and only when online is 1.
        // Anything else is logged and ignored.
        val mDeviceId = CM.mCache?.dB30Gid
        Log.e("------>>>>>>online", e.account.online.toString() + "  mDeviceId  " + mDeviceId + " e.account.gid" + e.account.gid)
        if (e.account.gid == mDeviceId) {
            if (e.account.online == 1) {
                handler.sendEmptyMessage(CONFIGURATION_SUCCESS)
            }
        }
    }

    @SuppressLint("MissingPermission")
    private fun CheckCurrentSSID(): Boolean {
        try {
            wifiManager = activity!!.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager
            if (isNetworkAvailable()) {
                if (wifiManager!!.isWifiEnabled) {
                    var mSSID = wifiManager!!.connectionInfo.ssid
                    if (mSSID != null) {
                        mSSID = mSSID.replace('"', ' ')
                        return mSSID.trim { it <= ' ' }.indexOf(wifi_name) == 0
                    }
                }
            }
        } catch (e: Exception) {
        }
        return false
    }

    /**
     * 判断网络连接是否已开
     * true 已打开  false 未打开
     */
    @SuppressLint("MissingPermission")
    private fun isNetworkAvailable(): Boolean {
        // Returns true only when an active network exists and reports isConnected. A missing
        // network, or any exception, gives false.
        try {
            val mConnectivityManager = activity!!.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val mNetworkInfo = mConnectivityManager.activeNetworkInfo
            return !(mNetworkInfo == null || !mNetworkInfo.isConnected)
        } catch (e: Exception) {
            return false
        }
    }

    fun onEvent(e: MediaMsgEvent) {
        // Parsing is left to the presenter, which reports back through the IView callbacks below.
        presenter.onAnalysisMsg(e)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        when (requestCode) {
            -1 -> {
                // Request code -1 is the code ApOthersFragment was registered with in the item
                // click handler. The isOther value read here makes the next onResume start the
                // waiting flow.
                isOther = data!!.getBooleanExtra("isother", false)
                Countdown = data.getBooleanExtra("countdown", false)
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Three resume paths. When returning from ApOthersFragment, the wait starts at once. On
        // the first visit, the list is requested after 10 seconds. After a password was sent, num
        // is reset and the SSID check starts after 2 seconds. Otherwise only the view is switched
        // to its idle state.
        if (isOther) {
            showProgress()
            sendHandlerMessage(TIMEOUT, 60000)//1分钟
            sendHandlerMessage(TIMEOUT_CHECK, 5000)
            view!!.findViewById<ProgressBar>(R.id.apWiFi_pbar).visibility = View.GONE
            view!!.findViewById<TextView>(R.id.apTips_tv).visibility = View.VISIBLE
            view!!.findViewById<RelativeLayout>(R.id.apDefaultWfifi_rl).visibility = View.GONE
        } else {
            if (isFirst) {
                isStartFragment = true
                Countdown = true
                LOG.e(" GET_WIFI_LIST ===========>>>>>>>>>")
                // Posted directly rather than through sendHandlerMessage. sendHanlder removes it
                // if the list arrives first.
                handler.sendEmptyMessageDelayed(GET_WIFI_LIST, 10000)
            } else if (isSendSetWifi) {
                isAdd = false
                Countdown = true
                num = 0
                view!!.findViewById<ProgressBar>(R.id.apWiFi_pbar).visibility = View.GONE
                showProgress()
                view!!.findViewById<RelativeLayout>(R.id.apDefaultWfifi_rl).visibility = View.GONE
                sendHandlerMessage(TIMEOUT, 60000)//1分钟
                sendHandlerMessage(TIMEOUT_CHECK, 2000)
            } else {
                view!!.findViewById<ProgressBar>(R.id.apWiFi_pbar).visibility = View.GONE
                view!!.findViewById<TextView>(R.id.apTips_tv).visibility = View.VISIBLE
                view!!.findViewById<RelativeLayout>(R.id.apDefaultWfifi_rl).visibility = View.GONE
            }
        }
    }

    /**
     * Clearing Countdown makes the handler ignore timeout and list messages while stopped. The
     * first-visit and isSendSetWifi paths in onResume set it again.
     */
    override fun onStop() {
        super.onStop()
        isStartFragment = false
        Countdown = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // The timer is cancelled and every queued message removed before unregistering, so no
        // tick, delayed message or bus event runs after destruction.
        if (mc != null) {
            mc?.cancel()
            mc = null
        }
        handler.removeCallbacksAndMessages(null)
        EventBusFactory.getInstance().unregister(this)
    }

    override fun onBack(): Boolean {
        if (activity != null) {
            // Always returns true, whether or not there was an activity to pop.
            activity!!.supportFragmentManager?.popBackStack()
        }
        return true
    }

    override fun onPasswordSuccess(uid: String?, pwd: String?) {
        //占位方法
    }

    /**
     * Stores the added flag, asks for the device list 200 ms later, and schedules
     * CONFIGURATION_SUCCESS 30 seconds later. That leads to the success screen even if no online
     * event arrives, unless another success path clears the queue first.
     */
    override fun onSuccess(isAdd: Boolean) {
        this.isAdd = isAdd
        val mpwd = CM.mCache?.password
        EventBusFactory.getInstance().postDelayed(GetDeviceList(activity, email, mpwd), 200)//设备列表
        handler.sendEmptyMessageDelayed(CONFIGURATION_SUCCESS, 30000)
    }

    override fun onError(errorMsg: Boolean) {
        // The boolean from the error callback is stored in isAdd.
        this.isAdd = errorMsg
    }

    override fun returnWifiBeanList(list: List<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean>) {
        // Replaces the list reference without updating the adapter. The SUCCESS branch later
        // appends to this list and hands it to the adapter, so the list passed in must support
        // add.
        wifiBeanList = list as MutableList<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean>
    }

    override fun containWiFiConfig() {
        // Cancels any pending SET_SSID_PWD, so the credentials are not sent again through that
        // branch.
        handler.removeMessages(SET_SSID_PWD)
    }

    override fun sendHanlder() {
        // The list has arrived, so the pending list request is cancelled and SUCCESS shows the
        // result.
        handler.removeMessages(GET_WIFI_LIST)
        handler.sendEmptyMessage(SUCCESS)
    }
}
