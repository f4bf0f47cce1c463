/*
 * Shows an unfinished order read from the launching intent's extras and, when the pay button is
 * pressed, posts that order with the cached cloud token to the pay endpoint. onCreate fills the
 * summary views and keeps the order id. completeOrder builds the JSON body, shows the uploading
 * dialog and handles the response on the UI thread. A response with a url opens it in the embedded
 * WebView through showPage, and any other outcome shows a toast. The dialog is closed when the
 * response arrives or when the activity stops, whichever comes first.
 */
package com.cloud.activity

import android.app.Activity
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.ImageButton
import android.widget.TextView
import com.base.data.CM
import com.base.utils.DateUtils
import com.base.utils.FGI
import com.base.utils.SelnevikDialog
import com.base.utils.ToastUtil
import com.cloud.CloudAPIURL
import com.github.kittinunf.fuel.core.extensions.jsonBody
import com.github.kittinunf.fuel.httpPost
import com.module.cloud.R
import org.json.JSONArray
import org.json.JSONObject

/**
 * Summary of an incomplete order (extras plan_id, price_id, price, amount, quantity, device_ids,
 * nickName, id, createTime) with the button to complete it. Completing posts the order to
 * /postPay; the page the server returns is shown in-app. The app itself charges nothing.
 */
class CompleteOrderActivity : Activity() {
    private var orderId: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.cloud_activity_complete_order)
        // Without extras an empty Bundle is used, so every getString below returns null and the
        // summary fields show empty text.
        val extras = intent.extras ?: Bundle()
        orderId = extras.getString("id")
        val amount = extras.getString("amount")
        // The currency sign depends only on the app language: "zh" or "cn" gives "¥", anything
        // else "$". For example, amount "9.99" with language "en" is shown as "$9.99".
        val symbol = if (FGI.getLanguage() == "zh" || FGI.getLanguage() == "cn") "¥" else "$"
        findViewById<TextView>(R.id.tvCompleteOrderNumber)?.text = orderId ?: ""
        findViewById<TextView>(R.id.tvCompleteOrderDevice)?.text = extras.getString("nickName") ?: ""
        // A quantity of "2" is shown as "×2", and a missing quantity leaves just "×".
        findViewById<TextView>(R.id.tvCompleteOrderQuantity)?.text = "×" + (extras.getString("quantity") ?: "")
        findViewById<TextView>(R.id.tvCompleteOrderAmount)?.text = symbol + (amount ?: "")
        val createTime = extras.getString("createTime")
        // DateUtils is called only for a non-empty createTime, so a missing time shows blank
        // rather than a formatted default.
        findViewById<TextView>(R.id.tvCompleteOrderTime)?.text =
            if (createTime.isNullOrEmpty()) "" else DateUtils.getFormatedDateTime(createTime, "yyyy-MM-dd HH:mm")
        findViewById<ImageButton>(R.id.btnCompleteOrderBack)?.setOnClickListener { finish() }
        // The same extras bundle is captured here and read again when the button is clicked.
        findViewById<Button>(R.id.btnCompleteOrderPay)?.setOnClickListener { completeOrder(extras) }
    }

    private fun completeOrder(extras: Bundle) {
        val obj = JSONObject()
        // org.json's put with a null value removes the key, so a missing token or extra is left
        // out of the body instead of being sent as null.
        obj.put("token", CM.mMemoryCache?.get("Cloud_token"))
        obj.put("order_id", orderId)
        obj.put("plan_id", extras.getString("plan_id"))
        obj.put("price_id", extras.getString("price_id"))
        obj.put("quantity", extras.getString("quantity"))
        obj.put("amount", extras.getString("amount"))
        val devices = JSONArray()
        // A missing device_ids extra still sends an empty array.
        extras.getStringArrayList("device_ids")?.forEach { devices.put(it) }
        obj.put("device_ids", devices)
        SelnevikDialog.showUploading.show(10000)
        CloudAPIURL.cloud_postPay_URL.httpPost()
            .jsonBody(obj.toString(), Charsets.UTF_8)
            .responseString { _, _, result ->
                val (body, err) = result
                // The handling runs on the UI thread because it closes the dialog and touches the
                // WebView and toasts.
                runOnUiThread {
                    SelnevikDialog.showUploading.close()
                    // A null or unparseable body becomes an empty object, so the checks below fall
                    // back to their defaults.
                    val json = try { JSONObject(body ?: "{}") } catch (e: Exception) { JSONObject() }
                    val url = if (json.has("url")) json.optString("url") else null
                    // Success needs both no transport error and a non-empty url in the body.
                    if (err == null && !url.isNullOrEmpty()) {
                        showPage(url)
                    } else {
                        // The server's msg is preferred over the error text. For example, a body
                        // of {"msg":"expired"} shows "expired".
                        ToastUtil.showToast(this, json.optString("msg", err?.message ?: ""))
                    }
                }
            }
    }

    /**
     * Links inside the page stay in this WebView.
     */
    private fun showPage(url: String) {
        // Without the WebView in the layout nothing is shown.
        val webView = findViewById<WebView>(R.id.wvCompleteOrder) ?: return
        webView.visibility = View.VISIBLE
        webView.settings.javaScriptEnabled = true
        webView.webViewClient = object : WebViewClient() {
            // The new url is loaded here and true is returned, so the system does not hand the
            // link to another app.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                view.loadUrl(url)
                return true
            }
        }
        webView.loadUrl(url)
    }

    /**
     * This covers the activity stopping before the pay response has arrived.
     */
    override fun onStop() {
        super.onStop()
        SelnevikDialog.showUploading.close()
    }
}
