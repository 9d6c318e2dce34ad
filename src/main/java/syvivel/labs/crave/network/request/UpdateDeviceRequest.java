package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class UpdateDeviceRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "UpdateDeviceRequest";
    }

    /**
     * Create an update device request.
     *
     * @param deviceId device id
     * @param token device token
     * @param locale locale sent with the request
     * @return UpdateDeviceRequest, or null if deviceId or token is null
     */
    public static UpdateDeviceRequest create(String deviceId, String token, String locale) {
        if (deviceId == null || token == null) {
            return null;
        } else {
            return new UpdateDeviceRequest(deviceId, token, locale);
        }
    }

    private UpdateDeviceRequest(String id, String token, String lang) {
        super(2, "https://api.server.example///notify/update_device");

        addFormField("device_id", id);
        addFormField("device_token", token);
        // The type is fixed to "android" for every device.
        addFormField("type", "android");
        // locale is not checked in create, so it may be null, unlike id and token.
        addFormField("locale", lang);
    }
}
