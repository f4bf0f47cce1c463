package com.cloud.fragment

import android.widget.ListView
import com.cloud.mvp.mode.HistoryBean
import com.view.pulltorefresh.PullToRefreshBase

/**
 * Paging of HistoryFragment's list: pulling down reloads the newest page of the current tab,
 * pulling up asks for the page after the last shown event (its id is the cursor). The spinner
 * stops after 3 s at the latest.
 */
class HistoryRefreshListener(private val fragment: HistoryFragment) : PullToRefreshBase.OnRefreshListener2<ListView> {

    override fun onPullDownToRefresh(refreshView: PullToRefreshBase<ListView>) {
        if (fragment.isPulltoRefresh) {
            return
        }
        val deviceId = fragment.deviceID ?: return
        fragment.isPulltoRefresh = true
        fragment.isUpRefresh = false
        fragment.presenter.sendGetHistroy(0, 0, 0, deviceId, false, fragment.isBookMark)
        stopLater(refreshView)
    }

    override fun onPullUpToRefresh(refreshView: PullToRefreshBase<ListView>) {
        val deviceId = fragment.deviceID ?: return
        val last = lastShownItem(refreshView.refreshableView)
        if (last != null) {
            fragment.isUpRefresh = true
            fragment.curIndex = if (fragment.isBookMark) {
                refreshView.refreshableView.count
            } else {
                fragment.mAllList?.size ?: 0
            }
            fragment.presenter.sendGetHistroy(last.id.toLong(), 0, 0, deviceId, false, fragment.isBookMark)
        }
        stopLater(refreshView)
    }

    private fun lastShownItem(listView: ListView): HistoryBean.ListBean? {
        val adapter = listView.adapter ?: return null
        for (i in adapter.count - 1 downTo 0) {
            val item = adapter.getItem(i)
            if (item is HistoryBean.ListBean) {
                return item
            }
        }
        return null
    }

    private fun stopLater(refreshView: PullToRefreshBase<ListView>) {
        fragment.handler.postDelayed({
            fragment.isPulltoRefresh = false
            refreshView.onRefreshComplete()
        }, 3000)
    }
}
