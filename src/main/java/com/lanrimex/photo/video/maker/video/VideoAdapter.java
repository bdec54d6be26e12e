/*
 * Binds each VideoItem of the list it was given to a grid cell. Glide loads the picture from the
 * video's file path, and the name and the formatted duration are set as text. The adapter keeps
 * the caller's list object, so the caller must notify the adapter after changing that list.
 */
package com.lanrimex.photo.video.maker.video;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.music.SongLoader;

import java.io.File;
import java.util.ArrayList;

/** Grid cells of saved videos: thumbnail, file name and duration. */
public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.Holder> {

    private final Context context;
    private final ArrayList<VideoItem> videos;

    public VideoAdapter(Context context, ArrayList<VideoItem> videos) {
        this.context = context;
        this.videos = videos;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Passing false for attachToRoot uses the parent's layout params but lets the RecyclerView
        // add the cell itself.
        return new Holder(LayoutInflater.from(context).inflate(R.layout.item_video, parent, false));
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        VideoItem video = videos.get(position);
        // The video file itself is passed to Glide through a file Uri built from its path; no
        // separate thumbnail path is used.
        Glide.with(context).load(Uri.fromFile(new File(video.getPath()))).into(holder.thumb);
        holder.name.setText(video.getName());
        // Duration is in milliseconds, and integer division drops the remainder: 61999 ms becomes
        // 61 seconds before formatDuration.
        holder.duration.setText(SongLoader.formatDuration(video.getDuration() / 1000));
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    /**
     * Finds the three views once for each inflated cell, so binding never searches the layout
     * again.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView thumb;
        final TextView name, duration;

        Holder(View v) {
            super(v);
            thumb = v.findViewById(R.id.imgVideoThumb);
            name = v.findViewById(R.id.txtVideoName);
            duration = v.findViewById(R.id.txtVideoDuration);
        }
    }
}
