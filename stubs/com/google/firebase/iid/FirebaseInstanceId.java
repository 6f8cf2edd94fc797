// Stand-in for Firebase Instance ID. As with the service, the first getToken() only starts the
// registration and answers null; later calls answer the token, made once for this install.
package com.google.firebase.iid;

import java.util.UUID;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId instance = new FirebaseInstanceId();
    private String token;
    private boolean requested;

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    public synchronized String getToken() {
        if (!requested) {
            requested = true;
            token = UUID.randomUUID().toString().replace("-", "");
            return null;
        }
        return token;
    }
}
