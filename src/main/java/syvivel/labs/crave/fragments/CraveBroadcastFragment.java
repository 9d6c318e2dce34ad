/*
 * Hosts a live camera broadcast. After the view is created it asks the server for stream details
 * and builds a broadcaster configuration from them; if that configuration is valid it sets up
 * Kickflip, inflates the camera preview and, in portrait, creates the Broadcaster. The host then
 * drives recording, camera, flash and thumbnails through the public methods, and sends start and
 * stop notices to the server, each guarded by a flag. The broadcaster's event bus calls back to
 * hide the progress wheel and save a thumbnail copy, and an accelerometer listener shows rotate
 * hints while the device is held sideways. Pausing during a recording stops it, drops the
 * broadcaster and makes the next onResume report an error to the listener.
 */
package syvivel.labs.crave.fragments;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.google.common.eventbus.Subscribe;
import com.jaygame.jaygame.R;
import com.pnikosis.materialishprogress.ProgressWheel;

import io.kickflip.sdk.FileUtils;
import io.kickflip.sdk.Kickflip;
import io.kickflip.sdk.av.BroadcastListener;
import io.kickflip.sdk.av.Broadcaster;
import io.kickflip.sdk.crave.BroadcasterConfiguration;
import io.kickflip.sdk.event.BroadcastIsBufferingEvent;
import io.kickflip.sdk.event.BroadcastIsLiveEvent;
import io.kickflip.sdk.event.ThumbnailWrittenEvent;
import io.kickflip.sdk.view.GLCameraEncoderView;
import io.kickflip.sdk.view.GLCameraEncoderView.OnCameraReadyListener;

import java.io.File;
import java.io.IOException;

import org.json.JSONObject;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.network.RequestBuilder;
import syvivel.labs.crave.util.Logger2;
import syvivel.labs.crave.network.request.LiveDetailsRequest;
import syvivel.labs.crave.network.request.LiveStartRequest;
import syvivel.labs.crave.network.request.LiveStopRequest;
import syvivel.labs.crave.network.responses.ApiResponse;
import syvivel.labs.crave.network.responses.BroadcastStopResponse;
import syvivel.labs.crave.network.responses.ResponseCallback;
import syvivel.labs.crave.network.responses.StreamResponse;

public class CraveBroadcastFragment extends BaseFragment
    implements AdapterView.OnItemSelectedListener {
  private static final String TAG = "BroadcastFragment";
  private static final String CONTENT_ID = "ContentId";
  private static final String SCHEDULED_LIVE = "ScheduledLive";

  public static final String THUMB_PATH = "/live_thumb.jpg";
  private static final boolean VERBOSE = false;

  private View mView;
  private GLCameraEncoderView mCameraView;
  private Broadcaster mBroadcaster;
  private FrameLayout mFrameLayout;
  private ServerResponseListener mServerResponseListener;
  private BroadcasterConfiguration mBroadcasterConfiguration;
  private Broadcaster.BroadcasterListener mBroadcasterListener;
  private BroadcastListener mKickFlipListener;
  private OnCameraReadyListener mCameraReadyListener;
  private String mContentId;
  private ProgressWheel mProgressWheel;
  /**
   * Set when stopRecording begins a stop; onDestroy then leaves the broadcaster alone instead of
   * calling kill.
   */
  private boolean mStoppingInProgress;
  /**
   * True once onPause has cut off a running recording; onResume then reports an error, and the
   * stop-request callbacks stay silent while it is set.
   */
  private boolean mStoppedInBackground;
  /**
   * Set on the first sendBroadcastStartRequest call and not cleared anywhere in this class, so the
   * start notice goes out at most once per fragment instance.
   */
  private boolean mLiveStartRequestSent;
  /**
   * True while a stop request is in flight; both of its callbacks clear it, so a later stop can be
   * sent again.
   */
  private boolean mLiveStopRequestSent;
  private boolean mIsPremium;
  private boolean mScheduled;


  /**
   * The listener setters must be called before the live-details response arrives, because its
   * handler, inflateLayout and setupBroadcaster read those listeners when they run.
   */
  public static CraveBroadcastFragment getInstance(String contentId, boolean scheduled) {
    Bundle arguments = new Bundle();
    arguments.putString(CONTENT_ID, contentId);
    arguments.putBoolean(SCHEDULED_LIVE, scheduled);

    CraveBroadcastFragment fragment = recreateBroadcastFragment();
    fragment.setArguments(arguments);
    return fragment;
  }

  private static CraveBroadcastFragment recreateBroadcastFragment() {
    Log.i(TAG, "Recreating BroadcastFragment");
    return new CraveBroadcastFragment();
  }


  @Override public void onCreate(Bundle savedInstanceState) {
    Logger2.log("CraveBroadcastFragment", "onCreate() called");
    super.onCreate(savedInstanceState);
    mContentId = getArguments().getString(CONTENT_ID);
    mScheduled = getArguments().getBoolean(SCHEDULED_LIVE);
  }

  @Override public void onAttach(Activity activity) {
    super.onAttach(activity);
    // Forces portrait on attach; setupBroadcaster creates a Broadcaster only while the
    // configuration reports portrait.
    getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
  }

  @Override public void onResume() {
    super.onResume();
    Logger2.log("CraveBroadcastFragment", "onResume() called");
    if (mBroadcaster != null) {
      mBroadcaster.onHostActivityResumed();
    }
    startMonitoringOrientation();
    // A recording cut off by onPause is reported to the listener as soon as the fragment resumes.
    if (mStoppedInBackground && mServerResponseListener != null) {
      mServerResponseListener.onError("");
    }
  }

  @Override public void onPause() {
    super.onPause();
    Logger2.log("CraveBroadcastFragment", "onPause() called");
    if (mBroadcaster != null) {
      // A running recording does not survive the pause: it is stopped and the reference dropped,
      // so onResume and onDestroy skip the released broadcaster. An idle broadcaster is only told
      // that the host paused.
      if (mBroadcaster.isRecording()) {
        mStoppedInBackground = true;
        Logger2.log("BroadcasterFragment", "Stopped in background.");

        stopRecording();
        mBroadcaster = null;
      } else {
        mBroadcaster.onHostActivityPaused();
      }
    }
    stopMonitoringOrientation();
  }

  @Override public void onDestroy() {
    super.onDestroy();
    Logger2.log("CraveBroadcastFragment", "onDestroy() called");
    // kill runs only if the broadcaster is neither recording nor in the middle of a stop started
    // by stopRecording.
    if (mBroadcaster != null) {
      if (!mBroadcaster.isRecording()) {
        if (!mStoppingInProgress) {
          mBroadcaster.kill();
        }
      }
    }
  }

  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {
    // Returns an empty container; inflateLayout adds the real layout into it only after the
    // live-details request succeeds.
    mFrameLayout = new FrameLayout(getContext());
    return mFrameLayout;
  }

  @Override public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    requestForLiveDetails();
  }

  /**
   * setupBroadcaster takes its context from mView, so mView must be inflated first. The preview
   * display is attached only if a broadcaster exists, which is not the case in landscape or after
   * an encoder error.
   */
  private void inflateLayout() {
    mView = LayoutInflater.from(getContext()).inflate(R.layout.fragment_crave_broadcast, null);
    mCameraView = (GLCameraEncoderView) mView.findViewById(R.id.cameraPreview);
    mCameraView.setKeepScreenOn(true);
    mCameraView.setOnCameraReadyListener(mCameraReadyListener);
    mProgressWheel = (ProgressWheel) mView.findViewById(R.id.progress_wheel);

    setupBroadcaster();
    if (mBroadcaster != null) {
      mBroadcaster.setPreviewDisplay(mCameraView);
    }
    mFrameLayout.addView(mView);
  }

  public void setBroadcastServerResponseListener(ServerResponseListener listener) {
    mServerResponseListener = listener;
  }

  public void setKickFlipBroadcastListener(BroadcastListener listener) {
    mKickFlipListener = listener;
  }

  public void setBroadcasterBroadcasterListener(Broadcaster.BroadcasterListener listener) {
    mBroadcasterListener = listener;
  }

  public void setOnCameraReadyListener(OnCameraReadyListener listener) {
    mCameraReadyListener = listener;
  }

  public void setPremium(boolean premium) {
    mIsPremium = premium;
  }

  /**
   * The wheel stays up until a buffering or live event hides it. The old thumbnail is deleted
   * after starting, because onThumbnailWritten copies only when the target file is missing.
   */
  public void startRecording() {
    if (mBroadcaster != null) {
      showLoading(true);
      mBroadcaster.startRecording();
      getThumbFile().delete(); // prepare for new later thumbnail
    }
  }

  public boolean isStoppedInBackground() {
    return mStoppedInBackground;
  }

  public boolean isRecording() {
    if (mBroadcaster != null) {
      return mBroadcaster.isRecording();
    }

    return false;
  }

  /**
   * Does nothing unless recording. It marks the stop as in progress, so onDestroy will not kill
   * the broadcaster, then stops and releases it through stopBroadcasting.
   */
  public void stopRecording() {
    if (mBroadcaster != null) {
      if ((mBroadcaster.isRecording())) {
        showLoading(false);
        mStoppingInProgress = true;
        stopBroadcasting();
      }
    }
  }

  public void changeCamera() {
    if (mBroadcaster != null) {
      mBroadcaster.requestOtherCamera();
    }
  }

  public void toggleFlash() {
    if (mBroadcaster != null) {
      mBroadcaster.toggleFlash();
    }
  }

  public void requestThumbnail() {
    if (mBroadcaster != null) {
      mBroadcaster.requestThumbnail();
    }
  }

  /**
   * Creates the broadcaster at most once, and only in portrait, from the session config that
   * requestForLiveDetails set up in Kickflip; that config is cleared afterwards. On IOException
   * mBroadcaster stays null, and the null-checked controls then do nothing.
   */
  protected void setupBroadcaster() {
    if (getActivity().getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
      if (mBroadcaster == null) {
        try {
          mBroadcaster = new Broadcaster(mView.getContext(), Kickflip.getSessionConfig(),
              mBroadcasterConfiguration);
          if (mBroadcasterListener != null) {
            mBroadcaster.setBroadcasterListener(mBroadcasterListener);
          }
          // Registers this fragment for the @Subscribe handlers below: buffering, live and
          // thumbnail events.
          mBroadcaster.getEventBus().register(this);
          mBroadcaster.setBroadcastListener(Kickflip.getBroadcastListener());
          Kickflip.clearSessionConfig();
        } catch (IOException e) {
          Log.e(TAG, "Unable to create Broadcaster. Could be trouble creating MediaCodec encoder.",
              e);
        }
      }
    }
  }


  /**
   * Reacts only to an AdapterView whose tag is "filter", and passes the selected position to the
   * broadcaster as the filter index.
   */
  @Override public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
    // An item was selected. You can retrieve the selected item using
    // parent.getItemAtPosition(pos)
    if (((String) parent.getTag()).compareTo("filter") == 0) {
      mBroadcaster.applyFilter(pos);
    }
  }

  @Override public void onNothingSelected(AdapterView<?> parent) {
  }

  /**
   * The handler hops to the UI thread before touching the progress wheel; with no activity
   * attached the event is dropped.
   */
  @Subscribe public void onBroadcastIsBuffering(BroadcastIsBufferingEvent ev) {
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          showLoading(false);
        }
      });
    }
  }

  @Subscribe public void onBroadcastIsLive(BroadcastIsLiveEvent ev) {
    if (getActivity() != null) {
      getActivity().runOnUiThread(new Runnable() {
        @Override public void run() {
          try {
            showLoading(false);
          } catch (Exception e) {
            Log.e(TAG, "onBroadcastIsLiveException", e);
          }
        }
      });
    }
  }

  /**
   * Copies the broadcaster's thumbnail to the fixed file from getThumbFile only if that file is
   * absent, so the first thumbnail after startRecording is kept; any failure is logged and
   * ignored.
   */
  @Subscribe public void onThumbnailWritten(ThumbnailWrittenEvent ev) {
    try {
      File srcThumb = ev.getThumbnailFile();
      if (srcThumb != null) {
        File dstThumb = getThumbFile();
        if (!dstThumb.exists()) {
          dstThumb.createNewFile();
          FileUtils.copy(srcThumb, dstThumb);
        }
      }
    } catch (Exception ex) {
      Log.i(TAG, "Error writing thumbanil: ", ex);
    }
  }

  private File getThumbFile() {
    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
    return new File(path.getPath() + THUMB_PATH);
  }

  /**
   * Precondition: mBroadcaster must be non-null, since it is used without a check; stopRecording
   * calls it only after that check.
   */
  public void stopBroadcasting() {
    if (mBroadcaster.isRecording()) {
      mBroadcaster.stopRecording();
      mBroadcaster.release();
    }
  }
  ////////////////////////////////////////////////////////////////////////////////////////////////////////
  // Orientation monitoring
  ////////////////////////////////////////////////////////////////////////////////////////////////////////

  private SensorEventListener mOrientationListener = new SensorEventListener() {

    // With a threshold of 5, a state counts as stable on its sixth consecutive reading.
    final int threshold = 5;
    // counters[0] counts upright readings and counters[1] sideways ones; lastState is -1 until a
    // first state has been accepted, so either state can be accepted first.
    int[] counters = new int[2];
    int lastState = -1;

    @Override public void onSensorChanged(SensorEvent event) {
      if (getActivity() != null) {
        if (getActivity().findViewById(R.id.rotateDeviceHintLeft) != null && getActivity()
            .findViewById(R.id.rotateDeviceHintRight) != null) {
          // values[0] is the accelerometer's x axis in m/s²; beyond ±3 the device counts as
          // sideways. Example: six readings of 7 raise counters[1] to 6, which is above 5, so the
          // sixth shows the right hint; one upright reading in between would reset counters[1] to
          // 0.
          if (event.values[0] < -3 || event.values[0] > 3) {
            if (lastState != 1 && isStable(1)) {
              lastState = 1;
              // Inside this branch the value is already below -3 or above 3, so its sign alone
              // picks the left or right hint.
              if (event.values[0] < -1) {
                getActivity().findViewById(R.id.rotateDeviceHintLeft).setVisibility(View.VISIBLE);
              } else {
                getActivity().findViewById(R.id.rotateDeviceHintRight).setVisibility(View.VISIBLE);
              }
            }
          } else {
            // Hints are hidden only after a stable run of upright readings, and only once per
            // change thanks to lastState.
            if (lastState != 0 && isStable(0)) {

              lastState = 0;

              getActivity().findViewById(R.id.rotateDeviceHintLeft).setVisibility(View.GONE);
              getActivity().findViewById(R.id.rotateDeviceHintRight).setVisibility(View.GONE);
            }
          }
        }
      }
    }

    // Counts consecutive readings in the given state and resets the other one
    private boolean isStable(int state) {
      counters[state]++;
      counters[(state == 0) ? 1 : 0] = 0;
      return counters[state] > threshold;
    }

    @Override public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
  };

  protected void startMonitoringOrientation() {
    if (getActivity() != null) {
      // Registered in onResume and removed in onPause, so sensor callbacks run only while the
      // fragment is resumed.
      SensorManager sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
      sm.registerListener(mOrientationListener, sm.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
          SensorManager.SENSOR_DELAY_NORMAL);
    }
  }

  protected void stopMonitoringOrientation() {
    if (getActivity() != null) {
      // Both hints are hidden before unregistering, so they do not stay on screen once monitoring
      // stops.
      if ((getActivity().findViewById(R.id.rotateDeviceHintLeft) != null) &&
          (getActivity().findViewById(R.id.rotateDeviceHintRight) != null)) {
        getActivity().findViewById(R.id.rotateDeviceHintLeft).setVisibility(View.GONE);
        getActivity().findViewById(R.id.rotateDeviceHintRight).setVisibility(View.GONE);
      }
      SensorManager sm = (SensorManager) getActivity().getSystemService(Context.SENSOR_SERVICE);
      sm.unregisterListener(mOrientationListener);
    }
  }

  private void showLoading(boolean visible) {
    if (visible) {
      mProgressWheel.setVisibility(View.VISIBLE);
    } else {
      mProgressWheel.setVisibility(View.GONE);
    }
  }

  /**
   * The camera preview and broadcaster exist only after this request succeeds with a valid
   * configuration; on failure the listener gets an error and the container stays empty.
   */
  private void requestForLiveDetails() {

    send(LiveDetailsRequest.create(mContentId), new ResponseCallback() {
      @Override public void onSuccess(JSONObject response) {

        StreamResponse liveStreamResponse = new StreamResponse(response);

        BroadcasterConfiguration configuration = new BroadcasterConfiguration(
            CraveApplication.getServerUrl(),
            CraveApplication.getAccountManager().getAccessToken(), liveStreamResponse
            .getSessionId(), liveStreamResponse.getUseAdaptive(), liveStreamResponse.getMinBitrate
            (), liveStreamResponse.getMaxBitrate(), liveStreamResponse.getSegmentDuration(),
            liveStreamResponse.getWidth(), liveStreamResponse.getHeight());


        if (configuration.isValid()) {
          // Scans every camera. For each front-facing one it opens the camera, keeps the last
          // entry of its supported picture sizes and releases it again. If there is no front
          // camera, width and height stay -1 and the response is left unchanged.
          int numCams = Camera.getNumberOfCameras();
          int width = -1, height = -1;
          for (int camId = 0; camId < numCams; camId++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(camId, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {

              Camera camera = Camera.open(camId);
              Camera.Parameters parameters = camera.getParameters();
              for (int j = 0; j < parameters.getSupportedPictureSizes().size(); j++) {
                width = parameters.getSupportedPictureSizes().get(j).width;
                height = parameters.getSupportedPictureSizes().get(j).height;
              }

              camera.release();
            }
          }
          if (-1 != width && -1 != height) {
            liveStreamResponse.updateHeight(width, height);
          }

          // Kickflip must be set up from the configuration before inflateLayout, because
          // setupBroadcaster reads Kickflip.getSessionConfig().
          mBroadcasterConfiguration = configuration;
          Kickflip.setupFromBroadcasterConfiguration(getContext(), mBroadcasterConfiguration);

          if (mKickFlipListener != null) {
            Kickflip.setBroadcastListener(mKickFlipListener);
          }
          inflateLayout();
        } else {
          if (mServerResponseListener != null) {
            mServerResponseListener.onError("Broadcaster Configuration is not valid");
          }
        }
      }

      @Override public void onError(Exception e) {
        if (mServerResponseListener != null) {
          mServerResponseListener.onError(e.toString());
        }
      }
    });
  }

  /**
   * A scheduled broadcast always sends premium as false; otherwise the value from setPremium is
   * used. The listener hears only about an error inside a successful reply or a network failure.
   */
  public void sendBroadcastStartRequest() {
    if (!mLiveStartRequestSent) {
      mLiveStartRequestSent = true;

      RequestBuilder request = mScheduled ? LiveStartRequest.create(mContentId, false) :
          LiveStartRequest.create(mContentId, mIsPremium);

      send(request, new ResponseCallback() {
        @Override public void onSuccess(JSONObject response) {
          final ApiResponse apiResponse = new ApiResponse(response);
          if (apiResponse.hasError()) {
            if (mServerResponseListener != null) {
              mServerResponseListener.onError(apiResponse.getError().getMessage());
            }
          }
        }

        @Override public void onError(Exception e) {
          if (mServerResponseListener != null) {
            mServerResponseListener.onError(e.toString());
          }
        }
      });
    }
  }

  /**
   * The stop request keeps its connection alive. Results are not reported after a background stop,
   * since onResume already reported that case.
   */
  public void sendBroadcastStopRequest() {
    if (!mLiveStopRequestSent) {
      mLiveStopRequestSent = true;

      LiveStopRequest request = LiveStopRequest.create(mContentId);
      request.setKeepAlive(true);

      send(request, new ResponseCallback() {
        @Override public void onSuccess(JSONObject response) {
          mLiveStopRequestSent = false;

          if (!isStoppedInBackground() && mServerResponseListener != null) {
            BroadcastStopResponse liveStopResponse = new BroadcastStopResponse(response);
            mServerResponseListener.onBroadcastStopped(liveStopResponse);
          }
        }

        @Override public void onError(Exception e) {
          mLiveStopRequestSent = false;

          if (!isStoppedInBackground() && mServerResponseListener != null) {
            mServerResponseListener.onError(e.toString());
          }
        }
      });
    }
  }

  /**
   * Implemented by the host. It receives errors from the details, start and stop requests, from an
   * invalid configuration and from a background stop, and the parsed reply once a stop succeeds.
   */
  public interface ServerResponseListener {
    void onError(String message);

    void onBroadcastStopped(BroadcastStopResponse liveStopResponse);
  }
}
