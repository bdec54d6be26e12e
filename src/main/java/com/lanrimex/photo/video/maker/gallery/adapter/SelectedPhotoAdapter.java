/*
 * Binds the list of chosen photos to RecyclerView rows, each showing the photo through Glide and a
 * delete icon that hands its image back to PickImageActivity.
 */
package com.lanrimex.photo.video.maker.gallery.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.activity.PickImageActivity;
import com.lanrimex.photo.video.maker.gallery.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * The strip of chosen photos. It keeps the list it is given (the activity hands the same list
 * again after each change); each item's delete icon removes it through the activity.
 */
public class SelectedPhotoAdapter extends RecyclerView.Adapter<SelectedPhotoAdapter.Holder> {
    private final PickImageActivity activity;
    private final int deleteIconRes;
    /**
     * Starts empty, so the strip shows no rows until setItems is called.
     */
    private List<Image> items = new ArrayList<>();

    public SelectedPhotoAdapter(PickImageActivity activity, int deleteIconRes) {
        this.activity = activity;
        this.deleteIconRes = deleteIconRes;
    }

    public void setItems(List<Image> items) {
        // Keeps the reference rather than a copy; notifyDataSetChanged rebinds every row, because
        // the adapter does not know which entries changed.
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new Holder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected_photo, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // Captured as a final value so the click acts on this image even if rows shift before the
        // tap.
        final Image image = items.get(position);
        Glide.with(activity).load(image.getPath()).into(holder.photo);
        // Set on every bind from the id given to the constructor, so each row shows the same icon.
        holder.delete.setImageResource(deleteIconRes);
        holder.delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Removal goes through the activity instead of editing items here, leaving the
                // list's owner to decide what follows.
                activity.removeSelectedItem(image);
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    static class Holder extends RecyclerView.ViewHolder {
        final ImageView photo;
        final ImageView delete;

        Holder(View view) {
            super(view);
            photo = view.findViewById(R.id.selected_photo);
            delete = view.findViewById(R.id.selected_delete);
        }
    }
}
