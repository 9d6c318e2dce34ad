/*
 * Serves a caller-supplied list of StreamFragment instances to a pager and reads each page's title
 * from its fragment.
 */
package syvivel.labs.crave.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.List;

import syvivel.labs.crave.fragments.StreamFragment;

public class TitledFragmentPagerAdapter extends FragmentStatePagerAdapter {

	List<StreamFragment> fragments;

	public TitledFragmentPagerAdapter(FragmentManager fm, List<StreamFragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public CharSequence getPageTitle(int position) {
		return fragments.get(position).getTitle();
	}

	/**
	 * These three accessors forward to the fragment at the given position: getPageKind returns
	 * getIconOn, getPageOrder returns getIconOff and getPageLevel returns getStreamId.
	 */
	public int getPageKind(int position) {
		return fragments.get(position).getIconOn();
	}

	public int getPageOrder(int position) {
		return fragments.get(position).getIconOff();
	}

	public int getPageLevel(int position) {
		return fragments.get(position).getStreamId();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
