package syvivel.labs.crave;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.robolectric.shadows.ShadowLooper;

/**
 * Waits for the app's requests: their answers arrive on the main looper, so it runs that looper,
 * its clock moving on with the time waited, until the condition holds.
 */
public final class Wait {

    private Wait() {
    }

    /**
     * @return whether the condition held within about five seconds
     */
    public static boolean until(BooleanSupplier condition) {
        return until(5000, condition);
    }

    public static boolean until(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        ShadowLooper.idleMainLooper();
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
        }
        return true;
    }
}
