/*
 * Shows the collaborations for one content item by placing a CollaborationsFragment, built from
 * the contentId extra, in the frame layout. The back button closes the screen.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.fragments.CollaborationsFragment;

public class VideoCollaborationsActivity extends CraveStreamActivity {

    /**
     * The extra key must match the one read in onCreate; a missing extra passes null to the
     * fragment.
     */
    public static Intent createIntent(Context context, String contentId) {
        Intent intent = new Intent(context, VideoCollaborationsActivity.class);
        intent.putExtra("contentId", contentId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyStatusBarColor();
        setContentView(R.layout.activity_video_collaborations);
        String entityId = getIntent().getStringExtra("contentId");
        getSupportFragmentManager().beginTransaction().replace(R.id.frameLayout,
                CollaborationsFragment.newInstance(entityId)).commit();

        ImageView backButton = (ImageView) findViewById(R.id.btnBack);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
