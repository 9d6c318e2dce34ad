package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.callbacks2.LoadCallback;
import syvivel.labs.crave.presenter.DistributorPresenter;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.FrameExtractor;
import syvivel.labs.crave.videotrimmer.TrimmerConfig;
import syvivel.labs.crave.videotrimmer.TrimmerContainer;
import syvivel.labs.crave.videotrimmer.TrimmerPlayer;
import syvivel.labs.crave.videotrimmer.VideoTrimmerView;

/**
 * Last step of a distributed video: one trimmer per target account, each limited to the longest
 * video its network takes, and a player that loops the range of the selected row. Post hands the
 * video and every range to DistributorPresenter.shareVideo; the caller gets RESULT_OK once sharing
 * completes.
 */
public class VideoTrimmingActivity extends CraveBaseActivity implements LoadCallback {

    private DistributorPresenter presenter;
    private TrimmerPlayer trimmerPlayer;
    private boolean prepared;
    private TextView rangeText;
    private List<TrimmerContainer> containers = new ArrayList<>();
    private TrimmerContainer selectedContainer;

    private String videoPath;
    /**
     * Video length in seconds.
     */
    private double duration;

    /**
     * The configs travel as one Serializable ArrayList; each wraps its account.
     */
    public static Intent createIntent(Context context, String videoPath, String title, String description, String notif, boolean exclusive, boolean premium, List<TrimmerConfig> configs) {
        Intent intent = new Intent(context, VideoTrimmingActivity.class);
        intent.putExtra("video_path", videoPath);
        intent.putExtra("title", title);
        intent.putExtra("description", description);
        intent.putExtra("notif", notif);
        intent.putExtra("exclusive", exclusive);
        intent.putExtra("premium", premium);
        intent.putExtra("configs", new ArrayList<>(configs));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimming);
        applyStatusBarColor();

        videoPath = getIntent().getStringExtra("video_path");
        List<TrimmerConfig> configs = (List<TrimmerConfig>) getIntent().getSerializableExtra("configs");
        if (videoPath == null || configs == null) {
            finish();
            return;
        }
        duration = FrameExtractor.getDuration(this, new File(videoPath));

        // Ranges saved by an earlier instance of this screen are restored here.
        presenter = new DistributorPresenter(this);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.btnPost).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onPostClicked();
            }
        });
        rangeText = (TextView) findViewById(R.id.trimmingRangeText);

        trimmerPlayer = (TrimmerPlayer) findViewById(R.id.trimmerPlayer);
        trimmerPlayer.setFilePath(videoPath);
        trimmerPlayer.setTrimmerPlayerListener(new TrimmerPlayer.TrimmerPlayerListener() {
            @Override
            public void onPrepared2() {
                prepared = true;
                trimmerPlayer.seekToStart();
                trimmerPlayer.play();
            }

            @Override
            public void onProgress(double seconds) {
                if (selectedContainer != null) {
                    selectedContainer.getTrimmerView().setCurrentPosition(seconds);
                }
            }
        });

        LinearLayout trimmersLayout = (LinearLayout) findViewById(R.id.trimmersLayout);
        for (TrimmerConfig config : configs) {
            final TrimmerContainer container = new TrimmerContainer(this, config);
            final String key = config.getEntity().getName();
            VideoTrimmerView trimmerView = container.getTrimmerView();
            trimmerView.setVideoSource(videoPath);

            // A saved range wins; otherwise the range starts at 0 and is as long as the network
            // allows (the config's start holds that length, 0 for no limit), or the whole video
            // when it is shorter.
            Double[] range = presenter.getRange(key);
            if (range != null) {
                trimmerView.setRange(range[0], range[1]);
            } else if (config.getStart() > 0) {
                trimmerView.setRange(0, Math.min(duration, config.getStart()));
            } else {
                trimmerView.setRange(0, duration);
            }

            trimmerView.setTrimmerListener(new VideoTrimmerView.TrimmerListener() {
                @Override
                public void onLeftChanged(double value) {
                }

                @Override
                public void onRightChanged(double value) {
                }

                @Override
                public void onRangeChanged(double from, double to) {
                    presenter.putRange(key, from, to);
                    if (container == selectedContainer) {
                        showRange(from, to);
                    }
                }

                @Override
                public void onSeekStart() {
                    trimmerPlayer.pause();
                }

                @Override
                public void onDragStart() {
                    trimmerPlayer.pause();
                }

                @Override
                public void onDragEnd() {
                    if (container == selectedContainer) {
                        playRange(container);
                    }
                }

                @Override
                public void onVideoTap() {
                    select(container);
                }
            });
            container.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(container);
                }
            });

            containers.add(container);
            trimmersLayout.addView(container);
        }

        if (!containers.isEmpty()) {
            select(containers.get(0));
        }
    }

    /**
     * Marks the row selected, unselects the others and loops its range in the player.
     */
    private void select(TrimmerContainer selected) {
        selectedContainer = selected;
        for (TrimmerContainer container : containers) {
            container.setSelected(container == selected);
        }
        playRange(selected);
    }

    private void playRange(TrimmerContainer container) {
        double from = container.getTrimmerView().getFrom();
        double to = container.getTrimmerView().getTo();
        showRange(from, to);
        trimmerPlayer.setRange(from, to);
        // Until the player is prepared nothing is started (its progress poll would read a player
        // that does not exist yet); its prepared callback then seeks and plays.
        if (prepared) {
            trimmerPlayer.seekToStart();
            trimmerPlayer.play();
        }
    }

    private void showRange(double from, double to) {
        rangeText.setText(presenter.formatTime((int) from) + " - " + presenter.formatTime((int) to));
    }

    /**
     * Rows that were never trimmed by hand and whose network takes less than the whole video post
     * only their default range, so the user confirms that first.
     */
    private void onPostClicked() {
        if (presenter.hasUnsetTrim(containers, duration)) {
            new MaterialDialog.Builder(this)
                    .title(R.string.video_trimming_unset_title)
                    .content(R.string.video_trimming_unset_message)
                    .positiveText(R.string.upload_post)
                    .negativeText(R.string.cancel_button)
                    .callback(new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            super.onPositive(dialog);
                            share();
                        }
                    }).show();
        } else {
            share();
        }
    }

    private void share() {
        trimmerPlayer.pause();
        showLoading();
        Intent intent = getIntent();
        presenter.shareVideo(this, videoPath, containers,
                intent.getStringExtra("title"),
                intent.getStringExtra("description"),
                intent.getStringExtra("notif"),
                intent.getBooleanExtra("exclusive", false),
                intent.getBooleanExtra("premium", false));
    }

    /**
     * The upload service has started and every app target was offered.
     */
    @Override
    public void onComplete() {
        hideLoading();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onError() {
        hideLoading();
        DialogUtils.showDialogFromResources(this, R.string.error_title_oops,
                R.string.video_distributor_unable_to_trim,
                R.string.error_ok, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (trimmerPlayer != null) {
            trimmerPlayer.pause();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // A recreated screen restores the ranges through a new presenter.
        if (presenter != null) {
            presenter.saveRanges();
        }
    }

    @Override
    protected void onDestroy() {
        if (trimmerPlayer != null) {
            trimmerPlayer.releasePlayer();
        }
        for (TrimmerContainer container : containers) {
            container.getTrimmerView().releaseThumbnails();
        }
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        return "VideoTrimmingActivity";
    }
}
