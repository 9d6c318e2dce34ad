package syvivel.labs.crave.callbacks2;

import java.util.List;

import syvivel.labs.crave.entities.Account2;

/**
 * Refresh lifecycle: start, refreshed accounts, then finish.
 */
public interface RefreshCallback {
    void onRefreshStarted();

    void onRefreshed(List<Account2> account2s);

    void onRefreshFinished();
}
