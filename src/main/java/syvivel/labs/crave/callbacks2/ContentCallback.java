package syvivel.labs.crave.callbacks2;

import java.util.List;

import syvivel.labs.crave.entities.Conversation;

/**
 * Load and refresh lifecycle for conversation lists, including failure and empty results.
 */
public interface ContentCallback {

    void onLoadStarted();

    void onLoadFailed(String uniqueCode);

    void onContentLoaded(List<Conversation> conversations);

    void onRefreshStarted();

    void onContentRefreshed(List<Conversation> contentList);

    void onEmpty();
}
