package syvivel.labs.crave.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picked image to a square or to a given aspect ratio, keeping the largest centred part
 * of it, and writes the result as a JPEG to the destination. The crop runs in CropActivity, which
 * answers request code 6709 with RESULT_OK and the destination (see getOutput), or with result
 * code 404 and the error (see getError).
 */
public class ImageCropper
{
	private static final int REQUEST_CROP = 6709;
	private static final int RESULT_ERROR = 404;

	private static final String EXTRA_ASPECT_X = "aspect_x";
	private static final String EXTRA_ASPECT_Y = "aspect_y";
	private static final String EXTRA_ERROR = "error";

	/**
	 * Longest side of a cropped image, in pixels.
	 */
	private static final int MAX_SIZE = 1080;

	private final Uri source;
	private final Uri destination;
	private int aspectX = 1;
	private int aspectY = 1;

	private ImageCropper(Uri source, Uri destination)
	{
		this.source = source;
		this.destination = destination;
	}

	public static ImageCropper of(Uri source, Uri destination)
	{
		return new ImageCropper(source, destination);
	}

	public ImageCropper asSquare()
	{
		return withAspect(1, 1);
	}

	public ImageCropper withAspect(int x, int y)
	{
		aspectX = x;
		aspectY = y;
		return this;
	}

	public void start(Activity activity)
	{
		activity.startActivityForResult(createIntent(activity), REQUEST_CROP);
	}

	/**
	 * The result goes to the fragment's onActivityResult.
	 */
	public void start(Context context, Fragment fragment)
	{
		fragment.startActivityForResult(createIntent(context), REQUEST_CROP);
	}

	public static Uri getOutput(Intent result)
	{
		return result.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
	}

	public static Throwable getError(Intent result)
	{
		return (Throwable) result.getSerializableExtra(EXTRA_ERROR);
	}

	private Intent createIntent(Context context)
	{
		Intent intent = new Intent(context, CropActivity.class);
		intent.setData(source);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, destination);
		intent.putExtra(EXTRA_ASPECT_X, aspectX);
		intent.putExtra(EXTRA_ASPECT_Y, aspectY);
		return intent;
	}

	/**
	 * Crops on a background thread and finishes with the result; it shows nothing of its own.
	 */
	public static class CropActivity extends Activity
	{
		@Override
		protected void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);

			final Intent intent = getIntent();
			final Uri output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);

			new Thread(new Runnable()
			{
				@Override
				public void run()
				{
					Intent result = new Intent();
					int resultCode;
					try
					{
						crop(intent.getData(), output, intent.getIntExtra(EXTRA_ASPECT_X, 1), intent.getIntExtra(EXTRA_ASPECT_Y, 1));
						result.putExtra(MediaStore.EXTRA_OUTPUT, output);
						resultCode = RESULT_OK;
					}
					catch (IOException | RuntimeException e)
					{
						result.putExtra(EXTRA_ERROR, e);
						resultCode = RESULT_ERROR;
					}
					finishWith(resultCode, result);
				}
			}, "ImageCropper").start();
		}

		private void finishWith(final int resultCode, final Intent result)
		{
			runOnUiThread(new Runnable()
			{
				@Override
				public void run()
				{
					setResult(resultCode, result);
					finish();
				}
			});
		}

		private void crop(Uri source, Uri output, int aspectX, int aspectY) throws IOException
		{
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			decode(source, options);
			if (options.outWidth <= 0 || options.outHeight <= 0)
			{
				throw new IOException("The picture can't be read.");
			}

			// Decoding at a power-of-two fraction keeps memory low; the exact scale follows.
			options.inJustDecodeBounds = false;
			options.inSampleSize = 1;
			while (Math.max(options.outWidth, options.outHeight) / (options.inSampleSize * 2) >= MAX_SIZE)
			{
				options.inSampleSize *= 2;
			}
			Bitmap bitmap = decode(source, options);
			if (bitmap == null)
			{
				throw new IOException("The picture can't be read.");
			}

			// The largest centred part with the aspect ratio.
			int width = bitmap.getWidth();
			int height = (int) ((long) width * aspectY / aspectX);
			if (height > bitmap.getHeight())
			{
				height = bitmap.getHeight();
				width = (int) ((long) height * aspectX / aspectY);
			}
			Bitmap cropped = Bitmap.createBitmap(bitmap, (bitmap.getWidth() - width) / 2, (bitmap.getHeight() - height) / 2, width, height);

			float scale = Math.min(1f, (float) MAX_SIZE / Math.max(width, height));
			Bitmap scaled = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);

			OutputStream out = getContentResolver().openOutputStream(output);
			if (out == null)
			{
				throw new IOException("The picture can't be saved.");
			}
			try
			{
				if (!scaled.compress(Bitmap.CompressFormat.JPEG, 90, out))
				{
					throw new IOException("The picture can't be saved.");
				}
			}
			finally
			{
				FileUtils2.closeQuietly(out);
			}
		}

		private Bitmap decode(Uri source, BitmapFactory.Options options) throws IOException
		{
			InputStream in = getContentResolver().openInputStream(source);
			if (in == null)
			{
				throw new IOException("The picture can't be read.");
			}
			try
			{
				return BitmapFactory.decodeStream(in, null, options);
			}
			finally
			{
				FileUtils2.closeQuietly(in);
			}
		}
	}
}
