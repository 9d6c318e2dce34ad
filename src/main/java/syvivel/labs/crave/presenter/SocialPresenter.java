/*
 * Loads a conversation and follows or blocks users for an EntityCallback view. loadProfile caches
 * the conversation in profile, and later follow replies update its other user so the view sees the
 * change; notifyProfileChanged tells the view whether the conversation is active. Following
 * records the id in SubscriptionStore and the returned profile in EntityStore; blocking records
 * the id in BlockManager.
 */
package syvivel.labs.crave.presenter;

import android.util.Log;

import org.json.JSONObject;

import syvivel.labs.crave.callbacks2.EntityCallback;
import syvivel.labs.crave.entities.Conversation;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.network.request.BlockUserRequest;
import syvivel.labs.crave.network.request.ConversationRequest;
import syvivel.labs.crave.network.request.FollowRequest;
import syvivel.labs.crave.network.responses.ConversationResponse;
import syvivel.labs.crave.network.responses.FollowResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.util.BlockManager;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.SubscriptionStore;

public class SocialPresenter extends BasePresenter {
    private EntityCallback view;
    /**
     * Null until loadProfile succeeds; subscribe updates it only when set.
     */
    private Conversation profile;

    public SocialPresenter(EntityCallback view) {
        super();
        this.view = view;
    }

    /**
     * Network errors are ignored, so the view hears nothing; a reply is read as a conversation
     * without checking for an error body.
     */
    public void loadProfile(String serverId, final String id) {
        ConversationRequest request = ConversationRequest.create(serverId, id);
        sendRequest(request, new ResponseCallback() {
            @Override
            public void onError(Exception ex) {
                ex.toString();
            }

            @Override
            public void onSuccess(JSONObject data) {
                final ConversationResponse response = new ConversationResponse(data);
                profile = response.getConversation();

                if (view != null) {
                    // The view gets the conversation first, then its active or inactive state.
                    view.onConversationLoaded(profile, profile.getOtherUser());
                }

                notifyProfileChanged(profile);
            }
        });
    }

    public void subscribe(User user) {
        FollowRequest request = FollowRequest.create(user.getId());
        final User user1 = user;
        sendRequest(request, new ResponseCallback() {
            @Override
            public void onError(Exception ex) {
                Log.e("CraveActivity", "Error: ", ex);
            }

            @Override
            public void onSuccess(JSONObject data) {
                FollowResponse response = new FollowResponse(data);
                // An error body leaves the stores and the view untouched; network errors are only
                // logged.
                if (!response.isError()) {
                    SubscriptionStore.getInstance().add(user1.getId());
                    EntityStore.store(response.getProfile());
                    if (profile != null) {
                        // The cached profile takes the updated user from the reply, then the view
                        // is notified again.
                        profile.setOtherUser(response.getProfile());
                        notifyProfileChanged(profile);
                    }
                }
            }
        });
    }

    public void unsubscribe(User user) {
        // Blocks the user. The response is not checked for an error body. Any reply adds the id
        // to BlockManager and notifies the view.
        BlockUserRequest request = BlockUserRequest.create(user.getId(), false);
        final User user1 = user;
        sendRequest(request, new ResponseCallback() {
            @Override
            public void onError(Exception ex) {

            }

            @Override
            public void onSuccess(JSONObject data) {
                BlockManager.getInstance().addBlocked(user1.getId());
                if (view != null) {
                    view.onUnsubscribed(user1);
                }
            }
        });
    }

    /**
     * Inactive conversations pass the conversation and its other user to onConversationInactive;
     * active ones call onConversationActive with no arguments.
     */
    private void notifyProfileChanged(Conversation data) {
        if (!data.isActive()) {
            if (view != null) {
                view.onConversationInactive(data, data.getOtherUser());
            }
        } else {
            if (view != null) {
                view.onConversationActive();
            }
        }
    }
}
