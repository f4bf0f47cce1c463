/*
 * Event holding a captured Bitmap, exposed read-only as bmp.
 */
package com.base.event

import android.graphics.Bitmap

class CallSnapEvent(val bmp: Bitmap)
