/*
 * Fills each history row from a HistoryCloudBean.RowsBean and reuses the recycled view when one is
 * passed in. The host supplies rows with setData and switches select mode with showCheckbox and
 * hideCheckbox. None of these refreshes the list, so the host must notify the adapter afterwards.
 * Share, check and long-press events go back through the onCallBack given at construction. Each
 * row's selected state lives in its flag field, so it survives view reuse.
 */
package com.belrazo.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.base.utils.FGI
import com.belrazo.mvp.mode.HistoryCloudBean
import com.module.wdb80.R
import com.nostra13.universalimageloader.core.ImageLoader
import com.view.jcview.JCVideoPlayer
import com.view.jcview.onCallBack
import java.io.File

/**
 * Rows of the WDB80 event history: day header, time, event name, snapshot or clip, a missed
 * mark, and a checkbox in select mode. A long press asks the host to enter select mode.
 */
class HistoryAdapter(private val activity: Activity, private val screenWidth: Int, private val callBack: onCallBack) : BaseAdapter() {
    private var data: MutableList<HistoryCloudBean.RowsBean> = mutableListOf()
    private var isShowCheck = false

    /**
     * Keeps the caller's list itself, not a copy, so later changes to it show on the next redraw.
     */
    fun setData(list: MutableList<HistoryCloudBean.RowsBean>) {
        data = list
    }

    fun showCheckbox() {
        isShowCheck = true
    }

    fun hideCheckbox() {
        isShowCheck = false
    }

    override fun getCount(): Int = data.size

    override fun getItem(position: Int): Any = data[position]

    override fun getItemId(position: Int): Long = position.toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup?): View {
        val view = convertView ?: LayoutInflater.from(activity).inflate(R.layout.wdb80_frag_history_adaper_item, parent, false)
        val row = data[position]
        // Runs on every bind, before any of the row's day and time fields are read.
        row.updateTime()

        // The day header shows only on the first row of each day.
        val dayTv = view.findViewById<TextView>(R.id.center_tv)
        // Only the previous row is compared, so the header shows once for each run of equal
        // alarmDay values.
        val sameDayAsPrevious = position > 0 && data[position - 1].alarmDay == row.alarmDay
        dayTv.visibility = if (sameDayAsPrevious) View.GONE else View.VISIBLE
        // dateView 1 and 2 pick the today and yesterday strings; any other value shows alarmDay as
        // text.
        dayTv.text = when (row.dateView) {
            1 -> activity.getString(R.string.wdb80FragHome_historyItemToday)
            2 -> activity.getString(R.string.wdb80FragHome_historyItemYesterday)
            else -> row.alarmDay
        }
        view.findViewById<TextView>(R.id.pushmsgTime_tv).text = row.alarmTime
        // An empty or null itemName falls back to thingName, then to an empty string.
        view.findViewById<TextView>(R.id.pushmsgName_tv).text = row.itemName.takeUnless { it.isNullOrEmpty() } ?: row.thingName ?: ""

        // A ring (not the "15"/"16" alarms) that nobody answered is marked missed.
        val isMissed = row.is_answer == 0 && row.itemEvent != "15" && row.itemEvent != "16"
        view.findViewById<ImageView>(R.id.missed_iv).visibility = if (isMissed) View.VISIBLE else View.GONE

        val picture = view.findViewById<ImageView>(R.id.video_iv)
        val player = view.findViewById<JCVideoPlayer>(R.id.videoplayer)
        // The media area is 16:9 of the screen width: 1080 px gives 1080 * 9 / 16 = 607 px after
        // integer division.
        picture.layoutParams?.let {
            it.height = screenWidth * 9 / 16
            picture.layoutParams = it
        }
        // A clip takes precedence over a snapshot, and only one of player and picture is visible.
        if (!row.videoUrl.isNullOrEmpty()) {
            player.visibility = View.VISIBLE
            picture.visibility = View.GONE
            player.setUp(row.videoUrl!!)
        } else {
            player.visibility = View.GONE
            picture.visibility = View.VISIBLE
            if (!row.imgUrl.isNullOrEmpty()) {
                ImageLoader.getInstance().displayImage(row.imgUrl, picture)
            }
        }

        // Sharing uses the clip saved as DB30_<yyyyMMdd_HHmmss>.mp4.
        view.findViewById<ImageView>(R.id.open_iv).setOnClickListener {
            val localPath = FGI.SD_SAVE_PATH + File.separator + "DB30_" + row.cloudDay + ".mp4"
            // A row with no videoUrl passes an empty URL with the same local path.
            callBack.onShareVideo(row.videoUrl ?: "", localPath)
        }

        val checkBox = view.findViewById<CheckBox>(R.id.cb_alarm_video_item)
        // The old listener is removed first, so setting isChecked for this row does not fire the
        // listener left by the row the view showed before.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.visibility = if (isShowCheck) View.VISIBLE else View.GONE
        checkBox.isChecked = row.flag
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            row.flag = isChecked
            // Checking a row calls onSelectAll and unchecking calls onCancelAllSel, both after
            // flag is stored.
            if (isChecked) callBack.onSelectAll() else callBack.onCancelAllSel()
        }
        view.setOnLongClickListener {
            callBack.onCheckDelItem()
            true
        }
        return view
    }
}
