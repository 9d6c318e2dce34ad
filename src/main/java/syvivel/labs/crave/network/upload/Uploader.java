package syvivel.labs.crave.network.upload;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import syvivel.labs.crave.entities.StreamEntity;
import syvivel.labs.crave.network.ProgressListener;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.network.request.BinaryUploadRequest;
import syvivel.labs.crave.network.request.PublishPostRequest;
import syvivel.labs.crave.network.request.PublishUrlRequest;
import syvivel.labs.crave.network.request.PublishVideoRequest;
import syvivel.labs.crave.network.responses.ApiResponse;
import syvivel.labs.crave.network.responses.ContentResponse;
import syvivel.labs.crave.network.responses.PublishMediaResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.network.upload.model.ImageInfo;
import syvivel.labs.crave.network.upload.model.VideoInfo;
import syvivel.labs.crave.network.upload.model.VideoPost;
import syvivel.labs.crave.presenter.BasePresenter;

/**
 * Base of the upload tasks. A task runs a chain of requests: each file goes to the url that
 * /media/get_upload_url hands out and comes back as a file id, the file ids go into the Publish
 * request of the task's kind, which answers with a media id, and the media becomes a post. The
 * listener hears onProgress while file bytes go, then onSuccess, or onFailure on an error answer
 * or a failed request. Every report arrives on the main thread, and nothing is reported after
 * the task has ended.
 */
public abstract class Uploader {

    public interface Listener {
        void onSuccess();
        void onFailure();
        void onProgress(double progress);
    }

    /**
     * Receives what one step of the chain produced: a reply, a file or media id, or a post.
     */
    protected interface Step<T> {
        void onDone(T value);
    }

    private final Handler handler = new Handler(Looper.getMainLooper());

    /**
     * Adds the shared headers. A session refused with 1005 never reaches the callback, so that
     * case ends the task here.
     */
    private final BasePresenter client = new BasePresenter() {
        @Override
        protected void onUnauthorized() {
            super.onUnauthorized();
            fail();
        }
    };

    private Listener listener;

    /**
     * Set once the task has reported its end or was cancelled; no request is sent after it.
     */
    protected boolean finished;

    public void execute(Listener listener) {
        this.listener = listener;
        run();
    }

    /**
     * Starts the chain. It must end in succeed() or fail().
     */
    protected abstract void run();

    /**
     * Sends one request of the chain. A null request (a factory refused its arguments), a failed
     * request or an error answer ends the task.
     */
    protected void send(RequestBuilder request, final Step<JSONObject> step) {
        if (finished) {
            return;
        }

        client.sendRequest(request, new ResponseCallback() {
            @Override
            public void onError(Exception e) {
                fail();
            }

            @Override
            public void onSuccess(JSONObject data) {
                if (new ApiResponse(data).hasError()) {
                    fail();
                } else if (!finished) {
                    step.onDone(data);
                }
            }
        });
    }

    /**
     * Sends a request that answers with the "id" of what it made.
     */
    protected void publish(RequestBuilder request, final Step<String> step) {
        send(request, new Step<JSONObject>() {
            @Override
            public void onDone(JSONObject data) {
                String id = new PublishMediaResponse(data).getId();
                if (id == null) {
                    fail();
                } else {
                    step.onDone(id);
                }
            }
        });
    }

    /**
     * Sends a request that answers with a post, the first of "contents" under "response".
     */
    protected void sendForContent(RequestBuilder request, final Step<StreamEntity> step) {
        send(request, new Step<JSONObject>() {
            @Override
            public void onDone(JSONObject data) {
                JSONObject response = new ContentResponse(data).getContent();
                JSONArray contents = response != null ? response.optJSONArray("contents") : null;
                if (contents == null || contents.optJSONObject(0) == null) {
                    fail();
                } else {
                    step.onDone(StreamEntity.fromJson(contents.optJSONObject(0)));
                }
            }
        });
    }

    /**
     * Makes the post (/content/create) that shows a published media and hands on the post.
     */
    protected void post(String text, String mediaId, String message, boolean exclusive, boolean premium, Step<StreamEntity> step) {
        sendForContent(PublishPostRequest.create(text, mediaId, message, exclusive, premium), step);
    }

    /**
     * Publishes the media, then posts it as {@link #post} does.
     */
    protected void publishAndPost(RequestBuilder media, final String text, final String message, final boolean exclusive, final boolean premium, final Step<StreamEntity> step) {
        publish(media, new Step<String>() {
            @Override
            public void onDone(String mediaId) {
                post(text, mediaId, message, exclusive, premium, step);
            }
        });
    }

    /**
     * Asks for an upload url, then sends the file there under the given file_type and hands on
     * its file id. While the bytes go, progress runs from start to start + share.
     */
    protected void uploadFile(final File file, final String fileType, final double start, final double share, final Step<String> step) {
        send(PublishUrlRequest.create(), new Step<JSONObject>() {
            @Override
            public void onDone(JSONObject data) {
                String url = data.optString("upload_url", null);
                if (url == null) {
                    fail();
                    return;
                }

                publish(BinaryUploadRequest.create(url, fileType, file, new ProgressListener() {
                    @Override
                    public void onProgress(double progress) {
                        report(start + progress * share);
                    }
                }), step);
            }
        });
    }

    /**
     * Sends the first image and, when given, the second, and hands on their file ids (the second
     * null when there is none).
     */
    protected void uploadImages(ImageInfo first, final ImageInfo second, final Step<String[]> step) {
        final double share = second != null ? 0.5 : 1;
        uploadFile(first.file, "photo", 0, share, new Step<String>() {
            @Override
            public void onDone(final String firstId) {
                if (second == null) {
                    step.onDone(new String[] {firstId, null});
                    return;
                }

                uploadFile(second.file, "photo", share, share, new Step<String>() {
                    @Override
                    public void onDone(String secondId) {
                        step.onDone(new String[] {firstId, secondId});
                    }
                });
            }
        });
    }

    /**
     * Sends the preview image, then the video of each part as a video media with that preview,
     * one after another, and hands on the preview's file id and the media ids joined by commas.
     */
    protected void publishVideos(ImageInfo preview, final List<VideoPost> parts, final Step<String[]> step) {
        final double share = 1.0 / (parts.size() + 1);
        uploadFile(preview.file, "photo", 0, share, new Step<String>() {
            @Override
            public void onDone(String previewId) {
                publishVideo(previewId, parts, 0, "", share, step);
            }
        });
    }

    private void publishVideo(final String previewId, final List<VideoPost> parts, final int index, final String ids, final double share, final Step<String[]> step) {
        if (index == parts.size()) {
            step.onDone(new String[] {previewId, ids});
            return;
        }

        final VideoInfo video = parts.get(index).video;
        uploadFile(video.file, "video", share * (index + 1), share, new Step<String>() {
            @Override
            public void onDone(String fileId) {
                publish(PublishVideoRequest.create(fileId, previewId, video.title, video.width, video.height, video.duration, video.trimStart, video.trimEnd), new Step<String>() {
                    @Override
                    public void onDone(String mediaId) {
                        publishVideo(previewId, parts, index + 1, ids.isEmpty() ? mediaId : ids + "," + mediaId, share, step);
                    }
                });
            }
        });
    }

    protected void succeed() {
        if (!finished) {
            finished = true;
            listener.onSuccess();
        }
    }

    protected void fail() {
        if (!finished) {
            finished = true;
            listener.onFailure();
        }
    }

    /**
     * Progress comes on the thread writing the request body, so it is passed to the main thread.
     */
    private void report(final double progress) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!finished) {
                    listener.onProgress(progress);
                }
            }
        });
    }
}
