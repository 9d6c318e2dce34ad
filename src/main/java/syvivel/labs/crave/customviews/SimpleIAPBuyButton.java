/*
 * Narrows the in-app purchase buy button to one layout, plus a label that callers switch between
 * renew and buy wording through the text view it looks up after the superclass has set up its
 * views.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.jaygame.jaygame.R;

public class SimpleIAPBuyButton extends IAPBuyButton
{
    private TextView buyButton;

    public SimpleIAPBuyButton(Context context)
    {
        super(context);
    }

    public SimpleIAPBuyButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public SimpleIAPBuyButton(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void initViews()
    {
        super.initViews();
        // Runs after super.initViews so that the inherited view is ready to search.
        buyButton = (TextView) view.findViewById(R.id.buyBtn);
    }

    @Override
    protected int getLayoutRes()
    {
        return R.layout.simple_iap_buy_button;
    }

    public void setShowRenewText(boolean showRenew)
    {
        // Does nothing while the label has not been found.
        if (buyButton != null)
        {
            if (showRenew)
            {
                buyButton.setText(getContext().getString(R.string.renew_button));
            }
            else
            {
                buyButton.setText(getContext().getString(R.string.buy_button));
            }
        }
    }
}
