/*
 * Variant of the completed-collaboration card that only swaps in a collection layout. All binding,
 * badges and indicators come from CardsColabCompleteMedia.
 */
package syvivel.labs.crave.customviews.mediaviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jaygame.jaygame.R;

public class CardsColleactionColabCompleteMedia extends CardsColabCompleteMedia {
    public CardsColleactionColabCompleteMedia(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardsColleactionColabCompleteMedia(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardsColleactionColabCompleteMedia(Context context) {
        super(context);
    }

    @Override
    protected View createLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The collection layout must keep every ID that CardsColabCompleteMedia.bindViews looks
        // up, since the parent binds against it unchanged.
        View layoutView = inflater.inflate(R.layout.post_colab_collection_complete_cards, null);
        return layoutView;
    }
}
