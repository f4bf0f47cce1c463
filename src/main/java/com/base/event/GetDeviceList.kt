/*
 * Holder for a context, email and password, each nullable and mutable.
 */
package com.base.event

import android.content.Context

class GetDeviceList(var mContext: Context?, var memail: String?, var mpwd: String?)
