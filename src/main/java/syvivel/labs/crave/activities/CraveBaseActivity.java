/*
 * Base screen for the app's activities, sending their API calls through sendRequest. sendRequest
 * adds app, version, platform and user-token headers, can show a blocking loading cover, and
 * passes each result through handleApiResponse or handleApiError before the caller's callback
 * runs. Follow, block, report, delete, publish and vote actions are built on that path and, on
 * success, update the shared FollowManager, BlockManager and EntityStore state. Banner taps
 * resolve an entity from EntityStore, fetching it first when absent, then choose a media, live or
 * purchase screen by the entity's type name. A session timer kept in static fields spans all
 * instances: onResume starts it, and onPause ends it when no screen resumes within two seconds.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.activities.mediaactivities.MediaActivity;
import syvivel.labs.crave.billing.IapLauncher;
import syvivel.labs.crave.callbacks.ActionCallback;
import syvivel.labs.crave.callbacks.ChatStateListener;
import syvivel.labs.crave.callbacks.ItemListeners;
import syvivel.labs.crave.callbacks2.Marker;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.fragments.UsersListFragment;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.ApiClient;
import syvivel.labs.crave.network.request.BlockUserRequest;
import syvivel.labs.crave.network.request.DeletePostRequest;
import syvivel.labs.crave.network.request.FollowRequest;
import syvivel.labs.crave.network.request.PollVoteRequest;
import syvivel.labs.crave.network.request.QuizVoteRequest;
import syvivel.labs.crave.network.request.ReportPostRequest;
import syvivel.labs.crave.network.request.SingleContentRequest;
import syvivel.labs.crave.network.request.UnBlockUserRequest;
import syvivel.labs.crave.network.request.UnfollowRequest;
import syvivel.labs.crave.network.request.UpdatePrivatePostRequest;
import syvivel.labs.crave.network.responses.ApiResponse;
import syvivel.labs.crave.network.responses.ContentResponse;
import syvivel.labs.crave.network.responses.FollowResponse;
import syvivel.labs.crave.network.responses.MainStreamResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.network.responses.UnfollowResponse;
import syvivel.labs.crave.presenter.AnalyticsManager;
import syvivel.labs.crave.util.ActivityItem;
import syvivel.labs.crave.util.BlockManager;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.FollowManager;
import syvivel.labs.crave.util.Logger2;
import syvivel.labs.crave.util.PermissionUtils;

public class CraveBaseActivity extends FragmentActivity implements ActionCallback, Marker
{
    /**
     * When true, every failed request also shows a dialog with the exception text before the
     * normal error handling. Nothing here ever sets it, so that dialog stays off.
     */
    private static boolean debugMode = false;

    /**
     * The three cover views are each inflated on first show and then reused. Each is attached to
     * the content root only while it is visible.
     */
    private View loadingCover;
    private View coverView;
    private View loadingCoverCancel;
    /**
     * Holds only one callback, so a second requestPermission before the first result arrives
     * replaces the first callback.
     */
    private PermissionUtils.PermissionCallback pendingPermissionCallback;
    /**
     * Static, so it is shared by every instance. A different screen resuming within the delay
     * posted by onPause keeps the session timer running.
     */
    private static boolean resumed = false;
    /**
     * Zero means no session is being timed. It is shared across instances like resumed.
     */
    private static long sessionStartMillis = 0L;
    /**
     * Created in onCreate on the thread that runs the activity, so the delayed session check from
     * onPause runs on that thread too.
     */
    private Handler handler;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Uses getScreenName as the tag, so subclasses that override it log lifecycle calls under
        // their own name.
        Logger2.log(getScreenName(), "onCreate() called");

        CraveApplication application = (CraveApplication) getApplication();
        // The screen is reported by simple class name, so each subclass is tracked separately.
        application.trackScreen(getClass().getSimpleName());

        handler = new Handler();
    }

    /**
     * @see android.app.Activity#onResume()
     */
    @Override
    protected void onResume()
    {
        super.onResume();

        Logger2.log(getScreenName(), "onResume() called");

        resumed = true;
        // The timer starts only when none is running and a session exists. Moving from screen A to
        // B calls A.onPause and then B.onResume; B finds a nonzero start time and leaves it alone,
        // and A's delayed check then sees resumed true and does nothing.
        if (0 == sessionStartMillis)
        {
            if (CraveApplication.getSession() != null)
            {
                Logger2.log("session started");
                sessionStartMillis = System.currentTimeMillis();
            }
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        Logger2.log(getScreenName(), "onDestroy() called");
    }

    /**
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause()
    {
        super.onPause();

        Logger2.log(getScreenName(), "onPause() called");

        resumed = false;
        // The check waits two seconds so switching between screens is not counted as ending the
        // session.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                if (!resumed && sessionStartMillis > 0)
                {
                    // Example: start at 10,000 ms and check at 75,500 ms gives 65,500 ms, which is
                    // logged and tracked as 65 seconds by integer division.
                    long sessionDuration = System.currentTimeMillis() - sessionStartMillis;
                    // The start time is reset before tracking, so the next onResume with a session
                    // starts a fresh timer.
                    sessionStartMillis = 0;
                    Logger2.log("session ended. duration: " + sessionDuration / 1000 + " sec");
                    AnalyticsManager.getInstance().trackSession((int) (sessionDuration / 1000));
                    AnalyticsManager.getInstance().flush();
                }
            }
        }, 2000);
    }

    /**
     * @see android.app.Activity#onSaveInstanceState(android.os.Bundle)
     */
    @Override
    public void onSaveInstanceState(Bundle outState)
    {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // The result of the activity's own request goes once to the callback stored by
        // requestPermission; a fragment's request (its code carries the fragment's index) is passed
        // to each attached fragment. The fragment list and its entries may be null.
        if (pendingPermissionCallback != null && requestCode == PermissionUtils.PERMISSION_REQUEST_CODE)
        {
            // The pending field is cleared before the result is handled, so a callback that calls
            // requestPermission again keeps its new callback instead of losing it.
            PermissionUtils.PermissionCallback callback = pendingPermissionCallback;
            pendingPermissionCallback = null;
            PermissionUtils.handleRequestResult(this, requestCode, grantResults, callback);
        }
        else
        {
            List<Fragment> fragmentList = getSupportFragmentManager().getFragments();
            if (fragmentList != null)
            {
                for (Fragment fragment : fragmentList)
                {
                    if (fragment != null)
                    {
                        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
                    }
                }
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void sendRequest(RequestBuilder builder, final ResponseCallback callback)
    {
        // When the builder is non-null, the callback must be non-null too, because handleApiError
        // and handleApiResponse call it without a check. With a null builder, the callback gets an
        // error only if it is non-null; otherwise nothing happens.
        if (builder != null)
        {
            builder.addHeader("X-APP-ID", CraveApplication.getAppId());
            builder.addHeader("X-CLIENT-VERSION", getString(R.string.server_version));
            builder.addHeader("X-CLIENT-PLATFORM", "android");
            final String tag = builder.getTag();

            Logger2.log("API send: " + tag);

            // The token header is added only when both the session and its token exist. Otherwise
            // the request goes out without it.
            if (CraveApplication.getSession() != null && CraveApplication.getSession().getToken() != null)
            {
                builder.addHeader("X-USERTOKEN", CraveApplication.getSession().getToken());
            }

            // The cover shown here is removed in handleApiError and handleApiResponse. Both always
            // call hideLoading, which does nothing when the cover is not attached.
            if (builder.isKeepAlive())
            {
                showLoading();
            }

            ApiClient.sendRequest(builder, new ResponseCallback()
            {
                @Override
                public void onError(Exception error)
                {
                    if (debugMode)
                    {
                        MaterialDialog.Builder dialog = new MaterialDialog.Builder(CraveBaseActivity.this);
                        dialog.title("Request error");
                        dialog.content(error.toString());
                        dialog.show();
                    }

                    // The tag is captured before the call so the error and response logs can name
                    // the request.
                    handleApiError(tag, error, callback);
                }

                @Override
                public void onSuccess(JSONObject object)
                {
                    handleApiResponse(object, tag, callback);
                }
            });
        }
        else if (callback != null)
        {
            callback.onError(new Exception("request object is null"));
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onFollowClick(FollowButton button, final User user, final FollowButton.OnFollowingStateChangedListener listener)
    {
        // Despite the name, this sends an unfollow request. On success it removes the user id from
        // FollowManager, caches the returned user and passes that user to the listener. A failure
        // is only logged: the listener is not called and nothing changes locally.
        sendRequest(UnfollowRequest.create(user.getId()), new ResponseCallback()
        {
            @Override
            public void onError(Exception e)
            {
                Log.e("CraveActivity", "Error: ", e);
            }

            @Override
            public void onSuccess(JSONObject object)
            {
                UnfollowResponse response = new UnfollowResponse(object);
                if (!response.hasError())
                {
                    FollowManager.getInstance().removeFollowing(user.getId());
                    EntityStore.cacheUser(response.getUser());

                    if (listener != null)
                    {
                        listener.onStatusChanged(response.getUser());
                    }
                }
            }
        });
    }

    @Override
    public void onUnfollowClick(FollowButton button, final User user, final FollowButton.OnFollowingStateChangedListener listener)
    {
        // Sends a follow request. On success it adds the id to FollowManager, caches the returned
        // profile and passes it to the listener. A response with an error or a failed request
        // leaves everything unchanged.
        sendRequest(FollowRequest.create(user.getId()), new ResponseCallback()
        {
            @Override
            public void onError(Exception e)
            {
                Log.e("CraveActivity", "Error: ", e);
            }

            @Override
            public void onSuccess(JSONObject object)
            {
                FollowResponse response = new FollowResponse(object);
                if (!response.hasError())
                {
                    FollowManager.getInstance().addFollowing(user.getId());
                    EntityStore.cacheUser(response.getProfile());

                    if (listener != null)
                    {
                        listener.onStatusChanged(response.getProfile());
                    }
                }
            }
        });
    }

    public void reportPost(ActivityItem item, ItemListeners.ItemActionListener listener)
    {
        // A failed request shows the report-failed dialog through onNoUnconsumedProducts. A
        // response carrying an error shows nothing, and a clean response shows a success toast.
        sendRequest(ReportPostRequest.create(null, item.getEntity().getId()), new ResponseCallback()
        {
            @Override
            public void onError(Exception e)
            {
                onNoUnconsumedProducts();
            }

            @Override
            public void onSuccess(JSONObject object)
            {
                ApiResponse response = new ApiResponse(object);
                if (!response.hasError())
                {
                    Toast.makeText(CraveBaseActivity.this, R.string.report_post_success, Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    public void deletePost(final ActivityItem item, String reason, final ItemListeners.ItemActionListener listener, final int position)
    {
        final StreamEntity entity = item.getEntity();
        final String itemId = entity.getId();
        // The entity type, id and reason go to the server. Only a clean response changes local
        // state, and a response carrying an error gives no feedback.
        sendRequest(DeletePostRequest.create(entity.getEntityType(), itemId, reason), new ResponseCallback()
        {
            @Override
            public void onError(Exception e)
            {
                Log.e("CraveActivity", "Error:", e);
                Toast.makeText(CraveBaseActivity.this, "Delete failed. :(", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(JSONObject object)
            {
                ApiResponse response = new ApiResponse(object);
                if (!response.hasError())
                {
                    // The caches are purged before the listener is told, so a list rebuilt from
                    // the listener no longer finds the post. The listener must be non-null.
                    CraveBaseActivity.this.removePostFromCaches(entity);
                    listener.onItemAdded(position, item);
                }
            }
        });
    }

    public void toggleBlock(final ActivityItem item, final ItemListeners.ItemActionListener listener, final boolean block, final int position)
    {
        final StreamEntity entity = item.getEntity();
        // The target is the post owner's profile id, taken through entity, owner and profile, none
        // of which is checked for null.
        sendRequest(BlockUserRequest.create(entity.getOwner().getProfile().getId(), block), new ResponseCallback()
        {
            @Override
            public void onError(Exception e)
            {
                Log.e("CraveActivity", "Error:", e);
                Toast.makeText(CraveBaseActivity.this, "Block failed. :(", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(JSONObject object)
            {
                ApiResponse response = new ApiResponse(object);
                if (!response.hasError())
                {
                    // The owner is recorded in BlockManager for both values of block. Only when
                    // block is true is the post also dropped from the caches and the listener
                    // notified at position.
                    BlockManager.getInstance().block(entity.getOwner().getProfile().getId());
                    if (block)
                    {
                        CraveBaseActivity.this.removePostFromCaches(entity);
                        listener.onItemAdded(position, item);
                    }
                    // The dialog text depends on block: true picks the block-and-delete message,
                    // false the plain block message.
                    CraveBaseActivity.this.showBlockDialog(entity.getOwner().getProfile().getUsername(), block);
                }
            }
        });
    }

    public void votePoll(ActivityItem item, ItemListeners.ItemActionListener listener, int position)
    {
        final StreamEntity entity = item.getEntity();
        // The chosen answer travels in the item's extras under "vote:answer".
        int answer = item.getExtras().getInt("vote:answer");
        // Only the type name "poll" sends a poll vote; every other type, quiz or not, is sent as a
        // quiz vote. Both share the same callback from createVoteCallback.
        if (entity.getType().getName().equals("poll"))
        {
            sendRequest(PollVoteRequest.create(entity.getId(), answer), createVoteCallback(item, listener, position));
        }
        else
        {
            sendRequest(QuizVoteRequest.create(entity.getId(), answer), createVoteCallback(item, listener, position));
        }
    }

    @Override
    public void confirmUnblock(String themeId, String theme, ChatStateListener listener)
    {
        // Confirming the dialog sends an unblock request for themeId through unblockById.
        DialogUtils.showUnblockDialog(this, theme, new MaterialDialog.ButtonCallback()
        {
            @Override
            public void onPositive(MaterialDialog dialog)
            {
                CraveBaseActivity.this.unblockById(themeId, theme, listener);
            }
        });
    }

    @Override
    public void confirmBlock(String themeId, String theme, final ChatStateListener listener)
    {
        if (CraveApplication.isModerator())
        {
            // Moderators choose between the two dialog buttons: onPositive sends block = false and onNegative sends
            // block = true. Others get only onPositive. The trimmed theme is for display; the untrimmed one
            // is passed on.
            DialogUtils.showBlockConfirmDialog(this, theme.trim(), new MaterialDialog.ButtonCallback()
            {
                @Override
                public void onPositive(MaterialDialog dialog)
                {
                    CraveBaseActivity.this.toggleBlockById(themeId, theme, false, listener);
                }

                @Override
                public void onNegative(MaterialDialog dialog)
                {
                    CraveBaseActivity.this.toggleBlockById(themeId, theme, true, listener);
                }
            });
        }
        else
        {
            DialogUtils.showBlockDialog(this, theme.trim(), new MaterialDialog.ButtonCallback()
            {
                @Override
                public void onPositive(MaterialDialog dialog)
                {
                    CraveBaseActivity.this.toggleBlockById(themeId, theme, false, listener);
                }
            });
        }
    }

    public void toggleBlockById(final String itemId, final String title, final boolean block, final ChatStateListener listener)
    {
        // Reports failure to the listener both for a failed request and for a response carrying an
        // error. A clean response shows the result dialog, records the id in BlockManager whatever
        // block is, and then passes the new state to the listener.
        sendRequest(BlockUserRequest.create(itemId, block), new ResponseCallback()
        {
            @Override
            public void onError(Exception e)
            {
                if (listener != null)
                {
                    listener.onBlockRequestFailed();
                }
            }

            @Override
            public void onSuccess(JSONObject object)
            {
                ApiResponse response = new ApiResponse(object);
                if (!response.hasError())
                {
                    DialogUtils.showBlockResultDialog(CraveBaseActivity.this, title, block, null);
                    BlockManager.getInstance().block(itemId);
                    if (listener != null)
                    {
                        listener.setChatState(itemId, title, block);
                    }
                }
                else if (listener != null)
                {
                    listener.onBlockRequestFailed();
                }
            }
        });
    }

    public void unblockById(final String themeId, final String theme, final ChatStateListener listener)
    {
        // Mirrors toggleBlockById. Success shows the unblock result dialog, removes the id from
        // BlockManager and calls notifyChange. Either kind of failure calls onBlockRequestFailed
        // if a listener is given.
        sendRequest(UnBlockUserRequest.create(themeId), new ResponseCallback()
        {
            @Override
            public void onError(Exception e)
            {
                if (listener != null)
                {
                    listener.onBlockRequestFailed();
                }
            }

            @Override
            public void onSuccess(JSONObject object)
            {
                ApiResponse response = new ApiResponse(object);
                if (!response.hasError())
                {
                    DialogUtils.showUnblockResultDialog(CraveBaseActivity.this, theme);
                    BlockManager.getInstance().unblock(themeId);
                    if (listener != null)
                    {
                        listener.notifyChange(themeId, theme);
                    }
                }
                else if (listener != null)
                {
                    listener.onBlockRequestFailed();
                }
            }
        });
    }

    public void publishSavedPost2(ActivityItem item, final ItemListeners.ItemActionListener listener)
    {
        final StreamEntity entity = item.getEntity();
        // Sends false as the second argument for the post id. On success the post leaves the local
        // caches and the listener gets the item at position 0. The listener must be non-null.
        sendRequest(UpdatePrivatePostRequest.create(entity.getId(), false), new ResponseCallback()
        {
            @Override
            public void onError(Exception e)
            {
                Logger2.log("CraveActivity", "publishSavedPost() Error:" + e);
                Toast.makeText(CraveBaseActivity.this, "Publish failed. :(", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(JSONObject object)
            {
                ApiResponse response = new ApiResponse(object);
                if (!response.hasError())
                {
                    CraveBaseActivity.this.removePostFromCaches(entity);
                    listener.onItemAdded(0, item);
                }
            }
        });
    }

    @Override
    public void dismissBanner(String entityId)
    {
        // TextUtils.isEmpty is true for null as well as "", so either kind of id is ignored.
        if (!TextUtils.isEmpty(entityId))
        {
            // get cached
            StreamEntity cached = EntityStore.getEntity(entityId);
            if (cached == null)
            {
                // request and cache
                onItemRemoved(entityId);
            }
            else
            {
                // A cached entity is opened at once, with no network round trip.
                onItemClick(cached);
            }
        }
    }

    /**
     * Fetches the single item, caches every entity the response holds, then looks the id up again
     * and opens it. The loading cover shown here is removed in both callbacks and again by
     * handleApiResponse. A failed request or a response with an error opens nothing.
     */
    private void onItemRemoved(final String id)
    {
        showLoading();

        sendRequest(SingleContentRequest.create(id), new ResponseCallback()
        {
            @Override
            public void onError(Exception error)
            {
                hideLoading();
            }

            @Override
            public void onSuccess(JSONObject object)
            {
                hideLoading();

                MainStreamResponse response = new MainStreamResponse(object);
                if (!response.hasError())
                {
                    EntityStore.cacheEntities(response.getContents());
                    StreamEntity entity = EntityStore.getEntity(id);
                    // onItemClick ignores a null entity, so a response that does not contain the
                    // id opens nothing.
                    onItemClick(entity);
                }
            }
        });
    }

    private void onItemClick(StreamEntity entity)
    {
        // An entity without a type is ignored.
        if (entity != null && entity.getType() != null)
        {
            // The type name picks the route: video_collab asks for a permission first, video and
            // video_collab_completed open media, poll and quiz open media with their own purchase
            // code, live goes to the broadcaster or viewer, and anything else opens media with no
            // purchase check.
            switch (entity.getType().getName())
            {
                case "video_collab":
                    onHide(entity);
                    break;
                case "video_collab_completed":
                case "video":
                    onMore(entity);
                    break;
                case "poll":
                    onExpand(entity);
                    break;
                case "quiz":
                    onLoaded(entity);
                    break;
                case "live":
                    onLongClick(entity);
                    break;
                default:
                    startActivity(MediaActivity.newIntent(this, entity.getId()));
                    break;
            }
        }
    }

    private void onLongClick(StreamEntity entity)
    {
        // Requires a current session. When the current user owns the live item, they open the
        // broadcaster with ppv true instead of the viewer.
        if (entity.getOwner().getProfile().getId().equals(CraveApplication.getSession().getUserId()))
        {
            startBroadcast(entity.getId(), true);
        }
        else
        {
            Intent intent = LiveViewerActivity.createIntent(this, entity.getId());
            // A purchase-gated item hands the viewer intent to IapLauncher instead of starting it,
            // and the intent is not null-checked on that path.
            if (DimensionUtils.requiresPurchase(entity))
            {
                IapLauncher.launch(this, 1, intent);
            }
            else
            {
                if (intent != null)
                {
                    // CLEAR_TOP brings back an existing viewer instance above which other
                    // activities are dropped.
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
            }
        }
    }

    private void onMore(StreamEntity entity)
    {
        // Each handler passes a different number to IapLauncher.launch; this one passes 3.
        Intent intent = MediaActivity.newIntent(CraveBaseActivity.this, entity.getId());
        if (DimensionUtils.requiresPurchase(entity))
        {
            IapLauncher.launch(this, 3, intent);
        }
        else
        {
            if (intent != null)
            {
                startActivity(intent);
            }
        }
    }

    private void onHide(final StreamEntity entity)
    {
        // Permission request code 1 is used. The media screen opens only after the grant, and a
        // denial does nothing.
        requestPermission(1, new PermissionUtils.PermissionCallback()
        {
            @Override
            public void onGranted()
            {
                Intent intent = MediaActivity.newIntent(CraveBaseActivity.this, entity.getId());
                if (DimensionUtils.requiresPurchase(entity))
                {
                    IapLauncher.launch(CraveBaseActivity.this, 2, intent);
                }
                else
                {
                    if (intent != null)
                    {
                        startActivity(intent);
                    }
                }
            }

            @Override
            public void onDenied()
            {
                // do nothing
            }
        });
    }

    private void onExpand(StreamEntity entity)
    {
        // Unlike onMore, the intent is started without a null check when no purchase is needed.
        Intent intent = MediaActivity.newIntent(CraveBaseActivity.this, entity.getId());
        if (DimensionUtils.requiresPurchase(entity))
        {
            IapLauncher.launch(this, 5, intent);
        }
        else
        {
            startActivity(intent);
        }
    }

    private void onLoaded(StreamEntity entity)
    {
        Intent intent = MediaActivity.newIntent(CraveBaseActivity.this, entity.getId());
        if (DimensionUtils.requiresPurchase(entity))
        {
            IapLauncher.launch(this, 4, intent);
        }
        else
        {
            startActivity(intent);
        }
    }

    @Override
    public void refresh()
    {
    }

    public void reinitSession()
    {
        // Called from handleApiResponse when the server returns error code 1005 while a session
        // exists.
        CraveApplication.reinitialize(this);
    }

    @Override
    public void showProfile(String id)
    {
        // Nothing opens if no intent is created for the id.
        Intent intent = UserProfileActivity.createIntent(this, id);
        if (intent != null)
        {
            startActivity(intent);
        }
    }

    @Override
    public void loadFollowers(String profileId, UsersListFragment.ListType listType, String username)
    {
        // A null profile id opens nothing.
        if (profileId != null)
        {
            Intent intent = UsersListActivity.createIntent(this, profileId, listType, username);
            if (intent != null)
            {
                startActivity(intent);
            }
        }
    }

    /**
     * The callback returned here updates the entity from the first element of the response's
     * "contents" array. If there is no response object or no "contents" key, it returns before the
     * listener is told. An empty array makes getJSONObject(0) throw a JSONException, which is
     * logged, and the listener is still called.
     */
    private ResponseCallback createVoteCallback(final ActivityItem item, final ItemListeners.ItemActionListener listener, final int position)
    {
        final StreamEntity entity = item.getEntity();
        return new ResponseCallback()
        {
            @Override
            public void onError(Exception e)
            {
                Log.e("CraveStreamActivity", "Error: ", e);
            }

            @Override
            public void onSuccess(JSONObject object)
            {
                ContentResponse response = new ContentResponse(object);
                JSONObject temp = response.getResponseObject();
                if (temp == null)
                {
                    return;
                }

                try
                {
                    if (temp.has("contents"))
                    {
                        temp = temp.getJSONArray("contents").getJSONObject(0);
                    }
                    else
                    {
                        return;
                    }

                    // The entity object shared with the item is updated in place, so the item
                    // handed to the listener carries the new vote state.
                    entity.updateFromJson(temp);
                }
                catch (JSONException ex)
                {
                    Log.e("CraveActivity", "Error:", ex);
                }

                // This is reached after either a successful update or a caught JSON error, so the
                // listener can be told even when the entity did not change.
                if (listener != null)
                {
                    listener.onItemAdded(position, item);
                }
            }
        };
    }

    protected void requestPermission(int requestCode, PermissionUtils.PermissionCallback callback)
    {
        // The callback is stored before the request starts, so the result routed through
        // onRequestPermissionsResult finds it.
        pendingPermissionCallback = callback;
        PermissionUtils.requestPermissions(this, requestCode, callback);
    }

    protected void showCover()
    {
        // android.R.id.content is the root of the activity's own layout. Until content is set, a
        // null root makes this a no-op.
        final ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
        if (root != null)
        {
            if (coverView == null)
            {
                coverView = LayoutInflater.from(CraveBaseActivity.this).inflate(R.layout.cover_layout, null);
                // Setting even a null click listener makes the view clickable, so the full-screen
                // cover takes touches instead of the views beneath it.
                coverView.setOnClickListener(null);
            }
            // The parent check keeps repeated calls from adding the view twice. addView throws
            // when the child already has a parent.
            if (coverView.getParent() == null)
            {
                root.addView(coverView);
            }
        }
    }

    protected void hideCover()
    {
        // Safe to call when the cover was never shown or is already hidden.
        if (coverView != null && coverView.getParent() != null)
        {
            final ViewGroup root = (ViewGroup) findViewById(android.R.id.content);
            if (root != null)
            {
                root.removeView(coverView);
            }
        }
    }

    protected void hideKeyboard()
    {
        // With no focused view there is no window token to use, so the keyboard is left as is.
        View view = CraveBaseActivity.this.getCurrentFocus();
        if (view != null)
        {
            InputMethodManager inputManager = (InputMethodManager) CraveBaseActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    protected void showLoading()
    {
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        if (contentView != null)
        {
            if (loadingCover == null)
            {
                loadingCover = LayoutInflater.from(this).inflate(R.layout.loading_cover_layout, null);
                // Made clickable with a null listener so touches stop at the loading cover while a
                // request runs.
                loadingCover.setOnClickListener(null);
            }

            // sendRequest and onItemRemoved can both call this for one request; the parent check
            // keeps it to one cover.
            if (loadingCover.getParent() == null)
            {
                contentView.addView(loadingCover);
            }
        }
    }

    protected void hideLoading()
    {
        // Called after every response, so it must tolerate a cover that was never shown.
        if (loadingCover != null && loadingCover.getParent() != null)
        {
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);

            if (contentView != null)
            {
                contentView.removeView(loadingCover);
            }
        }
    }

    protected void showLoadingWithCancel(final CoverCancelListener listener)
    {
        ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);
        if (contentView != null)
        {
            // The view is inflated once; each call binds its own cancel listener.
            if (loadingCoverCancel == null)
            {
                loadingCoverCancel = LayoutInflater.from(this).inflate(R.layout.loading_cover_cancel_layout, null);
                loadingCoverCancel.setOnClickListener(null);
            }

            // The listener is replaced on each call, so the cancel button runs the listener from
            // the latest call.
            ImageButton buttonCancel = (ImageButton) loadingCoverCancel.findViewById(R.id.loading_cover_cancel_layout_button_cancel);
            buttonCancel.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // The cover is removed before the listener runs, so a listener that shows it
                    // again is not undone.
                    hideLoadingWithCancel();
                    if (listener != null)
                    {
                        listener.onCancel();
                    }
                }
            });

            if (loadingCoverCancel.getParent() == null)
            {
                contentView.addView(loadingCoverCancel);
            }
        }
    }

    protected void hideLoadingWithCancel()
    {
        // Does nothing if the cancel cover was never shown or is already removed.
        if (loadingCoverCancel != null && loadingCoverCancel.getParent() != null)
        {
            ViewGroup contentView = (ViewGroup) findViewById(android.R.id.content);

            if (contentView != null)
            {
                contentView.removeView(loadingCoverCancel);
            }
        }
    }

    private void handleApiError(final String tag, final Exception error, final ResponseCallback callback)
    {
        // The tag identifies the request in the log alongside the error message.
        Logger2.log("API err: " + tag + " Err: " + error.getMessage());

        // The caller's callback runs before the cover is removed; a callback that throws would
        // leave the cover up.
        callback.onError(error);
        hideLoading();
    }

    private void handleApiResponse(JSONObject object, final String tag, final ResponseCallback callback)
    {
        ApiResponse response = new ApiResponse(object);
        // Any error other than the one re-initialized below is still delivered through onSuccess
        // with the raw object. Callers therefore check hasError themselves, as the action methods
        // above do.
        if (response.hasError())
        {
            ApiResponse.ApiError error = response.getError();
            Logger2.log("API err: " + tag + " Err: " + error.getMessage());

            // an expired session is re-initialized instead of being passed on
            if (1005 == error.getCode() && CraveApplication.getSession() != null)
            {
                reinitSession();
            }
            else
            {
                callback.onSuccess(object);
            }
        }
        else
        {
            Logger2.log("API no err: " + tag);
            callback.onSuccess(object);
        }
        // The cover is removed on every path, including re-initialization.
        hideLoading();
    }

    /**
     * Shows the report-failed dialog with a single OK button. reportPost calls it when the request
     * itself fails.
     */
    private void onNoUnconsumedProducts()
    {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        dialog.title(R.string.report_post_fail);
        dialog.content(R.string.report_failed_message);
        dialog.positiveText(R.string.error_ok);
        dialog.show();
    }

    private void showBlockDialog(String username, boolean result)
    {
        MaterialDialog.Builder dialog = new MaterialDialog.Builder(this);
        // Example: result true with username "sam" picks the block-and-delete message, with each
        // "%s" replaced by "sam".
        int messageId = result ? R.string.block_and_delete_message_success : R.string.block_message_success;
        dialog.content(getString(messageId).replace("%s", username));
        dialog.title(R.string.block_title_success);
        dialog.positiveText(R.string.menu_ok);
        dialog.callback(new MaterialDialog.ButtonCallback()
        {
            @Override
            public void onPositive(MaterialDialog materialDialog)
            {
                super.onPositive(materialDialog);
            }
        });
        dialog.show();
    }

    private void removePostFromCaches(StreamEntity entity)
    {
        // Each id is removed from the hidden set, the pinned set and the entity cache only where
        // present, so a post missing from some of them is handled.
        if (EntityStore.getHiddenIds().contains(entity.getId()))
        {
            EntityStore.getHiddenIds().remove(entity.getId());
        }
        if (EntityStore.getPinnedIds().contains(entity.getId()))
        {
            EntityStore.getPinnedIds().remove(entity.getId());
        }
        if (EntityStore.isCached(entity.getId()))
        {
            EntityStore.removeCached(entity.getId());
        }
    }

    /**
     * @param broadcastId entityId of live broadcast
     */
    public void startBroadcast(final String broadcastId, final boolean ppv)
    {
        // Any loading cover is removed first, so the permission prompt and the next screen are not
        // hidden behind it.
        hideLoading();

        // Permission request code 3 is used. The broadcaster opens with CLEAR_TOP only after the
        // grant, and a denial does nothing.
        requestPermission(3, new PermissionUtils.PermissionCallback()
        {
            @Override
            public void onGranted()
            {
                Intent intent = LiveBroadcasterActivity.createIntent(CraveBaseActivity.this, broadcastId, ppv);
                if (intent != null)
                {
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    CraveBaseActivity.this.startActivity(intent);
                }
            }

            @Override
            public void onDenied()
            {
                // do nothing
            }
        });
    }

    /**
     * @param product    - product id
     * @param activityIntent - updated intent
     */
    public void startPurchase(int product, Intent activityIntent)
    {
        // A product of zero or below is ignored, so nothing opens.
        if (product > 0)
        {
            startActivity(IAPActivity.newIntentWithLaunch(this, product, activityIntent));
        }
    }

    /**
     * Subclasses override this to set the tag used by the lifecycle logs.
     */
    protected String getScreenName()
    {
        return "CraveActivity";
    }

    protected void applyStatusBarColor()
    {
        // Status bar coloring needs Lollipop or later. Older versions keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            Window window = getWindow();
            // setStatusBarColor takes effect only when the window draws the system bar
            // backgrounds, so this flag is set first.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(ContextCompat.getColor(this, R.color.master));
        }
    }

    /**
     * Called from showLoadingWithCancel after the cancel cover has been removed.
     */
    public interface CoverCancelListener
    {
        public void onCancel();
    }

}
