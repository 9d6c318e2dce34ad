package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * EditText that reports when the back key closes the soft keyboard.
 */
public class CustomEditText extends EditText {
    private KeyboardHiddenListener keyboardHiddenListener;

    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnKeyboardHiddenListener(KeyboardHiddenListener listener) {
        keyboardHiddenListener = listener;
    }

    /**
     * Back while the keyboard is up reaches this view before the IME closes. A listener that
     * returns true consumes it, so the keyboard stays open.
     */
    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                && keyboardHiddenListener != null) {
            if (keyboardHiddenListener.onHidden()) {
                return true;
            }
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface KeyboardHiddenListener {
        /**
         * @return true to keep the keyboard open
         */
        boolean onHidden();
    }
}
