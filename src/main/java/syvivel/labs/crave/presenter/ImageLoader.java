/*
 * Loads images into ImageViews with Picasso, applying the per-instance options (transformation,
 * placeholder, centerCrop, fit) to every request and always disabling the fade. Each load calls
 * onStart on the optional StateListener before the request is built, then onSuccess or onError
 * from Picasso's callback. Thumbnail URLs use a size name that is computed from the screen width
 * and cached in static fields shared by all instances.
 */
package syvivel.labs.crave.presenter;

import android.content.Context;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;

import syvivel.labs.crave.entities.media.EntityThumbnailInfo;
import syvivel.labs.crave.util.DimensionUtils;

public class ImageLoader {

  private final com.squareup.picasso.Picasso picasso;
  private boolean centerCrop, fit;
  private int placeholderRes;
  private com.squareup.picasso.Transformation transformation;
  private static String sizeName;
  private static int screenWidth = 0;
  private StateListener listener;

  /**
   * Both constructors call getSizeName only to fill the static sizeName cache, and they discard
   * the returned value.
   */
  public ImageLoader(Context context) {
    picasso = createPicasso(context);
    getSizeName(context);
  }

  public ImageLoader(Context context, StateListener listener) {
    this.listener = listener;
    picasso = createPicasso(context);
    getSizeName(context);
  }

  // Picks the size name from the screen width, but always returns "small"
  public static String getSizeName(Context context) {
    // The width is read only while the cache is empty, so the first context decides sizeName for
    // the whole process. For example, a 600 px width gives "medium" and a 1080 px width gives
    // "high".
    if (screenWidth == 0 || TextUtils.isEmpty(sizeName)) {
      screenWidth = DimensionUtils.getScreenWidth(context);
      if (screenWidth <= 480) {
        sizeName = "small";
      } else if (screenWidth > 480 && screenWidth <= 720) {
        sizeName = "medium";
      } else if (screenWidth > 720) {
        sizeName = "high";
      } else {
        sizeName = "default";
      }
    }
    return "small";
  }

  public void loadUrl(String url, ImageView view) {
    notifyStart();
    loadInto(picasso.load(url), view);
  }

  public void loadImage(EntityThumbnailInfo response, ImageView view) {
    notifyStart();
    // Uses the cached sizeName field, not the value that getSizeName returns.
    loadInto(picasso.load(response.getUrl(sizeName)), view);
  }

  public void loadFile(File file, ImageView view) {
    notifyStart();
    loadInto(picasso.load(file), view);
  }

  protected void loadInto(com.squareup.picasso.RequestCreator request, ImageView view) {
    if (getTransformation() != null) {
      request.transform(getTransformation());
    }

    // A placeholder resource of 0 or less means no placeholder is set.
    if (getPlaceholder() > 0) {
      request.placeholder(getPlaceholder());
    }

    if (centerCrop) {
      request.centerCrop();
    }
    if (fit) {
      request.fit();
    }
    request.noFade();

    request.into(view, new com.squareup.picasso.Callback() {
      @Override public void onSuccess() {
        notifySuccess();
      }

      @Override public void onError() {
        notifyError();
      }
    });
  }

  /**
   * Protected so a subclass can supply a different Picasso instance.
   */
  protected com.squareup.picasso.Picasso createPicasso(Context context) {
    return com.squareup.picasso.Picasso.with(context);
  }

  protected void notifyError() {
    if (this.listener != null) {
      listener.onError();
    }
  }

  protected void notifySuccess() {
    if (this.listener != null) {
      listener.onSuccess();
    }
  }

  protected void notifyStart() {
    if (this.listener != null) {
      listener.onStart();
    }
  }

  public void setPlaceholder(int placeholderRes) {
    this.placeholderRes = placeholderRes;
  }

  public com.squareup.picasso.Transformation getTransformation() {
    return transformation;
  }

  public int getPlaceholder() {
    return placeholderRes;
  }

  public void setCenterCrop(boolean centerCrop) {
    this.centerCrop = centerCrop;
  }

  public void setFit(boolean fit) {
    this.fit = fit;
  }

  public void setListener(StateListener listener) {
    this.listener = listener;
  }

  /**
   * Receives start, success and error events for each load made by the owning ImageLoader. When no
   * listener is set, the events are dropped.
   */
  public interface StateListener {

    void onStart();

    void onSuccess();

    void onError();
  }
}
