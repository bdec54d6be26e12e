/*
 * Lists the device's audio tracks, lets the user preview one through the shared MusicPlayer
 * singleton, and closes with a result code when the user applies or goes back. SongLoader fills
 * the list asynchronously through a static listener that swaps the songs field, refreshes the
 * adapter and syncs the bottom bar. The inner adapter reads that outer field directly. The bottom
 * bar shows art, title and artist of the player's current track, plus a play/pause control that
 * follows its paused state. Leaving the screen pauses playback, and on Apply or destroy a paused
 * player is saved and stopped.
 */
package com.lanrimex.photo.video.maker.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.gallery.ui.ToolbarView;
import com.lanrimex.photo.video.maker.music.MusicPlayer;
import com.lanrimex.photo.video.maker.music.MusicTrack;
import com.lanrimex.photo.video.maker.music.PlayPauseView;
import com.lanrimex.photo.video.maker.music.SongLoader;

import java.util.ArrayList;

/**
 * Music Activity - allows user to choose audio file from device
 */

public class MusicActivity extends BaseActivity
        implements View.OnClickListener, ToolbarView.OnBackListener, ToolbarView.OnCloseListener {
    ToolbarView toolbar;
    RecyclerView songList;
    Button applyButton;

    private ImageView bottomAlbumArt;

    private SongListAdapter songAdapter;
    private PlayPauseView playPauseView;
    private TextView songNameText, artistNameText;
    /**
     * Replaced as a whole by the load callback; since the adapter reads this field, the new list
     * shows after notifyDataSetChanged.
     */
    private ArrayList<MusicTrack> songs = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_list_audio);

        toolbar = findViewById(R.id.mMainToolbar);
        toolbar
                .setOnBackListener(this)
                .setOnCloseListener(this);

        toolbar.setTitle(getString(R.string.music_activity_name));
        toolbar.init();

        initViews();
        loadSongs();

    }

    private void loadSongs() {
        SongLoader audioLoader = SongLoader.getInstance();
        // The listener is set before load starts so the result cannot arrive without a receiver;
        // it is static, so a later setListener call replaces it, and onDestroy clears it.
        SongLoader.setListener(new SongLoader.OnSongsLoadedListener() {
            @Override
            public void onSongsLoaded(ArrayList<MusicTrack> loadedSongs) {
                songs = loadedSongs;
                // The whole list is redrawn because the list object itself was swapped.
                songAdapter.notifyDataSetChanged();
                // Syncs the bar with a track the player may already hold, such as one chosen on an
                // earlier visit.
                updateBottomBar();
            }

        });
        // Requests songs from the All source; results arrive only through the listener set above.
        audioLoader.load(this, -1L, SongLoader.SongSource.All, "");
    }

    /**
     * Does nothing when the player has no current track, so the bar keeps its layout defaults
     * until a song is tapped.
     */
    private void updateBottomBar() {
        final MusicTrack currentTrack = MusicPlayer.getInstance().getCurrentTrack();
        if (currentTrack != null) {
            if (MusicPlayer.getInstance().isPaused())
                playPauseView.animateToPlay();
            else playPauseView.animateToPause();
            showTrackInfo(currentTrack);
        }
    }

    private void initViews() {
        songList = findViewById(R.id.recycler_allSongs);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        songList.setLayoutManager(llm);
        DividerItemDecoration divider = new DividerItemDecoration(songList.getContext(),
                llm.getOrientation());
        songList.addItemDecoration(divider);

        // Built while songs is still empty, so the first layout shows no rows.
        songAdapter = new SongListAdapter(this, songs);
        songList.setAdapter(songAdapter);
        songNameText = findViewById(R.id.txt_playesongname);
        artistNameText = findViewById(R.id.txt_songartistname);
        bottomAlbumArt = findViewById(R.id.img_bottom_slideone);
        playPauseView = findViewById(R.id.bottombar_play);
        playPauseView.setOnClickListener(this);
        applyButton = findViewById(R.id.btnApply);
        applyButton.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottombar_play:
                // With no current track the play button ignores taps.
                if (MusicPlayer.getInstance().getCurrentTrack() != null)
                    togglePlayback();
                break;
            case R.id.btnApply:
                // A paused player is saved and stopped here. A playing one keeps running until
                // finish triggers onPause, which pauses it, and then onDestroy, which stops it if
                // the player reports paused.
                if (MusicPlayer.getInstance().isPaused()) {
                    MusicPlayer.getInstance().saveStateAndStop(this, true, true);
                }
                // The result carries no extras; only its code tells the caller whether the user
                // applied or cancelled.
                setResult(RESULT_OK, new Intent());
                finish();
                break;
        }
    }

    private void togglePlayback() {
        if (MusicPlayer.getInstance().isPaused()) {
            // Resuming goes through playTrack with the current track; the icon animates without
            // checking whether playback actually started.
            MusicPlayer.getInstance().playTrack(MusicPlayer.getInstance().getCurrentTrack());
            playPauseView.animateToPause();
        } else {
            MusicPlayer.getInstance().pauseTrack(MusicPlayer.getInstance().getCurrentTrack());
            playPauseView.animateToPlay();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static listener so a late load result neither reaches nor keeps hold of this
        // destroyed activity.
        SongLoader.setListener(null);
        if (MusicPlayer.getInstance().isPaused()) {
            MusicPlayer.getInstance().saveStateAndStop(this, true, true);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any playing track is paused when the screen is left, and it stays paused on return until
        // the user resumes it.
        if (!MusicPlayer.getInstance().isPaused()) {
            MusicPlayer.getInstance().pauseTrack(MusicPlayer.getInstance().getCurrentTrack());
            playPauseView.animateToPlay();
        }
    }

    @Override
    public void onBackPressed() {
        // Does not call super; it finishes with RESULT_CANCELED and leaves playback to onPause and
        // onDestroy.
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    @Override
    public void onBack() {
        // The toolbar's back and close both behave like the system back button.
        onBackPressed();
    }

    @Override
    public void onClose() {
        onBackPressed();
    }

    public void showTrackInfo(final MusicTrack track) {
        Glide.with(this)
                .load("content://media/external/audio/media/" +
                        track.getTrackId() + "/albumart")
                .apply(new RequestOptions()
                        .error(R.drawable.bg_default_album_art)
                        .diskCacheStrategy(DiskCacheStrategy.ALL))
                .transition(DrawableTransitionOptions.withCrossFade()).into(bottomAlbumArt);
        songNameText.setText(track.getTitle());
        artistNameText.setText(track.getArtist());
    }

    public class SongListAdapter extends RecyclerView.Adapter<SongListAdapter.SongViewHolder> {

        private Context context;

        /**
         * The songs argument is not stored; the outer songs field supplies every row.
         */
        SongListAdapter(Context context, ArrayList<MusicTrack> songs) {
            this.context = context;
        }


        @Override
        public void onBindViewHolder(SongViewHolder holder, int position) {
            bindSongViewHolder(holder, position);
        }


        @Override
        public SongViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSongViewHolder(parent, viewType);
        }


        public SongViewHolder createSongViewHolder(ViewGroup parent, int viewType) {
            return new SongViewHolder(LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.songs_item, parent, false));
        }

        public void bindSongViewHolder(SongViewHolder holder, final int position) {
            final MusicTrack song = songs.get(position);
            String duration = "";
            try {
                // A non-numeric duration leaves the string empty, so the row shows only the artist
                // without the " | " separator.
                duration = SongLoader.formatDuration(Long.parseLong(song.getDurationSeconds()));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            // With a formatted duration D and artist A the row reads "D | A"; without a duration
            // it reads just "A".
            holder.artistText.setText((duration.isEmpty() ? "" : duration + " | ") + song.getArtist());
            holder.titleText.setText(song.getTitle());
            // Uses the same URI form as the bottom bar, but with Glide's default caching.
            Glide.with(context).load(Uri.parse("content://media/external/audio/media/" +
                    song.getTrackId() + "/albumart"))
                    .apply(new RequestOptions()
                            .error(R.drawable.bg_default_album_art))
                    .transition(DrawableTransitionOptions.withCrossFade()).into(holder.thumbnail);

            // The listener captures the bound position and looks the song up again at click time.
            holder.row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    MusicTrack clickedSong = songs.get(position);
                    showTrackInfo(clickedSong);
                    if (clickedSong == null)
                        return;
                    // Tapping the track that is playing pauses it. Tapping any other track, or the
                    // current one while paused, starts the whole list as a queue from that song.
                    if (MusicPlayer.getInstance().isPlayingTrack(clickedSong) &&
                            !MusicPlayer.getInstance().isPaused()) {
                        MusicPlayer.getInstance().pauseTrack(clickedSong);
                        playPauseView.animateToPlay();
                    } else {
                        MusicPlayer.getInstance().playQueue(songs, clickedSong,
                                SongLoader.SongSource.All.ordinal(), -1);
                        playPauseView.animateToPause();
                    }

                }
            });

        }

        @Override
        public int getItemCount() {
            // Reports zero rows if the loader delivers a null list.
            return songs != null ? songs.size() : 0;
        }

        class SongViewHolder extends RecyclerView.ViewHolder {
            LinearLayout row;
            TextView titleText;
            TextView artistText;
            ImageView thumbnail;

            SongViewHolder(View itemView) {
                super(itemView);
                row = itemView.findViewById(R.id.inflate_allsong_row);
                titleText = itemView.findViewById(R.id.inflate_allsong_textsongname);
                artistText = itemView.findViewById(R.id.inflate_allsong_textsongArtisName_duration);
                thumbnail = itemView.findViewById(R.id.inflate_allsong_imgSongThumb);
            }
        }
    }
}
