// Stand-in for the Kickflip live-streaming SDK (camera capture and HLS upload), which can't be had
// here: broadcasts are simulated in-process.
package io.kickflip.sdk.av;

import android.hardware.Camera;

/** The camera that feeds the broadcast: which device is used, its flash, and the filter. */
public class CameraEncoder {

    private int currentCamera;
    private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
    private int filter;
    private boolean open = true;

    CameraEncoder() {
    }

    /** Returns the id of the camera in use, as Camera.open takes it. */
    public int getCurrentCamera() {
        return currentCamera;
    }

    /** Moves to the next camera, with the flash off; stays when there is only one. */
    public void requestOtherCamera() {
        int count = Camera.getNumberOfCameras();
        if (count > 1) {
            currentCamera = (currentCamera + 1) % count;
            flashMode = Camera.Parameters.FLASH_MODE_OFF;
        }
    }

    /** Switches the flash between off and torch. */
    public void toggleFlashMode() {
        flashMode = Camera.Parameters.FLASH_MODE_TORCH.equals(flashMode)
                ? Camera.Parameters.FLASH_MODE_OFF : Camera.Parameters.FLASH_MODE_TORCH;
    }

    public String getFlashMode() {
        return flashMode;
    }

    /** Chooses the filter drawn over the frames; the stand-in's frames are blank. */
    void applyFilter(int filter) {
        this.filter = filter;
    }

    /** Opens or closes the camera; a closed camera gives no frames. */
    void setOpen(boolean open) {
        this.open = open;
    }

    boolean isOpen() {
        return open;
    }
}
