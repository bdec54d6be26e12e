package com.lanrimex.photo.video.maker.gallery.ui;

import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Even gaps between RecyclerView items. A span count of 0 means a horizontal strip (a gap after
 * each item); otherwise the gaps of a grid, with the outer edges too when includeEdge is set.
 */
public class SpaceItemDecoration extends RecyclerView.ItemDecoration {
    private final int spanCount;
    private final int spacing;
    private final boolean includeEdge;

    /** Used as (spacing, 0) for a horizontal strip. */
    public SpaceItemDecoration(int spacing, int spanCount) {
        this(spanCount, spacing, false);
    }

    public SpaceItemDecoration(int spanCount, int spacing, boolean includeEdge) {
        this.spanCount = spanCount;
        this.spacing = spacing;
        this.includeEdge = includeEdge;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        if (spanCount <= 0) {
            outRect.right = spacing;
            return;
        }
        int position = parent.getChildAdapterPosition(view);
        int column = position % spanCount;
        // Each column gives away the same share of its width, so all cells stay equally wide.
        if (includeEdge) {
            outRect.left = spacing - column * spacing / spanCount;
            outRect.right = (column + 1) * spacing / spanCount;
            outRect.top = position < spanCount ? spacing : 0;
            outRect.bottom = spacing;
        } else {
            outRect.left = column * spacing / spanCount;
            outRect.right = spacing - (column + 1) * spacing / spanCount;
            outRect.top = position >= spanCount ? spacing : 0;
        }
    }
}
