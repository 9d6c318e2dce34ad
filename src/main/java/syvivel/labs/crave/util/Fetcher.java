package syvivel.labs.crave.util;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/**
 * Downloads a URL into a file on a background thread and reports the result on the main thread.
 * After cancel() nothing is reported and a partly written file is deleted.
 */
public class Fetcher
{
	private static final String TAG = "Fetcher";

	public interface FetcherListener
	{
		void onSuccess(String filePath);

		void onFailure(String message);
	}

	private final String url;
	private final File target;
	private final FetcherListener listener;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private volatile boolean cancelled;

	public Fetcher(String url, File target, FetcherListener listener)
	{
		this.url = url;
		this.target = target;
		this.listener = listener;
	}

	public void start()
	{
		new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				try
				{
					download();
					deliver(null);
				}
				catch (IOException e)
				{
					Log.e(TAG, "download " + url, e);
					target.delete();
					deliver(e.getMessage() != null ? e.getMessage() : e.toString());
				}
			}
		}, TAG).start();
	}

	public void cancel()
	{
		cancelled = true;
	}

	private void download() throws IOException
	{
		URLConnection connection = new URL(url).openConnection();
		InputStream in = null;
		OutputStream out = null;
		try
		{
			if (connection instanceof HttpURLConnection && ((HttpURLConnection) connection).getResponseCode() / 100 != 2)
			{
				throw new IOException("HTTP " + ((HttpURLConnection) connection).getResponseCode() + " for " + url);
			}

			in = connection.getInputStream();
			out = new FileOutputStream(target);
			byte[] buffer = new byte[8192];
			int read;
			while ((read = in.read(buffer)) != -1)
			{
				if (cancelled)
				{
					throw new IOException("Cancelled");
				}
				out.write(buffer, 0, read);
			}
		}
		finally
		{
			FileUtils2.closeQuietly(in);
			FileUtils2.closeQuietly(out);
			if (connection instanceof HttpURLConnection)
			{
				((HttpURLConnection) connection).disconnect();
			}
		}
	}

	/**
	 * A null error reports success.
	 */
	private void deliver(final String error)
	{
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (cancelled || listener == null)
				{
					if (cancelled)
					{
						target.delete();
					}
					return;
				}

				if (error == null)
				{
					listener.onSuccess(target.getPath());
				}
				else
				{
					listener.onFailure(error);
				}
			}
		});
	}
}
