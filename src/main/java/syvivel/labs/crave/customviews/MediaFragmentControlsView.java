/*
 * Video controls that inflate their own layout in place of the base one and add a fullscreen
 * button whose taps go to a FullscreenListener.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaygame.jaygame.R;

public class MediaFragmentControlsView extends VideoControlsView {

    private ImageView fullscreenButton;
    private FullscreenListener listener;

    public MediaFragmentControlsView(Context context) {
        super(context);
    }

    public MediaFragmentControlsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MediaFragmentControlsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View inflateControls(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.media_fragment_controls_layout, parent, false);
    }

    @Override
    protected void initViews() {
        // The base setup runs first; then the fullscreen button is looked up in the inflated
        // layout.
        super.initViews();
        fullscreenButton = (ImageView) findViewById(R.id.fullscreenBtn);
        fullscreenButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null){
                    listener.onFullscreenClick();
                }
            }
        });
    }

    public interface FullscreenListener{
        void onFullscreenClick();
    }

    /**
     * Stores the listener notified by fullscreen button taps; with null, taps do nothing.
     */
    public void setOnChatButtonClickedListener(FullscreenListener listener){
        this.listener = listener;
    }

    public void setFullscreenVisible(boolean visible){
        // The button is null until initViews has run, so earlier calls are ignored.
        if(fullscreenButton != null){
            fullscreenButton.setVisibility(visible ? VISIBLE : GONE);
        }
    }

}
