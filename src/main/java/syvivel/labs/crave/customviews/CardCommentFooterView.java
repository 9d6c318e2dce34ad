/*
 * Keeps the parent card footer as it is, but inflates the footer from the comment footer layout.
 * That layout must contain the view ids the parent's setupViews looks up; any that are missing
 * leave those fields null.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import com.jaygame.jaygame.R;

public class CardCommentFooterView extends CardFooterView {

    public CardCommentFooterView(Context context) {
        super(context);
    }

    public CardCommentFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CardCommentFooterView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected View createFooterView(LayoutInflater inflater) {
        return inflater.inflate(R.layout.comment_footer_cards, null);
    }


}
