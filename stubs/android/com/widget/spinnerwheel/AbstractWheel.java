// Plain stand-in for the outside wheel-picker SDK's wheel base, written for this project.
package com.widget.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * A small wheel: shows the current item in the middle row with its neighbours above and below,
 * moves item by item while dragged or flung vertically, and tells its scrolling listeners when a
 * scroll starts and when it has come to rest.
 */
public abstract class AbstractWheel extends LinearLayout {
    private AbstractWheelTextAdapter adapter;
    private int currentItem;
    private int visibleItems = 5;
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    /**
     * Pixels the rows are shifted from their resting place by the finger or a fling.
     */
    private float offset;
    private boolean scrolling;
    private float downY;
    private float lastY;
    private int lastFlingY;
    private VelocityTracker velocityTracker;
    private final Scroller scroller;
    private final int touchSlop;
    private final int minFlingVelocity;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            currentItem = clamp(currentItem);
            showItems();
        }
    };

    private final Runnable flingStep = new Runnable() {
        @Override
        public void run() {
            boolean more = scroller.computeScrollOffset();
            int y = scroller.getCurrY();
            boolean atEnd = moveBy(y - lastFlingY);
            lastFlingY = y;
            if (more && !atEnd) {
                postOnAnimation(this);
            } else {
                scroller.forceFinished(true);
                finishScrolling();
            }
        }
    };

    public AbstractWheel(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER_VERTICAL);
        ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        scroller = new Scroller(context);
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        showItems();
    }

    public void setViewAdapter(AbstractWheelTextAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterObserver(dataObserver);
        }
        if (this.adapter != adapter) {
            // Rows of another adapter are not reused.
            removeAllViews();
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerObserver(dataObserver);
        }
        currentItem = clamp(currentItem);
        showItems();
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item at once; an index outside the items is clamped to the nearest one.
     */
    public void setCurrentItem(int index) {
        currentItem = clamp(index);
        showItems();
    }

    /**
     * Adds a scrolling listener.
     */
    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    private int itemCount() {
        return adapter != null ? adapter.getItemsCount() : 0;
    }

    private int clamp(int index) {
        return Math.max(0, Math.min(index, itemCount() - 1));
    }

    /**
     * Fills the rows: the current item in the middle, empty rows past either end.
     */
    private void showItems() {
        if (adapter == null) {
            removeAllViews();
            return;
        }
        while (getChildCount() > visibleItems) {
            removeViewAt(getChildCount() - 1);
        }
        int middle = visibleItems / 2;
        for (int i = 0; i < visibleItems; i++) {
            View old = i < getChildCount() ? getChildAt(i) : null;
            View row = adapter.getItemView(currentItem - middle + i, old, this);
            if (row != old) {
                addView(row, i, rowParams(row));
            }
            row.setTranslationY(offset);
            row.setAlpha(i == middle ? 1f : 0.4f);
        }
    }

    /**
     * Rows keep a fixed height from their layout; otherwise they share the wheel's height.
     */
    private LayoutParams rowParams(View row) {
        ViewGroup.LayoutParams params = row.getLayoutParams();
        if (params != null && params.height > 0) {
            return new LayoutParams(LayoutParams.MATCH_PARENT, params.height);
        }
        return new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f);
    }

    private int rowHeight() {
        if (getChildCount() > 0 && getChildAt(0).getHeight() > 0) {
            return getChildAt(0).getHeight();
        }
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 40,
                getResources().getDisplayMetrics());
    }

    /**
     * Shifts the rows by dy pixels, stepping the current item each time half a row has passed.
     *
     * @return true when an end of the items stopped the move
     */
    private boolean moveBy(float dy) {
        int height = rowHeight();
        offset += dy;
        while (offset > height / 2f && currentItem > 0) {
            currentItem--;
            offset -= height;
        }
        while (offset < -height / 2f && currentItem < itemCount() - 1) {
            currentItem++;
            offset += height;
        }
        boolean atEnd = false;
        if ((currentItem == 0 && offset > 0) || (currentItem == itemCount() - 1 && offset < 0)) {
            offset = 0;
            atEnd = true;
        }
        showItems();
        return atEnd;
    }

    private void startScrolling() {
        scrolling = true;
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingStarted(this);
        }
    }

    private void finishScrolling() {
        offset = 0;
        showItems();
        scrolling = false;
        for (OnWheelScrollListener listener : new ArrayList<>(scrollingListeners)) {
            listener.onScrollingFinished(this);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // The rows never take touches; the wheel handles them all.
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (itemCount() == 0) {
            return false;
        }
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A touch stops a running fling; the scroll goes on under the finger.
                removeCallbacks(flingStep);
                scroller.forceFinished(true);
                downY = event.getY();
                lastY = downY;
                break;
            case MotionEvent.ACTION_MOVE:
                float y = event.getY();
                if (!scrolling && Math.abs(y - downY) > touchSlop) {
                    startScrolling();
                    if (getParent() != null) {
                        getParent().requestDisallowInterceptTouchEvent(true);
                    }
                }
                if (scrolling) {
                    moveBy(y - lastY);
                }
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (scrolling) {
                    velocityTracker.computeCurrentVelocity(1000);
                    int velocity = (int) velocityTracker.getYVelocity();
                    if (event.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(velocity) > minFlingVelocity) {
                        lastFlingY = 0;
                        scroller.fling(0, 0, 0, velocity, 0, 0, -1000000, 1000000);
                        postOnAnimation(flingStep);
                    } else {
                        finishScrolling();
                    }
                }
                velocityTracker.recycle();
                velocityTracker = null;
                break;
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        removeCallbacks(flingStep);
    }
}
