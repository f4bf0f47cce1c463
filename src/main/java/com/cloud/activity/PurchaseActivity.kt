/*
 * Shows subscription plans in a ViewPager: a basic and a premium page, or only the premium page
 * when opened with "isclickpremium" set. initView reads three boolean extras, builds the page list
 * and attaches an adapter that serves pages straight from that list. initData asks the presenter
 * for the plan list, and the presenter's price callbacks are forwarded to whichever page fragments
 * exist. Event-bus registration spans onCreate to onDestroy, and user message dialogs appear only
 * between onResume and onStop.
 */
package com.cloud.activity

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentManager
import android.support.v4.app.FragmentStatePagerAdapter
import android.view.View

import com.base.event.OnUserMsgEvent
import com.base.mvpbase.common.act.BaseMvpFragmentActivity
import com.base.utils.EventBusFactory
import com.base.utils.Log
import com.base.utils.ShowDialog
import com.cloud.fragment.PurchaseBasicFragment
import com.cloud.fragment.PurchasePremiumFragment
import com.cloud.mvp.contract.PurchaseContract
import com.cloud.mvp.mode.PlanListBean
import com.cloud.mvp.presenter.PurchasePresenter
import com.module.cloud.R
import kotlinx.android.synthetic.main.cloud_activity_purchase.*

/**
 * 订阅计划选择界面创建Basefragment和premiumfragment
 * 从premium入口进入时只显示premium页面
 */
class PurchaseActivity : BaseMvpFragmentActivity<PurchaseContract.IPresenter>(),PurchaseContract.IView {


    // Stays null when only the premium page is shown, so onBasicPiceSuccess then updates nothing.
    private var basicFrag: PurchaseBasicFragment?=null
    private var premiumFrag: PurchasePremiumFragment?=null
    private var BasicID: String?=null
    private var PremiunID: String?=null
    // From the "isclickpremium" extra; true leaves out the basic page.
    var isClickPremium:Boolean=false
    private var tags:String?=null
     // PlanType ("plantype") goes only to the premium page; isPu ("ispurchase") goes to both
     // pages.
     var PlanType:Boolean=false
     var isPu:Boolean=false
    companion object {
        private val LOG = Log.log
    }

    override fun getLayoutId(): Int {
        return R.layout.cloud_activity_purchase
    }
    override fun registerPresenter(): Class<PurchasePresenter> {
        return PurchasePresenter::class.java
    }

    override fun initData() {
        super.initData()
        presenter.onGetPlanList(true,true)
    }

    // The ?. skips the update while premiumFrag is null.
    override fun onPremiumPiceSuccess(data: String?) {
        premiumFrag?.upDataPice(data)
    }

    override fun onBasicPiceSuccess(data: String?) {
        basicFrag?.upDataPice(data)
    }
    override fun onError(errorMsg: String?) {
    }

    override fun onSuccess() {
    }

    override fun onSuccess(data: PlanListBean?) {
    }


    // Pages in display order: basic at 0 and premium at 1, or premium alone at 0.
    private val list = ArrayList<Fragment>()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventBusFactory.getInstance().register(this)
    }
    override fun initView() {
        // Missing extras default to false, which gives the two-page layout.
        PlanType=intent.getBooleanExtra("plantype",false)
        isPu=intent.getBooleanExtra("ispurchase",false)
        isClickPremium=intent.getBooleanExtra("isclickpremium",false)
        super.initView()



           premiumFrag= PurchasePremiumFragment(PlanType,isPu)
        // For example, isclickpremium true gives the list [premium] with limit 1; false gives
        // [basic, premium] with limit 2.
        if(isClickPremium){
            list.add(premiumFrag!!)
            ViewPagerPurchase.adapter=mAdapter(supportFragmentManager)
            ViewPagerPurchase.offscreenPageLimit=1
        }else{
            basicFrag= PurchaseBasicFragment(isPu)
            list.add(basicFrag!!)
            list.add(premiumFrag!!)
            ViewPagerPurchase.adapter=mAdapter(supportFragmentManager)
            // The limit equals the page count, so the pager keeps both pages alive while swiping.
            ViewPagerPurchase.offscreenPageLimit=2

        }
        back_ibtn.setOnClickListener(object : View.OnClickListener{
            override fun onClick(view: View?) {
                finish()
            }
        })

    }

    // getItem returns the existing instances from list rather than new fragments, so the price
    // updates reach the pages on screen.
    private inner class mAdapter(fm: FragmentManager) : FragmentStatePagerAdapter(fm) {
        override fun getItem(position: Int): Fragment {
            return list[position]
        }
        override fun getCount(): Int {
            return list.size
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cleared after super.onDestroy, dropping this activity's references to the page
        // fragments.
        list.clear()
        EventBusFactory.getInstance().unregister(this)
    }
    // True from onResume until onStop; the handler below ignores events while it is false.
    private var isActyStart:Boolean=false
    // Calls closeAlarm before showAlarm with the event's message, only while the activity is in
    // the foreground.
    fun onEventMainThread(event : OnUserMsgEvent){
        if (isActyStart) {
            ShowDialog.closeAlarm();
            ShowDialog.showAlarm(this@PurchaseActivity, event.msg);
        }
    }
    override fun onResume() {
        super.onResume()
        isActyStart = true
    }

    override fun onStop() {
        super.onStop()
        // Cleared in onStop rather than onPause, so a paused but visible screen still shows
        // dialogs.
        isActyStart=false
    }

}
