package com.login.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.belrazo.mvp.mode.HistoryCloudBean
import java.io.IOException
import java.util.ArrayList

/**
 * WDB80 home screen: the device's cloud event history and its deletion.
 */
interface HomeContract {

    interface IView : IViewContract {
        fun onError(errorMsg: String?)

        @Throws(IOException::class)
        fun onSuccess()

        fun onListSuccess(data: HistoryCloudBean?)

        fun onDelAlarmSuccess()
    }

    interface IPresenter : IPresenterContract {
        /**
         * One page of 10 events of the device, newest first, below row id cursor (0 = first
         * page); start and end (seconds) bound the time only when isCheckTime.
         */
        fun sendGetHistroy(cursor: Long, start: Long, end: Long, gid: String?, isCheckTime: Boolean)

        fun delCloudAlarm(alarmIds: ArrayList<Int>)
    }
}
