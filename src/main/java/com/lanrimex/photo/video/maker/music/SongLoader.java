/*
 * Runs one MediaStore audio query on a new thread for each load call, turning each music row into
 * a MusicTrack. It then posts the list to the main looper, where it goes to the single static
 * listener. Results go to whichever listener is set when the posted task runs, not when load was
 * called.
 */
package com.lanrimex.photo.video.maker.music;

import android.content.Context;
import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Locale;

/**
 * Reads the device's songs from the media store off the main thread and hands them to the
 * listener on the main thread.
 */
public class SongLoader {

    public interface OnSongsLoadedListener {
        void onSongsLoaded(ArrayList<MusicTrack> songs);
    }

    public enum SongSource { All }

    private static final SongLoader INSTANCE = new SongLoader();
    /**
     * Static and shared by every load call; it is read on the main thread at delivery.
     */
    private static OnSongsLoadedListener listener;

    private static final String[] COLUMNS = {
            MediaStore.Audio.Media._ID, MediaStore.Audio.Media.ALBUM_ID, MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION};

    public static SongLoader getInstance() {
        return INSTANCE;
    }

    /** The one receiver of results; a later call replaces it. */
    public static void setListener(OnSongsLoadedListener l) {
        listener = l;
    }

    /** Only SongSource.All exists, so id and name do not narrow the query. */
    public void load(Context context, long id, SongSource source, String name) {
        // The application context keeps the worker thread from holding on to an activity.
        final Context app = context.getApplicationContext();
        final Handler main = new Handler(Looper.getMainLooper());
        // Each call starts its own thread, so overlapping calls each deliver a list, in whichever
        // order they finish.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final ArrayList<MusicTrack> songs = querySongs(app);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Reads the listener at delivery time; with none set, the list is dropped.
                        if (listener != null) listener.onSongsLoaded(songs);
                    }
                });
            }
        }).start();
    }

    private static ArrayList<MusicTrack> querySongs(Context context) {
        ArrayList<MusicTrack> songs = new ArrayList<>();
        Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, COLUMNS,
                MediaStore.Audio.Media.IS_MUSIC + " != 0", null, MediaStore.Audio.Media.TITLE);
        // A null cursor still delivers an empty list to the listener.
        if (c == null) return songs;
        try {
            while (c.moveToNext()) {
                // Indices follow COLUMNS: id, album id, title, artist, data, album and duration,
                // the last read as a string.
                songs.add(new MusicTrack(c.getInt(0), c.getInt(1), c.getString(2), c.getString(3),
                        c.getString(4), c.getString(5), c.getString(6)));
            }
        } finally {
            // Closed in finally so the cursor is released even if building a track throws.
            c.close();
        }
        return songs;
    }

    /** "m:ss", or "h:mm:ss" from one hour: 215 gives "3:35", 3725 gives "1:02:05". */
    public static String formatDuration(long seconds) {
        // Minutes wrap at 60 only for the hour form: 59 gives "0:59", 3600 gives "1:00:00".
        long h = seconds / 3600, m = seconds / 60 % 60, s = seconds % 60;
        return h > 0 ? String.format(Locale.US, "%d:%02d:%02d", h, m, s)
                : String.format(Locale.US, "%d:%02d", m, s);
    }
}
