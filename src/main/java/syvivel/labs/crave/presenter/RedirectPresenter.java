/*
 * Reads the query parameters of a redirect URL at the end of account linking and reports the
 * outcome to a RefreshCallback. handleRedirectUrl decides between failure, a direct onLinked, or,
 * when is_multi is "1", a call to fetchAccount. fetchAccount loads that account's social accounts
 * through the inherited sendRequest and hands them to onAccountsLoaded.
 */
package syvivel.labs.crave.presenter;

import android.text.TextUtils;

import com.squareup.okhttp.HttpUrl;

import org.json.JSONObject;

import syvivel.labs.crave.callbacks2.RefreshCallback;
import syvivel.labs.crave.network.request.SocialAccountsRequest;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.network.responses.SocialAccountsResponse;

public class RedirectPresenter extends BasePresenter
{
    private RefreshCallback view;

    public RedirectPresenter(RefreshCallback view)
    {
        this.view = view;
    }

    /**
     * Returns true only when account_id is present and crave_error is empty. An unparsable URL, or
     * one with neither parameter, returns false without calling the view. Example:
     * "?account_id=7&is_multi=1" starts a fetch and returns true before the fetch completes.
     */
    public boolean handleRedirectUrl(String url)
    {
        boolean success = false;

        HttpUrl hurl = HttpUrl.parse(url);
        if (hurl == null)
        {
            return false;
        }

        String accountId = hurl.queryParameter("account_id");
        String isMulti = hurl.queryParameter("is_multi");
        String error = hurl.queryParameter("crave_error");

        // The error parameter is checked first, so a URL that carries both an error and an account
        // id reports failure and returns false.
        if (!TextUtils.isEmpty(error))
        {
            view.onLinkFailed();
        }
        else if (!TextUtils.isEmpty(accountId))
        {
            if ("1".equals(isMulti))
            {
                fetchAccount(accountId);
            }
            else
            {
                view.onLinked();
            }

            success = true;
        }

        return success;
    }

    private void fetchAccount(String accountId)
    {
        sendRequest(SocialAccountsRequest.create(false, false, accountId, null), new ResponseCallback()
        {
            @Override
            public void onError(Exception error)
            {
                view.onLinkFailed();
            }

            @Override
            public void onSuccess(JSONObject object)
            {
                SocialAccountsResponse response = new SocialAccountsResponse(object);
                // An error in the response and a transport error both end in onLinkFailed, so the
                // view cannot tell them apart.
                if (response.isError())
                {
                    view.onLinkFailed();
                }
                else
                {
                    view.onAccountsLoaded(response.getAccounts());
                }
            }
        });
    }
}
