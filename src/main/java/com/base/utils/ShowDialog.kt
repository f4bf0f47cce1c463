/*
 * Shows one full-screen alert dialog with a message and an OK button. The dialog is held in build,
 * so closeAlarm can dismiss it from elsewhere.
 */
package com.base.utils

import android.app.Dialog
import android.content.Context
import android.support.v4.content.ContextCompat
import android.widget.Button
import android.widget.TextView

import com.module.base.R

object ShowDialog {
    private var build: Dialog? = null
    fun showAlarm(context: Context, name: String) {
        // Each call dismisses and replaces the held dialog, so only the latest one stays on
        // screen.
        build?.dismiss()
        // A new Dialog is tied to the caller's context on every call.
        build = Dialog(context, R.style.dialog)
        // Throws if the dialog has no window, before any layout work.
        val window = build?.window ?: throw NullPointerException()
        window.decorView.setPadding(0, 0, 0, 0)
        window.decorView.setBackgroundColor(ContextCompat.getColor(context, R.color.color_a0000000))
        // Fills the screen behind the content with the color_a0000000 backdrop.
        window.setLayout(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT)
        window.setContentView(R.layout.wdb80_dialog_alarm)
        val okBtn = build?.findViewById(R.id.dialogOk_btn)as Button
        val msg_tv = build?.findViewById(R.id.dialog_msg) as TextView
        msg_tv.text = name
        // OK clears the field too, so a later closeAlarm does nothing.
        okBtn.setOnClickListener {
            build?.dismiss()
            build = null
        }
        build?.show()
    }

    fun closeAlarm() {
        // Does nothing when no dialog is held.
        if (null != build) {
            build?.dismiss()
            build = null
        }
    }
}
