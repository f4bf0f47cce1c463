/*
 * Builds a full-width bottom popup from a layout with three format choices and a cancel row.
 * Construction sets the content, size, focus and a translucent black background, marks the choice
 * that matches formatType, and wires each choice to one CallBack method. setCallBack must be
 * called before a choice is tapped, or the tap only closes the popup.
 */
package com.belrazo.fragment

import android.app.Activity
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import com.module.wdb80.R
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Bottom popup to choose the doorbell's date display format. formatType is the current code
 * ("2" DD/MM/YY, "1" MM/DD/YY, "0" YY/MM/DD), which is shown as selected. A choice reports
 * today's date written in that format, then closes the popup.
 */
class DatePopupWindow(private val activity: Activity, private val formatType: String) : PopupWindow(activity) {

    /**
     * Each method receives today's date already written in its own format.
     */
    interface CallBack {
        fun onDDMMYY(dateStr: String)
        fun onMMDDYY(dateStr: String)
        fun onYYMMDD(dateStr: String)
    }

    private var callBack: CallBack? = null
    private val menuView: View = LayoutInflater.from(activity).inflate(R.layout.wdb80_frag_date_ppwind, null)

    init {
        contentView = menuView
        width = ViewGroup.LayoutParams.MATCH_PARENT
        height = ViewGroup.LayoutParams.WRAP_CONTENT
        isFocusable = true
        // toInt is needed because the literal is a Long above Int.MAX_VALUE; the bits still form
        // an ARGB color.
        setBackgroundDrawable(ColorDrawable(0xb0000000.toInt()))

        val ddmmyy = menuView.findViewById<TextView>(R.id.ddmmyy_tv)
        val mmddyy = menuView.findViewById<TextView>(R.id.mmddyy_tv)
        val yymmdd = menuView.findViewById<TextView>(R.id.yymmdd_tv)
        ddmmyy?.isSelected = formatType == "2"
        mmddyy?.isSelected = formatType == "1"
        yymmdd?.isSelected = formatType == "0"
        ddmmyy?.setOnClickListener {
            // The patterns use four-digit years even though the choices are named YY.
            callBack?.onDDMMYY(today("dd/MM/yyyy"))
            dismiss()
        }
        mmddyy?.setOnClickListener {
            callBack?.onMMDDYY(today("MM/dd/yyyy"))
            dismiss()
        }
        yymmdd?.setOnClickListener {
            callBack?.onYYMMDD(today("yyyy/MM/dd"))
            dismiss()
        }
        menuView.findViewById<View>(R.id.cancel)?.setOnClickListener { dismiss() }
    }

    private fun today(pattern: String): String {
        // Locale.US keeps the digits in ASCII whatever the device language.
        return SimpleDateFormat(pattern, Locale.US).format(Date())
    }

    fun setCallBack(callBack: CallBack) {
        this.callBack = callBack
    }

    fun showPopupWindow(parent: View) {
        // Guards against showing the same popup twice.
        if (!isShowing) {
            showAtLocation(parent, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL, 0, 0)
        }
    }
}
