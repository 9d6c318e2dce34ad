package syvivel.labs.crave.colab;

import syvivel.labs.crave.entities.users.Artist;

/**
 * A slot filled with a local video (type 3). from and to are the part kept, in seconds; they
 * start as the whole clip. A locked item is the collaboration owner's part and can't be changed.
 */
public class ColabVideoItem extends ColabItem {
    private String filePath;
    private double videoLength;
    private double from;
    private double to;
    private double minLength;
    private boolean locked;
    private boolean trimming;
    private Artist owner;

    public ColabVideoItem(String filePath, double videoLength) {
        this.filePath = filePath;
        this.videoLength = videoLength;
        this.to = videoLength;
    }

    @Override
    public int getType() {
        return 3;
    }

    public String getFilePath() {
        return filePath;
    }

    public String getVideoUrl() {
        return filePath;
    }

    public double getVideoLength() {
        return videoLength;
    }

    /**
     * The kept part may be as long as the whole clip.
     */
    public double getMaxLength() {
        return videoLength;
    }

    public double getMaxRange() {
        return videoLength;
    }

    public double getMinLength() {
        return minLength;
    }

    public void setMinLength(double minLength) {
        this.minLength = minLength;
    }

    public double getFrom() {
        return from;
    }

    public void setFrom(double from) {
        this.from = from;
    }

    public double getTo() {
        return to;
    }

    public void setTo(double to) {
        this.to = to;
    }

    public double getTrimStart() {
        return from;
    }

    public double getTrimEnd() {
        return to;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isTrimming() {
        return trimming;
    }

    public void setTrimming(boolean trimming) {
        this.trimming = trimming;
    }

    public void setOwner(Artist owner) {
        this.owner = owner;
    }

    /**
     * Null when the item has no owner.
     */
    public String getOwnerImageUrl() {
        return owner != null ? owner.getImageUrl() : null;
    }
}
