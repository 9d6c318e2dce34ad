package syvivel.labs.crave.callbacks2;

import java.util.List;

import syvivel.labs.crave.entities.Account2;

/**
 * Reports an error code, the accounts a post was reported to, and the accounts that rejected it.
 */
public interface ListCallback {

    void onError(int code);

    void onReported(List<Account2> reported);

    void onRejected(List<Account2> rejected);
}
