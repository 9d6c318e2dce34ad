package syvivel.labs.crave.colab;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One slot of a collaboration as it is played and uploaded: either a video file with the part
 * kept (start and end in seconds) or an empty slot of a given type (11 a fan slot, 12 a slot
 * still waiting for a video), which lasts SLOT_DURATION seconds.
 */
public class VideoColabSegment implements Parcelable {
    static final double SLOT_DURATION = 3;
    private static final int TYPE_VIDEO = 0;

    private int index;
    private int type;
    private String path;
    private double start;
    private double end;
    private boolean trimmed;

    public VideoColabSegment(int index, String path, double start, double end) {
        this.index = index;
        this.type = TYPE_VIDEO;
        this.path = path;
        this.start = start;
        this.end = end;
    }

    private VideoColabSegment(int index, int type) {
        this.index = index;
        this.type = type;
    }

    public static VideoColabSegment ofType(int index, int type) {
        return new VideoColabSegment(index, type);
    }

    public String getPath() {
        return path;
    }

    public String getFilePath() {
        return path;
    }

    /**
     * Replaces the file with its trimmed copy, after which the segment counts as trimmed.
     */
    public void setPath(String path) {
        this.path = path;
        trimmed = true;
    }

    public double getStart() {
        return start;
    }

    public void setStart(double start) {
        this.start = start;
    }

    public double getEnd() {
        return end;
    }

    public void setEnd(double end) {
        this.end = end;
    }

    public boolean isTrimmed() {
        return trimmed;
    }

    /**
     * True for an empty slot, which has no video of its own to upload.
     */
    public boolean isRemoved() {
        return type != TYPE_VIDEO;
    }

    /**
     * Position of the slot in the editor's list.
     */
    int getIndex() {
        return index;
    }

    double getDuration() {
        return isRemoved() ? SLOT_DURATION : end - start;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(index);
        dest.writeInt(type);
        dest.writeString(path);
        dest.writeDouble(start);
        dest.writeDouble(end);
        dest.writeInt(trimmed ? 1 : 0);
    }

    protected VideoColabSegment(Parcel in) {
        index = in.readInt();
        type = in.readInt();
        path = in.readString();
        start = in.readDouble();
        end = in.readDouble();
        trimmed = in.readInt() == 1;
    }

    public static final Parcelable.Creator<VideoColabSegment> CREATOR = new Parcelable.Creator<VideoColabSegment>() {
        @Override
        public VideoColabSegment createFromParcel(Parcel source) {
            return new VideoColabSegment(source);
        }

        @Override
        public VideoColabSegment[] newArray(int size) {
            return new VideoColabSegment[size];
        }
    };
}
