/*
 * A mutable holder for one thumbnail's time offset in seconds, filled by
 * VideoTrimmerView.updateTimeline.
 */
package syvivel.labs.crave.videotrimmer;

public class TrimmerPosition {

    private double position;

    public double getPosition() {
        return position;
    }

    public void setPosition(double position) {
        this.position = position;
    }
}
