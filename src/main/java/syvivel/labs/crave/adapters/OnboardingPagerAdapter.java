/*
 * Builds three onboarding page fragments up front, each with a title, a description and a page
 * number taken from string resources, and serves them to the pager in that order. setPagesSelected
 * toggles text visibility on every page at once.
 */
package syvivel.labs.crave.adapters;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.fragments.onboarding.OnboardingPageFragment;

public class OnboardingPagerAdapter extends FragmentStatePagerAdapter {
	List<Fragment> pages = new ArrayList<Fragment>();
	Activity activity;

	public OnboardingPagerAdapter(Activity activity, FragmentManager fm) {
		super(fm);
		// Set before the pages are built, because getString reads resources through this activity.
		this.activity = activity;

		pages.add(OnboardingPageFragment.newInstance(getString(R.string.onboarding_page_1_title),
				getString(R.string.onboarding_page_1_description), 1));

		pages.add(OnboardingPageFragment.newInstance(getString(R.string.onboarding_page_2_title),
				getString(R.string.onboarding_page_2_description), 2));

		pages.add(OnboardingPageFragment.newInstance(getString(R.string.onboarding_page_3_title),
				getString(R.string.onboarding_page_3_description), 3));
		}

	@Override
	public Fragment getItem(int position) {
		return pages.get(position);
	}

	@Override
	public int getCount() {
		return pages.size();
	}

	public void setPagesSelected(boolean selected) {
		// The cast holds because the constructor adds only OnboardingPageFragment instances.
		for (int i = 0; i < pages.size(); i++) {
			((OnboardingPageFragment) pages.get(i)).setTextsVisible(selected);
		}
	}

	private String getString(int stringRes) {
		return activity.getResources().getString(stringRes);
	}
}
