/*
 * Runs a live content room on top of ContentPresenter. onRoomOpened creates a LiveChannel for the
 * room, registers it with the chat manager and marks the room active. Whenever the channel loads
 * its users, the count and join state are reported to the server. Channel events arriving through
 * LiveChannelCallback update the shared helper's item list, LiveContentManager's like and share
 * counts, and the LiveView. onRoomClosed sends a final user report for auto-join channels and
 * clears the chat manager's connection listener.
 */
package syvivel.labs.crave.presenter;

import android.content.Context;

import org.json.JSONObject;

import syvivel.labs.crave.LiveContentManager;
import syvivel.labs.crave.callbacks2.LiveView;
import syvivel.labs.crave.chat.FirebaseChatManager;
import syvivel.labs.crave.chat2.FirebaseChannel;
import syvivel.labs.crave.chat2.JoinMessage;
import syvivel.labs.crave.chat2.LiveChannel;
import syvivel.labs.crave.chat2.LiveChannelCallback;
import syvivel.labs.crave.chat2.Message2;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.request.CommentsByTimestampRequest;
import syvivel.labs.crave.network.request.ContentDeleteRequest;
import syvivel.labs.crave.network.request.LiveContentCreateRequest;
import syvivel.labs.crave.network.request.LiveContentUsersChangedRequest;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.network.responses.MessagesResponse;

public class LiveContentPresenter extends ContentPresenter
                                  implements LiveChannelCallback {

    public LiveContentPresenter(Context context, LiveView view) {
        super(context, view);
    }

    @Override
    protected RequestBuilder buildSendRequest(String chatroom, String recipients,
                                              String text, String imageUrl) {
        return LiveContentCreateRequest.create(chatroom, recipients, text, imageUrl);
    }

    @Override
    protected RequestBuilder buildDeleteRequest(String comment, String recipients) {
        return ContentDeleteRequest.create(comment, recipients, "");
    }

    @Override
    protected void onRoomOpened(FirebaseChatManager chat, String roomId) {
        LiveChannel newChannel = new LiveChannel(chat.getRootRef(), roomId, this);
        newChannel.setLabel("ChatPresenter LiveContent");
        newChannel.setListener(new LiveChannel.ChannelListener() {
            @Override
            public void onUsersLoaded(String id, int count, boolean joined, boolean allowsJoin) {
                // Sends id, user count, joined and allowsJoin as delivered; the server's reply is
                // ignored, whether success or failure.
                RequestBuilder builder = LiveContentUsersChangedRequest.create(id, count, joined, allowsJoin);
                sendRequest(builder, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }
        });

        // register the channel with the chat manager
        chat.putRoom(newChannel);
        // Marks the room active. onRoomClosed later finds this same channel through
        // getRoom(roomId).
        chat.setRoomState(roomId, true);
    }

    @Override
    protected void onRoomClosed(FirebaseChatManager chat, String roomId) {
        // A null roomId skips both the server update and the clearing of the connection listener.
        if (roomId != null) {
            // update the server
            LiveChannel channel = chat.getRoom(roomId);
            // Only auto-join channels get a closing report. It sends the current user count with
            // joined and allowsJoin both false.
            if (channel != null && channel.isAutoJoin()) {
                RequestBuilder builder = LiveContentUsersChangedRequest.create(roomId, channel.getUserCount(), false, false);
                sendRequest(builder, new ResponseCallback() {
                    @Override
                    public void onSuccess(JSONObject object) {

                    }

                    @Override
                    public void onError(Exception e) {

                    }
                });
            }

            // Clears the listener whether or not a closing report was sent.
            chat.setConnectionListener((FirebaseChatManager.ConnectionListener) null);
        }
    }

    @Override
    protected RequestBuilder buildFetchRequest(String roomId, String metric) {
        return CommentsByTimestampRequest.create(roomId, metric);
    }

    @Override
    protected FeedResponse parseFeed(JSONObject json) {
        return new MessagesResponse(json);
    }

    //
    // live channel events
    //
    @Override
    public void onListenerAttached(FirebaseChannel channel) {
        // The same channel object reaches the view through onThreadLoaded when its listener
        // attaches, and through onThreadUpdated when it detaches.
        if (getView()!= null) {
            getView().onThreadLoaded(channel);
        }
    }

    @Override
    public void onListenerDetached(FirebaseChannel channel) {
        if (getView()!= null) {
            getView().onThreadUpdated(channel);
        }
    }

    @Override
    public void onItemAdded(FirebaseChannel channel, Message2 item) {
        // Items are cast to JoinMessage, so the channel must deliver JoinMessage instances or this
        // throws ClassCastException. Only the helper is updated here, so no view check is needed.
        getHelper().addItem((JoinMessage) item);
    }

    @Override
    public void onItemChanged(FirebaseChannel channel, Message2 item) {
        JoinMessage m = (JoinMessage) item;
        if (m != null) {
            // Recommended takes precedence: a message that is both recommended and deleted is only
            // marked recommended, and a message that is neither is ignored.
            if (m.isRecommended()) {
                getHelper().markRecommended(item.getContentId());
            } else if (m.isDeleted()) {
                getHelper().removeItem(item.getContentId());

                if (getView()!= null) {
                    // The view hears of a change only for deletions, after the helper has dropped
                    // the item.
                    getView().onMessageChanged(item);
                }
            }
        }
    }

    @Override
    public void onItemRemoved(FirebaseChannel channel, Message2 item) {
        if (getView()!= null) {
            getView().onMessageChanged(item);
        }
    }

    @Override
    public void onCountChanged(int count) {
        if (getView()!= null)
            getView().onUploadProgress(count);
    }

    @Override
    public void onLikesChanged(int count) {
        // Updates the stored likes for the current room even when no view is attached; the view is
        // then handed the same count.
        LiveContentManager.updateLikes(getRoomId(), count);

        if (getView()!= null)
            getView().onUploadError(count);
    }

    @Override
    public void onVotersChanged(int[] voters) {
        if (getView()!= null) {
            getView().onIdsChanged(voters);
        }
    }

    @Override
    public void onCommentCountChanged(int count) {

    }

    @Override
    public void onLikeCountChanged(int shares) {
        // Stores the share count for the current room; the view is not notified.
        LiveContentManager.updateShares(getRoomId(), shares);
    }

    @Override
    public void onUserAdded(FirebaseChannel channel, String userId) {
        if (getView()!= null) {
            getView().onThreadRefreshed(channel, userId);
        }
    }

    @Override
    public void onUserRemoved(FirebaseChannel channel, String userId) {
        if (getView()!= null) {
            getView().onThreadStatusChanged(channel, userId);
        }

    }

    @Override
    public void onJoinChanged(boolean joined) {
        if (getView() != null) {
            getView().onConnectionChanged(joined);
        }
    }
}
