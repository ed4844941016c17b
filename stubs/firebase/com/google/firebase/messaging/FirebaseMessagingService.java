/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessagingService, which no package registry here
 * serves. It is not the real library: it is a plain Service with the two callbacks an app's
 * messaging service overrides; whoever delivers a push (the system, here a test) calls them.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
