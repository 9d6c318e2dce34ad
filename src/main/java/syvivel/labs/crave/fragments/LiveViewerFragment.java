/*
 * Shows a live stream for one entity, together with a pre-start notice and an ended state.
 * onResume reads back the arguments set by newInstance, picks the pre-start view from the status
 * and start time, then configures the StreamPlayer and wires its callbacks. The player callbacks,
 * the chat manager's banner-removal listener and showEndedState all change the same overlay views,
 * and hasError links a playback error to the completion that may follow it. One Handler carries
 * the delayed ready callback, the error retry and the countdown finish; onStop empties it and
 * onDestroyView detaches the removal listener.
 */
package syvivel.labs.crave.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.chat.FirebaseChatManager;
import syvivel.labs.crave.customviews.CountingTextView;
import syvivel.labs.crave.customviews.StreamPlayer;
import syvivel.labs.crave.util.Countdown;
import syvivel.labs.crave.util.Logger2;

public class LiveViewerFragment extends BaseFragment implements CountingTextView.CountingListener {

    private static final String TAG = LiveViewerFragment.class.getSimpleName();
    private Handler handler;
    private StreamPlayer player;
    private View goingLiveContainer;
    private CountingTextView counter;
    private TextView broadcastEndedText;
    private View defaultImage;
    private PlaybackListener playbackListener;
    private View rootView;

    private TextView goingLiveDateText;

    private boolean hasError;
    private String entityId;
    private ReadyListener readyListener;

    /**
     * All four values travel as strings in the arguments and are read back on every resume, so the
     * fragment has to be created here or given the same keys.
     */
    public static LiveViewerFragment newInstance(String entityId, String streamUrl, String startAt, String status){
        LiveViewerFragment fragment = new LiveViewerFragment();
        Bundle args = new Bundle();
        args.putString("stream_url",streamUrl);
        args.putString("start_at",startAt);
        args.putString("entity_id",entityId);
        args.putString("status",status);
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept in a field because onResume, the player callbacks and onFinish all look up their
        // views through it.
        rootView = inflater.inflate(R.layout.fragment_live_viewer, null);
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // The handler is created on the first resume and kept. onStop clears its queue, so the
        // delayed ready callback and any pending retry never run after the fragment stops.
        if (handler == null) {
            handler  = new Handler();
        }

        entityId = getArguments().getString("entity_id");

        defaultImage = rootView.findViewById(R.id.default_image);
        broadcastEndedText = (TextView) rootView.findViewById(R.id.broadcast_ended_text);
        counter = (CountingTextView) rootView.findViewById(R.id.counter);
        goingLiveContainer = rootView.findViewById(R.id.going_live_msg_container);
        goingLiveDateText = (TextView) rootView.findViewById(R.id.goingLiveSoonDate);

        // The status must match "RUNNING" as a whole string; a null status falls through to the
        // time-based branches.
        String status = getArguments().getString("status");

        String startAt = getArguments().getString("start_at");
        // The pattern expects a zone offset after the seconds. If startAt is null or does not
        // parse, the exception is caught below, no branch runs and the notice keeps its layout
        // visibility, while the player setup after the try still runs.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ", Locale.getDefault());
        Date startDate;
        try {
            startDate = dateFormat.parse(startAt);
            Countdown countdown = new Countdown(startDate, new Date());
            Log.d(TAG, "DateDiffMinutes: "+countdown.getDiffMinutes());

            // Branch order matters: a running stream hides the notice whatever the time. Otherwise
            // a diff of 0 or less hides it, a diff of 45 shows the formatted start date and a diff
            // of 10 shows the ticking counter.
            if (status != null && status.matches("RUNNING")) {
                goingLiveContainer.setVisibility(View.GONE);
            } else if (countdown.getDiffMinutes() <= 0) {
                goingLiveContainer.setVisibility(View.GONE);
            } else if (countdown.getDiffMinutes() > 20) {
                // far from the start: show the start date instead of a countdown
                goingLiveContainer.setVisibility(View.VISIBLE);
                counter.setVisibility(View.GONE);
                goingLiveDateText.setVisibility(View.VISIBLE);
                SimpleDateFormat dateFormat2 = new SimpleDateFormat("d MMMM yyyy | HH:mm", Locale.getDefault());
                String displayDate = dateFormat2.format(startDate);
                goingLiveDateText.setText(displayDate);
            } else {
                goingLiveContainer.setVisibility(View.VISIBLE);
                counter.setVisibility(View.VISIBLE);
                goingLiveDateText.setVisibility(View.GONE);
                // The counter ticks with a 1000 interval toward startDate and reports through the
                // CountingListener methods below, of which only onFinish acts.
                counter.startCounting(startDate,1000);
                counter.setAlert(60 * 15);
                counter.setCountingListener(this);
            }

        } catch (Exception e) {
            Logger2.log(e);
        }

        player = (StreamPlayer) rootView.findViewById(R.id.player);
        player.setUseMediaCodec(false);
        player.setPlayWhenReady(false);
        player.hideThumbnail();
        player.setPlayerListener(new StreamPlayer.PlayerListener() {
            @Override
            public void onPlay() {
                if(playbackListener != null){
                    playbackListener.onStarted();
                }
                // Playback starting clears every overlay and the error flag, then registers for
                // banner removal, which later switches to the ended view.
                goingLiveContainer.setVisibility(View.GONE);
                broadcastEndedText.setVisibility(View.GONE);
                defaultImage.setVisibility(View.GONE);
                hasError = false;
                listenForReconnect();
            }

            @Override
            public void onResume2() {

            }

            @Override
            public void onPause2() {

            }

            @Override
            public void onError2(Exception e) {
                Logger2.log(e);
                // The flag is set before the retry so that a completion reported after this error
                // does not switch to the ended state.
                hasError = true;
                resetPlayer();
            }

            @Override
            public void onPositionSaved(int position, int duration) {

            }

            @Override
            public void onPlaybackCompleted() {
                // Only a completion with no preceding error counts as the broadcast ending; after
                // an error the delayed retry in resetPlayer runs instead.
                if(!hasError) {
                    showEndedState();
                }
            }

            @Override
            public void onProgressChanged2(int progress, int duration) {

            }

            @Override
            public void onBufferingUpdate2(int percent) {

            }
        });
        String url = getArguments().getString("stream_url");
        player.setVideo(url);

        // Fires 1000 ms after each resume unless onStop clears the queue first; a listener set
        // after that misses this call.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if(readyListener != null) {
                    readyListener.onReady();
                }

            }
        }, 1000);

    }

    public void startPlayback(){
        // player is assigned in onResume, so this is for use after the first resume, such as from
        // the ready callback.
        player.advanceState();
    }

    private void listenForReconnect() {



        CraveApplication app = (CraveApplication) getActivity().getApplication();
        // This replaces any listener already set on the application-wide chat manager, which is
        // why onDestroyView sets it back to null.
        CraveApplication.getChatManager().setRemovalListener(new FirebaseChatManager.BannersRemovedListener() {
            @Override
            public void onBannersRemoved() {
                showEndedState();
            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();
        // Passing null removes every pending runnable and message on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroyView() {
        CraveApplication.getChatManager().setRemovalListener(null);
        super.onDestroyView();
    }

    @Override
    public void onTick(Countdown countdown) {

    }

    @Override
    public void onAlert(Countdown countdown) {

    }

    @Override
    public void onFinish(final Countdown countdown) {
        // Posted to the handler created in onResume, so the container is hidden through that
        // handler's queue.
        this.handler.post(new Runnable() {
            @Override
            public void run() {
                rootView.findViewById(R.id.going_live_msg_container).setVisibility(View.GONE);
            }
        });
    }

    /**
     * Repeated calls hide and show the same views again, but onEnded reaches a given listener only
     * once because the field is cleared right after it.
     */
    public void showEndedState(){
        goingLiveContainer.setVisibility(View.GONE);
        player.setVisibility(View.GONE);
        player.stopPlayer();
        defaultImage.setVisibility(View.VISIBLE);
        broadcastEndedText.setVisibility(View.VISIBLE);

        if(playbackListener != null){
            playbackListener.onEnded();
            playbackListener = null;
        }
    }

    public void setPlaybackListener(PlaybackListener playbackListener) {
        this.playbackListener = playbackListener;
    }

    public void setReadyListener(ReadyListener readyListener) {
        this.readyListener = readyListener;
    }

    @Override
    protected String getLogsTag() {
        return "LiveViewerBackgroundFragment";
    }


    // retries the stream a few seconds after a playback error
    private void resetPlayer() {
        Logger2.log("reset Player");
        // After 5000 ms the same player is reset and initialised again; success comes back through
        // onPlay, which clears hasError, and another failure through onError2, which schedules the
        // next try.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                player.resetPlayer();
                player.initPlayer();
            }
        },5000);
    }

    public interface PlaybackListener {
        void onStarted();
        void onEnded();
    }

    public interface ReadyListener {
        void onReady();
    }
}
