/*
 * Supplies a two-tab search pager whose fragments are swapped as a set. showContentAndUsers
 * installs the search pages and showTrendingPages installs the discovery pages; each clears the
 * list and notifies the pager. Until one of them is called, the pager has no pages. Titles are
 * fixed by position, content first and users second, which matches the order in which both methods
 * add fragments.
 */
package syvivel.labs.crave.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.fragments.BaseFragment;
import syvivel.labs.crave.fragments.ContentDiscoveryFragment;
import syvivel.labs.crave.fragments.SearchFragment;
import syvivel.labs.crave.fragments.UserDiscoveryFragment;
import syvivel.labs.crave.fragments.UsersSearchFragment;

public class SearchPagerAdapter extends FragmentStatePagerAdapter {
	private Context context;
	private List<BaseFragment> fragments;

	public SearchPagerAdapter(Context context, FragmentManager fm) {
		super(fm);
		this.context = context;
		fragments = new ArrayList<BaseFragment>();
	}

	@Override
	public CharSequence getPageTitle(int position) {
		String title = "";
		// Positions other than 0 and 1 get an empty title.
		switch (position) {
			case 0:
				title = context.getString(R.string.search_title_content);
				break;
			case 1:
				title = context.getString(R.string.search_title_users);
				break;
			default:
				break;
		}
		return title;
	}

	/**
	 * Left empty, so state saved for earlier fragments is not reapplied, and pages come only from
	 * the current list.
	 */
	@Override
	public void restoreState(Parcelable state, ClassLoader loader) {
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	public void showContentAndUsers() {
		// Clearing first keeps the list at exactly two pages, however often these methods are
		// called.
		fragments.clear();

		fragments.add(SearchFragment.newInstance());
		fragments.add(UsersSearchFragment.newInstance());

		notifyDataSetChanged();
	}

	public void showTrendingPages() {
		fragments.clear();

		fragments.add(ContentDiscoveryFragment.newInstance());
		fragments.add(UserDiscoveryFragment.newInstance());

		notifyDataSetChanged();
	}

	/*
	 * Returning POSITION_NONE makes the pager recreate every page on notifyDataSetChanged, since
	 * showContentAndUsers and showTrendingPages replace the whole list of fragments.
	 */
	@Override
	public int getItemPosition(Object arg0) {
		return POSITION_NONE;
	}
}
