/*
 * Shows drawable resources in a RecyclerView, one cell per id, with each cell forced square to the
 * size given at construction. Glide loads every image from its resource id with a crossfade and no
 * disk caching. setResourceIds swaps the array and returns the adapter for chaining.
 */
package com.lanrimex.photo.video.maker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lanrimex.photo.video.maker.R;

public class ResourceAdapter extends RecyclerView.Adapter<ResourceAdapter.ResourceViewHolder> {

    private Context context;
    private int[] resourceIds;

    /**
     * Applied to both width and height; layout params take pixels, so this is a pixel size.
     */
    private int size = 0;

    public ResourceAdapter(Context context, int[] resourceIds, int size) {
        this.context = context;
        this.resourceIds = resourceIds;
        this.size = size;
    }

    @Override
    public void onBindViewHolder(ResourceViewHolder holder, int position) {

        int resId = resourceIds[position];

        // Set on every bind, so recycled cells stay square at the current size.
        holder.container.getLayoutParams().height = size;
        holder.container.getLayoutParams().width = size;

        Glide.with(context).load(Integer.valueOf(resId)).apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE))
                .transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView);

    }

    @Override
    public int getItemCount() {
        // The count follows whichever array setResourceIds last installed.
        return resourceIds.length;
    }

    @Override
    public ResourceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createResourceViewHolder(parent, viewType);
    }


    public ResourceViewHolder createResourceViewHolder(ViewGroup parent, int viewType) {
        return new ResourceViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.resource_item, parent, false));
    }

    /**
     * Does not notify the RecyclerView; the caller refreshes it for the new ids to show.
     */
    public ResourceAdapter setResourceIds (int[] resourceIds) {
        this.resourceIds = resourceIds;
        return this;
    }

    class ResourceViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout container;
        private ImageView imageView;

        ResourceViewHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.llForm);
            imageView = itemView.findViewById(R.id.view_resource);
        }
    }
}
