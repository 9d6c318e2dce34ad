package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class DislikeRequest extends RequestBuilder {
    private DislikeRequest(String cid) {
        super(2, "https://backend.example///content/unlike");
        addFormField("cid", cid);
        addFormField("timestamp", "1");
    }

    /**
     * Returns null for a null cid; like LikePostRequest, timestamp is always sent as 1.
     */
    public static DislikeRequest create(String cid) {
        if (cid != null) {
            return new DislikeRequest(cid);
        } else {
            return null;
        }
    }

    @Override
    public String getTag() {
        return "DislikeRequest";
    }
}
