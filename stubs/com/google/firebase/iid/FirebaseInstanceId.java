// Stand-in for Firebase's FirebaseInstanceId: the client only forwards to the Google Play services app, a host these machines lack.
package com.google.firebase.iid;

import java.util.UUID;

/** One token per install, made at first use; without a Context it is kept in memory. */
public final class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();
    private final String token = UUID.randomUUID().toString();

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }
}
