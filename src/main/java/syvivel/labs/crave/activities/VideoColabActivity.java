/*
 * Builds a video collaboration from a list of segment slots and sends it on to an upload screen.
 * The slots live in colabItems, which VideoColabAdapter shows through drag-drop and swipe
 * wrappers; its callbacks tell this activity when a segment was picked, trimmed, moved or removed.
 * Editing a segment swaps in the trimming player and range bar, and once the adapter finds an
 * artist segment the ColabPlayer plays all segments in sequence with a shared progress bar.
 * Started with an entity id, it loads that content, downloads the artist's segment videos on a
 * background thread and fills the slots before the user adds their own. The post button packs the
 * segments into the upload intent, which runs under request code 12; a RESULT_OK from it closes
 * this screen.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.swipeable.RecyclerViewSwipeManager;
import com.jaygame.jaygame.R;
import com.logging.remote.RemoteLog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.activities.uploadcontent.UploadVideoColabActivity;
import syvivel.labs.crave.adapters.VideoColabAdapter;
import syvivel.labs.crave.callbacks2.LoadCallback;
import syvivel.labs.crave.callbacks2.ScoreCallback;
import syvivel.labs.crave.colab.AddColabItem;
import syvivel.labs.crave.colab.CameraSegmentItem;
import syvivel.labs.crave.colab.ColabItem;
import syvivel.labs.crave.colab.ColabPlayer;
import syvivel.labs.crave.colab.ColabVideoItem;
import syvivel.labs.crave.colab.ColabVideoProgressBar;
import syvivel.labs.crave.colab.GallerySegmentItem;
import syvivel.labs.crave.colab.VideoColabSegment;
import syvivel.labs.crave.customviews.SquareRelativeLayout;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.media.Artist;
import syvivel.labs.crave.network.request.SingleContentRequest;
import syvivel.labs.crave.network.responses.MainStreamResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.presenter.VideoSourcePresenter;
import syvivel.labs.crave.util.DialogUtils;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.videotrimmer.TrimmerPlayer;
import syvivel.labs.crave.videotrimmer.VideoRangeBarView;
import syvivel.labs.crave.videotrimmer.VideoTrimmerView;

/**
 * Acts as the adapter's ChangeListener and as the listener given to VideoSourcePresenter, so
 * picking, trimming and failure events from both end up in the methods below.
 */
public class VideoColabActivity extends CraveBaseActivity implements VideoColabAdapter.ChangeListener, ScoreCallback,
        LoadCallback {
    private VideoSourcePresenter mediaHelper;
    private VideoColabAdapter colabAdapter;
    private RecyclerView.Adapter wrappedAdapter;
    private RecyclerView recyclerView;
    private RecyclerViewDragDropManager dragDropManager;
    private RecyclerViewSwipeManager swipeManager;
    private LinearLayoutManager layoutManager;
    private TextView postButton;
    private List<ColabItem> colabItems;
    private SquareRelativeLayout squareControlsLayout;
    private RelativeLayout colabPlayerLayout;
    private RelativeLayout trimmingPlayerLayout;
    private ImageView playButton;
    private TrimmerPlayer trimmerPlayer;
    /**
     * Static, so all instances share it, and each onCreate replaces it; it only schedules the fade
     * of the play/pause icon.
     */
    private static Handler progressHandler;
    private VideoRangeBarView trimmingRangeBar;
    private TextView videoPositionTextView;
    private TextView videoLengthTextView;
    private View guideView;
    private RelativeLayout fanGuideLayout;
    private RelativeLayout fanGuideLoadingLayout;
    private Toolbar toolbar;
    private boolean uploadPending;
    /**
     * Together with accumulatedOffset, follows which segment ColabPlayer is in; accumulatedOffset
     * adds up the durations of the segments already passed.
     */
    private int lastSegmentIndex;
    private int accumulatedOffset;
    /**
     * The last range handed to updateRange, kept so it can tell which handle moved.
     */
    private double lastRangeStart;
    private double lastRangeEnd;
    /**
     * The last position the trimmer player was sought to, so repeated progress values don't cause
     * repeated seeks.
     */
    private double lastTrimPosition;
    /**
     * Content id of the artist collaboration being joined; set in downloadSegments and passed to
     * the upload screen.
     */
    private String contentId;
    private ColabPlayer colabPlayer;
    private ColabVideoProgressBar colabProgressBar;
    /**
     * True only when the activity was started with an entity_id extra; it switches the post-button
     * rules and the way the artist URL is chosen.
     */
    private boolean hasEntity;

    /**
     * The extra set here is read again in onCreate and in the post handler, so both keys must stay
     * the same.
     */
    public static Intent createIntent(Context context, String entityId) {
        Intent intent = new Intent(context, VideoColabActivity.class);
        intent.putExtra("entity_id", entityId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarColor();
        setContentView(R.layout.activity_video_colab);

        toolbar = (Toolbar) findViewById(R.id.toolbar);
        mediaHelper = new VideoSourcePresenter(this);
        mediaHelper.setListener(this);
        squareControlsLayout = (SquareRelativeLayout) findViewById(R.id.controlsLayout);

        setupButtons();

        recyclerView = (RecyclerView) findViewById(R.id.recyclerView);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Waits for a layout pass in which the adapter reports a free slot, then measures that row
        // and places the help overlay over it. It removes itself so this runs once. The adapter
        // index is used directly as the child position.
        recyclerView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right,
                                       int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                if (colabAdapter != null && colabAdapter.getFirstFreeIndex() >= 0) {
                    int y = recyclerView.getChildAt(colabAdapter.getFirstFreeIndex()).getTop();
                    int height = recyclerView.getChildAt(colabAdapter.getFirstFreeIndex()).getHeight();
                    showOverlayHelp(y, height);
                    recyclerView.removeOnLayoutChangeListener(this);
                }
            }
        });

        // Trimming player
        trimmingPlayerLayout = (RelativeLayout) findViewById(R.id.trimmingPlayerLayout);
        playButton = (ImageView) findViewById(R.id.playBtn);
        trimmerPlayer = (TrimmerPlayer) findViewById(R.id.trimmerPlayer);
        trimmerPlayer.setCenterCrop(true);
        trimmingRangeBar = (VideoRangeBarView) findViewById(R.id.trimmingRangeBar);
        videoPositionTextView = (TextView) findViewById(R.id.videoPositionTextView);
        videoLengthTextView = (TextView) findViewById(R.id.videoLengthTextView);
        guideView = findViewById(R.id.guide);
        fanGuideLayout = (RelativeLayout) findViewById(R.id.fanGuideLayout);
        fanGuideLoadingLayout = (RelativeLayout) findViewById(R.id.fanGuideLoadingLayout);
        colabPlayerLayout = (RelativeLayout) findViewById(R.id.colabPlayerLayout);
        colabProgressBar = (ColabVideoProgressBar) findViewById(R.id.colabProgressBar);

        progressHandler = new Handler();

        // The icon is chosen from the state before the toggle: a paused player shows the play icon
        // and then starts playing.
        colabPlayerLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colabPlayer != null) {
                    showPlayPauseIcon(colabPlayer.isPaused());
                    if (colabPlayer.isPaused()) {
                        colabPlayer.play();
                    } else {
                        colabPlayer.pause();
                    }
                }
            }
        });

        colabPlayer = (ColabPlayer) findViewById(R.id.player);
        // Keeps the progress bar and the adapter's per-row trimmer positions in step with the
        // combined playback.
        colabPlayer.setColabVideoListener(new ColabPlayer.ColabVideoListener() {
            @Override
            public void onTotalDuration(double totalDuration) {
                colabProgressBar.setTotalDuration(totalDuration);
                // Segment markers are rebuilt only when the player has segments, and they are
                // cleared first so markers from an earlier load don't pile up.
                if (colabPlayer.getVideoColabSegments() != null) {
                    colabProgressBar.clearSegments();
                    colabProgressBar.setSegments(colabPlayer.getVideoColabSegments());
                }
            }

            @Override
            public void onSegmentPosition(int segmentIndex, double segmentPosition, double totalPosition) {
                colabProgressBar.setCurrentPosition(totalPosition);
                colabAdapter.setTrimmerPosition(segmentIndex, segmentPosition);
                // With segment durations 5 and 3, moving from index 0 to 1 adds 5 to
                // accumulatedOffset. A lower index means playback looped back, so both values
                // reset to 0. A jump over several segments adds only the duration of the one being
                // left.
                if (segmentIndex > lastSegmentIndex) {
                    accumulatedOffset += colabAdapter.getSegmentDuration(lastSegmentIndex);
                    lastSegmentIndex = segmentIndex;
                } else if (segmentIndex < lastSegmentIndex) {
                    accumulatedOffset = 0;
                    lastSegmentIndex = 0;
                }
                videoPositionTextView.setText(mediaHelper.formatTime((int) totalPosition));
            }
        });

        setupRecyclerView();

        // In entity mode the three default rows are cleared so that downloadSegments can fill the
        // list with the artist's slots. The loading guide shows an empty name until the creator is
        // known.
        String entityId = getIntent().getStringExtra("entity_id");
        if (entityId != null) {
            hasEntity = true;
            colabItems.clear();
            onItemRemoved("");
            loadEntity(entityId);
        }

    }

    /**
     * The content is cast to Artist, so the entity must hold artist collaboration data. The
     * creator's name replaces the placeholder in the loading message before the download starts.
     */
    private void onItemClick(StreamEntity entity) {
        if (null != entity) {
            final Artist artist = (Artist) entity.getContent();
            onItemRemoved(entity.getCreator().getProfile().getName());
            downloadSegments(artist);
        }
    }

    /**
     * Fetches the single content item, adds the response to EntityStore and reads the entity back
     * by id. The post handler later looks it up there again. A response carrying an error shows a
     * dialog whose OK closes the screen; a network error goes through onFailure(13).
     */
    private void loadEntity(final String entityId) {
        SingleContentRequest request = SingleContentRequest.create(entityId);
        request.setKeepAlive(false);
        sendRequest(request, new ResponseCallback(){
            @Override
            public void onError(Exception e) {
                showDownloadError();
            }

            @Override
            public void onSuccess(JSONObject json) {
                MainStreamResponse streamResponse = new MainStreamResponse(json);
                boolean complete = streamResponse.hasError();
                if (!complete) {
                    EntityStore.addContents(streamResponse.getContents());
                    StreamEntity entity = EntityStore.getEntity(entityId);
                    onItemClick(entity);
                } else {
                    DialogUtils.showDialogFromResources(VideoColabActivity.this, R.string.error_title_oops,
                            R.string.error_no_incomplete_vidcollab, R.string.error_ok, new MaterialDialog.ButtonCallback() {
                        @Override
                        public void onPositive(MaterialDialog dialog) {
                            finish();
                        }
                    });
                }
            }
        });
    }

    private void showDownloadError() {
        onFailure(13);
    }

    /**
     * Request 12 is the upload screen: success closes this screen, and any other result returns to
     * the collaboration preview. All other request codes, such as 20 and 30 used for picking and
     * recording, go to mediaHelper, which knows the pending slot.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 12 is the upload screen's request code
        if (requestCode == 12) {
            switch (resultCode) {
                case RESULT_OK:
                    finish();
                    break;
                default:
                    onTrimStarted();
                    break;
            }
        } else if (mediaHelper != null) {
            mediaHelper.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Runs on a background thread because downloadVideo blocks. Segments whose URL starts with
     * "http" are downloaded to a local path, and the first empty path aborts the whole load
     * through onFailure(13). Other URLs are skipped and keep their current localPath.
     */
    private void downloadSegments(final Artist artist) {
        colabAdapter.setFanMode(true);
        contentId = artist.getContentId();

        new Thread(new Runnable() {
            public void run() {
                for (Artist.VideoCollabSegmentData data : artist.getSegments()) {
                    if (data.url.startsWith("http") || data.url.startsWith("https")) {
                        data.localPath = mediaHelper.downloadVideo(VideoColabActivity.this, data.url);
                        if (TextUtils.isEmpty(data.localPath)) {
                            onFailure(13);
                            return;
                        }
                    } else {
                        continue;
                    }
                }

                // Every slot starts as a camera placeholder, and the artist's segments then
                // overwrite their own slots. Each slotIndex must lie in [0, slotCount). For
                // example, slotCount 4 with segments in slots 0 and 2 gives [video, camera, video,
                // camera].
                final ColabItem[] items = new ColabItem[artist.getSlotCount()];
                for (int i = 0; i < items.length; ++i) {
                    items[i] = new CameraSegmentItem();
                }

                for (Artist.VideoCollabSegmentData data : artist.getSegments()) {
                    ColabVideoItem item = new ColabVideoItem(data.localPath, data.duration);
                    // Locked items carry the artist as owner, which keeps the artist's parts apart
                    // from the user's own segments.
                    item.setLocked(true);
                    item.setOwner(artist.getOwner());
                    items[data.slotIndex] = item;
                }

                // Rows are appended to the shared list on the UI thread, and the adapter is
                // notified right after.
                runOnUiThread(new Runnable() {
                    public void run() {
                        for (ColabItem item : items) {
                            colabItems.add(item);
                        }
                        colabAdapter.notifyDataSetChanged();
                        // Shows the combined preview right away if the adapter finds the artist's
                        // segment among the new rows.
                        onTrimStarted();
                    }
                });
            }
        }).start();
    }

    /**
     * Starts with one camera, one gallery and one add row. colabAdapter keeps a reference to
     * colabItems, which is why downloadSegments can append to it and just notify. The RecyclerView
     * gets the swipe wrapper around the drag-drop wrapper around the adapter, and both managers
     * must be attached to the same view.
     */
    private void setupRecyclerView() {
        colabItems = new ArrayList<ColabItem>();
        colabItems.add(new CameraSegmentItem());
        colabItems.add(new GallerySegmentItem());
        colabItems.add(new AddColabItem());

        swipeManager = new RecyclerViewSwipeManager();
        dragDropManager = new RecyclerViewDragDropManager();
        colabAdapter = new VideoColabAdapter(this, colabItems, null);
        wrappedAdapter = dragDropManager.createWrappedAdapter(colabAdapter);
        wrappedAdapter = swipeManager.createWrappedAdapter(wrappedAdapter);
        recyclerView.setAdapter(wrappedAdapter);
        swipeManager.attachRecyclerView(recyclerView);
        dragDropManager.attachRecyclerView(recyclerView);
        colabAdapter.setListener(this);
        updatePostButton();
    }

    private void setupButtons() {
        ImageView backButton = (ImageView) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        postButton = (TextView) findViewById(R.id.btnPost);
        postButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RemoteLog.log(1, "VideoCollab", "Next button clicked.");

                // Without an entity, any camera placeholder left blocks posting with a dialog.
                // With an entity and a placeholder left, neither branch runs, and updatePostButton
                // keeps the button disabled in that state anyway.
                if (!hasEntity && colabAdapter.hasCameraSegment()) {
                    DialogUtils.showDialogFromResources(VideoColabActivity.this,
                            R.string.next_error_collab_title, R.string.next_error_collab,
                            R.string.error_ok, null);
                } else if (!colabAdapter.hasCameraSegment()) {
                    int videoSlotsNumber = colabAdapter.getSegments().size();
                    RemoteLog.log(1, "VideoCollab", "Video slots num: " +
                            videoSlotsNumber);
                    String positionsString = colabAdapter.getArtistIndexes();
                    RemoteLog.log(1, "VideoCollab", "Positions string: " +
                            positionsString);
                    String durationsString = colabAdapter.getDurationsText();
                    RemoteLog.log(1, "VideoCollab", "Durations string: " + durationsString);
                    String entityId = getIntent().getStringExtra("entity_id");
                    RemoteLog.log(1, "VideoCollab", "Entity Id: " + entityId);
                    ArrayList<VideoColabSegment> segments = new ArrayList<VideoColabSegment>();
                    // When joining an artist's collaboration, only the user's own slots are sent.
                    // For example, with artist slots {0, 2} and four segments, indexes 1 and 3 are
                    // kept if they have a file path. The adapter's segment index is taken to equal
                    // the artist's slot index.
                    if (entityId != null) {
                        StreamEntity entity = EntityStore.getEntity(entityId);
                        if (entity != null) {
                            Artist artist = (Artist) entity.getContent();
                            HashSet<Integer> artistSlots = new HashSet<Integer>();
                            for (Artist.VideoCollabSegmentData data : artist.getSegments()) {
                                artistSlots.add(data.slotIndex);
                            }

                            ArrayList<VideoColabSegment> regularSegments = colabAdapter.getSegments();
                            for (int i = 0; i < regularSegments.size(); ++i) {
                                if (!artistSlots.contains(i)) {
                                    VideoColabSegment segment = regularSegments.get(i);
                                    if (!TextUtils.isEmpty(segment.getFilePath())) {
                                        segments.add(segment);
                                    }
                                }
                            }
                        }
                    } else {
                        segments.addAll(colabAdapter.getSegments());
                    }

                    // The artist URL is the file at the first free index in entity mode, or the
                    // artist segment's file for artist accounts. Any failure, such as a row that
                    // isn't a ColabVideoItem, is only printed, and artistUrl stays null.
                    String artistUrl = null;
                    if (hasEntity) {
                        try {
                            artistUrl = ((ColabVideoItem) colabAdapter.getSegment(colabAdapter.getFirstFreeIndex())).getFilePath();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (CraveApplication.isArtistAccount()) {
                        try {
                            colabAdapter.findArtistSegment();
                            artistUrl = ((ColabVideoItem) colabAdapter.getSegment(colabAdapter.getArtistIndex())).getFilePath();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    Intent intent = UploadVideoColabActivity.newIntent(VideoColabActivity.this,
                            hasEntity, segments, videoSlotsNumber,
                            positionsString, durationsString, entityId, artistUrl,
                            contentId);
                    // newIntent can return null, in which case nothing is started and the screen
                    // stays as it is.
                    if (intent != null) {
                        uploadPending = true;
                        startActivityForResult(intent, 12);
                    }
                }
            }
        });
    }

    /**
     * Picks the frame the user should see. A forced call seeks to the left edge. A moved left
     * handle seeks there, and otherwise a moved right handle seeks to the right edge. For example,
     * going from 2.0–6.0 to 2.0–5.5 seeks to 5.5.
     */
    private void updateRange(double leftPos, double rightPos, boolean force) {
        if (force || leftPos != lastRangeStart || rightPos != lastRangeEnd) {
            if (force) {
                updateTrimPosition(leftPos, true);
            } else if (leftPos != lastRangeStart) {
                updateTrimPosition(leftPos, false);
            } else if (rightPos != lastRangeEnd) {
                updateTrimPosition(rightPos, false);
            }
            lastRangeStart = leftPos;
            lastRangeEnd = rightPos;
        }
    }

    /**
     * The range-bar marker always moves. The player seeks only when the position changed or the
     * call is forced, converting seconds to milliseconds (2.5 becomes 2500). The time text is
     * updated only while paused, because during playback onProgress keeps it current.
     */
    private void updateTrimPosition(double position, boolean force) {
        trimmingRangeBar.setCurrentPosition(position);
        if ((trimmerPlayer != null
                && lastTrimPosition != position) || force) {
            lastTrimPosition = position;
            if (trimmerPlayer != null) {
                trimmerPlayer.seekTo((int) (position * 1000));
                if (!trimmerPlayer.isPlaying()) {
                    videoPositionTextView.setText(mediaHelper.formatTime((int) position));
                }
            }
        }
    }

    /**
     * Reports success to the caller and closes the screen.
     */
    @Override
    public void onComplete() {
        setResult(RESULT_OK);
        finish();
    }

    @Override
    public void onError() {
        DialogUtils.showDialogFromResources(this, R.string.error_title_oops,
                R.string.video_distributor_unable_to_trim,
                R.string.error_ok, null);
    }

    /**
     * Despite the name, this opens the system picker for external video under request code 20.
     * setPending records the target slot first so the result can be placed in it.
     */
    @Override
    public void onCameraClicked(int segmentIndex, VideoColabAdapter adapter, boolean reveal) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        mediaHelper.setPending(segmentIndex, reveal);
        startActivityForResult(intent, 20);
    }

    @Override
    public void onGalleryClicked(int segmentIndex, VideoColabAdapter adapter, boolean reveal) {
        // Records a new video under request code 30, and only when some app can handle the capture
        // intent; otherwise the tap does nothing and no slot is left pending.
        Intent videoCaptureIntent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        if (videoCaptureIntent.resolveActivity(getPackageManager()) != null) {
            mediaHelper.setPending(segmentIndex, reveal);
            startActivityForResult(videoCaptureIntent, 30);
        }
    }

    /**
     * Switches from the combined preview to trimming one segment. The ColabPlayer is paused and
     * released first so that two players don't run at once. The trimmer player, the range bar and
     * both range listeners are then bound to this item and to its adapter position.
     */
    @Override
    public void onSegmentChanged(final int position, VideoColabAdapter adapter, final ColabVideoItem item) {
        colabPlayer.pause();
        colabPlayer.release();
        colabPlayerLayout.setVisibility(View.GONE);

        squareControlsLayout.setVisibility(View.VISIBLE);
        setPositionMargins(70);

        trimmerPlayer.setFilePath(item.getFilePath());
        trimmerPlayer.setRange(item.getTrimStart(), item.getTrimEnd());
        trimmingPlayerLayout.setVisibility(View.VISIBLE);
        trimmerPlayer.reset();
        trimmerPlayer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPlayPauseIcon(!trimmerPlayer.isPlaying());
                if (trimmerPlayer.isPlaying()) {
                    trimmerPlayer.pause();
                } else {
                    trimmerPlayer.play();
                }
            }
        });
        trimmerPlayer.setTrimmerPlayerListener(new TrimmerPlayer.TrimmerPlayerListener() {
            @Override
            public void onProgress(double position) {
                // Progress outside [0, video length] is ignored. Inside it, the marker is clamped
                // to the trim window: with a window of 2–6 s, a progress of 1.3 puts the marker at
                // 2.
                double videoLength = trimmingRangeBar.getVideoLength();
                if (position >= 0 && position <= videoLength) {
                    videoPositionTextView.setText(mediaHelper.formatTime((int) position));
                    if (position < trimmerPlayer.getStart()) {
                        double start = trimmerPlayer.getStart();
                        trimmingRangeBar.setCurrentPosition(start);
                    } else if (position > trimmerPlayer.getEnd()) {
                        double end = trimmerPlayer.getEnd();
                        trimmingRangeBar.setCurrentPosition(end);
                    } else {
                        trimmingRangeBar.setCurrentPosition(position);
                    }
                }
            }

            @Override
            public void onPrepared2() {
                // Once the video is prepared, a forced updateRange seeks to the item's trim start
                // and playback begins.
                videoLengthTextView.setText(mediaHelper.formatTime((int) trimmingRangeBar.getVideoLength()));
                updateRange(item.getTrimStart(), item.getTrimEnd(), true);
                trimmerPlayer.play();
            }
        });

        // The maximum range comes from the item and the minimum is 1 second. updateSecondsPerPixel
        // runs after the length and limits are set and before the range is placed.
        trimmingRangeBar.setVideoLength(item.getVideoLength());
        trimmingRangeBar.setMaxRange(item.getMaxRange());
        trimmingRangeBar.setMinRange(1);
        trimmingRangeBar.updateSecondsPerPixel();
        trimmingRangeBar.setRange(item.getTrimStart(), item.getTrimEnd());
        trimmingRangeBar.setOnRangeChangedListener(new VideoRangeBarView.RangeChangedListener() {
            @Override
            public void onRangeChanged(double leftHandleValue, double rightHandleValue) {
                if (colabAdapter != null) {
                    colabAdapter.updateTrimmerRange(position, leftHandleValue, rightHandleValue);
                }
                if (trimmerPlayer != null) {
                    trimmerPlayer.setRange(leftHandleValue, rightHandleValue);
                }
                updateRange(leftHandleValue, rightHandleValue, false);
            }

            @Override
            public void onRangeChangeFinished() {

            }
        });
        colabAdapter.setTrimmerListener(new VideoTrimmerView.TrimmerListener() {
            @Override
            public void onVideoTap() {

            }

            @Override
            public void onDragStart() {

            }

            @Override
            public void onSeekStart() {

            }

            @Override
            public void onDragEnd() {

            }

            @Override
            public void onLeftChanged(double position) {

            }

            @Override
            public void onRightChanged(double position) {

            }

            // Carries the other direction: trimming in the row's own trimmer view updates the big
            // range bar, the player and the seek position.
            @Override
            public void onRangeChanged(double leftHandlePosition, double rightHandlePosition) {
                double min = item.getMaxRange();
                trimmingRangeBar.setMaxRange(min);
                trimmingRangeBar.setRange(leftHandlePosition, rightHandlePosition);
                trimmerPlayer.setRange(leftHandlePosition, rightHandlePosition);
                updateRange(leftHandlePosition, rightHandlePosition, false);
            }
        });
    }

    /**
     * The preview is shown only when findArtistSegment reports one. The trimmer player is released
     * before the ColabPlayer loads, so only one player holds video resources.
     */
    @Override
    public void onTrimStarted() {
        if (colabAdapter != null && colabAdapter.findArtistSegment()) {
            trimmingPlayerLayout.setVisibility(View.GONE);
            trimmerPlayer.releasePlayer();
            showColabView();
        }
    }

    @Override
    public void onSegmentsRemoved() {
        showColabView();
        updatePostButton();
    }

    @Override
    public void onSegmentsMoved() {
        showColabView();
        updatePostButton();
    }

    @Override
    public void onTrimDone() {
        onTrimStarted();
        updatePostButton();
    }

    /**
     * Takes values in dp: 70 leaves room for the range bar while trimming, and 50 is used in the
     * preview.
     */
    private void setPositionMargins(int bottom) {
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)
                videoPositionTextView.getLayoutParams();
        final int rightMargin = 15;
        layoutParams.setMargins(0, 0, DimensionUtils.dpToPx(this, rightMargin), DimensionUtils.dpToPx(this, bottom));
        videoPositionTextView.setLayoutParams(layoutParams);
    }

    /**
     * The player is released and reset before loading the current segments, then prepared. Per-row
     * progress and trimming state are cleared so the rows match the new playback. The length label
     * shows the adapter's total duration.
     */
    public void showColabView() {
        guideView.setVisibility(View.GONE);
        squareControlsLayout.setVisibility(View.VISIBLE);
        colabPlayerLayout.setVisibility(View.VISIBLE);
        colabPlayer.release();
        colabPlayer.reset();
        colabPlayer.loadSegments(colabAdapter.getSegments());
        colabPlayer.prepare();
        if (colabAdapter != null) {
            colabAdapter.resetProgress();
            colabAdapter.clearTrimming();
        }
        setPositionMargins(50);
        videoLengthTextView.setText(mediaHelper.formatTime((int) colabAdapter.getTotalDuration()));
    }

    /**
     * Both results put a new unlocked ColabVideoItem into the chosen slot and refresh the list and
     * the post button.
     */
    @Override
    public void onVideoSelected(String videoLocation, double videoDuration, int index) {
        colabAdapter.replaceSegment(new ColabVideoItem(videoLocation, videoDuration), index);
        colabAdapter.notifyDataSetChanged();
        updatePostButton();
    }

    @Override
    public void onVideoPending(String videoLocation, double videoDuration, int index) {
        colabAdapter.replaceSegment(new ColabVideoItem(videoLocation, videoDuration), index);
        colabAdapter.notifyDataSetChanged();
        updatePostButton();
    }

    /**
     * Confirms with the user before removing the row with this id; the adapter reports the removal
     * through onSegmentsRemoved.
     */
    @Override
    public void onAddClicked(final int id) {
        new MaterialDialog.Builder(this)
                .content(R.string.delete_row_vidcollab)
                .positiveText(R.string.menu_yes)
                .negativeText(R.string.menu_no)
                .callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        if (colabAdapter != null) {
                            colabAdapter.removeSegment(id);
                        }
                    }
                })
                .positiveColor(getResources().getColor(R.color.feed_pager_tab_background))
                .negativeColor(getResources().getColor(R.color.feed_pager_tab_background))
                .show();
    }

    @Override
    public void onFailure(int errorCode) {
        // Code 11 rejects a video shorter than one second. Code 13 can come from the download
        // thread, so its dialog is posted to the UI thread, and its OK closes the screen. Other
        // codes are ignored.
        switch (errorCode) {
            case 11:
                DialogUtils.showDialogFromResources(VideoColabActivity.this,
                        R.string.video_less_than_1s_title,
                        R.string.video_less_than_1s, R.string.error_ok, null);
                break;
            case 13:
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        DialogUtils.showDialogFromResources(VideoColabActivity.this, R.string.error_title,
                                R.string.collab_download_video_error, R.string.error_ok, new MaterialDialog.ButtonCallback() {
                                    @Override
                                    public void onPositive(MaterialDialog dialog) {
                                        finish();
                                    }
                                });
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Each call cancels any pending fade and any running animation, then shows the icon at full
     * opacity. After 1 second it fades out over another second, so a tap at t=0 leaves the icon
     * hidden at about t=2. A new tap restarts that timing.
     */
    private void showPlayPauseIcon(boolean play) {
        if (playButton != null) {
            progressHandler.removeCallbacksAndMessages(null);
            playButton.setVisibility(View.VISIBLE);
            playButton.animate().cancel();
            playButton.setAlpha(1f);
            if (play) {
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.video_colab_play_button_selector));
            } else {
                playButton.setImageDrawable(getResources().getDrawable(R.drawable.video_colab_pause_button_selector));
            }

            progressHandler.postDelayed(new Runnable() {
                public void run() {
                    if (playButton != null) {
                        playButton.animate().alpha(0f).setDuration(1000);
                    }
                }
            }, 1000);
        }
    }

    /**
     * Fills the loading message with the given artist name, shows the guide overlay and refreshes
     * the post button.
     */
    private void onItemRemoved(String artistName) {
        TextView loadingMsg = (TextView) findViewById(R.id.loadingFanMessage);
        loadingMsg.setText(String.format(getResources().getString(R.string.loading_text_vidcollab), artistName));
        fanGuideLayout.setVisibility(View.VISIBLE);
        updatePostButton();
    }

    /**
     * Hides the loading part of the guide and sizes the help text to the row's height. The text is
     * placed at the row's position: its top inside the RecyclerView, plus the RecyclerView's Y,
     * minus the toolbar height. A tap anywhere on the guide dismisses it.
     */
    private void showOverlayHelp(int y, int height) {
        fanGuideLoadingLayout.setVisibility(View.GONE);
        TextView overlayText = (TextView) findViewById(R.id.overlayHelpText);
        overlayText.setHeight(height);
        overlayText.setY(recyclerView.getY() + y - toolbar.getHeight());
        overlayText.setVisibility(View.VISIBLE);
        fanGuideLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                fanGuideLayout.setVisibility(View.GONE);
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        colabPlayer.pause();
        trimmerPlayer.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        colabPlayer.release();
        trimmerPlayer.releasePlayer();
        if (dragDropManager != null) {
            dragDropManager.release();
            dragDropManager = null;
        }

        if (swipeManager != null) {
            swipeManager.release();
            swipeManager = null;
        }
    }

    /**
     * Applies only in entity mode; otherwise the button keeps the state it had. The button is
     * enabled only when no camera placeholder is left and the adapter has at least one item.
     */
    private void updatePostButton() {
        if (hasEntity && colabAdapter != null) {
            if (colabAdapter.hasCameraSegment()) {
                postButton.setEnabled(false);
                postButton.setTextColor(Color.GRAY);
            } else if (colabAdapter.getItemCount() == 0) {
                postButton.setEnabled(false);
                postButton.setTextColor(Color.GRAY);
            } else {
                postButton.setEnabled(true);
                postButton.setTextColor(Color.WHITE);
            }
        }
    }

    @Override
    protected String getScreenName() {
        return "VideoColabActivity";
    }
}
