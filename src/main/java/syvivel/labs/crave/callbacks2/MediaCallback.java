package syvivel.labs.crave.callbacks2;

import java.util.List;

import syvivel.labs.crave.entities.Account2;

/**
 * Reports the end of sharing, an error code, a share error, a sign-in URL, and loaded accounts.
 */
public interface MediaCallback {

    void onNoUnconsumedProducts();

    void onPlatform(int code);

    void onShareError(String type);

    void startSocialAuth(String type, String url);

    void onAccountsLoaded(List<Account2> accounts);
}
