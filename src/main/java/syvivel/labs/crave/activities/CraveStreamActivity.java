/*
 * Turns user actions on stream items into analytics events, confirmation dialogs, network requests
 * and screen changes, acting as the ItemCallback for the stream. Many item callbacks record a
 * content click with AnalyticsManager and then dismiss the banner for the entity's id. The
 * remaining callbacks open MaterialDialog confirmations whose positive button calls deletePost,
 * toggleBlock or publishSavedPost2, or they send requests through sendRequest, where each JSON
 * reply is wrapped in a response object before EntityStore, adapters or buttons are updated.
 * Saving media and opening a collaboration both go through requestPermission first. A save runs a
 * MediaDownloader behind a cancelable loading cover and then hands the file to
 * MediaScannerConnection.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;

import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.adapters.PostCollectionAdapter;
import syvivel.labs.crave.billing.IapLauncher;
import syvivel.labs.crave.callbacks.ItemCallback;
import syvivel.labs.crave.callbacks.ItemListeners;
import syvivel.labs.crave.customviews.FollowButton;
import syvivel.labs.crave.customviews.UserSuggestionView;
import syvivel.labs.crave.entities.FeedFollowEntity;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.User;
import syvivel.labs.crave.entities.media.AdSlots;
import syvivel.labs.crave.entities.media.Artist;
import syvivel.labs.crave.entities.media.CollabEntity;
import syvivel.labs.crave.entities.media.EntityThumbnailInfo;
import syvivel.labs.crave.entities.media.ImageEntity;
import syvivel.labs.crave.entities.media.ScheduledEvent;
import syvivel.labs.crave.fragments.UsersListFragment;
import syvivel.labs.crave.network.request.ColabGetCollectionRequest;
import syvivel.labs.crave.network.request.FollowRequest;
import syvivel.labs.crave.network.responses.CollectionResponse;
import syvivel.labs.crave.network.responses.FollowSuggestionsResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.presenter.AnalyticsManager;
import syvivel.labs.crave.util.ActivityItem;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.FeedFollowPrefs;
import syvivel.labs.crave.util.Fetcher;
import syvivel.labs.crave.util.GifLoader;
import syvivel.labs.crave.util.Logger2;
import syvivel.labs.crave.util.MediaDownloader;
import syvivel.labs.crave.util.PermissionUtils;
import syvivel.labs.crave.util.UserSession;

/**
 * CraveStreamActivity class is the activity that shows the stream of posts
 * and handles the actions on its items.
 */
public class CraveStreamActivity extends CraveBaseActivity implements ItemCallback {
    @Override
    protected void onPause() {
        super.onPause();
        // Cancels all GifLoader work when the activity leaves the foreground.
        GifLoader.cancelAll();
    }

    /**
     * onReport, onShare, onDelete and onLongClick do the same thing: record the click, then
     * dismiss the banner keyed by the entity id.
     */
    @Override
    public void onItemClick(StreamEntity entity) {
        AnalyticsManager.getInstance().trackContentClicked(entity);
        dismissBanner(entity.getId());
    }

    @Override
    public void onReport(StreamEntity entity, ScheduledEvent event) {
        AnalyticsManager.getInstance().trackContentClicked(entity);
        dismissBanner(entity.getId());
    }

    @Override
    public void onShare(StreamEntity entity, Artist content) {
        AnalyticsManager.getInstance().trackContentClicked(entity);
        dismissBanner(entity.getId());
    }

    @Override
    public void onLike(StreamEntity entity, CollabEntity content) {
        AnalyticsManager.getInstance().trackContentClicked(entity);
        // Unlike the other item handlers, this one opens the collaboration flow, which first asks
        // for a permission.
        openVideoColab(entity, content);
    }

    @Override
    public void onDelete(StreamEntity entity, AdSlots content) {
        AnalyticsManager.getInstance().trackContentClicked(entity);
        dismissBanner(entity.getId());
    }

    @Override
    public void onLongClick(StreamEntity entity) {
        AnalyticsManager.getInstance().trackContentClicked(entity);
        dismissBanner(entity.getId());
    }

    @Override
    public void onItemSelected(StreamEntity entity, String type) {
        // Only the type string reaches showProfile.
        showProfile(type);
    }

    @Override
    public void loadPage(String nextUrl, UsersListFragment.ListType type) {
        // UsersListActivity.createIntent can return null, so the activity is started only when an
        // Intent was built.
        Intent intent = UsersListActivity.createIntent(this, nextUrl, type, null);
        if (intent != null) {
            startActivity(intent);
        }
    }

    @Override
    public void onShowCover() {
        showCover();
    }

    @Override
    public void onHideCover() {
        hideCover();
    }

    @Override
    public void createVoteCallback(ActivityItem item, ItemListeners.ItemActionListener listener, int position) {
        // Opens the delete confirmation; position is passed on to deletePost when the user
        // confirms.
        confirmDelete(this, item, listener, position);
    }

    @Override
    public void onFollowClicked(ActivityItem item, ItemListeners.ItemActionListener listener, int position) {
        // Opens the block or unblock dialog for the item's author.
        confirmReport(this, item, listener, position);
    }

    @Override
    public void onShareClicked(ActivityItem item, ItemListeners.ItemActionListener listener, int position) {
        // Reports the post right away, without a confirmation dialog.
        reportPost(item, listener);
    }

    @Override
    public void onReportClicked(ActivityItem item, ItemListeners.ItemActionListener listener, int position) {
        // Publishing happens only from the dialog's positive button.
        confirmPublish(this, item, listener);
    }

    @Override
    public void onDeleteClicked(ActivityItem item, ItemListeners.ItemActionListener listener, int position) {
        // Premium entities send the user to IAPActivity instead of voting; every other entity is
        // voted on right away.
        if (DimensionUtils.isPremium(item.getEntity())) {
            startActivity(IAPActivity.newIntent(this, 5));
        } else {
            votePoll(item, listener, position);
        }
    }

    @Override
    public void loadComments(final PostCollectionAdapter adapter, final StreamEntity entity, final EntityThumbnailInfo thumbnailInfo, final String cursor, final ItemListeners.ItemActionListener listener) {
        // Any null argument makes the load a silent no-op; an empty cursor is allowed.
        if (adapter == null || entity == null || thumbnailInfo == null || cursor == null) {
            return;
        }
        final String entityId = entity.getId();
        // Requests the page of the entity's collection that follows the given cursor.
        sendRequest(new ColabGetCollectionRequest(entityId, cursor), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                CollectionResponse response = new CollectionResponse(object);
                if (!response.isError()) {
                    // On a non-empty page, the entities are cached in EntityStore, and the adapter
                    // takes the next cursor and the page's meta entries and then redraws.
                    if (response.getCount() > 0) {
                        EntityStore.addAll(response.getEntities());
                        adapter.setCursor(response.getCursor());
                        adapter.addItems(response.getMeta());
                        adapter.notifyDataSetChanged();
                    } else {
                        // An empty page sets the adapter's cursor to null; if that null is passed
                        // back here as the cursor, the guard above returns at once and paging
                        // stops.
                        adapter.setCursor((String) null);
                    }
                    // An empty cursor marks the first page. Only that load calls onBottomReached,
                    // whether or not it returned entities, and never when the response is an
                    // error.
                    if ("".equals(cursor) && adapter.getListener() != null) {
                        adapter.getListener().onBottomReached();
                    }
                }
            }

            @Override
            public void onError(Exception err) {
                // Failures are only logged; the adapter and its cursor stay unchanged.
                Logger2.log(err);
            }
        });
    }

    @Override
    public void onMore(StreamEntity entity) {
        startActivity(VideoCollaborationsActivity.createIntent(this, entity.getId()));
    }

    @Override
    public void onHide(StreamEntity entity) {
        // The link is opened with ACTION_VIEW by whichever app handles it.
        final String mUrl = entity.getLink();
        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
        browserIntent.setData(Uri.parse(mUrl));
        startActivity(browserIntent);
    }

    private void openVideoColab(final StreamEntity entity, final CollabEntity collab) {
        // The collaboration opens only in onGranted; a denial does nothing.
        requestPermission(1, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                String id = collab.getId();
                Intent intent = VideoColabActivity.createIntent(CraveStreamActivity.this, id);
                // A completed collaboration, when isSubscribed is true, goes through IapLauncher
                // with the Intent; otherwise the Intent is started directly if it is non-null.
                if (collab.isCompleted() && DimensionUtils.isSubscribed()) {
                    IapLauncher.launch(CraveStreamActivity.this, 2, intent);
                } else if (intent != null) {
                    startActivity(intent);
                }
            }

            @Override
            public void onDenied() {
                // Do nothing
            }
        });
    }

    /**
     * The dialog's form depends on the entity. An editable entity gets a title and an edit box
     * whose text becomes the delete message. A "video_collab" content gets only a message.
     * Anything else gets a title and a generic message. The callback is set before the branch, so
     * every form deletes on yes.
     */
    private void confirmDelete(Context context, final ActivityItem item, final ItemListeners.ItemActionListener listener, final int position) {
        final StreamEntity entity = item.getEntity();

        MaterialDialog.Builder builder = DialogUtils.createDialogBuilder(context);
        builder.positiveText(R.string.menu_yes);
        builder.negativeText(R.string.menu_no);
        builder.callback(new MaterialDialog.ButtonCallback() {
            @Override
            public void onPositive(MaterialDialog dialog) {
                // Only the editable form has a custom view, so message stays null for the other
                // two forms.
                View view = dialog.getCustomView();
                String message = null;
                if (view != null) {
                    EditText edit = (EditText) view.findViewById(R.id.edit);
                    message = edit.getText().toString();
                }

                // The dialog is dismissed before deletePost runs.
                dialog.dismiss();
                deletePost(item, message, listener, position);
            }

            @Override
            public void onNegative(MaterialDialog dialog) {
                super.onNegative(dialog);
            }
        });
        if (entity.isEditable()) {
            builder.title(R.string.menu_delete_title);
            builder.customView(R.layout.view_delete_post_editbox, true);
        } else if (entity.getContent() != null && entity.getContent().getType().equals("video_collab")) {
            builder.content(R.string.menu_delete_collab_message);
        } else {
            builder.title(R.string.menu_delete_title);
            builder.content(R.string.menu_delete_content_message);
        }
        builder.show();
    }

    /**
     * In block mode, isBlockMode() is true, so the positive button passes isBlocked = false and
     * the negative button passes true. Outside block mode, the positive button passes true.
     */
    private void confirmReport(final Context context, final ActivityItem item, final ItemListeners.ItemActionListener listener, final int position) {
        StreamEntity entity = item.getEntity();
        if (CraveApplication.isBlockMode()) {
            // The author's username is trimmed before it is shown in the dialog.
            DialogUtils.showBlockConfirmDialog(context, entity.getAuthor().getProfile().getUsername().trim(), new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    boolean isBlocked = !CraveApplication.isBlockMode();
                    toggleBlock(item, listener, isBlocked, position);
                }

                @Override
                public void onNegative(MaterialDialog dialog) {
                    toggleBlock(item, listener, true, position);
                }
            });
        } else {
            DialogUtils.showBlockDialog(context, entity.getAuthor().getProfile().getUsername().trim(), new MaterialDialog.ButtonCallback() {
                @Override
                public void onPositive(MaterialDialog dialog) {
                    // This branch runs only when block mode is off, so isBlocked evaluates to true
                    // here.
                    boolean isBlocked = !CraveApplication.isBlockMode();
                    toggleBlock(item, listener, isBlocked, position);
                }
            });
        }
    }

    private void confirmPublish(Context context, final ActivityItem item, final ItemListeners.ItemActionListener listener) {
        DialogUtils.createDialogBuilder(context)
                .title(R.string.menu_publish_title)
                .content(R.string.menu_publish_content)
                .positiveText(R.string.menu_yes)
                .negativeText(R.string.menu_no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // The dialog is closed first, then publishSavedPost2 publishes the item.
                        dialog.dismiss();
                        publishSavedPost2(item, listener);
                    }

                    @Override
                    public void onNegative(MaterialDialog dialog) {
                        super.onNegative(dialog);
                    }
                })
                .build()
                .show();
    }

    /**
     * Sends a follow request for the user. On success it sets the button to the returned follow
     * status, stores the user's id in UserSession and inserts a new item at position.
     */
    public void followUser(final User user, final FollowButton button, final int position, final ItemListeners.ItemActionListener listener) {
        sendRequest(FollowRequest.create(user.getId()), new ResponseCallback() {
            @Override
            public void onSuccess(JSONObject object) {
                FollowSuggestionsResponse followResp = new FollowSuggestionsResponse(object);
                if (!followResp.isError()) {
                    button.setFollowingStatus(followResp.getProfile().getFollowStatus());
                    UserSession.getInstance().setUserId(user.getId());
                    FeedFollowEntity feedFollow;
                    Bundle bundle = null;

                    // Runs only when no feed-follow is pending and the saved count is zero. In
                    // that case it marks one as pending, builds a FeedFollowEntity from the
                    // returned suggestions, caches it and puts its id in the bundle under
                    // "feedfollow:id". Otherwise the bundle stays null.
                    if (!FeedFollowPrefs.isPending() && (FeedFollowPrefs.getCount() == 0)) {
                        FeedFollowPrefs.setPending(true);
                        feedFollow = FeedFollowEntity.create(followResp.getFollowSuggestions());
                        EntityStore.add(feedFollow);
                        bundle = new Bundle();
                        bundle.putString("feedfollow:id", feedFollow.getId());
                    }
                    // The item is inserted whether or not a feed-follow was created; its extras
                    // are null when none was.
                    ActivityItem item = new ActivityItem(null, 11);
                    item.setExtras(bundle);
                    listener.onItemAdded(position, item);
                }
            }

            @Override
            public void onError(Exception err) {
                // Errors are only logged, and the button keeps its previous state.
                Logger2.log("CraveActivity", "Error: " + err.toString());
            }
        });
    }

    @Override
    public void onFollowAction(int action, final User user, final FollowButton button, final int position, final ItemListeners.ItemActionListener listener) {
        // Action 0 sends the follow request here, and action 1 goes to onFollowClick without a
        // listener callback; any other value is ignored.
        if (action == 0) {
            followUser(user, button, position, listener);
        } else if (action == 1) {
            onFollowClick(button, user, null);
        }
    }

    @Override
    public void onFollowToggled(UserSuggestionView view, User user, FollowButton.OnFollowingStateChangedListener callback) {
        // Follow status 1 calls onFollowClick and status 0 calls onUnfollowClick, in both cases
        // without a button; other statuses do nothing.
        if (user.getFollowStatus() == 1) {
            onFollowClick(null, user, callback);
        } else if (user.getFollowStatus() == 0) {
            onUnfollowClick(null, user, callback);
        }
    }

    @Override
    protected String getScreenName() {
        return "CraveStreamActivity";
    }

    @Override
    public void onExpand(final StreamEntity entity) {
        // The save starts only when the permission is granted; a denial does nothing.
        requestPermission(2, new PermissionUtils.PermissionCallback() {
            @Override
            public void onGranted() {
                onLoaded(entity);
            }

            @Override
            public void onDenied() {
                // Do nothing
            }
        });
    }

    /**
     * Picks the download URL by content type: "video", "video_collab_completed" and "photo" each
     * read their own getUrl, and "video_collab" uses the first segment's url. Null content, an
     * unknown type, an empty segment list or an empty URL means nothing is downloaded.
     */
    private void onLoaded(StreamEntity entity) {
        String url = null;
        if (entity.getContent() != null) {
            switch (entity.getContent().getType()) {
                case "video":
                    url = ((AdSlots) entity.getContent()).getUrl();
                    break;
                case "video_collab_completed":
                    url = ((CollabEntity) entity.getContent()).getUrl();
                    break;
                case "photo":
                    url = ((ImageEntity) entity.getContent()).getUrl();
                    break;
                case "video_collab":
                    Artist artist = (Artist) entity.getContent();
                    if (artist.getSegments() != null && !artist.getSegments().isEmpty()) {
                        url = artist.getSegments().get(0).url;
                    }
                    break;
            }
            if (!TextUtils.isEmpty(url)) {

                // Both outcomes hide the loading cover first, then show a success or failure
                // dialog.
                final MediaDownloader media = new MediaDownloader(this, url, new Fetcher.FetcherListener() {
                    @Override
                    public void onSuccess(String filePath) {
                        hideLoadingWithCancel();
                        // Registers the saved file with the media scanner; the scan result is only
                        // logged.
                        MediaScannerConnection.scanFile(CraveStreamActivity.this,
                                new String[]{filePath},
                                null,
                                new MediaScannerConnection.OnScanCompletedListener() {
                                    @Override
                                    public void onScanCompleted(String path, Uri uri) {
                                        Log.i("ExternalStorage", "Scanned " + path + ":");
                                        Log.i("ExternalStorage", "-> uri=" + uri);
                                    }
                                });

                        DialogUtils.showDialogWithMessage(CraveStreamActivity.this,
                                getString(R.string.save_success_notif),
                                getString(R.string.error_ok),
                                null);
                    }

                    @Override
                    public void onFailure(String message) {
                        hideLoadingWithCancel();

                        DialogUtils.showDialogWithMessage(CraveStreamActivity.this,
                                getString(R.string.save_failed_notif),
                                getString(R.string.error_ok),
                                null);
                    }
                });

                // The cover is shown before start so that cancelling it can stop the download
                // through the captured media object.
                showLoadingWithCancel(new CraveBaseActivity.CoverCancelListener() {
                    @Override
                    public void onCancel() {
                        media.cancel();
                    }
                });

                // The download starts only after its listener and the cancel hook are in place.
                media.start();
            }
        }
    }
}
