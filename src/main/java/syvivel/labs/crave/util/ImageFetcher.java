package syvivel.labs.crave.util;

import android.content.Context;

/**
 * Downloads an image search result into the cache directory.
 */
public class ImageFetcher extends MediaFetcher
{
	public ImageFetcher(Context context, String url, FetcherListener listener)
	{
		super(context, url, ".jpg", listener);
	}
}
