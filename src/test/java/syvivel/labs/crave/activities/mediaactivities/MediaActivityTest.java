package syvivel.labs.crave.activities.mediaactivities;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.jaygame.jaygame.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.network.request.PublishLinkRequest;
import syvivel.labs.crave.network.request.PublishPostRequest;

/**
 * J24: the page of a link post, opened as a card tap opens it, loads the link.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaActivityTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void linkPostPageLoadsItsUrl() throws Exception {
        BackendCalls.signIn();
        String url = backend.getUrl() + "/news/today";
        String media = BackendCalls.send(PublishLinkRequest.create(url)).getString("id");
        String post = BackendCalls.send(PublishPostRequest.create("Read this", media, null, false, false))
                .getJSONObject("response").getJSONArray("contents").getJSONObject(0).getString("id");

        MediaActivity page = Robolectric.buildActivity(MediaActivity.class,
                MediaActivity.newIntent(RuntimeEnvironment.getApplication(), post)).setup().get();
        assertTrue(Wait.until(() -> page.findViewById(R.id.fragment_link_media_web_view) != null
                && url.equals(shadowOf((WebView) page.findViewById(R.id.fragment_link_media_web_view)).getLastLoadedUrl())));
    }
}
