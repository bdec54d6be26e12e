/*
 * Writes one solid-colour JPEG per requested colour into the cache folder and opens
 * SortAndEditActivity with their paths under "ARRAY_IMAGE", as the picker does. The tests then
 * drive swap mode, delete mode, the duration dialog, the photo editor, Back and Done through views
 * and dialogs. They check the grid by each cell's number and photo colour. After Done they check
 * the frames exported as .0.jpg, .1.jpg and so on in the image folder, and the duration extra sent
 * to VideoMakerActivity. Photo loads and the export finish on other threads, so the helpers
 * repeatedly sleep and idle the main looper until the expected state shows up.
 */
package com.lanrimex.photo.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.media.StorageUtils;
import com.lanrimex.photo.video.maker.util.Constants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class SortAndEditActivityTest {
    /**
     * Reassigned by each call to start, so a test that calls start twice works on the newer
     * activity from then on.
     */
    private SortAndEditActivity activity;
    private GridView grid;

    /** The app's folders, one solid-colour JPEG per colour in the cache folder, opened as the picker does. */
    private void start(int... colors) throws Exception {
        StorageUtils.createFolders();
        ArrayList<String> paths = new ArrayList<>();
        for (int i = 0; i < colors.length; i++) {
            paths.add(StorageUtils.getCacheDir() + "/p" + i + ".jpg");
            // p0.jpg gets the first colour, p1.jpg the second, and so on, so the order of the
            // colours passed in is the starting order of the grid.
            write(paths.get(i), colors[i]);
        }
        Intent intent = new Intent().putStringArrayListExtra("ARRAY_IMAGE", paths);
        activity = Robolectric.buildActivity(SortAndEditActivity.class, intent).setup().get();
        grid = activity.findViewById(R.id.dynamic_grid);
        // Runs the work the activity posted during setup before the test touches the grid.
        idle();
    }

    private static void write(String path, int color) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(path)) {
            // JPEG shifts the colours a little even at quality 100; colour() tolerates this
            // because it only tests each channel against 128.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
    }

    private static void idle() {
        // Runs every task queued on the main looper, including results posted back from background
        // threads.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Swap mode, then a finger goes down on the cell at from, moves onto the cell at to and lifts. */
    private void drag(int from, int to) {
        click(R.id.btnSwap);
        int[] actions = {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP};
        for (int i = 0; i < 3; i++) {
            // The first event (DOWN) lands on the from cell; MOVE and UP both land on the to cell.
            View v = grid.getChildAt(i == 0 ? from : to);
            // Child positions are relative to the grid, which is the coordinate space
            // dispatchTouchEvent expects here; x and y are the cell's centre.
            grid.dispatchTouchEvent(MotionEvent.obtain(0, 0, actions[i], v.getX() + v.getWidth() / 2f, v.getY() + v.getHeight() / 2f, 0));
        }
        idle();
    }

    /** Opens the duration dialog, taps the item at index and leaves by the given button. */
    private void chooseTime(int index, DialogAction button) {
        click(R.id.btnTime);
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so index
        // must be a row the dialog shows without scrolling.
        dialog.getRecyclerView().findViewHolderForAdapterPosition(index).itemView.performClick();
        dialog.getActionButton(button).performClick();
        idle();
    }

    /** Presses Done and returns the video maker's intent once the export is through. */
    private Intent done() throws Exception {
        click(R.id.toolbar_action);
        Intent next = null;
        // Polls for at most 300 rounds of 50 ms, about 15 s; if nothing starts in that time, next
        // stays null when the class name is read.
        for (int i = 0; i < 300 && next == null; i++) {
            Thread.sleep(50);
            idle();
            next = shadowOf(activity).getNextStartedActivity();
        }
        assertEquals(VideoMakerActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    private static char colour(Bitmap b) {
        int c = b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
        // Reads the centre pixel and checks red, then green, then blue, against 128. A red photo
        // gives R and a blue one gives B; a colour with no channel above 128 gives '?'.
        return Color.red(c) > 128 ? 'R' : Color.green(c) > 128 ? 'G' : Color.blue(c) > 128 ? 'B' : '?';
    }

    /** The colours of the exported frames, in file order. */
    private static String exported() {
        String s = "", dir = StorageUtils.getImageDir();
        // Stops at the first missing index, so ".0.jpg" and ".1.jpg" present with ".2.jpg" absent
        // give a two-letter result such as "GR".
        for (int i = 0; new File(dir, "." + i + ".jpg").exists(); i++) {
            s += colour(BitmapFactory.decodeFile(dir + "/." + i + ".jpg"));
        }
        return s;
    }

    /** Number and photo colour of each cell, waiting up to 5 s for the photo loads to show expected. */
    private String shown(String expected) throws Exception {
        String s = "";
        // Up to 100 rounds of 50 ms; the loop ends early once the cells match.
        for (int i = 0; i < 100 && !s.equals(expected); i++) {
            Thread.sleep(50);
            idle();
            s = "";
            for (int j = 0; j < grid.getChildCount(); j++) {
                Drawable d = ((ImageView) grid.getChildAt(j).findViewById(R.id.item_img)).getDrawable();
                // A cell whose image is not a BitmapDrawable (not loaded yet, or a placeholder)
                // counts as '-', so "1G2B3R" means cells numbered 1 to 3 showing green, blue and
                // red.
                s += text(grid.getChildAt(j), R.id.posImage) + (d instanceof BitmapDrawable ? colour(((BitmapDrawable) d).getBitmap()) : '-');
            }
        }
        // Returns the last state read even when it never matched, so the assertion shows what the
        // grid actually held.
        return s;
    }

    @Test
    public void reorderDeleteTimeAndExport() throws Exception {
        start(Color.RED, Color.GREEN, Color.BLUE);
        // R,G,B becomes G,R,B; the delete below then removes the third cell, B, leaving G,R,
        // exported as "GR".
        drag(0, 1);
        click(R.id.btnDelete);
        grid.getChildAt(2).findViewById(R.id.imgeDelDrop).performClick();
        chooseTime(2, DialogAction.POSITIVE);
        assertEquals("Time(1 s)", text(activity.getWindow().getDecorView(), R.id.tvTime));
        Intent next = done();
        View progress = ((MaterialDialog) ShadowDialog.getLatestDialog()).getCustomView();
        // The export progress dialog must end at two of two frames and 100%.
        assertEquals("2/2 100%", text(progress, R.id.txtOutOf) + " " + text(progress, R.id.txtPercent));
        assertEquals("GR", exported());
        assertEquals(1.0f, next.getFloatExtra(SortAndEditActivity.durationExtraKey, 0), 0);
    }

    /** A drag over several cells moves the photo there step by step; the grid and the export agree. */
    @Test
    public void dragOrderIsShownAndExported() throws Exception {
        start(Color.RED, Color.GREEN, Color.BLUE);
        // Moving the photo from cell 0 to cell 2 shifts the two cells in between up by one: R,G,B
        // becomes G,B,R.
        drag(0, 2);
        assertEquals("1G2B3R", shown("1G2B3R"));
        // Moves R from the last cell back to the middle: G,B,R becomes G,R,B, which the export
        // must match.
        drag(2, 1);
        assertEquals("1G2R3B", shown("1G2R3B"));
        done();
        assertEquals("GRB", exported());
    }

    @Test
    public void deleteMode() throws Exception {
        start(Color.RED, Color.GREEN, Color.BLUE);
        click(R.id.btnDelete);
        for (int i = 0; i < 3; i++) {
            View cell = grid.getChildAt(i);
            assertTrue(cell.findViewById(R.id.imgeDelDrop).isShown() && !cell.findViewById(R.id.imageEdit).isShown());
        }
        click(R.id.btnSwap);
        // Switching to swap mode hides the delete buttons again.
        assertFalse(grid.getChildAt(0).findViewById(R.id.imgeDelDrop).isShown());
        click(R.id.btnDelete);
        grid.getChildAt(0).findViewById(R.id.imgeDelDrop).performClick();
        // The grid renumbers the cells left after R is deleted, giving 1 for G and 2 for B.
        assertEquals("1G2B", shown("1G2B"));
        // Deleting one photo also ends delete mode.
        assertFalse(grid.getChildAt(0).findViewById(R.id.imgeDelDrop).isShown());
    }

    /** A tap opens the editor with the photo; back from it, the grid shows the photo as saved. */
    @Test
    public void tapEditsPhoto() throws Exception {
        start(Color.RED, Color.GREEN);
        assertEquals("1R2G", shown("1R2G"));
        // Simulates a tap on the second cell through the grid's item-click path.
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        ShadowActivity.IntentForResult edit = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(EditPhotoActivity.class.getName(), edit.intent.getComponent().getClassName());
        String path = edit.intent.getStringExtra(Constants.EXTRA_PATH);
        // The editor receives the original cache file, so what it saves replaces the photo in
        // place.
        assertEquals(StorageUtils.getCacheDir() + "/p1.jpg", path);
        // Overwrites the file as the editor would, so the grid must reload it from disk to show
        // blue.
        write(path, Color.BLUE);
        // Delivers RESULT_OK for the same intent the activity started, so it counts as the reply
        // to that request.
        shadowOf(activity).receiveResult(edit.intent, Activity.RESULT_OK, null);
        assertEquals("1R2B", shown("1R2B"));
    }

    /** One photo shows and sends 5 s; a choice the user cancels changes neither. */
    @Test
    public void singlePhotoTakesFiveSeconds() throws Exception {
        start(Color.RED);
        // The dialog is left with the negative button, so the choice at index 9 must not take
        // effect.
        chooseTime(9, DialogAction.NEGATIVE);
        assertEquals("Time(5 s)", text(activity.getWindow().getDecorView(), R.id.tvTime));
        assertEquals(5.0f, done().getFloatExtra(SortAndEditActivity.durationExtraKey, 0), 0);
        assertEquals("R", exported());
    }

    /** Back ends swap mode first, then asks until the export is done, and afterwards just leaves. */
    @Test
    public void backAsksUntilExported() throws Exception {
        start(Color.RED, Color.GREEN);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_close).getVisibility());
        click(R.id.btnSwap);
        click(R.id.toolbar_back);
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
        // Back outside swap mode asks first; the negative answer keeps the activity open.
        click(R.id.toolbar_back);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        click(R.id.toolbar_back);
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        // Starts a fresh activity with a single red photo to check Back after an export.
        start(Color.RED);
        done();
        click(R.id.toolbar_back);
        assertTrue(activity.isFinishing());
        // Three dialogs in all: the two confirmations and the export progress dialog, so Back
        // after the export asked nothing.
        assertEquals(3, ShadowDialog.getShownDialogs().size());
    }
}
