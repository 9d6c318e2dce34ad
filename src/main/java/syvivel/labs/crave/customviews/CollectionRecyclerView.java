/*
 * A horizontal RecyclerView that snaps by one item per fling and keeps its own current position.
 * fling centres either the last or the first visible item, depending on the fling direction. It
 * then steps currentPos within the adapter's bounds and reports it to a PositionChangedListener.
 * Added decorations are mirrored in a local list, and the main entity id is only stored for
 * callers.
 */
package syvivel.labs.crave.customviews;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import syvivel.labs.crave.adapters.ItemSpacingDecoration;
import syvivel.labs.crave.util.DimensionUtils;

public class CollectionRecyclerView extends RecyclerView {

    private List<ItemDecoration> decorations;
    private int currentPos;
    private String mainEntityId;
    private CollectionRecyclerView.PositionChangedListener positionListener;

    public CollectionRecyclerView(Context context) {
        super(context);
        initDecorations();
    }

    public CollectionRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initDecorations();
    }

    public CollectionRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initDecorations();
    }

    private void initDecorations() {
        // Every constructor adds this spacing decoration, passing -8dp converted to pixels.
        ItemSpacingDecoration itemDecoration = new ItemSpacingDecoration(DimensionUtils.dpToPx(getContext(), -8));
        addItemDecoration(itemDecoration);
    }

    @Override
    public boolean fling(int velocityX, int velocityY) {
        // Requires a LinearLayoutManager. With no visible item the positions are NO_POSITION,
        // both views are null and the default fling is used.
        LinearLayoutManager manager = (LinearLayoutManager)getLayoutManager();
        int lastItemPos = manager.findLastVisibleItemPosition();
        int firstItemPos = manager.findFirstVisibleItemPosition();
        View firstView = manager.findViewByPosition(firstItemPos);
        View lastView = manager.findViewByPosition(lastItemPos);
        if (firstView == null || lastView == null) {
            return super.fling(velocityX, velocityY);
        }
        // widthMiddle is the left offset that would centre lastView, and pos2Middle is the right
        // edge a centred firstView would have. For example, a width of 1000 and items 800 wide
        // give widthMiddle 100 and pos2Middle 900.
        int widthMiddle = (getWidth() - lastView.getWidth()) / 2;
        int pos2Middle = ((getWidth() - firstView.getWidth()) / 2) + firstView.getWidth();
        int leftDis2Item = lastView.getLeft();
        int rightDis2Item = firstView.getRight();

        // Continuing the example, a lastView left of 600 gives a 500px scroll, and a firstView
        // right of 400 also gives 500px. Either scroll ends with that item centred.
        int needScroll2Left = leftDis2Item - widthMiddle;// 整体左移的距离
        int needScroll2Right = pos2Middle - rightDis2Item;// 整体右移的距离
        boolean result = false;
        // Any positive velocity moves forward, and zero or negative goes back. currentPos moves by
        // one however strong the fling is, and it is clamped to 0..itemCount-1. It changes only
        // here and through setCurrentPos, not from the actual scroll offset.
        if (velocityX > 0) {// 跳到新页面
            smoothScrollBy(needScroll2Left, 0);
            // getAdapter() must be non-null at this point.
            if (currentPos + 1 <= getAdapter().getItemCount() - 1) {
                currentPos = currentPos + 1;
            }
            result = true;
        } else {// 滚回上一页面
            smoothScrollBy(-needScroll2Right, 0);
            currentPos=currentPos-1;
            if (currentPos < 0) {
                currentPos = 0;
            }
            result = true;
        }
        notifyPositionChanged();

        // Returning true reports the fling as handled after the snap, so RecyclerView's own fling
        // is not run.
        return result;
    }

    private void notifyPositionChanged() {
        Log.d("test1", "updatePosition: " + currentPos);
        if (positionListener != null) {
            positionListener.onPositionChanged(currentPos);
        }
    }

    @Override
    public void addItemDecoration(ItemDecoration decor) {
        super.addItemDecoration(decor);
        // The list is created on first add, and initDecorations adds one decoration from every
        // constructor.
        if (decorations == null) {
            decorations = new ArrayList<>();
        }
        decorations.add(decor);
    }

    @Override
    public void removeItemDecoration(ItemDecoration decor) {
        super.removeItemDecoration(decor);
        if (decorations.contains(decor)) {
            decorations.remove(decor);
        }
    }

    public String getMainEntityId() {
        return mainEntityId;
    }

    public int getCurrentPos() {
        return currentPos;
    }

    public void setCurrentPos(int currentPos) {
        this.currentPos = currentPos;
    }

    public void setMainEntityId(String mainEntityId) {
        this.mainEntityId = mainEntityId;
    }

    public void setOnPositionChangedListener(CollectionRecyclerView.PositionChangedListener positionListener) {
        this.positionListener = positionListener;
    }

    public interface PositionChangedListener {
        void onPositionChanged(int newPosition);
    }
}
