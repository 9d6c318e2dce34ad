package syvivel.labs.crave.util;

import android.app.Activity;
import android.net.Uri;
import android.os.Environment;

import java.io.File;

/**
 * Saves a post's photo or video into the shared Pictures or Movies directory, under the name the
 * URL ends with.
 */
public class MediaDownloader extends Fetcher
{
	public MediaDownloader(Activity activity, String url, FetcherListener listener)
	{
		super(url, createTarget(url), listener);
	}

	/**
	 * Videos (".mp4", ".mov", ".3gp") go to Movies, everything else to Pictures. A name already
	 * taken gets a time prefix.
	 */
	private static File createTarget(String url)
	{
		String name = Uri.parse(url).getLastPathSegment();
		if (name != null)
		{
			name = new File(name).getName();
		}
		if (name == null || name.isEmpty() || name.equals(".") || name.equals(".."))
		{
			name = "media";
		}

		String lower = name.toLowerCase();
		boolean video = lower.endsWith(".mp4") || lower.endsWith(".mov") || lower.endsWith(".3gp");
		File directory = Environment.getExternalStoragePublicDirectory(video ? Environment.DIRECTORY_MOVIES : Environment.DIRECTORY_PICTURES);
		directory.mkdirs();

		File target = new File(directory, name);
		return target.exists() ? new File(directory, System.currentTimeMillis() + "_" + name) : target;
	}
}
