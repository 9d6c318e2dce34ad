/*
 * Paging hooks: loaded pages of ids, a result count, loads started from a cursor, and a display
 * state.
 */
package syvivel.labs.crave.callbacks2;

import java.util.List;

public interface PagingCallback {
    void onPageLoaded(List<String> ids);
    int getResultCount();
    void onLoadStarted(String cursor);
    void showState(int state);
}
