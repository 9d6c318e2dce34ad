package syvivel.labs.crave.callbacks2;

/**
 * Reports rank changes, and each user's score and rank when added or removed.
 */
public interface ScoreCallback {
    void onScoreChanged(int rank);
    void onScoreAdded(String userId, double score, int rank);
    void onScoreRemoved(String userId, double score, int rank);
}
