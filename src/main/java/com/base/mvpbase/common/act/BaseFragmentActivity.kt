/*
 * Base activity that fixes setup order and back handling for subclasses and can send a
 * firmware-update command. onCreate sets the layout from getLayoutId, then calls init, initView
 * and initData in that order. Back presses go to fragments first and fall through to onBack.
 * sendSetFirmwareUpdate_H builds a JSON action with buildActionMessage_H and hands it to
 * doSendChat, which posts a SendMessage event.
 */
package com.base.mvpbase.common.act

import android.content.res.Configuration
import android.content.res.Resources
import android.os.Bundle
import android.support.v4.app.Fragment

import com.base.data.CM
import com.base.database.AccountManager
import com.base.database.SelnevikManager
import com.base.event.SendMessage
import com.base.mvpbase.common.listener.FragmentOnBackListener
import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.view.MvpFragmentActivity
import com.base.utils.EventBusFactory

import org.json.JSONObject

abstract class BaseFragmentActivity<P : IPresenterContract> : MvpFragmentActivity<P>() {
    var dm: AccountManager = SelnevikManager.getAccountManager()
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout is set before the hooks run, so they can look up views.
        setContentView(getLayoutId())
        init(savedInstanceState)
        initView()
        initData()
    }


    protected open fun init(savedInstanceState: Bundle?) {}
    protected open fun initData() {}
    protected open fun initView() {}
    protected abstract fun getLayoutId(): Int


    /**
     * 让fragment有拦截activity的onBackPressed事件，fragment要具备对该类事件的拦截能力
     */
    override fun onBackPressed() {
        val fm = supportFragmentManager
        var backFragmentList: List<Fragment>? = fm?.fragments
        if (backFragmentList != null && backFragmentList.size != 0) {
            // Fragments are asked in list order; the first FragmentOnBackListener returning true
            // consumes the press and onBack is skipped.
            for (fragment in backFragmentList) {
                if (fragment is FragmentOnBackListener) {
                    if (fragment.onBackPressed()) {
                        return
                    }
                }
            }
        }
        onBack()
    }

    /**
     * Default runs the platform back behaviour; override to change what happens when no fragment
     * consumed the press.
     */
    protected open fun onBack() {
        super.onBackPressed()
    }

    override fun getResources(): Resources {
        val res = super.getResources()
        val config = res.configuration
        // Any scale other than 1, such as 1.3, makes the whole configuration, not only fontScale,
        // be replaced by defaults, so text ignores the system font size.
        if (config.fontScale != 1f) {//非默认值
            val newConfig = Configuration()
            newConfig.setToDefaults()//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics())
        }
        return res
    }

    /* ---------------------------------------- 发送消息 ---------------------------------------------*/

    fun sendSetFirmwareUpdate_H(fwUrl:String) {
        // Without a cached gid nothing is sent; otherwise the client id comes from the account
        // stored for that device.
        val deviceId = if (CM.mCache==null) null else CM.mCache?.gid
        if (deviceId.isNullOrEmpty()) {
            return
        }
        val account = dm.getAccount(deviceId)
        val clientId = account?.getClientId()
        val data = Bundle()
        data.putString("action", "fw_up")
        data.putString("fw_url", fwUrl)
        // clientId!! throws if no account or client id exists for the device; the message goes
        // from clientId to deviceId.
        doSendChat(deviceId, buildActionMessage_H(clientId!!, deviceId!!, data))
    }


    /**
     * Nothing is posted unless both values are non-null; the event is delivered after a 100 ms
     * delay.
     */
    protected fun doSendChat(deviceId: String?, body: String?) {
        if (deviceId != null && body != null) {
            EventBusFactory.getInstance().postDelayed(
                    SendMessage(deviceId, body)
                    , 100L)
        }
    }

    fun buildActionMessage_H(from: String, to: String, b: Bundle): String {
        val json = JSONObject()
        try {
            val message = JSONObject()
            message.put("subject", "video")
            val request = JSONObject()
            // Each Bundle entry becomes a request field, so action=fw_up and fw_url=u give
            // {"message":{"subject":"video","request":{"action":"fw_up","fw_url":"u"}}}; on an
            // exception the trace is printed and whatever was built, possibly {}, is returned.
            for (k in b.keySet()) {
                request.put(k, b.get(k))
            }
            message.put("request", request)
            json.put("message", message)
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return json.toString()
    }
}
