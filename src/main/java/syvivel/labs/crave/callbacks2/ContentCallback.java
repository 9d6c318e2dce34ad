/*
 * Reports conversation list loading: the first page, further pages, a single topic by id, and the
 * failure of each.
 */
package syvivel.labs.crave.callbacks2;

import java.util.List;

import syvivel.labs.crave.entities.Conversation;

public interface ContentCallback {

    void onMoreLoadFailed();

    void onLoadFailed();

    void onTopicsLoaded(List<Conversation> conversations);

    void onTopicFailed();

    void onMoreTopicsLoaded(List<Conversation> contentList);

    void onTopicLoaded(String id);
}
