/*
 * Fills in and posts each screen of the upload menu end to end, checking the result on the
 * backend. A test builds the screen from its own intent factory and fills its fields. It answers
 * whatever the screen started, either a gallery pick through pick() or a GifSearchActivity or
 * VideoTrimmingActivity built from the started intent. After the post tap, upload() checks that
 * the screen finished and started the expected service, runs that service under Robolectric and
 * polls the user's profile until a new post appears. Sign-in and storage, camera and audio
 * permissions are set before every test. Media files are written to the app's cache directory, and
 * video sizes and lengths are registered with the shadow media retriever.
 */
package syvivel.labs.crave.activities.uploadcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.activities.GifSearchActivity;
import syvivel.labs.crave.activities.VideoTrimmingActivity;
import syvivel.labs.crave.network.request.AuthUrlRequest;
import syvivel.labs.crave.network.request.ProfileContentRequest;
import syvivel.labs.crave.network.request.ReportRequest;
import syvivel.labs.crave.services.DistributorPhotoService;
import syvivel.labs.crave.services.DistributorVideoService;
import syvivel.labs.crave.services.UploadGifService;
import syvivel.labs.crave.services.UploadLinkService;
import syvivel.labs.crave.services.UploadPollService;
import syvivel.labs.crave.services.UploadQuizService;
import syvivel.labs.crave.services.UploadTextService;
import syvivel.labs.crave.services.UploadVideoService;

/**
 * The screens the main screen's upload menu opens, filled in and posted; each
 * upload service runs as Android would start it, and the post is read back from the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class CreatePostsTest {

    /**
     * The rule provides the backend that every request in these tests reaches.
     */
    @Rule
    public final BackendCalls backend = new BackendCalls();

    /**
     * Shared by the helpers for cache files, strings and system services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Runs before every test, so each upload is made by the signed-in user whose profile upload()
     * reads.
     */
    @Before
    public void signIn() {
        BackendCalls.signIn();
        // Granted up front, so the screens find these permissions already held when they check
        // them.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
    }

    @Test
    public void textPostReachesTheFeedAndEmptyTextIsRefused() throws Exception {
        // Post is tapped first with the text still empty.
        UploadTextActivity screen = Robolectric.buildActivity(UploadTextActivity.class, UploadTextActivity.newIntent(app)).setup().get();
        TextView post = screen.findViewById(R.id.btnPost);
        post.performClick();
        // A refused post starts no service and leaves the screen open.
        assertNull(shadowOf(screen).getNextStartedService());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.editTextPost)).setText("Hello fans");
        ((ViewGroup) screen.findViewById(R.id.font_line)).getChildAt(2).performClick();
        // The third font choice (index 2) was tapped above, which must be stored as text_size
        // "large".
        post.performClick();
        JSONObject media = upload(screen, UploadTextService.class).getJSONObject("media");
        assertEquals("Hello fans", media.getString("text"));
        assertEquals("large", media.getString("text_size"));
    }

    @Test
    public void linkFromTheClipboardPostsWithItsPreviewTitle() throws Exception {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "https://www.example.com/news"));
        // The screen reads the clipboard when it is created and offers the copied URL in its paste
        // row.
        UploadLinkActivity screen = Robolectric.buildActivity(UploadLinkActivity.class, UploadLinkActivity.createIntent(app)).setup().get();
        TextView paste = screen.findViewById(R.id.pasteUrl);
        assertEquals("https://www.example.com/news", paste.getText().toString());
        // Tapping the paste row fetches a preview; the title view exists only after it arrives, so
        // it is waited for.
        screen.findViewById(R.id.pasteLayout).performClick();
        assertTrue(Wait.until(() -> screen.findViewById(R.id.linkTitle) != null));
        assertEquals("example.com", ((TextView) screen.findViewById(R.id.linkTitle)).getText().toString());
        screen.findViewById(R.id.btnPost).performClick();
        assertEquals("https://www.example.com/news", upload(screen, UploadLinkService.class).getJSONObject("media").getString("url"));
    }

    @Test
    public void gifPickedInThePickerPosts() throws Exception {
        // The screen starts the GIF picker by itself on creation, so its pending result request is
        // taken straight away.
        UploadGifActivity screen = Robolectric.buildActivity(UploadGifActivity.class, UploadGifActivity.createIntent(app, 3)).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        GifSearchActivity picker = Robolectric.buildActivity(GifSearchActivity.class, pick.intent).setup().get();
        // The picker's grid loads results asynchronously; the wait needs at least two children so
        // that the one at index 1 exists.
        RecyclerView grid = picker.findViewById(R.id.activity_media_search_grid);
        assertTrue(Wait.until(() -> grid.getChildCount() > 1));
        grid.getChildAt(1).performClick();
        // Choosing a GIF makes the picker set its result and finish.
        assertTrue(Wait.until(picker::isFinishing));
        // The picker's result code and intent are forwarded to the upload screen, as Android would
        // deliver them.
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ((EditText) screen.findViewById(R.id.activity_upload_gif_edit_title)).setText("Party time");
        screen.findViewById(R.id.activity_upload_gif_button_post).performClick();
        JSONObject media = upload(screen, UploadGifService.class).getJSONObject("media");
        assertEquals("gif", media.getString("type"));
        assertEquals("Party time", media.getString("title"));
        // The width must come from the picked GIF, since the screen itself sets no size.
        assertEquals(120, media.getInt("width"));
    }

    @Test
    public void videoPickedFromTheGalleryPostsWithItsSizeAndLength() throws Exception {
        UploadVideoActivity screen = Robolectric.buildActivity(UploadVideoActivity.class, UploadVideoActivity.newIntent(app, 2)).setup().get();
        // The video's registered metadata gives 640x360 and 12 seconds.
        pick(screen, video(12));

        ((EditText) screen.findViewById(R.id.editTextTitle)).setText("Rehearsal");
        screen.findViewById(R.id.btnPost).performClick();
        JSONObject media = upload(screen, UploadVideoService.class).getJSONObject("media");
        assertEquals("Rehearsal", media.getString("title"));
        // All three values are read from the retriever metadata that video() registered, not
        // measured from the file.
        assertEquals(640, media.getInt("width"));
        assertEquals(360, media.getInt("height"));
        assertEquals(12, media.getInt("duration"));
    }

    @Test
    public void pollAndQuizPostWithTwoAnswersAndImages() throws Exception {
        // a poll whose left image is removed posts the right one alone, in the left slot
        UploadPollActivity poll = Robolectric.buildActivity(UploadPollActivity.class, UploadPollActivity.newIntent(app)).setup().get();
        // fill() leaves the poll with two answers and two gallery images.
        fill(poll, "Best song?", "Intro", "Outro");
        // The left image's remove button and then its delete button are tapped to drop the left
        // image.
        poll.findViewById(R.id.pollLeftRemoveImageBtn).performClick();
        poll.findViewById(R.id.pollLeftDeleteBtn).performClick();
        post(poll);
        JSONObject media = upload(poll, UploadPollService.class).getJSONObject("media");
        assertEquals("Best song?", media.getString("question"));
        assertEquals("Outro", media.getString("option2"));
        // With only one image left, it is sent in the left slot, so no image2 field is stored.
        assertFalse(media.has("image2"));

        UploadQuizActivity quiz = Robolectric.buildActivity(UploadQuizActivity.class, UploadQuizActivity.newIntent2(app)).setup().get();
        // The quiz gets an empty second answer.
        fill(quiz, "Capital of France?", "Lyon", "");
        post(quiz);
        // The empty answer is refused with the upload_quiz_error_option dialog, and no service is
        // started.
        assertEquals(app.getString(R.string.upload_quiz_error_option), ((MaterialDialog) ShadowDialog.getLatestDialog()).getContentView().getText().toString());
        assertNull(shadowOf(quiz).getNextStartedService());
        ((EditText) quiz.findViewById(R.id.pollAnswer2EditText)).setText("Paris");
        // Tapping the second answer's type control marks it, which must be stored as
        // correct_answer 2.
        quiz.findViewById(R.id.pollAnswer2Type).performClick();
        post(quiz);
        media = upload(quiz, UploadQuizService.class).getJSONObject("media");
        assertEquals("Paris", media.getString("option2"));
        assertEquals(2, media.getInt("correct_answer"));
        // Unlike the poll, both images are kept here, so image2 is present.
        assertTrue(media.has("image2"));
    }

    @Test
    public void distributorPhotoGoesToTheChosenNetworks() throws Exception {
        // Linking Facebook also brings in a page linked with that account, which is why two
        // successes are expected below.
        link("facebook");
        link("twitter");
        ImageDistributorActivity screen = Robolectric.buildActivity(ImageDistributorActivity.class, ImageDistributorActivity.newIntent(app, 2)).setup().get();
        // A 40x30 PNG is picked from the gallery.
        pick(screen, image("stage.png", 40, 30));
        GridView accounts = screen.findViewById(R.id.gridView);
        // Account rows load asynchronously; the Twitter row is waited for and then tapped to
        // untick it.
        assertTrue(Wait.until(() -> row(accounts, "(Twitter)") != null));
        row(accounts, "(Twitter)").performClick();
        ((EditText) screen.findViewById(R.id.descriptionEditText)).setText("Live tonight");
        screen.findViewById(R.id.btnPost).performClick();
        // The report of the new post lists the accounts it was sent to under success and failed.
        JSONObject report = report(upload(screen, DistributorPhotoService.class));
        // The Facebook account and the page linked with it; not Twitter, which was unticked.
        assertEquals(2, report.getJSONArray("success").length());
        // The success list is searched as text, so any mention of twitter fails the check.
        assertFalse(report.getJSONArray("success").toString().contains("twitter"));
        assertEquals(0, report.getJSONArray("failed").length());
    }

    @Test
    public void distributorVideoGoesOutWithEachNetworksTrim() throws Exception {
        // A YouTube and a Twitter account are linked, and a 300-second video is picked.
        link("twitter");
        link("youtube");
        VideoDistributorActivity screen = Robolectric.buildActivity(VideoDistributorActivity.class, VideoDistributorActivity.createIntent(app, 2)).setup().get();
        pick(screen, video(300));
        GridView accounts = screen.findViewById(R.id.gridView);
        // Both rows must be listed before Next is tapped, since the warning names both networks.
        assertTrue(Wait.until(() -> row(accounts, "(YouTube)") != null && row(accounts, "(Twitter)") != null));
        ((EditText) screen.findViewById(R.id.titleEditText)).setText(new String(new char[120]).replace('\0', 'a'));
        screen.findViewById(R.id.nextBtn).performClick();
        // The 120-character title is too long for both networks, so a dialog naming them opens
        // instead of moving on.
        MaterialDialog tooLong = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The dialog text doubles as the failure message, so a mismatch prints what was actually
        // shown.
        assertTrue(tooLong.getContentView().getText().toString(), tooLong.getContentView().getText().toString().contains("YouTube & Twitter and"));
        // Accepting the warning starts the trimming screen for result.
        tooLong.getActionButton(DialogAction.POSITIVE).performClick();

        // The trimming screen is built from the intent the distributor screen started.
        VideoTrimmingActivity trimming = Robolectric.buildActivity(VideoTrimmingActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup().get();
        trimming.findViewById(R.id.btnPost).performClick();
        // Twitter takes less than the whole video, so its default range is confirmed first.
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        // Both accounts must appear in the report's success list.
        JSONArray sent = report(upload(trimming, DistributorVideoService.class)).getJSONArray("success");
        assertEquals(2, sent.length());
        for (int i = 0; i < sent.length(); i++) {
            JSONObject account = sent.getJSONObject(i);
            // Twitter's clip must end at 140 s and YouTube's at the full 300 s, within 0.01 s.
            assertEquals(account.getString("platform"), account.getString("platform").equals("twitter") ? 140 : 300, account.getDouble("to_sec"), 0.01);
        }
    }

    /**
     * Links an account of the network as its sign-in page does.
     */
    private static void link(String network) throws Exception {
        // The backend hands out a sign-in URL for the network, and requesting it is what links the
        // account.
        HttpURLConnection page = (HttpURLConnection) new URL(BackendCalls.send(AuthUrlRequest.create(network)).getString("auth_url")).openConnection();
        // Redirects are not followed, so only the sign-in page's own 302 is checked.
        page.setInstanceFollowRedirects(false);
        assertEquals(302, page.getResponseCode());
    }

    /**
     * The account row whose name holds the text, or null.
     */
    private static View row(GridView accounts, String name) {
        // Only the rows the grid has laid out are searched, and the first row whose name contains
        // the text wins.
        for (int i = 0; i < accounts.getChildCount(); i++) {
            if (((TextView) accounts.getChildAt(i).findViewById(R.id.accountName)).getText().toString().contains(name)) {
                return accounts.getChildAt(i);
            }
        }
        // Returning null rather than throwing lets Wait.until keep polling while the rows are
        // still loading.
        return null;
    }

    private static JSONObject report(JSONObject post) throws Exception {
        // The report is fetched by the post's id and unwrapped from "response".
        return BackendCalls.send(ReportRequest.create(post.getString("id"))).getJSONObject("response");
    }

    /**
     * A video file that the media retriever reads as 640x360 and the seconds long.
     */
    private File video(int seconds) throws Exception {
        // The length is part of the name, so clips of different lengths get separate paths and
        // separate metadata.
        File video = new File(app.getCacheDir(), "clip" + seconds + ".mp4");
        // The bytes only make the file exist; everything the retriever returns is registered for
        // the path below.
        Files.write(video.toPath(), new byte[256]);
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "640");
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "360");
        // The duration is registered in milliseconds; 12 seconds becomes "12000" and 300 becomes
        // "300000".
        ShadowMediaMetadataRetriever.addMetadata(video.getPath(), MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(seconds * 1000));
        // A frame at time 0 is registered so that a thumbnail can be taken from the clip.
        ShadowMediaMetadataRetriever.addFrame(video.getPath(), 0, Bitmap.createBitmap(64, 36, Bitmap.Config.ARGB_8888));
        return video;
    }

    /**
     * Types the question and answers and picks a left and a right image from the gallery.
     */
    private void fill(UploadPollActivity screen, String question, String answer1, String answer2) throws Exception {
        ((EditText) screen.findViewById(R.id.pollQuestionEditText)).setText(question);
        ((EditText) screen.findViewById(R.id.pollAnswer1EditText)).setText(answer1);
        ((EditText) screen.findViewById(R.id.pollAnswer2EditText)).setText(answer2);
        // The gallery button starts the pick that pick() answers with a 40x30 image.
        screen.findViewById(R.id.pollMainImageGalleryBtn).performClick();
        pick(screen, image("left.png", 40, 30));
        // The right side's call-to-action is tapped first so that its gallery button is shown.
        screen.findViewById(R.id.pollrightCallToActionLayout).performClick();
        screen.findViewById(R.id.pollRightImageGalleryBtn).performClick();
        // The right image is 30x40, portrait where the left is landscape.
        pick(screen, image("right.png", 30, 40));
    }

    /**
     * Taps Post once the screen has laid out its images (the cropped bitmap is what is sent).
     */
    private static void post(Activity screen) {
        // 100 ms of the main looper are run so the images are laid out and cropped before Post
        // reads them.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        screen.findViewById(R.id.btnPost).performClick();
    }

    private File image(String name, int width, int height) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // A new BufferedImage holds only zero pixels, so a black PNG of the given size is written.
        ImageIO.write(new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    /**
     * Answers the gallery pick the screen started with the file, and lets the screen lay it out.
     */
    public static void pick(Activity screen, File file) {
        // Taking the next started activity consumes it, so each call answers a fresh pick.
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // The file's URI is returned as the result data with RESULT_OK, which is how a gallery
        // pick answers.
        shadowOf(screen).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // 100 ms are idled so the screen can load and lay out the picked file.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
    }

    /**
     * Runs the upload service the screen started and returns the signed-in user's newest post
     * once it is on the backend.
     */
    private JSONObject upload(Activity screen, Class<? extends Service> service) throws Exception {
        // A successful post tap must finish the screen; a refused one would fail here.
        assertTrue(screen.isFinishing());
        Intent intent = shadowOf(screen).getNextStartedService();
        // The started service must be exactly the expected class.
        assertEquals(service.getName(), intent.getComponent().getClassName());
        // The post count is taken before the service runs, so the wait below can detect the new
        // post.
        int before = posts().length();
        // The service is created and started once with flags 0 and start id 1, as the system would
        // start it.
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        // The upload can take some time, so the wait is up to 10 seconds.
        assertTrue(Wait.until(10000, () -> posts().length() > before));
        // The profile list is taken to be newest first, so index 0 is the post just uploaded.
        return posts().getJSONObject(0);
    }

    private static JSONArray posts() {
        try {
            // The profile of the current user is read with null as the second argument.
            return BackendCalls.send(ProfileContentRequest.create(CraveApplication.getCurrentUser().getId(), null)).getJSONArray("contents");
        } catch (Exception e) {
            // Checked exceptions are wrapped so that posts() can be called inside Wait.until
            // lambdas.
            throw new IllegalStateException(e);
        }
    }
}
