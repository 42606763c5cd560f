/*
 * Lays its children out in equal cells and handles every touch itself. A down on a cell starts a
 * long-press timer; moving beyond the touch slop cancels it, and lifting without a move counts as
 * a tap. When the timer fires, the cell is lifted, follows the finger by translation and is drawn
 * on top. On release it is dropped onto the cell under the finger, and its view is moved within
 * the child list.
 */
package com.zentalin.ilark.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AdapterView;

import app.view.grid.drag.OnRearrangeListener;

/**
 * A grid of its child views (all about the same size, as many columns as fit). A tap reports
 * the item to the OnItemClickListener; a long press picks the item up, and dropping it on
 * another cell moves it there and tells the OnRearrangeListener (old index, new index).
 */
public class ExDraggableGridView extends ViewGroup {

    private AdapterView.OnItemClickListener onItemClickListener;
    private OnRearrangeListener onRearrangeListener;
    private boolean moveEnabled = true;
    /**
     * Set by any moveItem call, including direct calls, and never cleared.
     */
    private boolean reordered = false;

    private int columnCount = 1;
    private int cellWidth;
    private int cellHeight;
    /**
     * Also used as the vertical gap between rows and around the edges.
     */
    private int horizontalGap;

    /**
     * The cell under the finger since the last down, or -1.
     */
    private int touchIndex = -1;
    /**
     * The cell being dragged, or -1; while set it is drawn last and follows the finger.
     */
    private int dragIndex = -1;
    private float downX;
    private float downY;
    /**
     * Set once the finger leaves the touch slop before the drag starts; it blocks both the drag
     * and the tap.
     */
    private boolean moved;
    private final int touchSlop;
    private final Runnable startDrag = new Runnable() {
        @Override
        public void run() {
            // This runs after the long-press timeout, so the finger must still be down on a cell
            // and must not have moved.
            if (touchIndex > -1 && moveEnabled && !moved) {
                dragIndex = touchIndex;
                View child = getChildAt(dragIndex);
                child.setAlpha(0.7f);
                child.setScaleX(1.1f);
                child.setScaleY(1.1f);
                invalidate();
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking the gesture over while an item is
                    // dragged.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
            }
        }
    };

    public ExDraggableGridView(Context context) {
        this(context, null);
    }

    public ExDraggableGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Without this getChildDrawingOrder is not called, and the dragged item could be drawn
        // under later cells.
        setChildrenDrawingOrderEnabled(true);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public void setOnRearrangeListener(OnRearrangeListener listener) {
        this.onRearrangeListener = listener;
    }

    /**
     * Items can no longer be dragged; taps still work.
     */
    public void disableMoveItem() {
        moveEnabled = false;
    }

    /**
     * True once any item was moved.
     */
    public boolean isReoderItem() {
        return reordered;
    }

    @Override
    protected int getChildDrawingOrder(int childCount, int drawingPosition) {
        // the dragged item is drawn last, above the others
        if (dragIndex < 0 || dragIndex >= childCount) {
            return drawingPosition;
        }
        if (drawingPosition == childCount - 1) {
            return dragIndex;
        }
        // Example with 4 children and dragIndex 1: drawing positions 0, 1, 2 and 3 map to children
        // 0, 2, 3 and 1.
        return drawingPosition >= dragIndex ? drawingPosition + 1 : drawingPosition;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        cellWidth = 0;
        cellHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            // Children are measured up to the full width with unbounded height; the largest width
            // and height become the cell size for all of them.
            measureChild(child, MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST),
                    MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            cellWidth = Math.max(cellWidth, child.getMeasuredWidth());
            cellHeight = Math.max(cellHeight, child.getMeasuredHeight());
        }
        int available = width - getPaddingLeft() - getPaddingRight();
        // Example: 1000px available and 300px cells give 3 columns; without children there is 1
        // column and no cell size.
        columnCount = cellWidth > 0 ? Math.max(1, available / cellWidth) : 1;
        // The leftover width is shared out as equal gaps, one more than the columns: (1000 - 900)
        // / 4 = 25px.
        horizontalGap = columnCount > 0 ? Math.max(0, (available - columnCount * cellWidth) / (columnCount + 1)) : 0;
        // Rows are rounded up, so 7 children in 3 columns need 3 rows.
        int rows = (getChildCount() + columnCount - 1) / columnCount;
        int height = getPaddingTop() + getPaddingBottom() + rows * (cellHeight + horizontalGap) + horizontalGap;
        setMeasuredDimension(width, resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = cellLeft(i);
            int top = cellTop(i);
            // Each child keeps its measured size inside its cell, so smaller children sit at the
            // cell's top left.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }

    private int cellLeft(int index) {
        return getPaddingLeft() + horizontalGap + (index % columnCount) * (cellWidth + horizontalGap);
    }

    private int cellTop(int index) {
        return getPaddingTop() + horizontalGap + (index / columnCount) * (cellHeight + horizontalGap);
    }

    /**
     * The index of the cell under (x, y), or -1.
     */
    int indexAt(float x, float y) {
        if (cellWidth <= 0 || cellHeight <= 0) {
            return -1;
        }
        // Each cell counts together with the gap to its right: with 25px gaps and 300px cells, x =
        // 340 gives (340 - 25) / 325, which truncates to column 0.
        int column = (int) ((x - getPaddingLeft() - horizontalGap) / (cellWidth + horizontalGap));
        int row = (int) ((y - getPaddingTop() - horizontalGap) / (cellHeight + horizontalGap));
        if (x < getPaddingLeft() || y < getPaddingTop() || column < 0 || column >= columnCount || row < 0) {
            return -1;
        }
        int index = row * columnCount + column;
        // A point below the last row, or in an empty cell of the last row, finds no item.
        return index < getChildCount() ? index : -1;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Takes every touch from the children, so they never see touches and the grid alone
        // decides between tap and drag.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                moved = false;
                touchIndex = indexAt(downX, downY);
                if (touchIndex > -1 && moveEnabled) {
                    // The drag only starts if the finger stays down for the system's long-press
                    // time.
                    postDelayed(startDrag, ViewConfiguration.getLongPressTimeout());
                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (dragIndex > -1) {
                    View child = getChildAt(dragIndex);
                    // The translation is measured from the down point, so the item moves with the
                    // finger from where it was picked up.
                    child.setTranslationX(event.getX() - downX);
                    child.setTranslationY(event.getY() - downY);
                } else if (Math.abs(event.getX() - downX) > touchSlop || Math.abs(event.getY() - downY) > touchSlop) {
                    moved = true;
                    // Once the finger moves far enough, neither a drag nor a tap can follow this
                    // gesture.
                    removeCallbacks(startDrag);
                }
                return true;
            case MotionEvent.ACTION_UP:
                removeCallbacks(startDrag);
                if (dragIndex > -1) {
                    // The target is the cell under the finger on release; outside every cell the
                    // item goes back.
                    drop(indexAt(event.getX(), event.getY()));
                } else if (!moved && touchIndex > -1 && onItemClickListener != null) {
                    // The parent argument is null, and both the position and the id are the child
                    // index.
                    onItemClickListener.onItemClick(null, getChildAt(touchIndex), touchIndex, touchIndex);
                }
                touchIndex = -1;
                return true;
            case MotionEvent.ACTION_CANCEL:
                removeCallbacks(startDrag);
                if (dragIndex > -1) {
                    // A cancelled gesture always returns the item to its place.
                    drop(-1);
                }
                touchIndex = -1;
                return true;
            default:
                return true;
        }
    }

    private void drop(int target) {
        int from = dragIndex;
        dragIndex = -1;
        View child = getChildAt(from);
        child.setTranslationX(0);
        child.setTranslationY(0);
        child.setAlpha(1f);
        child.setScaleX(1f);
        child.setScaleY(1f);
        // A drop on its own cell or outside the grid changes nothing; requestLayout puts the child
        // back in its cell.
        if (target > -1 && target != from) {
            moveItem(from, target);
        } else {
            requestLayout();
        }
    }

    /**
     * Moves the child at oldIndex to newIndex and reports it.
     */
    public void moveItem(int oldIndex, int newIndex) {
        View child = getChildAt(oldIndex);
        removeViewAt(oldIndex);
        // Removing first shifts the later children down by one, so newIndex counts positions in
        // the list after removal: moving 0 to 2 turns A, B, C, D into B, C, A, D.
        addView(child, newIndex);
        reordered = true;
        if (onRearrangeListener != null) {
            onRearrangeListener.onRearrange(oldIndex, newIndex);
        }
    }
}
