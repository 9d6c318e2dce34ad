/*
 * Drives the image and GIF pickers under Robolectric against the backend the BackendCalls rule
 * provides. Each test opens an upload screen and builds the picker from the intent that screen
 * starts for a result. It then checks trending, a matching search, and a search with no match and
 * its message. Last, it reopens the picker from the same upload screen and taps the second recent
 * query. The helper seen reduces the grid to labels of its on-screen rows, so a whole page can be
 * compared as one string, and search fires the keyboard's search action on the typed text.
 */
package syvivel.labs.crave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.activities.uploadcontent.UploadGifActivity;
import syvivel.labs.crave.activities.uploadcontent.UploadImageActivity;
import syvivel.labs.crave.entities.Author;
import syvivel.labs.crave.network.request.BinaryUploadRequest;
import syvivel.labs.crave.network.request.PublishGifRequest;

/**
 * The image and GIF pickers, as the photo and GIF upload screens open them: trending (the
 * backend's seeded media), a search, a search with no match, and a recent query.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaSearchActivityTest {

    /**
     * Each test runs under this rule; the GIF test also sends its uploads to its getUrl() base.
     */
    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void imagePickerShowsTrendingSearchesAndRecentQueries() {
        BackendCalls.signIn();
        // The picker is never built from its own class alone: it comes from the intent this upload
        // screen starts, so it carries whatever that screen puts in it.
        Activity upload = Robolectric.buildActivity(UploadImageActivity.class, UploadImageActivity.createIntent(RuntimeEnvironment.getApplication(), 3)).setup().get();
        ImageSearchActivity picker = open(ImageSearchActivity.class, upload);
        RecyclerView grid = picker.findViewById(R.id.activity_media_search_grid);
        // trending, once: its title row and every image, the last one included, then the footer
        // (the grid's end asks for more, and there is no more)
        assertTrue(Wait.until(() -> seen(grid).size() == 5));
        // The condition never holds, so this only waits out a fixed spell. A second trending load
        // would have time to add rows before the exact list below is checked.
        Wait.until(500, () -> false);
        // The header row comes first, then the titles in the order the backend returns them, then
        // the footer: five entries, the count awaited above.
        assertEquals("[Trending, City lights, Mountains, Sunset, footer]", seen(grid).toString());

        search(picker, "sun");
        // After the search the grid holds Sunset alone, with no header or footer row in view.
        assertTrue(Wait.until(() -> seen(grid).toString().equals("[Sunset]")));
        search(picker, "zebra");
        TextView empty = picker.findViewById(R.id.empty);
        assertTrue(Wait.until(() -> empty.getVisibility() == View.VISIBLE));
        // The text is also the failure message, so a wrong empty message shows up in the report.
        assertTrue(empty.getText().toString(), empty.getText().toString().contains("zebra"));

        ImageSearchActivity again = open(ImageSearchActivity.class, upload);
        ViewGroup recent = again.findViewById(R.id.last_queries);
        // Two searches ran, sun then zebra, and the row at index 1 reads sun, so the earlier query
        // sits second.
        assertEquals(2, recent.getChildCount());
        TextView last = recent.getChildAt(1).findViewById(R.id.text);
        assertEquals("sun", last.getText().toString());
        // Tapping a recent query reruns it in the new picker's own grid, which is why regrid is
        // read rather than grid.
        last.performClick();
        RecyclerView regrid = again.findViewById(R.id.activity_media_search_grid);
        assertTrue(Wait.until(() -> seen(regrid).toString().equals("[Sunset]")));
    }

    @Test
    public void gifPickerShowsTrendingSearchesAndRecentQueries() throws Exception {
        BackendCalls.signIn();
        // three more GIFs, so that trending lists more than a search finds
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "party.gif");
        // A blank 120 by 90 RGB image is written in GIF format; the same file backs all three
        // uploads.
        ImageIO.write(new BufferedImage(120, 90, BufferedImage.TYPE_INT_RGB), "gif", file);
        for (String title : new String[] {"Party", "Wave", "Cheers"}) {
            // The upload answers with an id, which the publish request then names together with
            // the title and the same 120 by 90 size.
            String id = BackendCalls.send(BinaryUploadRequest.create(backend.getUrl() + "/media/upload", "gif", file, null)).getString("id");
            BackendCalls.send(PublishGifRequest.create(id, title, 120, 90));
        }
        Activity upload = Robolectric.buildActivity(UploadGifActivity.class, UploadGifActivity.createIntent(RuntimeEnvironment.getApplication(), 3)).setup().get();
        GifSearchActivity picker = open(GifSearchActivity.class, upload);
        RecyclerView grid = picker.findViewById(R.id.activity_media_search_grid);
        // Only a prefix is checked: a header, then at least six gif rows. How many more rows fit
        // in view is left open.
        assertTrue(Wait.until(() -> seen(grid).toString().startsWith("[Trending, gif, gif, gif, gif, gif, gif")));

        search(picker, "dance");
        assertTrue(Wait.until(() -> seen(grid).toString().equals("[gif]")));
        search(picker, "zebra");
        TextView empty = picker.findViewById(R.id.empty);
        assertTrue(Wait.until(() -> empty.getVisibility() == View.VISIBLE));
        // Unlike the image picker, where only the query is looked for, this message is matched
        // word for word.
        assertEquals("No results for zebra", empty.getText().toString());

        GifSearchActivity again = open(GifSearchActivity.class, upload);
        ViewGroup recent = again.findViewById(R.id.last_queries);
        assertEquals(2, recent.getChildCount());
        recent.getChildAt(1).findViewById(R.id.text).performClick();
        RecyclerView regrid = again.findViewById(R.id.activity_media_search_grid);
        assertTrue(Wait.until(() -> seen(regrid).toString().equals("[gif]")));
    }

    private static <T extends Activity> T open(Class<T> type, Activity upload) {
        // The picker is built from the next intent the upload screen started for a result.
        return Robolectric.buildActivity(type, shadowOf(upload).getNextStartedActivityForResult().intent).setup().get();
    }

    private static void search(MediaSearchActivity picker, String query) {
        EditText field = picker.findViewById(R.id.activity_media_search_search_edittext);
        field.setText(query);
        // The search runs on the editor action, as the keyboard's search key sends it, not on the
        // text change.
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    /**
     * What the grid shows in view, in order: image titles, "gif", header texts and "footer".
     */
    private static List<String> seen(RecyclerView grid) {
        List<String> shown = new ArrayList<>();
        // A grid that is not visible, as when the empty message shows, yields an empty list.
        for (int i = 0; grid.getVisibility() == View.VISIBLE && i < grid.getChildCount(); i++) {
            View child = grid.getChildAt(i);
            // Rows wholly above the top or below the bottom are skipped, while a row in view only
            // in part still counts. With a grid height of 800, a row from 790 to 1000 counts and a
            // row from 800 to 1000 does not.
            if (child.getBottom() <= 0 || child.getTop() >= grid.getHeight()) {
                continue;
            }
            View image = child.findViewById(R.id.image);
            TextView header = child.findViewById(R.id.gif_search_adapter_header_text);
            // Labels are tried in order: an image row gives the title of the Author in its tag, a
            // header gives its text, a gifImageView gives "gif", and anything else counts as the
            // footer.
            shown.add(image != null ? ((Author) image.getTag()).getTitle() : header != null ? header.getText().toString()
                    : child.findViewById(R.id.gifImageView) != null ? "gif" : "footer");
        }
        return shown;
    }
}
