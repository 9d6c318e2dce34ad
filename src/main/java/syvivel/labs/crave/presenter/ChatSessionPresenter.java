/*
 * Drives a direct-message thread on top of ContentPresenter. open records a second room id and
 * opens the room; onRoomOpened then attaches a DirectChat session for that room and hands it to
 * the view. Fetch and send requests are built with both room ids, and fetched JSON is parsed as a
 * MessagesResponse. The session reports back through the LiveChannelCallback methods. Attaching
 * the listener sends an acknowledgement named after the session, and so does each added message,
 * which is also passed to the view's onDismissed. The remaining channel events are ignored.
 */
package syvivel.labs.crave.presenter;

import android.content.Context;

import org.json.JSONObject;

import syvivel.labs.crave.callbacks2.LiveView;
import syvivel.labs.crave.chat.FirebaseChatManager;
import syvivel.labs.crave.chat2.DirectChat;
import syvivel.labs.crave.chat2.FirebaseChannel;
import syvivel.labs.crave.chat2.LiveChannelCallback;
import syvivel.labs.crave.chat2.Message2;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.request.DMAckRequest;
import syvivel.labs.crave.network.request.MessagesRequest;
import syvivel.labs.crave.network.request.SendMessageRequest;
import syvivel.labs.crave.network.responses.MessagesResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;

public class ChatSessionPresenter extends ContentPresenter
                                  implements LiveChannelCallback {

    /**
     * Second room id, set by open and included in each message fetch and send request built here.
     */
    private String roomId2;

    /**
     * Null until onRoomOpened runs; onRoomClosed and sendAck both check for that.
     */
    private DirectChat session;


    public ChatSessionPresenter(Context context, LiveView view) {
        super(context, view);
    }

    @Override
    protected void onRoomOpened(FirebaseChatManager chat, String roomId) {
        session = new DirectChat(chat.getRootRef(), roomId, this);
        session.attach();
        if (getView() != null) {
            getView().onThreadLoaded(session);
        }
    }

    @Override
    protected void onRoomClosed(FirebaseChatManager chat, String roomId) {
        if (session != null) {
            session.detach();
        }
    }

    @Override
    protected RequestBuilder buildFetchRequest(String roomId, String timestamp) {
        return MessagesRequest.create(roomId, roomId2, timestamp);
    }

    @Override
    protected RequestBuilder buildSendRequest(String chatroom, String recipients,
                                              String text, String imageUrl) {
        return SendMessageRequest.create(chatroom, roomId2, recipients, text, imageUrl);
    }

    @Override
    protected FeedResponse parseFeed(JSONObject json) {
        return new MessagesResponse(json);
    }

    @Override
    protected RequestBuilder buildDeleteRequest(String roomId, String ts) {
        // Returns null, so this presenter builds no delete request.
        return null;
    }

    @Override
    protected void onSendError() {
        super.onSendError();
        if (getView() != null) {
            // After the base class handles the send error, the view is told that syncing has
            // started.
            getView().onSyncStarted();
        }
    }

    public void open(String roomId, String roomId2) {
        // Set before openRoom so that requests built once the room is open already carry roomId2.
        this.roomId2 = roomId2;
        openRoom(roomId);
    }

    //
    // chat listener events
    //
    @Override
    public void onListenerAttached(FirebaseChannel channel) {
        // Acknowledges the thread as soon as the session's listener is attached.
        sendAck();
    }

    @Override
    public void onListenerDetached(FirebaseChannel channel) {

    }

    @Override
    public void onItemAdded(FirebaseChannel channel, Message2 msg) {
        if (getView() != null) {
            getView().onDismissed(msg);
            // Each added message triggers a further acknowledgement, but only while a view is
            // present.
            sendAck();
        }
    }

    @Override
    public void onItemRemoved(FirebaseChannel channel, Message2 msg) {

    }

    @Override
    public void onItemChanged(FirebaseChannel channel, Message2 msg) {

    }

    @Override
    public void onUserAdded(FirebaseChannel channel, String user) {

    }

    @Override
    public void onUserRemoved(FirebaseChannel channel, String user) {

    }

    @Override
    public void onCountChanged(int count) {

    }

    @Override
    public void onLikesChanged(int likes) {

    }

    @Override
    public void onVotersChanged(int[] voters) {

    }

    @Override
    public void onLikeCountChanged(int count) {

    }

    @Override
    public void onCommentCountChanged(int shares) {

    }

    @Override
    public void onJoinChanged(boolean joined) {

    }

    //
    // API Requests
    //
    private void sendAck() {
        // Needs both an open session and a view; session.getName() identifies what is being
        // acknowledged.
        if (session != null && getView() != null) {
            RequestBuilder builder = DMAckRequest.create(session.getName());
            sendRequest(builder, new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject object) {
                    // Both results are discarded, so a failed acknowledgement has no effect on the
                    // thread.
                    object.toString();
                }

                @Override
                public void onError(Exception e) {
                    e.toString();
                }
            });
        }
    }
}
