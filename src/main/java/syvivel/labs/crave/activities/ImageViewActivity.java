/*
 * Shows one image full screen by putting an image fragment into the layout's container.
 * createIntent builds the launch intent with the image URL. onCreate reads that URL, plus an
 * optional "entitiy_id" extra that switches to the two-argument fragment factory. The fragment's
 * close listener ends the activity.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.fragments.ImageViewFragment;

/**
 * Activity used for displaying single image
 */

public class ImageViewActivity extends CraveBaseActivity {

    /**
     * Returns null when the context is null or the URL is empty, so callers must check the result
     * before starting it.
     */
    public static Intent createIntent(Context context, String imageUrl){

        Intent intent = null;
        if (null != context && !TextUtils.isEmpty(imageUrl)){

            intent = new Intent(context, ImageViewActivity.class);
            intent.putExtra("image_url", imageUrl);
        }

        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_imageview);

        String stringExtra = null;
        // createIntent never writes this key, so only intents built elsewhere reach the
        // two-argument factory below.
        if (getIntent().hasExtra("entitiy_id")) {
            stringExtra = getIntent().getStringExtra("entitiy_id");
        }
        String imageUrl = getIntent().getStringExtra("image_url");

        ImageViewFragment imageFragment;
        if(stringExtra != null) {
            imageFragment = ImageViewFragment.newInstance(stringExtra, imageUrl);
        } else {
            imageFragment = ImageViewFragment.newInstance(imageUrl);
        }

        // If the fragment factory returns null, the screen closes at once instead of showing an
        // empty container.
        if (null == imageFragment){
            finish();
        }
        else {

            imageFragment.setCloseListener(new ImageViewFragment.CloseListener() {
                @Override
                public void onClose() {
                    finish();
                }
            });

            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, imageFragment)
                    .commit();
        }

    }

    @Override
    protected String getScreenName() {
        return ImageViewActivity.class.getSimpleName();
    }

}
