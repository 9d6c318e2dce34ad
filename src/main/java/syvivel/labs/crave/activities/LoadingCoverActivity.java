/*
 * Shows the loading cover layout; it adds nothing else to the base activity.
 */
package syvivel.labs.crave.activities;

import android.os.Bundle;

import com.jaygame.jaygame.R;

public class LoadingCoverActivity extends CraveBaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loading_cover);
    }
}
