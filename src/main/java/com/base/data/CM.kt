/*
 * initCacheManager always builds a new Cache, while initCache builds one only when none exists and
 * returns it. The MemoryCache field always refers to the same process-wide instance.
 */
package com.base.data

import android.content.Context
import com.base.jninative.MemoryCache

/**
 * Holds the one Cache (SharedPreferences "CACHE") and the process-wide MemoryCache.
 */
class CM {
    companion object {
        var mCache: Cache? = null
        var mMemoryCache: MemoryCache? = MemoryCache.getInstance()

        fun initCacheManager(ctx: Context) {
            mCache = Cache(ctx)
            mMemoryCache = MemoryCache.getInstance()
        }

        fun initCache(ctx: Context): Cache {
            if (mCache == null) {
                mCache = Cache(ctx)
            }
            return mCache!!
        }
    }
}
