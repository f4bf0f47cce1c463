package com.belrazo.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import com.base.data.CM
import com.base.interfaces.OnFragmentBackListener
import com.belrazo.activity.AddDeviceActivity
import com.module.wdb80.R

/**
 * Last add-device step: the doorbell named by the "deviceId" argument is on the account. Its
 * button, like back, leaves the add flow.
 */
class ApSuccessFullyFragment : Fragment(), OnFragmentBackListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wdb80_frag_apmode_ap_successfully, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val deviceId = arguments?.getString("deviceId")
        // The new doorbell becomes the current WDB80 for the home screen.
        if (!deviceId.isNullOrEmpty()) {
            CM.mCache?.setDB30Gid(deviceId)
        }
        view.findViewById<Button>(R.id.apSuccessfully_btn)?.setOnClickListener { onBack() }
    }

    override fun onResume() {
        super.onResume()
        (activity as? AddDeviceActivity)?.setOnFragmentBackListener(this)
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.setText(R.string.wdb80FragApMode_apModeSuccessfully)
    }

    override fun onBack(): Boolean {
        activity?.finish()
        return true
    }
}
