/*
 * Gives every child view of a RecyclerView the same click listener as the child is attached. On a
 * tap, that listener finds the child's ViewHolder and reports its adapter position and item id to
 * the single listener that was set. Use attachTo and then setOnItemClickListener; taps before a
 * listener is set are dropped.
 */
package com.lanrimex.photo.video.maker.util;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Reports taps on the items of a RecyclerView, with the adapter position and item id.
 */
public class RecyclerClickHelper {
    private final RecyclerView recyclerView;
    private OnItemClickListener listener;

    public interface OnItemClickListener {
        void onItemClick(RecyclerView recyclerView, View view, int position, long id);
    }

    private RecyclerClickHelper(RecyclerView recyclerView) {
        this.recyclerView = recyclerView;
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                // setOnClickListener replaces any click listener the child view already had.
                view.setOnClickListener(clickListener);
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }

    /**
     * Field initialisers run before the constructor body, so this listener already exists when the
     * attach callback first uses it.
     */
    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (listener != null) {
                RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
                // getAdapterPosition returns NO_POSITION (-1) while adapter changes are pending,
                // and getItemId returns NO_ID unless the adapter has stable ids.
                listener.onItemClick(recyclerView, view, holder.getAdapterPosition(), holder.getItemId());
            }
        }
    };

    public static RecyclerClickHelper attachTo(RecyclerView recyclerView) {
        return new RecyclerClickHelper(recyclerView);
    }

    public RecyclerClickHelper setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
        return this;
    }
}
