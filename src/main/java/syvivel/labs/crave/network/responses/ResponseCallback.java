/*
 * Callback pair for a request: parsed JSON on success, the exception on failure.
 */
package syvivel.labs.crave.network.responses;

import org.json.JSONObject;

public interface ResponseCallback {

    void onSuccess(JSONObject json);
    void onError(Exception e);
}
