package syvivel.labs.crave.util;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Loads GIFs into GifImageViews. Downloads and decoding run on background threads; the drawable
 * is set, started and reported on the main thread. A view that is asked for another GIF before
 * the first one arrives only gets the last one. Recently loaded GIFs are kept in memory.
 */
public class GifLoader
{
	/**
	 * Reports about a GIF view; all calls come on the main thread.
	 */
	public interface GifLoadListener
	{
		void onGifLoaded(String url, pl.droidsonroids.gif.GifDrawable drawable);

		void onLoadError(String url, String error);

		void onPlayingChanged(boolean playing);
	}

	private static final ExecutorService executor = Executors.newFixedThreadPool(3, new ThreadFactory()
	{
		@Override
		public Thread newThread(Runnable runnable)
		{
			// Daemon threads, so idle loaders never keep the process alive.
			Thread thread = new Thread(runnable, "GifLoader");
			thread.setDaemon(true);
			return thread;
		}
	});
	private static final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * GIF bytes by URL, up to 8 MB.
	 */
	private static final LruCache<String, byte[]> cache = new LruCache<String, byte[]>(8 * 1024 * 1024)
	{
		@Override
		protected int sizeOf(String key, byte[] value)
		{
			return value.length;
		}
	};

	/**
	 * The URL each view waits for. Read and written on the main thread only.
	 */
	private static final Map<GifImageView, String> pending = new WeakHashMap<>();

	/**
	 * Raised by cancelAll, so loads started before it report nothing.
	 */
	private static int generation;

	/**
	 * Loads the GIF at the URL, or at a local path, into the view and starts it. The listener may
	 * be null.
	 */
	public void load(final String url, final GifImageView view, final GifLoadListener listener)
	{
		pending.put(view, url);
		final int loadGeneration = generation;

		executor.execute(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					final GifDrawable drawable = new GifDrawable(read(url));
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (isCurrent(url, view, loadGeneration))
							{
								view.setImageDrawable(drawable);
								drawable.start();
								if (listener != null)
								{
									listener.onGifLoaded(url, drawable);
								}
							}
						}
					});
				}
				catch (final IOException e)
				{
					handler.post(new Runnable()
					{
						@Override
						public void run()
						{
							if (isCurrent(url, view, loadGeneration) && listener != null)
							{
								listener.onLoadError(url, String.valueOf(e.getMessage()));
							}
						}
					});
				}
			}
		});
	}

	/**
	 * Drops every load in progress: none of them sets its view or reports.
	 */
	public static void cancelAll()
	{
		generation++;
		pending.clear();
	}

	/**
	 * True, once, when the result is the one the view still waits for.
	 */
	private static boolean isCurrent(String url, GifImageView view, int loadGeneration)
	{
		if (loadGeneration != generation || !pending.containsKey(view) || !TextUtils.equals(url, pending.get(view)))
		{
			return false;
		}

		pending.remove(view);
		return true;
	}

	private static byte[] read(String url) throws IOException
	{
		if (url == null)
		{
			throw new IOException("No GIF URL");
		}

		byte[] bytes = cache.get(url);
		if (bytes != null)
		{
			return bytes;
		}

		HttpURLConnection connection = null;
		InputStream in = null;
		try
		{
			if (url.startsWith("http://") || url.startsWith("https://"))
			{
				connection = (HttpURLConnection) new URL(url).openConnection();
				if (connection.getResponseCode() / 100 != 2)
				{
					throw new IOException("HTTP " + connection.getResponseCode() + " for " + url);
				}
				in = connection.getInputStream();
			}
			else
			{
				in = new FileInputStream(new File(url.startsWith("file://") ? url.substring(7) : url));
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				out.write(buffer, 0, read);
			}
			bytes = out.toByteArray();
		}
		finally
		{
			FileUtils2.closeQuietly(in);
			if (connection != null)
			{
				connection.disconnect();
			}
		}

		cache.put(url, bytes);
		return bytes;
	}
}
