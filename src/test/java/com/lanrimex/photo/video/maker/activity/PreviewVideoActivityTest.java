/*
 * Starts PreviewVideoActivity on a small file saved in the frame folder and drives it through
 * Robolectric: lifecycle calls through the controller, and taps on its buttons. Playback is
 * checked through the VideoView shadow's recorded path, state and position. Sharing, store and
 * home actions are checked through the intents the activity starts. The setup resets
 * FileProvider's static cache and registers the mp4 MIME type first, so the share intents carry
 * the expected content URI and type.
 */
package com.lanrimex.photo.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.VideoView;

import androidx.core.content.FileProvider;

import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.media.StorageUtils;
import com.lanrimex.photo.video.maker.util.Constants;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowVideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PreviewVideoActivityTest {
    /**
     * Expected content URI for trip.mp4: the provider authority, a root named external, then the
     * path under that root. Both share tests compare against it, so a change to the provider paths
     * or to StorageUtils.getFrameDir must be made here too.
     */
    private static final String CONTENT_URI =
            "content://com.lanrimex.photo.video.maker.fileprovider/external/PhotoVideoMaker/Videos/trip.mp4";
    private File video;
    private ActivityController<PreviewVideoActivity> controller;
    private PreviewVideoActivity activity;

    @Before
    public void startWithASavedVideo() throws Exception {
        // FileProvider keeps its roots for the life of the process; each test has its own storage folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // The share test expects video/mp4, so the shadow MIME map must resolve the mp4 extension
        // to that type.
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("mp4", "video/mp4");
        StorageUtils.createFolders();
        video = new File(StorageUtils.getFrameDir(), "trip.mp4");
        try (FileOutputStream out = new FileOutputStream(video)) {
            // The content is 64 zero bytes; these tests only read the file's path back and never
            // decode it.
            out.write(new byte[64]);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewVideoActivity.class)
                .putExtra(Constants.EXTRA_VIDEO_PATH, video.getAbsolutePath());
        // setup() runs create, start, postCreate, resume and visible, so the video is already
        // started when the test body begins.
        controller = Robolectric.buildActivity(PreviewVideoActivity.class, intent).setup();
        activity = controller.get();
    }

    /**
     * getNextStartedActivity removes the intent from the shadow's queue, so each click sees only
     * what it started itself; it returns null when nothing was started.
     */
    private Intent click(int id) {
        activity.findViewById(id).performClick();
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Plays the given video, pauses with the screen and plays on from there on return (a video the
     * user paused stays paused); WhatsApp gets the video through the FileProvider; back stops it.
     */
    @Test
    public void playsTheVideoAndSharesItToAnInstalledApp() throws Exception {
        VideoView view = activity.findViewById(R.id.videoView);
        ShadowVideoView player = shadowOf(view);
        assertEquals(video.getAbsolutePath(), player.getVideoPath());
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        view.seekTo(1500); // the player has played 1.5 s
        controller.pause();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());
        // Moves the player away from 1.5 s while paused, so the position check after resume proves
        // the activity seeks back to where it paused.
        view.seekTo(0);
        controller.resume();
        assertEquals(ShadowVideoView.START, player.getCurrentVideoState());
        assertEquals(1500, view.getCurrentPosition());
        // Paused by the user, it stays paused across the next pause and resume.
        view.pause();
        controller.pause().resume();
        assertEquals(ShadowVideoView.PAUSE, player.getCurrentVideoState());

        ComponentName whatsapp = new ComponentName(Constants.WHATSAPP_PACKAGE, "com.whatsapp.ContactPicker");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(whatsapp);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("video/*");
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(whatsapp, filter);

        Intent send = click(R.id.btnShareWhatsapp);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(whatsapp, send.getComponent());
        assertEquals("video/mp4", send.getType());
        // The stream must be the FileProvider content URI, not the file path given in the start
        // intent.
        assertEquals(Uri.parse(CONTENT_URI), send.getParcelableExtra(Intent.EXTRA_STREAM));

        activity.findViewById(R.id.imageBack).performClick();
        assertEquals(ShadowVideoView.STOP, player.getCurrentVideoState());
        assertTrue(activity.isFinishing());
        // Finishes the remaining lifecycle so the activity is torn down before the next test.
        controller.pause().stop().destroy();
    }

    /** A target that is not installed opens its store page; More opens the chooser; Home goes back to the menu. */
    @Test
    public void missingAppOpensStorePageMoreOpensChooserHomeReturnsToMenu() {
        // No activity is registered for FACEBOOK_PACKAGE in this test, so the share falls back to
        // its store page.
        Intent store = click(R.id.btnShareFace);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(Uri.parse("market://details?id=" + Constants.FACEBOOK_PACKAGE), store.getData());

        Intent chooser = click(R.id.btnShareMore);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real ACTION_SEND intent in EXTRA_INTENT; the stream is checked on
        // that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(Uri.parse(CONTENT_URI), send.getParcelableExtra(Intent.EXTRA_STREAM));

        Intent home = click(R.id.imageHome);
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Checks the CLEAR_TOP bit by masking, since other flags may also be set.
        assertTrue((home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertTrue(activity.isFinishing());
    }
}
