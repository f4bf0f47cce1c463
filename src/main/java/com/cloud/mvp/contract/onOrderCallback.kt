package com.cloud.mvp.contract

/**
 * Callback the order list adapter keeps for its host.
 */
interface onOrderCallback {
}
