/*
 * Builds a conversation on a fresh backend with one photo and one video sent by the signed-in
 * artist, opens it in ConversationActivity, then taps each row's thumbnail and follows the started
 * intent into its viewer. The photo takes three requests: a PNG is written to the cache, an upload
 * URL is fetched, the file is uploaded there, and the returned file id is sent as the message. The
 * video message carries a URL on the backend directly. Both rows belong to the signed-in user, so
 * the row types are the own-message ones from thumb().
 */
package syvivel.labs.crave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.SurfaceTexture;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.jaygame.jaygame.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.customviews.StreamPlayer;
import syvivel.labs.crave.network.request.BinaryUploadRequest;
import syvivel.labs.crave.network.request.FollowRequest;
import syvivel.labs.crave.network.request.PublishUrlRequest;
import syvivel.labs.crave.network.request.SendMessageRequest;
import syvivel.labs.crave.network.request.SignupEmailRequest;
import syvivel.labs.crave.util.StartupRouter;

/**
 * In a conversation, tapping a photo opens it full screen in ImageViewActivity and tapping a
 * video plays it in FullScreenPlayerActivity.
 */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void chatPhotoOpensImageViewAndChatVideoPlaysFullScreen() throws Exception {
        // Ann signs up before the artist signs in; only her id, from the reply's user object, is
        // kept.
        String ann = BackendCalls.send(SignupEmailRequest.create("ann@example.com", "secret1", "Ann", "Lee", null)).optJSONObject("user").optString("id");
        BackendCalls.signIn();
        // What follows a sign-in: the session's user for the chat screens, and the chat signed in.
        new StartupRouter().initialize(Robolectric.buildActivity(CraveBaseActivity.class).create().get());
        BackendCalls.send(FollowRequest.create(ann));
        // A 60 by 40 PNG; PNG is lossless, so the quality value of 100 has no effect.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // The upload goes to the URL this reply gives, and its reply's id is what a photo message
        // refers to.
        String uploadUrl = BackendCalls.send(PublishUrlRequest.create()).getString("upload_url");
        String fileId = BackendCalls.send(BinaryUploadRequest.create(uploadUrl, "photo", photo, null)).getString("id");
        // A null conversation id with Ann as recipient starts a conversation; the next message
        // reuses the returned convid with a null recipient.
        String convid = BackendCalls.send(SendMessageRequest.create(null, ann, "", "photo", fileId)).getJSONObject("response").getString("convid");
        BackendCalls.send(SendMessageRequest.create(convid, null, "", "video", backend.getUrl() + "/clip.mp4"));

        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class,
                ConversationActivity.createIntent(RuntimeEnvironment.getApplication(), convid, null, false)).setup().get();
        RecyclerView list = chat.findViewById(R.id.fragment_conversation_recycler_view_messages);
        // One row per message: the photo and the video.
        assertTrue(Wait.until(() -> list.getChildCount() == 2));

        // Type 21 is the artist's own photo; the click starts ImageViewActivity, whose intent is
        // taken off the list and started by hand.
        thumb(list, 21).performClick();
        Intent image = shadowOf(chat).getNextStartedActivity();
        ImageViewActivity viewer = Robolectric.buildActivity(ImageViewActivity.class, image).setup().get();
        ImageView shown = viewer.findViewById(R.id.imgImage);
        // The drawable is set only once the image has loaded from the backend.
        assertTrue(Wait.until(() -> shown.getDrawable() != null));

        thumb(list, 31).performClick();
        Intent video = shadowOf(chat).getNextStartedActivity();
        // The player gets the message's URL unchanged in the stream_url extra.
        assertEquals(backend.getUrl() + "/clip.mp4", video.getStringExtra("stream_url"));
        FullScreenPlayerActivity player = Robolectric.buildActivity(FullScreenPlayerActivity.class, video).setup().get();
        StreamPlayer stream = player.findViewById(R.id.streamPlayer);
        // The host has no display: it hands the player's texture view its surface as drawing would.
        stream.onSurfaceTextureAvailable(new SurfaceTexture(false), 720, 1280);
        // isPlaying turns true only after the player has its surface and has started the stream.
        assertTrue(Wait.until(stream::isPlaying));
    }

    /**
     * The thumbnail of the row of the view type (BaseChatAdapter: own photo 21, own video 31).
     */
    private static View thumb(RecyclerView list, int type) {
        // Looks only at attached rows; if none has the type it returns null, and the performClick
        // on it fails the test.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildViewHolder(list.getChildAt(i)).getItemViewType() == type) {
                return list.getChildAt(i).findViewById(R.id.thumb);
            }
        }
        return null;
    }
}
