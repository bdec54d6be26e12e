package com.lanrimex.photo.video.maker.dragdrop;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.GridView;

/**
 * A GridView whose cells can be dragged to a new place while editing. A touch down picks a cell
 * (startEditing(position) picks one directly, as after a long press); moving the finger over
 * another cell moves the picked item there one position at a time through the adapter's
 * DraggableAdapter.moveItem, reporting each step to OnDragListener.onDrag; lifting the finger
 * reports OnDropListener.onDrop.
 */
public class DynamicGridView extends GridView {

    public interface OnDragListener {
        void onDragStart(int position);

        void onDrag(int oldPosition, int newPosition);
    }

    public interface OnDropListener {
        void onDrop();
    }

    private boolean editing;
    private int picked = INVALID_POSITION;
    private OnDragListener dragListener;
    private OnDropListener dropListener;

    public DynamicGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnDragListener(OnDragListener listener) {
        dragListener = listener;
    }

    public void setOnDropListener(OnDropListener listener) {
        dropListener = listener;
    }

    public void startEditing() {
        editing = true;
        picked = INVALID_POSITION;
    }

    public void startEditing(int position) {
        editing = true;
        pick(position);
    }

    public void stopEditing() {
        editing = false;
        picked = INVALID_POSITION;
    }

    public boolean isEditing() {
        return editing;
    }

    private DraggableAdapter draggable() {
        return (DraggableAdapter) getAdapter();
    }

    private void pick(int position) {
        picked = position != INVALID_POSITION && draggable().isDraggable(position) ? position : INVALID_POSITION;
        if (picked != INVALID_POSITION && dragListener != null) {
            dragListener.onDragStart(picked);
        }
    }

    /**
     * Steps between neighbours only: moveItem (remove and insert) and the listener's swap agree
     * just for adjacent positions.
     */
    private void moveTo(int target) {
        if (target == INVALID_POSITION || !draggable().isDraggable(target)) {
            return;
        }
        while (picked != target) {
            int next = picked + (target > picked ? 1 : -1);
            draggable().moveItem(picked, next);
            if (dragListener != null) {
                dragListener.onDrag(picked, next);
            }
            picked = next;
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return editing || super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (!editing) {
            return super.onTouchEvent(ev);
        }
        int position = pointToPosition((int) ev.getX(), (int) ev.getY());
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                pick(position);
                break;
            case MotionEvent.ACTION_MOVE:
                if (picked != INVALID_POSITION) {
                    moveTo(position);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (picked != INVALID_POSITION) {
                    picked = INVALID_POSITION;
                    if (dropListener != null) {
                        dropListener.onDrop();
                    }
                }
                break;
            default:
        }
        return true;
    }
}
