package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.cloud.mvp.mode.PlanListBean

interface PurchaseContract {

    interface IView : IViewContract {
        /**
         * data is the price list of the Premium plan as the server sent it.
         */
        fun onPremiumPiceSuccess(data: String?)

        /**
         * data is the price list of the Basic plan as the server sent it.
         */
        fun onBasicPiceSuccess(data: String?)

        fun onError(errorMsg: String?)

        fun onSuccess()

        fun onSuccess(data: PlanListBean?)
    }

    interface IPresenter : IPresenterContract {
        /**
         * Loads the plan list, then the prices of the Basic and/or Premium plan.
         */
        fun onGetPlanList(isBasic: Boolean, isPremium: Boolean)
    }
}
