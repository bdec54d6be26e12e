package com.lanrimex.photo.video.maker.dragdrop;

/**
 * moveItem reorders items, isDraggable gates each position, and getLayoutRes returns the layout
 * id.
 */
public interface DraggableAdapter
{
    void moveItem(int oldPosition, int newPosition);

    boolean isDraggable(int position);

    int getLayoutRes();
}
