package syvivel.labs.crave.network.responses;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.entities.ContentList;
import syvivel.labs.crave.entities.User;

/**
 * Wraps a server reply. A non-zero "status" marks an error with that code and the text under
 * "message"; a missing or zero status is a success. Paged replies carry their next cursor under
 * "next", and the payload of an action under "response".
 */
public class ApiResponse {

    private JSONObject json;
    protected ApiError error;
    private User user;
    private ContentList stream;

    public ApiResponse(JSONObject json) {
        this.json = json;

        int status = json.optInt("status");
        if (status != 0) {
            error = new ApiError(status, json.optString("message"));
        }
    }

    public JSONObject getJson() {
        return json;
    }

    public boolean hasError() {
        return error != null;
    }

    public boolean isError() {
        return hasError();
    }

    public ApiError getError() {
        return error;
    }

    /**
     * The "response" object, or null when the reply has none.
     */
    public JSONObject getData() {
        return json.optJSONObject("response");
    }

    public String getLinkTitle() {
        return json.optString("title", null);
    }

    /**
     * The cursor of the next page; null when there is none. The four names below are the same
     * value under the names the different lists use.
     */
    public String getNextPage() {
        return json.optString("next", null);
    }

    public String getNextPageToken() {
        return getNextPage();
    }

    public String getNextCursor() {
        return getNextPage();
    }

    public String getCursor() {
        return getNextPage();
    }

    public int getCount() {
        return json.optInt("count");
    }

    /**
     * Parsed once from "user"; null when the reply has none or it cannot be read.
     */
    public User getUser() {
        if (user == null && json.has("user")) {
            try {
                user = new User(json.getJSONObject("user"));
            } catch (JSONException e) {
                Log.e("ApiResponse", "error:", e);
            }
        }
        return user;
    }

    /**
     * Parsed once from "contents"; null when the reply has none or it cannot be read.
     */
    public ContentList getStream() {
        if (stream == null && json.has("contents")) {
            try {
                stream = new ContentList(json.getJSONArray("contents"));
            } catch (JSONException e) {
                Log.e("ApiResponse", "error:", e);
            }
        }
        return stream;
    }

    public static class ApiError {
        private int code;
        private String message;

        public ApiError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }
}
