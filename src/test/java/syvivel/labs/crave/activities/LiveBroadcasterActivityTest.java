package syvivel.labs.crave.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import syvivel.labs.crave.BackendCalls;
import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.Wait;
import syvivel.labs.crave.activities.uploadcontent.UploadLiveActivity;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.network.request.SingleContentRequest;
import syvivel.labs.crave.presenter.ConfigPresenter;
import syvivel.labs.crave.util.StartupRouter;

/**
 * Go live makes the live post and opens the broadcaster; its record button starts the
 * broadcast after the countdown, and stopping it opens the recorded live's upload screen.
 */
@RunWith(RobolectricTestRunner.class)
public class LiveBroadcasterActivityTest {

    @Rule
    public final BackendCalls backend = new BackendCalls();

    @Test
    public void goLiveBroadcastsAfterCountdownAndStopOpensTheRecording() throws Exception {
        BackendCalls.signIn();
        // The configuration a sign-in loads names the media server the broadcaster streams to. It
        // is built once per process, here from the one this sign-in loads.
        Field config = ServerConfiguration.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
        new ConfigPresenter(null).loadConfig();
        assertTrue(Wait.until(() -> CraveApplication.getPreferences().contains("prefs:config")));
        // What follows a sign-in: the session's token, which the broadcaster sends.
        new StartupRouter().initialize(Robolectric.buildActivity(CraveBaseActivity.class).create().get());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.onGoLiveSelected();
        AtomicReference<Intent> started = new AtomicReference<>();
        assertTrue(Wait.until(() -> started(main, LiveBroadcasterActivity.class, started)));
        String id = started.get().getStringExtra("ContentId");

        LiveBroadcasterActivity live = Robolectric.buildActivity(LiveBroadcasterActivity.class, started.get()).setup().get();
        live.findViewById(R.id.app_chat_fragment_button_record).performClick();
        assertEquals(View.VISIBLE, live.findViewById(R.id.app_chat_fragment_layout_live_counter).getVisibility());
        assertEquals("NOTSTARTED", media(id).optString("status"));
        // Once live, the close button gives way to the stop button.
        assertTrue(Wait.until(8000, () -> live.findViewById(R.id.app_chat_fragment_button_close_chat).getVisibility() == View.GONE));
        assertEquals("RUNNING", media(id).optString("status"));

        live.findViewById(R.id.app_chat_fragment_button_record).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(Wait.until(() -> started(live, UploadLiveActivity.class, started)));
        assertEquals(id, started.get().getStringExtra("content_id"));
        assertEquals(media(id).optString("id"), started.get().getStringExtra("media_id"));
    }

    /**
     * Whether the activity has started one of the class, kept in the reference.
     */
    private static boolean started(Activity activity, Class<?> type, AtomicReference<Intent> started) {
        for (Intent next; (next = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (next.getComponent() != null && next.getComponent().getClassName().equals(type.getName())) {
                started.set(next);
                return true;
            }
        }
        return false;
    }

    private static JSONObject media(String id) {
        return BackendCalls.send(SingleContentRequest.create(id)).optJSONArray("contents").optJSONObject(0).optJSONObject("media");
    }
}
