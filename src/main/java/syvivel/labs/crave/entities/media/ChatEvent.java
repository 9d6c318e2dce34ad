package syvivel.labs.crave.entities.media;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Media of a "poll" post: a question with two options, each with an optional image. Votes hold
 * the two counts; the user's vote is 0 before voting, 1 for the first option and 2 for the
 * second.
 */
public class ChatEvent extends EntityThumbnailInfo {

	private String question;
	private String image1;
	private String image2;
	private String option1;
	private String option2;
	private int[] votes = new int[2];
	private int userVote;

	public ChatEvent(JSONObject json) {
		super(json);
		question = json.optString("question");
		image1 = json.optString("image1", null);
		image2 = json.optString("image2", null);
		option1 = json.optString("option1");
		option2 = json.optString("option2");
		JSONArray counts = json.optJSONArray("votes");
		if (counts != null) {
			votes[0] = counts.optInt(0);
			votes[1] = counts.optInt(1);
		}
		userVote = json.optInt("user_vote");
	}

	public String getQuestion() {
		return question;
	}

	public String getImage1() {
		return image1;
	}

	public String getFirstImageUrl() {
		return getImage1();
	}

	public String getImage2() {
		return image2;
	}

	public String getSecondImageUrl() {
		return getImage2();
	}

	public String getOption1() {
		return option1;
	}

	public String getFirstAnswer() {
		return getOption1();
	}

	public String getOption2() {
		return option2;
	}

	public String getSecondAnswer() {
		return getOption2();
	}

	public int[] getVotes() {
		return votes;
	}

	public void setVoters(int[] votes) {
		this.votes = votes;
	}

	public int getUserVote() {
		return userVote;
	}

	public int getSelectedOption() {
		return getUserVote();
	}

	public boolean isAnswered() {
		return userVote != 0;
	}

	public boolean hasVoted() {
		return isAnswered();
	}
}
