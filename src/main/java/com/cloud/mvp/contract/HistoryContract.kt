package com.cloud.mvp.contract

import com.base.mvpbase.contract.IPresenterContract
import com.base.mvpbase.contract.IViewContract
import com.cloud.mvp.mode.HistoryBean

interface HistoryContract {

    /**
     * Besides the replies, the view takes the row callbacks of com.cloud.adapter.HistoryAdapter.
     */
    interface IView : IViewContract {
        fun onFlowPageSuccess(isBookMark: Boolean, data: HistoryBean?)

        fun onDelAlarmSuccess()

        fun onBookMarkCallBack()

        fun onCancelAllSel()

        fun onSelectAll()
    }

    interface IPresenter : IPresenterContract {
        /**
         * cursor 0 asks for the newest page; start/end (seconds) apply only when isCheckTime.
         */
        fun sendGetHistroy(cursor: Long, start: Long, end: Long, deviceId: String, isCheckTime: Boolean, isBookMark: Boolean)

        fun delCloudAlarm(alarmIds: ArrayList<Int>)
    }
}
