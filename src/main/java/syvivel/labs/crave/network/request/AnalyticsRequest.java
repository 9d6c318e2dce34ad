/*
 * Wraps a JSON array of analytics events into a method-code-2 request to analytics/notify, sent as
 * the array's string form in one form field.
 */
package syvivel.labs.crave.network.request;

import org.json.JSONArray;
import syvivel.labs.crave.network.RequestBuilder;

public class AnalyticsRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "AnalyticsRequest";
    }

    /**
     * A null array returns null, so callers must check the result before sending.
     */
    public static AnalyticsRequest create(JSONArray events) {
        if (events != null) {
            return new AnalyticsRequest(events);
        }
        return null;
    }

    private AnalyticsRequest(JSONArray events) {
        super(2, "https://api.server.example///analytics/notify");

        addFormField("analytics_events", events.toString());
    }
}
