package syvivel.labs.crave.util;

import android.content.Context;

/**
 * Sizes media to fit the width it is shown in while keeping its aspect ratio.
 */
public class LayoutCalculator
{
	public static class DisplaySize
	{
		public int width;
		public int height;

		public DisplaySize(int width, int height)
		{
			this.width = width;
			this.height = height;
		}
	}

	/**
	 * Fits the media to the full width. The height follows the aspect ratio and is capped at
	 * maxHeight and at screenHeight; a capped size shrinks its width by the same ratio. Media of
	 * unknown size (0 or less on either side) is shown square. Example: width 1080 and media
	 * 1000 x 2000 give 1080 x 2160, which a maxHeight of 1152 caps to 576 x 1152.
	 */
	public static DisplaySize calculateSize(int width, int screenHeight, int mediaWidth, int mediaHeight, int maxHeight)
	{
		int limit = Math.min(maxHeight, screenHeight);
		int height = (mediaWidth > 0 && mediaHeight > 0) ? (int) ((long) width * mediaHeight / mediaWidth) : width;

		if (height > limit)
		{
			width = (int) ((long) width * limit / height);
			height = limit;
		}

		return new DisplaySize(width, height);
	}

	/**
	 * Portrait size: the screen width, with the height capped at 60% of the screen.
	 */
	public static DisplaySize calculateSize(Context context, int mediaWidth, int mediaHeight)
	{
		int screenWidth = DimensionUtils.getScreenWidth(context);
		int screenHeight = DimensionUtils.getScreenHeight(context);

		return calculateSize(screenWidth, screenHeight, mediaWidth, mediaHeight, screenHeight * 60 / 100);
	}

	/**
	 * Landscape size: the media fitted into the screen turned sideways, so the screen height is
	 * the width and the screen width the height limit.
	 */
	public static DisplaySize calculateAltSize(Context context, int mediaWidth, int mediaHeight)
	{
		int screenWidth = DimensionUtils.getScreenWidth(context);
		int screenHeight = DimensionUtils.getScreenHeight(context);

		return calculateSize(screenHeight, screenWidth, mediaWidth, mediaHeight, screenWidth);
	}
}
