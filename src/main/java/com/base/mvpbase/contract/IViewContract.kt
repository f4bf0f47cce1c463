package com.base.mvpbase.contract

/**
 * Marker of the view side of a contract (an activity or fragment).
 */
interface IViewContract
