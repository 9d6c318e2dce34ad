/*
 * Handles like, dislike, repost and unrepost on a stream item. Each action checks the stream's
 * permission, marks the stream locally, tells the ItemActionListener about the position at once,
 * and then sends the matching request. A successful answer may refresh the stream from the server
 * and notifies the listener a second time. Reposting one's own post is refused with a dialog
 * instead of a request.
 */
package syvivel.labs.crave.presenter;

import android.content.Context;
import android.util.Log;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.callbacks.ItemListeners;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.request.DislikeRequest;
import syvivel.labs.crave.network.request.LikePostRequest;
import syvivel.labs.crave.network.request.RepostPostRequest;
import syvivel.labs.crave.network.request.UnrepostPostRequest;
import syvivel.labs.crave.network.responses.ContentResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.util.ActivityItem;
import syvivel.labs.crave.util.DialogUtils;

public class LikePresenter extends BasePresenter {

  private final ItemListeners.ItemActionListener listener;

  public LikePresenter(ItemListeners.ItemActionListener listener) {
    this.listener = listener;
  }

  public void likeOrDislike(ActivityItem item, boolean like, int position) {
    if (like) {
      like(item, position);
    } else {
      dislike(item, position);
    }
  }

  /**
   * The own-post check applies only to reposting; unreposting goes straight through.
   */
  public void repostOrUnrepost(Context context, ActivityItem item, boolean repost, int position) {
    if (!repost) {
      unrepost(item, position);
      return;
    }
    boolean ownPost = CraveApplication.isCurrentUser(item.getStream().getOwner().getId());
    if (ownPost) {
      showRepostOwnPostError(context);
    } else {
      repost(item, position);
    }
  }

  private void like(ActivityItem item, int position) {
    StreamEntity stream = item.getStream();
    // Items that cannot be liked are left untouched, and no request is sent.
    if (!stream.canLike()) {
      return;
    }

    // The liked flag is set only for a logged-in user acting on someone else's post. The mark from
    // applyLocalChange is applied in every case.
    if (CraveApplication.isLoggedIn()) {
      boolean ownPost = CraveApplication.isCurrentUser(stream.getOwner().getId());
      if (!ownPost) {
        stream.setLiked(true);
      }
    }

    // buildCallback runs while the arguments are evaluated, so the local change and the first
    // listener call happen before the request is sent.
    sendRequest(LikePostRequest.create(stream.getId()), buildCallback(item, Action.LIKE, position));
  }

  private void dislike(ActivityItem item, int position) {
    StreamEntity stream = item.getStream();
    if (!stream.canLike()) {
      return;
    }
    if (CraveApplication.isLoggedIn()) {
      boolean ownPost = CraveApplication.isCurrentUser(stream.getOwner().getId());
      if (!ownPost) {
        stream.setLiked(false);
      }
    }
    sendRequest(DislikeRequest.create(stream.getId()), buildCallback(item, Action.DISLIKE, position));
  }

  private void repost(ActivityItem item, int position) {
    StreamEntity stream = item.getStream();
    if (!stream.canRepost()) {
      return;
    }

    if (CraveApplication.isLoggedIn()) {
      boolean ownPost = CraveApplication.isCurrentUser(stream.getOwner().getId());
      if (!ownPost) {
        stream.setReposted(true);
      }
    }

    sendRequest(RepostPostRequest.create(stream.getId()), buildCallback(item, Action.REPOST, position));
  }

  private void unrepost(ActivityItem item, int position) {
    StreamEntity stream = item.getStream();
    if (!stream.canRepost()) {
      return;
    }

    if (CraveApplication.isLoggedIn()) {
      boolean ownPost = CraveApplication.isCurrentUser(stream.getOwner().getId());
      if (!ownPost) {
        stream.setReposted(false);
      }
    }

    sendRequest(UnrepostPostRequest.create(stream.getId()), buildCallback(item, Action.UNREPOST, position));
  }

  /**
   * The returned callback keeps the stream it captured, so server data is written into the same
   * object that the item holds.
   */
  private ResponseCallback buildCallback(ActivityItem item, Action action, int position) {
    StreamEntity stream = item.getStream();
    applyLocalChange(item, action, position);
    return new ResponseCallback() {
      @Override public void onError(Exception e) {
        // Errors are only logged, and the listener hears nothing further.
        Log.e("CraveStreamActivity", "Error: ", e);
      }

      @Override public void onSuccess(JSONObject json) {
        JSONObject contentJson = new ContentResponse(json).getContent();

        if (contentJson != null) {
          try {
            // Only the first element of contents is applied. An empty array makes getJSONObject(0)
            // throw, which is logged and skips the second listener call.
            if (contentJson.has("contents")) {
              JSONArray contentsJson = contentJson.getJSONArray("contents");
              JSONObject entityJson = contentsJson.getJSONObject(0);
              stream.updateFrom(entityJson);
            }
          } catch (JSONException e) {
            Log.e("CraveActivity", "Error:", e);
            return;
          }
        }

        // Also reached when the response has no content, so the listener is told of success
        // without a refresh.
        notifyListener(item, action, position);
      }
    };
  }

  // Updates the item locally before the server has answered
  private void applyLocalChange(ActivityItem item, Action action, int position) {
    StreamEntity stream = item.getStream();

    switch (action) {
      case LIKE:
        stream.markLiked();
        break;
      case DISLIKE:
        stream.markDisliked();
        break;
      case REPOST:
        stream.markReposted();
        break;
      case UNREPOST:
        stream.markUnreposted();
        break;
    }

    notifyListener(item, action, position);
  }

  /**
   * Every notification is reported through onItemAdded with the item's own position, both for the
   * local change and after the server answer.
   */
  private void notifyListener(ActivityItem item, Action action, int position) {
    item.getStream();
    if (listener != null) {
      listener.onItemAdded(position, item);
    }
  }

  /**
   * Shows a single-button dialog whose callbacks only run the default handling.
   */
  private void showRepostOwnPostError(Context context) {
    final MaterialDialog.Builder builder = DialogUtils.createDialogBuilder(context);
    builder.content(R.string.error_repost_my_post);
    builder.positiveText(R.string.error_ok);

    builder.callback(new MaterialDialog.ButtonCallback() {
      @Override public void onPositive(MaterialDialog dialog) {
        super.onPositive(dialog);
      }

      @Override public void onNegative(MaterialDialog dialog) {
        super.onNegative(dialog);
      }
    });

    builder.show();
  }

  /**
   * Chooses which local mark applyLocalChange sets on the stream.
   */
  enum Action {
    LIKE, DISLIKE, REPOST, UNREPOST;
  }
}
