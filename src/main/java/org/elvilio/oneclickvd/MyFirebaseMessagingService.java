/*
 * Handles Firebase Cloud Messaging callbacks. A new registration token is logged and passed to
 * sendTokenToServer. Each incoming message is logged; a data payload goes to handleDataPayload,
 * and a notification body is shown as a toast prefixed with "OneClick:". The two payload kinds are
 * checked separately, so a message that carries both runs both paths.
 */
package org.elvilio.oneclickvd;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Called when the registration token is first issued and whenever it is refreshed.
     */
    @Override
    public void onNewToken(String token) {
        Log.d("MyFirebaseMsgService", "Refreshed token: " + token);

        sendTokenToServer(token);
    }

    private void sendTokenToServer(String token) {
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Log.d("MyFirebaseMsgService", "From: " + remoteMessage.getFrom());

        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            Log.d("MyFirebaseMsgService", "Message data payload: " + remoteMessage.getData());

            handleDataPayload();
        }

        // Check if message contains a notification payload.
        if (remoteMessage.getNotification() != null) {
            Log.d("MyFirebaseMsgService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
            // Copied into a final local so the runnable can still read it after onMessageReceived
            // returns.
            final String body = remoteMessage.getNotification().getBody();
            // Messages arrive on a worker thread, and a toast needs the main thread's looper.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(MyFirebaseMessagingService.this, "OneClick:" + body, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    private void handleDataPayload() {

    }
}
