/*
 * Builds upload request models from files and form fields, runs the matching upload task, and
 * relays the outcome to a CountCallback. Each public method fills one post model, creates the task
 * of the same family and executes it with an Uploader.Listener. The listener forwards success with
 * request.result and failure as onError with a null exception, and outside the URL and metadata
 * submissions it also forwards progress as a whole percentage. Several file methods run files
 * through FileUtils2.prepareFile and measure them with DimensionUtils before any request exists.
 * The segment methods first trim their clips with SegmentTrimmer and upload whether trimming
 * succeeds or fails. Every call on the callback is guarded, so it may be null.
 */
package syvivel.labs.crave.presenter;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.callbacks2.CountCallback;
import syvivel.labs.crave.colab.VideoColabSegment;
import syvivel.labs.crave.network.upload.Uploader;
import syvivel.labs.crave.network.upload.model.FileInfo;
import syvivel.labs.crave.network.upload.model.FilePost;
import syvivel.labs.crave.network.upload.model.ImageInfo;
import syvivel.labs.crave.network.upload.model.ImagePost;
import syvivel.labs.crave.network.upload.model.MetadataPost;
import syvivel.labs.crave.network.upload.model.SavedFilePost;
import syvivel.labs.crave.network.upload.model.SegmentedDirectPost;
import syvivel.labs.crave.network.upload.model.SegmentedPost;
import syvivel.labs.crave.network.upload.model.ThumbnailPost;
import syvivel.labs.crave.network.upload.model.TimedThumbnailPost;
import syvivel.labs.crave.network.upload.model.UrlPost;
import syvivel.labs.crave.network.upload.model.VideoInfo;
import syvivel.labs.crave.network.upload.model.VideoPost;
import syvivel.labs.crave.network.upload.task.FilePostTask;
import syvivel.labs.crave.network.upload.task.ImagePostTask;
import syvivel.labs.crave.network.upload.task.MetadataPostTask;
import syvivel.labs.crave.network.upload.task.SavedFilePostTask;
import syvivel.labs.crave.network.upload.task.SegmentedDirectPostTask;
import syvivel.labs.crave.network.upload.task.SegmentedPostTask;
import syvivel.labs.crave.network.upload.task.ThumbnailPostTask;
import syvivel.labs.crave.network.upload.task.TimedThumbnailPostTask;
import syvivel.labs.crave.network.upload.task.UrlPostTask;
import syvivel.labs.crave.network.upload.task.VideoPostTask;
import syvivel.labs.crave.services.SegmentTrimmer;
import syvivel.labs.crave.util.DimensionUtils;
import syvivel.labs.crave.util.FileUtils2;
import syvivel.labs.crave.util.FrameExtractor;

public class UploadPresenter extends BasePresenter
{
    /**
     * May be null. Every use checks it first, so uploads still run with no one listening.
     */
    private CountCallback callback;
    /**
     * Used only for duration reads, frame extraction and SegmentTrimmer.
     */
    private Context context;

    public UploadPresenter(Context context, CountCallback callback)
    {
        this.callback = callback;
        this.context = context;
    }

    /**
     * The title goes into caption and the description into note. There is no onStart call and
     * progress is ignored, so the callback hears only onComplete or onError.
     */
    public void submitVideoUrl(String videoUrl, String title, String description, boolean isPrivate, boolean isFavorite)
    {
        // Declared final so the anonymous listener can read request.result once the task succeeds.
        final UrlPost request = new UrlPost();
        request.caption = title;
        request.url = videoUrl;
        request.isPrivate = isPrivate;
        request.isFavorite = isFavorite;
        request.note = description;

        UrlPostTask publisher = new UrlPostTask(request);

        publisher.execute(new Uploader.Listener()
        {
            @Override
            public void onSuccess()
            {
                if(callback != null)
                {
                    callback.onComplete(request.result);
                }
            }

            @Override
            public void onFailure()
            {
                if(callback != null)
                {
                    // A failure carries no exception, so onError receives null; the cast tells the
                    // compiler which onError signature the null literal targets.
                    callback.onError((Exception) null);
                }
            }

            @Override
            public void onProgress(double progress)
            {

            }
        });
    }

    /**
     * Sends fields for an existing id, with categories stored in note. As in submitVideoUrl, there
     * is no onStart and progress is dropped.
     */
    public void submitVideoMetadata(String id, String srcUrl, String title, String description, String categories, boolean isPrivate, boolean isFavorite)
    {
        final MetadataPost request = new MetadataPost();
        request.id = id;
        request.title = title;
        request.sourceUrl = srcUrl;
        request.description = description;
        request.isPrivate = isPrivate;
        request.isFavorite = isFavorite;
        request.note = categories;

        MetadataPostTask publisher = new MetadataPostTask(request);

        publisher.execute(new Uploader.Listener()
        {
            @Override
            public void onSuccess()
            {
                if(callback != null)
                {
                    callback.onComplete(request.result);
                }
            }

            @Override
            public void onFailure()
            {
                if(callback != null)
                {
                    callback.onError((Exception) null);
                }
            }

            @Override
            public void onProgress(double progress)
            {

            }
        });
    }

    /**
     * The file is prepared and measured only when it is non-null. With a null file the FilePost
     * still goes out, carrying an ImageInfo that was never filled in.
     */
    public void uploadFile(File file, String title, String description, String note, boolean isPrivate, boolean isFavorite)
    {
        final ImageInfo videoFile = new ImageInfo();

        if(file != null)
        {
            // The prepared file replaces the argument, so measuring and uploading use it. A null
            // result stops here with onError before onStart.
            file = FileUtils2.prepareFile(file);
            if(file == null)
            {
                if(callback != null)
                {
                    callback.onError(new Exception("file is null."));
                }
                return;
            }
        
            // Index 0 is read as the width and index 1 as the height; every DimensionUtils call in
            // this class is read the same way.
            int[] dimens = DimensionUtils.getImageSize(file);
            videoFile.file = file;
            videoFile.width = dimens[0];
            videoFile.height = dimens[1];
            videoFile.title = "";
        }

        final FilePost request = new FilePost();
        request.media = videoFile;
        request.description = description;
        request.caption = title;
        request.note = note;
        request.isPrivate = isPrivate;
        request.isFavorite = isFavorite;

        // onStart comes only after every check has passed, so an early error is never preceded by
        // a start.
        if(callback != null)
        {
            callback.onStart();
        }

        FilePostTask publisher = new FilePostTask(request);

        publisher.execute(new Uploader.Listener()
        {
            @Override
            public void onSuccess()
            {
                if(callback != null)
                {
                    callback.onComplete(request.result);
                }
            }

            @Override
            public void onFailure()
            {
                if (callback != null)
                {
                    callback.onError((Exception) null);
                }
            }

            @Override
            public void onProgress(double progress)
            {
                if(callback != null)
                {
                    // Progress is scaled and truncated to a whole percent. For example, 0.456
                    // gives (int) 45.6 = 45, and 1.0 gives 100.
                    callback.onProgress((int) (progress * 100));
                }
            }
        });
    }

    /**
     * Unlike uploadFile, a null video is rejected with onError. The thumbnail is optional: when it
     * is null, request.thumbnail stays unset. When it is given, it is prepared and measured like
     * the video, and a failed preparation aborts the whole upload before onStart. Categories go
     * into category and tags into note.
     */
    public void uploadFileWithThumbnail(File videoFile, File thumbnail, String title, String description, String categories, String tags, boolean isPrivate, boolean isFavorite)
    {
        if(videoFile == null)
        {
            if(callback != null)
            {
                callback.onError(new Exception("File is null"));
            }
            return;
        }

        videoFile = FileUtils2.prepareFile(videoFile);
        if(videoFile == null)
        {
            if(callback != null)
            {
                callback.onError(new Exception("File is null"));
            }
            return;
        }

        int[] dimens = DimensionUtils.getImageSize(videoFile);

        final ImageInfo videoMedia = new ImageInfo();
        videoMedia.file = videoFile;
        videoMedia.width = dimens[0];
        videoMedia.height = dimens[1];
        videoMedia.title = "";

        final ThumbnailPost request = new ThumbnailPost();
        request.media = videoMedia;
        request.title = title;
        request.description = description;
        request.category = categories;
        request.isPrivate = isPrivate;
        request.isFavorite = isFavorite;
        request.note = tags;

        if(thumbnail != null)
        {
            thumbnail = FileUtils2.prepareFile(thumbnail);
            if(thumbnail == null)
            {
                if(callback != null)
                {
                    callback.onError(new Exception("File is null"));
                }
                return;
            }

            // dimens is overwritten for the thumbnail; the video's values were already copied into
            // videoMedia, so the video entry keeps its own size.
            dimens = DimensionUtils.getImageSize(thumbnail);

            ImageInfo thumbMedia = new ImageInfo();
            thumbMedia.file = thumbnail;
            thumbMedia.width = dimens[0];
            thumbMedia.height = dimens[1];
            thumbMedia.title = "";
            request.thumbnail = thumbMedia;
        }

        if(callback != null)
        {
            callback.onStart();
        }

        ThumbnailPostTask publisher = new ThumbnailPostTask(request);

        publisher.execute(new Uploader.Listener()
        {
            @Override
            public void onSuccess()
            {
                if(callback != null)
                {
                    callback.onComplete(request.result);
                }
            }

            @Override
            public void onFailure()
            {
                if (callback != null)
                {
                    callback.onError((Exception) null);
                }
            }

            @Override
            public void onProgress(double progress)
            {
                if(callback != null)
                {
                    callback.onProgress((int) (progress * 100));
                }
            }
        });
    }

    /**
     * Follows the same steps and failure exits as uploadFileWithThumbnail, but builds a
     * TimedThumbnailPost that also carries the caller's duration unchanged.
     */
    public void uploadFileWithThumbnailAndDuration(File videoFile, File thumbnail, String title, String description, String categories, int duration, String tags, boolean isPrivate, boolean isFavorite)
    {
        if(videoFile == null)
        {
            if(callback != null)
            {
                callback.onError(new Exception("File is null"));
            }
            return;
        }

        videoFile = FileUtils2.prepareFile(videoFile);
        if(videoFile == null)
        {
            if(callback != null)
            {
                callback.onError(new Exception("File is null"));
            }
            return;
        }

        int[] dimens = DimensionUtils.getImageSize(videoFile);

        final ImageInfo videoMedia = new ImageInfo();
        videoMedia.file = videoFile;
        videoMedia.width = dimens[0];
        videoMedia.height = dimens[1];
        videoMedia.title = "";

        final TimedThumbnailPost request = new TimedThumbnailPost();
        request.media = videoMedia;
        request.title = title;
        request.description = description;
        request.category = categories;
        request.duration = duration;
        request.isPrivate = isPrivate;
        request.isFavorite = isFavorite;
        request.note = tags;

        if(thumbnail != null)
        {
            thumbnail = FileUtils2.prepareFile(thumbnail);
            if(thumbnail == null)
            {
                if(callback != null)
                {
                    callback.onError(new Exception("File is null"));
                }
                return;
            }

            dimens = DimensionUtils.getImageSize(thumbnail);

            ImageInfo thumbMedia = new ImageInfo();
            thumbMedia.file = thumbnail;
            thumbMedia.width = dimens[0];
            thumbMedia.height = dimens[1];
            thumbMedia.title = "";
            request.thumbnail = thumbMedia;
        }

        if(callback != null)
        {
            callback.onStart();
        }

        TimedThumbnailPostTask publisher = new TimedThumbnailPostTask(request);

        publisher.execute(new Uploader.Listener()
        {
            @Override
            public void onSuccess()
            {
                if(callback != null)
                {
                    callback.onComplete(request.result);
                }
            }

            @Override
            public void onFailure()
            {
                if (callback != null)
                {
                    callback.onError((Exception) null);
                }
            }

            @Override
            public void onProgress(double progress)
            {
                if(callback != null)
                {
                    callback.onProgress((int) (progress * 100));
                }
            }
        });
    }

    /**
     * A null file, or one that prepareFile turns into null, ends with onError and no onStart. The
     * title is set on the media entry and the description becomes the caption.
     */
    public void uploadFileAndSave(File videoFile, String title, String description, String categories, boolean isPrivate, boolean isFavorite)
    {
        if(videoFile == null)
        {
            if(callback != null)
            {
                callback.onError(new Exception("file is null."));
            }
            return;
        }

        videoFile = FileUtils2.prepareFile(videoFile);
        if(videoFile == null)
        {
            if(callback != null)
            {
                callback.onError(new Exception("file is null."));
            }
            return;
        }

        int[] dimens = DimensionUtils.getImageSize(videoFile);

        final ImageInfo videoMedia = new ImageInfo();
        videoMedia.file = videoFile;
        videoMedia.width = dimens[0];
        videoMedia.height = dimens[1];
        videoMedia.title = title;

        final SavedFilePost request = new SavedFilePost();
        request.isPrivate = isPrivate;
        request.isFavorite = isFavorite;
        request.caption = description;
        request.media = videoMedia;

        if(callback != null)
        {
            callback.onStart();
        }

        SavedFilePostTask publisher = new SavedFilePostTask(request);

        publisher.execute(new Uploader.Listener()
        {
            @Override
            public void onSuccess()
            {
                if(callback != null)
                {
                    callback.onComplete(request.result);
                }
            }

            @Override
            public void onFailure()
            {
                if (callback != null)
                {
                    callback.onError((Exception) null);
                }
            }

            @Override
            public void onProgress(double progress)
            {
                if(callback != null)
                {
                    callback.onProgress((int) (progress * 100));
                }
            }
        });
    }

    /**
     * The file is used as given, without prepareFile, and the caller supplies the width and height
     * instead of having them measured. The description becomes the caption and the link goes into
     * note.
     */
    public void uploadImage(File imageFile, int width, int height, String title, String description, String link, boolean isPrivate)
    {
        if(imageFile == null)
        {
            if(callback != null)
            {
                callback.onError(new Exception("File is null"));
            }
            return;
        }

        final FileInfo imageFileInfo = new FileInfo();
        imageFileInfo.file = imageFile;
        imageFileInfo.width = width;
        imageFileInfo.height = height;
        imageFileInfo.title = title;

        final ImagePost request = new ImagePost();
        request.caption = description;
        request.media = imageFileInfo;
        request.isPrivate = isPrivate;
        request.note = link;

        if(callback != null)
        {
            callback.onStart();
        }

        ImagePostTask publisher = new ImagePostTask(request);

        publisher.execute(new Uploader.Listener()
        {
            @Override
            public void onSuccess()
            {
                if(callback != null)
                {
                    callback.onComplete(request.result);
                }
            }

            @Override
            public void onFailure()
            {
                if (callback != null)
                {
                    callback.onError((Exception) null);
                }
            }

            @Override
            public void onProgress(double progress)
            {
                if(callback != null)
                {
                    callback.onProgress((int) (progress * 100));
                }
            }
        });
    }

    /**
     * The video's size and duration are read from the file itself, and a frame taken from it
     * becomes the preview image. The file does not go through prepareFile.
     */
    public void uploadVideoWithPreview(File videoFile, String title, String description, String link, boolean isPrivate, boolean isFavorite)
    {
        if(videoFile == null)
        {
            if(callback != null)
            {
                callback.onError(new Exception("File is null"));
            }
            return;
        }

        final VideoInfo videoFileInfo = new VideoInfo();
        int[] dimens = DimensionUtils.getVideoSize(videoFile);
        // Whatever FrameExtractor.getDuration returns is cast to int before it is stored as the
        // duration.
        int length = (int) FrameExtractor.getDuration(context, videoFile);

        videoFileInfo.file = videoFile;
        videoFileInfo.width = dimens[0];
        videoFileInfo.height = dimens[1];
        videoFileInfo.title = title;
        videoFileInfo.duration = length;

        // The extracted frame is measured as an image, and its size fills the separate preview
        // entry.
        File previewFile = FrameExtractor.extractFrame(context, videoFile);
        dimens = DimensionUtils.getImageSize(previewFile);

        final ImageInfo previewFileInfo = new ImageInfo();
        previewFileInfo.file = previewFile;
        previewFileInfo.width = dimens[0];
        previewFileInfo.height = dimens[1];
        previewFileInfo.title = "";

        final VideoPost request = new VideoPost();
        request.isPrivate = isPrivate;
        request.isFavorite = isFavorite;
        request.caption = description;
        request.video = videoFileInfo;
        request.preview = previewFileInfo;
        request.note = link;

        if(callback != null)
        {
            callback.onStart();
        }

        VideoPostTask publisher = new VideoPostTask(request);

        publisher.execute(new Uploader.Listener()
        {
            @Override
            public void onSuccess()
            {
                if(callback != null)
                {
                    callback.onComplete(request.result);
                }
            }

            @Override
            public void onFailure()
            {
                if (callback != null)
                {
                    callback.onError((Exception) null);
                }
            }

            @Override
            public void onProgress(double progress)
            {
                if(callback != null)
                {
                    callback.onProgress((int) (progress * 100));
                }
            }
        });
    }

    /**
     * onStart fires before trimming begins, so the callback hears of the upload while
     * SegmentTrimmer is still working. The request itself is built in sendSegmentedUpload once the
     * trimmer reports back, on either success or error.
     */
    public void uploadSegments(File thumbnail, int savedToLibrary, ArrayList<VideoColabSegment> segments, String title, String description, String categories, String tags, String link, boolean isPrivate, boolean isFavorite)
    {
        if(callback != null)
        {
            callback.onStart();
        }

        SegmentTrimmer trimmer = new SegmentTrimmer(context, segments, new SegmentTrimmer.SegmentTrimListener()
        {
            @Override
            public void onFinished(List<VideoColabSegment> segments)
            {
                // Here segments is the listener's parameter, the list the trimmer hands back, and
                // it shadows the method argument; in onError, which has no list, the same name
                // refers to the argument.
                sendSegmentedUpload(thumbnail, savedToLibrary, segments, title, description, categories, tags, link, isPrivate, isFavorite);
            }

            // Trimming failed: upload the original segments instead
            @Override
            public void onError(Exception error)
            {
                sendSegmentedUpload(thumbnail, savedToLibrary, segments, title, description, categories, tags, link, isPrivate, isFavorite);
            }
        });

        trimmer.start();
    }

    /**
     * Builds one SegmentedPost with a part for each segment that is not marked removed. Each part
     * carries its measured size and duration, its trim window, and the shared request thumbnail as
     * its preview. Tags go into caption, the link into note, and categories into category and each
     * part's title.
     */
    private void sendSegmentedUpload(File thumbnail, int savedToLibrary, List<VideoColabSegment> segments, String title, String description, String categories, String tags, String link, boolean isPrivate, boolean isFavorite)
    {
        final SegmentedPost request = new SegmentedPost();

        request.isPrivate = isPrivate;
        request.isFavorite = isFavorite;
        request.note = link;
        request.caption = tags;
        request.savedToLibrary = savedToLibrary;
        request.title = title;
        request.description = description;

        request.thumbnail = new ImageInfo();
        request.thumbnail.file = thumbnail;

        // The thumbnail is measured once and that ImageInfo object is shared by every part.
        int[] dimens = DimensionUtils.getImageSize(thumbnail);
        request.thumbnail.width = dimens[0];
        request.thumbnail.height = dimens[1];
        request.thumbnail.title = "";

        for (VideoColabSegment seg : segments)
        {
            // Removed segments add no part, so the parts list can be shorter than segments.
            if (seg.isRemoved())
            {
                continue;
            }

            File vidFile = new File(seg.getPath());

            VideoInfo vidFileInfo = new VideoInfo();

            dimens = DimensionUtils.getVideoSize(vidFile);
            int length = (int) FrameExtractor.getDuration(context, vidFile);

            vidFileInfo.file = vidFile;
            vidFileInfo.width = dimens[0];
            vidFileInfo.height = dimens[1];
            vidFileInfo.title = categories;
            vidFileInfo.duration = length;

            // Trim bounds are copied only when the segment's end is positive; otherwise trimStart
            // and trimEnd keep the values VideoInfo starts with.
            if (seg.getEnd() > 0)
            {
                vidFileInfo.trimStart = seg.getStart();
                vidFileInfo.trimEnd = seg.getEnd();
            }

            // Negative bounds are clamped, start to 0 and end to the full length. For example,
            // start -3 and end 8 on a clip of length 12 gives a window from 0 to 8.
            if (vidFileInfo.trimStart < 0)
            {
                vidFileInfo.trimStart = 0;
            }
            if (vidFileInfo.trimEnd < 0)
            {
                vidFileInfo.trimEnd = length;
            }

            VideoPost partInfo = new VideoPost();
            partInfo.preview = request.thumbnail;
            partInfo.video = vidFileInfo;
            request.parts.add(partInfo);

            // category gets the same value on every kept segment, so it stays unset only when the
            // list is empty or every segment is removed.
            request.category = categories;
        }

        // Parts are added in the order of the segments list, so the upload keeps the order the
        // caller or trimmer produced.
        SegmentedPostTask publisher = new SegmentedPostTask(request);

        publisher.execute(new Uploader.Listener()
        {
            @Override
            public void onSuccess()
            {
                if(callback != null)
                {
                    callback.onComplete(request.result);
                }
            }

            @Override
            public void onFailure()
            {
                if (callback != null)
                {
                    callback.onError((Exception) null);
                }
            }

            @Override
            public void onProgress(double progress)
            {
                if(callback != null)
                {
                    callback.onProgress((int) (progress * 100));
                }
            }
        });
    }

    /**
     * Uses the same trim-then-upload flow as uploadSegments, with onStart fired before trimming,
     * but ends in sendSegmentedUploadDirect, which takes fewer fields.
     */
    public void uploadSegmentsAsync(File thumbnail, String title,
                                    List<VideoColabSegment> segments,
                                    String desc, boolean saveToMyUploads, boolean top50)
    {
        if(callback != null)
        {
            callback.onStart();
        }

        SegmentTrimmer trimmer = new SegmentTrimmer(context, segments, new SegmentTrimmer.SegmentTrimListener()
        {
            @Override
            public void onFinished(List<VideoColabSegment> segments)
            {
                sendSegmentedUploadDirect(thumbnail, title, segments, desc, saveToMyUploads, top50);
            }

            // Trimming failed: upload the original segments instead
            @Override
            public void onError(Exception error)
            {
                sendSegmentedUploadDirect(thumbnail, title, segments, desc, saveToMyUploads, top50);
            }
        });

        trimmer.start();
    }

    /**
     * saveToMyUploads is sent as isPrivate and top50 as isFavorite, caption is always empty, and
     * desc is reused as the description, the thumbnail title and every part's title. Unlike
     * sendSegmentedUpload, every segment becomes a part, whether or not it is marked removed.
     */
    private void sendSegmentedUploadDirect(File thumbnail, String title,
                                           List<VideoColabSegment> segments,
                                           String desc, boolean saveToMyUploads, boolean top50)
    {
        final SegmentedDirectPost request = new SegmentedDirectPost();

        request.caption = "";
        request.description = desc;
        request.title = title;
        request.isPrivate = saveToMyUploads;
        request.isFavorite = top50;

        request.thumbnail = new ImageInfo();
        request.thumbnail.file = thumbnail;

        int[] dimens = DimensionUtils.getImageSize(thumbnail);
        request.thumbnail.width = dimens[0];
        request.thumbnail.height = dimens[1];
        request.thumbnail.title = desc;

        for(VideoColabSegment seg : segments)
        {
            File vidFile = new File(seg.getPath());

            VideoInfo vidFileInfo = new VideoInfo();

            dimens = DimensionUtils.getVideoSize(vidFile);
            int length = (int) FrameExtractor.getDuration(context, vidFile);

            vidFileInfo.file = vidFile;
            vidFileInfo.width = dimens[0];
            vidFileInfo.height = dimens[1];
            vidFileInfo.title = desc;
            vidFileInfo.duration = length;
            // Start and end are copied for every segment before negative values are clamped. For
            // example, start 2 and end -1 on a clip of length 10 gives a window from 2 to 10.
            vidFileInfo.trimStart = seg.getStart();
            vidFileInfo.trimEnd = seg.getEnd();

            if(vidFileInfo.trimStart < 0)
            {
                vidFileInfo.trimStart = 0;
            }
            if(vidFileInfo.trimEnd < 0)
            {
                vidFileInfo.trimEnd = length;
            }

            VideoPost partInfo = new VideoPost();
            // Every part points at the same thumbnail ImageInfo object, so a change to it affects
            // all parts.
            partInfo.preview = request.thumbnail;
            partInfo.video = vidFileInfo;
            request.parts.add(partInfo);
        }

        SegmentedDirectPostTask publisher = new SegmentedDirectPostTask(request);

        publisher.execute(new Uploader.Listener()
        {
            @Override
            public void onSuccess()
            {
                if(callback != null)
                {
                    callback.onComplete(request.result);
                }
            }

            @Override
            public void onFailure()
            {
                if (callback != null)
                {
                    callback.onError((Exception) null);
                }
            }

            @Override
            public void onProgress(double progress)
            {
                if(callback != null)
                {
                    callback.onProgress((int) (progress * 100));
                }
            }
        });
    }
}
