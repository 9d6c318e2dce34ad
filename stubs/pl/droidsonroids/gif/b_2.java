// Stand-in for android-gif-drawable's GIF drawable type, under the shrunken name the code uses (its
// decoder is native and can't load under Robolectric).
package pl.droidsonroids.gif;

import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;

/**
 * A drawable GIF that can be started and stopped. GifDrawable is the one kind there is.
 */
public abstract class b_2 extends Drawable implements Animatable {
    /** Same as isRunning. */
    public abstract boolean isPlaying();
}
