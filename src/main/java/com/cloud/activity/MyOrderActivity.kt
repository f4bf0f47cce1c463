/*
 * Hosts MyOrderFragment in the cloud frame and shows user message events as alarm dialogs while
 * the activity is in the foreground. onCreate registers with the event bus, points the Fuel helper
 * at the cloud server URL and adds the fragment only on first creation; onDestroy unregisters.
 * isActyStart is raised in onResume and cleared in onStop, and the event handler ignores messages
 * outside that window. Back presses go only to a listener registered through
 * setOnFragmentBackListener.
 */
package com.cloud.activity

import android.os.Bundle
import android.support.v4.app.FragmentTransaction

import com.base.event.OnUserMsgEvent
import com.base.interfaces.OnFragmentBackListener
import com.base.mvpbase.common.act.BaseMvpFragmentActivity
import com.base.utils.EventBusFactory
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.ShowDialog
import com.base.utils.StatusBarUtils
import com.cloud.CloudAPIURL
import com.cloud.fuelhttp.FuelHelper
import com.cloud.mvp.contract.MyOrderActivityContract
import com.cloud.mvp.presenter.MyOrderActivityPresenter
import com.cloud.order.MyOrderFragment
import com.module.cloud.R

/**
 * 我的订单模块的启动页面
 */
class MyOrderActivity : BaseMvpFragmentActivity<MyOrderActivityContract.IPresenter>(),MyOrderActivityContract.IView {


    /**
     * Set only on first creation; after recreation it stays null because the restored fragment is
     * not looked up.
     */
    private var mCloud: MyOrderFragment?=null
    private var mOnFragmentBackListener: OnFragmentBackListener?=null
    private var isActyStart:Boolean=false

    companion object {
        private val LOG = Log.log
    }


    override fun getLayoutId(): Int {
        return R.layout.cloud_activity_main
    }

    override fun registerPresenter(): Class<MyOrderActivityPresenter> {
        return MyOrderActivityPresenter::class.java
    }

    override fun initData() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusFactory.getInstance().register(this)
        intent
        FuelHelper.initFuel(CloudAPIURL.clOUD_SERVER_URL)
        // Skipped on recreation because the fragment manager restores the fragment already in the
        // frame, so adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            mCloud = MyOrderFragment()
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
     * With no listener set, a back press does nothing here.
     */
    override fun onBackPressed() {
        if (mOnFragmentBackListener != null) {
            if (mOnFragmentBackListener!!.onBack()) {
            }
        }
    }

    override fun initView() {
        FGI.getActivity(this@MyOrderActivity)
        StatusBarUtils.setTransparent(this)
        StatusBarUtils.setWindowStatusBarColor(this, R.color.color_282C37)
    }

    /**
     * Calls closeAlarm before showAlarm, and only while isActyStart is true.
     */
    fun onEventMainThread(event : OnUserMsgEvent){
        if (isActyStart) {
            ShowDialog.closeAlarm();
            ShowDialog.showAlarm(this@MyOrderActivity, event.msg);

        }
    }


    override fun onResume() {
        super.onResume()
        isActyStart = true
    }

    /**
     * Cleared in onStop rather than onPause, so a paused but visible screen still shows dialogs.
     */
    override fun onStop() {
        super.onStop()
        isActyStart=false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Pairs with the register in onCreate so the bus drops its reference to this activity.
        EventBusFactory.getInstance().unregister(this)
    }

}
