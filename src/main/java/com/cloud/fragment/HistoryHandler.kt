package com.cloud.fragment

import android.os.Handler
import android.os.Looper

/**
 * Main-thread handler of HistoryFragment; it runs the delayed paging tasks.
 */
class HistoryHandler : Handler(Looper.getMainLooper())
