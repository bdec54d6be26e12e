/*
 * Gives AdapterView widgets such as GridView one square cell per drawable id, sized in pixels from
 * the constructor argument, with Glide loading each image from its resource id. Rows are recycled
 * with the convertView pattern: a holder is made and stored in the view's tag on first inflation
 * and read back on reuse.
 */
package com.lanrimex.photo.video.maker.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lanrimex.photo.video.maker.R;

public class ResourceListAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private int[] resourceIds;
    private int size = 0;

    public ResourceListAdapter(Context context, int[] resourceIds, int size) {
        this.context = context;
        this.resourceIds = resourceIds;
        this.size=size;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return resourceIds.length;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed resource id, not a view or drawable.
        return resourceIds[position];
    }

    @Override
    public long getItemId(int position) {
        // The id is the row index, so it does not follow a resource when setResourceIds reorders
        // the array.
        return position;
    }

    /* view holder class */
    class ResourceViewHolder {

        private LinearLayout container;
        private ImageView imageView;

        public ResourceViewHolder(View rowView) {
            container=rowView.findViewById(R.id.llForm);
            imageView = rowView.findViewById(R.id.view_resource);
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ResourceViewHolder holder;

        int resId = resourceIds[position];

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.resource_item, null);
            holder = new ResourceViewHolder(convertView);
            // Size is applied only on first inflation; recycled rows arrive already sized.
            holder.container.getLayoutParams().height = size;
            holder.container.getLayoutParams().width = size;
            convertView.setTag(holder);
        } else {
            holder = (ResourceViewHolder) convertView.getTag();
        }

        // Loads on every call, recycled or not, so a reused row never keeps the previous image.
        Glide.with(context).load(Integer.valueOf(resId)).apply(new RequestOptions()
                .diskCacheStrategy(DiskCacheStrategy.NONE))
                .transition(DrawableTransitionOptions.withCrossFade()).into(holder.imageView);

        return convertView;
    }

    /**
     * Replaces the ids without notifyDataSetChanged; the caller triggers the refresh.
     */
    public ResourceListAdapter setResourceIds(int[] resourceIds) {
        this.resourceIds = resourceIds;
        return this;
    }
}
