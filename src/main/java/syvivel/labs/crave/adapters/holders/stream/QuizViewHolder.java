package syvivel.labs.crave.adapters.holders.stream;

import android.view.View;

import syvivel.labs.crave.customviews.mediaviews.CardsQuizMedia;

/**
 * Card of a "quiz" post.
 */
public class QuizViewHolder extends CardViewHolder {
    public QuizViewHolder(View itemView) {
        super(itemView, new CardsQuizMedia(itemView.getContext()));
    }
}
