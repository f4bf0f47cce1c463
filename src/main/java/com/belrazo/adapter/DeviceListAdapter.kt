/*
 * Binds a list of Account rows for a swipeable device list, filling in each row's name and share
 * icon and wiring its click actions. The owner supplies a shared list of opened SwipeLayout rows
 * through setOpenedItems, and selecting a row closes and empties that list before acting. Deletion
 * and selection are reported to the onCallBack given at construction; selection first records the
 * device's gid in CM.mCache and the account manager.
 */
package com.belrazo.adapter

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.base.data.CM
import com.base.database.Account
import com.base.database.SelnevikManager
import com.base.mvpbase.view.BaseRecyclerViewAdapter
import com.base.utils.Log
import com.module.wdb80.R
import com.view.SwipeLayout
import com.belrazo.mvp.contract.onCallBack
import java.util.ArrayList

class DeviceListAdapter(ctx: Context, onBack: onCallBack) :
    BaseRecyclerViewAdapter<Account, DeviceListAdapter.ViewHolder>(ctx) {
    companion object {
        private val LOG = Log.log
    }

    /**
     * Shared with the caller, which fills it with rows that are swiped open; the adapter only
     * closes entries and clears the list.
     */
    private var openedItems: ArrayList<SwipeLayout>? = null
    var onBack = onBack

    /**
     * 设置item左滑展开对象列表
     */
    fun setOpenedItems(openedItems: ArrayList<SwipeLayout>) {
        this.openedItems = openedItems
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        //加载item的布局，生成ViewHolder对象返回
        val view = LayoutInflater.from(mContext).inflate(R.layout.wdb80_frag_devices_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        //将数据和item渲染
        super.onBindViewHolder(holder, position)
        // Expects dataList to be set and to hold a non-null account at every bound position;
        // otherwise the !! throws.
        val account = dataList!![position]!!
        val nickName = account.nickName
        holder.itemView.findViewById<TextView>(R.id.device_name_tv).setText(nickName)
        val gid = account.gid
        // A null or empty nickname falls back to the default device-name string.
        if (null == nickName || nickName.isEmpty()) {
            holder.itemView.findViewById<TextView>(R.id.device_name_tv).setText(R.string.wdb80DeviceSettingFrag_defaultDeviceName)
        }

        val tvAccessoryIfLiner = holder.itemView.findViewById<LinearLayout>(R.id.tv_accessory_if_liner)
        tvAccessoryIfLiner!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                for (i in 0..openedItems!!.size - 1) {
                    openedItems!![i].close(true)
                }

                if (openedItems != null) {
                    openedItems!!.clear()
                }
            }

        })

        // Auth 0 hides the share icon and any other value shows it; both branches set visibility
        // because a recycled row keeps its last state.
        if (account.auth == 0) {
            holder.itemView.findViewById<ImageView>(R.id.device_share)!!.visibility = View.GONE
        } else {
            holder.itemView.findViewById<ImageView>(R.id.device_share)!!.visibility = View.VISIBLE
        }


        holder.itemView.findViewById<LinearLayout>(R.id.del_ll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Hands the gid and account to the callback, then redraws every row; the adapter
                // itself removes nothing from dataList here.
                onBack.onDelDevice(gid!!, dataList!![position]!!)
                notifyDataSetChanged()
            }
        })

        holder.itemView.findViewById<LinearLayout>(R.id.tv_accessory_if_liner)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View) {
                    // Every opened swipe row is closed with animation and forgotten before the
                    // selection is recorded.
                    openedItems?.forEach { it.close(true) }
                    openedItems?.clear()
                    val mCache = CM.mCache
                    if (null != mCache) {
                        // The gid is cached and the account registered with the manager before
                        // onCheckItem runs, so both are in place when the callback reacts.
                        mCache.gid = gid!!
                    }
                    val manager = SelnevikManager.getAccountManager()
                    manager.setAccount(gid!!, dataList!![position]!!)
                    onBack.onCheckItem(gid!!)
                }
            })
    }



    /**
     * Holds no view fields; each bind looks up its views with findViewById on itemView.
     */
    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {

    }


}
