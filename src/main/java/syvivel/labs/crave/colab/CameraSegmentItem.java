package syvivel.labs.crave.colab;

/**
 * A slot waiting for a video to be recorded or picked (type 2). Posting needs none left.
 */
public class CameraSegmentItem extends ColabItem {
    @Override
    public int getType() {
        return 2;
    }
}
