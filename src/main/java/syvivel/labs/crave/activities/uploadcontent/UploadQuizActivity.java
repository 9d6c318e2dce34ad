/*
 * Reuses the poll screen for a quiz, swapping in its own layout, error messages, default answers
 * and upload service. Each answer has a type image whose Boolean tag marks it as true or false.
 * The tags start as true and false and are always swapped together, so exactly one answer is
 * marked true. The upload receives 1 or 2 for the answer marked true.
 */
package syvivel.labs.crave.activities.uploadcontent;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jaygame.jaygame.R;

import java.io.File;

import syvivel.labs.crave.services.UploadQuizService;

public class UploadQuizActivity extends UploadPollActivity {

    private ImageView answer1TypeImage;
    private ImageView answer2TypeImage;

    public static Intent newIntent2(Context context) {
        return new Intent(context, UploadQuizActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate inflates the quiz layout through getLayoutId and installs the watchers
        // that copy answer text onto the buttons, so the default texts set below also appear on
        // the buttons.
        super.onCreate(savedInstanceState);

        // type selector
        answer1TypeImage = (ImageView) findViewById(R.id.pollAnswer1Type);
        // The tags, not the drawables, hold the state. Answer 1 starts as the true one.
        answer1TypeImage.setTag(Boolean.TRUE);
        answer1TypeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnswerTypes();
            }
        });

        answer2TypeImage = (ImageView) findViewById(R.id.pollAnswer2Type);
        answer2TypeImage.setTag(Boolean.FALSE);
        answer2TypeImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleAnswerTypes();
            }
        });

        answer1EditText.setHint(getResources().getString(R.string.upload_quiz_answer1_hint));
        answer2EditText.setHint(getResources().getString(R.string.upload_quiz_answer2_hint));
        answer1EditText.setText(getResources().getString(R.string.default_answer_1_quiz));
        answer2EditText.setText(getResources().getString(R.string.default_answer_2_quiz));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_upload_quiz;
    }

    @Override
    protected Intent buildUploadIntent(File fileLeft,
                                       File fileRight,
                                       String question,
                                       String answer1,
                                       String answer2,
                                       boolean notify,
                                       boolean premium) {
        // Passes 1 when answer 1 is tagged true, otherwise 2.
        return UploadQuizService.buildIntent(UploadQuizActivity.this,
                fileLeft,
                fileRight,
                question,
                answer1,
                answer2,
                (Boolean) answer1TypeImage.getTag() ? 1 : 2,
                notificationEditText.getText().toString(),
                notify,
                premium
        );
    }

    /**
     * Swaps the two tags and then redraws both images from the new values. For example, tags true
     * and false become false and true.
     */
    private void toggleAnswerTypes() {
        boolean answer1Selected = (Boolean) answer1TypeImage.getTag();
        boolean answer2Selected = (Boolean) answer2TypeImage.getTag();

        // reverse results.
        answer1TypeImage.setTag(answer2Selected);
        answer2TypeImage.setTag(answer1Selected);

        answer1Selected = (Boolean) answer1TypeImage.getTag();
        int answer1Resource = answer1Selected ? R.drawable.upload_content_quiz_true_selector : R.drawable.upload_content_quiz_false_selector;
        answer1TypeImage.setImageResource(answer1Resource);

        answer2Selected = (Boolean) answer2TypeImage.getTag();
        int answer2Resource = answer2Selected ? R.drawable.upload_content_quiz_true_selector : R.drawable.upload_content_quiz_false_selector;
        answer2TypeImage.setImageResource(answer2Resource);
    }

    @Override
    protected void showImageError() {
        // Same flow as the poll version, with quiz wording. validateInput calls these overrides in
        // place of the poll messages.
        String error = getString(R.string.upload_quiz_error_image);
        showError(error);
    }

    @Override
    protected void showQuestionError() {
        String error = getString(R.string.upload_quiz_error_question);
        showError(error);
    }

    @Override
    protected void showOptionError() {
        String error = getString(R.string.upload_quiz_error_option);
        showError(error);
    }
}
