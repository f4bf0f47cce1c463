/*
 * Runs AP-mode Wi-Fi setup for a device through FunSDK. The user enters an SSID and password, and
 * startConfig sends them to the SDK together with the phone's network details, then starts a 60 s
 * countdown timer. Event-bus messages drive the rest of the flow: a type-100 MediaMsgEvent opens a
 * TCP socket and sends two JSON requests, other MediaMsgEvents go to the presenter, and a
 * ViewUpdatePageEvent saying the device is online ends in the success screen. The timer, the
 * handler and the event callbacks share isSendSendWifi, isOnLine, num, mc and the progress dialog
 * build1. The flow ends either on a success fragment or on a timeout dialog.
 */
package com.belrazo.fragment

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Handler
import android.os.Message
import android.support.v4.app.FragmentTransaction
import android.support.v4.content.ContextCompat
import android.text.format.Formatter
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.data.CM
import com.base.database.SelnevikManager
import com.base.event.MediaMsgEvent
import com.base.event.ViewUpdatePageEvent
import com.base.jninative.NativeAgent
import com.base.mqttServer.PushMsgService
import com.base.data.PubReq
import com.base.utils.EventBusFactory
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.StatusBarUtils
import com.lib.FunSDK
import com.lib.IFunSDKResult
import com.lib.MsgContent
import com.lib.basic.G
import com.lib.sdk.struct.SDK_CONFIG_NET_COMMON_V2
import com.lib.utils.DeviceWifiManager
import com.lib.utils.XUtils
import com.module.wdb80.R
import com.view.RoundProgressBar
import com.belrazo.mvp.contract.ApWiFiContract
import com.belrazo.mvp.mode.APWiFiBean
import com.belrazo.mvp.presenter.ApWiFiPresenter
import java.util.TimeZone
import kotlinx.android.synthetic.main.wdb80_frag_apxmsdk_wifi.*
import org.json.JSONObject

class ApxmSdkWifiFragment : AddDeviceMvpBaseFragment<ApWiFiContract.IPresenter>(), ApWiFiContract.IView,
    IFunSDKResult {
    private var apSuccessfullyFrag: ApSuccessFullyFragment? = null
    /**
     * Only one timer runs at a time. It is cancelled by startConfig, by the cancel button, by
     * onBack and by both success branches of the handler.
     */
    private var mc: MyCountDownTimer? = null
    private var timeZoneID: String? = null
    private var deviceId: String? = null
    /**
     * Handler message code. onEvent posts it once the configured device reports online.
     */
    private var CONFIGURATION_SUCCESS = 13
    /**
     * Tick counter. The timer's onTick increments it, and so does the handler's SPEED branch, so
     * once SPEED runs the two advance the same count.
     */
    private var num: Int = 0
    private var mFunSDK: FunSDK? = null
    private var mWifiManager: DeviceWifiManager? = null
    private var isSetAp = false
    private var isCheckShow = false
    /**
     * Handler message codes: TIMEOUT comes from the timer's onFinish, ONLine from onTick's account
     * poll, and SPEED drives the final progress animation.
     */
    private val TIMEOUT = 1
    private val SPEED = 3
    private val ONLine = 2
    /**
     * Set to true by sendResult and passed to the target fragment as the "isretry" extra.
     */
    private var isTimeOutRetry = false
    /**
     * Filled from the payload of FunSDK result 5106 in OnFunSDKResult.
     */
    private var mCommon: SDK_CONFIG_NET_COMMON_V2? = null
    /**
     * build is the timeout dialog and build1 is the progress dialog. The handler dismisses build1
     * and sets it to null on each terminal outcome.
     */
    private var build: Dialog? = null
    private var build1: Dialog? = null
    private var isAdd = false
    /**
     * Below zero means no TCP socket has been opened in the current attempt. Each start resets it
     * to -1, so only the first usable type-100 event per attempt connects. A value of 0 means
     * creatTcpSocket succeeded.
     */
    var tcpRet = -1
    private var email: String? = null
    private var progressBar: RoundProgressBar? = null
    /**
     * True while an attempt is running. onEvent only accepts an online report while it is set.
     */
    private var isSendSendWifi = false
    /**
     * Set by onEvent when the device comes online. onFinish checks it so that no TIMEOUT is posted
     * after success.
     */
    private var isOnLine = false

    companion object {
        private val LOG = Log.log
    }

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_apxmsdk_wifi
    }

    override fun registerPresenter(): Class<ApWiFiPresenter> {
        return ApWiFiPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mFunSDK = FunSDK.getInstance(this)
        mWifiManager = DeviceWifiManager.getInstance(activity)
        isSetAp = false
        email = CM.mCache?.username
        // Registering here is paired with unregistering in onDestroy. Events reach
        // onEventMainThread and onEvent only in between.
        EventBusFactory.getInstance().register(this)
        // Opens the UDP socket on port 40001, the same port preset into mCommon in OnFunSDKResult.
        // Receiving starts only when creation returns 0. onDestroy closes the socket.
        if (NativeAgent.getInstance().creatUdpSocket("0", 40001) == 0) {
            NativeAgent.getInstance().startUdpRecv()
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Keeps the screen on while setup runs, so the timer and sockets are not interrupted by
        // the display sleeping.
        activity!!.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        return super.onCreateView(inflater, container, savedInstanceState)
    }

    override fun initData() {
        super.initData()
        initTitle()
    }

    override fun sendHanlder() {
        // The XM flow has no Wi-Fi list.
    }

    /**
     * A type-100 event carries a string that is passed to creatTcpSocket with 20000. Any earlier
     * TCP socket is closed first. On a 0 result, the passwd_fetch request is sent, then the
     * server_set request.
     */
    fun onEventMainThread(e: MediaMsgEvent) {
        if (e.type==100){
            var msg=e.msg
            if(tcpRet<0) {
                if (!msg.isNullOrEmpty()) {
                    NativeAgent.getInstance().closeTcpSockt()
                    tcpRet = NativeAgent.getInstance().creatTcpSocket(msg, 20000)
                    if (tcpRet == 0) {
                        val message = buildMessage()
                        val resetMessage = buildResetMessage()
                        NativeAgent.getInstance().sendTcpMsg(message, message.length)
                        NativeAgent.getInstance().sendTcpMsg(resetMessage, resetMessage.length)
                    }
                }
            }
        }else{
            // Any event other than type 100 is handed to the presenter for parsing.
            presenter.onAnalysisMsg(e)
        }
    }

    override fun onSuccess(isAdd: Boolean) {
        this.isAdd = isAdd
        CM.mCache?.password
        // Refreshes the device list for the logged-in account after the add request reports back.
        PushMsgService.getDeviceList(email)
    }

    override fun onError(errorMsg: Boolean) {
        this.isAdd = errorMsg
    }

    override fun initView() {
        super.initView()
        var addDeviceBack_rl = activity?.findViewById<RelativeLayout>(R.id.addDeviceBack_rl)
        addDeviceBack_rl?.setOnClickListener {
            onBack()
        }
        // Pre-fills the SSID field from the Wi-Fi network the phone is on.
        val initSSID:String= XUtils.initSSID(mWifiManager!!.ssid)
        apxmsdkWifiSsid_et.setText(initSSID)
        apxmsdkok_btn.setOnClickListener {
            val ssid = apxmsdkWifiSsid_et.text.toString()
            val mWifiPwd = apxmsdkWifipwd_et.text.toString()
            // isSendSendWifi blocks a second start while one is running. It is cleared again on
            // TIMEOUT, on cancel and in onStop.
            if (ssid.isNotEmpty() && !isSendSendWifi) {
                // The progress dialog appears before the attempt starts. Its cancel button undoes
                // the flag and the button state set below.
                showProgress()
                val security = mWifiManager!!.getSecurity(ssid)
                if (security == 0) {
                    // Disables the button, marks the attempt as running and resets tcpRet so the
                    // next type-100 event opens a fresh socket.
                    apxmsdkok_btn.setClickable(false)
                    isSendSendWifi = true
                    tcpRet=-1
                    startConfig(ssid, mWifiPwd)
                } else if (security != 0) {
                    apxmsdkok_btn.setClickable(false)
                    isSendSendWifi = true
                    tcpRet=-1
                    startConfig(ssid, mWifiPwd)
                }
            }
        }

        // Swaps the main form for the network-help panel, hides the title bar and recolours the
        // status bar. networProblemCancel_rl reverses each of these steps.
        apxmsdkconnection_tv.setOnClickListener {
            apxmsdkMain_rl.visibility = View.GONE
            wdb80FragApxmsdk_networProblem_ll.visibility = View.VISIBLE
            activity?.findViewById<RelativeLayout>(R.id.addDeviceTitle_rl)?.visibility = View.GONE
            StatusBarUtils.setTransparent(activity!!)
            StatusBarUtils.setWindowStatusBarColor(activity!!, R.color.color_EBEBF0)
            StatusBarUtils.setStatusBar(activity!!, 255255255)
        }

        networProblemCancel_rl.setOnClickListener {
            apxmsdkMain_rl.visibility = View.VISIBLE
            wdb80FragApxmsdk_networProblem_ll.visibility = View.GONE
            activity?.findViewById<RelativeLayout>(R.id.addDeviceTitle_rl)?.visibility = View.VISIBLE
            StatusBarUtils.setTransparent(activity!!)
            StatusBarUtils.setWindowStatusBarColor(activity!!, R.color.color_3543BD)
            StatusBarUtils.setStatusBar(activity!!, 444451)
        }
        apxmsdkWifipwd_et.setOnClickListener {
            apxmsdkWifipwd_et.isCursorVisible=true
        }
        // Returning false lets the default IME handling run after the cursor and keyboard are
        // hidden.
        apxmsdkWifipwd_et.setOnEditorActionListener { v, actionId, event ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                apxmsdkWifipwd_et.isCursorVisible=false
                val imm = v.context
                    .getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                imm.hideSoftInputFromWindow(v.windowToken, 0)
            }
            false
        }
    }

    override fun returnWifiBeanList(list: List<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean>) {
        // The XM flow has no Wi-Fi list.
    }

    override fun containWiFiConfig() {
        // The XM flow has no Wi-Fi list.
    }

    private fun initTitle() {
        var title_tv = activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)
        title_tv?.text = resources.getString(R.string.wdb80FragApXmSdkWifi_networkset)
    }

    /**
     * Restores the title bar and status bar that the help panel may have changed. After popping,
     * it cancels the timer and clears all pending handler messages so that a queued TIMEOUT or
     * SPEED cannot act once this screen is gone.
     */
    override fun onBack(): Boolean {
        activity?.findViewById<RelativeLayout>(R.id.addDeviceTitle_rl)?.visibility = View.VISIBLE
        StatusBarUtils.setTransparent(activity!!)
        StatusBarUtils.setWindowStatusBarColor(activity!!, R.color.color_3543BD)
        StatusBarUtils.setStatusBar(activity!!, 444451)
        activity?.supportFragmentManager?.popBackStack()
        if (mc != null) {
            mc!!.cancel()
            mc = null
        }
        handler.removeCallbacksAndMessages(null)
        return true
    }

    private fun startConfig(ssid: String, mWifiPwd: String) {
        // The encryption type comes from the scan entry's capabilities, or is 3 when the SSID has
        // no scan result. For ssid "Home", password "abc" and type 3, buffer becomes
        // "S:HomeP:abcT:3".
        val curScanResult = mWifiManager!!.getCurScanResult(ssid)
        val info = mWifiManager!!.dhcpInfo
        val encrypType: Int
        val buffer = StringBuffer()
        if (curScanResult != null
            && curScanResult.capabilities != null
        ) {
            encrypType = XUtils
                .getEncrypPasswordType(curScanResult.capabilities)
        } else {
            encrypType = 3
        }
        buffer.append("S:").append(ssid).append("P:").append(mWifiPwd)
            .append("T:").append(encrypType)
        var netmask: String? = null
        // A zero netmask is replaced by 255.255.255.0. Formatter.formatIpAddress turns the
        // DhcpInfo integers into dotted strings.
        netmask = if (info != null && info.netmask == 0) {
            "255.255.255.0"
        } else {
            Formatter.formatIpAddress(info.netmask)
        }
        val gateway = Formatter.formatIpAddress(info.gateway)
        val hostIp = Formatter.formatIpAddress(
            info.ipAddress
        )
        val dns1 = Formatter.formatIpAddress(info.dns1)
        val dns2 = Formatter.formatIpAddress(info.dns2)
        val mac = mWifiManager!!.macAddress
        val sBuffer = StringBuffer()
        sBuffer.append("gateway:").append(gateway).append("ip:")
            .append(hostIp).append("submask:").append(netmask)
            .append("dns1:").append(dns1).append("dns2:")
            .append(dns2).append("mac:").append(mac).append(" ")

        mFunSDK?.onDevStartAPConfig(
            0, 2, ssid, buffer.toString(),
            sBuffer.toString(), gateway, encrypType,
            0, mac, -1
        )
        // Restarting clears the previous timer, the tick count and the online flag, so the polling
        // schedule in onTick begins again from zero.
        if (mc != null) {
            mc!!.cancel()
            mc = null
        }
        num = 0
        isOnLine = false
        if (mc == null) {
            // 60 000 ms total with a 500 ms tick. onFinish posts TIMEOUT unless the device came
            // online first.
            mc = MyCountDownTimer(60000, 500L)
            mc!!.start()
        }
    }

    private fun showProgress() {
        // Each call creates a new full-screen, semi-transparent dialog and stores it in build1.
        // Touching outside does not close it.
        val dialog = Dialog(activity!!, R.style.dialog)
        build1 = dialog
        val window = dialog.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(
            ContextCompat.getColor(
                activity!!,
                R.color.color_a0000000
            )
        )
        window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_configuration_process_dialog)
        build1!!.setCanceledOnTouchOutside(false)
        val cancelBtn = build1!!.findViewById<View>(R.id.processCancel_btn) as Button
        // Cancel stops the timer, clears the running flag and re-enables the start button, so the
        // user can start again.
        cancelBtn.setOnClickListener {
            if(mc != null) {
                mc!!.cancel()
                mc = null
            }
            isSendSendWifi = false
            apxmsdkok_btn.setClickable(true)
            build1?.dismiss()
        }

        build1!!.show()
    }

    override fun OnFunSDKResult(msg: Message, ex: MsgContent): Int {
        // For result 5106 with a non-negative arg1, the struct's UDP port is preset to 40001 and
        // the struct is then filled from ex.pData. A negative arg1 is only logged. The method
        // returns 0 in every case.
        when (msg.what) {
            5106 -> {
                if (msg.arg1 >= 0) {
                    mCommon = SDK_CONFIG_NET_COMMON_V2()
                    mCommon!!.st_07_UDPPort = 40001
                    G.BytesToObj(mCommon, ex.pData)
                    LOG.e("add_sn--->" + G.ToString(mCommon!!.st_14_sSn))
                } else {
                    LOG.e("wifi cfg error:" + msg.arg1)
                }
            }
        }
        return 0
    }

    private fun showApTimeOutDialog() {
        // Stops AP configuration in the SDK before the user chooses what to do.
        mFunSDK?.onDevStopAPConfig()
        build = Dialog(activity!!, R.style.dialog)
        val window = build!!.window
        build!!.show()
        window!!.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_frag_apmode_timeout_dialog)
        build!!.setCanceledOnTouchOutside(false)
        val btn_true =
            build!!.findViewById<View>(R.id.apModeTimeOutOK_btn) as Button
        val cancy_btn =
            build!!.findViewById<View>(R.id.apModeTimeOutCancel_btn) as Button
        // OK closes both dialogs, reports result code 1 to the target fragment, leaves this screen
        // and drops pending handler messages. Cancel only closes the timeout dialog.
        btn_true.setOnClickListener {
            if (build1 != null) {
                build1!!.dismiss()
                build1 = null
            }
            build?.dismiss()
            sendResult(1)
            activity?.supportFragmentManager?.popBackStack()
            handler.removeCallbacksAndMessages(null)
        }
        cancy_btn.setOnClickListener { build?.dismiss() }
    }

    private fun sendResult(resultCode: Int) {
        // Does nothing without a target fragment. Otherwise it calls the target's onActivityResult
        // directly with an intent carrying isretry = true.
        if (targetFragment == null) return
        isTimeOutRetry = true
        val intent = Intent()
        intent.putExtra("isretry", isTimeOutRetry)
        targetFragment!!.onActivityResult(targetRequestCode, resultCode, intent)
    }

    override fun onPasswordSuccess(uid: String?, pwd: String?) {
        // An empty or null uid is ignored. Otherwise the uid becomes the cached dB30Gid, which
        // onTick, onEvent and the success screens read, and the device is added to the user's
        // account.
        if (!uid.isNullOrEmpty()) {
            deviceId = uid
            CM.mCache!!.dB30Gid = deviceId!!
            presenter.addDevice(email, deviceId, false)
        }
    }

    override fun onResume() {
        super.onResume()
        // Re-reads the current SSID every time the screen resumes, replacing whatever the field
        // held.
        val initSSID:String= XUtils.initSSID(mWifiManager!!.ssid)
        apxmsdkWifiSsid_et.setText(initSSID)

    }

    /**
     * 构建消息内容
     */
    private fun buildMessage(): String {
        // Builds
        // {"message":{"request":{"action":"passwd_fetch","user_account":email,"utc_sec":seconds},"subject":"video"}}.
        // utc_sec is wall-clock milliseconds divided by 1000. An exception from put is swallowed
        // and whatever was built so far is returned.
        val request = JSONObject()
        val msgJson = JSONObject()
        val subjoinJson = JSONObject()
        var jsonString = ""
        try {
            request.put("action", "passwd_fetch")
            request.put("user_account", email)
            request.put("utc_sec", System.currentTimeMillis() / 1000)
            subjoinJson.put("request", request)
            subjoinJson.put("subject", "video")
            msgJson.put("message", subjoinJson)
        } catch (e: Exception) {
        }
        jsonString = msgJson.toString()
        return jsonString
    }

    /**
     * 修改主机IP
     */
    private fun buildResetMessage(): String {
        val request = JSONObject()
        val msgJson = JSONObject()
        val subjoinJson = JSONObject()
        var jsonString = ""
        var hostNameList = CM.mCache?.amReachNewIP!!
        hostNameList=hostNameList.replace("https://","")
        try {
            request.put("action", "server_set")
            request.put("addr", hostNameList)
            subjoinJson.put("request", request)
            subjoinJson.put("subject", "video")
            msgJson.put("message", subjoinJson)
        } catch (e: Exception) {
        }
        jsonString = msgJson.toString()
        return jsonString
    }

    override fun onStop() {
        super.onStop()
        // Stops SDK AP configuration, clears both attempt flags, re-enables the button and closes
        // the TCP socket, so any attempt in progress ends once the screen is no longer visible.
        mFunSDK?.onDevStopAPConfig()
        isOnLine = false
        isSendSendWifi = false
        apxmsdkok_btn.setClickable(true)
        NativeAgent.getInstance().closeTcpSockt()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Mirrors onCreate: closes the UDP socket and stops event delivery.
        NativeAgent.getInstance().closeUdpSockt()
        EventBusFactory.getInstance().unregister(this)
    }

    /**
     * 轮询时间超过后
     */
    inner class MyCountDownTimer(millisInFuture: Long, countDownInterval: Long) :
        CountDownTimer(millisInFuture, countDownInterval) {

        override fun onFinish() {
            // Runs after 60 s. The timeout path is skipped if onEvent has already seen the device
            // online.
            if (!isOnLine) {
                handler.sendEmptyMessage(TIMEOUT)
            }

        }

        /**
         * num counts one per half-second tick of the 60 s timer. The device list is refreshed at
         * counts 60 and 90 (30 s and 45 s in), and the cached account's online flag is polled at
         * 70, 80 and 95.
         */
        override fun onTick(millisUntilFinished: Long) {
            num++
            if (num == 60 || num == 90) {
                // Asks for a fresh device list so that the cached account's online state can
                // change before the later polls.
                PubReq.getDeviceList(email)
            } else if (num == 70 || num == 80 || num == 95) {
                val gid = CM.mCache?.dB30Gid
                // Relies on onPasswordSuccess having stored dB30Gid before count 70; the !! throws
                // otherwise. An account with online == 1 starts the finishing animation through
                // ONLine.
                val acc = SelnevikManager.getAccountManager().getAccount(gid!!)
                if (acc != null) {
                    if (acc.online == 1) {
                        handler.sendEmptyMessage(ONLine)
                    }
                }
            }
        }
    }

    /**
     * Created on the main thread, so every branch runs on the UI thread and may touch views and
     * fragment transactions.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            if (msg.what == TIMEOUT) {
                // Drops any queued SPEED or ONLine messages before showing the timeout dialog and
                // re-enabling the start button.
                removeCallbacksAndMessages(null)
                if (build1 != null) {
                    build1!!.dismiss()
                    build1 = null
                }
                showApTimeOutDialog()
                isSendSendWifi = false
                apxmsdkok_btn.setClickable(true)
            } else if (msg.what == ONLine) {
                // Starts a loop that repeats every 100 ms until num reaches 100.
                sendEmptyMessageDelayed(SPEED,100L)
            } else if (msg.what == SPEED) {
                // Each SPEED step adds 1 to num. Starting from num 80, twenty steps (about 2 s)
                // reach 100, and then the loop stops because no further SPEED is posted.
                num++
                if (num >= 100) {
                        // Clamps 101 back to 100.
                        if (num==101){
                            num = 100
                        }
                    if (build1 != null) {
                        build1!!.dismiss()
                        build1 = null
                    }
                    if (mc != null) {
                        mc!!.cancel()
                    }
                    progressBar?.setProgress(100 - num)
                    // Opens the success screen with the cached gid and adds it to the back stack.
                    val successFragment = ApSuccessFullyFragment()
                    val transaction = activity?.supportFragmentManager?.beginTransaction()
                    val gid = CM.mCache?.dB30Gid
                    val bundle = Bundle()
                    bundle.putString("deviceId", gid)
                    successFragment.arguments = bundle
                    transaction?.replace(R.id.addDeviceMain_frame, successFragment)
                    transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                    transaction?.addToBackStack(null)
                    transaction?.commit()
                } else {
                        if (100-num>=0) {
                            progressBar?.setProgress(100 - num)
                        }
                    sendEmptyMessageDelayed(SPEED,100L)
                }
            } else if (msg.what == CONFIGURATION_SUCCESS) {
                if (build1 != null) {
                    build1!!.dismiss()
                    build1 = null
                }
                if (mc != null) {
                    mc!!.cancel()
                }
                // When the gid is known, the device id and the phone's default time-zone ID are
                // passed to getWifiAndSetTimeZone before the success fragment is shown.
                val deviceId = CM.mCache?.dB30Gid
                if (!deviceId.isNullOrEmpty()) {
                    timeZoneID = TimeZone.getDefault().id
                    NativeAgent.getInstance().getWifiAndSetTimeZone(deviceId, timeZoneID)
                }
                // Records that AP Wi-Fi setup succeeded in FGI.
                FGI.setApWifiFlag(true)
                apSuccessfullyFrag = ApSuccessFullyFragment()
                val transaction = activity?.supportFragmentManager?.beginTransaction()
                val bundle = Bundle()
                bundle.putString("deviceId", deviceId)
                apSuccessfullyFrag!!.arguments = bundle
                transaction?.replace(R.id.addDeviceMain_frame, apSuccessfullyFrag!!)
                transaction?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
                transaction?.addToBackStack(null)
                transaction?.commit()
            }
        }
    }

    fun onEvent(e: ViewUpdatePageEvent) {
        // Re-reads the gid each time. The event counts only if the reported account is online, an
        // attempt is running and its gid matches. isOnLine is set first so that the timer's
        // onFinish no longer posts TIMEOUT.
        deviceId = CM.mCache?.dB30Gid
        val account = e.account
        if (account.online == 1 && isSendSendWifi) {
            if (deviceId == e.account.gid) {
                isOnLine = true
                handler.sendEmptyMessage(CONFIGURATION_SUCCESS)
            }
        }
    }

}
