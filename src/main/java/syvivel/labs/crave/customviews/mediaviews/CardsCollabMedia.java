/*
 * Image card for an open collaboration. It reuses CardsImageMedia's loading and sizing but
 * inflates a layout that adds a hex overlay and a collaborator counter. The overlay appears when
 * an image loads successfully, and taps on the counter go to an optional CollabsCounterListener.
 */
package syvivel.labs.crave.customviews.mediaviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.jaygame.jaygame.R;

public class CardsCollabMedia extends CardsImageMedia {
    private View hexOverlay;
    private TextView collabsCountView;
    private CollabsCounterListener collabsCounterListener;

    public CardsCollabMedia(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardsCollabMedia(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardsCollabMedia(Context context) {
        super(context);
    }

    @Override
    protected View createLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // This layout must also hold every ID that CardsImageMedia.bindViews looks up, since
        // super.bindViews runs against it.
        View layoutView = inflater.inflate(R.layout.post_colab_cards, null);
        return layoutView;
    }

    @Override
    protected void bindViews() {
        super.bindViews();

        hexOverlay = getLayout().findViewById(R.id.hex_overlay);
        collabsCountView = (TextView) getLayout().findViewById(R.id.colabsCount);
    }

    @Override
    protected void onContentLoaded() {
        // This is called from CardsImageMedia.onSuccess. This class never hides the overlay again.
        hexOverlay.setVisibility(View.VISIBLE);
    }

    public void setCount(int count) {
        // Each positive count installs a click handler that reads collabsCounterListener at tap
        // time, so the listener can be set before or after this call. Zero hides the counter but
        // keeps its space.
        if (count > 0) {
            String numPattern = getResources().getString(R.string.number_of_collaborators);
            collabsCountView.setText(String.format(numPattern, count));
            collabsCountView.setVisibility(View.VISIBLE);
            collabsCountView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (collabsCounterListener != null) {
                        collabsCounterListener.onCollabsCounterClick();
                    }
                }
            });
        } else {
            collabsCountView.setVisibility(View.INVISIBLE);
        }
    }

    public void setOnCollabsCounterClickListener(CollabsCounterListener listener) {
        collabsCounterListener = listener;
    }

    public interface CollabsCounterListener {
        void onCollabsCounterClick();
    }
}
