// Stand-in for Firebase Cloud Messaging's FirebaseMessaging: keeps the auto-init flag and the
// subscribed topics; messages reach FirebaseMessagingService through the intent it is started with.
package com.google.firebase.messaging;

import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;

import java.util.HashSet;
import java.util.Set;

public class FirebaseMessaging {
    private static FirebaseMessaging instance;
    private final Set<String> topics = new HashSet<>();
    private boolean autoInitEnabled = true;

    private FirebaseMessaging() {
    }

    /** Needs the default FirebaseApp, and throws IllegalStateException like it when there is none. */
    public static synchronized FirebaseMessaging getInstance() {
        FirebaseApp.getInstance();
        if (instance == null) {
            instance = new FirebaseMessaging();
        }
        return instance;
    }

    public void setAutoInitEnabled(boolean enabled) {
        autoInitEnabled = enabled;
    }

    public synchronized Task<Void> subscribeToTopic(String topic) {
        topics.add(topic);
        return new Task<>(null);
    }
}
