/*
 * Base for content-creating screens. It applies the status bar color after the parent's onCreate
 * and reports a fixed screen name. Its post-create and destroy overrides only delegate to the
 * parent class.
 */
package syvivel.labs.crave.activities.uploadcontent;

import android.os.Bundle;

import syvivel.labs.crave.activities.CraveBaseActivity;

/**
 * Basic parent class for the content creating Activities
 */
public class UploadActivity extends CraveBaseActivity {

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarColor();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected String getScreenName() {
        return "UploadActivity";
    }
}
