/*
 * Settings screen with a back button that closes it and a manage-accounts row that opens
 * ManageAccountsActivity.
 */
package syvivel.labs.crave.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.jaygame.jaygame.R;

import syvivel.labs.crave.activities.uploadcontent.ManageAccountsActivity;

public class SettingsActivity extends CraveBaseActivity {

	public static Intent createIntent(Context from) {
		return new Intent(from, SettingsActivity.class);
	}

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_settings);
		ImageView backBtn = (ImageView) findViewById(R.id.btnBack);
		backBtn.setOnClickListener(new View.OnClickListener() {
			@Override public void onClick(View view) {
				finish();
			}
		});

		LinearLayout manageAccountLayout = (LinearLayout) findViewById(R.id.manageAccountsLayout);
		manageAccountLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Passes null as the second argument to ManageAccountsActivity.newIntent, and the
				// settings screen stays open underneath.
				startActivity(ManageAccountsActivity.newIntent(SettingsActivity.this, null));
			}
		});

	}

	@Override protected String getScreenName() {
		return "SettingsActivity";
	}

}
