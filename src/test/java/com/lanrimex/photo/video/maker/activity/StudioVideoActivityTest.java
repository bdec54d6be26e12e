/*
 * Saves files into the frame folder, registering a duration through ShadowMediaMetadataRetriever
 * for those meant to be videos. It then starts StudioVideoActivity and waits until its background
 * loader fills the list or shows the empty view. The first test checks the two-column layout, the
 * name and duration labels, and that a tap opens PreviewVideoActivity with that file's path. The
 * second checks the empty state, whose Create button opens PickImageActivity and whose toolbar
 * close button finishes the screen.
 */
package com.lanrimex.photo.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.media.StorageUtils;
import com.lanrimex.photo.video.maker.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class StudioVideoActivityTest {

    /** Saves a file in the frame folder; a duration (ms, as Android reads it) makes it a video. */
    private static File save(String name, String durationMs) throws Exception {
        File file = new File(StorageUtils.getFrameDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(new byte[64]);
        }
        // A null duration saves a plain file with no metadata, as done for notes.txt below.
        if (durationMs != null) {
            // The shadow returns this duration only for a data source equal to the one given here,
            // which is the file: URI of the saved file.
            ShadowMediaMetadataRetriever.addMetadata(DataSource.toDataSource(RuntimeEnvironment.getApplication(), Uri.fromFile(file)),
                    MediaMetadataRetriever.METADATA_KEY_DURATION, durationMs);
        }
        return file;
    }

    /** Starts the screen and waits for its loader thread to show the grid or the empty view. */
    private static StudioVideoActivity start(ActivityController<StudioVideoActivity> controller) throws Exception {
        StudioVideoActivity activity = controller.setup().get();
        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        View empty = activity.findViewById(R.id.ll_no_video);
        // Polls at most 200 rounds of 20 ms, about 4 s, stopping once an adapter is set or the
        // empty view is visible; each round idles the main looper so results the loader posts are
        // applied.
        for (int i = 0; i < 200 && grid.getAdapter() == null && empty.getVisibility() != View.VISIBLE; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return activity;
    }

    /** Two saved videos in two columns with their names and durations; a tap opens the preview of that video. */
    @Test
    public void listsSavedVideosInTwoColumnsAndOpensTheTappedOne() throws Exception {
        StorageUtils.createFolders();
        Map<String, File> videos = new HashMap<>();
        // 65000 ms is 65 s, shown as "1:05"; 4000 ms is 4 s, shown as "0:04".
        videos.put("trip.mp4", save("trip.mp4", "65000"));
        videos.put("party.mp4", save("party.mp4", "4000"));
        // A file with no duration; the check below for exactly two cells shows it is not listed.
        save("notes.txt", null);
        ActivityController<StudioVideoActivity> controller = Robolectric.buildActivity(StudioVideoActivity.class);
        StudioVideoActivity activity = start(controller);

        RecyclerView grid = activity.findViewById(R.id.recycler_view);
        assertEquals(View.GONE, activity.findViewById(R.id.ll_no_video).getVisibility());
        assertEquals(2, grid.getChildCount());
        View first = grid.getChildAt(0), second = grid.getChildAt(1);
        // Equal tops, with the second cell starting at or right of the first cell's right edge,
        // mean the two cells sit side by side in one row.
        assertEquals(first.getTop(), second.getTop());
        assertTrue(second.getLeft() >= first.getRight());
        // Collects labels by name because the test does not fix the order of the two cells.
        Map<String, String> shown = new HashMap<>();
        for (View cell : new View[]{first, second}) {
            shown.put(((TextView) cell.findViewById(R.id.txtVideoName)).getText().toString(),
                    ((TextView) cell.findViewById(R.id.txtVideoDuration)).getText().toString());
        }
        assertEquals("1:05", shown.get("trip.mp4"));
        assertEquals("0:04", shown.get("party.mp4"));

        second.performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(PreviewVideoActivity.class.getName(), intent.getComponent().getClassName());
        // Reads the tapped cell's name to find the file it must open, whatever order the cells
        // came in.
        String name = ((TextView) second.findViewById(R.id.txtVideoName)).getText().toString();
        assertEquals(videos.get(name).getAbsolutePath(), intent.getStringExtra(Constants.EXTRA_VIDEO_PATH));
        controller.pause().stop().destroy();
    }

    /** No saved video: the empty view, whose Create button opens the photo picker; the toolbar closes the screen. */
    @Test
    public void emptyFolderShowsCreateButtonThatOpensThePicker() throws Exception {
        StorageUtils.createFolders();
        // Nothing is saved in this test, so the loader finds no video.
        StudioVideoActivity activity = start(Robolectric.buildActivity(StudioVideoActivity.class));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.ll_no_video).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
        activity.findViewById(R.id.btn_create).performClick();
        assertEquals(PickImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // The close button shows on this screen, unlike in SortAndEditActivity and
        // VideoMakerActivity, where the tests expect it GONE.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.toolbar_close).getVisibility());
        activity.findViewById(R.id.toolbar_close).performClick();
        assertTrue(activity.isFinishing());
    }
}
