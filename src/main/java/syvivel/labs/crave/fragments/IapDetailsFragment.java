/*
 * Shows one details page with an image, a title and a description read from the fragment's
 * arguments in onCreateView. newInstance builds the fragment only when the image resource id is
 * non-zero and both texts are non-empty, and otherwise returns null.
 */
package syvivel.labs.crave.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

public class IapDetailsFragment extends BaseFragment {
    private View headerView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        headerView = inflater.inflate(R.layout.fragment_iap_details, null);
        // These keys must match the ones newInstance writes.
        String title = getArguments().getString("title");
        String description = getArguments().getString("description");
        int imageId = getArguments().getInt("image_res");
        ImageView imageView = (ImageView) headerView.findViewById(R.id.image);
        TextView titleView = (TextView) headerView.findViewById(R.id.title);
        TextView descriptionView = (TextView) headerView.findViewById(R.id.description);
        imageView.setImageResource(imageId);
        titleView.setText(title);
        descriptionView.setText(description);
        return headerView;
    }

    public static IapDetailsFragment newInstance(int imageId, String title, String description) {
        if (imageId != 0 && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(description)) {
            Bundle args = new Bundle();
            args.putInt("image_res", imageId);
            args.putString("title", title);
            args.putString("description", description);

            IapDetailsFragment fragment = new IapDetailsFragment();
            fragment.setArguments(args);

            return fragment;
        }

        return null;
    }

    @Override
    protected String getLogsTag() {
        return "IAPDetailsFragment";
    }
}
