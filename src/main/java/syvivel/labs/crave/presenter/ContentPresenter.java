/*
 * Drives one chat room screen: paged history, sending text with an optional uploaded photo, GIF or
 * video, deleting, reporting, liking and voting, with results pushed to a LiveView. Subclasses
 * supply the request builders, feed parsing and the open and close hooks that receive the
 * FirebaseChatManager. An upload runs first and stores its URL, id, media type and thumbnail path;
 * sendMessage attaches them and reset clears them. openRoom bumps roomGeneration so page replies
 * for an earlier room are discarded, and release closes the room, cancels any upload and drops the
 * view.
 */
package syvivel.labs.crave.presenter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.callbacks2.LiveView;
import syvivel.labs.crave.chat.FirebaseChatManager;
import syvivel.labs.crave.chat2.JoinMessage;
import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.entities.media.ChatEvent;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.request.DislikeRequest;
import syvivel.labs.crave.network.request.LikePostRequest;
import syvivel.labs.crave.network.request.PollVoteRequest;
import syvivel.labs.crave.network.request.QuizVoteRequest;
import syvivel.labs.crave.network.request.ReportPostRequest;
import syvivel.labs.crave.network.responses.ApiResponse;
import syvivel.labs.crave.network.responses.ContentResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.network.upload.UploadListener;
import syvivel.labs.crave.network.upload.UploadTask;
import syvivel.labs.crave.network.upload.model.GifFile;
import syvivel.labs.crave.network.upload.model.GifUpload;
import syvivel.labs.crave.network.upload.model.MediaFile;
import syvivel.labs.crave.network.upload.model.PhotoUpload;
import syvivel.labs.crave.network.upload.model.VideoFile;
import syvivel.labs.crave.network.upload.model.VideoUpload;
import syvivel.labs.crave.network.upload.task.GifUploadTask;
import syvivel.labs.crave.network.upload.task.PhotoUploadTask;
import syvivel.labs.crave.network.upload.task.VideoUploadTask;
import syvivel.labs.crave.util.ChatHelper;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.EntityStore;
import syvivel.labs.crave.util.FileUtils2;
import syvivel.labs.crave.util.FrameExtractor;
import syvivel.labs.crave.util.Logger2;

public abstract class ContentPresenter extends BasePresenter implements ChatHelper.MessageListener {
    /**
     * Set to null by release; each use in this class checks it, so replies arriving after release
     * skip the view.
     */
    private LiveView view;

    private FirebaseChatManager chatStore;

    private String roomId;
    /**
     * Set while a page request is in flight so loadMore doesn't start a second one.
     */
    private boolean fetchingMore;
    /**
     * Incremented by openRoom; each page request captures it and its callbacks return early if it
     * changed, so a reply for a previous room neither clears fetchingMore nor touches
     * nextPageToken.
     */
    private int roomGeneration;
    /**
     * True from beginUpload until the upload completes, fails or reset runs; sendMessage refuses
     * to send meanwhile.
     */
    private boolean uploading;
    /**
     * The most recent upload task; also compared by identity in the sendMessage callbacks.
     */
    private UploadTask currentUpload;

    private ChatHelper helper;

    /**
     * null means the first page hasn't been requested, "" means the last page was reached,
     * anything else is the cursor for the next page.
     */
    private String nextPageToken;
    /**
     * Attachment state filled by a completed upload and read by sendMessage; reset sets all four
     * of these fields to null.
     */
    private String uploadedUrl;
    private String uploadedId;
    private String mediaType;
    private String thumbnailPath;
    private Context context;

    public ContentPresenter(Context context, final LiveView view) {
        super();
        this.context = context;
        this.view = view;

        CraveApplication app = (CraveApplication) context.getApplicationContext();
        this.chatStore = CraveApplication.getChatManager();
        this.helper = new ChatHelper(this);
    }

    public void loadMore() {
        if (fetchingMore) {
            return;
        }

        // An empty token marks the end of history, so no request is sent; a null token still
        // fetches, asking for the first page.
        if ("".equals(nextPageToken)) {
            return;
        } else {
            fetchingMore = true;
        }

        if (this.view != null) {
            view.setMessageAnimationEnabled(true);
        }
        RequestBuilder request = buildFetchRequest(this.roomId, nextPageToken);
        // Captured so the callbacks can tell whether openRoom ran while the request was in flight.
        final int generation = roomGeneration;
        sendRequest(request, new ResponseCallback() {
            @Override
            public void onError(Exception ex) {
                if (generation != roomGeneration) {
                    return;
                }
                fetchingMore = false;
                if (view != null) {
                    view.setMessageAnimationEnabled(false);
                    view.onLiveStateChanged();
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (generation != roomGeneration) {
                    return;
                }
                fetchingMore = false;
                FeedResponse response = parseFeed(data);
                // An error body or a missing view leaves nextPageToken unchanged, so the same page
                // can be requested again.
                if (!response.isError() && view != null) {
                    // A reply without a token ends paging by storing "".
                    if (response.getNextPageToken() == null) {
                        nextPageToken = "";
                    } else {
                        nextPageToken = response.getNextPageToken();
                    }

                    view.onMessagesLoaded(response.getItems());
                }
            }
        });
    }

    /**
     * Resets paging to the first page for the new room before the subclass hook runs.
     */
    public void openRoom(String roomId) {
        this.nextPageToken = null;
        this.roomId = roomId;
        this.roomGeneration++;
        // Cleared because a request in flight belongs to the old room, and its callback now
        // returns early without clearing the flag.
        this.fetchingMore = false;

        onRoomOpened(chatStore, this.roomId);
    }

    public void closeRoom() {
        onRoomClosed(chatStore, this.roomId);
    }

    /**
     * Decodes the file and writes it as a PNG in the cache directory, returning that path; any
     * failure, including a file BitmapFactory can't decode, yields "" instead.
     */
    private String compressToTempPng(File file) {
        String path = "";
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = 6;

            Bitmap bmp = BitmapFactory.decodeFile(file.getAbsolutePath());

            File temp = File.createTempFile("image", "tmp.png", context.getCacheDir());
            FileOutputStream stream = new FileOutputStream(temp);
            bmp.compress(Bitmap.CompressFormat.PNG, 100, stream);
            stream.close();
            path = temp.getAbsolutePath();
        } catch (Exception e) {
        }

        return path;
    }

    /**
     * Ends the upload phase in both outcomes and passes the outcome to the view's
     * onInputStateChanged.
     */
    private void onJoinChanged(boolean success) {
        uploading = false;

        if (view != null) {
            view.onInputStateChanged(success);
        }
    }

    /**
     * Marks an upload in progress and switches the view to a loading preview with the send button
     * hidden.
     */
    private void beginUpload() {
        uploading = true;

        if (view != null) {
            view.setPreviewLoading(true);
        }

        if (view != null) {
            view.setSendButtonVisible(false);
        }
    }

    /**
     * reset first cancels any previous upload and clears its attachment, so only one upload is
     * tracked. The photo passes through FileUtils2.prepareFile, and that prepared file, not the
     * original, is measured, previewed and uploaded.
     */
    public void uploadPhoto(File file) {
        reset();

        final PhotoUpload upload = new PhotoUpload();
        upload.media = new MediaFile();
        File stripped = FileUtils2.prepareFile(file);
        // Width is at index 0 and height at index 1.
        int[] dimens = DimensionUtils.getImageSize(stripped);
        upload.media.file = stripped;
        upload.media.width = dimens[0];
        upload.media.height = dimens[1];

        thumbnailPath = compressToTempPng(stripped);

        beginUpload();

        PhotoUploadTask task = new PhotoUploadTask(upload);
        currentUpload = task;
        task.start(new UploadListener.Callback() {
            @Override
            public void onComplete() {
                // URL and id are read from the upload object only once the task reports
                // completion.
                uploadedUrl = upload.url;
                uploadedId = upload.media.id;
                mediaType = "photo";
                onJoinChanged(true);
            }

            @Override
            public void onProgress(double ratio) {

            }

            @Override
            public void onFailure() {
                onJoinChanged(false);
            }
        });
    }

    /**
     * Same flow as uploadPhoto, but the original GIF file is uploaded and only the preview is a
     * PNG made from it.
     */
    public void uploadGif(File file) {
        reset();
        final GifUpload upload = new GifUpload();
        int[] dimens = DimensionUtils.getImageSize(file);
        upload.media = new GifFile();
        upload.media.file = file;
        upload.media.width = dimens[0];
        upload.media.height = dimens[1];

        thumbnailPath = compressToTempPng(file);

        beginUpload();

        GifUploadTask task = new GifUploadTask(upload);

        currentUpload = task;
        task.start(new UploadListener.Callback() {
            @Override
            public void onComplete() {
                uploadedUrl = upload.url;
                uploadedId = upload.media.id;
                mediaType = "gif";
                onJoinChanged(true);
            }

            @Override
            public void onProgress(double ratio) {

            }

            @Override
            public void onFailure() {
                onJoinChanged(false);
            }
        });
    }

    /**
     * Measures the video and its duration, extracts a thumbnail frame and uploads both; the
     * thumbnail file itself is the preview, so no PNG conversion is done.
     */
    public void uploadVideo(File file) {
        reset();

        final VideoUpload upload = new VideoUpload();
        int[] dimens = DimensionUtils.getVideoSize(file);
        // The int cast drops any fractional part of the value FrameExtractor returns.
        int duration = (int) FrameExtractor.getDuration(context, file);
        upload.media = new VideoFile();
        upload.media.file = file;
        upload.media.width = dimens[0];
        upload.media.height = dimens[1];
        upload.media.duration = duration;

        upload.thumbnail = new MediaFile();
        File thumbFile = FrameExtractor.extractThumbnail(context, file);
        dimens = DimensionUtils.getImageSize(thumbFile);
        upload.thumbnail.file = thumbFile;
        upload.thumbnail.width = dimens[0];
        upload.thumbnail.height = dimens[1];

        thumbnailPath = thumbFile.getAbsolutePath();

        beginUpload();

        VideoUploadTask task = new VideoUploadTask(upload);
        currentUpload = task;
        task.start(new UploadListener.Callback() {
            @Override
            public void onComplete() {
                uploadedUrl = upload.url;
                uploadedId = upload.media.id;
                mediaType = "video";
                onJoinChanged(true);
            }

            @Override
            public void onProgress(double ratio) {

            }

            @Override
            public void onFailure() {
                onJoinChanged(false);
            }
        });
    }

    /**
     * With no upload running and nothing uploaded, "" returns true and "hi" returns false; content
     * that DimensionUtils.isUrl accepts returns true unless media has been uploaded.
     */
    public boolean canSendMessage(String content) {
        // True blocks sending: nothing to send, or a bare link without an uploaded media.
        return (!uploading && uploadedUrl == null && TextUtils.isEmpty(content) ||
                (uploadedUrl == null && !TextUtils.isEmpty(content) && DimensionUtils.isUrl(content)));
    }

    public void sendMessage(final String content) {
        // uploading is checked separately because canSendMessage returns false for plain text even
        // while an upload runs.
        if (uploading || canSendMessage(content)) {
            return;
        }
        // Built from the current attachment fields, which are null for a plain text message.
        final JoinMessage message = new JoinMessage(content, mediaType, uploadedUrl, uploadedId, thumbnailPath);

        if (view != null) {
            // The view shows the message before the server replies.
            view.onDismissedAppend(message);
        }

        RequestBuilder request = buildSendRequest(this.roomId, content, mediaType, uploadedUrl);
        // Captured to tell, when the reply arrives, whether the attachment fields still belong to
        // this message.
        final UploadTask sentUpload = currentUpload;

        sendRequest(request, new ResponseCallback() {
            @Override
            public void onError(Exception ex) {
                Logger2.log(ex);
                // Both outcomes clear the attachment so it is not sent again with the next
                // message, unless a new upload has started since.
                if (currentUpload == sentUpload) {
                    reset();
                }
                onSendError();
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (currentUpload == sentUpload) {
                    reset();
                }
                // Status 1220 calls the view's onSyncStarted instead of applying the reply to the
                // pending message.
                if (data.has("status") && data.optInt("status") == 1220) {
                    if (view != null) {
                        view.onSyncStarted();
                    }
                } else {
                    message.applyResponse(data);
                }
            }
        });
    }

    /**
     * Hook for subclasses, called after a failed send; does nothing here.
     */
    protected void onSendError() {

    }

    public void deleteMessage(final JoinMessage joinMessage) {
        RequestBuilder request = buildDeleteRequest(roomId, joinMessage.getContentId());
        // A null request from buildDeleteRequest means no delete is attempted and the view is not
        // notified.
        if (request != null) {
            sendRequest(request, new ResponseCallback() {
                @Override
                public void onError(Exception ex) {
                    if (view != null) {
                        view.showDeleteError();
                    }
                }

                @Override
                public void onSuccess(JSONObject data) {
                    ApiResponse response = new ApiResponse(data);
                    // Only a reply without an error body counts as deleted; network errors and
                    // error bodies both show the delete error.
                    if (!response.isError()) {
                        if (view != null) {
                            view.onUpdated(joinMessage);
                        }
                    } else {
                        if (view != null) {
                            view.showDeleteError();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends a ReportPostRequest with the given id and reason; the view gets onDeleteSucceeded on a
     * clean reply and showReportError otherwise.
     */
    public void blockUser(String reportedId, String reason) {
        ReportPostRequest request = ReportPostRequest.create(reportedId, reason);

        sendRequest(request, new ResponseCallback() {
            @Override
            public void onError(Exception ex) {
                if (view != null) {
                    view.showReportError();
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                ApiResponse response = new ApiResponse(data);
                if (!response.isError()) {
                    if (view != null) {
                        view.onDeleteSucceeded();
                    }
                } else {
                    if (view != null) {
                        view.showReportError();
                    }
                }
            }
        });
    }

    /**
     * Likes the current room's content; the reply body isn't inspected, so any reply calls
     * onReportSucceeded and a network error calls onBlockChanged.
     */
    public void likeContent() {
        LikePostRequest request = LikePostRequest.create(roomId);
        sendRequest(request, new ResponseCallback() {
            @Override
            public void onError(Exception ex) {
                if (view != null) {
                    view.onBlockChanged();
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (view != null) {
                    view.onReportSucceeded();
                }
            }
        });
    }

    /**
     * Same pattern for the dislike request: onUnblockChanged on any reply, onMuteChanged on a
     * network error.
     */
    public void unlikeContent() {
        DislikeRequest request = DislikeRequest.create(roomId);
        sendRequest(request, new ResponseCallback() {
            @Override
            public void onError(Exception ex) {
                if (view != null) {
                    view.onMuteChanged();
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (view != null) {
                    view.onUnblockChanged();
                }
            }
        });
    }

    public void vote(final StreamEntity entity, int option) {

        QuizVoteRequest quizVoteRequest;
        PollVoteRequest pollVoteRequest;
        RequestBuilder voteRequest;

        // An event type of "poll" sends a poll vote; any other type sends a quiz vote.
        if (entity.getEvent().getType().equals("poll")) {
            pollVoteRequest = PollVoteRequest.create(entity.getId(), option);
            voteRequest = pollVoteRequest;
        } else {
            quizVoteRequest = QuizVoteRequest.create(entity.getId(), option);
            voteRequest = quizVoteRequest;
        }

        sendRequest(voteRequest, new ResponseCallback() {
            @Override
            public void onError(Exception ex) {
                if (view != null) {
                    view.onChatCleared();
                }
            }

            @Override
            public void onSuccess(JSONObject data) {
                ContentResponse response = new ContentResponse(data);
                JSONObject results = response.getData();

                if (results != null) {
                    try {

                        // A reply without contents returns before the view is told anything.
                        if (!results.has("contents")) {
                            return;
                        }
                        // Only the first element of the contents array is applied to the entity,
                        // which is then written to EntityStore.
                        JSONObject contents = results.getJSONArray("contents").getJSONObject(0);
                        entity.update(contents);

                        EntityStore.store(entity);
                    } catch (JSONException e) {
                        // On a parse failure the view gets onChatCleared and then, below,
                        // onChatEvent with the entity as it stands.
                        if (view != null) {
                            view.onChatCleared();
                        }
                    }

                    if (view != null) {
                        view.onChatEvent((ChatEvent) entity.getEvent());
                    }
                }
            }
        });
    }

    /**
     * Hooks receiving the shared chat manager; openRoom calls the first after resetting paging,
     * and closeRoom calls the second.
     */
    protected abstract void onRoomOpened(FirebaseChatManager chatStore, String roomId);

    protected abstract void onRoomClosed(FirebaseChatManager chatStore, String id);

    public boolean isUploading() {
        return uploading;
    }

    /**
     * Clears the attachment and cancels currentUpload, so a running task can't set these fields
     * again.
     */
    public void reset() {
        cancelUpload();
        uploadedUrl = null;
        uploadedId = null;
        thumbnailPath = null;
        mediaType = null;
        uploading = false;
    }

    /**
     * closeRoom and removeRoom run only when a chat manager exists; the upload is cancelled and
     * the view dropped in any case.
     */
    public void release() {
        if (this.chatStore != null) {
            closeRoom();
            this.chatStore.removeRoom(this.roomId);
        }
        cancelUpload();
        this.view = null;
    }


    /**
     * Cancels the task but leaves currentUpload and the attachment fields as they are; reset
     * clears those.
     */
    public void cancelUpload() {
        if (this.currentUpload != null) {
            this.currentUpload.cancel();
        }
    }

    // Incoming message from helper
    @Override
    public void onMessageAdded(JoinMessage result) {
        if (view != null) {
            view.onDismissed(result);
        }
    }

    /**
     * Receives the room and the page cursor, which is null for the first page.
     */
    protected abstract RequestBuilder buildFetchRequest(String room_id, String cursor);

    /**
     * A null next-page token in the result ends paging in loadMore.
     */
    protected abstract FeedResponse parseFeed(JSONObject data);

    /**
     * mediaType and mediaUrl are null when no upload is attached.
     */
    protected abstract RequestBuilder buildSendRequest(String room_id, String content, String mediaType, String mediaUrl);

    protected abstract RequestBuilder buildDeleteRequest(String room_id, String messageId);

    public String getRoomId() {
        return this.roomId;
    }

    protected ChatHelper getHelper() {
        return this.helper;
    }

    protected LiveView getView() {
        return this.view;
    }

    /**
     * Sets the token back to null so the next loadMore asks for the first page, even after the end
     * was reached.
     */
    public void resetPaging() {
        this.nextPageToken = null;
    }
}
