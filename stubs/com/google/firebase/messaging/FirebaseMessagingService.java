/*
 * Stand-in for Firebase Messaging's com.google.firebase.messaging.FirebaseMessagingService (a push
 * service client, not rebuilt): a plain Service. The push service hands a new token to onNewToken
 * and each message to onMessageReceived; here nothing connects to it, so only a caller such as a
 * test does.
 */
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {
    public void onNewToken(String token) {
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
