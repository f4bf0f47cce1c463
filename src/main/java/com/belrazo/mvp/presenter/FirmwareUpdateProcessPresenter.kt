package com.belrazo.mvp.presenter

import com.base.mvpbase.common.BaseRxLifePresenter
import com.belrazo.mvp.contract.FirmwareUpdateProcessContract

/**
 * The update progress is driven by the device's own replies, so this presenter sends nothing.
 */
class FirmwareUpdateProcessPresenter : BaseRxLifePresenter<FirmwareUpdateProcessContract.IView>(),
    FirmwareUpdateProcessContract.IPresenter {
}
