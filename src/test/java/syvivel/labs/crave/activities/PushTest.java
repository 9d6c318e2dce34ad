/*
 * Exercises push handling under Robolectric, with the seeded artist signed in before each test. It
 * covers the main screen's registration service sending the device token to the backend, the GCM
 * listener turning received messages into notifications, and LandingActivity routing a tapped
 * notification. push builds a GCM receive intent and runs the listener until it stops itself.
 * splash replays a notification's saved intent through LandingActivity into SplashActivity, and
 * tap reads the two intents that splash then starts. land and next return the intent an activity
 * starts next.
 */
package syvivel.labs.crave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.iid.InstanceID;
import com.jaygame.jaygame.R;

import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.entities.PushNotification;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.gcm.CraveGcmListenerService;
import syvivel.labs.crave.gcm.RegistrationIntentService;
import syvivel.labs.crave.network.request.MainStreamRequest;
import syvivel.labs.crave.network.responses.MainStreamResponse;

/**
 * Push, with the artist signed in: registering the device, receiving pushes and opening
 * the app from one.
 */
@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Before
    public void setUp() {
        BackendCalls.signIn();
    }

    @Test
    public void mainScreenRegistersTheDeviceToken() throws Exception {
        // the device's id, which Robolectric leaves unset
        Settings.Secure.putString(CraveApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID, "device-1");
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The main screen starts the registration service itself; the test checks the target and
        // then runs that intent through the service.
        Intent registration = shadowOf(main).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        // The service is created and started with flags 0 and start id 1, as a first start.
        Robolectric.buildService(RegistrationIntentService.class, registration).create().startCommand(0, 1);

        // The token is asked for again with the same sender id and GCM scope, and the backend must
        // hold it for this session's token.
        String token = InstanceID.getInstance(main).getToken(main.getString(R.string.gcm_sender_id), "GCM", null);
        assertTrue(Wait.until(() -> token.equals(backend.getDeviceToken(CraveApplication.getSession().getToken()))));
    }

    @Test
    public void shownPushesOpenTheirOwnPostAndOthersPostNothing() throws Exception {
        // Real post ids from the main stream, so the pushes name posts the backend has.
        List<StreamEntity> posts = new MainStreamResponse(BackendCalls.send(MainStreamRequest.create(null))).getContents().getEntities();
        ShadowNotificationManager notifications = shadowOf((NotificationManager) CraveApplication.getContext().getSystemService(Context.NOTIFICATION_SERVICE));
        push("like", posts.get(0).getId());
        // A like push leaves no notification.
        assertEquals(0, notifications.size());

        push("content_ready", posts.get(0).getId());
        push("content_ready", posts.get(1).getId());
        // Each content_ready push adds its own notification, so two posts give two.
        assertEquals(2, notifications.size());
        // Notifications are kept in the order posted, so each one maps to its post.
        assertEquals(posts.get(0).getId(), tap(notifications.getAllNotifications().get(0)));
        assertEquals(posts.get(1).getId(), tap(notifications.getAllNotifications().get(1)));

        // a push for a post the backend no longer has opens the main screen alone
        push("content_ready", "deleted-post");
        // The first intent the splash starts is the main screen, and it carries no content id.
        Intent main = next(splash(notifications.getAllNotifications().get(2)));
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertNull(main.getStringExtra("extra:content_id"));
    }

    @Test
    public void notificationsOpenProfileConversationAndOwnActivity() {
        // the app runs
        next(Robolectric.buildActivity(SplashActivity.class).setup().get());

        // The first name in the payload's profiles array becomes the user_name extra.
        Intent profile = land("follow", "{\"profiles\":[\"fan\"]}");
        assertEquals(UserProfileActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("fan", profile.getStringExtra("user_name"));

        Intent conversation = land("direct_message", "{\"convid\":\"c7\"}");
        assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals("c7", conversation.getStringExtra("convid"));

        // A mixed_actions push opens the activity screen, which shows its tabs.
        Intent activity = land("mixed_actions", "{}");
        Activity own = Robolectric.buildActivity(UserActivity.class, activity).setup().get();
        assertEquals(View.VISIBLE, own.findViewById(R.id.tabs).getVisibility());
    }

    /**
     * Sends a push with one post as GCM delivers it, and waits until the service handled it.
     */
    private static void push(String category, String postId) {
        // The alert text joins category and id. The extras field is a JSON string with a
        // content_ids array holding the one post.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("type", category)
                .putExtra("alert", category + " " + postId).putExtra("extras", "{\"content_ids\":[\"" + postId + "\"]}");
        ServiceController<CraveGcmListenerService> service = Robolectric.buildService(CraveGcmListenerService.class, message).create().startCommand(0, 1);
        // The listener stops itself once the message is handled, so the notifications can be
        // counted after this.
        assertTrue(Wait.until(() -> shadowOf(service.get()).isStoppedBySelf()));
    }

    /**
     * Taps the notification: LandingActivity hands it to the splash, which opens the post over
     * the main screen. Returns the opened post's id.
     */
    private static String tap(Notification notification) {
        Activity splash = splash(notification);
        // The splash starts two activities: first the post, which carries extra:content_id, and
        // then the main screen.
        String postId = next(splash).getStringExtra("extra:content_id");
        assertEquals(MainActivity.class.getName(), next(splash).getComponent().getClassName());
        return postId;
    }

    private static Activity splash(Notification notification) {
        // The PendingIntent's saved intent is replayed as if the user had tapped the notification.
        Activity landing = Robolectric.buildActivity(LandingActivity.class, shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
        return Robolectric.buildActivity(SplashActivity.class, next(landing)).setup().get();
    }

    /**
     * Opens LandingActivity as a tapped notification does and returns the screen it starts.
     */
    private static Intent land(String category, String payload) {
        Intent tap = new Intent(CraveApplication.getContext(), LandingActivity.class)
                .putExtra("notification", new PushNotification(category, category, payload, null));
        // The notification rides in the intent's "notification" extra, as a tapped notification
        // delivers it.
        return next(Robolectric.buildActivity(LandingActivity.class, tap).setup().get());
    }

    private static Intent next(Activity activity) {
        // Waits until an intent is queued, then pops it, so each call consumes one started
        // activity.
        assertTrue(Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null));
        return shadowOf(activity).getNextStartedActivity();
    }
}
