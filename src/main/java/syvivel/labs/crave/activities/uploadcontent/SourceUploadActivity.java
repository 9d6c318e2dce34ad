/*
 * Launches a media source picked by the "source" intent extra the first time the screen is
 * created, and routes the results of those requests to subclasses through onSourceResult. The
 * sourceHandled flag is true only while that first request is pending, and it is saved in instance
 * state so it survives recreation. Its first result is the one that can close the screen. Later
 * requests, such as a re-dispatch, are ignored when cancelled.
 */
package syvivel.labs.crave.activities.uploadcontent;

import android.content.Intent;
import android.os.Bundle;

import syvivel.labs.crave.util.CameraUtils;

/**
 * SourceUploadActivity
 * Abstract class to get a media source (capture, select, extra)
 */
public abstract class SourceUploadActivity extends UploadActivity {
    /**
     * Created in onCreate, so it is null until then; subclasses reach it through getUploadHelper.
     */
    private CameraUtils uploadHelper;
    protected boolean sourceHandled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        uploadHelper = new CameraUtils(this);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // A null bundle means a first creation. On recreation the flag is restored and the source
        // is not launched a second time.
        if (savedInstanceState == null) {
            sourceHandled = true;
            dispatchSource();
        } else {
            sourceHandled = savedInstanceState.getBoolean("sourceHandled");
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("sourceHandled", sourceHandled);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // With no first request pending, a cancel is dropped. For example, cancelling a picker
        // reopened from a subclass leaves the screen open.
        if (RESULT_CANCELED == resultCode && !sourceHandled) {
            return;
        }
        // Cleared so that only the first result after creation counts as the initial one.
        sourceHandled = false;

        // a source request that did not succeed closes the screen
        if (RESULT_OK != resultCode &&
                (30 == requestCode
                || 10 == requestCode
                || 50 == requestCode
                || 40 == requestCode
                || 20 == requestCode
                || 60 == requestCode)) {
            // For example, cancelling the first capture (code 40, RESULT_CANCELED) gets past the
            // check above and ends here, closing the screen.
            finish();
            return;
        }
        // OK results and any other non-cancel code reach the subclass, including those of requests
        // that are not source requests.
        if (RESULT_CANCELED != resultCode) {
            onSourceResult(requestCode, data);
        }
    }

    protected void dispatchSource() {
        // A missing extra reads as -1 and hits default, so nothing is launched.
        switch (getIntent().getIntExtra("source", -1)) {
            case 1:
                startVideoCapture();
                break;
            case 2:
                pickVideo();
                break;
            case 3:
                onSourceExtra();
                break;
            default:
                break;
        }
    }

    /**
     * No-op hook for source 3; subclasses override it to supply the media another way.
     */
    protected void onSourceExtra() {

    }

    protected CameraUtils getUploadHelper() {
        return uploadHelper;
    }

    protected abstract void startVideoCapture();

    protected abstract void onSourceResult(int requestCode, Intent data);

    protected abstract void pickVideo();

    protected abstract void onNoSource();
}
