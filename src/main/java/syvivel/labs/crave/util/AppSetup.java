package syvivel.labs.crave.util;

import syvivel.labs.crave.CraveApplication;

/**
 * Run by the splash screen before anything else. Marks the app as started, so a screen opened
 * later from a notification can go straight to its target instead of through the splash screen.
 */
public class AppSetup {

    public static void initialize() {
        CraveApplication.isInitialized = true;
    }
}
