// Stand-in for ijkplayer (a native FFmpeg-based player that can't load here): a player that keeps
// the state of playback and reports it, without decoding anything.
package tv.danmaku.ijk.media.player;

/** What the player found in its data source. */
public class MediaInfo {

    public IjkMediaMeta mMeta;
}
