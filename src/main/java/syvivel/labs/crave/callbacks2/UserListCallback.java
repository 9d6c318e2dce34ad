package syvivel.labs.crave.callbacks2;

import java.util.List;

import syvivel.labs.crave.entities.Author;

/**
 * Reports recent queries, loaded images, and a fetched or failed image URL.
 */
public interface UserListCallback {
    void showLastQueries(List<String> queries);
    void onItemsLoaded(List<Author> images);
    void onMediaFetched(String url);
    void onMediaFetchFailed(String url);
}
