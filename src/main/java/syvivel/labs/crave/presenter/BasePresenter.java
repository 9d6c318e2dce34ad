/*
 * Base for presenters that call the API: sendRequest adds app, user token, client version and
 * platform headers, passes the request to ApiClient and routes the reply through an internal
 * callback. Replies are wrapped in ApiResponse, and error code 1005 with a signed-in user goes to
 * onUnauthorized instead of the caller.
 */
package syvivel.labs.crave.presenter;

import java.io.Serializable;

import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.network.ApiClient;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.responses.ApiResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.util.Logger2;

public class BasePresenter implements Serializable {
    public BasePresenter() {

    }

    public void sendRequest(RequestBuilder data, final ResponseCallback callback) {
        if (data != null) {
            final ResponseCallback fCallback = callback;

            Logger2.log("Sending: " + data.toString());

            data.addHeader("X-APP-ID", CraveApplication.getAppId());
            // The token header is added only when a current user with a token exists, so guests
            // send requests without it.
            if (CraveApplication.getCurrentUser() != null && CraveApplication.getCurrentUser().getToken() != null) {
                data.addHeader("X-USERTOKEN", CraveApplication.getCurrentUser().getToken());
            }

            data.addHeader("X-CLIENT-VERSION", CraveApplication.getClientVersion());
            data.addHeader("X-CLIENT-PLATFORM", "android");

            // onRequestStart runs only for keep-alive requests, while onRequestEnd runs after
            // every reply or error.
            if (data.isKeepAlive()) {
                onRequestStart();
            }

            ResponseCallback internalCallback = new ResponseCallback() {
                @Override
                public void onError(Exception e) {
                    handleError(e, fCallback);
                }

                @Override
                public void onSuccess(JSONObject data) {
                    handleResponse(data, fCallback);
                }
            };

            ApiClient.sendRequest(data, internalCallback);

        } else if (callback != null) {
            // A null request fails at once through the caller's callback, or silently when that is
            // null too.
            callback.onError(new Exception("request object is null"));
        }
    }

    private void handleError(Exception e, ResponseCallback fCallback) {
        fCallback.onError(e);
        onRequestEnd();
    }

    private void handleResponse(JSONObject data, ResponseCallback fCallback) {
        ApiResponse response = new ApiResponse(data);

        if (response.isError()) {
            // Error bodies other than 1005 still reach onSuccess, so callers must check isError
            // themselves; for 1005 with a signed-in user the caller is not called back at all.
            if (1005 == response.getError().getCode() && CraveApplication.getCurrentUser() != null) {
                onUnauthorized();
            } else {
                fCallback.onSuccess(data);
            }
        } else {
            fCallback.onSuccess(data);
        }

        onRequestEnd();
    }

    protected void onRequestStart() {
    }

    protected void onRequestEnd() {
    }

    /**
     * Replaces the saved user with a newly created guest user.
     */
    protected void onUnauthorized() {
        CraveApplication.saveUser(CraveApplication.createGuestUser());
    }
}
