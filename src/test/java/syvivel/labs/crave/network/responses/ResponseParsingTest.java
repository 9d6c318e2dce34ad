/*
 * Checks the parsing the app relies on: a feed page into posts and their media classes, the
 * configuration into ServerConfiguration, and reply bodies into errors. The feed test builds one
 * post of each media type plus a user-suggestions entry and checks both the class chosen for each
 * and the fields the cards read. The config test runs ConfigPresenter against the backend and
 * reads the filled singleton. The error test sends a wrong and a right password through
 * BasePresenter in turn and parses both replies with ApiResponse. setUp clears the configuration
 * singleton before each test.
 */
package syvivel.labs.crave.network.responses;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.TabItem;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.billing.IapProduct;
import syvivel.labs.crave.callbacks2.ErrorCallback;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.UserSuggestionsEntity;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.entities.content.LinkContent;
import syvivel.labs.crave.entities.media.AdSlots;
import syvivel.labs.crave.entities.media.Artist;
import syvivel.labs.crave.entities.media.ChatEvent;
import syvivel.labs.crave.entities.media.CollabEntity;
import syvivel.labs.crave.entities.media.GifMedia;
import syvivel.labs.crave.entities.media.ImageEntity;
import syvivel.labs.crave.entities.media.LinkEntity;
import syvivel.labs.crave.entities.media.QuizContent;
import syvivel.labs.crave.entities.media.ScheduledEvent;
import syvivel.labs.crave.entities.media.TextEntity;
import syvivel.labs.crave.network.request.EmailLoginRequest;
import syvivel.labs.crave.presenter.BasePresenter;
import syvivel.labs.crave.presenter.ConfigPresenter;

/**
 * The parsing the jobs rest on: a feed page into posts and their media classes, the configuration
 * into ServerConfiguration, and the reply envelope into errors.
 */
@RunWith(RobolectricTestRunner.class)
public class ResponseParsingTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Before
    public void setUp() throws Exception {
        // The configuration is a process-wide singleton built once from the stored config; each
        // test starts as a fresh launch would, before any config is stored.
        Field instance = ServerConfiguration.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    @Test
    public void feedPageGivesEachPostItsMediaClassAndCardFields() throws Exception {
        // One post of each type, in the shape the backend serves a feed page.
        String[][] posts = {
                {"photo", "image_url", "http://cdn/p.jpg"},
                {"video", "video_url", "http://cdn/v.mp4"},
                {"gif", "gif_url", "http://cdn/g.gif"},
                {"link", "url", "http://example.com/a"},
                {"text", "text", "Hello", "text_color", "#FF0000", "background_color", "#0000FF"},
                {"poll", "question", "Which?", "option1", "A", "option2", "B"},
                {"quiz", "question", "Sure?", "option1", "Yes", "option2", "No"},
                {"live", "status", "RUNNING", "start_time", "2024-01-02T03:04:05+0000"},
                {"video_collab"},
                {"video_collab_completed", "name", "Take 1", "video_url", "http://cdn/c.mp4"},
                {"youtube_video", "video_id", "yt42"}};
        JSONObject owner = new JSONObject().put("id", "1000").put("username", "crave").put("official", true);
        JSONArray contents = new JSONArray();
        // Post i gets id "p"+i and counts i, 2i and 3i; it is liked when i is odd and reposted
        // when i is a multiple of 3. For i = 4, the text post: 4 likes, 8 comments, 12 reposts,
        // not liked, not reposted.
        for (int i = 0; i < posts.length; i++) {
            JSONObject media = new JSONObject().put("id", "m" + i).put("type", posts[i][0]);
            // Steps by two from 1, putting posts[i][k] as the key and posts[i][k+1] as its value.
            for (int k = 1; k < posts[i].length; k += 2) {
                media.put(posts[i][k], posts[i][k + 1]);
            }
            contents.put(new JSONObject().put("id", "p" + i).put("entity_type", 1).put("type", posts[i][0])
                    .put("owner", owner).put("source", new JSONObject().put("network", "ugc").put("author", owner))
                    .put("media", media).put("repost_info", new JSONObject().put("user", owner).put("source_type", "ugc"))
                    .put("likes_count", i).put("comments_count", 2 * i).put("reposts_count", 3 * i)
                    .put("liked", i % 2 == 1).put("reposted", i % 3 == 0));
        }
        // Only the video, index 1, gets a duration and a pre-roll ad; it has no post-roll ad,
        // which must parse to null.
        JSONObject media = contents.getJSONObject(1).getJSONObject("media").put("duration", 30);
        media.put("pre_roll_ad", new JSONObject().put("video_url", "http://cdn/ad.mp4"));
        // The poll has the user's vote; the quiz has a correct answer but no user vote, so it must
        // read as not answered.
        contents.getJSONObject(5).getJSONObject("media").put("votes", new JSONArray("[4,6]")).put("user_vote", 2);
        contents.getJSONObject(6).getJSONObject("media").put("votes", new JSONArray("[1,0]")).put("correct_answer", 1);
        // The collab, index 8, gets its slot count, count, owner and one segment at slot 1 lasting
        // 2.5.
        contents.getJSONObject(8).getJSONObject("media").put("slot_count", 4).put("count", 2).put("owner", owner)
                .put("segments", new JSONArray().put(new JSONObject().put("url", "http://cdn/s.mp4").put("slot_index", 1).put("duration", 2.5)));
        // Entity type 3 is user suggestions, not a post; it has no media and comes last, as "s1".
        contents.put(new JSONObject().put("id", "s1").put("entity_type", 3)
                .put("users", new JSONArray().put(owner).put(new JSONObject().put("id", "7").put("username", "fan"))));

        // "next" becomes the cursor for the following page.
        MainStreamResponse response = new MainStreamResponse(new JSONObject().put("contents", contents).put("count", 30).put("next", "2"));

        assertFalse(response.hasError());
        assertEquals("2", response.getNextCursor());
        // getItems gives every id in page order, the suggestions entry included.
        assertEquals(Arrays.asList("p0", "p1", "p2", "p3", "p4", "p5", "p6", "p7", "p8", "p9", "p10", "s1"),
                response.getContents().getItems());
        List<StreamEntity> entities = response.getContents().getEntities();
        // Indexes follow posts; video and youtube_video both parse to AdSlots. The suggestions
        // entry at index 11 is outside this loop.
        Class<?>[] mediaClasses = {ImageEntity.class, AdSlots.class, GifMedia.class, LinkEntity.class, TextEntity.class,
                ChatEvent.class, QuizContent.class, ScheduledEvent.class, Artist.class, CollabEntity.class, AdSlots.class};
        for (int i = 0; i < mediaClasses.length; i++) {
            StreamEntity post = entities.get(i);
            assertEquals(posts[i][0], post.getMedia().getType());
            assertSame(posts[i][0], mediaClasses[i], post.getMedia().getClass());
            // Only the link post, index 3, is parsed as a LinkContent; every other post is a plain
            // StreamEntity.
            assertEquals(i == 3 ? LinkContent.class : StreamEntity.class, post.getClass());
            assertEquals(i, post.getLikesCount());
            assertEquals(2 * i, post.getCommentsCount());
            assertEquals(3 * i, post.getRepostsCount());
            assertEquals(i % 2 == 1, post.isLiked());
            assertEquals(i % 3 == 0, post.isReposted());
            assertEquals("crave", post.getOwner().getProfile().getUsername());
            assertEquals("crave", post.getRepostInfo().getUser().getUsername());
            assertTrue(post.getOwnerId());
        }

        // The fields the media cards read.
        assertEquals("http://cdn/p.jpg", ((ImageEntity) entities.get(0).getMedia()).getImageUrl());
        AdSlots video = (AdSlots) entities.get(1).getMedia();
        assertEquals("http://cdn/v.mp4", video.getUrl());
        assertEquals(30, video.getDuration());
        assertEquals("http://cdn/ad.mp4", video.getPreRollAd().getVideoUrl());
        assertNull(video.getPostRollAd());
        assertEquals("http://cdn/g.gif", ((GifMedia) entities.get(2).getMedia()).getGifUrl());
        assertEquals("http://example.com/a", ((LinkContent) entities.get(3)).getUrl());
        TextEntity text = (TextEntity) entities.get(4).getMedia();
        assertEquals("Hello", text.getText());
        // "#FF0000" and "#0000FF" parse to Color.RED and Color.BLUE.
        assertEquals(Color.RED, text.getTextColor());
        assertEquals(Color.BLUE, text.getBackgroundColor());
        ChatEvent poll = (ChatEvent) entities.get(5).getMedia();
        assertEquals("Which?", poll.getQuestion());
        assertEquals("B", poll.getSecondAnswer());
        assertArrayEquals(new int[] {4, 6}, poll.getVotes());
        assertEquals(2, poll.getUserVote());
        QuizContent quiz = (QuizContent) entities.get(6).getMedia();
        assertEquals(1, quiz.getCorrectAnswer());
        assertFalse(quiz.isAnswered());
        assertEquals("RUNNING", ((ScheduledEvent) entities.get(7).getMedia()).getStatus());
        Artist collab = (Artist) entities.get(8).getMedia();
        assertEquals(4, collab.getSlotCount());
        assertEquals(2, collab.getCount());
        assertEquals("crave", collab.getOwner().getProfile().getUsername());
        assertEquals(1, collab.getSegments().get(0).slotIndex);
        assertEquals(2.5, collab.getSegments().get(0).duration, 0.001);
        CollabEntity completed = (CollabEntity) entities.get(9).getMedia();
        assertEquals("Take 1", completed.getName());
        assertEquals("http://cdn/c.mp4", completed.getUrl());
        assertEquals("yt42", ((AdSlots) entities.get(10).getMedia()).getVideoId());
        UserSuggestionsEntity suggestions = (UserSuggestionsEntity) entities.get(11);
        assertEquals(3, suggestions.getEntityType());
        assertEquals("fan", suggestions.getUserProfiles().get(1).getUsername());
    }

    @Test
    public void configFromBackendFillsServerConfiguration() throws Exception {
        final List<String> outcome = new ArrayList<>();
        // Both outcomes go into one list, so a single "done" proves the load ended without error.
        new ConfigPresenter(new ErrorCallback() {
            @Override
            public void onError(Exception e) {
                outcome.add("error: " + e.getMessage());
            }

            @Override
            public void onDone() {
                outcome.add("done");
            }
        }).loadConfig();
        Wait.until(() -> !outcome.isEmpty());

        assertEquals(Arrays.asList("done"), outcome);
        ServerConfiguration config = ServerConfiguration.getInstance();
        List<TabItem> tabs = config.getSortedFeeds();
        List<TabItem.Tab> order = new ArrayList<>();
        for (TabItem tab : tabs) {
            order.add(tab.getTab());
        }
        // Tabs come back in this order of seven, with store sixth from the end and the custom tab
        // just before profile.
        assertEquals(Arrays.asList(TabItem.Tab.TAB_HOME, TabItem.Tab.TAB_SEARCH, TabItem.Tab.TAB_ACTIVITY, TabItem.Tab.TAB_CHAT,
                TabItem.Tab.TAB_STORE, TabItem.Tab.TAB_CUSTOM, TabItem.Tab.TAB_PROFILE), order);
        // Store and custom tab addresses are expected under the backend's base URL.
        assertTrue(tabs.get(4).getStoreUrl().startsWith(backend.getUrl()));
        TabItem custom = tabs.get(5);
        assertEquals("News", custom.getTitle());
        assertTrue(custom.getLink().startsWith(backend.getUrl()));
        // The custom tab's icons are given as resource names.
        assertEquals("tab_store", custom.getResources().getTabNormal());
        assertEquals("tab_store_pressed", custom.getResources().getTabNormalHighlighted());

        // Integrations are a map keyed by plan name; three are expected and "yearly" is read from
        // it.
        assertEquals(3, config.getIntegrations().size());
        IapProduct yearly = config.getIntegrations().get("yearly");
        assertEquals("crave.membership.yearly", yearly.getProductId());
        assertEquals(12, yearly.getMonths());
        assertTrue(CraveApplication.isPremiumEnabled());

        assertEquals("fanroom", config.getSessionKey());
        assertEquals("2.5.15", config.getAppVersion());
        // The media address is the backend's base URL plus "/live".
        assertEquals(backend.getUrl() + "/live", config.getMediaUrl());
        assertEquals(3, config.getPollInterval());
        assertEquals(8, config.getTimeout());
        assertTrue(config.isEnabled());
        assertEquals(1, config.getCount("users"));
        assertNull(config.getCurrentUser());
    }

    @Test
    public void errorBodyBecomesApiErrorAndSuccessIsNotFlagged() throws Exception {
        final List<JSONObject> replies = new ArrayList<>();
        // Errors in the reply body arrive through onSuccess, so only onSuccess records anything
        // here.
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onError(Exception ex) {
            }

            @Override
            public void onSuccess(JSONObject data) {
                replies.add(data);
            }
        };
        // The wrong password goes first and the test waits for its reply before the second
        // request, so replies.get(0) is the failure.
        new BasePresenter().sendRequest(EmailLoginRequest.create("artist@backend.example", "wrong"), callback);
        Wait.until(() -> replies.size() == 1);
        new BasePresenter().sendRequest(EmailLoginRequest.create("artist@backend.example", "artist"), callback);
        Wait.until(() -> replies.size() == 2);

        ApiResponse failed = new ApiResponse(replies.get(0));
        assertTrue(failed.isError());
        // The error body gives code 1002 and its message, and no user.
        assertEquals(1002, failed.getError().getCode());
        assertEquals("Wrong email or password", failed.getError().getMessage());
        assertNull(failed.getUser());

        ApiResponse signedIn = new ApiResponse(replies.get(1));
        assertFalse(signedIn.isError());
        // On success getError() is null rather than an empty error.
        assertNull(signedIn.getError());
        assertEquals("craveofficial", signedIn.getUser().getUsername());
        assertNotNull(signedIn.getUser().getToken());
    }
}
