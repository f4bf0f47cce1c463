/*
 * Event carrying an integer control response code, a boolean result and a byte array, each
 * replaceable through setters.
 */
package com.base.event;

public class RecvIOCtrlRESP {

    private int mctrlRESP;
    private boolean mRet;
    private byte[] mReserved;

    public RecvIOCtrlRESP(int mctrlRESP, boolean mRet, byte[] mReserved) {
        this.mctrlRESP = mctrlRESP;
        this.mRet = mRet;
        this.mReserved = mReserved;
    }

    public void setCtrlRESP(int mctrlRESP) {
        this.mctrlRESP = mctrlRESP;
    }
    public int getCtrlRESP() {
        return mctrlRESP;
    }
    public void setStatus(boolean mRet) {
        this.mRet = mRet;
    }
    public boolean getStatus() {
        return mRet;
    }
    /**
     * The array reference is stored and returned as is, so any change made through it is seen by
     * every holder of this event.
     */
    public void setReserved(byte[] mReserved) {
        this.mReserved = mReserved;
    }
    public byte[] getReserved() {
        return mReserved;
    }
}
