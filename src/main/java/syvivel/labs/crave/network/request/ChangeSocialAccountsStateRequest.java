/*
 * Builds a method-code-2 request to social/accounts/change carrying one targets form field.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;
import syvivel.labs.crave.network.RequestBuilder;

public class ChangeSocialAccountsStateRequest extends RequestBuilder {

    @Override
    public String getTag() {
        return "ChangeSocialAccountsStateRequest";
    }

    public static ChangeSocialAccountsStateRequest create(String targets) {
        // TextUtils.isEmpty treats both null and "" as empty, so either one yields null instead of
        // a request.
        if (TextUtils.isEmpty(targets)) {
            return null;
        } else {
            return new ChangeSocialAccountsStateRequest(targets);
        }
    }

    private ChangeSocialAccountsStateRequest(String targets) {
        super(2, "https://api.server.example///social/accounts/change");

        addFormField("targets", targets);
    }
}
