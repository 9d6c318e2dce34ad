package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;

/**
 * Crop frame for a picked image: the image always covers the view, and pinching or dragging
 * chooses the part that is kept. It remembers the URI it was given.
 */
public class TouchCropImageView extends TouchImageView {
    private Uri imageUri;

    public TouchCropImageView(Context context) {
        super(context);
    }

    public TouchCropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TouchCropImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * null clears both the image and the remembered URI.
     */
    @Override
    public void setImageURI(Uri uri) {
        imageUri = uri;
        super.setImageURI(uri);
    }

    public Uri getImageURI() {
        return imageUri;
    }

    /**
     * Back to the whole image centred in the frame, e.g. after the frame changed size.
     */
    public void resetCrop() {
        resetZoom();
    }

    @Override
    protected boolean coversView() {
        return true;
    }

    /**
     * The frame's content as shown, at the view's size. null without an image or before layout.
     */
    public Bitmap getBitmap() {
        Drawable drawable = getDrawable();
        if (drawable == null || getWidth() <= 0 || getHeight() <= 0) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.concat(getImageMatrix());
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * The part of the picked image inside the frame, at the image's own resolution. Images that
     * are not bitmaps come back as getBitmap() does.
     */
    public Bitmap getCroppedImage() {
        Drawable drawable = getDrawable();
        if (!(drawable instanceof BitmapDrawable) || getWidth() <= 0 || getHeight() <= 0) {
            return getBitmap();
        }

        Bitmap source = ((BitmapDrawable) drawable).getBitmap();
        Matrix inverse = new Matrix();
        getImageMatrix().invert(inverse);
        RectF visible = new RectF(0, 0, getWidth(), getHeight());
        inverse.mapRect(visible);

        // Drawable coordinates can differ from the bitmap's pixels when densities differ.
        float ratioX = (float) source.getWidth() / drawable.getIntrinsicWidth();
        float ratioY = (float) source.getHeight() / drawable.getIntrinsicHeight();
        int left = Math.max(0, Math.round(visible.left * ratioX));
        int top = Math.max(0, Math.round(visible.top * ratioY));
        int right = Math.min(source.getWidth(), Math.round(visible.right * ratioX));
        int bottom = Math.min(source.getHeight(), Math.round(visible.bottom * ratioY));

        return Bitmap.createBitmap(source, left, top, Math.max(1, right - left), Math.max(1, bottom - top));
    }
}
