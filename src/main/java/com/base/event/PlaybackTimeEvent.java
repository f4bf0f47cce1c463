/*
 * Event carrying a device string plus begin and end times as longs. The constructor's argument
 * order is device, begin, end, and there are no setters.
 */
package com.base.event;

public class PlaybackTimeEvent {

    private long mBegin;
    private long mEnd;
    private String device;

    public PlaybackTimeEvent(String device, long mBegin, long mEnd) {
        this.device = device;
        this.mBegin = mBegin;
        this.mEnd = mEnd;
    }

    public long getBeiginTime() {
        return mBegin;
    }

    public long getEndTime() {
        return mEnd;
    }
    public String getDevice() {
        return device;
    }
}
