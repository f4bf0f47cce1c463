/*
 * Turns each connectivity broadcast into a NetworkChangeEvent on the shared event bus, carrying a
 * single true/false flag.
 */
package com.selnevik.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.base.event.NetworkChangeEvent;
import com.base.utils.EventBusFactory;

/**
 * Registered for CONNECTIVITY_CHANGE by MainApplication; tells the screens whether the
 * phone has a connected network.
 */
public class BroadcastMonitor extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives a null NetworkInfo. That case and a missing service both post
		// false instead of throwing.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		boolean isConnected = info != null && info.isConnected();
		EventBusFactory.getInstance().post(new NetworkChangeEvent(isConnected));
	}
}
