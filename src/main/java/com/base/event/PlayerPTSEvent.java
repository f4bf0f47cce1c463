/*
 * Event carrying one integer pts value, read through getPTS.
 */
package com.base.event;

public class PlayerPTSEvent {

    private int pts;

    public PlayerPTSEvent(int pts) {
        this.pts = pts;
    }

    public int getPTS() {
        return pts;
    }
}
