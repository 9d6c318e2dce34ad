/*
 * Checks that a post sent to two linked accounts, where one account takes videos only, opens a
 * report screen listing one account under success and the other under failure. The test uploads a
 * small PNG, publishes it as photo media and then as a post aimed at both accounts. Each step's
 * reply id feeds the next request: file id, then media id, then post id. The post id goes to
 * PostReportActivity as its "id" extra, and the test waits for both grids to get adapters before
 * reading the first row of each.
 */
package syvivel.labs.crave.activities.uploadcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.jaygame.jaygame.R;
import com.squareup.okhttp.HttpUrl;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.network.request.AuthUrlRequest;
import syvivel.labs.crave.network.request.BinaryUploadRequest;
import syvivel.labs.crave.network.request.PublishPhotoRequest;
import syvivel.labs.crave.network.request.PublishPostRequest;

/**
 * The report of a post distributed to the user's accounts shows where it was posted and where
 * it failed.
 */
@RunWith(RobolectricTestRunner.class)
public class PostReportActivityTest {

    /**
     * Serves the backend that every request in this class goes to; getUrl() gives its base for the
     * upload address.
     */
    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void reportShowsAccountsWherePostSucceededAndFailed() throws Exception {
        // Runs before any request, so the upload, publish and account-link calls below are made
        // after sign-in.
        BackendCalls.signIn();
        // A photo posted, as ImageUploader posts it, to a Facebook account and a YouTube channel,
        // which takes videos only.
        File photo = new File(RuntimeEnvironment.getApplication().getCacheDir(), "photo.png");
        // Writes a real 40 by 30 PNG so the upload carries image bytes; the same 40 and 30 are
        // passed as width and height when the photo is published.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", photo);
        // The upload reply's "id" names the stored file, which is the only link between this
        // upload and the photo media created next.
        String file = BackendCalls.send(BinaryUploadRequest.create(backend.getUrl() + "/media/upload", "photo", photo, null)).getString("id");
        String media = BackendCalls.send(PublishPhotoRequest.create(file, null, 40, 30)).getString("id");
        // Each target is an object holding one "account_id", and the ids come from linking two
        // accounts through link().
        JSONArray targets = new JSONArray().put(new JSONObject().put("account_id", link("facebook"))).put(new JSONObject().put("account_id", link("youtube")));
        // The targets go as one form field holding the JSON array's text; the new post's id is
        // read from response.contents[0].id.
        String post = BackendCalls.send(PublishPostRequest.create("Sunset", media, null, false, false).addFormField("targets", targets.toString()))
                .getJSONObject("response").getJSONArray("contents").getJSONObject(0).getString("id");

        // setup() takes the activity through create, start and resume, so the screen starts
        // loading the report for the post id in the "id" extra.
        Activity report = Robolectric.buildActivity(PostReportActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PostReportActivity.class).putExtra("id", post)).setup().get();
        GridView success = report.findViewById(R.id.successGridView);
        GridView failed = report.findViewById(R.id.failedGridView);
        // The grids get their adapters only once the report has loaded, so the test polls for both
        // before reading any row.
        assertTrue(Wait.until(() -> success.getAdapter() != null && failed.getAdapter() != null));
        // Rows read "<account name> (<network>)"; only the first row of each grid is checked.
        assertEquals("Crave Official (Facebook)", name(success));
        assertEquals("Crave Official (YouTube)", name(failed));
    }

    /**
     * Links an account of the network through its sign-in page, as the accounts screen does, and
     * returns its id.
     */
    private static String link(String network) throws Exception {
        // Asks the backend for the network's sign-in page address, then opens that page directly.
        URL page = new URL(BackendCalls.send(AuthUrlRequest.create(network)).getString("auth_url"));
        HttpURLConnection connection = (HttpURLConnection) page.openConnection();
        // Turning off redirects keeps the first reply, so its Location header can be read instead
        // of being followed.
        connection.setInstanceFollowRedirects(false);
        // The linked account's id is read from the account_id query parameter of the redirect
        // target.
        return HttpUrl.parse(connection.getHeaderField("Location")).queryParameter("account_id");
    }

    private static String name(GridView grid) {
        // Inflates the row at position 0 with no view to recycle and reads its account name text.
        return ((TextView) grid.getAdapter().getView(0, null, grid).findViewById(R.id.accountName)).getText().toString();
    }
}
