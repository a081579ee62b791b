// Stand-in for com.google.firebase.iid.FirebaseInstanceId (Firebase instance ids: tokens come from Google's
// servers); knows only the token a run or test hands deliverToken().
package com.google.firebase.iid;

public class FirebaseInstanceId {
    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private volatile String token;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    /** null until a token has been handed in. */
    public String getToken() {
        return token;
    }

    /** Hands in a token (null forgets it); the app reads it with getToken(). */
    public static void deliverToken(String token) {
        INSTANCE.token = token;
    }
}
