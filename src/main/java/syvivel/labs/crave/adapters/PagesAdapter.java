/*
 * Pager adapter that shows a fixed list of IapDetailsFragment instances, one per page, in list
 * order.
 */
package syvivel.labs.crave.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

import syvivel.labs.crave.fragments.IapDetailsFragment;

public class PagesAdapter extends FragmentPagerAdapter {
	private List<IapDetailsFragment> fragments;

	public PagesAdapter(FragmentManager fm, List<IapDetailsFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		// Returns the stored instance as it is, so every page is one of the fragments passed in.
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
