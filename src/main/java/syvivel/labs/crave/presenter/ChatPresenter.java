/*
 * Loads a user's profile from the server and reports it, or the error text, to an
 * ItemCountCallback, and also relays chat unread counts to that same callback. sendMessage first
 * subscribes to unread updates when the requested id is the current user's, then sends a
 * ProfileRequest whose response is parsed, saved to EntityStore and shown. The chat manager
 * obtained in subscribeChat is kept so that unsubscribeChat can detach this presenter later.
 */
package syvivel.labs.crave.presenter;

import android.content.Context;

import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.callbacks2.ItemCountCallback;
import syvivel.labs.crave.chat.FirebaseChatManager;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.network.request.ProfileRequest;
import syvivel.labs.crave.network.responses.ProfileResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.util.EntityStore;

public class ChatPresenter extends BasePresenter implements FirebaseChatManager
        .UnreadListener {

    private final String tag = ChatPresenter.class.getSimpleName();
    private ItemCountCallback listener;
    private Context context;
    /**
     * Set only by subscribeChat and null until then.
     */
    private FirebaseChatManager chatManager;

    public ChatPresenter(Context context, ItemCountCallback listener) {
        this.listener = listener;
        this.context = context;
    }

    public void subscribeChat() {
        CraveApplication application = (CraveApplication) context
                .getApplicationContext();
        chatManager =  CraveApplication.getChatManager();
        // Registers this presenter so that onUnreadCountChanged forwards each count to the
        // listener.
        chatManager.setUnreadListener(this);
    }

    public void sendMessage(String id) {
        // String.matches treats the current user's id as a regular expression that must match the
        // whole of id before the chat subscription is made.
        if (id.matches(CraveApplication.getCurrentUser().getId())) {
            subscribeChat();
        }
        ProfileRequest request = ProfileRequest.create(id);
        sendRequest(request, new ResponseCallback() {
            @Override
            public void onError(Exception e) {
                if (listener != null) {
                    listener.showMessage(e.toString());
                }
            }

            @Override
            public void onSuccess(JSONObject object) {
                ProfileResponse response = new ProfileResponse(object);
                User user = response.getProfile();
                EntityStore.save(user);
                if (listener != null) {
                    listener.showUser(user);
                }
            }
        });
    }

    @Override
    public void onUnreadCountChanged(int count) {
        if (listener != null) {
            listener.setNewMessagesCount(count);
        }
    }

    public void unsubscribeChat() {
        // Guards the case where subscribeChat never ran.
        if (chatManager != null) {
            chatManager.setUnreadListener(null);
        }
    }
}
