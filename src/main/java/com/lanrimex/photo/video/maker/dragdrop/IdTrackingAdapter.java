/*
 * Gives each registered item an id from a running counter, stored in a map keyed by the item, and
 * reports ids as stable so the list view can follow items across reorders. clearIds empties the
 * map but leaves the counter, so items registered afterwards get ids above all earlier ones.
 */
package com.lanrimex.photo.video.maker.dragdrop;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.List;

public abstract class IdTrackingAdapter extends BaseAdapter implements DraggableAdapter
{
    private int nextId = 0;
    private HashMap<Object, Integer> idMap = new HashMap<>();

    void registerItem(Object item) {
        idMap.put(item, nextId++);
    }

    void registerItems(List<?> items) {
        for (Object item : items) {
            registerItem(item);
        }
    }

    @Override
    public final long getItemId(int position) {
        if (position < 0 || position >= idMap.size()) {
            return -1;
        }
        Object item = getItem(position);
        return idMap.get(item);
    }

    void clearIds() {
        idMap.clear();
    }

    @Override
    public final boolean hasStableIds() {
        return true;
    }

}
