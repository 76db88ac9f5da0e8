// Plain stand-in for the outside wheel-picker SDK's text adapter base, written for this project.
package com.widget.spinnerwheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * Gives a wheel its rows: each row is inflated from the item layout and shows the item's text in
 * the text view with the given id.
 */
public abstract class AbstractWheelTextAdapter {
    private final Context context;
    private final int itemResource;
    private final int itemTextResource;
    private final List<DataSetObserver> observers = new ArrayList<>();

    protected AbstractWheelTextAdapter(Context context, int itemResource, int itemTextResource) {
        this.context = context;
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
    }

    /**
     * Number of items.
     */
    public abstract int getItemsCount();

    /**
     * Text shown for the item at the index.
     */
    protected abstract CharSequence getItemText(int index);

    /**
     * Tells the wheels showing this adapter that its items changed.
     */
    protected void notifyDataChangedEvent() {
        for (DataSetObserver observer : new ArrayList<>(observers)) {
            observer.onChanged();
        }
    }

    /**
     * The row for the index, reusing convertView when given; an index outside the items gives an
     * empty row of the same layout.
     */
    View getItemView(int index, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(itemResource, parent, false);
        TextView text = (TextView) (itemTextResource != 0 ? row.findViewById(itemTextResource) : row);
        text.setText(index >= 0 && index < getItemsCount() ? getItemText(index) : "");
        return row;
    }

    void registerObserver(DataSetObserver observer) {
        observers.add(observer);
    }

    void unregisterObserver(DataSetObserver observer) {
        observers.remove(observer);
    }
}
