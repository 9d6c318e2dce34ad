/*
 * Builds a report of a change in the live viewer count. It sends pcid when present, the count uc,
 * and the joining and new flags as "1" or "0", then logs the values.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.util.Logger2;

public class LiveContentUsersChangedRequest extends RequestBuilder {
    private LiveContentUsersChangedRequest(String pcid, int uc, boolean join, boolean isNew) {
        super(2, "https://backend.example///live-content/users-changed");
        if (pcid != null) {
            addFormField("pcid", pcid);
        }
        // uc is sent as its decimal string, so 12 becomes "12", and a negative count passes
        // through unchanged.
        addFormField("uc", String.valueOf(uc));
        addFormField("joining", join ? "1" : "0");
        addFormField("new", isNew ? "1" : "0");
        Logger2.log("LiveContentUsersChanged: " + uc + ", isjoin:" + join + ", isNew:" + isNew);
    }

    public static LiveContentUsersChangedRequest create(String pcid, int uc, boolean join, boolean isNew) {
        return new LiveContentUsersChangedRequest(pcid, uc, join, isNew);
    }

    @Override
    public String getTag() {
        return "LiveContentUsersChanged";
    }
}
