/*
 * Activity row with one optional content image beside the user thumbnail and header, built from
 * the multiuser row layout. bindImage shows and loads the preview with a tap that reports its id,
 * or hides the image when there is none.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.jaygame.jaygame.R;
import com.squareup.picasso.Picasso;

public class SingleImageActivityView extends ActivityItemView {

    private ImageView contentImage;

    public SingleImageActivityView(Context context) {
        super(context);
        setup();
    }

    /**
     * A null or empty preview makes the image GONE; a non-empty one replaces the earlier click
     * handler with one for this id, and the listener must be set before a tap.
     */
    public void bindImage(String imagePreview, final String id) {
        if (imagePreview != null && !"".equals(imagePreview)) {
            contentImage.setVisibility(View.VISIBLE);

            Picasso.with(getContext()).load(imagePreview).centerCrop().fit().noFade()
                    .placeholder(R.drawable.activity_tab_camera_placeholder).into(contentImage);

            contentImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    contentClickListener.onItemClick(id);
                }
            });
        } else {
            contentImage.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setup() {
        super.setup();

        View mainLayout = LayoutInflater.from(getContext()).inflate(R.layout.row_activity_multiuser, null);
        headerText = (LinkableTextView) mainLayout.findViewById(R.id.txtText);
        userImage = (UserImage) mainLayout.findViewById(R.id.imgThumbnail);
        contentImage = (ImageView) mainLayout.findViewById(R.id.imgContent);

        addView(mainLayout);
    }
}
