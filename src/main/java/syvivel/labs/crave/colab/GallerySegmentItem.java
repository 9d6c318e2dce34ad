package syvivel.labs.crave.colab;

/**
 * A slot left for a fan to fill (type 1).
 */
public class GallerySegmentItem extends ColabItem {
    @Override
    public int getType() {
        return 1;
    }
}
