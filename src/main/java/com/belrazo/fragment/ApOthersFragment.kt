/*
 * Collects a hidden network's SSID, security and password and hands them to
 * NativeAgent.sendWiFiSet. The security is an index into two parallel arrays: authModes holds the
 * value sent and authNames the label shown, so both must keep the same order and length. After
 * sending, the target fragment gets the result before this screen pops itself, so the flags are in
 * place when the target resumes.
 */
package com.belrazo.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import com.base.data.CM
import com.base.interfaces.OnFragmentBackListener
import com.base.jninative.NativeAgent
import com.belrazo.activity.AddDeviceActivity
import com.module.wdb80.R

/**
 * "Other network": the user types an SSID that the doorbell did not list, its security and its
 * password. OK sends them to the doorbell and tells ApWiFiFragment (the target, request -1) to
 * wait for the doorbell with "isother" and "countdown".
 */
class ApOthersFragment : Fragment(), OnFragmentBackListener {
    /** auth_mode values as the doorbell reports them in its scan list */
    private val authModes = arrayOf("WPA2", "WPA", "WEP", "OPEN")
    /**
     * Labels for authModes, index for index.
     */
    private val authNames = intArrayOf(
        R.string.wdb80FragApMode_apModeOtherNetworkSecurityWPA2,
        R.string.wdb80FragApMode_apModeOtherNetworkSecurityWPA,
        R.string.wdb80FragApMode_apModeOtherNetworkSecurityWEP,
        R.string.wdb80FragApMode_apModeOtherNetworkSecurityNone
    )
    /**
     * Starts at 0, which is WPA2.
     */
    private var authIndex = 0
    private var isPwdShown = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wdb80_frag_apmode_other_network, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ssidEt = view.findViewById<EditText>(R.id.otherNetworkSsid_et)
        val pwdEt = view.findViewById<EditText>(R.id.otherNetworkPwd_et)
        val securityTv = view.findViewById<TextView>(R.id.otherNetworkSecurity_tv)
        securityTv?.setText(authNames[authIndex])
        view.findViewById<View>(R.id.otherNetworkSecurity_rl)?.setOnClickListener {
            // Each tap moves to the next security type; "none" hides the password row.
            authIndex = (authIndex + 1) % authModes.size
            securityTv?.setText(authNames[authIndex])
            view.findViewById<View>(R.id.otherNetworkPwd_rl)?.visibility =
                if (authModes[authIndex] == "OPEN") View.GONE else View.VISIBLE
        }
        view.findViewById<ImageView>(R.id.otherNetworkClear_iv)?.setOnClickListener { ssidEt?.setText("") }
        view.findViewById<ImageView>(R.id.otherNetworkPwdEye_iv)?.setOnClickListener {
            isPwdShown = !isPwdShown
            // setSelection then puts the cursor back at the end of the text.
            pwdEt?.inputType = if (isPwdShown) InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD
            else InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            pwdEt?.setSelection(pwdEt.text.length)
        }
        view.findViewById<Button>(R.id.otherNetworkOk_btn)?.setOnClickListener {
            // Surrounding spaces are trimmed from the SSID, but the password is sent as typed.
            val ssid = ssidEt?.text?.toString()?.trim() ?: ""
            // An empty or all-space SSID is ignored without a message.
            if (ssid.isEmpty()) {
                return@setOnClickListener
            }
            val authMode = authModes[authIndex]
            // OPEN always sends an empty password, even if one was typed before switching to it.
            val pwd = if (authMode == "OPEN") "" else pwdEt?.text?.toString() ?: ""
            NativeAgent.getInstance().sendWiFiSet(0, ssid, pwd, authMode, CM.mCache?.username)
            sendResult()
            activity?.supportFragmentManager?.popBackStack()
        }
    }

    private fun sendResult() {
        // Without a target fragment no result is sent, though the doorbell has already received
        // the settings.
        val target = targetFragment ?: return
        val intent = Intent()
        intent.putExtra("isother", true)
        intent.putExtra("countdown", true)
        // -1 is the value of Activity.RESULT_OK; the request code is the one the target gave with
        // setTargetFragment.
        target.onActivityResult(targetRequestCode, -1, intent)
    }

    override fun onResume() {
        super.onResume()
        (activity as? AddDeviceActivity)?.setOnFragmentBackListener(this)
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.setText(R.string.wdb80FragApMode_apModeOtherNetwork)
    }

    override fun onBack(): Boolean {
        // Back leaves without sending anything to the doorbell.
        activity?.supportFragmentManager?.popBackStack()
        return true
    }
}
