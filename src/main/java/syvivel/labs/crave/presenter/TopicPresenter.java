/*
 * Loads the user's direct-message conversations page by page and deletes one by id, reporting to
 * an optional ContentCallback. loadTopics sends its request with a null token and caches the
 * next-page token. loadMoreTopics reuses that token while hasMore is true and updates both from
 * each response. Both keep only conversations with two or more users. Both check the response's
 * error flag after filtering, then call the loaded or the failed callback.
 */
package syvivel.labs.crave.presenter;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import syvivel.labs.crave.callbacks2.ContentCallback;
import syvivel.labs.crave.entities.Conversation;
import syvivel.labs.crave.network.request.DMDeleteConversationRequest;
import syvivel.labs.crave.network.request.DMInboxRequest;
import syvivel.labs.crave.network.responses.ApiResponse;
import syvivel.labs.crave.network.responses.ConversationsResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;

public class TopicPresenter extends BasePresenter {

    private Context context;

    private ContentCallback callback;

    /**
     * Token from the latest page response; null until loadTopics or loadMoreTopics succeeds, and
     * passed as it is to the next inbox request.
     */
    private String nextPageToken;

    /**
     * loadMoreTopics requests nothing while this is false. After each further page it takes
     * response.hasMore().
     */
    public boolean hasMore;

    public TopicPresenter(Context context, ContentCallback callback) {
        this.context = context;
        this.callback = callback;
    }

    public void loadTopics() {
        // A null token is passed for this initial request; unlike loadMoreTopics, this method does
        // not set hasMore.
        sendRequest(DMInboxRequest.create(null), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                ConversationsResponse response = new ConversationsResponse(json);

                // cache token for paging
                nextPageToken = response.getNextPageToken();

                List<Conversation> publicTopics = new ArrayList<Conversation>();

                // The list is iterated directly, so getConversations must not return null.
                List<Conversation> topics = response.getConversations();

                // keep conversations with at least two users
                for (Conversation topic : topics) {
                    // Example: a conversation with one user is dropped, while one with two or
                    // three users is kept.
                    if (topic.getUsers().size() >= 2) {
                        publicTopics.add(topic);
                    }
                }
                // Filtering runs before the error check. On an error the filtered list is
                // discarded and onLoadFailed is called instead.
                if (!response.hasError()) {
                    if (callback != null) {
                        callback.onTopicsLoaded(publicTopics);
                    }
                } else {
                    if (callback != null) {
                        callback.onLoadFailed();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onLoadFailed();
                }
            }
        });
    }

    public void loadMoreTopics() {
        if (hasMore) {
            sendRequest(DMInboxRequest.create(nextPageToken), new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    ConversationsResponse response = new ConversationsResponse(json);

                    // Set before filtering, so a later loadMoreTopics sees the new value even if
                    // this page reports an error.
                    hasMore = response.hasMore();

                    // cache token for paging
                    nextPageToken = response.getNextPageToken();

                    List<Conversation> publicTopics = new ArrayList<Conversation>();
                    // keep conversations with at least two users, as on the first page
                    for (Conversation topic : response.getConversations()) {
                        if (topic.getUsers().size() >= 2) {
                            publicTopics.add(topic);
                        }
                    }

                    if (!response.hasError()) {
                        if (callback != null) {
                            callback.onMoreTopicsLoaded(publicTopics);
                        }
                    } else {
                        if (callback != null) {
                            callback.onMoreLoadFailed();
                        }
                    }
                }

                @Override
                public void onError(Exception e) {
                    if (callback != null) {
                        callback.onMoreLoadFailed();
                    }
                }
            });
        }
    }

    public void loadTopic(final String topicId) {
        // Sends a delete-conversation request. On success the callback receives the same topicId,
        // which is final so the handler can read it.
        sendRequest(DMDeleteConversationRequest.create(topicId), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                ApiResponse response = new ApiResponse(json);

                if (!response.hasError()) {
                    if (callback != null) {
                        callback.onTopicLoaded(topicId);
                    }
                } else {
                    if (callback != null) {
                        // Server-reported errors and network failures both end in onTopicFailed,
                        // with no detail passed on.
                        callback.onTopicFailed();
                    }
                }
            }

            @Override
            public void onError(Exception e) {
                if (callback != null) {
                    callback.onTopicFailed();
                }
            }
        });
    }
}
