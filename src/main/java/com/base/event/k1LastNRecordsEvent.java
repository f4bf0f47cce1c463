/*
 * Event carrying one page of results as a JSONArray, together with an end flag and the current
 * page number.
 */
package com.base.event;

import org.json.JSONArray;

public class k1LastNRecordsEvent {

    private JSONArray jsonArrayResult;
    private int endFlag;
    private int currentPage ;

    /**
     * The JSONArray reference is stored without copying, so later changes to it show through
     * getJsonArrayResult.
     */
    public k1LastNRecordsEvent(JSONArray jsonArrayResult,int endFlag,int currentPage) {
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
