package syvivel.labs.crave.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

import syvivel.labs.crave.CraveApplication;

/**
 * Reads video files: duration, frames, and trims that copy the samples of a time range into a
 * new file without re-encoding. Times are in seconds.
 */
public class FrameExtractor
{
	private static final String TAG = "FrameExtractor";

	public static class ScaledSize
	{
		public int width;
		public int height;

		public ScaledSize(int width, int height)
		{
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Duration in seconds, e.g. 12.5. 0 when the file can't be read.
	 */
	public static double getDuration(Context context, File file)
	{
		return readInt(file, MediaMetadataRetriever.METADATA_KEY_DURATION) / 1000.0;
	}

	public static double getVideoDuration(Context context, File file)
	{
		return getDuration(context, file);
	}

	/**
	 * The largest size with the video's aspect ratio that fits the available area. A video of
	 * unknown size fills the area.
	 */
	public static ScaledSize computeScaledSize(int availableWidth, int availableHeight, int videoWidth, int videoHeight)
	{
		if (videoWidth <= 0 || videoHeight <= 0)
		{
			return new ScaledSize(availableWidth, availableHeight);
		}

		if ((long) availableWidth * videoHeight <= (long) availableHeight * videoWidth)
		{
			return new ScaledSize(availableWidth, (int) ((long) availableWidth * videoHeight / videoWidth));
		}

		return new ScaledSize((int) ((long) availableHeight * videoWidth / videoHeight), availableHeight);
	}

	/**
	 * The key frame at or before the time, in microseconds. Null when the video can't be read.
	 */
	public static Bitmap extractFrame(String path, long timeUs)
	{
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(path);
			return retriever.getFrameAtTime(timeUs, MediaMetadataRetriever.OPTION_PREVIOUS_SYNC);
		}
		catch (RuntimeException e)
		{
			Log.e(TAG, "extractFrame " + path, e);
			return null;
		}
		finally
		{
			release(retriever);
		}
	}

	/**
	 * Writes the video's first frame as a JPEG into the cache directory. Null when no frame can
	 * be read or written.
	 */
	public static File extractFrame(Context context, File video)
	{
		Bitmap frame = extractFrame(video.getPath(), 0);
		if (frame == null)
		{
			return null;
		}

		File file = new File(context.getCacheDir(), "frame_" + System.currentTimeMillis() + ".jpg");
		boolean saved = DimensionUtils.saveImage(frame, file);
		frame.recycle();

		return saved ? file : null;
	}

	public static File extractThumbnail(Context context, File video)
	{
		return extractFrame(context, video);
	}

	/**
	 * The range trimVideo really copies: the start moves back to the key frame at or before it,
	 * and the end is held within the video.
	 *
	 * @return [start, end] in seconds
	 */
	public static Double[] fixTrimRange(String path, double start, double end) throws IOException
	{
		MediaExtractor extractor = new MediaExtractor();
		try
		{
			extractor.setDataSource(path);
			int track = findVideoTrack(extractor);
			if (track < 0)
			{
				throw new IOException("No track in " + path);
			}

			extractor.selectTrack(track);
			extractor.seekTo((long) (start * 1000000), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			long syncUs = extractor.getSampleTime();

			double duration = readInt(new File(path), MediaMetadataRetriever.METADATA_KEY_DURATION) / 1000.0;
			double fixedStart = syncUs < 0 ? start : syncUs / 1000000.0;
			double fixedEnd = duration > 0 ? Math.min(end, duration) : end;

			return new Double[] { fixedStart, fixedEnd };
		}
		finally
		{
			extractor.release();
		}
	}

	/**
	 * Copies every track from the key frame at or before start up to end into a new MP4 in the
	 * cache directory, keeping the rotation.
	 *
	 * @return the path of the new file
	 * @throws IOException when the video can't be read or the copy fails
	 */
	public static String trimVideo(String path, double start, double end) throws IOException
	{
		File output = File.createTempFile("trim", ".mp4", CraveApplication.getContext().getCacheDir());
		MediaExtractor extractor = new MediaExtractor();
		MediaMuxer muxer = null;

		try
		{
			extractor.setDataSource(path);
			muxer = new MediaMuxer(output.getPath(), MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

			int trackCount = extractor.getTrackCount();
			int[] outputTracks = new int[trackCount];
			int bufferSize = 1024 * 1024;
			for (int i = 0; i < trackCount; i++)
			{
				MediaFormat format = extractor.getTrackFormat(i);
				extractor.selectTrack(i);
				outputTracks[i] = muxer.addTrack(format);
				if (format.containsKey(MediaFormat.KEY_MAX_INPUT_SIZE))
				{
					bufferSize = Math.max(bufferSize, format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE));
				}
			}
			muxer.setOrientationHint(readInt(new File(path), MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));

			long endUs = (long) (end * 1000000);
			extractor.seekTo((long) (start * 1000000), MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			long firstUs = extractor.getSampleTime();

			ByteBuffer buffer = ByteBuffer.allocate(bufferSize);
			MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
			muxer.start();

			while (true)
			{
				info.offset = 0;
				info.size = extractor.readSampleData(buffer, 0);
				long sampleUs = extractor.getSampleTime();
				if (info.size < 0 || sampleUs > endUs)
				{
					break;
				}

				info.presentationTimeUs = Math.max(0, sampleUs - firstUs);
				info.flags = (extractor.getSampleFlags() & MediaExtractor.SAMPLE_FLAG_SYNC) != 0 ? MediaCodec.BUFFER_FLAG_KEY_FRAME : 0;
				muxer.writeSampleData(outputTracks[extractor.getSampleTrackIndex()], buffer, info);
				extractor.advance();
			}

			muxer.stop();
			return output.getPath();
		}
		catch (IOException e)
		{
			output.delete();
			throw e;
		}
		catch (RuntimeException e)
		{
			// The framework reports a file it can't mux with IllegalStateException and the like.
			output.delete();
			throw new IOException("Trim failed for " + path, e);
		}
		finally
		{
			extractor.release();
			if (muxer != null)
			{
				muxer.release();
			}
		}
	}

	private static int findVideoTrack(MediaExtractor extractor)
	{
		for (int i = 0; i < extractor.getTrackCount(); i++)
		{
			String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
			if (mime != null && mime.startsWith("video/"))
			{
				return i;
			}
		}

		return extractor.getTrackCount() > 0 ? 0 : -1;
	}

	/**
	 * A numeric metadata value of the media file, or 0 when the file is null, can't be read or
	 * lacks the value.
	 */
	static int readInt(File file, int key)
	{
		if (file == null)
		{
			return 0;
		}

		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try
		{
			retriever.setDataSource(file.getPath());
			String value = retriever.extractMetadata(key);
			return value == null ? 0 : Integer.parseInt(value.trim());
		}
		catch (RuntimeException e)
		{
			Log.e(TAG, "readInt " + file, e);
			return 0;
		}
		finally
		{
			release(retriever);
		}
	}

	private static void release(MediaMetadataRetriever retriever)
	{
		try
		{
			retriever.release();
		}
		catch (IOException e)
		{
			Log.e(TAG, "release", e);
		}
	}
}
