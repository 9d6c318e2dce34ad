package syvivel.labs.crave.callbacks2;

import java.util.List;

/**
 * Paging events; getCurrentPage is the only method that returns a value.
 */
public interface PagingCallback {
    void onPageLoaded(int currentPage);
    int getCurrentPage();
    void onNextPage(String pageUrl);
    void onIdsLoaded(List<String> authors);
}
