/*
 * Keeps the ordered item list for a draggable grid adapter. Items from the constructor or setItems
 * are first registered for ids in IdTrackingAdapter and then appended, moveItem reorders the list
 * through DragUtils, and changes call notifyDataSetChanged so the attached view redraws. Because
 * ids are keyed by the item object rather than its position, a move keeps each item's id.
 */
package com.lanrimex.photo.video.maker.dragdrop;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDragAdapter extends IdTrackingAdapter
{
    private ArrayList<Object> items = new ArrayList<>();
    private Context context;
    private int columnCount;

    public BaseDragAdapter(Context context, List<?> items, int columnCount) {
        this.context = context;
        this.columnCount = columnCount;
        appendItems(items);
    }

    private void appendItems(List<?> newItems) {
        registerItems(newItems);
        items.addAll(newItems);
    }

    public void setItems(List<?> newItems) {
        clearItems();
        appendItems(newItems);
        notifyDataSetChanged();
    }

    public void clearItems() {
        clearIds();
        items.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getColumnCount() {
        return columnCount;
    }

    @Override
    public void moveItem(int oldPosition, int newPosition) {
        // Only the target index is checked here: with 5 items, newPosition 5 returns with no
        // change.
        if (newPosition >= getCount()) {
            return;
        }
        DragUtils.moveElement(items, oldPosition, newPosition);
        notifyDataSetChanged();
    }

    protected Context getContext()
    {
        return context;
    }

    @Override
    public boolean isDraggable(int position) {
        return true;
    }

}
