/*
 * Hosts a search box over a tabbed pager whose pages come from SearchPagerAdapter. The adapter is
 * switched between trending pages, when the box is cleared, and content-and-users pages, while the
 * box has focus. Typing is debounced through a Handler and the query goes to the page fragment at
 * the current item; changing tabs with text in the box repeats the search on the new page.
 * currentPage, kept by a pager listener, lets focus changes and the clear button return to the tab
 * the user was on.
 */
package syvivel.labs.crave.fragments;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.astuetz.PagerSlidingTabStrip;
import com.jaygame.jaygame.R;

import syvivel.labs.crave.activities.MainActivity;
import syvivel.labs.crave.adapters.SearchPagerAdapter;
import syvivel.labs.crave.util.DimensionUtils;

public class SearchPagerFragment extends BaseFragment {
	private SearchPagerAdapter pagerAdapter;
	private PagerSlidingTabStrip tabs;
	private Context context;
	private View rootView;
	private EditText searchEdit;
	private ImageView clearButton;
	private Typeface regularTypeface;
	private Typeface boldTypeface;
	private int currentPage;

	private Handler handler;

	private ViewPager pager;

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.fragment_searchpager, null);

		rootView.requestFocus();

		context = rootView.getContext();
		pager = (ViewPager) rootView.findViewById(R.id.searchPager);
		pager.setOffscreenPageLimit(0);

		clearButton = (ImageView)rootView.findViewById(R.id.searchClearBtn);
		searchEdit = (EditText)rootView.findViewById(R.id.searchEditText);

		regularTypeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.app_font_regular));
		boldTypeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.app_font_bold));

		handler = new Handler();
		ImageView btnBack = (ImageView)rootView.findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(isAdded() && getActivity() != null) {
					getActivity().finish();
				}
			}
		});

		tabs = (PagerSlidingTabStrip) rootView.findViewById(R.id.tabs);
        tabs.setTextColor(getResources().getColor(R.color.search_pager_indicator_color));

        Typeface typeface = Typeface.createFromAsset(context.getAssets(), context.getString(R.string.app_font_regular));
        DimensionUtils.applyTypeface(tabs, typeface);
		// The tab strip forwards pager events to this listener, which styles the tabs and re-runs
		// the search; the listener added to the pager further down tracks currentPage.
		tabs.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
				highlightTab(tabs,position);
				// An empty box sends nothing, so changing tabs before typing leaves the new page
				// as it was.
				if(searchEdit.getText() != null && !"".equals(searchEdit.getText().toString())) {
					((BaseFragment)pagerAdapter.getItem(position)).onSearch(searchEdit.getText().toString());
				}
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});



		searchEdit.setText("");
		searchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				// Gaining focus switches to content-and-users mode on the remembered page. Losing
				// focus hides the keyboard and brings back the upload button, both only when the
				// host is MainActivity.
				if(hasFocus) {
					showPage(currentPage);
					if(isAdded() && getActivity() instanceof MainActivity) {
						((MainActivity)getActivity()).hideUploadButton();
					}
				} else {
					if(isAdded() && getActivity() instanceof MainActivity) {
						InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
						((MainActivity)getActivity()).showUploadButton();
					}
				}
			}
		});

		clearButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Focus is requested on the root so the edit text can give it up; resetToPage then
				// empties the text, which reaches onTextChanged with length 0 and drops any search
				// still queued.
				rootView.requestFocus();
				resetToPage(currentPage);
			}
		});


		searchEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text schedules nothing and drops a search queued for earlier text.
				if (s.length() > 0) {
					scheduleSearch(s.toString());
				} else {
					handler.removeCallbacksAndMessages(null);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		pagerAdapter = new SearchPagerAdapter(context, getChildFragmentManager());
		pager.setAdapter(pagerAdapter);

		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageSelected(int position) {
                currentPage = position;
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
				
		// newInstance always sets both keys, and getArguments must be non-null here. With page 4
		// and tab 1, showPage(1) runs and then resetToPage(1), so the fragment starts on tab 1 in
		// trending mode with the clear button hidden; any other page value runs only resetToPage.
		if(getArguments().containsKey("page") && getArguments().containsKey("tab")) {
			int pageToOpen = getArguments().getInt("page");
			int tab = getArguments().getInt("tab");
			switch(pageToOpen){
				case 4:
					showPage(tab);
					break;
			}
			resetToPage(tab);
		}


		// setViewPager builds the tab views from the pager's adapter, so it has to follow
		// setAdapter.
		tabs.setViewPager(pager);
		
		return rootView;
	}

	@Override
	protected void loadContent() {

	}

	/**
	 * The adapter switches to trending mode before setCurrentItem, so the page index applies to
	 * the trending page set.
	 */
	private void resetToPage(int page) {
		searchEdit.setText("");
		pagerAdapter.showTrendingPages();

		clearButton.setVisibility(View.GONE);
		pager.setCurrentItem(page);
		highlightTab(tabs, page);
	}

	private void showPage(int page) {
		pagerAdapter.showContentAndUsers();

		clearButton.setVisibility(View.VISIBLE);
		pager.setCurrentItem(page);
		highlightTab(tabs, page);
	}

	// debounces typing: only the last query within a second is searched
	private void scheduleSearch(final String query) {
		handler.removeCallbacksAndMessages(null);
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				runSearch(query);
			}
		}, 1000);
	}

	private void runSearch(String query) {

		// With no child views the query is dropped, not queued. Trimming happens after the
		// debounce, so typing "cats " and "cats" schedules twice but searches the same text.
		if(pager.getChildCount() > 0) {
			((BaseFragment) pagerAdapter.getItem(pager.getCurrentItem())).onSearch(query.trim());
		}

	}


	private void highlightTab(PagerSlidingTabStrip tabs, int pos) {
		// The strip's first child holds one view per tab; each is cast to TextView, the one at pos
		// gets the bold face and every other the regular one. With no tab views yet nothing
		// changes.
		View view = tabs.getChildAt(0);
		if (view != null && view instanceof ViewGroup) {
			int count = ((ViewGroup) view).getChildCount();

			for (int i = 0; i < count; i++) {
				if (i == pos) {
					((TextView) ((ViewGroup) view).getChildAt(i)).setTypeface(boldTypeface);
				} else {
					((TextView) ((ViewGroup) view).getChildAt(i)).setTypeface(regularTypeface);
				}
			}
		}
	}
	/**
	 * 4 is the only page value onCreateView treats specially; tab is the pager index to open.
	 */
	public static SearchPagerFragment newInstance(int pageToOpen, int tab) {
		SearchPagerFragment fragment = new SearchPagerFragment();

		Bundle bundle = new Bundle();
		bundle.putInt("page",  pageToOpen);
		bundle.putInt("tab",  tab);
		fragment.setArguments(bundle);
		
		return fragment;
	}

	@Override
	protected String getLogsTag() {
		return "SearchPagerFragment";
	}
}
