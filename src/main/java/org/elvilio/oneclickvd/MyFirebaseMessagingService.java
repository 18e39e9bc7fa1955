package org.elvilio.oneclickvd;

import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    @Override
    public void b(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);

        sendTokenToServer(token);
    }

    private void sendTokenToServer(String token) {
    }

    /**
     * The data and notification parts are checked independently, so a message carrying both takes
     * both branches.
     */
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.a());

        // Check if message contains a data payload.
        if (remoteMessage.b().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.b());

            handleDataPayload();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.c() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.c().a());
            Toast.makeText(this, "OneClick:" +remoteMessage.c().a(),Toast.LENGTH_LONG).show();
        }
    }

    private void handleDataPayload() {

    }
}
