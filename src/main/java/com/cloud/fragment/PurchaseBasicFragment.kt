/*
 * Gives PlanPurchase's shared price and order logic the Basic layout, and passes the constructor
 * flag through as isPurchase.
 */
package com.cloud.fragment

import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.module.cloud.R

/**
 * Basic plan page of PurchaseActivity (page 0).
 */
class PurchaseBasicFragment(private val isPu: Boolean) : PurchasePlanPage() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.cloud_frag_purchase_basic, container, false)
    }

    /**
     * False hides the order button in PurchasePlanPage.onViewCreated.
     */
    override fun isPurchase(): Boolean = isPu
}
