package com.belrazo.mvp.contract

import com.base.database.Account

/**
 * Row actions of the device list.
 */
interface onCallBack {
  fun onDelDevice(gid: String, account: Account)

  fun onCheckItem(gid: String)
}
