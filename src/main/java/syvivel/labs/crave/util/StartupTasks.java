package syvivel.labs.crave.util;

/**
 * Work done once per launch, while the splash screen loads the configuration.
 */
public class StartupTasks {

    public static void run() {
        // A suggestions card put into the feed during the last launch has been shown by now.
        FeedFollowPrefs.countPending();
    }
}
