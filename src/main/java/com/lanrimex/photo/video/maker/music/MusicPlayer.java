/*
 * Plays one MusicTrack at a time through a single shared instance, keeping the current track and
 * playlists in MusicQueue's static fields. playQueue loads a list and finds the chosen track, then
 * playTrack either builds a new MediaPlayer or resumes the current one. The completion listener
 * calls playNext, which picks the following index from the shuffled or plain list according to
 * repeatMode. pauseTrack and resumeTrack act only on the track whose id matches the current one,
 * and stopPlayback releases whichever player object exists, cancels the timer and leaves the state
 * paused.
 */
package com.lanrimex.photo.video.maker.music;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.util.Log;

import java.util.ArrayList;
import java.util.Timer;

public class MusicPlayer implements SensorEventListener {

    /**
     * volatile is required by the double-checked locking in getInstance so another thread never
     * sees a partly built object.
     */
    private static volatile MusicPlayer instance = null;
    private MediaPlayer mediaPlayer = null;
    private AudioTrack audioTrack = null;
    /**
     * Position in playlist, or in shuffledPlaylist when shuffleEnabled is set, from which playNext
     * advances.
     */
    public int currentIndex;
    public int sourceId = -1;

    private boolean isPaused = true;
    private int lastState = 0;
    /**
     * 1 replays the current track on completion, 0 stops after the last track, and any other value
     * wraps to the first track.
     */
    public static int repeatMode = 0;
    public static boolean shuffleEnabled = false;
    private boolean useVoiceStream;
    public String sourceName = "";

    /**
     * Set by playNext, and by playQueue when it loads a new list, before they call playTrack;
     * playTrack passes its negation to stopPlayback and clears it when building a new player.
     */
    private boolean autoPlayNext = false;
    private final Object audioLock = new Object();
    private Timer timer = null;
    private final Object timerLock = new Object();

    public int sourceType = 0;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    @Override
    public void onSensorChanged(SensorEvent event) {

    }

    /**
     * The first unsynchronized read is the fast path; the second read inside the lock stops two
     * threads from each creating an instance.
     */
    public static MusicPlayer getInstance() {
        MusicPlayer localInstance = instance;
        if (localInstance == null) {
            synchronized (MusicPlayer.class) {
                localInstance = instance;
                if (localInstance == null) {
                    instance = localInstance = new MusicPlayer();
                }
            }
        }
        return localInstance;
    }

    public MusicTrack getCurrentTrack() {
        return MusicQueue.currentTrack;
    }

    public boolean isPlayingTrack(MusicTrack track) {
        // Matches by track id rather than by object, and only while a player exists.
        return ((audioTrack != null || mediaPlayer != null) && track != null && MusicQueue.currentTrack != null && MusicQueue.currentTrack.getTrackId() == track.getTrackId());
    }

    public boolean isPaused() {
        return isPaused;
    }


    private void cancelTimer() {
        synchronized (timerLock) {
            if (timer != null) {
                try {
                    timer.cancel();
                    timer = null;
                } catch (Exception e) {
                    Log.e("tmessages", e.toString());
                }
            }
        }
    }

    public boolean playTrack(MusicTrack track) {
        if (track == null) {
            return false;
        }

        // A new player is built when none exists, nothing is current, or the ids differ; otherwise
        // the same track is at most resumed.
        if (audioTrack == null && mediaPlayer == null || MusicQueue.currentTrack == null || track.getTrackId() != MusicQueue.currentTrack.getTrackId()) {

            // Releases the previous player before the field is overwritten by the new one.
            stopPlayback(!autoPlayNext, false);

            autoPlayNext = false;

            try {
                mediaPlayer = new MediaPlayer();
                mediaPlayer.setAudioStreamType(useVoiceStream ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(track.getPath());


                // On completion the finished track's progress is reset; with more than one entry
                // in playlist, playNext(true) applies the repeat rules, otherwise playback stops.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        MusicQueue.currentTrack.playbackProgress = 0f;
                        MusicQueue.currentTrack.playCount = 0;
                        if (!MusicQueue.playlist.isEmpty() && MusicQueue.playlist.size() > 1) {
                            playNext(true);
                        } else {
                            MusicPlayer.this.stopPlayback(true, true);
                        }
                    }
                });

                // prepare blocks until the file is ready and throws for an unreadable path, which
                // sends control to the catch block.
                mediaPlayer.prepare();
                mediaPlayer.start();

                isPaused = false;
                // The track becomes current only after start succeeds; the catch block clears it
                // again on failure.
                MusicQueue.currentTrack = track;

                if (mediaPlayer != null) {
                    try {
                        // playbackProgress is a fraction of the duration in milliseconds: 0.25 of
                        // a 200000 ms track seeks to 50000 ms.
                        if (MusicQueue.currentTrack.playbackProgress != 0) {
                            mediaPlayer.seekTo((int) (mediaPlayer.getDuration() * MusicQueue.currentTrack.playbackProgress));
                        }
                    } catch (Exception e) {
                        // A failed seek drops the saved position so the next start begins at zero.
                        MusicQueue.currentTrack.playbackProgress = 0f;
                        MusicQueue.currentTrack.playCount = 0;
                    }
                } else if (audioTrack != null) {
                    if (MusicQueue.currentTrack.playbackProgress == 1) {
                        MusicQueue.currentTrack.playbackProgress = 0;
                    }
                }
                return true;
            } catch (Exception e) {


                // Null here means the constructor itself threw, so nothing needs releasing and
                // currentTrack is left as it was.
                if (mediaPlayer == null) return false;
                mediaPlayer.release();
                mediaPlayer = null;

                isPaused = false;
                MusicQueue.currentTrack = null;
                return false;
            }
        } else {
            // Same track already loaded: a paused player is restarted, a playing one is left
            // alone, and true is returned either way.
            if (isPaused) {
                resumeTrack(track);
            }
        }
        return true;
    }

    /**
     * byStop is true when called from the completion listener, which is what makes repeatMode
     * apply.
     */
    private void playNext(boolean byStop) {
        ArrayList<MusicTrack> currentPlayList = null;

        if (!MusicPlayer.shuffleEnabled) {
            currentPlayList = MusicQueue.playlist;
        } else {
            currentPlayList = MusicQueue.shuffledPlaylist;
        }


        // Repeat-one: stopping first removes the player, so playTrack builds a fresh one instead
        // of only resuming the matching id.
        if (byStop && repeatMode == 1) {
            stopPlayback(false, false);
            playTrack(currentPlayList.get(currentIndex));
            return;
        }

        // With 3 tracks, index 2 becomes 3 and wraps to 0.
        currentIndex += 1;
        if (currentIndex >= currentPlayList.size()) {
            currentIndex = 0;
            // Repeat-off at the end of the list: the player is released and the track reset,
            // leaving currentIndex at 0 without starting it.
            if (byStop && repeatMode == 0) {
                if (mediaPlayer == null && audioTrack == null) {
                    return;
                }
                if (mediaPlayer != null) {
                    try {
                        mediaPlayer.stop();
                        mediaPlayer.release();
                        mediaPlayer = null;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else if (audioTrack != null) {
                    synchronized (audioLock) {
                        try {
                            audioTrack.pause();
                            audioTrack.flush();
                            audioTrack.release();
                            audioTrack = null;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                cancelTimer();
                isPaused = true;
                MusicQueue.currentTrack.playbackProgress = 0f;
                MusicQueue.currentTrack.playCount = 0;
                return;
            }
        }
        // Stops here for an empty list, where the wrapped index 0 is still out of range.
        if (currentIndex < 0 || currentIndex >= currentPlayList.size()) {
            return;
        }

        autoPlayNext = true;
        // The outgoing track's progress is cleared so it starts from the beginning if chosen
        // again.
        MusicQueue.currentTrack.playbackProgress = 0f;
        MusicQueue.currentTrack.playCount = 0;
        playTrack(currentPlayList.get(currentIndex));

    }


    /**
     * Returns false without a player, for a null track, or for an id other than the current one;
     * isPaused becomes true even when pause throws.
     */
    public boolean pauseTrack(MusicTrack track) {
        if ((audioTrack == null && mediaPlayer == null) || track == null || MusicQueue.currentTrack == null) {
            return false;
        }
        if (MusicQueue.currentTrack == null || MusicQueue.currentTrack.getTrackId() != track.getTrackId()) {
            return false;
        }

        cancelTimer();
        try {
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            } else if (audioTrack != null) {
                audioTrack.pause();
            }
            isPaused = true;
            return true;
        } catch (Exception e) {
            Log.e("tmessages", e.toString());
        }
        isPaused = true;
        return false;
    }


    /**
     * Same guards as pauseTrack; an exception is swallowed, returning false with isPaused
     * unchanged.
     */
    public boolean resumeTrack(MusicTrack track) {
        if ((audioTrack == null && mediaPlayer == null) || track == null || MusicQueue.currentTrack == null) {
            return false;
        }

        if (MusicQueue.currentTrack == null || MusicQueue.currentTrack.getTrackId() != track.getTrackId()) {
            return false;
        }

        try {
            if (mediaPlayer != null) {
                mediaPlayer.start();
            } else if (audioTrack != null) {
                audioTrack.play();
            }
            isPaused = false;
            return true;
        } catch (Exception e) {
        }
        return false;
    }


    public boolean playQueue(ArrayList<MusicTrack> trackQueue, MusicTrack track, int sourceType, int sourceId) {
        this.sourceType = sourceType;
        this.sourceId = sourceId;

        // Reference comparison: the exact current object goes straight to playTrack without
        // touching the playlist.
        if (MusicQueue.currentTrack == track) {
            return playTrack(track);
        }

        // Computed before clear: true when a previous playlist existed.
        autoPlayNext = !MusicQueue.playlist.isEmpty();
        MusicQueue.playlist.clear();

        if (trackQueue != null && trackQueue.size() >= 1) {
            MusicQueue.playlist.addAll(trackQueue);
        }
        // indexOf relies on equals. MusicTrack does not override it here, so this compares
        // identity: track must be the same object held in trackQueue.
        currentIndex = MusicQueue.playlist.indexOf(track);
        // A track absent from the queue, or a null or empty queue, empties both lists and plays
        // nothing.
        if (currentIndex == -1) {
            MusicQueue.playlist.clear();
            MusicQueue.shuffledPlaylist.clear();
            return false;
        }

        // With shuffle on, playback counts from the start of shuffledPlaylist.
        if (shuffleEnabled) {
            currentIndex = 0;
        }

        return playTrack(track);
    }

    /**
     * Writes track, source type, source id, index and name through MusicQueue before stopping.
     */
    public void saveStateAndStop(Context context, boolean b, boolean release) {
        MusicQueue.saveCurrentTrack(context, getCurrentTrack());
        MusicQueue.saveSourceType(context, sourceType);
        MusicQueue.saveSourceId(context, sourceId);
        MusicQueue.saveCurrentIndex(context, currentIndex);
        MusicQueue.saveSourceName(context, sourceName);

        stopPlayback(b, release);
    }

    private void stopPlayback(boolean b, boolean release) {
        // Pausing first also cancels the timer, and does nothing when no player is loaded.
        pauseTrack(getCurrentTrack());

        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (audioTrack != null) {
            synchronized(audioLock) {
                try {
                    audioTrack.pause();
                    audioTrack.flush();
                    audioTrack.release();
                    audioTrack = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        cancelTimer();
        isPaused = true;
    }
}
