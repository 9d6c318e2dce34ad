package syvivel.labs.crave.callbacks2;

import java.util.List;

import syvivel.labs.crave.entities.Account;

/**
 * Reports item count, item changes, account clicks, and loaded accounts.
 */
public interface ItemCallback {
    void onCountUpdated(int count);
    void onItemAdded(String itemId);
    void onItemRemoved(String itemId);
    void onAccountsLoaded(List<Account> accounts);
    void onItemChanged(String itemId, String itemKey);
    void onAccountClick(String name, String platformId);
}
