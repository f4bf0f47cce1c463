/*
 * Shows the network settings page inside SettingsActivity. The change-Wi-Fi row and the
 * reconfigure row both open AddDeviceActivity, so either one starts the same setup. While resumed,
 * the page registers itself as the activity's back handler and sets the title bar text. A back
 * press pops the fragment back stack.
 */
package com.belrazo.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.base.interfaces.OnFragmentBackListener
import com.belrazo.activity.AddDeviceActivity
import com.belrazo.activity.SettingsActivity
import com.module.wdb80.R

/**
 * Network configuration: changing the doorbell's Wi-Fi, or setting it up again, both run the
 * add-device Wi-Fi setup.
 */
class NetworkFragment : Fragment(), OnFragmentBackListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wdb80_frag_device_setting_network, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.netWorkChangeWifi_rl)?.setOnClickListener { startSetup() }
        view.findViewById<View>(R.id.netWorkReconfiguration_rl)?.setOnClickListener { startSetup() }
    }

    private fun startSetup() {
        // A click can arrive after the fragment is detached. With no activity there is nothing to
        // start from, so nothing happens.
        val act = activity ?: return
        startActivity(Intent(act, AddDeviceActivity::class.java))
    }

    override fun onResume() {
        super.onResume()
        (activity as? SettingsActivity)?.setOnFragmentBackListener(this)
        activity?.findViewById<TextView>(R.id.settingsTitle_tv)?.setText(R.string.wdb80DeviceSettingFrag_networkConfiguration)
    }

    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return true
    }
}
