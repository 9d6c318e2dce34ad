package syvivel.labs.crave.videotrimmer;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Keeps at most maxSize entries; adding one more drops the entry used least recently.
 */
public class FrameCache<K, V> extends LinkedHashMap<K, V> {
    private final int maxSize;

    public FrameCache(int maxSize) {
        super(maxSize, 0.75f, true);
        this.maxSize = maxSize;
    }

    @Override
    protected boolean removeEldestEntry(Map.Entry<K, V> eldest) {
        return size() > maxSize;
    }
}
