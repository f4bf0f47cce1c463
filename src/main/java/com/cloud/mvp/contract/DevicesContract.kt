/*
 * Pairs the device list screen with its presenter: one request, answered by either a list or an
 * error message.
 */
package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.cloud.mvp.mode.CloudDeviceListBean

interface DevicesContract {

    interface IView : IViewContract {
        fun onDeviceListSuccess(data: CloudDeviceListBean?)

        fun onError(errorMsg: String?)
    }

    interface IPresenter : IPresenterContract {
        fun getCloudDeviceList()
    }
}
