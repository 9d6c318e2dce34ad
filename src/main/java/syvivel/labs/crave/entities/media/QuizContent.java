package syvivel.labs.crave.entities.media;

import org.json.JSONObject;

/**
 * Media of a "quiz" post: a poll whose correct answer (1 or 2) is known.
 */
public class QuizContent extends ChatEvent {

	private int correctAnswer;

	public QuizContent(JSONObject json) {
		super(json);
		correctAnswer = json.optInt("correct_answer");
	}

	public int getCorrectAnswer() {
		return correctAnswer;
	}
}
