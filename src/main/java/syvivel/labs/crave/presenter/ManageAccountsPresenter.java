package syvivel.labs.crave.presenter;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.callbacks2.ItemCallback;
import syvivel.labs.crave.entities.Account;
import syvivel.labs.crave.entities.Account2;
import syvivel.labs.crave.entities.AppTarget;
import syvivel.labs.crave.network.request.AuthUrlRequest;
import syvivel.labs.crave.network.request.ChangeSocialAccountsStateRequest;
import syvivel.labs.crave.network.request.SocialAccountsRequest;
import syvivel.labs.crave.network.responses.ApiResponse;
import syvivel.labs.crave.network.responses.GetAuthUrlResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.network.responses.SocialAccountsResponse;

/**
 * Lists the share accounts of the user for one media type, links and removes remote accounts, and
 * keeps which local app targets are added on this device (all are, until deleted).
 */
public class ManageAccountsPresenter extends BasePresenter {

    private final Context context;
    private final ItemCallback callback;
    private final String mediaType;

    public ManageAccountsPresenter(Context context, ItemCallback callback, String mediaType) {
        this.context = context;
        this.callback = callback;
        this.mediaType = mediaType;
    }

    /**
     * Reports the rows through onAccountsLoaded: remote accounts (2) and a row to link each network
     * the server offers unlinked (3), then the Instagram target as
     * a local account (5) or, once deleted, as a row to add it again (3). Accounts start selected
     * (kept on a delete). Failures report code 11.
     */
    public void loadShareItems(boolean validateTokens, boolean onlyActive, String socialAccountId) {
        SocialAccountsRequest request = SocialAccountsRequest.create(validateTokens, onlyActive, socialAccountId, mediaType);

        sendRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                SocialAccountsResponse response = new SocialAccountsResponse(json);
                if (response.hasError() || response.getAccounts() == null) {
                    callback.onCountUpdated(11);
                    return;
                }

                List<Account> rows = new ArrayList<>();
                for (Account2 account : response.getAccounts()) {
                    account.setSelected(true);
                    rows.add(account.isConnected() ? new Account(2, account.getName(), account.getPlatformId(), account.getId(), account)
                            : new Account(3, account.getName(), account.getPlatformId(), null, null));
                }
                Account2 instagram = AppTarget.instagramTarget(context);
                instagram.setSelected(true);
                if (hasFeature(instagram.getId())) {
                    rows.add(new Account(5, instagram.getName(), instagram.getId(), null, instagram));
                } else {
                    rows.add(new Account(3, instagram.getName(), instagram.getId(), null, null));
                }
                callback.onAccountsLoaded(rows);
            }

            @Override
            public void onError(Exception e) {
                callback.onCountUpdated(11);
            }
        });
    }

    /**
     * Deletes from this device the local targets that are not selected.
     */
    public void deleteAccounts(List<Account2> localAccounts) {
        for (Account2 account : localAccounts) {
            if (!account.isSelected()) {
                CraveApplication.getPrefs().edit().putBoolean("local_account_" + account.getId(), false).commit();
            }
        }
    }

    /**
     * Whether the local target with this id is added on this device.
     */
    public boolean hasFeature(String id) {
        return CraveApplication.getPrefs().getBoolean("local_account_" + id, true);
    }

    /**
     * A local target is added again at once. For a remote platform its sign-in address is fetched
     * and handed to onItemChanged(name, url); a failure reports onItemAdded(name).
     */
    public void linkAccount(final String name, String platformId) {
        if (AppTarget.instagramTarget(context).getId().equals(platformId)) {
            CraveApplication.getPrefs().edit().putBoolean("local_account_" + platformId, true).commit();
            loadShareItems(false, true, null);
            return;
        }

        sendRequest(AuthUrlRequest.create(platformId), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                GetAuthUrlResponse response = new GetAuthUrlResponse(json);
                if (!response.hasError() && response.getAuthUrl() != null) {
                    callback.onItemChanged(name, response.getAuthUrl());
                } else {
                    callback.onItemAdded(name);
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onItemAdded(name);
            }
        });
    }

    /**
     * Switches the remote account off, then lists the accounts again. A failure reports code 55.
     */
    public void removeAccount(String id) {
        JSONArray targets = new JSONArray();
        targets.put(AccountMembersPresenter.target(id, false));

        sendRequest(ChangeSocialAccountsStateRequest.create(targets.toString()), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                if (new ApiResponse(json).hasError()) {
                    callback.onCountUpdated(55);
                } else {
                    loadShareItems(false, true, null);
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onCountUpdated(55);
            }
        });
    }
}
