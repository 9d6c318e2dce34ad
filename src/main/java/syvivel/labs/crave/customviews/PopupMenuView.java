/*
 * Image view that opens a popup menu when tapped, with the menu content rebuilt by the subclass on
 * each show. The popup object is created once in setupPopup from the screen size measured at
 * construction, and show picks one of two anchor modes from the view's position on screen before
 * notifying the MenuListener.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.jaygame.jaygame.R;

public abstract class PopupMenuView extends ImageView {
    private com.f.a.a_2 popupMenu;
    /**
     * Measured once in setupPopup; later size changes such as rotation are not picked up.
     */
    private int screenWidth;
    private int screenHeight;

    private MenuListener menuListener;

    public PopupMenuView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPopup();
    }

    public PopupMenuView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPopup();
    }

    public PopupMenuView(Context context) {
        super(context);
        setupPopup();
    }

    public void setMenuViewListener(MenuListener listener) {
        menuListener = listener;
    }

    /**
     * Runs from every constructor and sets this view's click listener, so a later
     * setOnClickListener call replaces the popup behaviour.
     */
    private void setupPopup() {
        WindowManager window = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
        Display display = window.getDefaultDisplay();
        Point point = new Point();
        display.getSize(point);
        this.screenWidth = point.x;
        this.screenHeight = point.y;

        popupMenu = new com.f.a.a_2(getContext(), screenWidth);

        popupMenu.a(R.drawable.general_pop_up_triangle);
        popupMenu.b(R.drawable.general_pop_up_triangle_bottom);
        popupMenu.a(com.f.a.a_2.a_3.AUTO_OFFSET);

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                show();
            }
        });
    }

    /**
     * createMenuContent runs on every show, so the menu reflects the subclass's state at the time
     * of the tap.
     */
    private void setMenuContent() {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        popupMenu.setContentView(createMenuContent(layoutInflater));
    }

    abstract protected View createMenuContent(LayoutInflater layoutInflater);

    protected void show() {
        setMenuContent();
        int[] coordinates = new int[2];
        this.getLocationOnScreen(coordinates);

        int limit = screenHeight / 4;
        // Distance from the view's top edge to the screen bottom; on a 1920-pixel-tall screen the
        // limit is 480, and a view at y 1500 gives 420, so mode 1 is used.
        int startY = screenHeight - coordinates[1];

        // Anchor mode depends on whether the view lies in the bottom quarter of the screen
        if (startY <= limit) {
            popupMenu.a(this, 1);
        } else {
            popupMenu.a(this, 2);
        }

        if(menuListener != null)
            menuListener.onMenuShown();
    }

    protected com.f.a.a_2 getPopupMenu() {
        return popupMenu;
    }

    /**
     * Helper for subclasses: inflates one post_menu_item row without a parent and fills in its
     * text and icon.
     */
    protected View createMenuItem(LayoutInflater layoutInflater, String title, int imageResource) {
        View menuItem = layoutInflater.inflate(R.layout.post_menu_item, null);
        TextView titleTextView = (TextView) menuItem.findViewById(R.id.text);
        titleTextView.setText(title);
        ImageView imageView = (ImageView) menuItem.findViewById(R.id.icon);
        imageView.setImageResource(imageResource);

        return menuItem;
    }

    public interface MenuListener {
        void onMenuShown();
        void onMenuDismissed();
    }
}
