package com.cloud.mvp.contract

/**
 * Lets PlaybackFragment ask HistoryFragment to pop it.
 */
interface OnHistoryBackListener {
    fun onBackPlayBackFragment()
}
