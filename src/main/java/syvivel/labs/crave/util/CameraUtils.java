/*
 * Helps screens get images from the camera, the gallery, or the in-app image and GIF search
 * screens. createCameraIntent prepares a capture intent that writes into a new file and remembers
 * that file's path, which getLastImagePath returns once the camera is done. The other methods turn
 * a returned intent into a File or a file name.
 */
package syvivel.labs.crave.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.File;
import java.io.IOException;

import syvivel.labs.crave.activities.GifSearchActivity;
import syvivel.labs.crave.activities.ImageSearchActivity;

public class CameraUtils
{
	/**
	 * Set by each createCameraIntent call that returns an intent and kept until the next one. It
	 * is null before any such call.
	 */
	private String lastImagePath;

	private Context context;

	public CameraUtils(Context context)
	{
		this.context = context;
	}

	/**
	 * Turns a picked URI into a file by asking the content resolver for its DATA column. A null
	 * intent or URI, an empty cursor or a missing column gives null. When the resolver returns no
	 * cursor at all, the URI's own path is taken as the file path.
	 */
	public File resolveFileFromIntent(Intent data)
	{
		File prevFile = null;

		if (data != null)
		{
			Uri uri = data.getData();

			if (uri != null)
			{
				String[] filePathColumn =
				{ MediaStore.Images.Media.DATA };

				Cursor cursor = context.getContentResolver().query(uri, filePathColumn, null, null, null);

				if (cursor != null)
				{
					String picturePath = null;
					try
					{
						if (cursor.moveToFirst())
						{
							int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
							if (columnIndex >= 0)
							{
								picturePath = cursor.getString(columnIndex);
							}
						}
					}
					finally
					{
						// Closed in finally, so the cursor is released even if reading it throws.
						cursor.close();
					}

					if (picturePath != null)
					{
						prevFile = new File(picturePath);
					}
				}
				else
				{
					prevFile = new File(uri.getPath());
				}
			}
		}

		return prevFile;
	}

	/**
	 * Returns null when no app can handle image capture or the output file cannot be created.
	 * EXTRA_OUTPUT makes the camera save the full image into that file.
	 */
	public Intent createCameraIntent()
	{
		Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		if (takePictureIntent.resolveActivity(context.getPackageManager()) != null)
		{
			File photoFile = null;

			try
			{
				photoFile = createImageFile();
			}
			catch (IOException ex)
			{
				Log.e("CameraUtils", "Error: ", ex);
			}

			if (photoFile != null)
			{
				lastImagePath = photoFile.getAbsolutePath();
				takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile));

				return takePictureIntent;
			}
		}

		return null;
	}

	public Intent createImageSearchIntent()
	{
		return ImageSearchActivity.newIntent(context);
	}

	public Intent createGifSearchIntent()
	{
		return GifSearchActivity.newIntent(context);
	}

	/**
	 * Both search screens return the chosen file name in the "FileName" extra; a null intent gives
	 * null.
	 */
	public String getImageSearchResult(Intent data)
	{
		if (data != null)
		{
			return data.getStringExtra("FileName");
		}
		else
		{
			return null;
		}
	}

	public String getGifSearchResult(Intent data)
	{
		if (data != null)
		{
			return data.getStringExtra("FileName");
		}
		else
		{
			return null;
		}
	}

	public String getLastImagePath()
	{
		return lastImagePath;
	}

	private File createImageFile() throws IOException
	{
		// Create an image file name
		String imageFileName = "camera";
		File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		// createTempFile puts a unique number between prefix and suffix, so each call creates a
		// new empty file such as camera12345.jpg in the public pictures directory.
		File image = File.createTempFile(imageFileName, /* prefix */
				".jpg", /* suffix */
				storageDir /* directory */
		);

		return image;
	}
}
