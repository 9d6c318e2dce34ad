// Stand-in for the Firebase realtime database client: a small in-memory tree shared by the process.
package com.firebase.client;

/** Why an operation failed. */
public class FirebaseError {

    /** A sign-in token was refused. */
    public static final int INVALID_TOKEN = -7;

    private final int code;
    private final String message;

    public FirebaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "FirebaseError: " + message;
    }
}
