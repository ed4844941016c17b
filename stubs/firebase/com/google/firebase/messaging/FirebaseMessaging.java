/*
 * Stand-in for Firebase Cloud Messaging's FirebaseMessaging, which no package registry here serves.
 * It is not the real library: it only records the topics the app subscribes to, so that the app's
 * own code (KEPLApplicationController.onCreate) runs unchanged.
 */
package com.google.firebase.messaging;

import java.util.LinkedHashSet;
import java.util.Set;

public class FirebaseMessaging {

    private static final FirebaseMessaging INSTANCE = new FirebaseMessaging();

    private final Set<String> topics = new LinkedHashSet<>();

    public static FirebaseMessaging getInstance() {
        return INSTANCE;
    }

    public void subscribeToTopic(String topic) {
        // Only records it; Firebase returns a Task.
        topics.add(topic);
    }

    public Set<String> getSubscribedTopics() {
        return topics;
    }
}
