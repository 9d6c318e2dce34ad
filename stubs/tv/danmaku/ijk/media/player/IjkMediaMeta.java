// Stand-in for ijkplayer (a native FFmpeg-based player that can't load here): a player that keeps
// the state of playback and reports it, without decoding anything.
package tv.danmaku.ijk.media.player;

/** The streams of a data source. */
public class IjkMediaMeta {

    public IjkStreamMeta mVideoStream;

    /** One stream of a data source. */
    public static class IjkStreamMeta {

        public int mWidth;
        public int mHeight;

        /** Returns the frame size as "width x height", or "N/A" when it is not known. */
        public String getResolutionInline() {
            if (mWidth <= 0 || mHeight <= 0) {
                return "N/A";
            }
            return mWidth + " x " + mHeight;
        }
    }
}
