/*
 * Runs VideoMakerActivity against the real ffmpeg and ffprobe on the machine, invoked through
 * MusicActivityTest.run. The test writes frames as SortAndEditActivity exports them, opens the
 * maker with a duration per photo, and waits for the thread named "ffmpeg" to end. After each run
 * it registers every written video's real duration with ShadowMediaMetadataRetriever, then idles
 * the main looper so the held callbacks run. Results are checked with ffprobe, with pixel samples
 * from each video's first frame, and through the intent that opens PreviewVideoActivity. Setup
 * prepares the device through MusicActivityTest and creates the app's folders, and tearDown clears
 * the ffmpeg.binary property that the last test sets.
 */
package com.lanrimex.photo.video.maker.activity;

import static android.os.Looper.getMainLooper;
import static com.lanrimex.photo.video.maker.activity.MusicActivityTest.run;
import static com.lanrimex.photo.video.maker.activity.MusicActivityTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.VideoView;

import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.tabs.TabLayout;
import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.media.StorageUtils;
import com.lanrimex.photo.video.maker.util.Constants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;

/** The slide video made with the machine's ffmpeg from the exported frames, its frame, music and name. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class VideoMakerActivityTest {
    private VideoMakerActivity maker;

    @Before
    public void setUp() {
        MusicActivityTest.setUpDevice();
        StorageUtils.createFolders();
    }

    @After
    public void tearDown() {
        System.clearProperty("ffmpeg.binary");
    }

    /** Exports photos as SortAndEditActivity does (real JPEGs .0.jpg ...), opens the maker as it does and lets ffmpeg run. */
    private void open(int photos, float seconds) throws Exception {
        for (int i = 0; i < photos; i++) {
            Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            // Red steps by 90 per photo: 0, 90, 180 for the three photos used at most, so it stays
            // within 0 to 255; photo 0 is rgb(0,120,200), the colour the last corner check
            // expects.
            photo.eraseColor(Color.rgb(90 * i, 120, 200));
            try (FileOutputStream out = new FileOutputStream(StorageUtils.getImageDir() + "/." + i + ".jpg")) {
                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoMakerActivity.class)
                .putExtra(SortAndEditActivity.durationExtraKey, seconds);
        ActivityController<VideoMakerActivity> controller = Robolectric.buildActivity(VideoMakerActivity.class, intent);
        // The instance is taken before create() so awaitFfmpeg can use it as the context for data
        // sources while the run started during the lifecycle is still going.
        maker = controller.get();
        controller.create().start().postCreate(null).resume();
        awaitFfmpeg();
        controller.visible();
    }

    private static boolean ffmpegRunning() {
        // A run counts as busy while any live thread is named exactly "ffmpeg".
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> t.getName().equals("ffmpeg") && t.isAlive());
    }

    /** Lets ffmpeg end with its callbacks held, gives each video written its real duration as Android would, then runs them. */
    private void awaitFfmpeg() throws Exception {
        do {
            while (ffmpegRunning()) Thread.sleep(50);
            for (File video : new File(StorageUtils.getThumbDir()).listFiles((dir, name) -> name.endsWith(".mp4"))) {
                // ffprobe prints the duration in seconds; for example "3.000000" becomes 3000 ms.
                long ms = Math.round(1000 * Double.parseDouble(probe(video.getPath(), "v", "format=duration")));
                ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(maker, Uri.fromFile(video)),
                        MediaMetadataRetriever.METADATA_KEY_DURATION, String.valueOf(ms));
            }
            // Runs the callbacks held on the main looper; they may start another ffmpeg run, which
            // the outer loop then waits for.
            shadowOf(getMainLooper()).idle();
        } while (ffmpegRunning());
    }

    /** ffprobe's entries of the selected streams (v or a), comma separated. */
    private static String probe(String path, String streams, String entries) throws Exception {
        // csv=p=0 prints bare values, one per line and comma separated within a line, such as
        // "720,720". It prints nothing when the file has no stream of the selected kind, which the
        // tests read as "no audio".
        return run("ffprobe", "-v", "error", "-select_streams", streams, "-show_entries", entries, "-of", "csv=p=0", path);
    }

    private String slideVideo() {
        return StorageUtils.getThumbDir() + "/.slide_video_tmp.mp4";
    }

    private String playing() {
        return shadowOf((VideoView) maker.findViewById(R.id.videoView)).getVideoPath();
    }

    /** Taps the given item of a theme list and waits until its picture lies over the video. */
    private void pickOverlay(int listId, int position) throws Exception {
        RecyclerView list = maker.findViewById(listId);
        // Waits until the list has laid out the item at position before tapping it.
        waitFor(() -> list.getChildCount() > position);
        list.getChildAt(position).performClick();
        ImageView border = maker.findViewById(R.id.iv_video_border);
        waitFor(() -> border.getDrawable() != null);
    }

    private MaterialDialog tapDone() {
        maker.findViewById(R.id.toolbar_action).performClick();
        // The latest dialog after Done is the name prompt, which answer() fills in.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    private void answer(MaterialDialog dialog, String name) {
        dialog.getInputEditText().setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    /** Asserts that the four corners of the video's first frame are near the colour. */
    private static void assertCorners(String video, int color) throws Exception {
        File png = new File(video + ".png");
        // Decodes only the first frame into a PNG next to the video, overwriting any earlier one
        // (-y).
        run("ffmpeg", "-v", "error", "-y", "-i", video, "-frames:v", "1", png.getPath());
        Bitmap frame = BitmapFactory.decodeFile(png.getPath());
        int w = frame.getWidth() - 1, h = frame.getHeight() - 1;
        // Samples 2 pixels in from each of the four corners.
        for (int pixel : new int[]{frame.getPixel(2, 2), frame.getPixel(w - 2, 2), frame.getPixel(2, h - 2), frame.getPixel(w - 2, h - 2)}) {
            for (int shift = 0; shift < 24; shift += 8) {
                // Compares blue, green and red (shifts 0, 8, 16), each within 24, and leaves alpha
                // out. For rgb(0,120,200) the expected bytes are 200, 120 and 0.
                assertEquals(Integer.toHexString(pixel), color >> shift & 255, pixel >> shift & 255, 24);
            }
        }
    }

    /** The maker opened the preview of the video at path. */
    private void assertPreviewOf(String path) throws Exception {
        ShadowActivity shadow = shadowOf(maker);
        // Peeks so the wait does not consume the intent, which the next line then takes.
        waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent preview = shadow.getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(path, preview.getStringExtra(Constants.EXTRA_VIDEO_PATH));
    }

    @Test
    public void threeFramesBecomeAVideoSavedWithAThemeFrameUnderItsName() throws Exception {
        open(3, 1f);
        assertEquals(View.GONE, maker.findViewById(R.id.toolbar_close).getVisibility());
        // The video is 720×720 although the photos are 64×64.
        assertEquals("720,720", probe(slideVideo(), "v", "stream=width,height"));
        // Three photos at 1 s each make about 3 s.
        assertEquals(3, Double.parseDouble(probe(slideVideo(), "v", "stream=duration")), 0.1);
        assertEquals(slideVideo(), playing());

        pickOverlay(R.id.recycler_frame_video, 1);
        answer(tapDone(), "My Trip");
        awaitFfmpeg();
        // The space in "My Trip" is removed from the file name.
        String saved = StorageUtils.getFrameDir() + "/MyTrip.mp4";
        assertEquals("720,720", probe(saved, "v", "stream=width,height"));
        assertPreviewOf(saved);
        // The corners must match the top-left pixel of theme_frame01, so the theme frame covers
        // them in the saved video.
        assertCorners(saved, BitmapFactory.decodeResource(maker.getResources(), R.drawable.theme_frame01).getPixel(0, 0));
    }

    /** Picks the first song in MusicActivity, opened from the music area as the maker opens it, and lets ffmpeg merge it. */
    private void addMusic() throws Exception {
        maker.findViewById(R.id.rlAddMusic).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(maker).getNextStartedActivityForResult();
        assertEquals(3, pick.requestCode);
        // The same start is also queued as a plain started activity; taking it here keeps
        // assertPreviewOf from reading it later.
        assertEquals(MusicActivity.class.getName(), shadowOf(maker).getNextStartedActivity().getComponent().getClassName());
        MusicActivity picker = MusicActivityTest.openPicker(pick.intent);
        ((RecyclerView) picker.findViewById(R.id.recycler_allSongs)).getChildAt(0).performClick();
        picker.findViewById(R.id.btnApply).performClick();
        // Hands the picker's result code and data back to the maker as the system would.
        shadowOf(maker).receiveResult(pick.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        awaitFfmpeg();
    }

    @Test
    public void aShorterSongIsRepeatedOverTheVideoAndCanBeDeleted() throws Exception {
        MusicActivityTest.addSong(1, "Tone", "Ann", 1);
        open(1, 3f);
        addMusic();
        // No dialog may stay showing once the merge is over.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        String withMusic = StorageUtils.getThumbDir() + "/.audio_video_tmp.mp4";
        assertEquals(withMusic, playing());
        // Changing the music merges again over the earlier result.
        long merged = new File(withMusic).lastModified();
        // Waits a second so the new modification time can differ even on file systems that store
        // whole seconds.
        Thread.sleep(1000);
        addMusic();
        assertTrue(new File(withMusic).lastModified() > merged);

        answer(tapDone(), "With Song");
        String saved = StorageUtils.getFrameDir() + "/WithSong.mp4";
        assertPreviewOf(saved);
        // The 1 s song plays through the whole 3 s video.
        assertEquals(3, Double.parseDouble(probe(saved, "a", "stream=duration")), 0.1);

        // Deleting the music goes back to the slide video and removes the merged file.
        maker.findViewById(R.id.btnDeleteMusic).performClick();
        assertEquals(slideVideo(), playing());
        assertFalse(new File(withMusic).exists());
        answer(tapDone(), "Silent");
        assertPreviewOf(StorageUtils.getFrameDir() + "/Silent.mp4");
        // An empty probe result means the saved video has no audio stream.
        assertEquals("", probe(StorageUtils.getFrameDir() + "/Silent.mp4", "a", "stream=codec_type"));
    }

    @Test
    public void aSongThatFailsToMergeLeavesNoDialogAndASilentVideo() throws Exception {
        MusicActivityTest.addSong(1, "Gone", "Ann", 1);
        // The media store still lists the song, but its file is gone.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "song1.wav").delete());
        open(1, 3f);
        addMusic();
        assertEquals("Merge video fail", ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));

        answer(tapDone(), "No Song");
        String saved = StorageUtils.getFrameDir() + "/NoSong.mp4";
        assertPreviewOf(saved);
        assertEquals("", probe(saved, "a", "stream=codec_type"));
    }

    @Test
    public void anExistingNameIsAskedAgainAndAnEmptyOneGetsTheDefault() throws Exception {
        open(1, 2f);
        // An empty file that takes the name "Taken" before Done is pressed.
        assertTrue(new File(StorageUtils.getFrameDir(), "Taken.mp4").createNewFile());
        ((TabLayout) maker.findViewById(R.id.tabsToolsMenu)).getTabAt(2).select();
        // Tab 2 shows the effect list; item 3 is picked and the test waits for its overlay.
        pickOverlay(R.id.recycler_filter_video, 3);
        // None takes the effect off again.
        ((RecyclerView) maker.findViewById(R.id.recycler_filter_video)).getChildAt(0).performClick();

        MaterialDialog first = tapDone();
        answer(first, "Taken");
        assertEquals(maker.getString(R.string.type_name_exited), ShadowToast.getTextOfLatestToast());
        MaterialDialog again = (MaterialDialog) ShadowDialog.getLatestDialog();
        // The name prompt shows again as a new dialog, not the one that was answered.
        assertNotSame(first, again);
        assertTrue(again.isShowing());

        answer(again, "");
        awaitFfmpeg();
        // An empty name falls back to PhotoVideoMaker followed by digits, and exactly one such
        // file must exist.
        File[] saved = new File(StorageUtils.getFrameDir()).listFiles((dir, name) -> name.matches("PhotoVideoMaker\\d+\\.mp4"));
        assertEquals(1, saved.length);
        assertPreviewOf(saved[0].getPath());
        // The corners keep photo 0's own colour, so no frame or effect is left on the video.
        assertCorners(saved[0].getPath(), Color.rgb(0, 120, 200));
    }

    @Test
    public void aDeviceThatCannotRunFfmpegIsToldSoAndOkCloses() throws Exception {
        // Points ffmpeg.binary at a path that does not exist, so the slide video cannot be made;
        // tearDown clears the property again.
        System.setProperty("ffmpeg.binary", "/no/such/ffmpeg");
        open(2, 1f);
        assertEquals("Create slide video failure", ShadowToast.getTextOfLatestToast());
        // The first dialog shown is the one that reports the device as unsupported.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getShownDialogs().get(0);
        assertEquals(maker.getString(R.string.device_not_supported), dialog.getTitleView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(maker.isFinishing());
    }
}
