/*
 * Subclasses implement only onTextUpdated; the before and during hooks do nothing, and
 * afterTextChanged passes the edited text as a String.
 */
package syvivel.labs.crave.util;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * TextWatcher that reports only the new text, once per change.
 */
public abstract class SimpleTextWatcher implements TextWatcher
{
	public abstract void onTextUpdated(String text);

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
	}

	@Override
	public void afterTextChanged(Editable s)
	{
		// The String is a copy, so later edits to the Editable don't change it.
		onTextUpdated(s.toString());
	}
}
