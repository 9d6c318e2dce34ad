package syvivel.labs.crave.callbacks2;

import java.util.List;

import syvivel.labs.crave.entities.Account2;

/**
 * Reports a count, an initial account list, and appended account lists.
 */
public interface ListCallback {

    void onCountLoaded(int count);

    void onAccountsLoaded(List<Account2> account2s);

    void onAccountsAppended(List<Account2> all);
}
