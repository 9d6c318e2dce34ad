/*
 * Hosts a SearchPagerFragment opened at the page and tab given in the intent extras, falling back
 * to page 3 and tab 0 when they are absent.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.fragments.SearchPagerFragment;

public class SearchActivity extends CraveStreamActivity {

	public static Intent createIntent(Context from, int page, int tab) {
		Intent intent = new Intent(from, SearchActivity.class);
		intent.putExtra("page", page);
		intent.putExtra("tab", tab);
		return intent;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);

		int page = getIntent().getIntExtra("page", 3);
		int tab = getIntent().getIntExtra("tab", 0);

		// replace leaves a single pager in the frame, even when the activity is recreated and
		// onCreate runs again.
		getSupportFragmentManager()
				.beginTransaction()
				.replace(R.id.frameLayout, SearchPagerFragment.newInstance(page, tab))
				.commit();

	}
}
