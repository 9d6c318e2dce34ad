package syvivel.labs.crave.callbacks2;

import java.util.List;

import syvivel.labs.crave.entities.Account2;

/**
 * Account linking: linked, the accounts of a multi-account link, or failed.
 */
public interface RefreshCallback {
    void onLinked();

    void onAccountsLoaded(List<Account2> accounts);

    void onLinkFailed();
}
