package com.selnevik.db20.inter;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Result of a JSON HTTP call (e.g. SystemUtility.deviceNikeName): the status, headers and body
 * on success, or the failure with its body when the server sent one.
 */
public interface OnCallbackListener {
    void onSuccess(int statusCode, Header[] headers, JSONObject response);
    void onFail(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse);
}
