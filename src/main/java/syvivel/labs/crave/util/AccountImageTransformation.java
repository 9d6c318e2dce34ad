package syvivel.labs.crave.util;

import android.content.Context;
import android.net.Uri;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.Request;

/**
 * Request transformer that asks social networks for large account pictures instead of their
 * small defaults: a Facebook Graph picture gets "type=large", and a Twitter "_normal" picture
 * becomes "_400x400". Other URLs are loaded as given. Cache keys are taken after this rewrite,
 * so a cached picture is invalidated with transformUrl(url).
 */
public class AccountImageTransformation implements Picasso.RequestTransformer
{
	/**
	 * The rewrite needs nothing from the context; it is taken where the Picasso instance is
	 * built.
	 */
	public AccountImageTransformation(Context context)
	{
	}

	@Override
	public Request transformRequest(Request request)
	{
		if (request.uri == null)
		{
			return request;
		}

		String url = request.uri.toString();
		String transformed = transformUrl(url);

		if (transformed.equals(url))
		{
			return request;
		}

		return request.buildUpon().setUri(Uri.parse(transformed)).build();
	}

	public static String transformUrl(String url)
	{
		if (url == null)
		{
			return null;
		}

		Uri uri = Uri.parse(url);
		String host = uri.getHost();
		String path = uri.getPath();

		if (host != null && path != null)
		{
			if (host.endsWith("graph.facebook.com") && path.endsWith("/picture") && uri.getQueryParameter("type") == null)
			{
				return uri.buildUpon().appendQueryParameter("type", "large").build().toString();
			}
			if (host.endsWith("twimg.com") && path.contains("_normal."))
			{
				return url.replace("_normal.", "_400x400.");
			}
		}

		return url;
	}

	public static String normalizeUrl(String url)
	{
		return transformUrl(url);
	}
}
