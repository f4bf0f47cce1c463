/*
 * Timer task that, on each run, posts a StartRecordEvent carrying the fragment's recording time
 * view through the event bus with no delay, which advances the fragment's recording clock.
 */
package com.selnevik.pt180.fragment;

import com.base.event.StartRecordEvent;
import com.base.utils.EventBusFactory;

import java.util.TimerTask;

class StartRecordTask extends TimerTask {
    final LiveVideoFragment.LiveCtrlAdapter adapter;

    StartRecordTask(LiveVideoFragment.LiveCtrlAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    public void run() {
        EventBusFactory.getInstance().postDelayed(new StartRecordEvent(adapter.getFragment().rec_time_tv), 0);
    }
}
