/*
 * Edits the nickname of the WDB80 whose gid is in CM.mCache. The field starts with the stored
 * nickName. A trimmed, non-empty name is posted as JSON with Fuel to the setDevInfo address from
 * APIURL. Only a successful reply changes the local account, posts DeviceNameEvent and pops the
 * page; any other reply logs the status and shows a toast.
 */
package com.belrazo.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.base.data.APIURL
import com.base.data.CM
import com.base.database.SelnevikManager
import com.base.event.DeviceNameEvent
import com.base.interfaces.OnFragmentBackListener
import com.base.utils.EventBusFactory
import com.base.utils.Log
import com.base.utils.ToastUtil
import com.belrazo.activity.SettingsActivity
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.module.wdb80.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * Renames the current WDB80 on the account (POST uac setDevInfo) and in the local account list.
 */
class DeviceNameFragment : Fragment(), OnFragmentBackListener {
    private var gid: String? = null

    companion object {
        private val LOG = Log.log
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wdb80_frag_device_setting_device_name, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gid = CM.mCache?.dB30Gid
        val nameEt = view.findViewById<EditText>(R.id.settingName_et)
        val account = SelnevikManager.getAccountManager().getAccount(gid ?: "")
        // An unknown gid, or no gid, leaves the field empty.
        nameEt?.setText(account?.nickName ?: "")
        view.findViewById<ImageView>(R.id.settingNameDel_iv)?.setOnClickListener { nameEt?.setText("") }
        view.findViewById<Button>(R.id.deviceName_btn)?.setOnClickListener {
            val name = nameEt?.text?.toString()?.trim() ?: ""
            // A blank name is ignored without a message.
            if (name.isNotEmpty()) {
                sendDeviceName(name)
            }
        }
    }

    private fun sendDeviceName(name: String) {
        // Without a gid nothing is sent.
        val deviceId = gid ?: return
        val param = JSONObject()
        param.put("userEmail", CM.mCache?.username)
        val devices = JSONArray()
        val device = JSONObject()
        device.put("deviceID", deviceId)
        device.put("deviceAlias", name)
        devices.put(device)
        param.put("devices", devices)
        // The body is {"userEmail":…,"devices":[{"deviceID":gid,"deviceAlias":name}]}, one device
        // per call.
        APIURL.AM_SetDevInfo().httpPost().jsonBody(param.toString(), Charsets.UTF_8).responseString { _, response, result ->
            val (_, err) = result
            // The reply is handled through runOnUiThread; if the fragment has lost its activity by
            // then, neither branch runs.
            activity?.runOnUiThread {
                // Success needs both no Fuel error and a 2xx status, so 204 passes while 302
                // fails.
                if (err == null && response.statusCode in 200..299) {
                    // The local nickname changes only after the server accepts it, so a failed
                    // request leaves the old local name.
                    SelnevikManager.getAccountManager().getAccount(deviceId)?.nickName = name
                    EventBusFactory.getInstance().post(DeviceNameEvent())
                    onBack()
                } else {
                    LOG.e("setDevInfo failed: " + response.statusCode)
                    // The toast reuses the page title string as its text.
                    activity?.let { ToastUtil.showToast(it, R.string.wdb80DeviceSettingFrag_deviceName) }
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        (activity as? SettingsActivity)?.setOnFragmentBackListener(this)
        activity?.findViewById<TextView>(R.id.settingsTitle_tv)?.setText(R.string.wdb80DeviceSettingFrag_deviceName)
    }

    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return true
    }
}
