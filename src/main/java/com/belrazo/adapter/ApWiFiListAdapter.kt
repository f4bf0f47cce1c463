/*
 * Binds the doorbell's Wi-Fi scan results into list rows, finding each row's views by id on every
 * bind. A row with no ssid, and the last row whatever it holds, becomes the "other network" entry
 * with no lock or signal icon. Every other row shows its ssid, a lock unless auth_mode is "OPEN",
 * and a signal icon at full or half opacity.
 */
package com.belrazo.adapter

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.base.mvpbase.view.BaseRecyclerViewAdapter
import com.belrazo.mvp.mode.APWiFiBean
import com.module.wdb80.R

/**
 * The networks the doorbell found. The last row (no ssid) is "other network".
 */
class ApWiFiListAdapter(activity: Activity) :
    BaseRecyclerViewAdapter<APWiFiBean.MessageBean.ResponseBean.ScanResultArrayBean, ApWiFiListAdapter.ViewHolder>(activity) {

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.wdb80_frag_apmode_adapter_ap_wifi, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val item = dataList[position]
        val ssid = item?.ssid
        val nameTv = holder.itemView.findViewById<TextView>(R.id.apTextName_tv)
        val lockIv = holder.itemView.findViewById<ImageView>(R.id.apImageLock_iv)
        val signalIv = holder.itemView.findViewById<ImageView>(R.id.apImageWifi_iv)
        // Both icons are hidden here because holders are reused, and a recycled row could
        // otherwise keep a real network's lock.
        if (ssid == null || position == dataList.size - 1) {
            nameTv.setText(R.string.wdb80FragApMode_networkSettingOthers)
            lockIv.visibility = View.GONE
            signalIv.visibility = View.GONE
            return
        }
        nameTv.text = ssid
        // Open networks show no lock.
        lockIv.visibility = if (item.auth_mode == "OPEN") View.GONE else View.VISIBLE
        signalIv.visibility = View.VISIBLE
        // rssi runs from 0 to 100; the icon dims below half strength.
        val rssi = item.rssi?.toIntOrNull() ?: 0
        signalIv.alpha = if (rssi >= 50) 1f else 0.5f
    }
}
