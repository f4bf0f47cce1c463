/*
 * Stand-in for com.google.firebase.messaging.FirebaseMessagingService (Firebase is not served): the
 * Service the push messages would be handed to. Nothing here receives pushes from a network.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
