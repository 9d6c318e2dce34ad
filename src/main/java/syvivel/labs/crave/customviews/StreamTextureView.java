package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.TextureView;

/**
 * TextureView that video players draw into. StreamPlayer and TrimmerPlayer size and transform it
 * themselves.
 */
public class StreamTextureView extends TextureView {
    private VisibilityListener visibilityListener;

    public StreamTextureView(Context context) {
        super(context);
    }

    public StreamTextureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public StreamTextureView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnVisibilityChangedListener(VisibilityListener listener) {
        visibilityListener = listener;
    }

    /**
     * Marks the owner of the view. It declares no callback: StreamPlayer, its only implementer,
     * follows the surface through TextureView.SurfaceTextureListener instead.
     */
    public interface VisibilityListener {
    }
}
