/*
 * Shows a banner for one stream, hidden by default, with a premium badge, the host's name, and
 * either a countdown to the event start or a live label. setStreamEntity stores the entity and
 * calls updateCountdown, which chooses between counting down and showing live. When the countdown
 * finishes, showLive swaps in the live text. A tap on the banner and a tap on the join button both
 * report the stored entity to the join listener, once setStreamEntity has run.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.util.Date;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.media.ScheduledEvent;
import syvivel.labs.crave.util.Countdown;
import syvivel.labs.crave.util.DimensionUtils;

public class BannerView extends RelativeLayout {

    private ImageView premiumBadge;
    private TextView artistView;
    private CountingTextView countdownView;

    /**
     * Null until setStreamEntity runs; both click handlers ignore taps while it is null.
     */
    private StreamEntity streamEntity;

    private JoinListener joinListener;

    public BannerView(Context context) {
        super(context);

        initViews();
    }

    public BannerView(Context context, AttributeSet attrs) {
        super(context, attrs);

        initViews();
    }


    public void show() {
        this.setVisibility(VISIBLE);
    }

    public void hide() {
        this.setVisibility(GONE);
    }

    /**
     * The entity must not be null, because isPremium and updateCountdown dereference it.
     */
    public void setStreamEntity(StreamEntity streamEntity) {
        this.streamEntity = streamEntity;

        if (streamEntity.isPremium()) {
            premiumBadge.setVisibility(VISIBLE);
        } else {
            premiumBadge.setVisibility(GONE);
        }
        updateCountdown();
    }


    public void setOnBannerJoinClickListener(final JoinListener listener) {
        this.joinListener = listener;
        // This handler captures the listener passed in, while the join button reads the
        // joinListener field. Both therefore report to the same listener.
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (streamEntity != null && listener != null) {
                    listener.onJoinClick(streamEntity);
                }
            }
        });
    }

    private void initViews() {



        // The banner starts GONE, and only show makes it visible.
        this.setVisibility(GONE);

        RelativeLayout.LayoutParams entireLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        setLayoutParams(entireLayoutParams);
        RelativeLayout.LayoutParams centeredParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

        View banner = LayoutInflater.from(getContext()).inflate(R.layout.banner_layout, null);
        banner.setLayoutParams(centeredParams);
        this.addView(banner);




        //Find textview to display artist name
        artistView = (TextView) banner.findViewById(R.id.artistName);
        //Find textview inside Banner layout to display countdown
        countdownView = (CountingTextView) banner.findViewById(R.id.countDownTextView);
        //Find imageview to display premium icon
        premiumBadge = (ImageView) banner.findViewById(R.id.premiumBadge);


        //Find join button
        ((Button)banner.findViewById(R.id.joinBtn)).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (joinListener != null && streamEntity != null) {
                    joinListener.onJoinClick(streamEntity);
                }
            }
        });

    }

    private void updateCountdown() {
        //Set artist's name
        if (streamEntity.getHost() != null && artistView != null) {
            String live_in = getContext().getString(R.string.banner_live_in);

            artistView.setText(String.format(live_in, streamEntity.getHost().getUser().getName()));
        }


        // The event must be a ScheduledEvent, or the cast throws ClassCastException. A null event
        // leaves the countdown view untouched.
        ScheduledEvent e = (ScheduledEvent) streamEntity.getEvent();
        if (e != null) {
            // A RUNNING event skips the countdown entirely. Any other status counts down to the
            // parsed start time.
            if (e.getStatus().equals("RUNNING")){
                showLive();
            } else {

                Date eventDate = DimensionUtils.parseDate(e.getStartTime());
                countdownView.startCounting(eventDate, 1000);
                countdownView.setCountingListener(new CountingTextView.CountingListener() {
                    @Override
                    public void onTick(Countdown c) {

                    }

                    @Override
                    public void onAlert(Countdown c) {

                    }

                    @Override
                    public void onFinish(Countdown c) {
                        showLive();
                    }
                });
                countdownView.updateCountdown();
            }
        }


    }

    public StreamEntity getStreamEntity() {
        return streamEntity;
    }

    private void showLive() {
        // Posting to the view's queue runs these text changes on the UI thread, whichever thread
        // calls showLive.
        BannerView.this.post(new Runnable() {
            @Override
            public void run() {
                if (streamEntity.getHost() != null && artistView != null) {
                    // Replaces the name formatted with banner_live_in with the bare host name.
                    artistView.setText(streamEntity.getHost().getUser().getName());
                }

                countdownView.cancelTicks();
                countdownView.setStaticText(getResources().getString(R.string.live_now));
            }
        });
    }


    public interface JoinListener {
        public void onJoinClick(StreamEntity streamEntity);
    }

}
