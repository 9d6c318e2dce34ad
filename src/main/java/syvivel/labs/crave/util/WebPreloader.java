package syvivel.labs.crave.util;

import android.text.TextUtils;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

import syvivel.labs.crave.CraveApplication;

/**
 * Loads web pages ahead of time in off-screen WebViews, so the WebView cache already holds them
 * when a web tab opens. Each URL is loaded once per process.
 */
public class WebPreloader
{
	private static final Map<String, WebView> preloaded = new HashMap<>();

	/**
	 * Must be called on the main thread. A null or empty URL is ignored.
	 */
	public static void preload(String url)
	{
		if (TextUtils.isEmpty(url) || preloaded.containsKey(url))
		{
			return;
		}

		WebView webView = new WebView(CraveApplication.getContext());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(url);
		preloaded.put(url, webView);
	}
}
