/*
 * Moves one doorbell call between a ringing layout and a live layout. onCreate connects and queues
 * a snapshot and the ring timeout on a main-thread Handler. answer cancels the timeout, marks the
 * ring in the cloud, starts video and audio and a seconds clock. hangUp clears every pending
 * message, stops or declines the stream, disconnects and finishes, and isAnswered picks its
 * branch. Bus events update the snapshot and the buffering spinner, and end a ring whose link is
 * lost.
 */
package com.belrazo.activity

import android.app.Activity
import android.content.Intent
import android.opengl.GLSurfaceView
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.AppManager
import com.base.data.CM
import com.base.event.CallSnapEvent
import com.base.event.P2PstatusEvent
import com.base.event.PlayerEvent
import com.base.jninative.NativeAgent
import com.base.utils.EventBusFactory
import com.base.utils.Log
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.module.wdb80.R
import com.selnevik.SystemUtility
import org.json.JSONObject

/**
 * WDB80 call screen. It rings for the doorbell named by the "gid" extra (or the cached DB30Gid),
 * shows its snapshot, and on answer opens live video with two-way audio over the P2P link. The
 * ring ends by itself after RING_TIMEOUT unless answered.
 */
class CallActivity : Activity() {

    companion object {
        private val LOG = Log.log
        private const val SNAPSHOT = 0
        private const val TIME_OUT = 1
        private const val LIVE_TIME = 2
        /**
         * 38 * 1000 = 38000 ms; queued in onCreate and removed by answer, so only an unanswered
         * ring reaches TIME_OUT.
         */
        private const val RING_TIMEOUT = 38 * 1000L
    }

    private var gid: String? = null
    /**
     * Ring time from the launching intent, 0 when absent; answer sends it to the cloud as a
     * string.
     */
    private var timeStamp: Long = 0
    /**
     * Set by answer and cleared by hangUp; it blocks a second answer and picks the teardown path.
     */
    private var isAnswered = false
    private var isTalking = false
    /**
     * True between onResume and onStop; P2P status events outside that window are ignored.
     */
    private var isActyStart = false
    private var liveSeconds = 0
    private var glSurfaceView: GLSurfaceView? = null

    /**
     * Created with the activity on the main thread, so its messages run there and may touch views.
     */
    private val handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            super.handleMessage(msg)
            when (msg.what) {
                SNAPSHOT -> NativeAgent.avSnapshot()
                // isAnswered is checked again here, although answer already removes this message.
                TIME_OUT -> if (!isAnswered) hangUp()
                LIVE_TIME -> {
                    // For 75 seconds this shows 75 / 60 = 1 and 75 % 60 = 15, as 01:15; past 99
                    // minutes the minutes grow beyond two digits.
                    liveSeconds++
                    findViewById<TextView>(R.id.liveTime_tv)?.text =
                        String.format("%02d:%02d", liveSeconds / 60, liveSeconds % 60)
                    // Re-arms itself every second until hangUp or onDestroy clears the queue.
                    sendEmptyMessageDelayed(LIVE_TIME, 1000)
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Keeps the screen on and shows the ring over the lock screen, waking the display.
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON or WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON)
        setContentView(R.layout.wdb80_frag_call)
        // AppManager can later close this screen by class, and it drops it by itself when
        // destroyed.
        AppManager.addActivity(this)
        // Paired with unregister in onDestroy; the onEventMainThread methods receive events in
        // between.
        EventBusFactory.getInstance().register(this)

        // The gid extra names the ringing doorbell; it becomes the current WDB80 for the settings
        // and history screens. Without it the cached one is used.
        val extraGid = intent.getStringExtra("gid")
        if (!extraGid.isNullOrEmpty()) {
            CM.mCache?.setDB30Gid(extraGid)
        }
        // gid is read back from the cache, not from the extra, so if CM.mCache was never set up
        // gid is null even when an extra was given.
        gid = CM.mCache?.dB30Gid
        timeStamp = intent.getLongExtra("timeStamp", 0)
        LOG.e("call gid=$gid timeStamp=$timeStamp")

        findViewById<View>(R.id.call_rl)?.visibility = View.VISIBLE
        findViewById<View>(R.id.live_rl)?.visibility = View.GONE
        findViewById<ImageView>(R.id.callAccept_iv)?.setOnClickListener { answer() }
        findViewById<ImageView>(R.id.callRefuse_iv)?.setOnClickListener { hangUp() }
        findViewById<ImageView>(R.id.liveRefuse_iv)?.setOnClickListener { hangUp() }
        findViewById<ImageView>(R.id.talk_iv)?.setOnClickListener { switchTalk() }
        findViewById<ImageView>(R.id.callMenuSetting_iv)?.setOnClickListener {
            startActivity(Intent(this, SettingsActivity::class.java))
        }

        // The link opens while still ringing; every hangUp path closes it through onDisConnect.
        NativeAgent.getInstance().onConnect(gid, 0)
        handler.sendEmptyMessageDelayed(SNAPSHOT, 1000)
        // Snapshot after 1 s and timeout after 38 s; hangUp removes both if the call ends sooner.
        handler.sendEmptyMessageDelayed(TIME_OUT, RING_TIMEOUT)
    }

    /**
     * Answers the call and starts the live picture and the doorbell's audio.
     */
    private fun answer() {
        // A second tap on accept does nothing.
        if (isAnswered) {
            return
        }
        isAnswered = true
        handler.removeMessages(TIME_OUT)
        // the ring is marked answered in the cloud (its history stops showing it as missed), as
        // DB20CallActivity does
        val read = JSONObject().put("token", CM.mMemoryCache?.get("Cloud_token")).put("device_id", gid)
            .put("itemEvent", "35").put("timeStamp", timeStamp.toString())
        // The reply handler ignores the result and any error, so a failed request does not stop
        // the answer.
        SystemUtility.getCloudSetAlarmInfoUrl().httpPost().jsonBody(read.toString(), Charsets.UTF_8).responseString { _, _, _ -> }
        // 1 accepts the call here; hangUp passes 0 to decline an unanswered one.
        NativeAgent.avAnswer(1)
        findViewById<View>(R.id.call_rl)?.visibility = View.GONE
        findViewById<View>(R.id.live_rl)?.visibility = View.VISIBLE
        // Visible until a PlayerEvent with buffering 0 arrives.
        findViewById<ProgressBar>(R.id.videoBuffing_pBar)?.visibility = View.VISIBLE
        glSurfaceView = findViewById<GLSurfaceView>(R.id.video_glsv)
        // Without the view, video is not bound, but live streaming and audio still start.
        if (glSurfaceView != null) {
            NativeAgent.getInstance().initOneABView(gid, glSurfaceView)
        }
        NativeAgent.avStartLive()
        NativeAgent.getInstance().startPlayer()
        NativeAgent.getInstance().setAudioMute(0)
        liveSeconds = 0
        // The clock starts at 00:00 and first ticks one second later.
        handler.sendEmptyMessageDelayed(LIVE_TIME, 1000)
    }

    /**
     * Toggles the phone's microphone to the doorbell.
     */
    private fun switchTalk() {
        // Talking is possible only during an answered call.
        if (!isAnswered) {
            return
        }
        isTalking = !isTalking
        if (isTalking) {
            NativeAgent.getInstance().onStartAudio()
        } else {
            NativeAgent.getInstance().onStopAudio()
        }
        // The selected state of the button mirrors isTalking.
        findViewById<ImageView>(R.id.talk_iv)?.isSelected = isTalking
    }

    /**
     * Declines a ringing call or ends the live call, then closes the screen.
     */
    private fun hangUp() {
        // Clears snapshot, timeout and clock messages first, so none fires after teardown.
        handler.removeCallbacksAndMessages(null)
        if (isAnswered) {
            // The microphone is stopped before the player and stream are stopped.
            if (isTalking) {
                NativeAgent.getInstance().onStopAudio()
                isTalking = false
            }
            NativeAgent.getInstance().stopPlayer()
            NativeAgent.avStop()
        } else {
            // An unanswered ring is declined instead of stopped.
            NativeAgent.avAnswer(0)
        }
        NativeAgent.getInstance().onDisConnect()
        isAnswered = false
        finish()
    }

    fun onEventMainThread(event: CallSnapEvent) {
        val bmp = event.bmp
        findViewById<ImageView>(R.id.imageView_iv)?.setImageBitmap(bmp)
    }

    fun onEventMainThread(event: P2PstatusEvent) {
        if (!isActyStart || event.gid != gid) {
            return
        }
        // 21 = link lost: a ringing call cannot be answered any more.
        if (event.status == 21 && !isAnswered) {
            // An answered call keeps running on status 21, and every other status is ignored.
            hangUp()
        }
    }

    /**
     * Any nonzero buffering value keeps the spinner visible.
     */
    fun onEventMainThread(event: PlayerEvent) {
        // 0 = playing, 1 = buffering
        findViewById<ProgressBar>(R.id.videoBuffing_pBar)?.visibility =
            if (event.buffering == 0L) View.GONE else View.VISIBLE
    }

    override fun onResume() {
        super.onResume()
        isActyStart = true
    }

    override fun onStop() {
        super.onStop()
        isActyStart = false
    }

    override fun onBackPressed() {
        // Back always tears the call down the same way the hang-up buttons do.
        hangUp()
    }

    override fun onDestroy() {
        // Clears the messages again when the screen is destroyed without hangUp, such as through
        // AppManager.finishActivity, so no tick or timeout touches a dead screen.
        handler.removeCallbacksAndMessages(null)
        EventBusFactory.getInstance().unregister(this)
        super.onDestroy()
    }
}
