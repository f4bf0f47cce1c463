package com.cloud.fragment

import android.content.DialogInterface

/**
 * Cancel button of the delete-recordings dialog: closes it without deleting.
 */
class HistoryDelVideoCancelListener : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        dialog?.dismiss()
    }
}
