/*
 * Builds the request that starts a live item, posting its cid with keep-alive explicitly off.
 * create returns null when cid is null.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class LiveStartRequest extends RequestBuilder {
    private LiveStartRequest(String cid, boolean isPremium) {
        super(2, "https://backend.example///live/start");
        setKeepAlive(false);
        addFormField("cid", cid);
        // The premium field is added only when isPremium is true. A non-premium start leaves it
        // out rather than sending "0".
        if (isPremium) {
            addFormField("premium", "1");
        }
    }

    public static LiveStartRequest create(String cid, boolean isPremium) {
        if (cid == null) {
            return null;
        }

        return new LiveStartRequest(cid, isPremium);
    }

    @Override
    public String getTag() {
        return "LiveStartRequest";
    }
}
