package syvivel.labs.crave.activities.uploadcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.jaygame.jaygame.R;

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

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.activities.GifSearchActivity;
import syvivel.labs.crave.network.request.ProfileContentRequest;
import syvivel.labs.crave.services.UploadGifService;
import syvivel.labs.crave.services.UploadLinkService;
import syvivel.labs.crave.services.UploadTextService;

/**
 * J41-J47, J52, J53: the screens the main screen's upload menu opens, filled in and posted; each
 * upload service runs as Android would start it, and the post is read back from the backend.
 */
@RunWith(RobolectricTestRunner.class)
public class CreatePostsTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signIn() {
        BackendCalls.signIn();
    }

    @Test
    public void textPostReachesTheFeedAndEmptyTextIsRefused() throws Exception {
        UploadTextActivity screen = Robolectric.buildActivity(UploadTextActivity.class, UploadTextActivity.newIntent(app)).setup().get();
        TextView post = screen.findViewById(R.id.btnPost);
        post.performClick();
        assertNull(shadowOf(screen).getNextStartedService());
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.editTextPost)).setText("Hello fans");
        ((ViewGroup) screen.findViewById(R.id.font_line)).getChildAt(2).performClick();
        post.performClick();
        JSONObject media = upload(screen, UploadTextService.class).getJSONObject("media");
        assertEquals("Hello fans", media.getString("text"));
        assertEquals("large", media.getString("text_size"));
    }

    @Test
    public void linkFromTheClipboardPostsWithItsPreviewTitle() throws Exception {
        ((ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("", "https://www.example.com/news"));
        UploadLinkActivity screen = Robolectric.buildActivity(UploadLinkActivity.class, UploadLinkActivity.createIntent(app)).setup().get();
        TextView paste = screen.findViewById(R.id.pasteUrl);
        assertEquals("https://www.example.com/news", paste.getText().toString());
        screen.findViewById(R.id.pasteLayout).performClick();
        assertTrue(Wait.until(() -> screen.findViewById(R.id.linkTitle) != null));
        assertEquals("example.com", ((TextView) screen.findViewById(R.id.linkTitle)).getText().toString());
        screen.findViewById(R.id.btnPost).performClick();
        assertEquals("https://www.example.com/news", upload(screen, UploadLinkService.class).getJSONObject("media").getString("url"));
    }

    @Test
    public void gifPickedInThePickerPosts() throws Exception {
        UploadGifActivity screen = Robolectric.buildActivity(UploadGifActivity.class, UploadGifActivity.createIntent(app, 3)).setup().get();
        ShadowActivity.IntentForResult pick = shadowOf(screen).getNextStartedActivityForResult();
        GifSearchActivity picker = Robolectric.buildActivity(GifSearchActivity.class, pick.intent).setup().get();
        RecyclerView grid = picker.findViewById(R.id.activity_media_search_grid);
        assertTrue(Wait.until(() -> grid.getChildCount() > 1));
        grid.getChildAt(1).performClick();
        assertTrue(Wait.until(picker::isFinishing));
        shadowOf(screen).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

        ((EditText) screen.findViewById(R.id.activity_upload_gif_edit_title)).setText("Party time");
        screen.findViewById(R.id.activity_upload_gif_button_post).performClick();
        JSONObject media = upload(screen, UploadGifService.class).getJSONObject("media");
        assertEquals("gif", media.getString("type"));
        assertEquals("Party time", media.getString("title"));
        assertEquals(120, media.getInt("width"));
    }

    /**
     * Runs the upload service the screen started and returns the signed-in user's newest post
     * once it is on the backend.
     */
    private JSONObject upload(Activity screen, Class<? extends Service> service) throws Exception {
        assertTrue(screen.isFinishing());
        Intent intent = shadowOf(screen).getNextStartedService();
        assertEquals(service.getName(), intent.getComponent().getClassName());
        int before = posts().length();
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
        assertTrue(Wait.until(10000, () -> posts().length() > before));
        return posts().getJSONObject(0);
    }

    private static JSONArray posts() {
        try {
            return BackendCalls.send(ProfileContentRequest.create(CraveApplication.getCurrentUser().getId(), null)).getJSONArray("contents");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
