package syvivel.labs.crave.customviews.mediaviews;

import android.content.Context;
import android.util.AttributeSet;

import com.jaygame.jaygame.R;

/**
 * Poll card for a quiz: one answer only, and the chosen option is coloured as correct or wrong
 * once the correct answer is known.
 */
public class CardsQuizMedia extends CardsPollMedia {
    /**
     * 1 or 2; 0 until setCorrectAnswer.
     */
    private int correctAnswer;

    public CardsQuizMedia(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardsQuizMedia(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardsQuizMedia(Context context) {
        super(context);
    }

    public void setVotingEnabled(boolean enabled) {
        votingEnabled = enabled;
    }

    /**
     * Recolours the current vote for the new answer.
     */
    public void setCorrectAnswer(int correct) {
        correctAnswer = correct;
        applySelection(selection);
    }

    /**
     * Only the chosen side is coloured, as correct or wrong; the other stays not selected.
     */
    @Override
    protected void applySelection(int vote) {
        selection = vote;
        boolean correct = vote == correctAnswer;
        int chosen = correct ? R.color.quiz_correct_selected : R.color.quiz_wrong_selected;
        int chosenChart = correct ? R.color.quiz_correct_selected_chart : R.color.quiz_wrong_selected_chart;

        switch (correctAnswer == 0 ? 0 : vote) {
            case 1:
                applyColors(chosen, R.color.quiz_not_selected, chosenChart, R.color.quiz_not_selected_chart);
                break;
            case 2:
                applyColors(R.color.quiz_not_selected, chosen, R.color.quiz_not_selected_chart, chosenChart);
                break;
            default:
                applyColors(R.color.quiz_not_selected, R.color.quiz_not_selected,
                        R.color.quiz_not_selected_chart, R.color.quiz_not_selected_chart);
        }
    }
}
