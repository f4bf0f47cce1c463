/*
 * Binds a device's cloud events to list rows and sends bookmark changes to the server. The
 * fragment supplies the list through setData and switches bookmark-tab mode and checkbox
 * visibility through the setters, none of which refresh the list by themselves. getView fills each
 * row: the time comes from formatTime, the snapshot from ImageLoader, and there is a play icon, a
 * star and a checkbox. A star click either asks the callback to offer a plan or calls setBookmark,
 * which posts the change and updates the row on the UI thread. Checkbox state is stored in each
 * item's selected field, and every change is reported to the callback.
 */
package com.cloud.adapter

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.base.data.CM
import com.cloud.CloudAPIURL
import com.cloud.mvp.contract.HistoryContract
import com.cloud.mvp.mode.HistoryBean
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.module.cloud.R
import com.nostra13.universalimageloader.core.ImageLoader
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Rows of a device's cloud events: snapshot, time, name, bookmark star and, in edit mode, a
 * checkbox. Bookmarking needs a paid plan (or plan type 5); on the free plan the star sends the
 * user to the plan subscription instead.
 */
class HistoryAdapter(
    private val activity: Activity,
    private val auth: String,
    private val devicePlan: String,
    private val planType: Int,
    private val callback: HistoryContract.IView
) : BaseAdapter() {
    /**
     * setData stores the given list itself, so removals in setBookmark also change the caller's
     * list.
     */
    private var data: MutableList<HistoryBean.ListBean> = mutableListOf()
    /**
     * True on the bookmark tab, where un-bookmarking an event removes its row.
     */
    private var isBookMark = false
    /**
     * Read on the next getView, so the caller must call notifyDataSetChanged after toggling it.
     */
    private var isShowCheck = false

    fun setData(list: MutableList<HistoryBean.ListBean>?) {
        // A null list becomes empty, so getCount returns 0.
        data = list ?: mutableListOf()
    }

    fun setBookMark(isBookMark: Boolean) {
        this.isBookMark = isBookMark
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
        // A recycled row may still show another event, so every view in it is set again below.
        val view = convertView ?: LayoutInflater.from(activity).inflate(R.layout.cloud_frag_history_item, parent, false)
        val item = data[position]
        view.findViewById<TextView>(R.id.tvHistoryTime).text = formatTime(item)
        view.findViewById<TextView>(R.id.tvHistoryName).text = item.thingName ?: ""
        val img = view.findViewById<ImageView>(R.id.ivHistoryImg)
        val imgPath = item.video?.imgPath
        if (!imgPath.isNullOrEmpty()) {
            ImageLoader.getInstance().displayImage(imgPath, img)
        } else {
            // The image is cleared so a recycled row does not keep the previous event's snapshot.
            img.setImageDrawable(null)
        }
        view.findViewById<ImageView>(R.id.ivHistoryPlay).visibility =
            if (item.video?.videoPath.isNullOrEmpty()) View.GONE else View.VISIBLE

        val star = view.findViewById<ImageView>(R.id.ivHistoryBookmark)
        // Only isBookmark == 1 counts as bookmarked; any other value shows an unselected star.
        star.isSelected = item.isBookmark == 1
        star.setOnClickListener {
            // Only the "Free" plan with a planType other than 5 is redirected. Otherwise the value
            // toggles, for example from 1 to 0.
            if (devicePlan == "Free" && planType != 5) {
                callback.onBookMarkCallBack()
            } else {
                setBookmark(item, if (item.isBookmark == 1) 0 else 1)
            }
        }

        val checkBox = view.findViewById<CheckBox>(R.id.cbHistorySelect)
        // The old listener is removed first, so setting isChecked for this item does not fire the
        // callback or change the item previously bound to the row.
        checkBox.setOnCheckedChangeListener(null)
        checkBox.visibility = if (isShowCheck) View.VISIBLE else View.GONE
        checkBox.isChecked = item.selected
        checkBox.setOnCheckedChangeListener { _, isChecked ->
            item.selected = isChecked
            if (isChecked) callback.onSelectAll() else callback.onCancelAllSel()
        }
        return view
    }

    /**
     * Event time in the event's own zone, one hour later when dst is "1".
     */
    private fun formatTime(item: HistoryBean.ListBean): String {
        // timeStamp is in seconds; a missing or non-numeric value gives an empty time.
        var seconds = item.timeStamp?.toLongOrNull() ?: return ""
        if ("1" == item.dst) {
            // For example, 1700000000 with dst "1" becomes 1700003600.
            seconds += 3600
        }
        val format = SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.US)
        // The zone id is "GMT" plus the event's offset, so "+8" gives "GMT+8" and a null offset
        // gives plain "GMT".
        format.timeZone = TimeZone.getTimeZone("GMT" + (item.timeZone ?: ""))
        // The seconds are multiplied by 1000 because Date takes milliseconds.
        return format.format(Date(seconds * 1000))
    }

    /**
     * POST /alerm/video/bookmark; the row changes once the server accepts. On the bookmark tab an
     * un-bookmarked event leaves the list.
     */
    private fun setBookmark(item: HistoryBean.ListBean, value: Int) {
        val obj = JSONObject()
        obj.put("token", CM.mMemoryCache?.get("Cloud_token"))
        obj.put("alarm_id", item.id)
        obj.put("isBookmark", value)
        CloudAPIURL.cloud_alermBookmark_URL.httpPost()
            .jsonBody(obj.toString(), Charsets.UTF_8)
            .responseString { _, _, result ->
                val (body, err) = result
                // Only status 200 counts as accepted. On any failure the row silently stays as it
                // was.
                if (err == null && body != null && JSONObject(body).optInt("status") == 200) {
                    activity.runOnUiThread {
                        // The item is changed on the UI thread, before the list is redrawn.
                        item.isBookmark = value
                        if (isBookMark && value == 0) {
                            data.remove(item)
                        }
                        notifyDataSetChanged()
                    }
                }
            }
    }
}
