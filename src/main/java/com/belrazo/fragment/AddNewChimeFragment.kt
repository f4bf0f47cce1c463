package com.belrazo.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.base.interfaces.OnFragmentBackListener
import com.belrazo.activity.SettingsActivity
import com.module.wdb80.R

/**
 * Instructions for pairing a new indoor chime with the doorbell (the pairing itself is done on
 * the chime and the doorbell buttons).
 */
class AddNewChimeFragment : Fragment(), OnFragmentBackListener {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wdb80_frag_device_setting_addnewchime, container, false)
    }

    override fun onResume() {
        super.onResume()
        (activity as? SettingsActivity)?.setOnFragmentBackListener(this)
        activity?.findViewById<TextView>(R.id.settingsTitle_tv)?.setText(R.string.wdb80DeviceSettingFrag_addNewChime)
    }

    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return true
    }
}
