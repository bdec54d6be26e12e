/*
 * Lets the user pick images from a gallery page and shows the picks in a horizontal strip with a
 * count label. On Done it copies them into the cache directory and opens SortAndEditActivity with
 * the copies' paths. selectedItems is the list the strip shows. removeSelectedItem and
 * clearSelected also drop entries from the gallery fragment's selection. The count label is read
 * from that selection rather than from selectedItems.
 */
package com.lanrimex.photo.video.maker.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.gallery.adapter.PickerPagerAdapter;
import com.lanrimex.photo.video.maker.gallery.adapter.SelectedPhotoAdapter;
import com.lanrimex.photo.video.maker.gallery.constants.MediaType;
import com.lanrimex.photo.video.maker.gallery.fragment.GalleryFragment;
import com.lanrimex.photo.video.maker.gallery.model.Image;
import com.lanrimex.photo.video.maker.gallery.ui.SpaceItemDecoration;
import com.lanrimex.photo.video.maker.gallery.ui.ToolbarView;
import com.lanrimex.photo.video.maker.media.StorageUtils;
import com.lanrimex.photo.video.maker.util.TaskCallback;

import java.util.ArrayList;
import java.util.HashSet;

public class PickImageActivity extends BaseActivity implements ToolbarView.OnBackListener, ToolbarView.OnDoneListener, ToolbarView.OnCloseListener {
    ViewPager viewPager;
    ToolbarView toolbar;
    RecyclerView selectedList;
    TextView selectedTitle;
    TextView emptyText;
    Button clearButton;

    private SelectedPhotoAdapter selectedAdapter;
    /**
     * Media types the picker offers; createFragments checks only Gallery, so the pager ends up
     * with the single gallery page.
     */
    private HashSet<MediaType> enabledTypes = new HashSet<>();
    private GalleryFragment galleryFragment;
    /**
     * The order of this list becomes the numbering of the copied files, and so the first order
     * shown in SortAndEditActivity.
     */
    public ArrayList<Image> selectedItems = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);
        // requestWindowFeature has to run before setContentView adds content, or the window
        // throws, which is why these calls come first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pick_image);
        enabledTypes.add(MediaType.Gallery);
        enabledTypes.add(MediaType.Photo);
        enabledTypes.add(MediaType.Video);
        // Created before initViews because createFragments and the selection methods all use this
        // one instance.
        galleryFragment = new GalleryFragment();
        initViews();
    }

    private void initViews() {
        emptyText = findViewById(R.id.selected_photos_empty);
        selectedTitle = findViewById(R.id.tv_selected_title);
        // Needs selectedTitle, so it follows that lookup; the label reads 0 until
        // updateSelectedCount runs.
        setSelectedCountText(0);
        selectedList = findViewById(R.id.rc_selected_photos);
        viewPager = findViewById(R.id.mMainViewPager);
        toolbar = findViewById(R.id.mMainToolbar);
        clearButton = findViewById(R.id.btn_clear);
        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearSelected();
            }
        });
        toolbar.setOnBackListener(this)
                .setOnCloseListener(this).setOnDoneListener(this);
        toolbar.setTitle(getString(R.string.pick_images_activity));
        toolbar.init();
        PickerPagerAdapter adapter = new PickerPagerAdapter(getSupportFragmentManager(), createFragments());
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(0);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        selectedList.setLayoutManager(linearLayoutManager);
        // 5 dp converted to pixels for this screen's density, used as the gap between strip
        // thumbnails.
        int spacingInPixels = dpToPx(this, 5);
        selectedList.addItemDecoration(new SpaceItemDecoration(spacingInPixels, 0));
        selectedList.setHasFixedSize(true);
        selectedAdapter = new SelectedPhotoAdapter(this, R.drawable.icon_delete);
        selectedAdapter.setItems(selectedItems);
        selectedList.setAdapter(selectedAdapter);
    }

    private ArrayList<Fragment> createFragments() {
        ArrayList<Fragment> fragments = new ArrayList<>();
        if (enabledTypes.contains(MediaType.Gallery)) {
            fragments.add(galleryFragment);
        }
        return fragments;
    }

    /**
     * Removes the image from the strip and, unless its id is -1, from the gallery fragment's
     * selection too. The empty hint comes back when the last item goes, and the count label is
     * then recomputed.
     */
    public void removeSelectedItem(Image image) {
        selectedItems.remove(image);
        selectedAdapter.setItems(selectedItems);
        if (selectedItems.size() == 0) {
            emptyText.setVisibility(View.VISIBLE);
        }
        if (image.getId() != -1) {
            galleryFragment.selection.remove(image);
        }
        updateSelectedCount();
    }

    private void clearSelected() {
        selectedItems.clear();
        selectedAdapter.setItems(selectedItems);
        galleryFragment.selection.clear();
        emptyText.setVisibility(View.VISIBLE);
        updateSelectedCount();
    }

    /**
     * Removes by index from the strip only; unlike removeSelectedItem it leaves the gallery
     * selection and the count label as they were.
     */
    public void removeItemAt(int position) {
        selectedItems.remove(position);
        selectedAdapter.setItems(selectedItems);
        if (selectedItems.size() == 0) emptyText.setVisibility(View.VISIBLE);
    }

    /**
     * The count shown is the size of the gallery fragment's selection, with 0 when that selection
     * is null or empty, so it can differ from selectedItems.size().
     */
    public void updateSelectedCount() {
        if (galleryFragment.selection != null)
            if (galleryFragment.selection.getSelected().isEmpty()) {
                setSelectedCountText(0);
            } else {
                setSelectedCountText(galleryFragment.selection.getSelected().size());
            }
        else setSelectedCountText(0);
    }

    /**
     * The image is added to the list on the calling thread, while the view work is posted with
     * runOnUiThread so this can be called from any thread. The strip then scrolls to its last
     * item, the one just added.
     */
    public void addSelectedItem(final Image image) {
        selectedItems.add(image);
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (selectedItems.size() >= 1) {
                    emptyText.setVisibility(View.GONE);
                }
                selectedAdapter.setItems(selectedItems);
                selectedList.smoothScrollToPosition(selectedAdapter.getItemCount() - 1);
            }
        });
    }

    private void setSelectedCountText(int number) {
        // Masking with 0xffffff drops the alpha byte so %06X gives a six-digit HTML colour, e.g.
        // 0xFF3F51B5 becomes #3F51B5.
        String htmlColor = String.format("#%06X", ContextCompat.getColor(this, R.color.textColorPrimary) & 0xffffff);
        String sourceColor = String.format("#%06X", 0xffffff & ContextCompat.getColor(this, R.color.colorPrimary));
        // The number is bold in the primary colour between two text-coloured spans, e.g. "Selected
        // 3 image(s)".
        String html = "<font color='" + htmlColor + "'>Selected </font><b><font color='" + sourceColor + "'>" + number + "</font></b><font color='" + htmlColor + "'> image(s)</font>";
        // The two-argument fromHtml with a mode flag exists from API 24 (N); older devices use the
        // one-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
            selectedTitle.setText(Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY));
        else
            selectedTitle.setText(Html.fromHtml(html));
    }

    /**
     * Shows a progress indicator, then on a background task copies each image with a non-null path
     * to cacheDir/.i.jpg, where i is the image's index in the list. A null path leaves a gap: with
     * three images and the second path null, the copies are .0.jpg and .2.jpg. paths is filled in
     * the background and only read in onPostExecute, which hides the progress and starts the sort
     * screen.
     */
    private void createImages(final ArrayList<Image> images) {
        toggleProgress(getString(R.string.str_create_images));
        final ArrayList<String> paths = new ArrayList<>();
        runTask(new TaskCallback() {
            @Override
            public void doInBackground(boolean cancelled) {
                // Emptying the directory first removes copies from an earlier run, so only this
                // run's files remain there.
                StorageUtils.clearPath(StorageUtils.getCacheDir());
                if (images != null && images.size() > 0) {
                    for (int i = 0; i < images.size(); i++) {
                        String path = images.get(i).getPath();
                        if (path != null) {
                            String dst = StorageUtils.getCacheDir() + "/." + i + ".jpg";
                            StorageUtils.copyFile(path, dst);
                            paths.add(dst);
                        }
                    }
                }
            }

            @Override
            public void onPostExecute() {
                hideProgress();
                startSortActivity(paths);
            }
        });
    }

    private void startSortActivity(ArrayList<String> paths) {
        Intent sortAndEditIntent = new Intent(this, SortAndEditActivity.class);
        sortAndEditIntent.putStringArrayListExtra("ARRAY_IMAGE", paths);
        startActivity(sortAndEditIntent);
    }

    /**
     * Back first returns the pager to page 0. On page 0, while the gallery is selecting, it lets
     * the fragment handle back and clears the selection with setSelection(null) when handleBack
     * returns false. Only otherwise does it close the activity.
     */
    @Override
    public void onBackPressed() {
        if (viewPager.getCurrentItem() != 0) {
            viewPager.setCurrentItem(0);
        } else if (galleryFragment != null) {
            if (galleryFragment.selectionState.isSelecting()) {
                if (!galleryFragment.handleBack())
                    galleryFragment.setSelection(null);
            } else {
                super.onBackPressed();
            }
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onDone() {
        // Done needs at least one selected image; with none only a toast is shown.
        if (selectedItems.size() > 0)
            createImages(selectedItems);
        else
            showCenteredToast(getString(R.string.strMinPhotoCount));
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onClose() {
        onBackPressed();
    }
}
