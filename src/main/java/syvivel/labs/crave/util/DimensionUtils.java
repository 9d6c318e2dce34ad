package syvivel.labs.crave.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.util.Patterns;

import com.astuetz.PagerSlidingTabStrip;
import com.jaygame.jaygame.R;
import com.makeramen.roundedimageview.RoundedTransformationBuilder;
import com.squareup.picasso.Transformation;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.customviews.CardPostMenuView;
import syvivel.labs.crave.entities.StreamEntity;

/**
 * Static helpers: screen and media sizes, the server's date format, time and duration texts,
 * sharing, and whether premium content is locked for the current user.
 */
public class DimensionUtils
{
	private static final String TAG = "DimensionUtils";

	/**
	 * The server's time stamp format, e.g. "2016-05-01T18:30:00+0000".
	 */
	private static final String SERVER_DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

	// Dimensions

	public static int dpToPx(Context context, int dp)
	{
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}

	public static float dpToPx(int dp, Context context)
	{
		return dp * context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Rounds a dimension that is already in pixels, as Resources.getDimension returns it, to
	 * whole pixels. A positive size never rounds down to 0, so a thin border stays visible.
	 */
	public static int toPixels(Context context, float pixels)
	{
		int rounded = Math.round(pixels);
		return (rounded == 0 && pixels > 0) ? 1 : rounded;
	}

	public static int getScreenWidth(Context context)
	{
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context)
	{
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * Width of a card in a horizontal collection: 80% of the screen, so the next card shows.
	 */
	public static int getCardWidth(Context context)
	{
		return getScreenWidth(context) * 80 / 100;
	}

	/**
	 * [width, height] of an image file, read from its header only. [0, 0] when the file is null
	 * or no image.
	 */
	public static int[] getImageSize(File file)
	{
		if (file == null)
		{
			return new int[] { 0, 0 };
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);

		return new int[] { Math.max(options.outWidth, 0), Math.max(options.outHeight, 0) };
	}

	public static int[] imageSize(File file)
	{
		return getImageSize(file);
	}

	public static int[] getDimensions(File file)
	{
		return getImageSize(file);
	}

	/**
	 * [width, height] of a video as it is shown, so a video recorded in portrait and stored
	 * rotated by 90 or 270 degrees reports its sides swapped. [0, 0] when it can't be read.
	 */
	public static int[] getVideoSize(File file)
	{
		int width = FrameExtractor.readInt(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);
		int height = FrameExtractor.readInt(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);
		int rotation = FrameExtractor.readInt(file, MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION);

		if (rotation == 90 || rotation == 270)
		{
			return new int[] { height, width };
		}

		return new int[] { width, height };
	}

	public static int[] videoSize(File file)
	{
		return getVideoSize(file);
	}

	/**
	 * Writes the bitmap as a JPEG. False when there is no bitmap or the file can't be written.
	 */
	public static boolean saveImage(Bitmap bitmap, File file)
	{
		if (bitmap == null)
		{
			return false;
		}

		OutputStream out = null;
		try
		{
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		catch (IOException e)
		{
			Log.e(TAG, "saveImage", e);
			return false;
		}
		finally
		{
			FileUtils2.closeQuietly(out);
		}
	}

	// Views

	public static void applyTypeface(PagerSlidingTabStrip tabs, Typeface typeface)
	{
		tabs.setTypeface(typeface, Typeface.NORMAL);
	}

	/**
	 * Round avatar with the profile border, for a picture the user has just chosen.
	 */
	public static Transformation getProfileImageTransformation(Context context)
	{
		return new RoundedTransformationBuilder()
				.borderColor(context.getResources().getColor(R.color.user_profile_image_stroke_color))
				.borderWidth(context.getResources().getDimension(R.dimen.user_profile_image_stroke_width))
				.oval(true)
				.build();
	}

	/**
	 * Icon of the network a repost came from, or 0 when there is none.
	 */
	public static int getRepostIcon(String sourceType)
	{
		return sourceType == null ? 0 : CardPostMenuView.getSourceIconResId(sourceType);
	}

	// Dates and times

	/**
	 * Parses a server time stamp. Null for a null or unparsable string.
	 */
	public static Date parseDate(String date)
	{
		if (TextUtils.isEmpty(date))
		{
			return null;
		}

		try
		{
			return new SimpleDateFormat(SERVER_DATE_FORMAT, Locale.US).parse(date);
		}
		catch (ParseException e)
		{
			return null;
		}
	}

	/**
	 * Start date of a scheduled event, e.g. "1 May 2016 | 18:30". Empty when it can't be parsed.
	 */
	public static String formatDate(String date)
	{
		Date parsed = parseDate(date);
		return parsed == null ? "" : new SimpleDateFormat("d MMMM yyyy | HH:mm", Locale.getDefault()).format(parsed);
	}

	/**
	 * Time since the time stamp in its largest whole unit: "45s", "12m", "3h" or "5d". A time in
	 * the future counts as "0s"; an unparsable stamp gives "".
	 */
	public static String getTimeAgo(String timeStamp)
	{
		Date date = parseDate(timeStamp);
		if (date == null)
		{
			return "";
		}

		long seconds = Math.max(0, (System.currentTimeMillis() - date.getTime()) / 1000);

		if (seconds < 60)
		{
			return seconds + "s";
		}
		else if (seconds < 3600)
		{
			return (seconds / 60) + "m";
		}
		else if (seconds < 86400)
		{
			return (seconds / 3600) + "h";
		}

		return (seconds / 86400) + "d";
	}

	public static String formatTimeAgo(String timeStamp)
	{
		return getTimeAgo(timeStamp);
	}

	/**
	 * Seconds as minutes and seconds, e.g. 65 gives "1:05" and 3700 gives "61:40". A negative
	 * duration gives "".
	 */
	public static String formatDuration(int seconds)
	{
		if (seconds < 0)
		{
			return "";
		}

		return String.format(Locale.US, "%d:%02d", seconds / 60, seconds % 60);
	}

	/**
	 * Seconds as a clock, e.g. 65 gives "01:05" and 3700 gives "1:01:40".
	 */
	public static String formatTime(int seconds)
	{
		int hours = seconds / 3600;
		int minutes = (seconds / 60) % 60;

		if (hours > 0)
		{
			return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
		}

		return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
	}

	// Text

	/**
	 * False for null.
	 */
	public static boolean isValidEmail(String email)
	{
		return email != null && Patterns.EMAIL_ADDRESS.matcher(email).matches();
	}

	public static boolean isUrl(String text)
	{
		return text != null && Patterns.WEB_URL.matcher(text.trim()).matches();
	}

	/**
	 * The device locale as sent to the server, e.g. "en_US".
	 */
	public static String getLocale()
	{
		return Locale.getDefault().toString();
	}

	// Sharing

	/**
	 * Shares a link through the system share sheet. A post id is shared as its post's share URL
	 * when the post is cached and has one.
	 */
	public static void share(Context context, String link)
	{
		if (link != null && !isUrl(link))
		{
			StreamEntity entity = EntityStore.getEntity(link);
			if (entity != null && !TextUtils.isEmpty(entity.getShareUrl()))
			{
				link = entity.getShareUrl();
			}
		}

		shareText(context, link);
	}

	/**
	 * Opens the system share sheet with the text. Nothing happens for a null context.
	 */
	public static void shareText(Context context, String text)
	{
		if (context == null)
		{
			return;
		}

		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_TEXT, text);

		Intent chooser = Intent.createChooser(send, null);
		if (!(context instanceof Activity))
		{
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}

		context.startActivity(chooser);
	}

	/**
	 * Mail to the address, given plain or as a "mailto:" link.
	 */
	public static Intent createMailIntent(String address)
	{
		String mailto = address.startsWith("mailto:") ? address : "mailto:" + address;
		return new Intent(Intent.ACTION_SENDTO, Uri.parse(mailto));
	}

	// Premium

	/**
	 * True when subscriber content needs a subscription first: premium is enabled and the current
	 * user holds no premium subscription.
	 */
	public static boolean isSubscribed()
	{
		return CraveApplication.isPremiumEnabled() && !CraveApplication.isPremiumUser();
	}

	/**
	 * True when the post is premium and locked for the current user, so opening it goes through
	 * the purchase screen.
	 */
	public static boolean requiresPurchase(StreamEntity entity)
	{
		return entity != null && entity.isPremium() && isSubscribed();
	}

	public static boolean isPremium(StreamEntity entity)
	{
		return requiresPurchase(entity);
	}

	/**
	 * Whether a card shows the purchase hook over locked premium content.
	 */
	public static boolean shouldShowHook(StreamEntity entity)
	{
		return requiresPurchase(entity);
	}

	/**
	 * The ad menu offers to remove ads by buying premium, so it is shown while premium is
	 * enabled.
	 */
	public static boolean isAdMenuEnabled()
	{
		return CraveApplication.isPremiumEnabled();
	}
}
