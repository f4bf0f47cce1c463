package com.selnevik.custom.view;

import android.app.Activity;

/**
 * The hour and minute wheels of k1SetGroupTimeWheelPopupWindow for the DB20 chime and PIR
 * schedules. The caller tags the window with the field being edited and reads it back in
 * onPickCallBack.
 */
public class aw1SetGroupTimeWheelPopupWindow extends k1SetGroupTimeWheelPopupWindow {

    private Object tag;

    public aw1SetGroupTimeWheelPopupWindow(Activity context, IGroupTimeCallback callback,
                                           int startHour, int startMinute) {
        super(context, callback, startHour, startMinute);
    }

    public void setTag(Object tag) {
        this.tag = tag;
    }

    public Object getTag() {
        return tag;
    }
}
