package com.belrazo.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.base.data.CM
import com.base.event.SendMessage
import com.base.interfaces.OnFragmentBackListener
import com.base.mvpbase.common.BaseRxLifePresenter
import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.base.utils.EventBusFactory
import com.belrazo.activity.SettingsActivity
import org.json.JSONObject

/**
 * Base of the WDB80 settings pages in SettingsActivity. Besides the MVP plumbing it sends the
 * settings commands to the current WDB80 (CM.mCache DB30Gid) over MQTT.
 */
abstract class SettingsMvpBaseFragment<P : IPresenterContract> : Fragment(), OnFragmentBackListener {
    lateinit var presenter: P

    protected abstract fun getLayoutId(): Int

    protected abstract fun registerPresenter(): Class<out P>

    protected open fun initView() {}

    protected open fun initData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        presenter = registerPresenter().newInstance()
        if (this is IViewContract) {
            @Suppress("UNCHECKED_CAST")
            (presenter as? BaseRxLifePresenter<IViewContract>)?.mvpView = this
        }
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    /**
     * The view made in onCreateView; the support Fragment has no requireView of its own.
     */
    fun requireView(): View {
        return view ?: throw IllegalStateException("Fragment $this did not return a View from onCreateView")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initData()
    }

    override fun onResume() {
        super.onResume()
        (activity as? SettingsActivity)?.setOnFragmentBackListener(this)
        presenter.onResume()
    }

    override fun onStop() {
        super.onStop()
        presenter.onStop()
    }

    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    /**
     * Date display format of the device: 2 = DD/MM/YY, 1 = MM/DD/YY, 0 = YY/MM/DD.
     */
    fun sendSetDeviceTimeFormat(formatType: Int) {
        val request = JSONObject()
        request.put("action", "date_format")
        request.put("format_type", formatType)
        doSendChat(request)
    }

    /**
     * Asks the device to download and install the firmware at fwUrl.
     */
    fun sendSetFirmwareUpdate_H(fwUrl: String) {
        val request = JSONObject()
        request.put("action", "fw_up")
        request.put("fw_url", fwUrl)
        doSendChat(request)
    }

    /**
     * Posts {"message":{"subject":"video","request":{...}}} to the WDB80 with a 100 ms delay.
     */
    private fun doSendChat(request: JSONObject) {
        val deviceId = CM.mCache?.dB30Gid
        if (deviceId.isNullOrEmpty()) {
            return
        }
        val message = JSONObject()
        message.put("subject", "video")
        message.put("request", request)
        val json = JSONObject()
        json.put("message", message)
        EventBusFactory.getInstance().postDelayed(SendMessage(deviceId, json.toString()), 100L)
    }
}
