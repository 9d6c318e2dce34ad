package syvivel.labs.crave.util;

import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;

import com.squareup.picasso.Transformation;

/**
 * Rounds the corners of an image: all four, or only the bottom two. The margin insets the
 * image inside a transparent border of that many pixels.
 */
public class BorderTransformation implements Transformation
{
	public enum BorderPosition
	{
		BOTTOM, ALL
	}

	private final int radius;
	private final int margin;
	private final BorderPosition position;

	public BorderTransformation(int radius, int margin, BorderPosition position)
	{
		this.radius = radius;
		this.margin = margin;
		this.position = position;
	}

	@Override
	public Bitmap transform(Bitmap source)
	{
		int width = source.getWidth();
		int height = source.getHeight();

		Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);

		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(new BitmapShader(source, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

		// Corner radii go top-left, top-right, bottom-right, bottom-left, as x/y pairs.
		float top = position == BorderPosition.ALL ? radius : 0;
		float[] radii = { top, top, top, top, radius, radius, radius, radius };

		Path path = new Path();
		path.addRoundRect(new RectF(margin, margin, width - margin, height - margin), radii, Path.Direction.CW);
		canvas.drawPath(path, paint);

		source.recycle();

		return output;
	}

	@Override
	public String key()
	{
		return "border(" + radius + "," + margin + "," + position + ")";
	}
}
