/*
 * Checks the feed's cards: which view holder and media view each post type gets, and how the
 * footer shows counts and toggles a like. setUp signs in, opens CraveStreamActivity and adds a
 * StreamFragment for the official feed, then keeps the fragment's RecyclerView in list. show()
 * stores a page of posts in EntityStore and hands their ids to the StreamAdapter. holderAt()
 * scrolls to a position and idles the main looper before asking for the holder, so the row is
 * bound. post() builds one post with the fields of every media type, so any card finds what it
 * reads.
 */
package syvivel.labs.crave.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.widget.RecyclerView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.activities.CraveStreamActivity;
import syvivel.labs.crave.adapters.holders.stream.CardViewHolder;
import syvivel.labs.crave.adapters.holders.stream.CollabCompletedViewHolder;
import syvivel.labs.crave.adapters.holders.stream.CollectionViewHolder;
import syvivel.labs.crave.adapters.holders.stream.DefaultViewHolder;
import syvivel.labs.crave.adapters.holders.stream.EmptyMediaViewHolder;
import syvivel.labs.crave.adapters.holders.stream.GifViewHolder;
import syvivel.labs.crave.adapters.holders.stream.LinkViewHolder;
import syvivel.labs.crave.adapters.holders.stream.LiveViewHolder;
import syvivel.labs.crave.adapters.holders.stream.PhotoViewHolder;
import syvivel.labs.crave.adapters.holders.stream.PollViewHolder;
import syvivel.labs.crave.adapters.holders.stream.QuizViewHolder;
import syvivel.labs.crave.adapters.holders.stream.TextViewHolder;
import syvivel.labs.crave.adapters.holders.stream.VideoViewHolder;
import syvivel.labs.crave.customviews.mediaviews.BaseCardsMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsColabCompleteMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsCollabMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsGifMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsImageMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsLinkMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsLiveMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsPollMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsQuizMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsTextMedia;
import syvivel.labs.crave.customviews.mediaviews.CardsVideoMedia;
import syvivel.labs.crave.entities.ContentList;
import syvivel.labs.crave.entities.StreamScope;
import syvivel.labs.crave.entities.StreamType;
import syvivel.labs.crave.fragments.StreamFragment;
import syvivel.labs.crave.util.EntityStore;

/**
 * The feed's cards: each post type gets its holder and media view, and the footer shows and
 * toggles the post's like.
 */
@RunWith(RobolectricTestRunner.class)
public class StreamAdapterTest {
    @Rule
    public final BackendCalls backend = new BackendCalls();

    /**
     * The feed fragment's RecyclerView, set in setUp; both tests add posts to it and read holders
     * from it.
     */
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        BackendCalls.signIn();

        // The official feed as StreamPagerFragment makes it, in the activity class that serves its
        // actions; it loads nothing until shown.
        CraveStreamActivity activity = Robolectric.setupActivity(CraveStreamActivity.class);
        StreamFragment feed = StreamFragment.newInstance(StreamType.Main, StreamScope.ALL, "Official", 0, 0);
        // commitNow adds the fragment at once, so its view exists on the next line; a plain commit
        // would leave getView() null there.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, feed).commitNow();
        list = (RecyclerView) feed.getView().findViewById(R.id.recyclerView);
    }

    @Test
    public void eachPostTypeGetsItsHolderAndMedia() throws Exception {
        // Indexes match the rows of expected below. youtube_video shares the video holder and
        // media, audio gets DefaultViewHolder with no media view, and video_collab is wrapped in a
        // collection row.
        String[] types = {"photo", "gif", "video", "youtube_video", "link", "poll", "quiz", "text", "live",
                "video_collab_completed", "audio", "video_collab"};
        Class<?>[][] expected = {
                {PhotoViewHolder.class, CardsImageMedia.class}, {GifViewHolder.class, CardsGifMedia.class},
                {VideoViewHolder.class, CardsVideoMedia.class}, {VideoViewHolder.class, CardsVideoMedia.class},
                {LinkViewHolder.class, CardsLinkMedia.class}, {PollViewHolder.class, CardsPollMedia.class},
                {QuizViewHolder.class, CardsQuizMedia.class}, {TextViewHolder.class, CardsTextMedia.class},
                {LiveViewHolder.class, CardsLiveMedia.class}, {CollabCompletedViewHolder.class, CardsColabCompleteMedia.class},
                {DefaultViewHolder.class, null}, {EmptyMediaViewHolder.class, CardsCollabMedia.class}};
        // Builds a page with one post of each type, in this order, so the adapter position equals
        // the index in types.
        JSONArray page = new JSONArray();
        for (String type : types) {
            page.put(post(type));
        }
        show(page);

        for (int i = 0; i < types.length; i++) {
            // The holder is bound only after scrolling and idling the looper;
            // findViewHolderForAdapterPosition returns null for a position that is not laid out.
            RecyclerView.ViewHolder holder = holderAt(list, i);
            if (types[i].equals("video_collab")) {
                // A collab is a row of its own, whose first card is the collab post itself.
                assertEquals(CollectionViewHolder.class, holder.getClass());
                // The real card of a collab is position 0 of the collection row's own
                // RecyclerView.
                holder = holderAt(((CollectionViewHolder) holder).recyclerView, 0);
            }
            // Passing the type as the message names the failing post type.
            assertEquals(types[i], expected[i][0], holder.getClass());
            BaseCardsMedia media = ((CardViewHolder) holder).media;
            // Holders without a media view, here only the audio post's DefaultViewHolder, must
            // have media null.
            assertEquals(types[i], expected[i][1], media == null ? null : media.getClass());
            if (media != null) {
                // Checks that the media view has been added to the card's mediaContainer and not
                // just created.
                assertSame(types[i], ((CardViewHolder) holder).mediaContainer, media.getParent());
            }
        }
    }

    @Test
    public void cardShowsCountsAndALikeTogglesIt() throws Exception {
        // Counts are shown shortened: 7 and 2 as they are, 1500 as "1.5K". reposted true gives the
        // pressed repost icon, and with no "liked" field the like icon is the plain one.
        show(new JSONArray().put(post("photo").put("likes_count", 7).put("comments_count", 1500)
                .put("reposts_count", 2).put("reposted", true)));
        CardViewHolder card = (CardViewHolder) holderAt(list, 0);
        TextView likes = (TextView) card.footer.findViewById(R.id.txtLikeCount);
        ImageButton like = (ImageButton) card.footer.findViewById(R.id.imgLike);

        assertEquals("7", likes.getText().toString());
        assertEquals("1.5K", ((TextView) card.footer.findViewById(R.id.txtCommentsCount)).getText().toString());
        assertEquals("2", ((TextView) card.footer.findViewById(R.id.txtRepostCount)).getText().toString());
        // drawableOf compares the resource the button's drawable was created from, since drawables
        // cannot be compared by value.
        assertEquals(R.drawable.footer_repost_button_pressed, drawableOf(card.footer.findViewById(R.id.imgRepost)));
        assertEquals(R.drawable.footer_like_button, drawableOf(like));

        // The like goes through the fragment and LikePresenter, which updates the post and the row.
        like.performClick();
        // The like is handled by posted work, so the main looper is idled before the card is read
        // again.
        ShadowLooper.idleMainLooper();
        // The row is rebound after the change, so the holder is fetched again rather than reusing
        // the old reference.
        card = (CardViewHolder) holderAt(list, 0);
        // One like adds one: 7 becomes 8.
        assertEquals("8", ((TextView) card.footer.findViewById(R.id.txtLikeCount)).getText().toString());
        assertEquals(R.drawable.footer_like_button_pressed, drawableOf(card.footer.findViewById(R.id.imgLike)));
        // The post stored under its id must be liked too, not only the row.
        assertTrue(EntityStore.getEntity("p-photo").isLiked());

        // A second tap takes the like back.
        card.footer.findViewById(R.id.imgLike).performClick();
        // After the second tap the count goes back from 8 to 7 and the icon to plain.
        ShadowLooper.idleMainLooper();
        card = (CardViewHolder) holderAt(list, 0);
        assertEquals("7", ((TextView) card.footer.findViewById(R.id.txtLikeCount)).getText().toString());
        assertEquals(R.drawable.footer_like_button, drawableOf(card.footer.findViewById(R.id.imgLike)));
    }

    /**
     * A post as the backend sends it, by a fan who is not the signed-in user.
     */
    private JSONObject post(String type) throws JSONException {
        // The owner's id differs from the signed-in user's, so each card shows a post by someone
        // else.
        JSONObject owner = new JSONObject().put("id", "fan-1").put("username", "fan").put("full_name", "A Fan");
        // One file address under the backend's base URL serves every image, GIF and video field.
        String file = backend.getUrl() + "/files/none.jpg";
        // Poll, quiz, text, link, live and collab fields all sit on one media object, and only
        // "type" differs between posts.
        JSONObject media = new JSONObject().put("id", "m-" + type).put("type", type).put("width", 640).put("height", 480)
                .put("title", type).put("thumbnail_url", file).put("image_url", file).put("gif_url", file).put("preview_url", file)
                .put("video_url", file).put("duration", 10).put("url", "http://example.com/a").put("text", "Hello")
                .put("question", "Which?").put("option1", "A").put("option2", "B").put("image1", file)
                .put("votes", new JSONArray().put(1).put(2)).put("status", "NOTSTARTED")
                .put("start_time", "2030-01-01T10:00:00+0000").put("owner", owner).put("count", 1);
        // Post ids are "p-" plus the type, for example "p-photo", which is the key the like test
        // reads from EntityStore.
        return new JSONObject().put("id", "p-" + type).put("entity_type", 1).put("type", type).put("owner", owner)
                .put("source", new JSONObject().put("network", "ugc").put("author", owner)).put("media", media)
                .put("repost_info", new JSONObject().put("user", owner).put("message", "Look")
                        .put("timestamp", "2020-01-01T10:00:00+0000").put("source_type", "ugc"));
    }

    /**
     * Stores the page as the stream presenter does and hands its ids to the feed.
     */
    private void show(JSONArray page) {
        // Entities go into EntityStore before the adapter sees them, because addItems receives
        // only their ids.
        ContentList contents = new ContentList(page);
        EntityStore.store(contents);
        ((StreamAdapter) list.getAdapter()).addItems(contents.getItems());
        // Idling the looper lets the adapter's changes reach the RecyclerView before a holder is
        // looked up.
        ShadowLooper.idleMainLooper();
    }

    private static RecyclerView.ViewHolder holderAt(RecyclerView view, int position) {
        // Scrolling first makes sure the position is laid out, even for positions past the first
        // screen.
        view.scrollToPosition(position);
        ShadowLooper.idleMainLooper();
        return view.findViewHolderForAdapterPosition(position);
    }

    private static int drawableOf(android.view.View button) {
        // Robolectric's drawable shadow keeps the resource id the drawable was inflated from.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }
}
