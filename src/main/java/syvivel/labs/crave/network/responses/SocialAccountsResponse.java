/*
 * Builds the list of linked social accounts from the reply's accounts array through
 * Account2.parse.
 */
package syvivel.labs.crave.network.responses;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.entities.Account2;

public class SocialAccountsResponse extends ApiResponse {
    private List<Account2> accounts;

    public List<Account2> getAccounts() {
        return accounts;
    }

    public SocialAccountsResponse(JSONObject json) {
        super(json);

        if (!hasError()) {
            // The list exists only when hasError() is false; after an error getAccounts() returns
            // null.
            accounts = new ArrayList<>();
            try{
                JSONArray accountsData = getJson().getJSONArray("accounts");
                for(int i = 0; i < accountsData.length(); i++){
                    Account2 account = Account2.parse(accountsData.getJSONObject(i));
                    // Entries that Account2.parse turns into null are skipped.
                    if (account != null)
                        accounts.add(account);
                }
            } catch (JSONException e) {
                // A parse failure is only logged; accounts read before it remain and error is left
                // unchanged.
                Log.e("SocialAccountsResponse", "Error:" + e);
            }
        }
    }
}
