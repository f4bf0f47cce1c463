/*
 * Event carrying a delay time and whether a delay applies; the no-argument constructor leaves them
 * at 0 and false.
 */
package com.base.event;

public class DelayTimeEvent {

    private int mDelayTime = 0;

    private boolean isDelay = false;

    public DelayTimeEvent() {

    }

    public DelayTimeEvent(int delayTime, boolean delay) {
        this.mDelayTime = delayTime;
        this.isDelay = delay;
    }

    public int getmDelayTime() {
        return mDelayTime;
    }

    public boolean getisDelay() {
        return isDelay;
    }



}
