// Stand-in for Firebase Cloud Messaging's service. The phone's push service starts it; here a run
// starts it with an intent that carries a RemoteMessage (extra "message") or a new token (extra
// "token").
package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class FirebaseMessagingService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            RemoteMessage message = intent.getParcelableExtra("message");
            if (message != null) {
                // Runs on the main thread, as onStartCommand does; Firebase calls it on a
                // background thread.
                onMessageReceived(message);
            }
            String token = intent.getStringExtra("token");
            if (token != null) {
                onNewToken(token);
            }
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onNewToken(String token) {
    }
}
