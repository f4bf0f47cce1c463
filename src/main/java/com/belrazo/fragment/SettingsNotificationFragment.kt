/*
 * Lets the user pick one of three notification ring tones for the current doorbell. The choice is
 * stored per device id in CM.mCache and played once as a preview. A single MediaPlayer plays the
 * preview; it is released before each new preview and when the page stops. While resumed, the page
 * takes the back key and sets the title.
 */
package com.belrazo.fragment

import android.media.MediaPlayer
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.base.data.CM
import com.base.interfaces.OnFragmentBackListener
import com.belrazo.activity.SettingsActivity
import com.module.wdb80.R

/**
 * Chooses the phone's ring tone (1 to 3) for this doorbell's notifications. The choice is kept
 * where the notifications read it (Cache.getPusMsgRingtone) and played once as a preview.
 */
class SettingsNotificationFragment : Fragment(), OnFragmentBackListener {
    /**
     * The three arrays are read by the same index: row i, mark i and sound i all belong to tone i
     * + 1.
     */
    private val toneRows = intArrayOf(R.id.ringTone1_rl, R.id.ringTone2_rl, R.id.ringTone3_rl)
    private val toneMarks = intArrayOf(R.id.ringTone1_iv, R.id.ringTone2_iv, R.id.ringTone3_iv)
    private val toneSounds = intArrayOf(R.raw.doorbell1, R.raw.doorbell2, R.raw.doorbell3) // what a press then rings with
    private var player: MediaPlayer? = null
    private var gid: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wdb80_frag_device_setting_notification, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gid = CM.mCache?.dB30Gid
        // A missing or non-numeric stored value falls back to tone 1.
        val current = CM.mCache?.getPusMsgRingtone(gid)?.toIntOrNull() ?: 1
        showSelected(view, current)
        for (i in toneRows.indices) {
            view.findViewById<View>(toneRows[i])?.setOnClickListener { selectTone(i + 1) }
        }
        // the title bar's back belongs to the activity: this page takes it over, as the About page does
        activity?.findViewById<View>(R.id.settingsBack_rl)?.setOnClickListener { onBack() }
    }

    private fun showSelected(view: View, tone: Int) {
        for (i in toneMarks.indices) {
            // Only the mark whose 1-based position equals tone is shown. For tone 2, index 1 is
            // visible and indices 0 and 2 are hidden.
            view.findViewById<ImageView>(toneMarks[i])?.visibility = if (i + 1 == tone) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun selectTone(tone: Int) {
        val v = view ?: return
        showSelected(v, tone)
        CM.mCache?.setPusMsgRingtone(gid, tone.toString())
        // Releasing the old player first stops an earlier preview and frees it before the new one
        // starts.
        player?.release()
        player = MediaPlayer.create(activity, toneSounds[tone - 1])
        player?.start()
    }

    override fun onResume() {
        super.onResume()
        (activity as? SettingsActivity)?.setOnFragmentBackListener(this)
        activity?.findViewById<TextView>(R.id.settingsTitle_tv)?.setText(R.string.wdb80DeviceSettingFrag_notification)
    }

    /**
     * Releasing here stops any preview still playing once the page is no longer visible, and the
     * null lets the next selection start fresh.
     */
    override fun onStop() {
        super.onStop()
        player?.release()
        player = null
    }

    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return true
    }
}
