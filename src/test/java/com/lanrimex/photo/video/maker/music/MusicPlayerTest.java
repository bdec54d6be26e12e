/*
 * Registers three one-second tracks with ShadowMediaPlayer, plays them through the shared
 * MusicPlayer instance and checks both the player's own state and the state of the MediaPlayer it
 * created. setUp resets the static queue and repeat mode, because they outlive each test. Whenever
 * the player creates a MediaPlayer, the create listener updates host, so checks always see the
 * latest player, including one made for a replay. finishTrack advances the main looper by one
 * track's length, so playback completes.
 */
package com.lanrimex.photo.video.maker.music;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

/** MusicPlayer's rules: only the current track pauses and resumes; a finished track advances by repeatMode. */
@RunWith(RobolectricTestRunner.class)
public class MusicPlayerTest {
    /**
     * A singleton, so its state carries over from earlier tests unless setUp resets it.
     */
    private final MusicPlayer player = MusicPlayer.getInstance();
    private final ArrayList<MusicTrack> songs = new ArrayList<>();
    /** The host's player of the track loaded last. */
    private ShadowMediaPlayer host;

    @Before
    public void setUp() {
        MusicQueue.currentTrack = null;
        MusicPlayer.repeatMode = 0;
        // As on a device, a call in a state that doesn't allow it throws.
        ShadowMediaPlayer.setCreateListener((mediaPlayer, shadow) -> {
            // Replaced each time the player creates a MediaPlayer.
            host = shadow;
            shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        });
        for (int id = 1; id <= 3; id++) {
            String path = "/sdcard/Music/song" + id + ".mp3";
            // Duration 1000 ms and preparation delay 0, so each track is ready at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1000, 0));
            songs.add(new MusicTrack(id, 1, "Song " + id, "Artist", path, "Album", "1000"));
        }
    }

    /** Lets the playing track run to its end. */
    private void finishTrack() {
        // 1000 ms matches the duration given in setUp, so the completion callback fires.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(1000));
    }

    private void assertPlaying(MusicTrack track) {
        // Checks three things: the selection, the player's paused flag and the state of the
        // underlying MediaPlayer.
        assertSame(track, player.getCurrentTrack());
        assertFalse(player.isPaused());
        assertEquals(State.STARTED, host.getState());
    }

    @Test
    public void onlyTheCurrentTrackPausesAndResumes() {
        assertTrue(player.playQueue(songs, songs.get(0), 0, -1));
        assertTrue(player.isPlayingTrack(songs.get(0)));
        assertFalse(player.isPlayingTrack(songs.get(1)));

        // Pausing a track that isn't current returns false and leaves playback running.
        assertFalse(player.pauseTrack(songs.get(1)));
        assertPlaying(songs.get(0));
        assertTrue(player.pauseTrack(songs.get(0)));
        assertTrue(player.isPaused());
        assertEquals(State.PAUSED, host.getState());

        // Resuming another track also returns false, so the current one stays paused.
        assertFalse(player.resumeTrack(songs.get(1)));
        assertTrue(player.isPaused());
        assertTrue(player.resumeTrack(songs.get(0)));
        assertPlaying(songs.get(0));
    }

    @Test
    public void aFinishedTrackAdvancesOrStopsByRepeatMode() {
        // Starting at song 2, one finish moves to song 3.
        player.playQueue(songs, songs.get(1), 0, -1);
        finishTrack();
        assertPlaying(songs.get(2));
        // Repeat off: after the last track the player stops, back at the start of the queue.
        finishTrack();
        assertTrue(player.isPaused());
        // The queue index goes back to 0, and the MediaPlayer is released.
        assertEquals(0, player.currentIndex);
        assertEquals(State.END, host.getState());

        // Mode 1 replays the same track, and the replay uses a newly created MediaPlayer.
        MusicPlayer.repeatMode = 1;
        player.playQueue(songs, songs.get(0), 0, -1);
        ShadowMediaPlayer first = host;
        finishTrack();
        assertPlaying(songs.get(0));
        assertTrue(host != first);

        // Mode 2 wraps around from the last track to the first.
        MusicPlayer.repeatMode = 2;
        player.playQueue(songs, songs.get(2), 0, -1);
        finishTrack();
        assertPlaying(songs.get(0));
    }
}
