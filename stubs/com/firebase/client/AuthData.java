// Stand-in for the Firebase realtime database client: a small in-memory tree shared by the process.
package com.firebase.client;

/** The identity a sign-in gave this client. */
public class AuthData {

    private final String token;
    private final String uid;

    AuthData(String token, String uid) {
        this.token = token;
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public String getUid() {
        return uid;
    }
}
