package com.lanrimex.photo.video.maker.dragdrop;

/**
 * moveItem reorders items, isDraggable gates each position, and getColumnCount returns the
 * number of grid columns.
 */
public interface DraggableAdapter
{
    void moveItem(int oldPosition, int newPosition);

    boolean isDraggable(int position);

    int getColumnCount();
}
