/*
 * Event carrying a JSONArray of records plus an end flag and the current page number.
 */
package com.base.event;

import org.json.JSONArray;

public class k1RecordsEvent {

    private JSONArray jsonArrayResult;
    private int endFlag;
    private int currentPage ;

    /**
     * The array is kept by reference, not copied, so later changes to it are visible through
     * getJsonArrayResult.
     */
    public k1RecordsEvent(JSONArray jsonArrayResult,int endFlag,int currentPage) {
        this.endFlag = endFlag;
        this.currentPage = currentPage;
        this.jsonArrayResult = jsonArrayResult;
    }

    public int getEndFlag() {
        return endFlag;
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public JSONArray getJsonArrayResult() {
        return jsonArrayResult;
    }
}
