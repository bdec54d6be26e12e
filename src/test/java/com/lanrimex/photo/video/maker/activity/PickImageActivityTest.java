/*
 * Robolectric tests of the photo picker. A fake provider lists three generated 16×16 photos, two
 * JPEGs and one PNG, in the order of photos, with IDs from 1. The tests tap grid cells to select
 * and deselect, and check the selected strip, the title counter, the cell marks, clear and back.
 * They also check that Done copies the chosen files into the cache folder in the order chosen as
 * .0.jpg, .1.jpg and starts SortAndEditActivity with those paths. The PNG's copy is named .1.jpg
 * yet must match the source byte for byte.
 */
package com.lanrimex.photo.video.maker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.gallery.fragment.GalleryFragment;
import com.lanrimex.photo.video.maker.gallery.model.Image;
import com.lanrimex.photo.video.maker.media.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PickImageActivityTest {
    /** The device's photos, as the media provider lists them. */
    static final List<String> photos = new ArrayList<>();

    /** The host's media store: answers the images query with the photos' _ID and DATA. */
    public static class Media extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Always returns the _ID and DATA columns whatever projection, selection or sort is
            // asked; _ID is position + 1.
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA});
            for (int i = 0; i < photos.size(); i++) cursor.addRow(new Object[]{i + 1L, photos.get(i)});
            return cursor;
        }

        @Override public boolean onCreate() { return true; }
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }

    private PickImageActivity activity;
    private GalleryFragment gallery;

    @Before
    public void setUp() throws Exception {
        // Done copies into the cache folder, so it must exist first.
        StorageUtils.createFolders(); // as MainActivity does once storage is granted
        photos.clear();
        for (int i = 0; i < 3; i++) {
            Bitmap bitmap = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
            // Colours (0,40,200), (90,40,110) and (180,40,20) keep the three files distinct.
            bitmap.eraseColor(Color.rgb(90 * i, 40, 200 - 90 * i));
            File file = new File(Environment.getExternalStorageDirectory(), "photo" + i + (i == 2 ? ".png" : ".jpg"));
            try (FileOutputStream out = new FileOutputStream(file)) {
                bitmap.compress(i == 2 ? Bitmap.CompressFormat.PNG : Bitmap.CompressFormat.JPEG, 90, out);
            }
            photos.add(file.getPath());
        }
        // Registered under "media" before the activity starts, so the gallery's first query finds
        // the photos.
        Robolectric.buildContentProvider(Media.class).create("media");
        activity = Robolectric.buildActivity(PickImageActivity.class).setup().get();
        idle();
        // The first fragment of the activity is taken as the gallery.
        gallery = (GalleryFragment) activity.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void picksPhotosAndOpensTheSorterWithTheirCopies() throws Exception {
        // Selects photos 1 then 0, removes the first strip item (photo 1, chosen first), adds
        // photo 2, then presses Done.
        assertEquals(3, grid().getAdapter().getItemCount());
        tap(1);
        tap(0);
        assertEquals(View.VISIBLE, cell(1).findViewById(R.id.gallery_mark).getVisibility());
        assertEquals(2, strip().getAdapter().getItemCount());
        assertEquals(2, strip().getChildCount());
        assertEquals("Selected 2 image(s)", title());
        strip().getChildAt(0).findViewById(R.id.selected_delete).performClick();
        idle();
        assertEquals(View.GONE, cell(1).findViewById(R.id.gallery_mark).getVisibility());
        tap(2);
        assertEquals("Selected 2 image(s)", title());
        activity.findViewById(R.id.toolbar_action).performClick();
        // The copy finishes after the click, so the test polls with peek, which does not consume
        // the intent, then takes it with get.
        for (int i = 0; i < 300 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SortAndEditActivity.class.getName(), next.getComponent().getClassName());
        String cache = StorageUtils.getCacheDir();
        // Copies are numbered by their place in the selection, not by the source's index.
        assertEquals(Arrays.asList(cache + "/.0.jpg", cache + "/.1.jpg"), next.getStringArrayListExtra("ARRAY_IMAGE"));
        // In the order chosen: photo 0 (photo 1 was removed), then photo 2.
        assertArrayEquals(bytes(photos.get(0)), bytes(cache + "/.0.jpg"));
        assertArrayEquals(bytes(photos.get(2)), bytes(cache + "/.1.jpg"));
    }

    @Test
    public void doneWithNoPhotoOnlyAsksForOne() {
        // Done with nothing selected only shows the minimum-count toast and starts nothing.
        activity.findViewById(R.id.toolbar_action).performClick();
        idle();
        assertEquals(activity.getString(R.string.strMinPhotoCount), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void tapAgainTakesOutAndClearEmptiesAll() {
        tap(0);
        tap(1);
        tap(2);
        tap(1);
        assertEquals(Arrays.asList(photos.get(0), photos.get(2)), paths(activity.selectedItems));
        assertEquals("Selected 2 image(s)", title());
        activity.findViewById(R.id.btn_clear).performClick();
        idle();
        assertEquals(0, strip().getChildCount());
        assertTrue(gallery.selection.getSelected().isEmpty());
        assertEquals("Selected 0 image(s)", title());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.selected_photos_empty).getVisibility());
    }

    @Test
    public void backWhileSelectingClearsTheSelectionFirst() {
        // While selecting, the first back press only clears the selection and keeps the activity;
        // the second finishes it.
        tap(0);
        tap(2);
        activity.findViewById(R.id.toolbar_back).performClick();
        idle();
        assertFalse(activity.isFinishing());
        assertFalse(gallery.selectionState.isSelecting());
        assertEquals("Selected 0 image(s)", title());
        assertEquals(0, strip().getChildCount());
        activity.findViewById(R.id.toolbar_back).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }

    private RecyclerView grid() {
        // The gallery fragment's root view is the grid.
        return (RecyclerView) gallery.getView();
    }

    private View cell(int position) {
        // Works only for a laid-out cell, since findViewHolderForAdapterPosition returns null
        // otherwise.
        return grid().findViewHolderForAdapterPosition(position).itemView;
    }

    private void tap(int position) {
        cell(position).performClick();
        idle();
    }

    private RecyclerView strip() {
        return activity.findViewById(R.id.rc_selected_photos);
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.tv_selected_title)).getText().toString();
    }

    private static List<String> paths(List<Image> images) {
        List<String> paths = new ArrayList<>();
        for (Image image : images) paths.add(image.getPath());
        return paths;
    }

    private static byte[] bytes(String path) throws Exception {
        return Files.readAllBytes(Paths.get(path));
    }

    private static void idle() {
        // Runs only the main-looper tasks due now, without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }
}
