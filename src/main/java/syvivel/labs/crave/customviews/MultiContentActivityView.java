/*
 * Activity row that previews one or more content images: a single entry shows one large image,
 * otherwise up to six grid slots are filled. Each shown image sends its matching id to the item
 * listener when tapped.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.jaygame.jaygame.R;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MultiContentActivityView extends ActivityItemView {
    /**
     * Filled in setup in slot order img1 to img6, so an index here matches the same index in the
     * preview and id lists.
     */
    private List<ImageView> gridImages = new ArrayList<>();
    private ImageView singleImage;
    private RelativeLayout imagesContainer;

    public MultiContentActivityView(Context context) {
        super(context);
        setup();
    }

    /**
     * Makes the view visible, loads the preview with a camera placeholder and rebinds the click to
     * this id; contentClickListener must be set before a tap.
     */
    private void loadImage(ImageView imageView, String imagePreview, final String id) {
        imageView.setVisibility(View.VISIBLE);
        Picasso.with(getContext()).load(imagePreview).centerCrop().fit().noFade()
                .placeholder(R.drawable.activity_tab_camera_placeholder).into(imageView);

        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                contentClickListener.onItemClick(id);
            }
        });
    }

    /**
     * ids needs an entry for every preview index used. An empty list takes the grid branch and
     * leaves all six slots hidden, and previews past the sixth are ignored.
     */
    public void bindImages(List<String> contentPreviews, List<String> ids) {
        if (contentPreviews.size() == 1) {
            imagesContainer.setVisibility(View.GONE);
            singleImage.setVisibility(View.VISIBLE);

            loadImage(singleImage, contentPreviews.get(0), ids.get(0));
        } else {
            imagesContainer.setVisibility(View.VISIBLE);
            singleImage.setVisibility(View.GONE);

            for (int i = 0; i < gridImages.size(); i++) {
                // Every slot is hidden first so images from an earlier bind do not linger when
                // this item has fewer; with three previews, slots 4 to 6 stay GONE.
                gridImages.get(i).setVisibility(View.GONE);
                // A null or empty preview leaves its slot hidden, so previews [a, "", c] show
                // slots 1 and 3 only.
                if (contentPreviews.size() - 1 >= i && (contentPreviews.get(i) != null && !"".equals(contentPreviews.get(i)))) {
                    loadImage(gridImages.get(i), contentPreviews.get(i), ids.get(i));
                }
            }
        }
    }

    @Override
    protected void setup() {
        super.setup();

        View mainLayout = LayoutInflater.from(getContext()).inflate(R.layout.row_activity_multicontent, null);
        gridImages.add((ImageView) mainLayout.findViewById(R.id.img1));
        gridImages.add((ImageView) mainLayout.findViewById(R.id.img2));
        gridImages.add((ImageView) mainLayout.findViewById(R.id.img3));
        gridImages.add((ImageView) mainLayout.findViewById(R.id.img4));
        gridImages.add((ImageView) mainLayout.findViewById(R.id.img5));
        gridImages.add((ImageView) mainLayout.findViewById(R.id.img6));
        singleImage = (ImageView) mainLayout.findViewById(R.id.imgSingleContent);
        imagesContainer = (RelativeLayout) mainLayout.findViewById(R.id.imagesContainer);
        userImage = (UserImage) mainLayout.findViewById(R.id.imgThumbnail);
        headerText = (LinkableTextView) mainLayout.findViewById(R.id.txtText);

        addView(mainLayout);
    }
}
