/*
 * Event carrying one boolean flag, fixed at construction and read through getFlags.
 */
package com.base.event;

public class ALarmEvent {

    private boolean isFlag = false;

    public ALarmEvent(boolean isFlag)

    {
        this.isFlag = isFlag;
    }

    public boolean getFlags()
    {
        return isFlag;
    }
}
