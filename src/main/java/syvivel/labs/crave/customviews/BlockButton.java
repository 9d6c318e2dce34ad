/*
 * A tappable block/unblock label for one User that asks its owner to change the block state rather
 * than changing it itself. bind stores the user and styles the button from its blocked flag. A tap
 * on an unblocked user reports onBlock at once. A tap on a blocked user first asks for
 * confirmation and reports onUnblock only on yes. The listener or caller then calls setBlocked to
 * flip the flag and restyle the button.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.jaygame.jaygame.R;

import syvivel.labs.crave.AppAttrs;
import syvivel.labs.crave.entities.User;

public class BlockButton extends RelativeLayout implements View.OnClickListener {

	public interface BlockingStateListener {
		public void onBlock(BlockButton button, User user);
		public void onUnblock(BlockButton button, User user);
	}
	
	private User blockable;
	private TextView label;
	private BlockingStateListener stateListener;
	/**
	 * Set only by the two-argument constructor, before init reads it. The one-argument constructor
	 * leaves it null, so the text size attribute is skipped.
	 */
	private AttributeSet attrs;
    private Typeface font;

	public BlockButton(Context context) {
		super(context);
		init();
	}

	public BlockButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.attrs = attrs;
		init();
	}
    @Override
    public void onClick(View v) {
        // Taps before bind do nothing.
        if (blockable != null) {
            if (blockable.isBlocked()) {

                MaterialDialog.Builder builder = new MaterialDialog.Builder(getContext());
                //Set message
                String message = getResources().getString(R.string.unblock_message);
                // Replaces every literal %s with the name instead of formatting, so any other
                // format tokens in the string stay as written.
                String messageChecked = message.replace("%s", blockable.getName());
                builder.content(messageChecked);
                //Set text for buttons
                builder.positiveText(R.string.menu_yes);
                builder.negativeText(R.string.menu_no);

                builder.callback(new MaterialDialog.ButtonCallback() {
                    @Override
                    public void onPositive(MaterialDialog dialog) {
                        super.onPositive(dialog);
                        notifyUnblock(blockable);
                    }
                });
                builder.show();
            } else {
                notifyBlock(blockable);
            }
        }
    }

	
	public void setOnBlockingStateChangedListener(BlockingStateListener listener) {
		this.stateListener = listener;
	}
	
	public void bind(User blockable) {
		this.blockable = blockable;
		
		if (this.blockable.isBlocked()) {
			showUnblockState();
		} else {
			showBlockState();
		}
	}
	
	public void setBlocked(boolean blocked) {
		// Requires bind to have run, since blockable is dereferenced. The listener is not notified
		// here.
		this.blockable.setBlocked(blocked);
		
		bind(blockable);
	}
	
	private void init() {
        // The bold font is loaded from assets once per button, from the path named by the
        // app_font_bold string.
        font = Typeface.createFromAsset(getContext().getAssets(), getContext().getResources().getString(R.string.app_font_bold));
		LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(CENTER_IN_PARENT);
		
		label = new TextView(getContext());
		label.setLayoutParams(lp);
        label.setTypeface(font);
		
		this.setOnClickListener(this);
		this.addView(label);


		// Read follow button style attributes
		if (!isInEditMode() && attrs != null) {
			final TypedArray styledAttrs = getContext().obtainStyledAttributes(attrs, AppAttrs.Styleables.FollowButton);
			// Reads index 0 of the FollowButton styleable, defaulting to 12sp in pixels, e.g. 24px
			// at a scaled density of 2. getDimension already returns pixels, which is why
			// COMPLEX_UNIT_PX is used below.
			float ts = styledAttrs.getDimension(0, TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics()));
			// Set button text size
			if (ts > 0) {
				try {
					label.setTextSize(TypedValue.COMPLEX_UNIT_PX, ts);
				} catch (RuntimeException re) {
					Log.e("CustomEditText", "Unable to set font size: ", re);
				}
			}
			// The TypedArray must be recycled after use.
			styledAttrs.recycle();
		}
	}

	
	private void showBlockState() {
		setBackground(getContext().getResources().getDrawable(R.drawable.bg_block_btn));
		label.setText(getContext().getResources().getString(R.string.block_button_block_text));
		label.setTextColor(getContext().getResources().getColor(R.color.white));
	}

	
	private void showUnblockState() {
		setBackground(getContext().getResources().getDrawable(R.drawable.bg_unblock_btn));
		label.setText(getContext().getResources().getString(R.string.block_button_unblock_text));
		label.setTextColor(getContext().getResources().getColor(R.color.white));
	}

	
	private void notifyBlock(User block) {
		if (stateListener != null) {
			stateListener.onBlock(this, block);
		}
	}
	
	private void notifyUnblock(User block) {
		if (stateListener != null) {
			stateListener.onUnblock(this, block);
		}
	}
}
