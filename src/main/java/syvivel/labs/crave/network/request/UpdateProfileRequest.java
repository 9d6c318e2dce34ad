/*
 * Builds a method-code-2 request to update/userinfo with first and last names, an optional email,
 * bio and location, with keep-alive set.
 */
package syvivel.labs.crave.network.request;

import syvivel.labs.crave.network.RequestBuilder;

public class UpdateProfileRequest extends RequestBuilder {
    @Override
    public String getTag() {
        return "UpdateProfileRequest";
    }

    public static UpdateProfileRequest create(String first, String last, String email, String bio, String location) {
        // Only the first and last names must be non-null; bio and location are passed as given.
        if (first == null || last == null) {
            return null;
        } else {
            return new UpdateProfileRequest(first, last, email, bio, location);
        }
    }

    private UpdateProfileRequest(String first, String last, String email, String bio, String location) {
        super(2, "https://api.server.example///update/userinfo");
        this.setKeepAlive(true);

        addFormField("first_name", first);
        addFormField("last_name", last);
        // A null email leaves the field out entirely.
        if (email != null) {
            addFormField("email", email);
        }
        addFormField("bio", bio);
        addFormField("location", location);
    }
}
