/*
 * Shows a device's about page: firmware version and release time, the device time zone and a
 * running device clock, with dialogs for reset, time-zone sync and firmware update. Device data is
 * read from CM.mMemoryCache entries whose keys are gid plus a suffix. These are read on every
 * resume and on each ResponseMessageEvent delivered through the event bus registered in onCreate.
 * A Timer started in onCreate advances timeStamp once a second on its own thread and posts
 * TITLE_TIME to the handler, which writes the clock text only while isClickBack is set. The
 * presenter sends firmware queries and reset and time-zone commands, and its firmware answer comes
 * back through onLateFwSuccess.
 */
package com.belrazo.fragment

import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import com.base.data.CM
import com.base.event.ResponseMessageEvent
import com.base.event.TimeSynchronizeEvent
import com.base.event.ViewUpdatePageEvent
import com.base.utils.EventBusFactory
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.ToastUtil
import com.module.wdb80.R
import com.belrazo.mvp.contract.SettingsAboutContract
import com.belrazo.mvp.presenter.SettingsAboutPresenter

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date
import java.util.TimeZone
import java.util.Timer
import java.util.TimerTask

class SettingsAboutFragment : SettingsMvpBaseFragment<SettingsAboutContract.IPresenter>(),
    SettingsAboutContract.IView {

    /**
     * Read once in onCreate; it is the prefix of every memory-cache key used here, such as gid +
     * "dev_sec".
     */
    private var gid: String? = null
    /**
     * Set true in onCreate and changed by ViewUpdatePageEvent; it gates the firmware update
     * command and picks the cached or the local clock in updateInfo.
     */
    private var isOnline = false
    private var newFwUrl: String? = null
    private var newFwVer: String? = null
    private var timeStamp: Long = 0
    /**
     * True from updateInfo until onStop or onBack; the handler updates the clock text only while
     * it is true.
     */
    private var isClickBack = false
    private var deviceTime: String? = null
    private var simpleDateFormat: SimpleDateFormat? = null
    /**
     * Last formatted clock string, written on the Timer thread by onCheckTime and read by the
     * handler on its looper thread.
     */
    private var mTime: String? = null
    /**
     * Starts true and is cleared by initData and onResume; ResponseMessageEvent is ignored while
     * it is true.
     */
    private var isStopFrag = true
    /**
     * One slot shared by the reset, sync and update dialogs; each show method dismisses the dialog
     * held here before creating a new one.
     */
    private var build: Dialog? = null
    private var formatType: String? = null
    /**
     * Set when the update prompt is cancelled; any later onLateFwSuccess then hides the marker and
     * disables the update row.
     */
    private var isLater = false
    private var deviceTimeZone: String? = null
    private val TITLE_TIME = 1
    private var timer: Timer? = null
    private var deviceTime1: String? = null
    private var timeZoneID: String? = null
    private var fwReleaseTime: String? = null
    /**
     * Runs on the Timer's background thread, so it only formats the time and posts TITLE_TIME; the
     * handler does the view write. A message is posted only for a non-empty string.
     */
    private val mTimerTask: TimerTask = object : TimerTask() {
        override fun run() {
            val timStr = onCheckTime()
            if (timStr.isNullOrEmpty()) {
            } else {
                handler.sendEmptyMessageDelayed(TITLE_TIME, 0)

            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_device_setting_about
    }

    override fun registerPresenter(): Class<SettingsAboutPresenter> {
        return SettingsAboutPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusFactory.getInstance().register(this)
        gid = CM.mCache?.dB30Gid
        // The device cache is checked first, and the memory-cache key gid + "date_format" only
        // when that is null or empty.
        formatType=CM.mCache?.getDeviceTime(gid)
        if (formatType.isNullOrEmpty()){
            formatType=CM.mMemoryCache?.get(gid+"date_format")
        }
        // "1" gives MM/dd/yyyy, "0" gives yyyy/MM/dd, and anything else, null included, gives
        // dd/MM/yyyy.
        simpleDateFormat=when(formatType){
            "1"-> SimpleDateFormat("MM/dd/yyyy HH:mm:ss")
            "0"->SimpleDateFormat("yyyy/MM/dd HH:mm:ss")
            else->SimpleDateFormat("dd/MM/yyyy HH:mm:ss")
        }
        // This runs after simpleDateFormat is assigned because the timer task's onCheckTime
        // dereferences it with !!.
        updataTimer()
        isOnline = true
    }

    override fun initData() {
        super.initData()
        isStopFrag = false
        initTitle()
    }

    override fun initView() {
        super.initView()

        // The back control lives in the host activity, so it is looked up there and may be absent.
        requireView().findViewById<RelativeLayout>(R.id.aboutDeviceReset_rl)
            .setOnClickListener { showResetDialog() }

        requireView().findViewById<TextView>(R.id.aboutDeviceZoneTime_tv)
            .setOnClickListener { showSynchronizeDialog() }
        activity
            ?.findViewById<RelativeLayout>(R.id.settingsBack_rl)
            ?.setOnClickListener { onBack() }
    }

    /**
     * Formats timeStamp in UTC, then adds one second and stores the new value under gid +
     * "dev_sec" so updataTimer can resume from it. For example, 500000 is formatted, becomes
     * 500001, and "500001" is cached. At 100000 or below nothing changes and the previous mTime,
     * possibly null, is returned.
     */
    @Synchronized
    fun onCheckTime(): String? {
        if (timeStamp > 100000) {
            val date = Date(timeStamp * 1000)
            simpleDateFormat!!.timeZone = TimeZone.getTimeZone("UTC")
            mTime = simpleDateFormat!!.format(date)
            timeStamp+=1
            CM.mMemoryCache?.set(gid+"dev_sec",timeStamp.toString())
        }
        return mTime
    }

    /**
     * A non-null url, with the prompt not cancelled earlier, shows the marker and makes the row
     * open the update dialog; otherwise the row is disabled and the marker hidden.
     */
    override fun onLateFwSuccess(fwVer: String?, url: String?) {
        newFwUrl = url
        newFwVer = fwVer
        if (newFwUrl != null && !isLater) {
            val deviceFw = requireView().findViewById<TextView>(R.id.deviceFwNew_tv)
            deviceFw.visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.deviceUpdateFw_rl).setOnClickListener {
                val tips = getString(R.string.wdb80FragFirmwareUpdate_available)
                showBuild(tips!!)
            }
        } else {
            val deviceUpdate = requireView().findViewById<RelativeLayout>(R.id.deviceUpdateFw_rl)
            deviceUpdate.isEnabled = false
            val deviceFw = requireView().findViewById<TextView>(R.id.deviceFwNew_tv)
            deviceFw.visibility = View.GONE
        }
    }

    /**
     * Reads gid + "power_value" from the memory cache. A value above 30 shows the update prompt,
     * and 30 or below shows a note with a single button. For example "31" prompts and "30" shows
     * the note. A blank or missing value shows the dialog with only the password row hidden.
     */
    private fun showBuild(content: String) {
        if (build != null) {
            build!!.dismiss()
        }
        val mGid = CM.mCache?.dB30Gid
        val power = CM.mMemoryCache?.get(mGid + "power_value")
        build = Dialog(requireActivity(), R.style.dialog)
        build!!.show()
        val window = build!!.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.color_a0000000
            )
        )
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        window.setContentView(R.layout.wdb80_frag_apmode_show_enter_password_dialog)
        build!!.setCanceledOnTouchOutside(false)
        val apEnterWiFiPwdOK = build!!
            .findViewById<Button>(R.id.apEnterWiFiPwdOK_btn)
        val apEnterWiFiCancel = build!!
            .findViewById<Button>(R.id.apEnterWiFiPwdCancel_btn)
        val apEnterWiFiTips = build!!
            .findViewById<TextView>(R.id.apEnterWiFiPwdTips_tv)
        val apEnterWiFiPwd = build!!
        .findViewById<RelativeLayout>(R.id.apEnterWiFiPwd_rl)
        val buttonLL = build!!
            .findViewById<LinearLayout>(R.id.button_ll)
        val noteButtonLl = build!!
        .findViewById<LinearLayout>(R.id.noteButton_ll)
       val noteTips = build!!
        .findViewById<Button>(R.id.note_btn)

        // Only the tips text and the button rows of this layout are used here.
        apEnterWiFiPwd.visibility = View.GONE
        if (!power.isNullOrBlank()) {
           if (power.toInt()>30){
               apEnterWiFiPwdOK.setText(R.string.wdb80FragFirmwareUpdate_update)
               apEnterWiFiTips.text = content
               // The update command is sent and the progress screen started only with a URL and
               // while online. Offline shows the custom toast, and online with no URL does nothing
               // beyond dismissing.
               apEnterWiFiPwdOK.setOnClickListener {
                   build?.dismiss()
                   build = null
                   if (!newFwUrl.isNullOrEmpty() && isOnline) {
                       sendSetFirmwareUpdate_H(newFwUrl!!)
                       val customFrag =
                           Intent(requireActivity(),FirmwareUpdateProcessFragment::class.java)
                       startActivity(customFrag)
                   } else if (!isOnline) {
                showToast()
                   }
               }
               apEnterWiFiCancel.setOnClickListener {
                   build?.dismiss()
                   build = null
                   isLater = true
               }

           }else{
               apEnterWiFiTips.text = resources.getString(R.string.wdb80FragFirmwareUpdate_power)
               buttonLL.visibility = View.GONE
               noteButtonLl.visibility = View.VISIBLE
               // The note button dismisses but leaves build set; the next dialog call dismisses it
               // again before replacing it.
               noteTips.setOnClickListener {
                   build?.dismiss()
               }
           }

        }
    }

    /**
     * Shows the wake-up tips layout as a centered toast instead of plain text.
     */
    private fun showToast(){
        val layout = LayoutInflater.from(requireActivity()).inflate(R.layout.wdb80_frag_setting_wakeup_tips,null)
        val toast = Toast(requireActivity())
        toast.view = layout
        toast.setGravity(Gravity.CENTER,0,0)
        toast.show()
    }
    /**
     * 时间戳转换成日期格式字符串
     *
     * @param s 精确到秒的字符串
     * @return yyyy-MM-dd HH:mm:ss (UTC)
     */
    private fun stampToDate(s: String): String {
        val res: String
        val simpleDateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
        val lt = s.toLong()
        val date = Date(lt * 1000L)
        simpleDateFormat.timeZone = TimeZone.getTimeZone("UTC")
        res = simpleDateFormat.format(date)
        return res
    }

    /**
     * Reformats a yyMMddHHmm string as yy-MM-dd HH:mm.
     */
    @Throws(ParseException::class)
    private fun stringToDate(time: String): String {
        var res: String
        val simpleDateFormat = SimpleDateFormat("yyMMddHHmm")
        // A malformed string throws ParseException, which propagates to both callers.
        val date = simpleDateFormat.parse(time)
        res = SimpleDateFormat("yy-MM-dd HH:mm").format(date)
        return res
    }

    @Throws(ParseException::class)
    fun onEventMainThread(event: ResponseMessageEvent) {
        if (isStopFrag) {
            return
        }
        val fwStr = CM.mMemoryCache?.get(gid + "fw_version")
        if (!fwStr.isNullOrEmpty()) {
            if (newFwUrl.isNullOrEmpty()) {
                requireView().findViewById<TextView>(R.id.deviceFwVersion_tv).text = fwStr
                presenter.sendGetLateFw(fwStr)
            }
        }
        fwReleaseTime = CM.mMemoryCache?.get(gid + "fw_time")
        deviceTimeZone = CM.mMemoryCache?.get(gid + "tz_name")
        // Release time and zone are shown only when both are cached.
        if (!fwReleaseTime.isNullOrEmpty() && !deviceTimeZone.isNullOrEmpty()) {
            val time = stringToDate(fwReleaseTime!!)
            // Prefixing "20" turns the two-digit year from stringToDate into a four-digit one.
            requireView().findViewById<TextView>(R.id.fwReleaseTime_tv).text ="20"+time
            requireView().findViewById<TextView>(R.id.aboutDeviceZone_tv).text = deviceTimeZone
        }
    }

    fun onEventMainThread(e: ViewUpdatePageEvent) {
        val currentGid = CM.mCache?.dB30Gid
        // Only events for the current gid change isOnline. An offline event marks the device
        // offline and saves the local counter; an online event sets isOnline back to true.
        if (e.account.gid != currentGid) {
            return
        }
        if (e.account.online != 1) {
            isOnline = false
            // The counter is read under the monitor so the Timer thread cannot change it mid-read.
            CM.mMemoryCache?.set(gid+"dev_sec",synchronized(this) { timeStamp }.toString())
            return
        }
        isOnline = true
    }

    /**
     * Called from onResume; it enables the clock display and refreshes every label from the memory
     * cache.
     */
    private fun updateInfo() {
        isClickBack = true
        fwReleaseTime = CM.mMemoryCache?.get(gid + "fw_time")
        deviceTimeZone = CM.mMemoryCache?.get(gid + "tz_name")
        deviceTime = if (isOnline) {
            CM.mMemoryCache?.get(gid + "dev_sec")
        } else {
            synchronized(this) { timeStamp }.toString()
        }
        val fwStr = CM.mMemoryCache?.get(gid + "fw_version")
        requireView().findViewById<TextView>(R.id.deviceFwVersion_tv).text = fwStr
        // The query waits until the device has reported its firmware version.
        if (fwStr != null) presenter.sendGetLateFw(fwStr)
        val timeZone = FGI.getTimeZone()
        // A blank value from FGI.getTimeZone clears both zone labels, including the clock text,
        // until the next tick refills it.
        if (timeZone.isNullOrBlank()) {
            requireView().findViewById<TextView>(R.id.aboutDeviceZone_tv).text =""
            requireView().findViewById<TextView>(R.id.aboutDeviceZoneTime_tv).text =""
        } else {
            requireView().findViewById<TextView>(R.id.aboutDeviceZone_tv).text = deviceTimeZone
        }
        if (!fwReleaseTime.isNullOrEmpty()) {
            val time = stringToDate(fwReleaseTime!!)
            requireView().findViewById<TextView>(R.id.fwReleaseTime_tv).text ="20"+time
            requireView().findViewById<TextView>(R.id.aboutDeviceZone_tv).text = deviceTimeZone

        }
    }

    override fun onResume() {
        super.onResume()
        // Cleared before updateInfo so events that arrive while resumed are handled.
        isStopFrag = false
        updateInfo()
    }

    private fun initTitle() {
        activity
            ?.findViewById<TextView>(R.id.settingsTitle_tv)
            ?.text = resources.getString(R.string.wdb80DeviceSettingFrag_about)
    }

    /**
     * Reuses a failure-dialog layout: the retry button carries the "no" text and only dismisses,
     * while the cancel button carries "yes" and sends the reset.
     */
    private fun showResetDialog() {
        if (activity == null) {
            return
        }
        if (build != null) {
            build!!.dismiss()
            build = null
        }
        build = Dialog(requireActivity(), R.style.dialog)
        val window = build!!.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.color_a0000000
            )
        )
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        window.setContentView(R.layout.wdb80_frag_apmode_show_wificonfig_fail_dialog)
        build!!.setCanceledOnTouchOutside(false)
        val apModeRetry = build!!.findViewById<Button>(R.id.apModeRetry_btn)
        val apModeCancel = build!!
            .findViewById<Button>(R.id.apModeCancel_btn)
        val apModeFailContent = build!!
            .findViewById<TextView>(R.id.apModeFailContent_tv)
        apModeRetry.text = resources.getString(R.string.wdb80AccountLogOutDialog_no)
        apModeCancel.text = resources.getString(R.string.wdb80AccountLogOutDialog_yes)
        apModeFailContent.text = resources.getString(R.string
                .wdb80FragDeviceReset_content)
        apModeRetry.setOnClickListener { build?.dismiss() }
        apModeCancel.setOnClickListener {
            presenter.sendDeviceReset()
            build?.dismiss()
        }

        build!!.show()
    }

    /**
     * Yes sends the phone's default zone id and keeps it in timeZoneID; TimeSynchronizeEvent
     * caches that value only when the device replies OK.
     */
    private fun showSynchronizeDialog() {
        if (activity == null) {
            return
        }
        if (build != null) {
            build!!.dismiss()
            build = null
        }
        build = Dialog(requireActivity(), R.style.dialog)
        val window = build!!.window
        window!!.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(
            ContextCompat.getColor(
                requireActivity(),
                R.color.color_a0000000
            )
        )
        window.setLayout(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.MATCH_PARENT
        )
        window.setContentView(R.layout.wdb80_frag_device_setting_synchronize_dialog)
        build!!.setCanceledOnTouchOutside(false)
        val synchronizeYes = build!!.findViewById<Button>(R.id.synchronizeYes_btn)
        val synchronizeCancel = build!!.findViewById<Button>(R.
        id.synchronizeCancel_btn)
        synchronizeYes.setOnClickListener {
            val tz = TimeZone.getDefault()
            timeZoneID = tz.id
            presenter.sendSetTimezone(timeZoneID!!)
            build?.dismiss()
        }
        synchronizeCancel.setOnClickListener { build?.dismiss() }
        build!!.show()
    }

    @Synchronized
    private fun updataTimer() {
        deviceTime = CM.mMemoryCache?.get(gid + "dev_sec")
        if (deviceTime.isNullOrEmpty()) {
            timeStamp = System.currentTimeMillis() / 1000
        } else {
            timeStamp = deviceTime!!.toLong()
        }
        if (timer == null) {
            timer = Timer()
            // First tick after 1000 ms, then every 1000 ms.
            timer!!.schedule(mTimerTask, 1000, 1000)
        }
    }

    fun onEventMainThread(event: TimeSynchronizeEvent) {
        val msg = event.msg
        if (TextUtils.isEmpty(msg)) {
            return
        }
        // Any reply containing "OK" counts as success; the clock then reloads from the cached
        // "dev_sec".
        if (msg!!.contains("OK")) {
            CM.mMemoryCache?.set(gid + "tz_name", timeZoneID)
            updataTimer()
        } else {
            ToastUtil.showToast(
                requireActivity(),
                R.string.wdb80DeviceTimeSynchronize_failed
            )
        }
    }

    /**
     * Stops event handling and clock display until the next resume.
     */
    override fun onStop() {
        super.onStop()
        isClickBack = false
        isStopFrag = true
    }

    override fun onBack(): Boolean {
        isClickBack = false
        // Clears the display flag before leaving so queued ticks stop writing the label.
        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    override fun onSuccess() {
        TODO("not implemented")
    }

    override fun onError(errorMsg: String?) {
        TODO("not implemented")
    }

    /**
     * Unregisters from the bus, drops pending TITLE_TIME messages and cancels the Timer so no tick
     * outlives the fragment.
     */
    override fun onDestroy() {
        super.onDestroy()
        EventBusFactory.getInstance().unregister(this)
        handler.removeMessages(TITLE_TIME)
        if (timer != null) {
            timer!!.cancel()
            timer = null
        }
    }

    companion object {
        private val LOG: Log = Log.getLog()
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the fragment.
     */
    private val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Shows the mTime that the Timer thread wrote most recently, and only while
                // isClickBack is true.
                TITLE_TIME -> if (isClickBack
                ) {
                    requireView().findViewById<TextView>(R.id.aboutDeviceZoneTime_tv).text =
                        mTime
                }
            }
        }
    }

}
