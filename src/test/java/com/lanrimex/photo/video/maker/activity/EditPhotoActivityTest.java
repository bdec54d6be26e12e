/*
 * Robolectric tests that drive the photo editor through real touches on its tab bars, seek bars,
 * lists and dialogs, then check the bitmaps it shows and the file it saves. Each test first calls
 * open(), which writes a JPEG of four coloured quarters to external storage, launches the activity
 * on its path and waits for the blurred background to load; the photo and activity fields it sets
 * are what every later helper reads. The tab(), touch() and seekX() helpers turn screen positions
 * into down/up events and then run the main looper briefly, and waitFor() polls with real sleeps
 * for background work. Pixel checks go through near(), which allows a per-channel tolerance for
 * JPEG loss.
 */
package com.lanrimex.photo.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.media.StickerCatalog;
import com.lanrimex.photo.video.maker.util.Constants;
import com.lanrimex.photo.video.maker.widget.CropperView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp")
public class EditPhotoActivityTest {
    /**
     * The four quarter colours that open() paints; the tests find them again after loading,
     * turning, flipping and saving to see where each quarter ended up.
     */
    private static final int TL = Color.RED, TR = Color.GREEN, BL = Color.BLUE, BR = Color.YELLOW;
    /**
     * The two tab bars most tests tap: menu positions 0 to 5 open blur, pattern, colour, sticker,
     * text and tools, as the steps in editsAndSavesThePhoto use them.
     */
    private static final int MENU = R.id.tabsToolsMenu, TOOLS = R.id.tabsTools;

    /**
     * Written by open(), and read back after the save, so the editor's output lands at this same
     * path.
     */
    private File photo;
    private EditPhotoActivity activity;

    /**
     * Uses each menu tab once in order, then saves and checks the saved square pixel by pixel.
     */
    @Test
    public void editsAndSavesThePhoto() throws Exception {
        open(400, 300);
        tab(MENU, 0);
        Bitmap before = background();
        SeekBar blurBar = activity.findViewById(R.id.seekbarBlur);
        // Taps the blur bar at the x for progress 20, one pixel down, which sets the label to 20%.
        touch(blurBar, seekX(blurBar, 20), 1);
        assertEquals("Blur: 20%", ((TextView) activity.findViewById(R.id.tvBlur)).getText().toString());
        // Identity comparison: the blur step replaces the background with a new bitmap object;
        // contents are not compared.
        assertTrue(before != background());

        tab(MENU, 1);
        ((RecyclerView) activity.findViewById(R.id.recycler_pattern)).getChildAt(1).performClick();
        // The tile is the second resource of the first catalogue category, matching the second
        // cell clicked just above.
        Bitmap tile = BitmapFactory.decodeStream(activity.getResources().openRawResource(StickerCatalog.getCategories().get(0).getResourceIds()[1]));
        // Sampling three tile widths plus 10 px to the right shows the pattern repeats across the
        // background from x = 0.
        assertEquals(tile.getPixel(10, 20), background().getPixel(tile.getWidth() * 3 + 10, 20));

        tab(MENU, 2);
        // Choosing the colour tab hides the pattern bar that the previous tab showed.
        assertEquals(View.GONE, activity.findViewById(R.id.appBarPattern).getVisibility());
        View line = activity.findViewById(R.id.lineColorPick);
        int[] colors = activity.getResources().getIntArray(R.array.color_items);
        // With equal swatches, width × 3.5 / n lands in the middle of swatch 3; for example 10
        // colours over 350 px gives x = 122.5, inside 105 to 140. That swatch is the tint expected
        // in the saved corner.
        touch(line, line.getWidth() * 3.5f / colors.length, 1);

        tab(MENU, 3);
        tab(R.id.tabsSticker, 3);
        GridView grid = activity.findViewById(R.id.gridSticker);
        grid.performItemClick(grid.getChildAt(0), 0, 0);

        tab(MENU, 4);
        // Selecting the text tab opens the text dialog, so it is the latest dialog.
        Dialog text = ShadowDialog.getLatestDialog();
        // OK with an empty field only shows a toast; the dialog must stay open.
        text.findViewById(R.id.llokbutton).performClick();
        assertEquals("Please write text.", ShadowToast.getTextOfLatestToast());
        assertTrue(text.isShowing());
        EditText input = text.findViewById(R.id.tatootext);
        input.setText("Hello");
        // Width is measured before the font change so the two measurements can be compared.
        float width = input.getPaint().measureText("Hello");
        RecyclerView fonts = text.findViewById(R.id.recyclerFont);
        // A tap 5 px inside the second font cell picks that font; the same word must then measure
        // at least 0.5 px differently.
        touch(fonts, fonts.getChildAt(1).getX() + 5, 5);
        assertNotEquals(width, input.getPaint().measureText("Hello"), 0.5f);
        text.findViewById(R.id.textstypebold).performClick();
        assertTrue(input.getTypeface().isBold());
        text.findViewById(R.id.imgtextcolor).performClick();
        idle();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) ((ViewGroup) shadowOf(picker).getView()).getChildAt(0)).getChildAt(3).performClick();
        picker.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNotEquals(Color.BLACK, input.getCurrentTextColor());
        SeekBar size = text.findViewById(R.id.seekbarbrightness);
        touch(size, seekX(size, 40), 1);
        // Progress 40 becomes a text size of 40 scaled pixels, so the expected size in pixels is
        // 40 × scaledDensity.
        assertEquals(40 * activity.getResources().getDisplayMetrics().scaledDensity, input.getTextSize(), 0.01f);
        text.findViewById(R.id.llokbutton).performClick();
        idle();
        assertFalse(text.isShowing());

        tab(MENU, 5);
        // Tools 3 then 4; the quarter checks below show their combined effect.
        tab(TOOLS, 3);
        tab(TOOLS, 4);
        activity.findViewById(R.id.toolbar_action).performClick();
        // Saving ends in finish() once the file is written, so the test polls for that rather than
        // checking at once.
        waitFor(activity::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Bitmap saved = BitmapFactory.decodeFile(photo.getPath());
        int w = activity.findViewById(R.id.rlPlayerVideo).getWidth();
        // The saved image is a square whose side is the width of the preview container.
        assertTrue(saved.getWidth() == w && saved.getHeight() == w);
        // The tint around the photo; the photo turned right and flipped (top right and bottom
        // left quarters swapped); the glass sticker, shrunk to half the square; the text across the middle.
        assertNear(colors[3], saved.getPixel(5, 5));
        // The x values w/4 and 3w/4 and the y values w/6 and 5w/6 fall well inside the four
        // quarters of the photo as placed in the square.
        assertNear(TL, saved.getPixel(w / 4, w / 6));
        assertNear(BL, saved.getPixel(w * 3 / 4, w / 6));
        assertNear(TR, saved.getPixel(w / 4, w * 5 / 6));
        assertNear(BR, saved.getPixel(w * 3 / 4, w * 5 / 6));
        // The centre pixel (48,48) of the sticker asset is expected at (120,160) in the saved
        // square.
        assertNear(BitmapFactory.decodeStream(activity.getAssets().open("ecoticon/glass_sticker1")).getPixel(48, 48), saved.getPixel(120, 160));
        // Counts pixels on the middle row near the text colour; more than 5 shows the text was
        // drawn there.
        int textPixels = 0;
        for (int x = 0; x < w; x++) {
            textPixels += near(input.getCurrentTextColor(), saved.getPixel(x, w / 2)) ? 1 : 0;
        }
        assertTrue(textPixels > 5);
    }

    /**
     * With no edits, back finishes the editor with RESULT_CANCELED, and the close button is hidden
     * from the start.
     */
    @Test
    public void backCancels() throws Exception {
        open(400, 300);
        assertEquals(View.GONE, activity.findViewById(R.id.toolbar_close).getVisibility());
        activity.findViewById(R.id.toolbar_back).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
    }

    /**
     * A portrait photo loads 1028 high keeping its shape, over its half-size copy blurred; blur
     * level 0 shows that copy sharp, as loaded (not turned) and without the tint.
     */
    @Test
    public void loadKeepsTheAspectAndBlurZeroShowsTheSharpCopy() throws Exception {
        open(300, 400);
        // A 300×400 photo scaled to a height of 1028 keeps 3:4, so its width is 1028 × 300 / 400 =
        // 771.
        assertEquals(771, photoShown().getWidth());
        assertEquals(1028, photoShown().getHeight());
        // The background is half size: 771 / 2 = 385 in integer division, and 1028 / 2 = 514.
        assertEquals(385, background().getWidth());
        assertEquals(514, background().getHeight());
        // Before blur 0, x = 185 lies near the quarter boundary at 192, so blur mixes it away from
        // red.
        assertTrue(!near(TL, background().getPixel(185, 10)));
        tab(MENU, 2);
        // Picks the first swatch and tool 2 before blur 0, so the checks below show that neither
        // the tint nor that tool reaches the sharp copy.
        touch(activity.findViewById(R.id.lineColorPick), 5, 1);
        tab(MENU, 5);
        tab(TOOLS, 2);
        tab(MENU, 0);
        touch(activity.findViewById(R.id.seekbarBlur), 0, 1);
        assertEquals(385, background().getWidth());
        // Pixels at x = 185 and x = 200, on either side of 192, keep their own quarter colours, so
        // the copy is sharp and still in its loaded orientation.
        assertNear(TL, background().getPixel(185, 10));
        assertNear(TR, background().getPixel(200, 10));
        View view = activity.findViewById(R.id.image_blur);
        // Draws the view itself, so the check covers anything drawn over the bitmap as well as the
        // bitmap.
        Bitmap shown = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(shown));
        assertNear(TL, shown.getPixel(5, 5));
    }

    /** Turns add up (a reselected tab repeats), flips mirror; fill covers the square, inside fits in it. */
    @Test
    public void toolsTurnFlipFillAndFit() throws Exception {
        open(400, 300);
        tab(TOOLS, 2);
        tab(TOOLS, 2);
        tab(TOOLS, 5);
        Bitmap b = photoShown();
        // Samples 10 px in from opposite corners; the top-right quarter must now be at the top
        // left and the bottom-left quarter at the bottom right.
        assertNear(TR, b.getPixel(10, 10));
        assertNear(BL, b.getPixel(b.getWidth() - 10, b.getHeight() - 10));
        CropperView cropper = activity.findViewById(R.id.image_crop);
        RectF square = new RectF(0, 0, cropper.getWidth(), cropper.getHeight());
        // Mode 0 (fill) must cover the whole cropper square; mode 1 (fit) must sit inside it and,
        // since the photo is wider than tall, span its width to within 1 px.
        for (int mode = 0; mode < 2; mode++) {
            tab(TOOLS, mode);
            RectF placed = new RectF(0, 0, b.getWidth(), b.getHeight());
            // Maps the bitmap's bounds through the image matrix to get where it is drawn in
            // cropper coordinates.
            cropper.getImageView().getImageMatrix().mapRect(placed);
            assertTrue(mode == 0 ? placed.contains(square) : square.contains(placed) && placed.width() > square.width() - 1);
        }
    }

    /**
     * The sticker panel closes after each pick and a reselected STICKER tab opens it again; each
     * cell of the five groups adds the sticker it shows. A reselected TEXT tab opens the dialog again.
     */
    @Test
    public void reselectedTabsReopenStickersAndText() throws Exception {
        // Clicks every cell of the five sticker groups, reopening the panel after each pick, then
        // counts the added stickers.
        open(400, 300);
        tab(MENU, 3);
        GridView grid = activity.findViewById(R.id.gridSticker);
        View panel = activity.findViewById(R.id.viewSticker);
        int added = 0;
        for (int g = 0; g < 5; g++) {
            tab(R.id.tabsSticker, g);
            for (int p = 0; p < grid.getCount(); p++, added++) {
                // Scrolls the cell into view; child views exist only for visible positions, so the
                // clicked child is found at p minus the first visible position.
                grid.setSelection(p);
                idle();
                int id = (Integer) grid.getItemAtPosition(p);
                grid.performItemClick(grid.getChildAt(p - grid.getFirstVisiblePosition()), p, id);
                assertEquals(View.GONE, panel.getVisibility());
                // Cells map to resources named by the group prefix plus a number starting at 1, so
                // position 0 is prefix + "1".
                assertEquals(StickerCatalog.getStickerGroups().get(g).assetPrefix + (p + 1), activity.getResources().getResourceEntryName(id));
                tab(MENU, 3);
                assertEquals(View.VISIBLE, panel.getVisibility());
            }
        }
        // Each click added exactly one view to the sticker layer, so its child count equals the
        // number of clicks.
        assertEquals(added, ((ViewGroup) activity.findViewById(R.id.rlMainSticker)).getChildCount());
        tab(MENU, 4);
        Dialog first = ShadowDialog.getLatestDialog();
        first.findViewById(R.id.llcancelbutton).performClick();
        tab(MENU, 4);
        // After cancel, reselecting the text tab must show a new dialog, not reshow the old one.
        assertTrue(!first.isShowing() && ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
    }

    /** Opens the editor as SortAndEditActivity does, on a JPEG of four coloured quarters. */
    private void open(int w, int h) throws Exception {
        // The host's part: the app's data folder, where the editor copies patterns and stickers.
        new File("/data/data/" + RuntimeEnvironment.getApplication().getPackageName()).mkdirs();
        // Fills the quarters split at w / 2 and h / 2 in integer division; for 400×300, red covers
        // x < 200 and y < 150.
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                b.setPixel(x, y, y < h / 2 ? (x < w / 2 ? TL : TR) : (x < w / 2 ? BL : BR));
            }
        }
        // The photo file is written to the root of external storage.
        photo = new File(Environment.getExternalStorageDirectory(), ".0.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            b.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }
        Intent intent = new Intent().putExtra(Constants.EXTRA_PATH, photo.getPath());
        // setup() runs the activity through create, start and resume on the given intent.
        activity = Robolectric.buildActivity(EditPhotoActivity.class, intent).setup().get();
        // The background loads after setup returns, so open() waits for it before any test touches
        // the editor.
        waitFor(() -> background() != null);
    }

    private Bitmap background() {
        ImageView v = activity.findViewById(R.id.image_blur);
        // Returns null until image_blur has a drawable; waitFor in open() relies on that.
        return v.getDrawable() == null ? null : ((BitmapDrawable) v.getDrawable()).getBitmap();
    }

    private Bitmap photoShown() {
        CropperView cropper = activity.findViewById(R.id.image_crop);
        // The drawable is cast to BitmapDrawable, so this works only while the cropper shows one.
        return ((BitmapDrawable) cropper.getImageView().getDrawable()).getBitmap();
    }

    /** Taps the tab where it shows, through the window, so a bar laid over it would take the tap. */
    private void tab(int tabs, int position) {
        View tab = ((TabLayout) activity.findViewById(tabs)).getTabAt(position).view;
        int[] at = new int[2];
        tab.getLocationInWindow(at);
        // Sends the tap to the decor view at the tab's centre in window coordinates.
        touch(activity.getWindow().getDecorView(), at[0] + tab.getWidth() / 2f, at[1] + tab.getHeight() / 2f);
    }

    private static float seekX(SeekBar bar, int progress) {
        // Padding plus the track length times progress/max; for example a width of 300, padding of
        // 16 on each side and max 100 put progress 20 at 16 + 268 × 0.2 = 69.6.
        return bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * progress / (float) bar.getMax();
    }

    private static void touch(View v, float x, float y) {
        // Sends a down and, 20 ms later, an up at the same point, then idles so the resulting
        // click work runs.
        long t = SystemClock.uptimeMillis();
        v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    /** Same colour give or take what JPEG and colour conversion change. */
    private static boolean near(int a, int b) {
        // Compares the blue, green and red bytes (shifts 0, 8, 16) and ignores alpha; for example
        // red 0xFF vs 0xE8 differs by 23 and passes.
        for (int shift = 0; shift < 24; shift += 8) {
            if (Math.abs((a >> shift & 255) - (b >> shift & 255)) > 24) {
                return false;
            }
        }
        return true;
    }

    private static void assertNear(int expected, int actual) {
        assertTrue(Integer.toHexString(expected) + " vs " + Integer.toHexString(actual), near(expected, actual));
    }

    private static void idle() {
        // Moves the main looper clock 100 ms ahead, running every task due in that time, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 300 times, 50 ms of real sleep each (about 15 s), idling between; the final
        // assertion fails if the condition never held.
        for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
            idle();
        }
        assertTrue(condition.getAsBoolean());
    }
}
