package syvivel.labs.crave.presenter;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.callbacks2.PostCallback;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.fragments.media.CollabMediaFragment;
import syvivel.labs.crave.fragments.media.GifMediaFragment;
import syvivel.labs.crave.fragments.media.ImageMediaFragment;
import syvivel.labs.crave.fragments.media.LinkMediaFragment;
import syvivel.labs.crave.fragments.media.MediaFragment;
import syvivel.labs.crave.fragments.media.PollFragment;
import syvivel.labs.crave.fragments.media.QuizFragment;
import syvivel.labs.crave.fragments.media.TextMediaFragment;
import syvivel.labs.crave.fragments.media.VideoMediaFragment;
import syvivel.labs.crave.fragments.media.YoutubeMediaFragment;
import syvivel.labs.crave.network.request.SingleContentRequest;
import syvivel.labs.crave.network.responses.MainStreamResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.util.EntityStore;

/**
 * Loads the posts of the media screen and keeps one page fragment per post. The list of pages is
 * the one the pager shows, so it is only ever changed in place.
 */
public class MediaPresenter extends BasePresenter {

    private PostCallback view;
    private final List<MediaFragment> items = new ArrayList<>();

    public MediaPresenter(PostCallback view) {
        this.view = view;
    }

    public List<MediaFragment> getItems() {
        return items;
    }

    /**
     * Fetches each post and adds a page for it, in the given order of replies. When no page could
     * be made the screen is closed.
     */
    public void loadContent(List<String> ids, PostCallback view) {
        this.view = view;
        view.setLoading(true);
        final int[] pending = {ids.size()};

        for (final String id : ids) {
            sendRequest(SingleContentRequest.create(id), new ResponseCallback() {
                @Override
                public void onSuccess(JSONObject json) {
                    MainStreamResponse response = new MainStreamResponse(json);
                    if (!response.hasError()) {
                        EntityStore.save(response.getContents());
                        StreamEntity entity = EntityStore.getEntity(id);
                        MediaFragment fragment = entity != null ? createFragment(entity) : null;
                        if (fragment != null) {
                            items.add(fragment);
                            if (MediaPresenter.this.view != null) {
                                MediaPresenter.this.view.onContentReady(entity, fragment);
                            }
                        }
                    }
                    onLoaded(--pending[0]);
                }

                @Override
                public void onError(Exception e) {
                    onLoaded(--pending[0]);
                }
            });
        }
    }

    /**
     * Drops the page of the entity; the screen closes when no page is left.
     */
    public void removeEntity(StreamEntity entity) {
        for (int i = items.size() - 1; i >= 0; i--) {
            if (entity.getId().equals(items.get(i).getArguments().getString("ContentId"))) {
                items.remove(i);
            }
        }
        if (view != null) {
            if (items.isEmpty()) {
                view.onNoUnconsumedProducts();
            } else {
                view.onContentReady(entity, null);
            }
        }
    }

    /**
     * Replies that arrive later no longer reach the screen.
     */
    public void destroy() {
        view = null;
    }

    private void onLoaded(int pending) {
        if (pending == 0 && view != null) {
            view.setLoading(false);
            if (items.isEmpty()) {
                view.onNoUnconsumedProducts();
            }
        }
    }

    /**
     * Returns the page for the post's type, or null for a type the media screen does not show.
     */
    private MediaFragment createFragment(StreamEntity entity) {
        String id = entity.getId();
        switch (String.valueOf(entity.getPostType())) {
            case "photo":
                return ImageMediaFragment.newInstance(id);
            case "gif":
                return GifMediaFragment.newInstance(id);
            case "video":
                return VideoMediaFragment.newInstance(id);
            case "youtube_video":
                return YoutubeMediaFragment.showLoading(id);
            case "link":
                return LinkMediaFragment.newInstance(id);
            case "text":
                return TextMediaFragment.newInstance(id);
            case "poll":
                return PollFragment.newInstance(id);
            case "quiz":
                return QuizFragment.newQuizInstance(id);
            case "video_collab":
            case "video_collab_completed":
                return CollabMediaFragment.newInstance(id);
            default:
                return null;
        }
    }
}
