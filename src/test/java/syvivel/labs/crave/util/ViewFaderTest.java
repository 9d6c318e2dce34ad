/*
 * Fades one View out and then back in with the animators from ViewFader.fade. The main looper is
 * advanced so each animation runs to its end, and the test checks that fading out leaves the view
 * GONE at alpha 0 and fading in leaves it VISIBLE at alpha 1.
 */
package syvivel.labs.crave.util;

import static org.junit.Assert.assertEquals;

import android.animation.ValueAnimator;
import android.app.Application;
import android.view.View;


import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ViewFaderTest {

    @Test
    public void fadeOutEndsGoneAndFadeInEndsVisible() {
        View view = new View(RuntimeEnvironment.getApplication());

        ValueAnimator out = ViewFader.fade(view, false);
        out.start();
        // Moves Robolectric's main-looper clock forward 600 ms and runs the frames in that span.
        // The fade must end within that time for the checks to hold.
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, view.getVisibility());
        assertEquals(0f, view.getAlpha(), 0.001f);

        ValueAnimator in = ViewFader.fade(view, true);
        in.start();
        ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(View.VISIBLE, view.getVisibility());
        assertEquals(1f, view.getAlpha(), 0.001f);
    }
}
