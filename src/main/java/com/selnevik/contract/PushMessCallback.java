/*
 * Success and failure callbacks for a push-message request, each given the HTTP status code,
 * headers and JSON body.
 */
package com.selnevik.contract;

import org.apache.http.Header;
import org.json.JSONObject;

public interface PushMessCallback {
    void pushMessSuccess(int statusCode, Header[] headers, JSONObject response);
    void pushMessFail(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse);
}
