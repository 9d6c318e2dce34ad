/*
 * RecyclerView adapter for a trimmer strip, where each item shows the video frame at one
 * TrimmerPosition. Binding shows a cached bitmap at once, or queues a PendingFrame for a
 * background FrameLoader. Loads run one at a time. Each result is posted to the main thread,
 * cached, and applied only if the view still shows that timestamp; then the next queued load
 * starts. setVideoPath or clearCache must run before the first bind, because bindFrame uses
 * frameCache.
 */
package syvivel.labs.crave.videotrimmer;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import syvivel.labs.crave.util.FrameExtractor;

public class FrameAdapter extends RecyclerView.Adapter {

  /**
   * Invoked on the FrameLoader thread with the extracted frame, which may be null.
   */
  public interface BitmapCallback {
    void onBitmapReady(Bitmap bitmap);
  }

  private static class PendingFrame {

    double timestamp;
    ImageView view;

    public PendingFrame(double timestamp, ImageView view) {
      this.timestamp = timestamp;
      this.view = view;
    }
  }

  private FrameCache<Double, Bitmap> frameCache;

  private List<TrimmerPosition> frames = new ArrayList<TrimmerPosition>();

  private static DecimalFormat timeFormat = new DecimalFormat(".#");
  private RelativeLayout.LayoutParams frameLayoutParams;

  /**
   * True while a FrameLoader is running; keeps at most one extraction going at a time.
   */
  private boolean loading;
  private String videoPath;
  private static int frameWidth;
  private boolean loadEnabled = true;
  /**
   * Used as a stack through push and pop, so the most recently bound frame is loaded first.
   */
  private LinkedList<PendingFrame> pendingLoads = new LinkedList<>();
  private final Handler mainHandler = new Handler(Looper.getMainLooper());

  @Override
  public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
    bindFrame((FrameViewHolder) holder, position);
  }

  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    return inflateViewHolder(parent, viewType);
  }

  public void setVideoPath(String videoPath) {
    this.videoPath = videoPath;
    // The cache is keyed only by timestamp, so a new video needs a fresh cache or the old video's
    // frames would match.
    this.frameCache = new FrameCache<Double, Bitmap>(30);
  }

  public void clearCache() {
    if (frameCache != null) {
      frameCache.clear();
    }

    frameCache = new FrameCache<Double, Bitmap>(30);
  }

  public void setFrames(List<TrimmerPosition> frames, int frameWidth) {
    this.frames = frames;
    this.frameWidth = frameWidth;
    // One params object is shared by every bound image: frameWidth wide, full parent height.
    frameLayoutParams = new RelativeLayout.LayoutParams(this.frameWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
    notifyDataSetChanged();
  }

  public FrameViewHolder inflateViewHolder(ViewGroup group, int type) {
    View frameView = LayoutInflater.from(group.getContext()).inflate(R.layout.video_frame_layout, null);
    FrameViewHolder frameVH = new FrameViewHolder(frameView);
    return frameVH;
  }

  public void bindFrame(final FrameViewHolder holder, int position) {
    final TrimmerPosition frame = frames.get(position);
    holder.image.setVisibility(View.INVISIBLE);
    // The tag records which timestamp this recycled view now wants, so a late load can tell
    // whether it still applies.
    holder.image.setTag(Double.valueOf(frame.getPosition()));
    // Clears the previous frame so a recycled view never briefly shows another position.
    holder.image.setImageBitmap(null);

    // try and load from cache
    if (frameCache.containsKey(frame.getPosition())) {
      holder.image.setImageBitmap(frameCache.get(frame.getPosition()));
      holder.image.setVisibility(View.VISIBLE);
    } else {
      // queue the frame for a FrameLoader, and start loading if enabled
      if(loadEnabled) {
        enqueueFrame(frame.getPosition(), holder.image);
        loadNextFrame();
      } else {
        // While loading is disabled the request is only queued; setLoadEnabled(true) drains the
        // queue later.
        enqueueFrame(frame.getPosition(), holder.image);
      }
    }

    // set the default frame layout params
    holder.image.setLayoutParams(frameLayoutParams);
  }


  private void enqueueFrame(double timestamp, ImageView view) {
    if (pendingLoads != null) {
      pendingLoads.push(new PendingFrame(timestamp, view));
    }
  }

  public void loadNextFrame() {
    if (!loading) {
      loading = true;

      if (pendingLoads.peek() == null) {
        loading = false;
        return;
      }

      final PendingFrame pending = pendingLoads.pop();

      new FrameLoader(videoPath, pending.timestamp, new BitmapCallback() {
        @Override
        public void onBitmapReady(final Bitmap bitmap) {

          // The callback runs on the loader thread, so its result is handled on the main thread,
          // where the queue, loading flag and cache are used.
          mainHandler.post(new Runnable() {
            @Override
            public void run() {
              // A null bitmap is not cached, so binding that position again retries the
              // extraction.
              if (frameCache != null && bitmap != null) {
                frameCache.put(pending.timestamp, bitmap);
              }

              // only apply if the view has not been rebound to another frame
              if (((Double) pending.view.getTag()).doubleValue() == pending.timestamp) {
                pending.view.setImageBitmap(bitmap);
                pending.view.setVisibility(View.VISIBLE);
              }

              // Cleared before chaining so the recursive loadNextFrame passes its guard; the chain
              // stops when the queue is empty or loading is disabled.
              loading = false;
              if(pendingLoads.size() > 0 && loadEnabled) {
                loadNextFrame();
              }
            }
          });

        }
      }).start();
    }
  }

  private class FrameLoader extends Thread {
    double timestamp;
    private String path;
    BitmapCallback callback;
    boolean running = true;

    public FrameLoader(String path, double timestamp, BitmapCallback callback) {
      this.timestamp = timestamp;
      this.path = path;
      this.callback = callback;
    }

    @Override
    public void run() {
      // When the path is empty nothing is extracted and the callback is not invoked, so the
      // loading flag is not cleared.
      if (!TextUtils.isEmpty(path) && callback != null && running) {
        // The timestamp is multiplied by 1,000,000 and truncated, so 2.5 becomes 2500000.
        Bitmap frame = FrameExtractor.extractFrame(path, (long) (timestamp * 1000000));
        callback.onBitmapReady(frame);
      }
    }
  }

  @Override
  public int getItemCount() {
    return frames.size();
  }

  public void setLoadEnabled(boolean loadEnabled) {
    this.loadEnabled = loadEnabled;

    // Enabling restarts the chain that stopped while disabled. Disabling does not cancel a load
    // already running; it only prevents the next one.
    if(this.loadEnabled) {
      loadNextFrame();
    }
  }

  public static class FrameViewHolder extends RecyclerView.ViewHolder {

    public ImageView image;
    public TextView timeLabel;

    public FrameViewHolder(View itemView) {
      super(itemView);

      image = (ImageView) itemView.findViewById(R.id.frameImage);
      timeLabel = (TextView) itemView.findViewById(R.id.frameTimestamp);
    }
  }
}
