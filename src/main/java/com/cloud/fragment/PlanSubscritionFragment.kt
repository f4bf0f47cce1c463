package com.cloud.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView
import com.base.interfaces.OnFragmentBackListener
import com.cloud.activity.CloudActivity
import com.cloud.activity.PurchaseActivity
import com.module.cloud.R

/**
 * Plan chooser: shows the device's current plan ("devicePlan") and opens PurchaseActivity for the
 * Basic or the Premium plan. Leaving it reports "isplansub" to the target fragment (request -1).
 * Opened with "autoPay" it is CloudActivity's first page, so back closes the activity.
 */
class PlanSubscritionFragment : Fragment(), OnFragmentBackListener {
    private var devicePlan: String? = null
    private var isClickPremium = false
    private var isAutoPay = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val args = arguments
        devicePlan = args?.getString("devicePlan")
        isClickPremium = args?.getBoolean("isclickpremium", false) ?: false
        isAutoPay = args?.getString("autoPay") == "autoPay"
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cloud_frag_plan_subscrition, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.findViewById<TextView>(R.id.tvPlanCurrent)?.text = devicePlan ?: ""
        view.findViewById<View>(R.id.rlPlanBasic)?.setOnClickListener { openPurchase(false) }
        view.findViewById<View>(R.id.rlPlanPremium)?.setOnClickListener { openPurchase(true) }
        activity?.findViewById<ImageButton>(R.id.actionBack_ibtn)?.setOnClickListener { onBack() }
    }

    /**
     * Premium opens PurchaseActivity on the Premium page alone when the user came from a premium
     * entry; otherwise both pages are shown.
     */
    private fun openPurchase(isPremium: Boolean) {
        val act = activity ?: return
        val intent = Intent(act, PurchaseActivity::class.java)
        intent.putExtra("plantype", isPremium)
        intent.putExtra("ispurchase", true)
        intent.putExtra("isclickpremium", isPremium && isClickPremium)
        startActivity(intent)
    }

    override fun onResume() {
        super.onResume()
        (activity as? CloudActivity)?.setOnFragmentBackListener(this)
        activity?.findViewById<TextView>(R.id.actionTitleName_tv)?.setText(R.string.label_cloud_activity_purchase)
        activity?.findViewById<ImageButton>(R.id.actionRightLeft_ibtn)?.visibility = View.GONE
        activity?.findViewById<ImageButton>(R.id.actionRightRight_ibtn)?.visibility = View.GONE
    }

    override fun onBack(): Boolean {
        val target = targetFragment
        if (target != null) {
            val intent = Intent()
            intent.putExtra("isplansub", true)
            target.onActivityResult(targetRequestCode, -1, intent)
        }
        if (isAutoPay) {
            activity?.finish()
        } else {
            activity?.supportFragmentManager?.popBackStack()
        }
        return true
    }
}
