package syvivel.labs.crave.customviews.mediaviews;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.customviews.PollChartView;
import syvivel.labs.crave.presenter.ImageLoader;

/**
 * Poll card: a question, one or two images and two answer buttons. Once the user has voted, bars
 * and percentages over the images show how the votes split; the voters line opens the list of
 * voters. Options are numbered 1 (left) and 2 (right), 0 meaning no vote.
 */
public class CardsPollMedia extends BaseCardsMedia {
    private TextView questionText;
    private ImageView singleImage;
    private ImageView leftImage;
    private ImageView rightImage;
    private PollChartView leftChart;
    private PollChartView rightChart;
    private TextView leftPercentText;
    private TextView rightPercentText;
    private Button leftButton;
    private Button rightButton;
    private TextView votersText;
    private View progressView;
    private ImageLoader imageLoader;

    private OnPollAnsweredListener answeredListener;
    private OnPollUserListClickedListener userListListener;
    private boolean votingInProgress;
    protected boolean votingEnabled = true;
    /**
     * The user's vote: 0 none, 1 left, 2 right.
     */
    protected int selection;
    private int leftVoters;
    private int rightVoters;

    public CardsPollMedia(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CardsPollMedia(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardsPollMedia(Context context) {
        super(context);
    }

    @Override
    protected View createLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        View layoutView = inflater.inflate(R.layout.post_poll_cards, null);
        return layoutView;
    }

    @Override
    protected void bindViews() {
        questionText = (TextView) getLayout().findViewById(R.id.pollQuestion);
        singleImage = (ImageView) getLayout().findViewById(R.id.pollSingleImage);
        leftImage = (ImageView) getLayout().findViewById(R.id.pollLeftImage);
        rightImage = (ImageView) getLayout().findViewById(R.id.pollRightImage);
        leftChart = (PollChartView) getLayout().findViewById(R.id.pollLeftChart);
        rightChart = (PollChartView) getLayout().findViewById(R.id.pollRightChart);
        leftPercentText = (TextView) getLayout().findViewById(R.id.pollLeftPercent);
        rightPercentText = (TextView) getLayout().findViewById(R.id.pollRightPercent);
        leftButton = (Button) getLayout().findViewById(R.id.pollLeftButton);
        rightButton = (Button) getLayout().findViewById(R.id.pollRightButton);
        votersText = (TextView) getLayout().findViewById(R.id.pollVoters);
        progressView = getLayout().findViewById(R.id.pollProgress);

        imageLoader = new ImageLoader(getContext());
        imageLoader.setPlaceholder(R.drawable.general_cards_camera_placeholder);
        imageLoader.setCenterCrop(true);
        imageLoader.setFit(true);

        // The bars report each step of their animation and the labels follow.
        leftChart.setOnChartUpadteListener(new PollChartView.OnChartUpdateListener() {
            @Override
            public void onChartUpdate(int percent) {
                leftPercentText.setText(percent + "%");
            }
        });
        rightChart.setOnChartUpadteListener(new PollChartView.OnChartUpdateListener() {
            @Override
            public void onChartUpdate(int percent) {
                rightPercentText.setText(percent + "%");
            }
        });

        leftButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(1);
            }
        });
        rightButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                answer(2);
            }
        });
        votersText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (userListListener != null) {
                    userListListener.onUserListClicked();
                }
            }
        });

        applySelection(0);
    }

    /**
     * A tap counts while voting is enabled and no vote is being sent, and only for an option
     * other than the current vote.
     */
    private void answer(int option) {
        if (votingEnabled && !votingInProgress && option != selection && answeredListener != null) {
            answeredListener.onAnswered(option);
        }
    }

    public void setQuestion(String question) {
        questionText.setText(question);
    }

    public void setOptions(String leftOption, String rightOption) {
        leftButton.setText(leftOption);
        rightButton.setText(rightOption);
    }

    public void setImages(String leftUrl, String rightUrl) {
        singleImage.setVisibility(GONE);
        loadImage(leftImage, leftUrl);
        loadImage(rightImage, rightUrl);
    }

    public void setSingleImage(String url) {
        leftImage.setVisibility(GONE);
        rightImage.setVisibility(GONE);
        loadImage(singleImage, url);
    }

    private void loadImage(ImageView imageView, String url) {
        imageView.setVisibility(VISIBLE);
        imageLoader.loadUrl(url, imageView);
    }

    /**
     * 0 for no vote, 1 or 2 for the chosen option; the buttons take the matching colours.
     */
    public void setUserVote(int vote) {
        applySelection(vote);
    }

    /**
     * While a vote is being sent the buttons ignore taps and a progress wheel shows.
     */
    public void setVotingInProgress(boolean inProgress) {
        votingInProgress = inProgress;
        progressView.setVisibility(inProgress ? VISIBLE : GONE);
    }

    /**
     * Shows the result views: the bars, percentages and the voters line.
     */
    public void showResults() {
        leftChart.setVisibility(VISIBLE);
        rightChart.setVisibility(VISIBLE);
        leftPercentText.setVisibility(VISIBLE);
        rightPercentText.setVisibility(VISIBLE);
        votersText.setVisibility(VISIBLE);
    }

    public void setVotes(int left, int right) {
        setVotes(left, right, true);
    }

    /**
     * Updates the voters line. The split is drawn only after the user has voted, and the counts
     * are kept only when it is, so the first counts after the vote always draw it; bars take their
     * height from the chart's measured size, so before layout they stay empty.
     */
    public void setVotes(int left, int right, boolean animate) {
        int total = left + right;
        votersText.setText(String.format(getResources().getString(R.string.card_poll_votes), total));

        if (selection == 0 || total == 0) {
            leftVoters = 0;
            rightVoters = 0;
            leftChart.reset();
            rightChart.reset();
            leftPercentText.setText("");
            rightPercentText.setText("");
            return;
        }

        leftVoters = left;
        rightVoters = right;
        // Each side is rounded on its own, e.g. 1 and 7 votes give 13% and 88%.
        leftChart.setPercent(Math.round(left * 100f / total), animate);
        rightChart.setPercent(Math.round(right * 100f / total), animate);
    }

    public int getLeftVoters() {
        return leftVoters;
    }

    public int getRightVoters() {
        return rightVoters;
    }

    public void setArtistVotePoll(boolean voted) {
        if (postIndicatorLayout == null) {
            return;
        }
        if (voted) {
            postIndicatorLayout.addVotedIndicator();
        } else {
            postIndicatorLayout.removeVotedIndicator();
        }
    }

    public void setArtistVoteQuiz(boolean voted) {
        if (postIndicatorLayout == null) {
            return;
        }
        if (voted) {
            postIndicatorLayout.addVotedQuizIndicator();
        } else {
            postIndicatorLayout.removeVotedIndicator();
        }
    }

    public void setOnPollAnsweredListener(OnPollAnsweredListener listener) {
        answeredListener = listener;
    }

    public void setOnPollUserListClickedListener(OnPollUserListClickedListener listener) {
        userListListener = listener;
    }

    /**
     * Colours the buttons and bars for the given vote. Quizzes colour by correctness instead.
     */
    protected void applySelection(int vote) {
        selection = vote;
        switch (vote) {
            case 1:
                applyColors(R.color.poll_selected, R.color.poll_not_selected,
                        R.color.poll_selected_chart, R.color.poll_not_selected_chart);
                break;
            case 2:
                applyColors(R.color.poll_not_selected, R.color.poll_selected,
                        R.color.poll_not_selected_chart, R.color.poll_selected_chart);
                break;
            default:
                applyColors(R.color.poll_not_selected, R.color.poll_not_selected,
                        R.color.poll_not_selected_chart, R.color.poll_not_selected_chart);
        }
    }

    protected void applyColors(int leftButtonColor, int rightButtonColor, int leftChartColor, int rightChartColor) {
        leftButton.setBackgroundColor(ContextCompat.getColor(getContext(), leftButtonColor));
        rightButton.setBackgroundColor(ContextCompat.getColor(getContext(), rightButtonColor));
        leftChart.setColor(ContextCompat.getColor(getContext(), leftChartColor));
        rightChart.setColor(ContextCompat.getColor(getContext(), rightChartColor));
    }

    public interface OnPollAnsweredListener {
        void onAnswered(int answer);
    }

    public interface OnPollUserListClickedListener {
        void onUserListClicked();
    }
}
