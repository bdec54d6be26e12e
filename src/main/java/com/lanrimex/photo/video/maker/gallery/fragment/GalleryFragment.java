/*
 * Queries MediaStore for every image, newest first, into a list shown as a three-column grid of
 * square cells. Selection keeps the chosen images in order, and each cell's mark is shown when
 * that image is in it. Tapping a cell calls toggle, which either adds the image and tells
 * PickImageActivity or passes it to the activity to remove. After each change the grid is rebound
 * in full.
 */
package com.lanrimex.photo.video.maker.gallery.fragment;

import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.activity.PickImageActivity;
import com.lanrimex.photo.video.maker.gallery.model.Image;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's photos, newest first, in a grid. A tap selects a photo into PickImageActivity's
 * strip, a tap on a selected one takes it out again; selected cells are marked.
 */
public class GalleryFragment extends Fragment {
    private static final int COLUMNS = 3;

    /**
     * Public so other code can read and change the selection; SelectionState reads the same list.
     */
    public final Selection selection = new Selection();
    public final SelectionState selectionState = new SelectionState();
    /**
     * Refilled from MediaStore each time the view is created; GridAdapter reads it by position.
     */
    private final ArrayList<Image> images = new ArrayList<>();
    private final GridAdapter adapter = new GridAdapter();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The grid is built in code, so no layout file is needed for this fragment.
        RecyclerView grid = new RecyclerView(inflater.getContext());
        grid.setLayoutManager(new GridLayoutManager(inflater.getContext(), COLUMNS));
        grid.setAdapter(adapter);
        return grid;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Cleared first so a recreated view does not add the same images twice.
        images.clear();
        String[] columns = {MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA};
        // The cursor is closed by try-with-resources; a null cursor just leaves the list empty.
        try (Cursor cursor = requireContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC")) {
            while (cursor != null && cursor.moveToNext()) {
                // Index 0 is _ID and 1 is DATA, following the order of columns.
                images.add(new Image(cursor.getLong(0), cursor.getString(1)));
            }
        }
        adapter.notifyDataSetChanged();
    }

    /** The single grid has no back step of its own, so the activity handles every back press. */
    public boolean handleBack() {
        return false;
    }

    /**
     * Replaces the selection (null clears it) through the activity, so its strip and count follow.
     */
    public void setSelection(List<Image> images) {
        PickImageActivity activity = (PickImageActivity) getActivity();
        // Iterates a copy so the loop keeps working if entries leave selected while it runs.
        for (Image image : new ArrayList<>(selection.selected)) {
            activity.removeSelectedItem(image);
        }
        if (images != null) {
            for (Image image : images) {
                // A second equal image in the list reaches toggle while already selected, so it is
                // handed to removeSelectedItem instead of being added twice.
                toggle(image);
            }
        }
    }

    private void toggle(Image image) {
        PickImageActivity activity = (PickImageActivity) getActivity();
        if (selection.selected.contains(image)) {
            // The activity takes it out of its strip and calls selection.remove.
            activity.removeSelectedItem(image);
        } else {
            // Added to the list before the rebind, so that cell's mark shows on the same pass.
            selection.selected.add(image);
            adapter.notifyDataSetChanged();
            activity.addSelectedItem(image);
            activity.updateSelectedCount();
        }
    }

    /** The chosen photos, in the order chosen. */
    public class Selection {
        /**
         * Kept in the order chosen; contains and remove use Image.equals, so id and path must both
         * match.
         */
        private final ArrayList<Image> selected = new ArrayList<>();

        public List<Image> getSelected() {
            // Returns the live list, not a copy.
            return selected;
        }

        public void remove(Image image) {
            selected.remove(image);
            adapter.notifyDataSetChanged();
        }

        public void clear() {
            selected.clear();
            adapter.notifyDataSetChanged();
        }
    }

    public class SelectionState {
        public boolean isSelecting() {
            // True once at least one image is selected.
            return !selection.selected.isEmpty();
        }
    }

    private class GridAdapter extends RecyclerView.Adapter<GridAdapter.Holder> {

        @Override
        public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_gallery_image, parent, false);
            // Square cells: the grid's width shared by the columns.
            view.getLayoutParams().height = parent.getMeasuredWidth() / COLUMNS;
            return new Holder(view);
        }

        @Override
        public void onBindViewHolder(Holder holder, int position) {
            final Image image = images.get(position);
            // Glide.with(fragment) ties the load to this fragment's lifecycle.
            Glide.with(GalleryFragment.this).load(image.getPath()).into(holder.image);
            // Rebinding after each selection change refreshes this mark.
            holder.mark.setVisibility(selection.selected.contains(image) ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggle(image);
                }
            });
        }

        @Override
        public int getItemCount() {
            return images.size();
        }

        class Holder extends RecyclerView.ViewHolder {
            final ImageView image;
            final View mark;

            Holder(View view) {
                super(view);
                image = view.findViewById(R.id.gallery_image);
                mark = view.findViewById(R.id.gallery_mark);
            }
        }
    }
}
