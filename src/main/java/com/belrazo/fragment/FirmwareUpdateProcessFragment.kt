/*
 * Drives a timed firmware-update progress screen for the device whose gid is cached in CM.mCache.
 * initData records the cached firmware version and starts runnable2. runnable2 advances a
 * simulated percentage on handler with growing delays and, if nothing changes, stops at 95 with a
 * failure dialog. Event-bus callbacks feed updateViewDevice and the online flag. Once the cache
 * reports the download at 100% and the device is back online, installSuccess switches runnable2 to
 * a quick run up to 100, after which the handler sets result 1 and finishes.
 */
package com.belrazo.fragment

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.support.v4.content.ContextCompat
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView

import com.base.data.CM
import com.base.database.Account
import com.base.event.ResponseMessageEvent
import com.base.event.ViewUpdatePageEvent
import com.base.interfaces.OnFragmentBackListener
import com.base.mvpbase.common.act.BaseFragmentActivity
import com.base.utils.EventBusFactory
import com.base.utils.Log
import com.base.utils.StatusBarUtils
import com.module.wdb80.R
import com.view.upDateRoundProgressBar
import com.belrazo.mvp.contract.FirmwareUpdateProcessContract
import com.belrazo.mvp.presenter.FirmwareUpdateProcessPresenter

/**
 * onCreate registers with the event bus and onDestroy unregisters and clears handler, so every
 * delayed tick or message must go through handler to be cancelled.
 */
class FirmwareUpdateProcessFragment() : BaseFragmentActivity<FirmwareUpdateProcessContract.IPresenter>(), FirmwareUpdateProcessContract.IView {

    private var isCheck: Boolean = false
    private var mOnFragmentBackListener: OnFragmentBackListener? = null
    private var mdownloading: String? = null
    private var minstalling: String? = null
    private var build: Dialog? = null
    /**
     * Simulated percentage shown on the round progress bar, shared by both branches of runnable2
     * and reset to 0 when the screen finishes.
     */
    private var proGress: Int = 0
    /**
     * Value of proGress when the success branch first runs; zero means not yet captured, and once
     * set it fixes the step delay for the rest of the run.
     */
    private var temp_progress: Int = 0
    private var installSuccess: Boolean = false
    private var inprogress: String? = null
    private var currentGid: String? = null
    private var old_Fw: String? = null
    /**
     * Set by updateViewDevice when the cached download percentage reaches 100 while
     * fw_dl_inprogress is "1". It switches the label to installing and, together with isOnline, is
     * required before success is declared.
     */
    private var isInstall: Boolean = false
    private var isOnline: Boolean = false
    private var indexMax:Int=0

    override fun getLayoutId(): Int {
        return R.layout.wdb80_frag_firmware_update_process
    }

    override fun registerPresenter(): Class<FirmwareUpdateProcessPresenter> {
        return FirmwareUpdateProcessPresenter::class.java
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusFactory.getInstance().register(this)
    }

    override fun initView() {
        super.initView()
        isStopFrag = false
    }

    override fun initData() {
        super.initData()
        StatusBarUtils.setTransparent(this)
        StatusBarUtils.setWindowStatusBarColor(this, R.color.color_EBEBF0)
        StatusBarUtils.setStatusBar(this, 255255255)
        currentGid=CM.mCache!!.dB30Gid
        // Version at the start of the update; updateViewDevice needs it non-null before success
        // can be declared.
        old_Fw= CM.mMemoryCache?.get(currentGid+"fw_version")
        mdownloading = this.resources.getString(R.string.wdb80FragFirmwareUpdate_downloading)
        minstalling = this.resources.getString(R.string.wdb80FragFirmwareUpdate_installing)
        val acc=dm.getAccount(currentGid!!)
        val ver= CM.mMemoryCache?.get(currentGid+"fw_version")
        if (ver!=null&&old_Fw!=null&& ver !=old_Fw) {
            if(acc!!.getOnline()==1&&isInstall){
                isOnline=true
            }
        }
        // The first tick runs after 500 ms; isCheck enables ResponseMessageEvent handling and the
        // final completion step.
        handler.postDelayed(runnable2, 500)
        isCheck=true
    }

    // Only reads the cached credentials; no request is sent from here.
    private fun sendGetDeviceInfo() {
        CM.mCache!!.username
        CM.mCache!!.password
    }
    private fun showBuild(content: String, success: Boolean) {
        // A new Dialog is made when none exists or the current one is still showing; a dismissed
        // one is reused and its content replaced.
        if (build == null || build!!.isShowing) {
            build = Dialog(this, R.style.dialog)
        }
        build!!.show()
        val win = build!!.window
        win!!.decorView.setPadding(0, 0, 0, 0)
        win.decorView.setBackgroundColor(
            ContextCompat.getColor(
                this,
                R.color.color_a0000000
            )
        )
        win.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT)
        win.setContentView(R.layout.wdb80_frag_apmode_show_enter_password_dialog)
        build!!.setCanceledOnTouchOutside(false)

        val btn_apEnterWiFiPwdOK = build!!.findViewById<Button>(R.id.apEnterWiFiPwdOK_btn)
        val btn_apEnterWiFiPwdCancel = build!!.findViewById<Button>(R.id.apEnterWiFiPwdCancel_btn)
        val tv_apEnterWiFiPwd = build!!.findViewById<TextView>(R.id.apEnterWiFiPwd_tv)
        val img_apEnterWiFiPwdEye = build!!.findViewById<ImageView>(R.id.apEnterWiFiPwdEye_iv)
        val et_apEnterWiFiPwd = build!!.findViewById<EditText>(R.id.apEnterWiFiPwd_et)
        val rl_apEnterWiFiPwd = build!!.findViewById<RelativeLayout>(R.id.apEnterWiFiPwd_rl)
        val tv_apEnterWiFiPwdTips = build!!.findViewById<TextView>(R.id.apEnterWiFiPwdTips_tv)
        rl_apEnterWiFiPwd.visibility = View.GONE
        btn_apEnterWiFiPwdOK.setText(R.string.wdb80FragApModeDialog_wifiConfigFailRetry)
        tv_apEnterWiFiPwdTips.setText(content)
        // Both buttons act alike: they dismiss, clear isInstall and leave through onBack, so the
        // retry label does not restart the update.
        btn_apEnterWiFiPwdCancel.setOnClickListener {
            build?.dismiss()
            isInstall=false
            onBack()
        }
        btn_apEnterWiFiPwdOK.setOnClickListener {
            build?.dismiss()
            isInstall=false
            onBack()
        }
    }

    private val LEARN_Finish = 6
    private val UPDATE_FAILED=10
    private var isStopFrag= true
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                // Sent 2 s after the bar reaches 100; the activity returns result code 1 and
                // closes.
                LEARN_Finish -> {
                    proGress = 0
                    setResult(1)
                    finish()
                }
                UPDATE_FAILED -> {
                    val message=getString(R.string.wdb80FragFirmwareUpdate_updateFail)
                    showBuild(message,false)
                }
            }
        }
    }

    internal var runnable2: Runnable = object : Runnable {
        @SuppressLint("SetTextI18n")
        override fun run() {
            if (installSuccess==false) {
                proGress++
                if (proGress<50){
                    handler.postDelayed(this, 1000)
                }else if(proGress<80){
                    sendGetDeviceInfo()
                    handler.postDelayed(this, 2000)
                }else if(proGress<95){
                    handler.postDelayed(this, 4000)
                    sendGetDeviceInfo()
                }else{
                    Log.e("tag","proGress = "+proGress)
                    val message=getString(R.string.wdb80FragFirmwareUpdate_failed)
                    findViewById<TextView>(R.id.procDownInstall_tv).setText(message)
                    handler.sendEmptyMessageDelayed(UPDATE_FAILED, 500)
                }
                // At 95 the label is left alone so the failed text set above stays visible.
                if(proGress<95&&isInstall){
                    findViewById<TextView>(R.id.procDownInstall_tv).setText(minstalling + "...")
                }else if(proGress<95){
                    findViewById<TextView>(R.id.procDownInstall_tv).setText(mdownloading + "...")
                }
                val pogressMax=findViewById<upDateRoundProgressBar>(R.id.firmwareUpdateProc_rBar)
                pogressMax.setProgress(proGress)
            } else {
                if (temp_progress == 0) {
                    temp_progress = proGress
                }
                // Spreads the remaining steps over about 3 s: with temp_progress 60 the delay is
                // 3000 / 40 = 75 ms for each of the 40 steps.
                val delay= (3000 / (100-temp_progress)).toLong()
                handler.postDelayed(this, delay)
                proGress++
                val pogressMax=findViewById<upDateRoundProgressBar>(R.id.firmwareUpdateProc_rBar)
                pogressMax.setProgress(proGress)
                // Clearing isCheck makes this block run once and also stops ResponseMessageEvent
                // from calling updateViewDevice again.
                if (proGress==100&&isCheck==true){
                    // Cancels the repost queued earlier in this same run.
                    handler.removeCallbacks(this)
                    val pogressMax=findViewById<upDateRoundProgressBar>(R.id.firmwareUpdateProc_rBar)
                    pogressMax.setProgress(100)
                    isCheck=false
                    findViewById<TextView>(R.id.procDownInstall_tv).visibility = View.GONE
                    findViewById<TextView>(R.id.firmwareUpdateTitle_tv).setText(R.string.wdb80FragFirmwareUpdate_completed)
                    findViewById<TextView>(R.id.firmwareUpdateMsg_tv).setText(R.string.wdb80FragFirmwareUpdate_success)
                    handler.sendEmptyMessageDelayed(LEARN_Finish,2000)
                }
            }
        }
    }

    fun onEventMainThread(event: ResponseMessageEvent) {
        // Events are ignored until initView or onResume clears isStopFrag, and again after onStop.
        if(isStopFrag){
            return
        }
        if(isCheck){
            LOG.e("msgdb30 ============ " + event.msg!!)
            updateViewDevice()
        }
    }
    /**
     * Marks the device online only when the account matches currentGid, reports online 1 and the
     * install phase has been reached; online reports that arrive before isInstall is set are
     * ignored.
     */
    fun onEventMainThread(event: ViewUpdatePageEvent) {
        if(isStopFrag){
            return
        }
        val acc: Account = event.account
        //表示相应设备上线
        if (acc.getGid() == currentGid&&acc.getOnline()==1&&isInstall) {
            isOnline=true
        }
    }
    private fun updateViewDevice() {
        val progress= CM.mMemoryCache?.get(currentGid+"fw_dl_percentage")
        inprogress = CM.mMemoryCache?.get(currentGid+"fw_dl_inprogress")
        // isInstall is recomputed only while inprogress is "1"; otherwise it keeps its last value.
        // toInt throws on a non-numeric percentage.
        if(progress!=null&&progress.length>0&&inprogress!=null&&inprogress=="1"){
            isInstall=progress.toInt()>=100
        }
        dm.getAccount(
            currentGid!!
        )
        LOG.e("updateView...inprogress........."+inprogress+"/stage="+progress);
         val new_Fw= CM.mMemoryCache?.get(currentGid+"fw_version")
        // Any non-null new version passes this test. With isOnline and isInstall also true,
        // runnable2 restarts after 1 s in the success branch, continuing from the current
        // proGress.
        if (new_Fw!=null&&old_Fw!=null&&isOnline&&isInstall) {
            indexMax=100
            installSuccess=true
            // Removing first leaves only one pending runnable2, so repeated success updates do not
            // stack extra ticks and speed up the bar.
            handler.removeCallbacks(runnable2)
            handler.postDelayed(runnable2,1000)
        }
    }

    override fun onBackPressed() {
        // Without a listener the back press is consumed and super is not called, so the screen
        // stays open.
        if (mOnFragmentBackListener != null) {
            mOnFragmentBackListener!!.onBack()
        }
    }

    override fun onSuccess() {

    }

    override fun onError(errorMsg: String?) {

    }

    override fun onResume() {
        super.onResume()
        isStopFrag=false
    }

    override fun onStop() {
        super.onStop()
        isStopFrag=true
    }

    override fun onDestroy() {
        // Clearing pending ticks and messages first keeps runnable2 and the handler from touching
        // views or calling finish after destruction.
        handler.removeCallbacksAndMessages(null)
        EventBusFactory.getInstance().unregister(this)
        super.onDestroy()
    }
    companion object{
        private val LOG = Log.getLog()
    }
}
