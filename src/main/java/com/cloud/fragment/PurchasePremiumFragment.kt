package com.cloud.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.module.cloud.R

/**
 * Premium plan page of PurchaseActivity. planType is true when the user entered from a premium
 * choice.
 */
class PurchasePremiumFragment(private val planType: Boolean, private val isPu: Boolean) : PurchasePlanPage() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cloud_frag_purchase_premium, container, false)
    }

    override fun isPurchase(): Boolean = isPu
}
