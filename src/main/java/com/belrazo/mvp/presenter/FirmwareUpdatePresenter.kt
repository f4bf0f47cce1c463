package com.belrazo.mvp.presenter

import com.base.mvpbase.common.BaseRxLifePresenter
import com.belrazo.mvp.contract.FirmwareUpdateContract

/**
 * The update is started by a device command from FirmwareUpdateFragment itself.
 */
class FirmwareUpdatePresenter : BaseRxLifePresenter<FirmwareUpdateContract.IView>(), FirmwareUpdateContract.IPresenter {
}
