package syvivel.labs.crave.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.MediaScannerConnection;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import syvivel.labs.crave.entities.AppTarget;

/**
 * Hands a prepared video or image to an app that posts it itself (e.g. Instagram): the file is
 * saved to the shared Movies or Pictures directory, where the app's picker finds it, and the app
 * is opened. An app that is not installed is not opened; the file is saved all the same.
 */
public class ShareRecorder
{
	/**
	 * For a video.
	 */
	public static void record(Context context, File file, AppTarget target)
	{
		saveAndOpen(context, file, Environment.DIRECTORY_MOVIES, target);
	}

	/**
	 * For an image.
	 */
	public static void share(Context context, File file, AppTarget target)
	{
		saveAndOpen(context, file, Environment.DIRECTORY_PICTURES, target);
	}

	private static void saveAndOpen(Context context, File file, String directoryType, AppTarget target)
	{
		File directory = Environment.getExternalStoragePublicDirectory(directoryType);
		directory.mkdirs();
		File saved = new File(directory, System.currentTimeMillis() + "_" + file.getName());

		if (FileUtils2.copy(file, saved))
		{
			MediaScannerConnection.scanFile(context, new String[] { saved.getPath() }, null, null);
		}

		if (TextUtils.isEmpty(target.getPackageName()))
		{
			return;
		}

		Intent launch = context.getPackageManager().getLaunchIntentForPackage(target.getPackageName());
		if (launch != null)
		{
			if (!(context instanceof Activity))
			{
				launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(launch);
		}
	}
}
