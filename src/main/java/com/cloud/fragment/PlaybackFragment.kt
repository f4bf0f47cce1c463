/*
 * Reads the recording from the arguments in onCreate, then starts its video in onViewCreated once
 * the player is prepared, and takes over the shared action-bar back button. Playback is stopped
 * both when the page stops and when back is pressed, so no video keeps playing off screen.
 */
package com.cloud.fragment

import android.net.Uri
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import android.widget.VideoView
import com.base.interfaces.OnFragmentBackListener
import com.cloud.activity.CloudActivity
import com.cloud.mvp.contract.OnHistoryBackListener
import com.cloud.mvp.mode.HistoryBean
import com.module.cloud.R

/**
 * Plays one cloud recording (argument "ListBean") under the name "thingName". Back asks
 * HistoryFragment, through OnHistoryBackListener, to close this page.
 */
class PlaybackFragment : Fragment(), OnFragmentBackListener {
    /**
     * Set by the host before this page is shown; when it is null, back pops the fragment back
     * stack instead.
     */
    private var onHistoryBackListener: OnHistoryBackListener? = null
    private var item: HistoryBean.ListBean? = null
    private var videoView: VideoView? = null

    fun setOnHistoryBackListener(listener: OnHistoryBackListener) {
        onHistoryBackListener = listener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Null when the argument is absent, which leaves the page without a video.
        item = arguments?.getSerializable("ListBean") as HistoryBean.ListBean?
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cloud_frag_playback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvPlaybackName)?.text = arguments?.getString("thingName")
        videoView = view.findViewById<VideoView>(R.id.vvPlayback)
        val path = item?.video?.videoPath
        // A null or empty path skips the player setup, so the name is shown with no playback.
        if (!path.isNullOrEmpty()) {
            videoView?.setVideoURI(Uri.parse(path))
            // Playback begins only once the VideoView reports the stream as prepared.
            videoView?.setOnPreparedListener { it.start() }
        }
        // The back button belongs to the activity, so it is rebound here to route to this page's
        // onBack.
        activity?.findViewById<ImageButton>(R.id.actionBack_ibtn)?.setOnClickListener { onBack() }
        // The recordings' edit and calendar buttons act on the hidden list; it shows them again
        // when it comes back.
        activity?.findViewById<ImageButton>(R.id.actionRightLeft_ibtn)?.visibility = View.GONE
        activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.visibility = View.GONE
    }

    /**
     * Registered again on each resume, so this page becomes CloudActivity's back listener again
     * after another page has set its own.
     */
    override fun onResume() {
        super.onResume()
        (activity as? CloudActivity)?.setOnFragmentBackListener(this)
    }

    override fun onStop() {
        super.onStop()
        videoView?.stopPlayback()
    }

    override fun onBack(): Boolean {
        // Stopped before leaving, whichever of the two ways back takes.
        videoView?.stopPlayback()
        if (onHistoryBackListener != null) {
            onHistoryBackListener?.onBackPlayBackFragment()
        } else {
            activity?.supportFragmentManager?.popBackStack()
        }
        // Always returns true, on both branches.
        return true
    }
}
