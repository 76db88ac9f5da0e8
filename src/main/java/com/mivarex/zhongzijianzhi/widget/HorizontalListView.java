/*
 * The row's children exist only between resets. resetViews empties the row and asks for layout,
 * and the next onMeasure calls addItemViews, which creates every item view afresh with no reuse of
 * old views. onMeasure then sums the children's natural widths and takes the tallest height.
 * onLayout places the children edge to edge from the left padding at those sizes. Selection is not
 * supported.
 */
package com.mivarex.zhongzijianzhi.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * Shows every view of its ListAdapter side by side in one row, left to right; views that do not
 * fit are clipped. A change of the adapter's data rebuilds the row.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    private ListAdapter adapter;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            resetViews();
        }

        @Override
        public void onInvalidated() {
            resetViews();
        }
    };

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            // Detaching from the old adapter keeps its later data changes from rebuilding this
            // row.
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        resetViews();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    private void resetViews() {
        removeAllViewsInLayout();
        requestLayout();
        invalidate();
    }

    /**
     * Asks the adapter for each item's view, once after every reset.
     */
    private void addItemViews() {
        // Measuring can run more than once per layout; skipping when children exist keeps the
        // items from being added again.
        if (getChildCount() > 0 || adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            View child = adapter.getView(i, null, this);
            LayoutParams params = child.getLayoutParams();
            if (params == null) {
                params = generateDefaultLayoutParams();
            }
            // Adding in layout without requesting another layout avoids starting a new layout pass
            // from inside onMeasure.
            addViewInLayout(child, -1, params, true);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        addItemViews();
        int width = 0;
        int height = 0;
        // Children are measured against an unbounded width, so each asks for its natural width.
        // Their height stays within the parent's spec less the vertical padding.
        int unbounded = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            child.measure(getChildMeasureSpec(unbounded, 0, params.width),
                    getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height));
            width += child.getMeasuredWidth();
            height = Math.max(height, child.getMeasuredHeight());
        }
        // resolveSize caps the summed width at an AT_MOST or EXACTLY spec. For example, three
        // 100-pixel items with 10 pixels of padding per side want 320; in a 250 spec they get 250,
        // and the third item, placed from 210 to 310, is cut at 250.
        setMeasuredDimension(resolveSize(width + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
                resolveSize(height + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int childLeft = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
    }
}
