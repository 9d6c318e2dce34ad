package syvivel.labs.crave.callbacks2;

import java.util.List;

import syvivel.labs.crave.entities.Account2;

/**
 * Reports media start, total size, URL readiness, the local path, and loaded accounts.
 */
public interface MediaCallback {

    void onStarted();

    void onSizeChanged(int total);

    void onUrlReady(String url);

    void onMediaReady(String url, String path);

    void onAccountsLoaded(List<Account2> accounts);
}
