package syvivel.labs.crave.util;

import android.content.Context;

import java.io.File;

/**
 * Downloads a picked search result into the cache directory, so it can be used like a local
 * file.
 */
public abstract class MediaFetcher extends Fetcher
{
	public interface FetcherListener
	{
		/**
		 * @param path the downloaded file
		 */
		void onFetched(String path);

		/**
		 * @param url the URL that could not be downloaded
		 */
		void onFetchFailed(String url);
	}

	protected MediaFetcher(Context context, final String url, String extension, final FetcherListener listener)
	{
		super(url, new File(context.getCacheDir(), "fetched_" + System.nanoTime() + extension), new Fetcher.FetcherListener()
		{
			@Override
			public void onSuccess(String filePath)
			{
				listener.onFetched(filePath);
			}

			@Override
			public void onFailure(String message)
			{
				listener.onFetchFailed(url);
			}
		});
	}
}
