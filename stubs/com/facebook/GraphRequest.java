// Stand-in for the Facebook SDK's GraphRequest (the Graph API can't be had here).
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A Graph API request for the signed-in user. Facebook can't be reached here, so the answer holds
 * what the access token knows: the user id and, of the requested fields, those its profile has.
 */
public class GraphRequest {
    private final AccessToken accessToken;
    private final GraphJSONObjectCallback callback;
    /** Names the profile fields wanted, comma-separated under "fields". */
    private Bundle parameters;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        this.accessToken = accessToken;
        this.callback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    public void setParameters(Bundle parameters) {
        this.parameters = parameters;
    }

    /**
     * Runs the request and posts the answer to the callback on the main thread.
     */
    public void h() {
        final JSONObject me = new JSONObject();
        try {
            me.put("id", accessToken.userId);
            String fields = parameters == null ? null : parameters.getString("fields");
            for (String field : fields == null ? new String[0] : fields.split(",")) {
                if (accessToken.profile.has(field)) {
                    me.put(field, accessToken.profile.get(field));
                }
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onCompleted(me, new GraphResponse(me));
            }
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
