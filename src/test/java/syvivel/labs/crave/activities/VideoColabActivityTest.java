/*
 * Covers video collaborations against the test backend. An artist creates a two-slot collab by
 * running the upload service directly, and fans add their versions through the screens or the
 * completion service. Media files are small files whose size, length and frame are registered with
 * the shadow media retriever by path, so the app reads them as 640x360 videos. Robolectric only
 * records the services that are started, so each test builds and starts them itself and then polls
 * the backend for posts and versions. The static helpers switch the current user, and every
 * request after that runs as that user.
 */
package syvivel.labs.crave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.activities.uploadcontent.CreatePostsTest;
import syvivel.labs.crave.activities.uploadcontent.UploadVideoColabActivity;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.colab.VideoColabSegment;
import syvivel.labs.crave.network.request.ColabGetCollectionTimedRequest;
import syvivel.labs.crave.network.request.ProfileContentRequest;
import syvivel.labs.crave.network.request.SignupEmailRequest;
import syvivel.labs.crave.network.responses.ApiResponse2;
import syvivel.labs.crave.services.UploadColabCompleteService;
import syvivel.labs.crave.services.UploadColabService;

/**
 * Video collaborations. Starting one from the upload menu is held behind the purchase
 * screen; a fan joins one as the app opens it for a fan; the fan versions list.
 */
@RunWith(RobolectricTestRunner.class)
public class VideoColabActivityTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    /**
     * Application whose cache dir holds the test files and whose shadow records started services
     * and granted permissions.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void allowCameraAndStorage() {
        // Granted before each test so the permission checks on the capture and upload screens
        // pass.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void collabFromTheUploadMenuIsHeldBehindThePurchaseScreen() {
        BackendCalls.signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Drains every activity main started during setup, so the next intent read is the one the
        // upload menu opens.
        while (shadowOf(main).getNextStartedActivity() != null) { }
        main.findViewById(R.id.btnUpload).performClick();
        main.findViewById(R.id.uploadCollab).performClick();

        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(IAPActivity.class.getName(), next.getComponent().getClassName());
        // Checks the hook type extra sent to the purchase screen; 0 is returned when the extra is
        // missing.
        assertEquals(7, next.getIntExtra("hook_type", 0));
        // the collab screen waits in the purchase screen's intent, to open after a purchase
        assertEquals(VideoColabActivity.class.getName(), ((Intent) next.getParcelableExtra("launch_intent")).getComponent().getClassName());
        // The purchase screen is the only activity started; the collab screen does not open yet.
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void fansVersionOfACollabReachesTheBackendOnce() throws Exception {
        // The artist's collab is made first and as the artist; only then does the fan sign up.
        JSONObject post = collab();
        String collab = post.getString("id");
        // the file the fan's screen downloads the artist's part to (a stand-in video, read as 5 s)
        String part = post.getJSONObject("media").getJSONArray("segments").getJSONObject(0).getString("url");
        // Registers a five-second length for the path the fan's screen downloads to: the url's
        // hashCode with any minus sign replaced by an underscore, so a hash of -123 gives
        // "_123.mp4".
        describe(new File(app.getCacheDir(), String.valueOf(part.hashCode()).replace("-", "_") + ".mp4"), 5);
        // From here on the current user is the fan.
        signUp("Cat");
        VideoColabActivity join = Robolectric.buildActivity(VideoColabActivity.class, VideoColabActivity.createIntent(app, collab)).setup().get();
        RecyclerView slots = join.findViewById(R.id.recyclerView);
        // the artist's part is downloaded into the second slot; the first waits for the fan's
        assertTrue(Wait.until(() -> slots.getChildCount() == 2));
        // The first slot's gallery button starts a picker, which CreatePostsTest.pick answers with
        // a three-second video.
        slots.getChildAt(0).findViewById(R.id.galleryBtn).performClick();
        CreatePostsTest.pick(join, video(3));
        join.findViewById(R.id.btnPost).performClick();

        // Post starts the upload screen for a result, and the recorded intent builds it.
        UploadVideoColabActivity upload = Robolectric.buildActivity(UploadVideoColabActivity.class, shadowOf(join).getNextStartedActivityForResult().intent).setup().get();
        upload.findViewById(R.id.fanLayout).findViewById(R.id.gallery_btn).performClick();
        CreatePostsTest.pick(upload, image());
        ((EditText) upload.findViewById(R.id.titleEditText)).setText("Cat's take");
        upload.findViewById(R.id.btnPost).performClick();
        // Post on the upload screen starts the completion service; its media_id extra names the
        // collab.
        Intent service = shadowOf(upload).getNextStartedService();
        assertEquals(collab, service.getStringExtra("media_id"));
        // Runs the recorded service by creating it and calling startCommand with flags 0 and start
        // id 1.
        Robolectric.buildService(UploadColabCompleteService.class, service).create().startCommand(0, 1);
        assertTrue(Wait.until(10000, () -> versions(collab).length() > 0));
        // The condition never holds, so this call only lets time pass for any second upload to
        // reach the backend before the count is checked.
        Wait.until(1000, () -> false);
        assertEquals(1, versions(collab).length());
        assertEquals("Cat's take", versions(collab).getJSONObject(0).getJSONObject("media").getString("title"));
    }

    @Test
    public void fanVersionsOfACollabList() throws Exception {
        String collab = collab().getString("id");
        // Each fan signs up and uploads one version straight through the service, without the
        // screens.
        for (String fan : new String[] {"Ann", "Bob"}) {
            signUp(fan);
            ArrayList<VideoColabSegment> part = new ArrayList<>();
            // Slot 0 is the fan's slot, filled with 0 to 3 seconds of a three-second video.
            part.add(new VideoColabSegment(0, video(3).getPath(), 0, 3));
            Robolectric.buildService(UploadColabCompleteService.class,
                    UploadColabCompleteService.newIntent(app, image(), collab, part, fan + "'s take", true, false)).create().startCommand(0, 1);
            // The list grows by one for each fan: 1 after the first and 2 after the second.
            assertTrue(Wait.until(10000, () -> versions(collab).length() == (fan.equals("Ann") ? 1 : 2)));
        }

        Activity list = Robolectric.buildActivity(VideoCollaborationsActivity.class, VideoCollaborationsActivity.createIntent(app, collab)).setup().get();
        // Both titles must be visible on the list screen.
        assertTrue(Wait.until(() -> shows(list.getWindow().getDecorView(), "Ann's take") && shows(list.getWindow().getDecorView(), "Bob's take")));
    }

    /**
     * The artist's collab with two slots, the artist's part in the second, as the collab screen
     * hands it to UploadColabService; returns the collab post.
     */
    private JSONObject collab() throws Exception {
        // The collab belongs to the signed-in user, whose profile content posts() reads.
        BackendCalls.signIn();
        ArrayList<VideoColabSegment> part = new ArrayList<>();
        // Slot index 1, the second of the 2 slots passed below, with 0 to 4.5 seconds of a
        // five-second video.
        part.add(new VideoColabSegment(1, video(5).getPath(), 0, 4.5));
        Robolectric.buildService(UploadColabService.class,
                UploadColabService.newIntent(app, image(), 2, part, "1", "3.0,4.5", "Duet with me", "", "", true, false)).create().startCommand(0, 1);
        // optJSONObject and optString keep the check from throwing while the profile has no posts:
        // the empty type string does not match, so the wait goes on.
        assertTrue(Wait.until(10000, () -> posts().optJSONObject(0).optString("type").equals("video_collab")));
        JSONObject post = posts().getJSONObject(0);
        // the part takes its slot's duration
        assertEquals(4.5, post.getJSONObject("media").getJSONArray("segments").getJSONObject(0).getDouble("duration"), 0.01);
        return post;
    }

    private static void signUp(String first) {
        // Signs up a fan through the backend and makes the returned user current, so later
        // requests and uploads run as that fan.
        CraveApplication.updateUser(new ApiResponse2(BackendCalls.send(SignupEmailRequest.create(first + "@fans.example", "secret", first, "Fan", null))).getUser());
    }

    /**
     * Checked errors are wrapped in IllegalStateException so the call can be used inside
     * Wait.until lambdas.
     */
    private static JSONArray posts() {
        try {
            return BackendCalls.send(ProfileContentRequest.create(CraveApplication.getCurrentUser().getId(), null)).getJSONArray("contents");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Lists the fan versions of the given collab, read from the backend.
     */
    private static JSONArray versions(String collab) {
        try {
            return BackendCalls.send(ColabGetCollectionTimedRequest.create(collab, null)).getJSONArray("contents");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private File image() throws Exception {
        File file = File.createTempFile("cover", ".png", app.getCacheDir());
        // ImageIO writes a real 40x30 PNG that the app's image decoding can read.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * A video file that the media retriever reads as 640x360 and the seconds long.
     */
    private File video(int seconds) throws Exception {
        File video = File.createTempFile("clip", ".mp4", app.getCacheDir());
        // 256 bytes; what the app learns about the video comes from the metadata registered for
        // the path.
        Files.write(video.toPath(), new byte[256]);
        return describe(video, seconds);
    }

    private static File describe(File video, int seconds) {
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // The length is given in milliseconds, so 5 seconds registers "5000".
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        // A frame at time 0 is registered so the app can take a thumbnail from the video.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        return video;
    }

    /**
     * Depth-first search for a visible TextView containing text; a hidden view hides its whole
     * subtree.
     */
    private static boolean shows(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return false;
        }
        if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (shows(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }
}
