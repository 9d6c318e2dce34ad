/*
 * Makes RequestBuilder's method-code and endpoint constructor public so callers or subclasses can
 * target any URL.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class CustomRequest extends RequestBuilder {

    public CustomRequest(int craveMethod, String endpoint) {
        super(craveMethod, endpoint);
    }
}
