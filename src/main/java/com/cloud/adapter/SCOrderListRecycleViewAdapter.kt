/*
 * Binds order items into rows that show each order as incomplete or completed, with its first
 * plan's name, billing period, quantity and a device label, plus per-row delete and pay actions.
 * onBindViewHolder reads dataList and wires each row's buttons to DeleteDialog and startPayOrder
 * by position. Deleting runs from the confirmation dialog to a loading indicator, then to
 * DeleteOrder, whose asynchronous POST callback closes the indicator and removes the item from
 * dataList before refreshing. Paying packs the order's fields into a Bundle and starts
 * CompleteOrderActivity with it.
 */
package com.cloud.adapter

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.data.CM
import com.base.database.SelnevikManager
import com.base.mvpbase.view.BaseRecyclerViewAdapter
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.SelnevikDialog
import com.base.utils.ToastUtil
import com.cloud.CloudAPIURL
import com.cloud.activity.CompleteOrderActivity
import com.cloud.mvp.contract.onOrderCallback
import com.cloud.mvp.mode.MyOrderListBean
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.module.cloud.R
import org.json.JSONObject

/**
 * dataList and mContext come from BaseRecyclerViewAdapter; an entry of dataList may be null, and
 * binding shows such an entry as a completed row.
 */
class SCOrderListRecycleViewAdapter(ctx: Context) : BaseRecyclerViewAdapter<MyOrderListBean.OrderListBean, SCOrderListRecycleViewAdapter.ViewHolder>(ctx) {
    private var onCallback: onOrderCallback? = null
    private var context: Context = ctx

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(mContext).inflate(R.layout.cloud_frag_order_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        super.onBindViewHolder(holder, position)
        val data = dataList[position]
        val status = data?.status
        // A null item or a null status marks the row completed and returns at once, so no plan
        // text, background visibility or button listeners are set in this bind.
        if (status == null) {
            val llOrderUnfinshed = holder.itemView.findViewById<LinearLayout>(R.id.llOrderUnfinshed)
            llOrderUnfinshed.visibility = View.GONE
            val rlOrderFinshed = holder.itemView.findViewById<RelativeLayout>(R.id.rlOrderFinshed)
            rlOrderFinshed.visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvOrderType).setText(R.string.cloudActivityOrder_completed)
            return
        }
        val planList = data?.planList
        // Only the first plan is read; with a null or empty planList the package and device labels
        // are not set here.
        if (planList != null && planList.size > 0) {
            val plan = planList.get(0)
            var orderPlan_name = plan.plan_name
            var orderPrice_name = plan.price_name
            // A plan whose device_id is null throws a NullPointerException here.
            val device_id = plan.device_id!!
            var orderQuantity = plan.quantity
            val selnevikManager = SelnevikManager.getAccountManager()
            val account = selnevikManager.getAccount(device_id)
            // Yields an empty string both when no account is found and when the account's nickName
            // is null.
            var devices = account?.let {
                account.nickName
            } ?: ""
            // Raw values are mapped to display words; any other price_name is shown unchanged.
            if (orderPrice_name == "yearly" || orderPrice_name == "Free") {
                orderPrice_name = "Annually"
            } else if (orderPrice_name == "monthly") {
                orderPrice_name = "Monthly"
            }
            if (orderPlan_name == "Free") {
                orderPlan_name = "Basic"
            }
            // The same text goes to both package labels; for example plan "Free", price "yearly"
            // and quantity 2 give "Basic Annually x 2".
            holder.itemView.findViewById<TextView>(R.id.tvPackageType).setText(orderPlan_name + " " + orderPrice_name + " x " + orderQuantity)
            holder.itemView.findViewById<TextView>(R.id.tvPackageType1).setText(orderPlan_name + " " + orderPrice_name + " x " + orderQuantity)
            // Fall back to a model name when the device has no nickname
            if (devices.isNullOrEmpty()) {
                // Checks run in order and the first match wins; if none matches, devices stays
                // empty and the label is blank.
                if (FGI.isDB30Device(device_id)) {
                    devices = mContext.resources.getString(R.string.cloudFragCloud_db30_name)
                } else if (FGI.isDB20Device(device_id)) {
                    devices = mContext.resources.getString(R.string.cloudFragCloud_db20_name)
                } else if (FGI.isPt180HDevice(device_id) || FGI.isPt180Device(device_id)) {
                    devices = mContext.resources.getString(R.string.cloudFragCloud_pt180_name)
                }
            }
            holder.itemView.findViewById<TextView>(R.id.tvOrderDevice).setText(devices)
        }
        // Only the status "0" counts as incomplete; any other non-null value is shown as
        // completed.
        if (status == "0") {
            val llOrderUnfinshed = holder.itemView.findViewById<LinearLayout>(R.id.llOrderUnfinshed)
            llOrderUnfinshed.visibility = View.VISIBLE
            // This reads plan_name on the order item, not on its first plan, and replaces the
            // device label set above with the all-devices text.
            if(dataList[position]!!.plan_name=="Premium"){
                holder.itemView.findViewById<TextView>(R.id.tvOrderDevice).setText(R.string.cloudActivityOrder_all_devices)
            }else if(dataList[position]!!.plan_name=="Basic"){
                holder.itemView.findViewById<TextView>(R.id.tvOrderDevice).setText(R.string.cloudActivityOrder_all_devices)
            }
            val rlOrderFinshed = holder.itemView.findViewById<RelativeLayout>(R.id.rlOrderFinshed)
            rlOrderFinshed.visibility = View.GONE
            holder.itemView.findViewById<TextView>(R.id.tvOrderType).setText(R.string.cloudActivityOrder_incomplete)
        } else {
            val llOrderUnfinshed = holder.itemView.findViewById<LinearLayout>(R.id.llOrderUnfinshed)
            llOrderUnfinshed.visibility = View.GONE
            val rlOrderFinshed = holder.itemView.findViewById<RelativeLayout>(R.id.rlOrderFinshed)
            rlOrderFinshed.visibility = View.VISIBLE
            holder.itemView.findViewById<TextView>(R.id.tvOrderType).setText(R.string.cloudActivityOrder_completed)
        }
        // view_bg is visible only on the last row.
        if (position == dataList.size - 1) {
            holder.itemView.findViewById<View>(R.id.view_bg).visibility = View.VISIBLE
        } else {
            holder.itemView.findViewById<View>(R.id.view_bg).visibility = View.GONE
        }
        // Both listeners capture the position passed to this bind.
        holder.itemView.findViewById<Button>(R.id.btnOrderDelete).setOnClickListener {
            DeleteDialog(position)
        }
        holder.itemView.findViewById<Button>(R.id.btnOrderPay).setOnClickListener {
            startPayOrder(position)
        }

    }


    /**
     * Shows a full-screen confirmation that a touch outside does not dismiss; only the Yes button
     * starts the delete request.
     */
    private fun DeleteDialog(position: Int) {
        val dialog = Dialog(mContext, R.style.dialog)
        dialog.show()
        val window = dialog.window!!
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.cloud_dialog_bookmark)
        dialog.setCanceledOnTouchOutside(false)
        dialog.findViewById<TextView>(R.id.tvTitle_tv).visibility = View.VISIBLE
        dialog.findViewById<Button>(R.id.btnCancel).setText(mContext.getString(R.string.cloud_no))
        dialog.findViewById<TextView>(R.id.tv_content).setText(R.string.cloudActivityOrder_delete_incomplete_order)
        dialog.findViewById<Button>(R.id.btnOk).setText(mContext.getString(R.string.cloud_yes))
        dialog.let {
            dialog.findViewById<Button>(R.id.btnCancel).setOnClickListener {
                dialog.dismiss()
            }
            dialog.findViewById<Button>(R.id.btnOk).setOnClickListener {
                // The loading dialog is closed in DeleteOrder when the delete response arrives.
                SelnevikDialog.showUploading.show(10 * 1000)
                DeleteOrder(position)
                dialog.dismiss()
            }
        }
    }

    /**
     * Posts a JSON body holding the token read from CM.mMemoryCache under "Cloud_token" and the
     * item's id as order_ids.
     */
    private fun DeleteOrder(position: Int) {
        val data = dataList!![position]
        val keyToken = CM.mMemoryCache?.get("Cloud_token")
        val jsonObject = JSONObject()
        jsonObject.put("token", keyToken)
        jsonObject.put("order_ids", data!!.id)
        val postUrl=CloudAPIURL.cloud_orderAppDel_URL
        // The request is asynchronous, so this method returns before the row is removed.
        postUrl.httpPost()
                .jsonBody(jsonObject.toString(), Charsets.UTF_8)
                .responseString { _, _, result ->
                    val (p, error) = result
                    // Closed before the branch, so the loading indicator ends on success and on
                    // failure alike.
                    SelnevikDialog.showUploading.close()
                    // Success needs no transport error and a response body that contains "200"
                    // anywhere in its text.
                    if (error == null && p.toString().contains("200")) {
                        // Removes the order that was sent for deletion.
                        dataList.remove(data)
                        // Removal is by the captured item rather than by index, so the order sent
                        // for deletion is the one removed even if positions have shifted.
                        this.notifyDataSetChanged()
                    } else {
                        ToastUtil.showToast(mContext, R.string.itemevent_fail)
                    }
                }
    }

    /**
     * Collects the order's device ids and display fields into a Bundle and opens
     * CompleteOrderActivity with them.
     */
    private fun startPayOrder(position: Int) {
        val device_ids = ArrayList<String>()
        val data = dataList!![position]
        // Splits device_ids on commas and drops trailing empty entries, so "A,B," gives [A, B]; a
        // null device_ids throws a NullPointerException.
        val split = data?.device_ids!!.split(Regex(",")).dropLastWhile { it.isEmpty() }.toTypedArray()
        for (a in split) {
            device_ids.add(a)
        }
        // The first id of the comma-separated list is used for the account lookup and the device
        // type checks.
        val deviceId = split.firstOrNull() ?: dataList!![position]?.device_ids!!
        val selnevikManager = SelnevikManager.getAccountManager()
        val account = selnevikManager.getAccount(deviceId)
        var devices = account?.let {
            account.nickName
        } ?: ""
        // Uses the same nickname-then-model-name fallback as onBindViewHolder, applied to the
        // first device id.
        if (devices.isNullOrEmpty()) {
            if (FGI.isDB30Device(deviceId)) {
                devices = mContext.resources.getString(R.string.cloudFragCloud_db30_name)
            } else if (FGI.isDB20Device(deviceId)) {
                devices = mContext.resources.getString(R.string.cloudFragCloud_db20_name)
            } else if (FGI.isPt180HDevice(deviceId) || FGI.isPt180Device(deviceId)) {
                devices = mContext.resources.getString(R.string.cloudFragCloud_pt180_name)
            }
        }
        val bundle = Bundle()
        bundle.putSerializable("OrderListBean", dataList!![position])
        // toString on a null plan_id or price_id yields the text "null", which is what gets
        // stored.
        bundle.putString("plan_id", dataList!![position]?.plan_id.toString() + "")
        bundle.putString("price_id", dataList!![position]?.planList?.firstOrNull()?.price_id.toString() + "")
        // Both "price" and "amount" carry the order's amount.
        bundle.putString("price", dataList!![position]!!.amount)
        bundle.putString("amount", dataList!![position]!!.amount)
        // Quantity comes from the first plan only, and is the text "null" when there is no plan.
        bundle.putString("quantity", dataList!![position]!!.planList?.firstOrNull()?.quantity.toString() + "")
        bundle.putStringArrayList("device_ids", device_ids)
        bundle.putString("nickName", devices)
        bundle.putString("id", dataList!![position]!!.id)
        bundle.putString("createTime", dataList!![position]!!.create_time)
        // Launches with the context passed to the constructor.
        val intent = Intent(context, CompleteOrderActivity::class.java)
        intent.putExtras(bundle)
        context.startActivity(intent)
    }

    /**
     * Stores the callback in onCallback, replacing any callback set earlier.
     */
    fun setOnCallBack(onCallback: onOrderCallback) {
        this.onCallback = onCallback
    }

    companion object {
        private val LOG = Log.log
    }


}
