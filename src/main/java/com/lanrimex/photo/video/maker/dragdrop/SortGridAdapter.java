/*
 * Shows a grid of photo files, one cell per path: each cell gets the photo loaded with Glide, a
 * 1-based position label and either an edit icon or a delete button, depending on delete mode. The
 * paths go to the parent as drag items and are also copied into photoPaths, which getView reads.
 * moveItem reorders only the parent's list, so photoPaths follows a drag only when the caller
 * passes the new order through setPaths. A delete click clears delete mode and hands the cell's
 * position to SortAndEditActivity.removeImageAt.
 */
package com.lanrimex.photo.video.maker.dragdrop;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.signature.ObjectKey;
import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.activity.SortAndEditActivity;
import com.lanrimex.photo.video.maker.gallery.ui.ShapedImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SortGridAdapter extends BaseDragAdapter {

    private SortAndEditActivity activity;
    private int imageSize;
    /**
     * Read on every bind; setDeleteMode does not notify, so a change appears only when the grid
     * next rebinds.
     */
    private boolean deleteMode = false;

    /**
     * setPaths replaces this reference without copying, so later edits to the caller's list show
     * on the next bind.
     */
    private ArrayList<String> photoPaths = new ArrayList<>();


    public SortGridAdapter(SortAndEditActivity activity, List<String> items, int columnCount, int imageSize) {
        super(activity, items, columnCount);
        this.photoPaths.addAll(items);
        this.activity=activity;
        this.imageSize = imageSize;
    }

    /**
     * Caches a cell's child views and its latest Glide target, so a recycled cell skips the
     * lookups and can clear its earlier load.
     */
    private class ViewHolder {
        private ImageView imageEdit;
        private ImageView delButton;
        private ShapedImageView image;
        private RelativeLayout rMainPhoto;
        private TextView posImage;
        private SimpleTarget<Bitmap> load;

        private ViewHolder(View view) {
            imageEdit = view.findViewById(R.id.imageEdit);
            image = view.findViewById(R.id.item_img);
            delButton = view.findViewById(R.id.imgeDelDrop);
            posImage = view.findViewById(R.id.posImage);
            rMainPhoto = view.findViewById(R.id.rMainPhoto);
        }
    }

    @SuppressLint("InflateParams")
    @Override
    public View getView(final int position, View view, ViewGroup parent) {

        final ViewHolder holder;
        // A new cell is inflated with no parent and its rMainPhoto view is sized to imageSize
        // square once; a recycled cell keeps that size and gets its holder back from the tag.
        if (view == null) {
            view = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_drag, null);
            holder = new ViewHolder(view);
            holder.rMainPhoto.getLayoutParams().width = imageSize;
            holder.rMainPhoto.getLayoutParams().height = imageSize;
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // Every bind starts a load into this holder's image, keyed by the file's time as well so
        // a photo the editor overwrote is not served from Glide's memory cache. The failure path
        // sets it transparent so a recycled cell does not keep an earlier photo, and the cell's
        // earlier load is cleared so it cannot land after this one.
        if (holder.load != null)
            Glide.with(activity).clear(holder.load);
        // The target requests a 200 by 200 bitmap whatever imageSize is, centerCrop fills that
        // size, and with disk caching off each bind decodes the file again.
        holder.load = Glide.with(activity).asBitmap().load(photoPaths.get(position)).apply(new RequestOptions().centerCrop().placeholder(R.color.colorTranparent).diskCacheStrategy(DiskCacheStrategy.NONE).signature(new ObjectKey(new File(photoPaths.get(position)).lastModified()))).into(new SimpleTarget<Bitmap>(200, 200) {
            @Override
            public void onResourceReady(Bitmap bitmap, Transition<? super Bitmap> animation) {
                holder.image.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadFailed(Drawable errorDrawable) {
                holder.image.setImageResource(android.R.color.transparent);
            }

            @Override
            public void onLoadCleared(Drawable placeholder) {
                // A cleared load's bitmap goes back to Glide, so the cell stops showing it.
                holder.image.setImageResource(android.R.color.transparent);
            }
        });

        // 1-based label: position 0 shows "1".
        holder.posImage.setText((position + 1) + "");

        if (deleteMode) {
            holder.delButton.setVisibility(View.VISIBLE);
            holder.imageEdit.setVisibility(View.GONE);
        } else {
            holder.delButton.setVisibility(View.GONE);
            holder.imageEdit.setVisibility(View.VISIBLE);
        }

        // A new listener is set on each bind so it holds this bind's position; deleteMode is
        // cleared before the activity call, so cells rebound afterwards show the edit icon again.
        holder.delButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                deleteMode = false;
                activity.removeImageAt(position);
            }
        });

        return view;

    }

    /**
     * Returns this so the call can be chained with setDeleteMode.
     */
    public SortGridAdapter setPaths(ArrayList<String> paths) {
        photoPaths = paths;
        return this;
    }

    public SortGridAdapter setDeleteMode(boolean deleteMode) {
        this.deleteMode = deleteMode;
        return this;
    }

    public boolean isDeleteMode() {
        return deleteMode;
    }
}
