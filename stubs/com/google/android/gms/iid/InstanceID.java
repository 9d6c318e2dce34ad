// Stand-in for Google Play services' InstanceID (Google Play services can't be had here): tokens
// are made on the device from the sender id and an id kept for this install.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

/** The identity of this app install, and the tokens that let senders reach it. */
public class InstanceID {

    private final String id;

    private InstanceID(String id) {
        this.id = id;
    }

    /** Returns this install's identity; the id is made on first use and kept in preferences. */
    public static synchronized InstanceID getInstance(Context context) {
        SharedPreferences prefs = context.getApplicationContext()
                .getSharedPreferences("com.google.android.gms.iid", Context.MODE_PRIVATE);
        String id = prefs.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString("id", id).apply();
        }
        return new InstanceID(id);
    }

    /**
     * Returns the token that lets the sender reach this install with the given scope; the same
     * sender and scope always give the same token.
     */
    public String getToken(String authorizedEntity, String scope, Bundle extras) throws IOException {
        return id + ":" + scope + ":" + authorizedEntity;
    }
}
