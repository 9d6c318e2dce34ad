/*
 * Starts UploadPhotoService through Robolectric with the intent from createIntent, then reads the
 * outcome from the notifications posted to the shadow NotificationManager. Progress is shown under
 * the service's notificationId and the final result under notificationId + 1, and the tests expect
 * the progress notification to be gone by then. The successful upload is checked again by fetching
 * the published post back from the backend. photo() writes a real PNG into the cache directory for
 * the service to read.
 */
package syvivel.labs.crave.services;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.activities.mediaactivities.MediaActivity;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.media.ImageEntity;
import syvivel.labs.crave.network.request.ExclusiveStreamRequest;
import syvivel.labs.crave.network.responses.MainStreamResponse;

/**
 * The photo upload as UploadImageActivity starts it: UploadPhotoService, its UploadPresenter and
 * upload task against the backend stand-in, reported through the service's notifications.
 */
@RunWith(RobolectricTestRunner.class)
public class UploadPhotoServiceTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    private Application app;
    /**
     * The shadow of the system NotificationManager, which lets a test read posted notifications by
     * id; setUp replaces it before each test.
     */
    private ShadowNotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
    }

    @Test
    public void photoUploadReportsProgressThenCompletesAndThePostIsOnTheBackend() throws Exception {
        BackendCalls.signIn();

        UploadPhotoService service = start(photo("sunset.png"));
        int id = service.notificationId;
        // Read without waiting, so the progress notification must already be posted when start()
        // returns.
        assertEquals("Uploading…", title(notifications.getNotification(id)));

        // The upload finishes asynchronously, so the test polls until the result notification at
        // id + 1 appears.
        assertTrue(Wait.until(() -> notifications.getNotification(id + 1) != null));
        Notification done = notifications.getNotification(id + 1);
        assertEquals("Upload complete", title(done));
        // The progress notification is cancelled once the result is posted.
        assertNull(notifications.getNotification(id));
        assertEquals(100, service.lastProgress);

        // Reads the exclusive stream with a null cursor. Exactly one entry means the upload
        // published once.
        List<StreamEntity> posts = new MainStreamResponse(BackendCalls.send(ExclusiveStreamRequest.create(null))).getContents().getEntities();
        assertEquals(1, posts.size());
        StreamEntity post = posts.get(0);
        assertEquals(CraveApplication.getCurrentUser().getId(), post.getOwner().getId());
        // The title and message are the ones start() passes to createIntent for every upload.
        assertEquals("Sunset", post.getMedia().getTitle());
        assertEquals("Evening walk", post.getRepostInfo().getMessage());
        assertNotNull(((ImageEntity) post.getMedia()).getImageUrl());
        // Tapping the result notification opens MediaActivity, and the new post's id is carried in
        // "extra:content_id".
        assertEquals(MediaActivity.class.getName(), shadowOf(done.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(post.getId(), shadowOf(done.contentIntent).getSavedIntent().getStringExtra("extra:content_id"));
    }

    @Test
    public void aMissingFileOrARefusedSessionEndsInTheFailedNotification() throws Exception {
        // No one is signed in and the file does not exist. The failure is read without waiting, so
        // it must be posted before start() returns.
        int id = start(new File(app.getCacheDir(), "gone.png")).notificationId;
        assertEquals("Upload failed", title(notifications.getNotification(id + 1)));
        assertNull(notifications.getNotification(id));

        // The backend refuses the session at the first step of the chain.
        assertTrue(CraveApplication.login("stale-session"));
        // This time the failure comes only after the backend answers, so the test waits for the
        // result notification.
        int next = start(photo("late.png")).notificationId;
        assertTrue(Wait.until(() -> notifications.getNotification(next + 1) != null));
        assertEquals("Upload failed", title(notifications.getNotification(next + 1)));
        assertNull(notifications.getNotification(next));
        // Nothing reached the stream, so a refused upload publishes no part of the post.
        assertEquals(0, new MainStreamResponse(BackendCalls.send(ExclusiveStreamRequest.create(null))).getContents().getEntities().size());
    }

    @Test
    public void twoUploadsAtOnceEachEndInTheirOwnNotification() throws Exception {
        BackendCalls.signIn();
        start(photo("first.png"));
        start(photo("second.png"));

        // Both uploads are started before either ends. Exactly two notifications, both complete,
        // means each upload cancelled its own progress notification and posted its own result.
        assertTrue(Wait.until(() -> notifications.getAllNotifications().size() == 2
                && title(notifications.getAllNotifications().get(0)).equals("Upload complete")
                && title(notifications.getAllNotifications().get(1)).equals("Upload complete")));
    }

    private UploadPhotoService start(File file) {
        // Every upload gets the same title "Sunset" and message "Evening walk". startCommand(0, 1)
        // delivers the intent with flags 0 and start id 1.
        return Robolectric.buildService(UploadPhotoService.class,
                UploadPhotoService.createIntent(app, file, "Sunset", "Evening walk", null, false)).create().startCommand(0, 1).get();
    }

    private File photo(String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // A 40x30 RGB image, all black, encoded as PNG so the file is a readable photo.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file;
    }

    private static String title(Notification notification) {
        // String.valueOf turns a missing title into "null", so the comparisons fail cleanly
        // instead of throwing.
        return String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE));
    }
}
