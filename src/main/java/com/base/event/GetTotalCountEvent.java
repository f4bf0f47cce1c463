/*
 * Event carrying a start time and an end time as strings, set once in the constructor and read
 * back through getters.
 */
package com.base.event;

public class GetTotalCountEvent {
    private String startTime;
    private String endTime;

    public GetTotalCountEvent(String startTime, String endTime) {
        this.startTime = startTime;
        this.endTime = endTime;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
