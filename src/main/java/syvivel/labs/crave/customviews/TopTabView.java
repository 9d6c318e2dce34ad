/*
 * A tab view that inflates an icon, left and right counter badges and a new-messages indicator
 * into itself. A stored BadgeSide decides which of the two badges the counter methods show, hide
 * or label, so that side should be chosen before those calls. The indicator is toggled
 * independently of the badges.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaygame.jaygame.R;

public class TopTabView extends LinearLayout {

    public enum BadgeSide {
        LEFT,
        RIGHT
    }

    /**
     * Defaults to RIGHT, so the right badge is used unless setCounterBadgeType chooses LEFT.
     */
    private BadgeSide badgeSide = BadgeSide.RIGHT;
    private ImageView icon;
    private TextView leftBadge, rightBadge, newMessagesIndicator;

    public TopTabView(Context context) {
        super(context);
        initViews();
    }

    public TopTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TopTabView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    private void initViews(){
        // Inflated directly into this layout, so each findViewById below searches the new
        // children.
        inflate(getContext(), R.layout.view_top_tab, this);
        icon = (ImageView) findViewById(R.id.view_top_tab_image);
        leftBadge = (TextView) findViewById(R.id.view_top_tab_chat_count_left);
        rightBadge = (TextView) findViewById(R.id.view_top_tab_chat_count_right);
        newMessagesIndicator = (TextView) findViewById(R.id.view_top_tab_new_messages_indicator);
    }

    public void setImageResource(int resId){
        icon.setImageResource(resId);
    }

    public void setImageDrawable(Drawable drawable){icon.setImageDrawable(drawable);}

    public ImageView getImageView(){
        return icon;
    }

    public void setCounterBadgeType(BadgeSide side){
        // Only changes which badge later calls affect; a badge already shown on the other side
        // keeps its visibility and text.
        this.badgeSide = side;
    }

    /**
     * Routes to the badge on the current side only.
     */
    public void setCounterVisible(boolean visible){
        if (visible){
            showBadge();
        }else{
            hideBadge();
        }
    }

    public void setNewMessagesVisible(boolean visible){
        if (visible){
            newMessagesIndicator.setVisibility(VISIBLE);
        }else{
            newMessagesIndicator.setVisibility(GONE);
        }
    }

    //privately handled visibility
    private void showBadge(){
        switch(badgeSide){
            case LEFT:
                leftBadge.setVisibility(VISIBLE);
                break;
            case RIGHT:
                rightBadge.setVisibility(VISIBLE);
                break;
        }
    }

    private void hideBadge(){
        switch(badgeSide){
            case LEFT:
                leftBadge.setVisibility(GONE);
                break;
            case RIGHT:
                rightBadge.setVisibility(GONE);
                break;
        }
    }

    /**
     * The text goes only to the badge on the current side, whatever its visibility.
     */
    public void setCounterBadgeText(String value){
        switch(badgeSide){
            case LEFT:
                leftBadge.setText(value);
                break;
            case RIGHT:
                rightBadge.setText(value);
                break;
        }
    }
}
