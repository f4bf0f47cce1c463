/*
 * Shows and changes the chime tone of the current WDB80, whose gid is read from CM.mCache when the
 * view is built. Three parallel arrays map index i to tone i + 1: the row clicked, the check mark
 * shown and the raw sound played. A selection updates the marks, the playback and the memory cache
 * at once. When a gid exists, it then posts a SendMessage through the event bus after a short
 * delay. The MediaPlayer is released whenever a new tone starts and on stop.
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
import com.base.event.SendMessage
import com.base.interfaces.OnFragmentBackListener
import com.base.utils.EventBusFactory
import com.belrazo.activity.SettingsActivity
import com.module.wdb80.R
import org.json.JSONObject

/**
 * Chooses the tone (1 to 5) the indoor chime plays. A tap plays the tone on the phone, marks it,
 * keeps it under gid + "chime_tone" and sends it to the doorbell.
 */
class ChimeSettingFragment : Fragment(), OnFragmentBackListener {
    private val toneRows = intArrayOf(R.id.chimeTone01_rl, R.id.chimeTone02_rl, R.id.chimeTone03_rl, R.id.chimeTone04_rl, R.id.chimeTone05_rl)
    private val toneMarks = intArrayOf(R.id.chimeTone01_iv, R.id.chimeTone02_iv, R.id.chimeTone03_iv, R.id.chimeTone04_iv, R.id.chimeTone05_iv)
    private val toneSounds = intArrayOf(R.raw.chimetone01, R.raw.chimetone02, R.raw.chimetone03, R.raw.chimetone04, R.raw.chimetone05)
    private var player: MediaPlayer? = null
    private var gid: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.wdb80_frag_device_setting_chime, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        gid = CM.mCache?.dB30Gid
        // A tone that was never stored, or a stored value that is not a number, shows as tone 1.
        val current = CM.mMemoryCache?.get(gid + "chime_tone")?.toIntOrNull() ?: 1
        showSelected(view, current)
        for (i in toneRows.indices) {
            view.findViewById<View>(toneRows[i])?.setOnClickListener { selectTone(i + 1) }
        }
        // the title bar's back belongs to the activity: this page takes it over, as the About page does
        activity?.findViewById<View>(R.id.settingsBack_rl)?.setOnClickListener { onBack() }
    }

    private fun showSelected(view: View, tone: Int) {
        for (i in toneMarks.indices) {
            // INVISIBLE keeps each mark's space in the layout, so rows do not shift when the
            // selection moves.
            view.findViewById<ImageView>(toneMarks[i])?.visibility = if (i + 1 == tone) View.VISIBLE else View.INVISIBLE
        }
    }

    private fun selectTone(tone: Int) {
        // After the view is destroyed, a late click does nothing.
        val v = view ?: return
        showSelected(v, tone)
        playTone(tone)
        // Stored even when gid is empty, but sent to the doorbell only when it is not.
        CM.mMemoryCache?.set(gid + "chime_tone", tone.toString())
        val deviceId = gid
        if (deviceId.isNullOrEmpty()) {
            return
        }
        // For tone 3 the body is
        // {"message":{"subject":"video","request":{"action":"chime_tone","tone":3}}}.
        val request = JSONObject()
        request.put("action", "chime_tone")
        request.put("tone", tone)
        val message = JSONObject()
        message.put("subject", "video")
        message.put("request", request)
        val json = JSONObject()
        json.put("message", message)
        EventBusFactory.getInstance().postDelayed(SendMessage(deviceId, json.toString()), 100L)
    }

    private fun playTone(tone: Int) {
        releasePlayer()
        // tone must be 1 to 5 here, because toneSounds[tone - 1] throws outside that range.
        // MediaPlayer.create returns null on failure, hence the safe call.
        player = MediaPlayer.create(activity, toneSounds[tone - 1])
        player?.start()
    }

    private fun releasePlayer() {
        player?.release()
        player = null
    }

    override fun onResume() {
        super.onResume()
        (activity as? SettingsActivity)?.setOnFragmentBackListener(this)
        activity?.findViewById<TextView>(R.id.settingsTitle_tv)?.setText(R.string.wdb80DeviceSettingFrag_chimeSettings)
    }

    override fun onStop() {
        super.onStop()
        releasePlayer()
    }

    override fun onBack(): Boolean {
        activity?.supportFragmentManager?.popBackStack()
        return true
    }
}
