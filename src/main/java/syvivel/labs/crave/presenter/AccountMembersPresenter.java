/*
 * Sends the active state of every listed account in one request: each account becomes an id/active
 * JSON object, and the array is serialized to a string. The reply is turned into one of two
 * callbacks, and the target helper is also used by ManageAccountsPresenter.removeAccount.
 */
package syvivel.labs.crave.presenter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import syvivel.labs.crave.callbacks2.PlaybackCallback;
import syvivel.labs.crave.entities.Account2;
import syvivel.labs.crave.network.request.ChangeSocialAccountsStateRequest;
import syvivel.labs.crave.network.responses.ApiResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;

/**
 * Saves which share accounts stay active: selected ones are kept, the others switched off.
 */
public class AccountMembersPresenter extends BasePresenter {

    private final PlaybackCallback callback;

    public AccountMembersPresenter(PlaybackCallback callback) {
        this.callback = callback;
    }

    /**
     * Success reports onNoUnconsumedProducts; any failure reports code 55.
     */
    public void saveAccounts(List<Account2> accounts) {
        // Unselected accounts are sent with active false, not left out; an empty list sends the
        // empty array "[]".
        JSONArray targets = new JSONArray();
        for (Account2 account : accounts) {
            targets.put(target(account.getId(), account.isSelected()));
        }

        sendRequest(ChangeSocialAccountsStateRequest.create(targets.toString()), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                // A reply that arrives but carries an error is treated the same as a transport
                // failure.
                if (new ApiResponse(json).hasError()) {
                    callback.onProgress(55);
                } else {
                    callback.onNoUnconsumedProducts();
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onProgress(55);
            }
        });
    }

    /**
     * One entry of the "targets" field: {"id": ..., "active": ...}.
     */
    static JSONObject target(String id, boolean active) {
        // For id "a1" and active false, this yields a two-key object equal to
        // {"id":"a1","active":false}.
        Map<String, Object> target = new HashMap<>();
        target.put("id", id);
        target.put("active", active);
        return new JSONObject(target);
    }
}
