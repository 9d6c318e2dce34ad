/*
 * Extends the poll card for quizzes. After the parent builds the view, it recolours the question
 * area, sets the middle text to "?", stores the correct option and blocks answer changes. The
 * selection colours and the mini-layout covers then show whether the chosen option equals the
 * correct one, rather than only which side was chosen.
 */
package syvivel.labs.crave.fragments.media;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.entities.media.QuizContent;

/**
 * Poll fragment variant for quizzes, colouring the chosen option as correct or wrong.
 */
public class QuizFragment extends PollFragment {

    /**
     * Compared with selection to decide between the correct and wrong colours.
     */
    private int correctOption;

    /**
     * Uses the same argument key as PollFragment.newInstance.
     */
    public static QuizFragment newQuizInstance(String feedText) {
        QuizFragment qFragment = new QuizFragment();

        Bundle args = new Bundle();
        args.putString("ContentId", feedText);

        qFragment.setArguments(args);
        return qFragment;
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The parent binds questionLayout and orText, so the calls below must follow it.
        View view =  super.createContentView(inflater, container);
        questionLayout.setBackgroundColor(ContextCompat.getColor(getActivity(),R.color.quiz_question));
        orText.setText("?");
        orText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        QuizContent quizContent = (QuizContent) mediaInfo;
        setCorrectAnswer(quizContent.getCorrectAnswer());
        // With changes blocked, a tap after a vote shows the answer-again dialog, and the vote is
        // not sent again.
        setAnswerChangeable(false);
        return view;

    }


    /**
     * Only the chosen side is coloured correct or wrong, and the other side gets the neutral quiz
     * colour. For example, correctOption 2 with selection 1 makes the left cover wrong-selected.
     */
    @Override
    protected void updateCoverColors(boolean isOn) {
        if (isOn) {

            boolean option = (selection == correctOption);

            leftCover.setVisibility(View.VISIBLE);
            rightCover.setVisibility(View.VISIBLE);
            switch (selection) {
                case 1:
                    if (option) {
                        leftCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.quiz_correct_selected));
                        rightCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.quiz_not_selected));
                    } else {
                        leftCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.quiz_wrong_selected));
                        rightCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.quiz_not_selected));
                    }
                    break;
                case 2:
                    if (option) {
                        leftCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.quiz_not_selected));
                        rightCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.quiz_correct_selected));
                    } else {
                        leftCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.quiz_not_selected));
                        rightCover.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.quiz_wrong_selected));
                    }
                    break;
            }
        } else {
            leftCover.setVisibility(View.GONE);
            rightCover.setVisibility(View.GONE);
        }
    }

    public void setCorrectAnswer(int correct) {
        correctOption = correct;
    }

    /**
     * The parent first applies the poll colours and stores the selection; the quiz colours below
     * then replace them. With correctOption 1, selection 1 gets the correct colours and true icon,
     * selection 2 the wrong colours and false icon, and 0 the neutral colours with the unchosen
     * icon.
     */
    @Override
    public void applySelection(int selection) {
        super.applySelection(selection);
        this.selection = selection;
        boolean option = (selection == correctOption);

        switch (selection) {
            case 1:
                if (option) {
                    applyColors(R.color.quiz_correct_selected, R.color.quiz_not_selected,
                            R.color.quiz_correct_selected_chart, R.color.quiz_not_selected_chart, R.drawable.upload_quiz_q_mark_true_icon);
                } else {
                    applyColors(R.color.quiz_wrong_selected, R.color.quiz_not_selected,
                            R.color.quiz_wrong_selected_chart, R.color.quiz_not_selected_chart, R.drawable.upload_quiz_q_mark_false_icon);
                }
                break;
            case 2:
                if (option) {
                    applyColors(R.color.quiz_not_selected, R.color.quiz_correct_selected,
                            R.color.quiz_not_selected_chart, R.color.quiz_correct_selected_chart, R.drawable.upload_quiz_q_mark_true_icon);
                } else {
                    applyColors(R.color.quiz_not_selected, R.color.quiz_wrong_selected,
                            R.color.quiz_not_selected_chart, R.color.quiz_wrong_selected_chart, R.drawable.upload_quiz_q_mark_false_icon);
                }
                break;
            default:
                applyColors(R.color.quiz_not_selected, R.color.quiz_not_selected,
                        R.color.quiz_not_selected_chart, R.color.quiz_not_selected_chart, R.drawable.upload_poll_unchosen_or_icon);
        }
    }
}
