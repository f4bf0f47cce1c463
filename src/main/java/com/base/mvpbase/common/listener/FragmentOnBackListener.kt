package com.base.mvpbase.common.listener

/**
 * A fragment that may consume the activity's back press; true means consumed.
 */
interface FragmentOnBackListener {
    fun onBackPressed(): Boolean
}
