/*
 * Serves a caller-supplied list of MediaFragment instances to the pager by position. The list is
 * held by reference, so changes to it show up in getCount and getItem.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.fragments.media.MediaFragment;

public class FragmentListPagerAdapter extends FragmentStatePagerAdapter {
	private Context context;
	private List<MediaFragment> fragments = new ArrayList<MediaFragment>();

	public FragmentListPagerAdapter(Context context, FragmentManager fm, List<MediaFragment> fragments) {
		super(fm);
		this.context = context;
		this.fragments = fragments;
	}

	/**
	 * Per the List contract, a position outside the list throws IndexOutOfBoundsException.
	 */
	public MediaFragment getFragment(int position) {
		return fragments.get(position);
	}

	@Override
	public Fragment getItem(int position) {
		return getFragment(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}
}
