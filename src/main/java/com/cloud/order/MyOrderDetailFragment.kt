/*
 * Shows the details of one subscription order and lets the user pay it, delete it, or toggle its
 * auto-renewal. onCreate reads the serialized order from the arguments. initView sets the host
 * toolbar and calls initRes, which fills the status, amount, plan type, device name, order number
 * and time, and wires the buttons and the renewal switch. The fields orderListBean, planListBean,
 * auto_pay and amount are filled before the listeners and dialogs read them; planListBean is set
 * only when the order has at least one plan. The contract callbacks onOrderUrl and onDeleteOrder
 * show a payment page or leave the screen.
 */
package com.cloud.order

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.base.database.SelnevikManager
import com.base.utils.DateUtils
import com.base.utils.FGI
import com.base.utils.Log
import com.base.utils.SelnevikDialog
import com.cloud.activity.CloudActivity
import com.cloud.activity.CompleteOrderActivity
import com.cloud.mvp.contract.MyOrderDetailContract
import com.cloud.mvp.mode.MyOrderListBean
import com.cloud.mvp.presenter.MyOrderDetailPresenter
import com.module.cloud.R
import com.view.SwitchButton

// ✅ 订阅订单详情
class MyOrderDetailFragment : MyOrderMvpBaseFragment<MyOrderDetailContract.IPresenter>(), MyOrderDetailContract.IView {

    /**
     * Read from the "OrderListBean" argument in onCreate; the same key is used when startPayOrder
     * forwards the order to CompleteOrderActivity.
     */
    var orderListBean: MyOrderListBean.OrderListBean? = null
    /**
     * First entry of the order's planList, set in initRes only when that list is non-empty; the
     * pay, delete and renewal handlers dereference it with !!.
     */
    var planListBean: MyOrderListBean.OrderListBean.PlanListBean? = null
    /**
     * Stays -1 until initRes copies the order's value; 0 means renewal is off, and the switch
     * listener uses it to decide whether a toggle turns renewal on or off.
     */
    private var auto_pay = -1

    @SuppressLint("SetTextI18n")
    override fun initView() {
        super.initView()

        // The title views belong to the host activity, so each lookup goes through activity and is
        // skipped when the fragment is detached.
        activity?.findViewById<TextView>(R.id.actionLeft_tv)?.text = resources.getString(R.string.cloudActivityOrder_detail)
        activity?.findViewById<TextView>(R.id.actionLeft_tv)?.setTextColor(resources.getColor(R.color.color_FFFFFFFF))
        activity?.findViewById<TextView>(R.id.actionLeft_tv)?.textSize=24f

        initRes()

        activity?.findViewById<ImageButton>(R.id.actionBack_ibtn)?.setOnClickListener {
            onBack()
        }
    }

    override fun registerPresenter(): Class<MyOrderDetailPresenter> = MyOrderDetailPresenter::class.java

    override fun getLayoutId(): Int = R.layout.cloud_frag_myorder_detail
    /**
     * Copied from the order in initRes; the switch listener compares it with "0.00" to send
     * zero-amount orders to CloudActivity instead of the presenter.
     */
    private var amount: String? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val bundle = arguments
        orderListBean= bundle?.getSerializable("OrderListBean") as MyOrderListBean.OrderListBean
    }
    @SuppressLint("SetTextI18n")
    private fun initRes(){
        // Without an order, initRes returns early and the views keep their layout defaults.
        val orderListBean = orderListBean ?: return
        var status = orderListBean?.status
        // A missing status becomes "2", whose branch changes nothing, so the status views keep
        // their defaults.
        if (status==null) status = "2"

        val planList = orderListBean.planList
        when(status){
            "2"->{
            }
            "0"->{
                // Status "0" is an unpaid order: it shows the incomplete label and the processing
                // block.
                requireView().findViewById<TextView>(R.id.tvOrderStatus).setText(R.string.cloudActivityOrder_incomplete_order)
                requireView().findViewById<LinearLayout>(R.id.llOrderProcessing).visibility=View.VISIBLE

            }
            "1"->{
                //支付成功订单
                requireView().findViewById<TextView>(R.id.tvOrderStatus).setText(R.string.cloudActivityOrder_completed_order)
                // Status "1" is a paid order: gray completed icon, processing block hidden,
                // auto-renewal row shown.
                requireView().findViewById<ImageView>(R.id.ivOrderStatus).setImageResource(R.drawable.selnevik_complete_gray)
                requireView().findViewById<LinearLayout>(R.id.llOrderProcessing).visibility=View.GONE
                requireView().findViewById<RelativeLayout>(R.id.autorenewal_rl).visibility=View.VISIBLE


            }
        }

        // Only the first plan is displayed, and only when at least one exists.
        if (planList!=null && planList.size>0) {
            planListBean = planList.get(0)
            val plan_name = planListBean!!.plan_name
            var price_name = planListBean!!.price_name
            val device_id = planListBean!!.device_id
            val quantity = planListBean!!.quantity
            auto_pay = orderListBean!!.auto_pay
            amount = orderListBean!!.amount
            // Any auto_pay other than 0 checks the switch. The change listener is attached further
            // down, so this setChecked does not trigger it.
            requireView().findViewById<SwitchButton>(R.id.autorenewalSwitchBtn).setChecked(!(auto_pay == 0))
            val accountManager = SelnevikManager.getAccountManager()
            val account = accountManager.getAccount(device_id!!)
            // Currency symbol follows the language: "zh" or "cn" gives "¥" + amount, any other
            // gives "$" + amount, e.g. amount "9.99" shows "$9.99".
            if (FGI.getLanguage().equals("zh") || FGI.getLanguage().equals("cn")) {
                requireView().findViewById<TextView>(R.id.tvOrderAmount).setText("¥" + orderListBean!!.amount)
            } else {
                requireView().findViewById<TextView>(R.id.tvOrderAmount).setText("$" + orderListBean!!.amount)
            }
            var nickName: String? = ""
            if (account != null) {
                nickName = account.nickName
            }
            // Turns "yearly" and "monthly" into the capitalized words the substring checks below
            // look for; other values pass through unchanged.
            if (price_name == "yearly") {
                price_name = "Annually"
            } else if (price_name == "monthly") {
                price_name = "Monthly"
            }
            // Plan labels are picked by substring, with Premium checked before Basic: plan
            // "premium plan" with price "monthly" becomes "Monthly" and gets the premium monthly
            // label.
            if ((plan_name!!.contains("Premium") || plan_name.contains("premium")) && price_name!!.contains("Monthly")) {
                requireView().findViewById<TextView>(R.id.tvOrderPlayType).setText(R.string.cloudActivityOrder_premium_monthly)
            } else if ((plan_name.contains("Premium") || plan_name.contains("premium")) && price_name!!.contains("Annually")) {
                requireView().findViewById<TextView>(R.id.tvOrderPlayType).setText(R.string.cloudActivityOrder_premium_annually)
            } else if ((plan_name.contains("Basic") || plan_name.contains("basic")) && price_name!!.contains("Monthly")) {
                requireView().findViewById<TextView>(R.id.tvOrderPlayType).setText(R.string.cloudActivityOrder_basicMonthly)
            } else if ((plan_name.contains("Basic") || plan_name.contains("basic")) && price_name!!.contains("Annually")) {
                requireView().findViewById<TextView>(R.id.tvOrderPlayType).setText(R.string.cloudActivityOrder_basic_annually)
            } else if (plan_name == "Free" && price_name == "Free") {
                requireView().findViewById<TextView>(R.id.tvOrderPlayType).setText(R.string.cloudActivityOrder_basic_annually)
                requireView().findViewById<TextView>(R.id.tvPayMethod).setText(R.string.cloud_complimentary)
                if (FGI.getLanguage().equals("zh") || FGI.getLanguage().equals("cn")) {
                    requireView().findViewById<TextView>(R.id.tvOrderAmount).setText("¥118.00")
                } else {
                    requireView().findViewById<TextView>(R.id.tvOrderAmount).setText("$29.99")
                }
            } else {
                // The payment method is written only when no plan rule above matched: 2 shows
                // "PayPal", anything else clears it.
                if (orderListBean!!.payment == 2) {
                    requireView().findViewById<TextView>(R.id.tvPayMethod).setText("PayPal")
                } else {
                    requireView().findViewById<TextView>(R.id.tvPayMethod).setText("")
                }
            }

            // Quantity gets a "×" prefix, e.g. 2 shows "×2".
            requireView().findViewById<TextView>(R.id.tvOrderPlayNumber).setText("×$quantity")
            // Without a nickname, a model name is picked from the device id; if no model check
            // matches, the nickname stays empty or null.
            if (nickName == null || nickName.equals("") || nickName.length == 0) {
                if (FGI.isDB30Device(device_id)) {
                    nickName = resources.getString(R.string.cloudFragCloud_db30_name)
                } else if (FGI.isDB20Device(device_id)) {
                    nickName = resources.getString(R.string.cloudFragCloud_db20_name)
                } else if (FGI.isPt180HDevice(device_id) || FGI.isPt180Device(device_id)) {
                    nickName = resources.getString(R.string.cloudFragCloud_pt180_name)
                }
            }
            // Only an exact, case-sensitive "Premium" shows the all-devices label. The label
            // checks above also accept "premium" as a substring.
            if (planListBean!!.plan_name.equals("Premium")) {
                requireView().findViewById<TextView>(R.id.tvOrderOfDevice).setText(R.string.cloudActivityOrder_all_devices)
            } else {
                requireView().findViewById<TextView>(R.id.tvOrderOfDevice).setText(nickName)
            }
        }
        requireView().findViewById<TextView>(R.id.tvOrderNumber).setText("${orderListBean?.id}")
        // Creation time is formatted to the minute with the pattern yyyy-MM-dd HH:mm.
        requireView().findViewById<TextView>(R.id.tvOrderTime).setText(DateUtils.getFormatedDateTime(orderListBean!!.create_time,"yyyy-MM-dd HH:mm"))

        //继续支付
        requireView().findViewById<Button>(R.id.btnOrderPay).setOnClickListener {
            // Forwards the order to CompleteOrderActivity to finish payment.
            startPayOrder()
        }
        //删除
        requireView().findViewById<Button>(R.id.btnOrderDelete).setOnClickListener {
            // Opens a confirmation dialog before the order is deleted.
            DeleteDialog()
        }
        /**autoRenewal**/
        requireView().findViewById<SwitchButton>(R.id.autorenewalSwitchBtn).setOnCheckedChangeListener { buttonView, isChecked ->
            if (auto_pay == 0) {
                // Renewal off and switched on: a "0.00" order opens CloudActivity with an
                // "autoPay" extra and unchecks the switch again. That unchecking re-enters this
                // listener with isChecked false, where no branch runs. A non-zero amount shows the
                // progress dialog and asks the presenter to set renewal to 1.
                if (isChecked && (amount == "0.00")) {
                    val bundle = Bundle()
                    val intent = Intent(activity, CloudActivity::class.java)
                    bundle.putString("autoPay", "autoPay")
                    intent.putExtras(bundle)
                    startActivity(intent)
                    requireView().findViewById<SwitchButton>(R.id.autorenewalSwitchBtn).setChecked(false)
                }else if (isChecked && !(amount == "0.00")) {
                    SelnevikDialog.showUploading.show()
                    presenter.setAutoRenewal(planListBean?.order_id!!,1)
                }
            } else {
                // Renewal on and switched off: the progress dialog is shown, then
                // cancelAutorenewal replaces it with a confirmation.
                if (!isChecked) {
                    SelnevikDialog.showUploading.show()
                    cancelAutorenewal()
                }
            }
        }

    }

    /**
     * A null url is ignored. Otherwise the web view is shown, the progress dialog closed, and
     * zoom, wide viewport, file access and JavaScript enabled before loading.
     */
    override fun onOrderUrl(url: String?) {
        if (url != null) {
            requireView().findViewById<WebView>(R.id.webview_frag).visibility = View.VISIBLE
            SelnevikDialog.showUploading.close()
            val webSetting = requireView().findViewById<WebView>(R.id.webview_frag).settings
            webSetting.setSupportZoom(true) //可用缩放
            webSetting.setUseWideViewPort(true)
            webSetting.setUseWideViewPort(true)
            webSetting.setLoadWithOverviewMode(true)
            webSetting.setAllowFileAccess(true) // 允许访问文件
            webSetting.setJavaScriptEnabled(true)
            webSetting.loadsImagesAutomatically = true
            webSetting.blockNetworkImage = false
            webSetting.builtInZoomControls = true
            requireView().findViewById<WebView>(R.id.webview_frag).loadUrl(url)
            requireView().findViewById<WebView>(R.id.webview_frag).webViewClient = object : WebViewClient() {
                // Every link is loaded back into the same WebView, and returning true keeps the
                // navigation inside it.
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    view.loadUrl(url)
                    return true
                }
            }
        }
    }
    /***Back***/
    override fun onBack(): Boolean {
        // Leaves the detail screen by popping the host's fragment back stack and reports the back
        // press as handled.
        activity?.supportFragmentManager?.popBackStack()
        return true
    }

    /***cancel autoRenewal***/
    private fun cancelAutorenewal() {
        // Closes the progress dialog opened by the switch listener before the confirmation
        // appears.
        SelnevikDialog.showUploading.close()
        val dialog = Dialog(context, R.style.dialog)
        dialog.show()
        val window: Window? = dialog.window

        // The content is set after show(), so the window exists first.
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window!!.setContentView(R.layout.cloud_dialog_bookmark)

        // Touches outside are ignored, so only the No or Yes button closes the dialog.
        dialog.setCanceledOnTouchOutside(false)

        val btnCancel = dialog.findViewById<View>(R.id.btnCancel) as Button
        val tvContent = dialog.findViewById<View>(R.id.tv_content) as TextView
        val btnOk = dialog.findViewById<View>(R.id.btnOk) as Button

        (dialog.findViewById<View>(R.id.tvTitle_tv) as TextView).visibility = View.VISIBLE
        btnCancel.setText(R.string.cloud_no)
        tvContent.setText(R.string.cloudActivityOrder_cancelAutorenewal)
        btnOk.setText(R.string.cloud_yes)
        btnCancel.setOnClickListener{
             dialog.dismiss()
        }
        btnOk.setOnClickListener{
            // Yes sends the first plan's order id with 0 to turn renewal off.
            presenter.setAutoRenewal(planListBean?.order_id!!,0)
            dialog.dismiss()
        };
    }

    /**
     * Once the order is deleted, the fragment leaves the screen through onBack.
     */
    override fun onDeleteOrder() {
        onBack()
    }

    /**
     * Uses the same dialog layout and flow as cancelAutorenewal, with the delete text and a delete
     * request on Yes.
     */
    private fun DeleteDialog() {
        val dialog = Dialog(context, R.style.dialog)
        dialog.show()

        val window: Window? = dialog.window
        window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        window!!.setContentView(R.layout.cloud_dialog_bookmark)
        dialog.setCanceledOnTouchOutside(false)

        val btnCancel = dialog.findViewById<View>(R.id.btnCancel) as Button
        val tvContent = dialog.findViewById<View>(R.id.tv_content) as TextView
        val btnOk = dialog.findViewById<View>(R.id.btnOk) as Button

        (dialog.findViewById<View>(R.id.tvTitle_tv) as TextView).visibility = View.VISIBLE
        btnCancel.setText(R.string.cloud_no)
        tvContent.setText(R.string.cloudActivityOrder_delete_incomplete_order)
        btnOk.setText(R.string.cloud_yes)
        btnCancel.setOnClickListener {
            dialog.dismiss()
        }
        btnOk.setOnClickListener { //Yes
            // Deletion is keyed by the first plan's order_id, not by the order's own id.
            presenter.DeleteOrder(planListBean?.order_id!!)
            dialog.dismiss()
        }
    }
    /***PayOrder of incomplete Orders***/
    private fun startPayOrder() {
        // device_ids is a comma-separated string, e.g. "A,B" gives the list [A, B]; every piece is
        // passed on, including empty ones.
        val list = ArrayList<String?>()
        val device_ids = orderListBean!!.device_ids
        val split = device_ids!!.split(",")
        for (s in split) list.add( s)
        val accountManager = SelnevikManager.getAccountManager()
        // The account lookup and model checks use the first id of the list.
        val deviceId = split[0]
        val account = accountManager.getAccount(deviceId)
        var nickName: String? = ""
        if (account != null) {
            nickName = account.nickName
        }
        if (nickName == null || nickName.equals("") || nickName.length == 0) {
            if (FGI.isDB30Device(deviceId)) {
                nickName = resources.getString(R.string.cloudFragCloud_db30_name)
            } else if (FGI.isDB20Device(deviceId)) {
                nickName = resources.getString(R.string.cloudFragCloud_db20_name)
            } else if (FGI.isPt180HDevice(deviceId) || FGI.isPt180Device(deviceId)) {
                nickName = resources.getString(R.string.cloudFragCloud_pt180_name)
            }
        }
        // Plan and price ids and the quantity are sent as strings, and the order amount is sent
        // under both "price" and "amount".
        val bundle = Bundle()
        bundle.putString("plan_id", "${planListBean!!.plan_id}")
        bundle.putString("price_id", "${planListBean!!.price_id}")
        bundle.putString("price", orderListBean!!.amount)
        bundle.putString("amount", orderListBean!!.amount)
        bundle.putString("quantity", "${planListBean!!.quantity}")
        bundle.putStringArrayList("device_ids", list)
        bundle.putString("nickName", nickName)
        bundle.putString("id", orderListBean!!.id)
        bundle.putString("createTime", orderListBean!!.create_time)
        // The whole order is serialized again under the same key onCreate reads, so the next
        // screen gets the same object.
        bundle.putSerializable("OrderListBean", orderListBean)
        val intent = Intent(activity, CompleteOrderActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)
    }

    companion object {
         private  val LOG = Log.getLog()
    }
}
