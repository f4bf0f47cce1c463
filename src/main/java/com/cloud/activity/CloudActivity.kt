/*
 * Hosts the cloud module in a single frame and, while in the foreground, turns push events into
 * alarm dialogs or device call screens. onCreate reads the "phoneTime" and "autoPay" extras,
 * points the Fuel helper at the cloud server URL and subscribes to the event bus; onDestroy
 * unsubscribes. On first creation it shows either a subscription-plan screen or the device list.
 * onResume and onStop toggle isActyStart, and both event handlers ignore events while it is false.
 * Back presses go to a listener a fragment registers through setOnFragmentBackListener instead of
 * the default handling.
 */
package com.cloud.activity

import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.text.TextUtils

import com.base.event.OnAlarmPushMsgEvent
import com.base.event.OnUserMsgEvent
import com.base.interfaces.OnFragmentBackListener
import com.base.mqttServer.PushMsgService
import com.base.mvpbase.common.act.BaseMvpFragmentActivity
import com.base.task.M
import com.base.task.StartModuleActivity
import com.base.utils.EventBusFactory
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.ShowDialog
import com.base.utils.StatusBarUtils
import com.cloud.CloudAPIURL
import com.cloud.fragment.DevicesFragment
import com.cloud.fragment.PlanSubscritionFragment
import com.cloud.fuelhttp.FuelHelper
import com.cloud.mvp.contract.CloudContract
import com.cloud.mvp.presenter.CloudPresenter
import com.module.cloud.R

/**
 * 云管家模块的启动页面
 */
class CloudActivity : BaseMvpFragmentActivity<CloudContract.IPresenter>(),CloudContract.IView {

    /**
     * Set only on the device-list path in onCreate; it stays null when the plan screen opens
     * instead.
     */
    private var mCloud:DevicesFragment?=null
    /**
     * Null until a fragment calls setOnFragmentBackListener; the latest call replaces any earlier
     * listener.
     */
    private var mOnFragmentBackListener: OnFragmentBackListener?=null
    /**
     * True from onResume until onStop; both onEventMainThread handlers do nothing while it is
     * false.
     */
    private var isActyStart:Boolean=false
    /**
     * From the "phoneTime" extra, 0 when absent; the DB30 branch compares it in seconds with the
     * current time and forwards it to the call screen.
     */
    private var db20PhoneTime : Long = 0
    /**
     * Only the exact value "autoPay" opens the plan screen; null or any other value opens the
     * device list.
     */
    private var autoPay: String? = null
    companion object {
        private val LOG = Log.log
    }


    override fun getLayoutId(): Int {
        return R.layout.cloud_activity_main
    }

    override fun registerPresenter(): Class<CloudPresenter> {
        return CloudPresenter::class.java
    }

    override fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusFactory.getInstance().register(this)
        db20PhoneTime = intent.getLongExtra("phoneTime",0)
        autoPay = intent.getStringExtra("autoPay")
        // Runs on every creation, including recreation, unlike the fragment setup below.
        FuelHelper.initFuel(CloudAPIURL.clOUD_SERVER_URL)
        // On recreation savedInstanceState is non-null and the fragment manager restores the
        // fragment already in the frame, so neither branch runs and no duplicate is added.
        if (savedInstanceState == null&&autoPay=="autoPay") {
            val goPay = PlanSubscritionFragment()
            val fm = supportFragmentManager
            var ft: FragmentTransaction? = null
            ft = fm?.beginTransaction()
            val bundle = Bundle()
            ft?.replace(R.id.cloud_frame, goPay)
            ft?.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            // Arguments are attached before commit, so the plan fragment can read the "autoPay"
            // flag once it is created.
            bundle.putString("autoPay",autoPay);
            goPay.arguments = bundle
            ft?.addToBackStack(null)
            ft?.commit()
        }else if (savedInstanceState == null) {
            mCloud = DevicesFragment()
            val ft = supportFragmentManager.beginTransaction()
            ft.replace(R.id.cloud_frame, mCloud!!)
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
            ft.addToBackStack(null)
            ft.commit()
        }
    }

    fun setOnFragmentBackListener(l: OnFragmentBackListener) {
        mOnFragmentBackListener = l
    }

    /**
     * With no listener registered, a back press does nothing here.
     */
    override fun onBackPressed() {
        if (mOnFragmentBackListener != null) {
            if (mOnFragmentBackListener!!.onBack()) {
            }
        }
    }

    override fun initView() {
        StatusBarUtils.setTransparent(this)
        StatusBarUtils.setWindowStatusBarColor(this, R.color.color_282C37)
    }

    /**
     * Calls closeAlarm before showAlarm with the event's message, and only while isActyStart is
     * true.
     */
    fun onEventMainThread(event : OnUserMsgEvent){
        if (isActyStart) {
            ShowDialog.closeAlarm();
            ShowDialog.showAlarm(this@CloudActivity, event.msg);
        }
    }

    /**
     * Device types are checked in order K1/K2, PT180H, DB20, DB30, then everything else; for
     * example a DB20 id with itemEvent "35" opens the DB20 call screen, while the same id with any
     * other itemEvent shows the generic dialog.
     */
    fun onEventMainThread(event: OnAlarmPushMsgEvent) {
        if (isActyStart) {
            val time = event.time
            val name = event.name
            val deviceId = event.deviceId

            val tm=event.timeZone
            val dstTmp=event.dst


            val noDisarmArmDialog = event.noDisarmArmDialog
            // For K1/K2 devices nothing is shown when noDisarmArmDialog is true.
            if (FGI.isK1Device(deviceId) || FGI.isK2Device(deviceId)) {
                if (!noDisarmArmDialog) {
                    PushMsgService.showK1Build(deviceId, time, name, this@CloudActivity);
                }
            } else if (FGI.isPt180HDevice(deviceId)) {
                PushMsgService.showBuild(deviceId, time, name, this@CloudActivity);
            }else if(FGI.isDB20Device(deviceId)){
                val string=event.itemEvent
                var db20TimeStamp=event.db20TimeStamp
                LOG.e("itemEvent =======4444===="+string+"deviceId = "+deviceId)
                // Null, empty and any value other than "35" all fall through to showBuild.
                if(!TextUtils.isEmpty(string)&&"35"==string){
                    StartModuleActivity.turn2Acitivity(
                        this@CloudActivity,
                        M.DB20.getDB20CallActivity(),
                        Bundle().apply {
                            putString("gid", deviceId)
                            putLong("timeStamp", db20TimeStamp)
                        }
                    )
                }else{
                    PushMsgService.showBuild(deviceId, time, name, this@CloudActivity);
                }
            } else if(FGI.isDB30Device(deviceId)){
                val string=event.itemEvent
                // Whole seconds, so the difference below is measured in the same unit as
                // db20PhoneTime.
                val phoneTime = System.currentTimeMillis() / 1000;
                var db20TimeStamp=event.db20TimeStamp
                // The call screen opens for "35" only if no phone time was passed, or the phone's
                // time in seconds minus db20PhoneTime is under 29. For example, 1000 against 980
                // gives 20 and opens it, while 1000 against 900 gives 100 and falls back to the
                // dialog.
                if(!TextUtils.isEmpty(string)&&"35"==string&&(db20PhoneTime==0L||phoneTime-db20PhoneTime<29)){
                    // Besides gid and timeStamp, this screen also gets phoneTime, timeZone and dst
                    // from the event.
                    StartModuleActivity.turn2Acitivity(
                        this@CloudActivity,
                        M.WDB80.getMainActivity(),
                        Bundle().apply {
                            putString("gid", deviceId)
                            putLong("timeStamp", db20TimeStamp)
                            putLong("phoneTime", db20PhoneTime)
                            putString("timeZone", tm)
                            putString("dst", dstTmp)
                        }
                    )
                }else{
                    PushMsgService.showBuild(deviceId, time, name, this@CloudActivity);
                }
            } else {
                // Any device id that matched none of the type checks gets the generic dialog.
                PushMsgService.showBuild(deviceId, time, name, this@CloudActivity);
            }
        }
    }

    override fun onResume() {
        super.onResume()
        FGI.getActivity(this@CloudActivity)
        isActyStart = true
    }

    override fun onStop() {
        super.onStop()
        // Cleared in onStop rather than onPause, so a paused but still visible activity keeps
        // showing dialogs.
        isActyStart=false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate; without it the bus would keep a reference to the
        // destroyed activity.
        EventBusFactory.getInstance().unregister(this)
    }

}
