/*
 * Event carrying a TextView reference, handed to receivers through getTimingView.
 */
package com.base.event;

import android.widget.TextView;

public class StartRecordEvent {

    private TextView mTime;


    public StartRecordEvent(TextView mTime) {
        this.mTime = mTime;
    }

    public TextView getTimingView() {
        return mTime;
    }
}
