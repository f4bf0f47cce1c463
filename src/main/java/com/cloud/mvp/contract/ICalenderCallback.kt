package com.cloud.mvp.contract

/**
 * Range picked in CloudCalender: months 1-based, full years, -1 when a part was not picked.
 */
interface ICalenderCallback {
    fun onPickCallBack(beginDay: Int, endDay: Int, beginMonth: Int, endMonth: Int, beginYear: Int, endYear: Int)
}
