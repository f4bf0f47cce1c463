/*
 * Opens one of two setup steps over itself in addDeviceMain_frame, on the back stack, with itself
 * as the step's target fragment. A step reports back by calling onActivityResult directly. An
 * "isretry" flag received there is held until onResume, which clears it and reopens the kind of
 * step last chosen, kept in isApMode. Back on this screen closes the whole activity.
 */
package com.belrazo.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentTransaction
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.base.interfaces.OnFragmentBackListener
import com.belrazo.activity.AddDeviceActivity
import com.module.wdb80.R

/**
 * First add-device step: the user picks the quick (XM) setup or the doorbell's own access point.
 * A step that timed out comes back here with "isretry" and is started again.
 */
class AddDeviceFragment : Fragment(), OnFragmentBackListener {
    private var isRetry = false
    private var isApMode = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wdb80_frag_add_device, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<View>(R.id.smartConfig_ll)?.setOnClickListener { startStep(false) }
        view.findViewById<View>(R.id.apModeConfig_ll)?.setOnClickListener { startStep(true) }
    }

    private fun startStep(apMode: Boolean) {
        isApMode = apMode
        val fragment: Fragment = if (apMode) ApWiFiFragment() else ApxmSdkWifiFragment()
        // Being the target lets the step call this fragment's onActivityResult with request code
        // 0.
        fragment.setTargetFragment(this, 0)
        // With no activity nothing opens, though isApMode already holds the choice.
        val ft = activity?.supportFragmentManager?.beginTransaction() ?: return
        ft.replace(R.id.addDeviceMain_frame, fragment)
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE)
        ft.addToBackStack(null)
        ft.commit()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Any result without the extra, or with no Intent, clears a pending retry.
        isRetry = data?.getBooleanExtra("isretry", false) ?: false
    }

    override fun onResume() {
        super.onResume()
        (activity as? AddDeviceActivity)?.setOnFragmentBackListener(this)
        activity?.findViewById<TextView>(R.id.addDeviceTitle_tv)?.setText(R.string.wdb80AddDeviceActivity_addDevice)
        if (isRetry) {
            // Cleared before restarting so the next resume does not open the step again.
            isRetry = false
            startStep(isApMode)
        }
    }

    override fun onBack(): Boolean {
        activity?.finish()
        return true
    }
}
