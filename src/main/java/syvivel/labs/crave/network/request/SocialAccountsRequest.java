/*
 * Builds the query for linked social accounts. The two flags are always sent as "1" or "0", and
 * the media type and single account id are added only when non-empty.
 */
package syvivel.labs.crave.network.request;

import android.text.TextUtils;

import syvivel.labs.crave.network.RequestBuilder;

public class SocialAccountsRequest extends RequestBuilder {
    private SocialAccountsRequest(
            boolean validateTokens,
            boolean onlyActive,
            String socialAccountId,
            String mediaType) {
        super(1, "https://backend.example///social/accounts");

        // For example, create(true, false, null, "video") adds validate_tokens=1, only_active=0
        // and media_type=video, and leaves out social_account_id.
        addQueryParam("validate_tokens", validateTokens ? "1" : "0");
        addQueryParam("only_active", onlyActive ? "1" : "0");
        if (!TextUtils.isEmpty(mediaType)) {
            addQueryParam("media_type", mediaType);
        }
        if (!TextUtils.isEmpty(socialAccountId)) {
            addQueryParam("social_account_id", socialAccountId);
        }
    }

    public static SocialAccountsRequest create(
            boolean validateTokens,
            boolean onlyActive,
            String socialAccountId,
            String mediaType) {

        // No argument is checked, so both string filters may be null.
        return new SocialAccountsRequest(validateTokens, onlyActive, socialAccountId, mediaType);
    }

    @Override
    public String getTag() {
        return "GetSocialAccountsRequest";
    }
}
