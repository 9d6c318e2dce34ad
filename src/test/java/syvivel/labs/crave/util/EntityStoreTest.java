/*
 * Checks that reloading the official feed replaces the post held in EntityStore with a new object.
 * The test publishes a post, loads the feed, likes the post directly on the backend, then loads
 * again. It expects the stored entity to be a different instance with the new like count. loadFeed
 * drives RequestPresenter with a PagingCallback, as the feed screen would.
 */
package syvivel.labs.crave.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.callbacks2.PagingCallback;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.request.LikePostRequest;
import syvivel.labs.crave.network.request.PublishPostRequest;
import syvivel.labs.crave.presenter.RequestPresenter;

@RunWith(RobolectricTestRunner.class)
public class EntityStoreTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void reloadedFeedReplacesTheStoredPost() throws Exception {
        BackendCalls.signIn();
        // The new post's id comes from the first entry of response.contents in the publish answer.
        String id = BackendCalls.send(PublishPostRequest.create("first post", null, null, false, false))
                .getJSONObject("response").getJSONArray("contents").getJSONObject(0).getString("id");

        // This load puts the post into EntityStore before it is liked.
        loadFeed();
        StreamEntity before = EntityStore.getEntity(id);
        assertEquals(0, before.getLikesCount());

        BackendCalls.send(LikePostRequest.create(id));
        loadFeed();
        StreamEntity after = EntityStore.getEntity(id);
        // assertNotSame shows the reload stored a fresh entity instead of updating the earlier
        // one.
        assertNotSame(before, after);
        assertEquals(1, after.getLikesCount());
        assertEquals(id, after.getId());
    }

    /**
     * Loads the official feed as its screen does, until the last page.
     */
    private static void loadFeed() {
        // Collects the ids of each loaded page. getResultCount reports their count back to the
        // presenter.
        final List<String> loaded = new ArrayList<>();
        final boolean[] done = {false};
        final RequestPresenter presenter = new RequestPresenter(new PagingCallback() {
            @Override
            public void onPageLoaded(List<String> ids) {
                loaded.addAll(ids);
                // This flag is what the wait in loadFeed polls.
                done[0] = true;
            }

            @Override
            public int getResultCount() {
                return loaded.size();
            }

            @Override
            public void onLoadStarted(String cursor) {
            }

            @Override
            public void showState(int state) {
            }
        });
        // The load runs asynchronously, so the method returns only once onPageLoaded has set the
        // flag, or fails if it never does.
        presenter.loadNextPage();
        assertTrue(Wait.until(() -> done[0]));
    }
}
