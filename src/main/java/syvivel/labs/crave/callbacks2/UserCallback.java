package syvivel.labs.crave.callbacks2;

import java.util.List;

import syvivel.labs.crave.entities.GifItem;

/**
 * Reports loaded GIFs, recent queries, and a fetched or failed GIF URL.
 */
public interface UserCallback {
    void onItemsLoaded(List<GifItem> gifItems);
    void showLastQueries(List<String> queries);
    void onMediaFetched(String url);
    void onMediaFetchFailed(String url);
}
