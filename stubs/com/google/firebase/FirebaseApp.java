/*
 * Stand-in for com.google.firebase.FirebaseApp (Firebase is not served). Firebase is a push and
 * sign-in service; this stand-in keeps the default app object and contacts no network.
 */
package com.google.firebase;

import android.content.Context;

public class FirebaseApp {
    private static FirebaseApp defaultApp;
    private final Context context;

    private FirebaseApp(Context context) {
        this.context = context;
    }

    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
        return defaultApp;
    }
}
