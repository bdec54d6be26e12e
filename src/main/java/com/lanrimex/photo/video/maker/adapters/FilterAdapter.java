/*
 * Feeds a list of filter choices, one row per drawable id. Each row shows that drawable as a
 * thumbnail, and every row after the first also shows a preview picture read from a fixed file in
 * the image directory. The adapter is the click listener of every row view. A click is turned into
 * an adapter position through the RecyclerView captured on attach, reported to
 * OnFilterSelectedListener and, when click selection is on, moves the highlight background from
 * the old row to the clicked one. Bind colours each row from selectedPosition, so recycled rows
 * keep the right highlight.
 */
package com.lanrimex.photo.video.maker.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.media.StorageUtils;

import java.io.File;

/**
 * An adapter for filter items
 */
public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private Activity mContext;
    private OnFilterSelectedListener listener;
    /**
     * Starts at 0, so the first row is highlighted until another is picked.
     */
    private int selectedPosition;
    private int normalColor;
    private int selectedColor;
    /**
     * Null until the adapter is attached; onClick needs it to turn a clicked view into a position.
     */
    private RecyclerView mRecyclerView;
    /**
     * When false, clicks still reach the listener but the highlight never moves.
     */
    private boolean clickSelectable;
    private int[] mFilterIds;

    public FilterAdapter(Activity context, int[] filterIds, OnFilterSelectedListener listener,
                         int normalColor, int selectedColor, boolean clickable) {
        this.mContext = context;
        this.mFilterIds = filterIds;
        this.listener = listener;
        this.normalColor = normalColor;
        this.selectedColor = selectedColor;
        this.clickSelectable = clickable;
    }

    @Override
    public int getItemCount() {
        return mFilterIds.length;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        FilterViewHolder holderDefault = (FilterViewHolder) holder;

        Glide.with(mContext).load(Integer.valueOf(mFilterIds[position])).into(holderDefault.thumb);

        // The first row shows no preview; clearing also drops any image a recycled holder carried.
        if (position == 0) {
            Glide.with(mContext).clear(holderDefault.fullImage);
        } else {
            // Every row after the first uses this same path, so all of them show the same picture.
            String path = StorageUtils.getImageDir() + "/" + ".0" + ".jpg";
            if (new File(path).exists()) {
                // With disk caching off, a file rewritten at this path is read again rather than
                // taken from Glide's disk cache.
                Glide.with(mContext)
                        .load(path)
                        .apply(new RequestOptions().placeholder(R.drawable.ic_load)
                                .diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(holderDefault.fullImage);
            }
        }

        if (selectedPosition == position) {
            holderDefault.itemView.setBackgroundColor(selectedColor);
        } else {
            holderDefault.itemView.setBackgroundColor(normalColor);
        }
    }

    @Override
    public void onClick(View v) {
        final int itemPosition = mRecyclerView.getChildAdapterPosition(v);

        // The previous holder is null when scrolled off screen; its color is restored from
        // selectedPosition on its next bind. It keeps its highlight when the selection stays.
        RecyclerView.ViewHolder lastHolder = mRecyclerView.findViewHolderForLayoutPosition(selectedPosition);
        if (clickSelectable && lastHolder != null && lastHolder.itemView != null) {
            lastHolder.itemView.setBackgroundColor(normalColor);
        }

        // The listener is called even when the row that is already selected is tapped again.
        listener.onFilterSelected(itemPosition);

        if (clickSelectable) {
            selectedPosition = itemPosition;
            v.setBackgroundColor(selectedColor);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_filter, parent, false);
        FilterViewHolder holder = new FilterViewHolder(v);
        // One adapter instance handles clicks for every row.
        v.setOnClickListener(FilterAdapter.this);

        return holder;
    }

    /**
     * An interface for handling filter selection
     */
    public interface OnFilterSelectedListener {
        void onFilterSelected(int position);
    }

    /**
     * A default view holder
     */
    public static class FilterViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout container;
        ImageView thumb;
        private ImageView fullImage;

        public FilterViewHolder(View itemView) {
            super(itemView);

            container = itemView.findViewById(R.id.llMainFilter);
            thumb = itemView.findViewById(R.id.imgThumbFilter);
            fullImage = itemView.findViewById(R.id.imgThumbImage);
        }
    }
}
