/*
 * Gson fills these classes from the flowPageList reply. HistoryPresenter replaces a null list with
 * an empty one before passing the bean to the view.
 */
package com.cloud.mvp.mode

import java.io.Serializable

/**
 * Reply of /alerm/flowPageList: one page of a device's cloud events.
 */
class HistoryBean {

    var status: Int = 0
    var msg: String? = null
    var list: MutableList<ListBean>? = null

    /**
     * Serializable so PlaybackFragment can read one item from its arguments under "ListBean".
     */
    class ListBean : Serializable {
        var id: Int = 0
        var selected: Boolean = false
        var isVideo: Int = 0
        /**
         * HistoryPresenter asks for bookmarked events with the value 1.
         */
        var isBookmark: Int = 0
        var video: VideoBean? = null
        var comments_count: Int = 0
        /** seconds */
        var timeStamp: String? = null
        var deviceID: String? = null
        /** suffix to "GMT", e.g. "+08:00" */
        var timeZone: String? = null
        var dst: String? = null
        var thingName: String? = null
        var itemEvent: String? = null

        class VideoBean : Serializable {
            var imgPath: String? = null
            /**
             * PlaybackFragment plays this path and skips playback when it is null or empty.
             */
            var videoPath: String? = null
        }
    }
}
