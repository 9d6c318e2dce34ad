package syvivel.labs.crave.util;

import android.content.Context;

/**
 * Downloads a GIF search result into the cache directory.
 */
public class GifFetcher extends MediaFetcher
{
	public GifFetcher(Context context, String url, FetcherListener listener)
	{
		super(context, url, ".gif", listener);
	}
}
