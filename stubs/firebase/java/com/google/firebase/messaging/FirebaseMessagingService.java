// Stand-in for Firebase Cloud Messaging's FirebaseMessagingService (the library is not served
// here): a push is delivered by handing a RemoteMessage to onMessageReceived, as the push
// service would.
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
