// Stand-in for Firebase Cloud Messaging's FirebaseMessaging (the library is not served here):
// getToken() answers a completed Task with a token made on this device, so that push
// registration runs.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    /**
     * A new token every launch, unlike FCM's persisted token.
     */
    private final String token = "stub-" + UUID.randomUUID();

    public static synchronized FirebaseMessaging getInstance() {
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public Task<String> getToken() {
        return Tasks.forResult(token);
    }
}
