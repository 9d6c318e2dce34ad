/*
 * Holds the views of the suggestions row so the adapter binding it can reach the suggestion list
 * and its more button without looking them up on each bind.
 */
package syvivel.labs.crave.adapters.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.customviews.UsersSuggestionsContainerView;

/**
 * Holder of the user suggestions row (post_cards_user_suggestions_container).
 */
public class SuggestionsViewHolder extends RecyclerView.ViewHolder {
    public UsersSuggestionsContainerView suggestionsView;
    public View moreButton;

    public SuggestionsViewHolder(View itemView) {
        super(itemView);

        // Both views are found once here; an id missing from the inflated layout leaves its field
        // null.
        suggestionsView = (UsersSuggestionsContainerView) itemView.findViewById(R.id.suggestionsView);
        moreButton = itemView.findViewById(R.id.moreButton);
    }
}
