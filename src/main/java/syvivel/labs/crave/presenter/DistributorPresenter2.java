/*
 * Prepares the sharing choices for a media item and starts social sign-in. loadShareItems fetches
 * the user's social accounts for the item, appends an Instagram target when the user has that
 * feature, and passes the list to the MediaCallback. shareTo fetches an authorisation URL for a
 * platform and hands it back. Each account's selection flag lives in the application's shared
 * preferences under "selected_" plus the account id, so saveSelection and isSelected use the same
 * key scheme.
 */
package syvivel.labs.crave.presenter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.callbacks2.MediaCallback;
import syvivel.labs.crave.entities.Account2;
import syvivel.labs.crave.entities.AppTarget;
import syvivel.labs.crave.network.request.AuthUrlRequest;
import syvivel.labs.crave.network.request.SocialAccountsRequest;
import syvivel.labs.crave.network.responses.GetAuthUrlResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.network.responses.SocialAccountsResponse;

public class DistributorPresenter2 extends BasePresenter {

    /**
     * Called without a null check in every response handler, so it must be non-null by the time
     * responses arrive.
     */
    protected MediaCallback callback;

    private Context context;

    private String userId;

    public DistributorPresenter2(Context context, MediaCallback callback, String userId) {
        this.callback = callback;
        this.context = context;
        this.userId = userId;
    }

    public void loadShareItems(boolean isVideo, boolean isInstagram, String url) {

        SocialAccountsRequest request = SocialAccountsRequest.create(isVideo, isInstagram, url, userId);

        sendRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                SocialAccountsResponse response = new SocialAccountsResponse(json);

                if (!response.hasError()) {
                    List<Account2> accounts = response.getAccounts();

                    if (accounts != null) {
                        List<Account2> instagramItems = collectInstagramItems();

                        // append the Instagram target to the server accounts
                        accounts.addAll(instagramItems);

                        callback.onAccountsLoaded(response.getAccounts());
                    }
                } else {
                    // A response that carries an error and a network failure both report platform
                    // code 10.
                    callback.onPlatform(10);
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onPlatform(10);
            }
        });
    }

    public void shareTo(final String type, final String platform) {

        AuthUrlRequest request = AuthUrlRequest.create(platform);

        sendRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                GetAuthUrlResponse response = new GetAuthUrlResponse(json);

                if (!response.hasError()) {
                    // type is passed through unchanged so the callback knows which share started
                    // sign-in.
                    callback.startSocialAuth(type, response.getAuthUrl());
                } else {
                    // A server-reported error is mapped to a code by platformCode. A network
                    // failure instead calls onShareError with type.
                    callback.onPlatform(platformCode(platform));
                }
            }

            @Override
            public void onError(Exception e) {
                callback.onShareError(type);
            }
        });
    }

    public void saveSelection(Account2 a) {
        if (a != null) {
            // commit writes synchronously, so the flag is stored before this method returns.
            CraveApplication.getPrefs().edit()
                    .putBoolean("selected_" + a.getId(), a.isSelected())
                    .commit();
        }
    }

    public boolean isSelected(Account2 a) {
        // Defaults to true: a null account, or one with no stored flag, counts as selected.
        return
                (a != null && CraveApplication.getPrefs().contains("selected_" + a.getId()))
                        ? CraveApplication.getPrefs().getBoolean("selected_" + a.getId(), true)
                        : true;
    }

    public boolean isPackageInstalled(Context ctx, String packagename) {

        PackageManager pm = ctx.getPackageManager();
        boolean installed = false;
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, so reaching
            // the next line means it is installed.
            pm.getPackageInfo(packagename,
                    PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e("DistributorScreen", "Error: " + e);
            installed = false;
        }
        return installed;
    }

    //
    // helpers
    //
    private List<Account2> collectInstagramItems() {
        List<Account2> items = new ArrayList<Account2>();

        // the Instagram target is offered only when the user has the Instagram feature
        ManageAccountsPresenter presenter = new ManageAccountsPresenter(null, null, userId);

        // The presenter is built with null for its first two arguments and is used only to ask
        // hasFeature about this user.
        if (presenter.hasFeature("insta_id")) {
            AppTarget item = (AppTarget) AppTarget.instagramTarget(context);
            items.add(item);

            // If the app is not installed, the Instagram target is disabled and its selection flag
            // saved, but it is still returned in the list.
            if (!isPackageInstalled(context, item.getPackageName())) {
                item.setEnabled(false);
                saveSelection(item);
            }
        }
        return items;
    }

    private int platformCode(String platform) {
        // "twitter" gives 12; any other value, including null, gives 13.
        return "twitter".equals(platform) ? 12 : 13;

    }
}
