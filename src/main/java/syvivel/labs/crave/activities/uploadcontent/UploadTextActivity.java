package syvivel.labs.crave.activities.uploadcontent;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;
import com.rey.material.widget.CheckBox;

import syvivel.labs.crave.CraveApplication;
import syvivel.labs.crave.services.UploadTextService;

/**
 * Activity to create and upload a text post
 */
public class UploadTextActivity extends UploadActivity {

	/**
	 * Returns the intent to start the activity
	 *
	 * @param context Base context
	 * @return Intent to start the activity
	 */
	public static Intent newIntent(Context context) {
		return new Intent(context, UploadTextActivity.class);
	}

	private EditText postEditText;
	private TextView postButton;
	private EditText notificationEditText;
	private View selectedColorView;
	private TextView selectedFontView;
	private CheckBox premiumCheckBox;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload_text);

		premiumCheckBox = (CheckBox)findViewById(R.id.premiumCheckBox);

		// Setup field to type the post
		postEditText = (EditText) findViewById(R.id.editTextPost);
		postEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			// Centre the text while it has up to three non-empty lines and left-align it from the
			// fourth. split drops trailing empty strings, so "a\nb\nc\n" counts 3 and "a\nb\nc\nd"
			// counts 4. Text made only of newlines counts 0 and stays centred.
			@Override
			public void afterTextChanged(Editable s) {
				// align left once there are more than 3 lines
				if (s.toString().split("\n").length > 3) {
					postEditText.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
				} else {
					postEditText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
				}
			}
		});

		// Color and font pickers
		setupColorPicker();
		setupFontPicker();

		postButton = (TextView) findViewById(R.id.btnPost);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty text does nothing. Whitespace-only text is still posted.
				if (postEditText.getText().toString().length() > 0) {
					// Despite its name, this method disables the button and uploads.
					onNoUnconsumedProducts();
				}
			}
		});

		// Close activity
		ImageView backButton = (ImageView) findViewById(R.id.btnBack);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Notification EditText
		notificationEditText = (EditText) findViewById(R.id.notificationEditText);
		if(CraveApplication.canSendNotifications()) {
			notificationEditText.setVisibility(View.VISIBLE);
		} else {
			notificationEditText.setVisibility(View.GONE);
		}

	}

	/**
	 * Disables the upload button and uploads the new post
	 */
	private void onNoUnconsumedProducts() {
		// Disabling the button stops a second tap from starting a second upload service.
		postButton.setAlpha(0.5f);
		postButton.setEnabled(false);
		uploadPost();
	}

	/**
	 * Starts the service to upload the post to the backend
	 */
	private void uploadPost() {
		String size;
		// Both tags are set by setupColorPicker and setupFontPicker, which onCreate calls before
		// the post button gets its listener. colorId is a color resource id and fontSize is the
		// child index in font_line.
		Integer colorId = (Integer) selectedColorView.getTag();
		Integer fontSize = (Integer) selectedFontView.getTag();

		// Font size
		switch (fontSize) {
			// Indexes 0, 1 and 2 map to small, medium and large. Any further child of font_line
			// falls back to "small".
			case 0:
				size = "small";
				break;
			case 1:
				size = "medium";
				break;
			case 2:
				size = "large";
				break;
			default:
				size = "small";
		}

		// Style
		int color = getResources().getColor(colorId);
		// Masking drops the alpha byte and gives "#RRGGBB", so 0xFF1E88E5 becomes "#1E88E5".
		String bcolor = String.format("#%06X", (0xFFFFFF & color));
		// The text color sent is always white, matching what selectColor shows.
		String fcolor = String.format("#%06X", (0xFFFFFF & this.getResources().getColor(R.color.white)));

		// Only master_dark keeps its alpha, and the alpha moves to the end as #RRGGBBAA. For
		// example, 0x80112233 is printed as "#80112233" and sent as "#11223380". "#" plus eight
		// hex digits is nine characters.
		if (R.color.master_dark == colorId) {
			// Background color including alpha
			bcolor = String.format("#%08X", (color & 0xFFFFFFFF));

			// Corrects alpha bytes position
			if (bcolor.length() == 9) {
				String alpha = bcolor.substring(1, 3);
				bcolor = "#" + bcolor.substring(3, bcolor.length()) + alpha;
			}
		}

		// The null check lets the layout omit premiumCheckBox, in which case the post is not
		// premium.
		boolean premiumContent = premiumCheckBox != null && premiumCheckBox.isChecked();
		// Launch the service
		Intent service = UploadTextService.newIntent(this, postEditText.getText().toString(), fcolor, bcolor, size, notificationEditText.getText().toString(), true, premiumContent);
		// When no intent is returned, the activity stays open with the post button still disabled.
		if (service != null) {
			startService(service);

			// Notify upload started
			setResult(RESULT_OK);
			finish();
		}
	}

	/**
	 * Set tags on each view clasified as color chooser and show the selected
	 * colorId
	 */
	private void setupColorPicker() {
		// This order must match the children of color_line: child i gets colorIds[i]. More than
		// six children would index past the array. The first entry is the default selection.
		final int colorIds[] = {
				R.color.master_dark,
				R.color.text_blue,
				R.color.text_red,
				R.color.text_purple,
				R.color.text_orange,
				R.color.text_green,
		};

		ViewGroup line = (ViewGroup) findViewById(R.id.color_line);
		for (int i = 0; i < line.getChildCount(); i++) {
			View v = line.getChildAt(i);

			// Set tag
			v.setTag(colorIds[i]);

			// Set onClick
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectColor(v);
				}
			});
		}

		// The layout must have at least one color child. The first one, master_dark, is selected
		// at start.
		selectColor(line.getChildAt(0));
	}

	/**
	 * Launch when a color is selected on the color picker, handle the custom
	 * selected style updating the background and the font color accordingly to
	 * the selected colorId
	 *
	 * @param selectedColorView View that holds the selected color
	 */
	private void selectColor(View selectedColorView) {
		// Hide previous selection
		if (this.selectedColorView != null) {
			((ViewGroup) this.selectedColorView).getChildAt(0).setVisibility(View.GONE);
		}

		// Show marker on selected color, save reference to the selected view
		this.selectedColorView = selectedColorView;
		((ViewGroup) this.selectedColorView).getChildAt(0).setVisibility(View.VISIBLE);

		// Update post style
		Integer colorId = (Integer) selectedColorView.getTag();
		// Each color child must be a ViewGroup whose first child is the selection marker. The text
		// stays white whatever the background.
		this.postEditText.setHintTextColor(getResources().getColor(R.color.white));
		this.postEditText.setTextColor(getResources().getColor(R.color.white));
		this.postEditText.setBackgroundColor(getResources().getColor(colorId));
	}

	/**
	 * Set tags on each view clasified as font size chooser and select the
	 * first one
	 */
	private void setupFontPicker() {
		// The tag is the child index, which uploadPost maps to a size name.
		ViewGroup line = (ViewGroup) findViewById(R.id.font_line);
		for (int i = 0; i < line.getChildCount(); i++) {
			View v = line.getChildAt(i);

			// Set tag
			v.setTag(i);

			// Set onClick
			v.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Mark previous item
					if (selectedFontView != null) {
						selectedFontView.setTextColor(getResources().getColor(R.color.text_font_unselected));
					}

					// Update selection
					selectedFontView = (TextView) v;
					// getTextSize returns pixels, so the size is copied with COMPLEX_UNIT_PX to
					// keep it unscaled.
					selectedFontView.setTextColor(Color.WHITE);

					// Change the post text size
					postEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedFontView.getTextSize());
				}
			});
		}

		// Set the default value
		selectedFontView = (TextView) line.getChildAt(0);
		// The first child is the default font size. Its tag 0 means "small" in uploadPost.
		postEditText.setTextSize(TypedValue.COMPLEX_UNIT_PX, selectedFontView.getTextSize());
	}
}
