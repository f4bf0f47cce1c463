package com.selnevik.db20.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.base.event.OnHomeKeyDownEvent;
import com.base.utils.EventBusFactory;

/**
 * Registered by DB20MainActivity for Intent.ACTION_CLOSE_SYSTEM_DIALOGS. When the system closes
 * its dialogs because the Home key or the recent-apps key was pressed (extra "reason" =
 * "homekey" / "recentapps"), it posts OnHomeKeyDownEvent, so a doorbell call in progress can
 * continue in the floating window.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {

    private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
    private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";
    private static final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";

    public HomeWatcherReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())) {
            return;
        }
        String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
        if (SYSTEM_DIALOG_REASON_HOME_KEY.equals(reason) || SYSTEM_DIALOG_REASON_RECENT_APPS.equals(reason)) {
            EventBusFactory.getInstance().post(new OnHomeKeyDownEvent());
        }
    }
}
