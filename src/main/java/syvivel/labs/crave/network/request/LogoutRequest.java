/*
 * Builds the logout request, posting the device id with keep-alive on. create does no null check,
 * so a null id reaches addFormField as it is.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class LogoutRequest extends RequestBuilder {
    private LogoutRequest(String deviceId) {
        super(2, "https://backend.example///logout");
        setKeepAlive(true);
        addFormField("device_id", deviceId);
    }

    public static LogoutRequest create(String deviceId) {
        return new LogoutRequest(deviceId);
    }

    @Override
    public String getTag() {
        return "LogoutRequest";
    }
}
