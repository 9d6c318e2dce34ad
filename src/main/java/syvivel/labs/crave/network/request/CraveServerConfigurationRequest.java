/*
 * Builds a method-code-1 request to the config endpoint with no parameters; create and the public
 * constructor give the same result.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class CraveServerConfigurationRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "CraveServerConfigurationRequest";
    }

    public static CraveServerConfigurationRequest create() {
        return new CraveServerConfigurationRequest();
    }

    public CraveServerConfigurationRequest() {
        super(1, "https://api.server.example///config");
    }
}
