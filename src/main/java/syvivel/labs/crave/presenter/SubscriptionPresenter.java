/*
 * Refreshes the signed-in user's blocked and followed users with two chained requests. refresh
 * starts only when a current user exists. The block list is fetched first into BlockManager, then
 * the following list into FollowManager, and the CompletionCallback fires once at the end. A
 * failed step is logged and the chain continues, so onComplete is reached on every path that gets
 * a response.
 */
package syvivel.labs.crave.presenter;

import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.callbacks2.CompletionCallback;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.network.request.BlocklistRequest;
import syvivel.labs.crave.network.request.FollowingRequest;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.network.responses.UsersResponse;
import syvivel.labs.crave.util.BlockManager;
import syvivel.labs.crave.util.FollowManager;
import syvivel.labs.crave.util.Logger2;

/**
 * A presenter class to update client following and blocked list.
 */
public class SubscriptionPresenter extends BasePresenter {

    private CompletionCallback callback;

    public SubscriptionPresenter(CompletionCallback callback) {
        this.callback = callback;
    }

    public void refresh() {
        if (CraveApplication.getCurrentUser() != null) {
            // loadFollowing fetches the block list first and only then chains to
            // loadSubscriptions.
            loadFollowing();
        }
    }

    private void loadFollowing() {
        BlocklistRequest request = BlocklistRequest.create("-1");
        sendRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                UsersResponse response = new UsersResponse(json);

                if (response.getUsers() != null && !response.getUsers().isEmpty()) {
                    for (User user : response.getUsers()) {
                        // Ids are added to the shared BlockManager singleton, which this code does
                        // not clear first.
                        BlockManager.getInstance().addBlocked(user.getId());
                    }
                }

                // saved blocked list, ready to continue
                BlockManager.getInstance().setLoaded(true);

                // now load subscriptions
                loadSubscriptions();
            }

            @Override
            public void onError(Exception e) {
                // On failure BlockManager is not marked loaded, yet subscriptions still load.
                Logger2.logError(e);

                // continue
                loadSubscriptions();
            }
        });

    }

    private void loadSubscriptions() {
        // Reads the current user again without a null check, so that user must still be present
        // when the block-list response arrives.
        FollowingRequest request = FollowingRequest.create(CraveApplication.getCurrentUser().getId(), "-1");
        sendRequest(request, new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject json) {
                UsersResponse response = new UsersResponse(json);
                if (response.getUsers() != null && !response.getUsers().isEmpty()) {
                    for (User user : response.getUsers()) {
                        FollowManager.getInstance().addFollowing(user.getId());
                    }
                }

                // saved following list, ready to continue
                FollowManager.getInstance().setLoaded(true);

                if (callback != null) {
                    callback.onComplete();
                }
            }

            @Override
            public void onError(Exception e) {
                // FollowManager is not marked loaded, but the callback is still told the refresh
                // completed.
                Logger2.logError(e);

                if (callback != null) {
                    callback.onComplete();
                }
            }
        });
    }
}
