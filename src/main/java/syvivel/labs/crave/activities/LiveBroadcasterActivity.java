/*
 * Hosts the broadcaster side of a live stream, with a camera and broadcast fragment as the main
 * fragment and a broadcaster chat fragment beside it. The chat fragment reports countdown and stop
 * requests. The main fragment reports encoder readiness, stream events and server replies, and
 * this activity relays them between the two fragments. isBroadcasting, set on stream start and
 * cleared on stop or error, controls the back button and error cleanup. A confirmed stop ends the
 * recording, and the stop response's ad slots open UploadLiveActivity.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;

import io.kickflip.sdk.api.json.Stream;
import io.kickflip.sdk.av.BroadcastListener;
import io.kickflip.sdk.av.Broadcaster;
import io.kickflip.sdk.av.CameraEncoder;
import io.kickflip.sdk.exception.KickflipException;
import io.kickflip.sdk.view.GLCameraEncoderView;

import syvivel.labs.crave.activities.uploadcontent.UploadLiveActivity;
import syvivel.labs.crave.entities.media.AdSlots;
import syvivel.labs.crave.fragments.CraveBroadcastFragment;
import syvivel.labs.crave.fragments.chat.BroadcasterChatFragment;
import syvivel.labs.crave.network.responses.BroadcastStopResponse;
import syvivel.labs.crave.util.DialogUtils;

public class LiveBroadcasterActivity extends LiveBaseActivity implements
        BroadcastListener,
        Broadcaster.BroadcasterListener,
        GLCameraEncoderView.OnCameraReadyListener,
        CraveBroadcastFragment.ServerResponseListener,
        BroadcasterChatFragment.BroadcasterListener{

    /**
     * Returns null for an empty content id. The monetized flag is stored under the "ScheduledLive"
     * key, which both setup methods read back.
     */
    public static Intent createIntent(Context context, String contentId, boolean monetized){

        Intent intent = null;
        if (!TextUtils.isEmpty(contentId)){
            intent = new Intent(context, LiveBroadcasterActivity.class);
            intent.putExtra("ContentId", contentId);
            intent.putExtra("ScheduledLive", monetized);
        }

        return intent;

    }

    private static final String TAG = LiveBroadcasterActivity.class.getSimpleName();
    /**
     * True between onBroadcastStart and either onBroadcastStop or onBroadcastError. Read by
     * onBackPressed and showErrorDialog.
     */
    private boolean isBroadcasting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The keep-screen-on flag is added before the base onCreate runs. screenWakeHelper comes
        // from the base class and is turned on after it.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        super.onCreate(savedInstanceState);
        screenWakeHelper.setActive(true);
    }

    //region UI preparation
    @Override
    protected void setupContentFragment() {

        String id = getIntent().getStringExtra("ContentId");
        boolean isMonetized = getIntent().getBooleanExtra("ScheduledLive", false);

        if (TextUtils.isEmpty(id)){
            finish();
        }

        // Registers this activity as both chat callback and broadcaster listener, so countdown
        // completion and stop requests come back here.
        chatFragment = BroadcasterChatFragment.newInstance(id, isMonetized);
        chatFragment.setChatCallback(LiveBroadcasterActivity.this);
        ((BroadcasterChatFragment)chatFragment).setBroadcasterListener(LiveBroadcasterActivity.this);
    }

    @Override
    protected void setupMainFragment() {

        String id = getIntent().getStringExtra("ContentId");
        boolean isMonetized = getIntent().getBooleanExtra("ScheduledLive", false);

        if (TextUtils.isEmpty(id)){
            finish();
        }

        // This activity is registered as four listeners on the broadcast fragment: broadcaster,
        // Kickflip broadcast, server response and camera-ready.
        mainFragment = CraveBroadcastFragment.getInstance(id, isMonetized);
        ((CraveBroadcastFragment)mainFragment).setBroadcasterBroadcasterListener(this);
        ((CraveBroadcastFragment)mainFragment).setKickFlipBroadcastListener(this);
        ((CraveBroadcastFragment)mainFragment).setBroadcastServerResponseListener(this);
        ((CraveBroadcastFragment)mainFragment).setOnCameraReadyListener(this);
    }

    //endregion UI preparation

    //region broadcaster chat listener implementation
    @Override
    public void onCountdownComplete() {
        ((CraveBroadcastFragment) mainFragment).sendBroadcastStartRequest();
        ((CraveBroadcastFragment) mainFragment).startRecording();
    }

    @Override
    public void onStopRequested() {
        // A stop request from chat always goes through the confirmation dialog rather than
        // stopping at once.
        showStopDialog();
    }
    //endregion broadcaster chat listener implementation

    //region chat fragment events implementation
    @Override
    public void onMonetizedChanged(boolean isPremium) {
        ((CraveBroadcastFragment) mainFragment).setPremium(isPremium);
    }
    //endregion chat fragment events implementation

    //region server interaction result events implementation
    @Override
    public void onBroadcastStart() {
        Log.d(TAG, "onBroadcastStart");
        isBroadcasting = true;

        // Fragment calls are posted with runOnUiThread, which runs the code at once on the UI
        // thread and otherwise queues it there.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BroadcasterChatFragment)chatFragment).goLive();
            }
        });
    }

    @Override
    public void onBroadcastLive(Stream stream) {
        Log.d(TAG, "onBroadcastLive");
    }

    @Override
    public void onBroadcastStop() {
        Log.d(TAG, "onBroadcastStop");
        isBroadcasting = false;
        // On the UI thread, the chat fragment stops its stream first, then the main fragment sends
        // the stop request to the server.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((BroadcasterChatFragment)chatFragment).stopStream();
                ((CraveBroadcastFragment)mainFragment).sendBroadcastStopRequest();
            }
        });
    }

    @Override
    public void onBroadcastError(KickflipException error) {
        Log.d(TAG, "onBroadcastError");
        // Only clears the flag. No dialog is shown, so Back then leaves without confirmation.
        isBroadcasting = false;
    }

    @Override
    public void onPendingQueuedFiles() {
        Log.d(TAG, "onPendingQueuedFiles");
    }
    //endregion server interaction result events implementation

    //region Stream health events implementation
    @Override
    public void onLatencyIssue() {
        Log.d(TAG, "onLatencyIssue");
       runOnUiThread(new Runnable() {
           @Override
           public void run() {
               // Network latency shows a warning with a long duration; the broadcast keeps
               // running.
               showWarning(getString(R.string.error_live_network_issues),
                       getString(R.string.error_live_network_issues_desc), Toast.LENGTH_LONG);
           }
       });
    }

    @Override
    public void onFatalIssue() {
        Log.d(TAG, "onFatalIssue");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
               // A fatal stream issue shows the error dialog. That dialog stops any active
               // recording and closes the screen on OK.
               showErrorDialog();
            }
        });
    }

    @Override
    public void onNoErrors() {
        Log.d(TAG, "onNoErrors");
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Shows the healthy-stream status with long duration.
                showStatus(Toast.LENGTH_LONG);
            }
        });
    }
    //endregion Stream health events implementation

    //region close broadcast implementation
    @Override
    public void onBroadcastStopped(BroadcastStopResponse response) {

        // The response content's data is cast to AdSlots, so any other data type throws here.
        AdSlots slots = (AdSlots)response.getContent().getData();

        String id = response.getContent().getId();
        String description = slots.getDescription();
        // Passes the content id plus the slot id and title. The activity finishes whether or not
        // an upload intent was created.
        Intent intent = UploadLiveActivity.createIntent(this,id,slots.getId(),slots.getTitle());

        if (null != intent) {

            startActivity(intent);
            finish();
        }
        else {
            finish();
        }
    }

    @Override
    public void onError(String errorMessage) {
        // The server's message is not shown; the same generic broadcast error dialog is used for
        // every failure.
        showErrorDialog();
    }
    //endregion close broadcast implementation

    @Override
    public void onCameraReady(CameraEncoder cameraEncoder) {
        ((BroadcasterChatFragment)chatFragment).setEncoder(cameraEncoder);
    }

    @Override
    public void onBackPressed() {
        // While live, Back asks for confirmation instead of leaving the broadcast.
        if (isBroadcasting) {
            showStopDialog();
        } else {
            super.onBackPressed();
        }
    }

    //region Dialogs for broadcast error and broadcast stop
    public void showErrorDialog() {

        // Recording is stopped only when all three hold: broadcasting, a main fragment exists, and
        // it reports that it is recording.
        if (isBroadcasting && null != mainFragment && ((CraveBroadcastFragment) mainFragment).isRecording()) {
            ((CraveBroadcastFragment) mainFragment).stopRecording();
        }

        // Tapping OK on the error dialog dismisses it and closes the activity.
        DialogUtils.showDialogFromResources(this,
                R.string.error_broadcast_title,
                R.string.error_broadcast,
                R.string.error_ok,
                new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        dialog.dismiss();
                        finish();
                    }
                });
    }

    public void showStopDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.menu_stop_live_title)
                .content(R.string.menu_stop_live_content)
                .positiveText(R.string.menu_yes)
                .negativeText(R.string.menu_no)
                .positiveColor(R.color.feed_pager_tab_background)
                .negativeColor(R.color.feed_pager_tab_background)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        // On confirmation, onStopConfirmed runs first, then the dialog is
                        // dismissed, then the main fragment's recording is stopped.
                        onStopConfirmed();
                        dialog.dismiss();
                        ((CraveBroadcastFragment) mainFragment).stopRecording();
                    }

                    @Override
                    public void onNegative(MaterialDialog materialDialog) {
                        // Declining only runs the default callback; the broadcast continues.
                        super.onNegative(materialDialog);
                    }

                }).build().show();
    }
    //endregion Dialogs for broadcast error and broadcast stop

}
