/*
 * Robolectric tests of the music picker against a fake media store registered under the "media"
 * authority. addSong() makes a real WAV tone with ffmpeg on the host, lists it as a row, and gives
 * ShadowMediaPlayer its length, so playback ends and the queue moves on as looper time passes.
 * setUpDevice() clears the rows and resets the static queue and player state before each test,
 * because those statics outlive a single test. The package-visible helpers let other tests in the
 * package build the same device.
 */
package com.lanrimex.photo.video.maker.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore.Audio.Media;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.music.MusicPlayer;
import com.lanrimex.photo.video.maker.music.MusicQueue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The music picker lists the device's songs and plays them as a queue. */
@RunWith(RobolectricTestRunner.class)
public class MusicActivityTest {

    /** The device's media store: one audio row per song the test adds, with the columns asked for. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so addSong() can fill it before the activity queries; cleared in setUpDevice().
         */
        static final List<ContentValues> songs = new ArrayList<>();

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Ignores the URI, selection and sort order; each row carries the value stored under
            // each requested column, or null where the song has none.
            MatrixCursor cursor = new MatrixCursor(projection);
            for (ContentValues song : songs) {
                Object[] row = new Object[projection.length];
                for (int i = 0; i < row.length; i++) row[i] = song.get(projection[i]);
                cursor.addRow(row);
            }
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** An empty media store, and nothing left playing from an earlier test. */
    static void setUpDevice() {
        MediaStoreProvider.songs.clear();
        // Registers the provider under the MediaStore authority, so resolver queries for media
        // URIs reach it.
        Robolectric.setupContentProvider(MediaStoreProvider.class, "media");
        // Clears the static current track and repeat mode left over from earlier tests.
        MusicQueue.currentTrack = null;
        MusicPlayer.repeatMode = 0;
    }

    /** Makes a real tone of the given length with ffmpeg, lists it in the media store and lets the host play it. */
    static void addSong(int id, String title, String artist, int seconds) throws Exception {
        File file = new File(Environment.getExternalStorageDirectory(), "song" + id + ".wav");
        // A 440 Hz sine of the given seconds; needs ffmpeg on the host PATH, and run() fails the
        // test if it exits non-zero.
        run("ffmpeg", "-v", "error", "-f", "lavfi", "-i", "sine=frequency=440:duration=" + seconds, file.getPath());
        ContentValues song = new ContentValues();
        song.put(Media._ID, id);
        song.put(Media.ALBUM_ID, id);
        song.put(Media.TITLE, title);
        song.put(Media.ARTIST, artist);
        song.put(Media.DATA, file.getPath());
        song.put(Media.ALBUM, "Tones");
        // Duration in milliseconds; 1 s is 1000 ms, which the list shows as "0:01".
        song.put(Media.DURATION, seconds * 1000);
        MediaStoreProvider.songs.add(song);
        // ShadowMediaPlayer plays only sources it has info for; this gives the tone's length and
        // no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(seconds * 1000, 0));
    }

    /** Runs a host command and returns its output. */
    static String run(String... command) throws Exception {
        // Merges stderr into the output, which becomes the failure message if the exit code is not
        // 0.
        Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
        // Reads all output before waitFor(), so the process cannot stall on a full pipe.
        String out = new String(process.getInputStream().readAllBytes()).trim();
        assertEquals(out, 0, process.waitFor());
        return out;
    }

    /** Runs the main looper while background work goes on, until done holds. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Up to 300 polls of 50 ms (about 15 s), idling the main looper between them.
        for (int i = 0; i < 300 && !done.getAsBoolean(); i++) {
            Thread.sleep(50);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(done.getAsBoolean());
    }

    /** Opens the picker with the intent given and waits until every song is listed. */
    static MusicActivity openPicker(Intent intent) throws InterruptedException {
        MusicActivity picker = Robolectric.buildActivity(MusicActivity.class, intent).setup().get();
        RecyclerView list = picker.findViewById(R.id.recycler_allSongs);
        // Waits until the list has one child per song; with no songs this holds at once.
        waitFor(() -> list.getChildCount() == MediaStoreProvider.songs.size());
        return picker;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Before
    public void setUp() {
        setUpDevice();
    }

    @Test
    public void listsTheSongsAndPlaysTheQueueFromTheTappedOne() throws Exception {
        addSong(1, "Alpha", "Ann", 1);
        addSong(2, "Beta", "Bob", 2);
        MusicActivity picker = openPicker(new Intent());
        RecyclerView list = picker.findViewById(R.id.recycler_allSongs);
        assertEquals("Alpha", text(list.getChildAt(0), R.id.inflate_allsong_textsongname));
        // The second line reads minutes:seconds, a bar, then the artist; 1000 ms gives "0:01 |
        // Ann".
        assertEquals("0:01 | Ann", text(list.getChildAt(0), R.id.inflate_allsong_textsongArtisName_duration));
        assertEquals("0:02 | Bob", text(list.getChildAt(1), R.id.inflate_allsong_textsongArtisName_duration));

        MusicPlayer player = MusicPlayer.getInstance();
        // Tapping the first song starts the queue with Alpha and fills the bottom bar's artist.
        list.getChildAt(0).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals("Alpha", player.getCurrentTrack().getTitle());
        assertEquals("Ann", text(picker.getWindow().getDecorView(), R.id.txt_songartistname));
        assertFalse(player.isPaused());
        // Alpha ends, and the queue goes on with Beta.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
        assertEquals("Beta", player.getCurrentTrack().getTitle());
        assertFalse(player.isPaused());

        // Tapping the song already playing pauses it; the bottom play button resumes the same
        // track.
        list.getChildAt(1).performClick();
        assertTrue(player.isPaused());
        picker.findViewById(R.id.bottombar_play).performClick();
        assertFalse(player.isPaused());
        assertEquals("Beta", player.getCurrentTrack().getTitle());

        // Apply finishes the picker with RESULT_OK.
        picker.findViewById(R.id.btnApply).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
    }

    @Test
    public void backIsCancelled() throws Exception {
        // Runs with an empty store; back finishes with RESULT_CANCELED.
        MusicActivity picker = openPicker(new Intent());
        picker.findViewById(R.id.toolbar_back).performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(picker).getResultCode());
    }
}
