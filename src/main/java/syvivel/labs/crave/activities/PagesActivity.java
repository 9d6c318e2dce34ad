/*
 * Shows a titled list of legal or support pages, chosen by the PageType passed in the intent; each
 * row opens its link either in a web view or as a mail intent. createIntent stores the type under
 * "key", and onCreate builds the rows from ServerConfiguration URLs and hands them to a private
 * adapter.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.entities.PageItem;
import syvivel.labs.crave.entities.ServerConfiguration;
import syvivel.labs.crave.util.DimensionUtils;

public class PagesActivity extends CraveBaseActivity {

	public enum PageType { LEGAL, SUPPORT }

	public static Intent createIntent(CraveBaseActivity from, PageType pageType) {
		Intent intent = new Intent(from, PagesActivity.class);
		intent.putExtra("key", pageType);
		return intent;
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pages);

		// Without the type extra there is nothing to show, so the screen closes at once.
		if (!getIntent().hasExtra("key")) {
			finish();
			return;
		}

		((ImageView) findViewById(R.id.btnCancel)).setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View v) {
				finish();
			}
		});

		PageType type = (PageType) getIntent().getSerializableExtra("key");
		Resources res = getResources();
		List<PageItem> list = new ArrayList<>();
		ServerConfiguration cfg = ServerConfiguration.getInstance();
		// LEGAL lists two web pages; SUPPORT lists two web pages plus one mail row of type 2.
		switch (type) {
			case LEGAL:
				list.add(new PageItem(1, res.getString(R.string.page_terms_of_use), cfg.getUploadUrl()));
				list.add(new PageItem(1, res.getString(R.string.page_privacy_policy), cfg.getCdnUrl()));
				populateList(res.getString(R.string.page_title_legal), list);
				break;
			case SUPPORT:
				list.add(new PageItem(1, res.getString(R.string.page_faq), cfg.getBaseUrl()));
				list.add(new PageItem(1, res.getString(R.string.page_rules), cfg.getShareUrl()));
				list.add(new PageItem(2, res.getString(R.string.page_email_support), cfg.getWebsiteUrl()));
				populateList(res.getString(R.string.page_title_support), list);
				break;
			default:
				finish();
				return;
		}
	}

	private void populateList(String title, List<PageItem> list) {
		((TextView) findViewById(R.id.txtTitle)).setText(title);
		PageListAdapter adapter = new PageListAdapter(this, list);
		((ListView) findViewById(R.id.pagesList)).setAdapter(adapter);
	}

	@Override protected String getScreenName() {
		return "PagesActivity";
	}

	/**
	 * Keeps its own list and gives the ArrayAdapter superclass no items, so getCount is overridden
	 * to report the size of that list.
	 */
	private class PageListAdapter extends ArrayAdapter<PageItem> {
		List<PageItem> pages;
		LayoutInflater inflater;

		public PageListAdapter(Context context, List<PageItem> pages) {
			super(context, 0);
			this.pages = pages;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			// A recycled row is reused when one is supplied; a new one is inflated only when
			// convertView is null.
			if(convertView == null) {
				convertView = inflater.inflate(R.layout.page_row, null);
			}

			final PageItem item = pages.get(position);
			TextView title = (TextView) convertView.findViewById(R.id.pageTitle);
			title.setText(item.getTitle());
			title.setOnClickListener(new View.OnClickListener() {
				@Override public void onClick(View view) {
					// Rows whose link is null or empty do nothing on tap.
					if (item.getLink() == null || "".equals(item.getLink())) {
						return;
					}
					// 1 opens the link in a web view, 2 opens a mail intent
					switch (item.getType()) {
						case 1:
							startActivity(WebViewActivity.createIntent(PagesActivity.this, item.getLink()));
							break;
						case 2:
							startActivity(DimensionUtils.createMailIntent(item.getLink()));
						default:
							break;
					}
				}
			});

			return convertView;
		}

		@Override
		public int getCount() {
			return pages.size();
		}

	}

}
