/*
 * Wraps a push message: category, subject and source id are kept as strings, and the payload
 * string is parsed into a JSONObject. For Parcelable support, the four values are written as
 * strings in a fixed order. The Parcel constructor reads them back in that same order through the
 * main constructor, so the payload text is parsed again after unparcelling. The accessors read
 * ids, a uid and profile lists out of the payload, giving empty lists, "" or null when keys are
 * absent.
 */
package syvivel.labs.crave.entities;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.util.Logger2;

public class PushNotification implements Parcelable {

    private String category;
    private String subject;
    private JSONObject payload;
    private String sourceId;

    public PushNotification(String category, String subject, String payload, String sourceId) {
        this.sourceId = sourceId;
        this.subject = subject;
        this.category = category;

        // Any exception, whether from a null or a malformed payload string, is caught and logged,
        // and payload falls back to an empty object. As a result, payload is never null after
        // construction.
        try {
            this.payload = new JSONObject(payload);
        } catch (Exception e) {
            this.payload = new JSONObject();
            Logger2.logException(e);
        }
    }

    public String getSubject() {
        return subject;
    }

    public String getCategory() {
        return category;
    }

    public JSONObject getPayload() {
        return payload;
    }

    public String getSourceId() {
        return sourceId;
    }

    /**
     * optString gives "" rather than null when the payload has no "notification_id".
     */
    public String getNotificationId() {
        return payload!=null ? payload.optString("notification_id") : null;
    }

    /**
     * Each array entry is converted to a string by optString; when "content_ids" is absent or not
     * an array, the result is an empty list.
     */
    public List<String> getContentIds() {
        List<String> list = new ArrayList<>();
        JSONArray array = payload.optJSONArray("content_ids");
        if (array!=null) {
            for (int i=0; i<array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    /**
     * Returns null when "uid" is missing, because getString throws and the exception is swallowed,
     * and also when the value is empty. Otherwise the value is read a second time and returned.
     */
    public String getUid(){
        String uidStr = null;
        try {
            if (!TextUtils.isEmpty(payload.getString("uid"))) {
                uidStr = payload.getString("uid");
            }
        } catch (JSONException e) {
        }
        return uidStr;
    }

    /**
     * Uses the same rules as getContentIds, applied to the "profiles" array.
     */
    public List<String> getProfiles() {
        List<String> list = new ArrayList<>();
        JSONArray array = payload.optJSONArray("profiles");
        if (array!=null) {
            for (int i=0; i<array.length(); i++) {
                list.add(array.optString(i));
            }
        }
        return list;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.category);
        dest.writeString(this.subject);
        // The payload is written as its JSON text. The order of these four writes must match the
        // read order in the Parcel constructor.
        dest.writeString(this.payload.toString());
        dest.writeString(this.sourceId);
    }

    protected PushNotification(Parcel in) {
        // Java evaluates arguments left to right, so the four reads yield category, subject,
        // payload and sourceId in the order writeToParcel wrote them.
        this(in.readString(), in.readString(), in.readString(), in.readString());
    }

    public static final Parcelable.Creator<PushNotification> CREATOR = new Parcelable.Creator<PushNotification>() {
        @Override
        public PushNotification createFromParcel(Parcel source) {
            return new PushNotification(source);
        }

        @Override
        public PushNotification[] newArray(int size) {
            return new PushNotification[size];
        }
    };

}
