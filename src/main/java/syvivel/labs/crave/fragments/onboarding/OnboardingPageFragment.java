/*
 * One page of the onboarding flow, showing a background picked from its order together with a
 * title and a description. newInstance packs these three values into the arguments, onCreate reads
 * them back, and onCreateView binds them to the inflated views. setTextsVisible lets the caller
 * hide or show the two texts once the views exist.
 */
package syvivel.labs.crave.fragments.onboarding;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.customviews.CustomTextView;

public class OnboardingPageFragment extends Fragment {

    private CustomTextView titleView;
    private CustomTextView descriptionView;
    /**
     * Chooses the background; only 1, 2 and 3 have their own images.
     */
    private int order;
    private String title;
    private String description;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be built through newInstance; without arguments, getArguments()
        // returns null and the next line throws.
        Bundle arguments = getArguments();
        order = arguments.getInt("order");
        title = arguments.getString("title");
        description = arguments.getString("description");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_onboarding, null);
        ImageView imageView = (ImageView) rootView.findViewById(R.id.imgBackground);
        titleView = (CustomTextView) rootView.findViewById(R.id.txtTitle);
        descriptionView = (CustomTextView) rootView.findViewById(R.id.txtDescription);

        imageView.setImageDrawable(loadBackground(order));
        titleView.setText(title);
        descriptionView.setText(description);
        return rootView;
    }

    /**
     * Order 3 gives step03, while 0, 4 or any other value outside 1 to 3 falls back to step01.
     */
    private Drawable loadBackground(int order) {
        Drawable background;
        switch (order) {
            case 1:
                background = getActivity().getResources().getDrawable(R.drawable.onboarding_bg_step01);
                break;
            case 2:
                background = getActivity().getResources().getDrawable(R.drawable.onboarding_bg_step02);
                break;
            case 3:
                background = getActivity().getResources().getDrawable(R.drawable.onboarding_bg_step03);
                break;
            default:
                background = getActivity().getResources().getDrawable(R.drawable.onboarding_bg_step01);
        }
        return background;
    }

    /**
     * The keys here must match the ones onCreate reads back.
     */
    public static OnboardingPageFragment newInstance(String title, String description, int order) {
        OnboardingPageFragment fragment = new OnboardingPageFragment();
        Bundle args = new Bundle();

        args.putString("title", title);
        args.putString("description", description);
        args.putInt("order", order);

        fragment.setArguments(args);
        return fragment;
    }

    public void setTextsVisible(boolean visible) {
        // Does nothing before onCreateView has set the views.
        if (titleView != null && descriptionView != null) {
            if (visible) {
                titleView.setVisibility(View.VISIBLE);
                descriptionView.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE keeps the texts' layout space, so the page does not shift when they
                // return.
                titleView.setVisibility(View.INVISIBLE);
                descriptionView.setVisibility(View.INVISIBLE);
            }
        }
    }
}
