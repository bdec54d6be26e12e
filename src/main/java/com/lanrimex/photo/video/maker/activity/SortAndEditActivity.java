/*
 * Shows the image paths passed in as ARRAY_IMAGE in a three-column drag-and-drop grid. There the
 * user reorders images, deletes them in delete mode, taps one to open EditPhotoActivity, and picks
 * a per-image duration. imagePaths is the shared state: drags swap its entries in place, deletions
 * remove from it, and export reads it in its current order. On Done each image is decoded and
 * saved into the image directory as .0.jpg, .1.jpg and so on behind a progress dialog.
 * VideoMakerActivity is then opened with only the chosen duration value in its intent.
 */
package com.lanrimex.photo.video.maker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.dragdrop.DynamicGridView;
import com.lanrimex.photo.video.maker.dragdrop.SortGridAdapter;
import com.lanrimex.photo.video.maker.gallery.ui.ToolbarView;
import com.lanrimex.photo.video.maker.media.BitmapUtils;
import com.lanrimex.photo.video.maker.media.StorageUtils;
import com.lanrimex.photo.video.maker.util.Constants;
import com.lanrimex.photo.video.maker.util.DisplayUtils;
import com.lanrimex.photo.video.maker.util.TaskCallback;

import java.util.ArrayList;
import java.util.Collections;

public class SortAndEditActivity extends BaseActivity implements View.OnClickListener, ToolbarView.OnBackListener, ToolbarView.OnDoneListener, ToolbarView.OnCloseListener {
    private static final String LOG_TAG = SortAndEditActivity.class.getName();
    /**
     * Intent key under which openVideoMaker sends the duration as a float.
     */
    public static String durationExtraKey = "SENT_DURATION";
    private SortGridAdapter gridAdapter;
    private DynamicGridView gridView;
    private TextView timeText;
    /**
     * Index into both durationLabels and durationValues; the default 6 selects 3.0f, and onCreate
     * switches to 8 (5.0f) when there is one image.
     */
    private int durationIndex = 6;
    /**
     * Loaded from R.array.duration_config. The dialog lists these labels and its chosen index is
     * used on durationValues, so the array must not have more than the ten entries of
     * durationValues and has to list them in the same order.
     */
    private String[] durationLabels;
    ToolbarView toolbar;
    private float[] durationValues = new float[]{0.1f, 0.5f, 1.0f, 1.5f, 2.0f, 2.5f, 3.0f, 4.0f, 5.0f, 10.0f};
    /**
     * Request code for the editor, matched in onActivityResult.
     */
    public final int REQUEST_EDIT = 245;
    /**
     * Set once export has finished; after that back closes the screen without the exit dialog.
     */
    private boolean processingDone = false;
    private ArrayList<String> imagePaths = new ArrayList<>();
    private MaterialDialog exportDialog;
    private ProgressBar progressBar;
    TextView percentText;
    private TextView outOfText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before the layout so DisplayUtils.screenWidth is known for the bar height and
        // column width below.
        DisplayUtils.init(this);
        super.onCreate(savedInstanceState);
        // Must precede setContentView, as window features can't be requested after content is
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_draggridview);
        toolbar = findViewById(R.id.mMainToolbar);
        toolbar.setOnBackListener(this)
                .setOnCloseListener(this).setOnDoneListener(this);
        toolbar.setTitle(getString(R.string.rearrange_activity_name));
        durationLabels = getResources().getStringArray(R.array.duration_config);
        findViewById(R.id.bottom_function).getLayoutParams().height = DisplayUtils.screenWidth / 6;
        LinearLayout deleteButton = findViewById(R.id.btnDelete);
        LinearLayout timeButton = findViewById(R.id.btnTime);
        findViewById(R.id.btnSwap).setOnClickListener(this);
        deleteButton.setOnClickListener(this);
        timeButton.setOnClickListener(this);
        timeText = findViewById(R.id.tvTime);
        // Three columns share the width left after four 1 dp gaps; e.g. 1080 px wide at 3 px per
        // dp gives (1080 - 12) / 3 = 356 px per column.
        int columnWidth = (DisplayUtils.screenWidth - (dpToPx(1.0F) * 4)) / 3;
        showCenteredToast(getString(R.string.drag_photos_des));
        Intent intent = getIntent();
        if (intent != null) {
            // The picker writes its copies under the same cache names on every run, so clearing
            // Glide's memory cache keeps bitmaps from an earlier run off these paths.
            Glide.get(this).clearMemory();
            imagePaths = intent.getStringArrayListExtra("ARRAY_IMAGE");
            // A single image gets the longer default of 5.0f and the label is set to match;
            // otherwise the label keeps its layout text.
            if (imagePaths.size() == 1) {
                durationIndex = 8;
                timeText.setText("Time(" + durationLabels[durationIndex] + ")");
            }
            gridAdapter = new SortGridAdapter(SortAndEditActivity.this, imagePaths, 3, columnWidth);
            gridView = findViewById(R.id.dynamic_grid);
            gridView.setNumColumns(3);
            gridView.setAdapter(gridAdapter);
            // After a drop, drag mode ends and the adapter is given imagePaths, which the drag has
            // already reordered.
            gridView.setOnDropListener(new DynamicGridView.OnDropListener() {
                @Override
                public void onDrop() {
                    gridView.stopEditing();
                    gridAdapter.setPaths(imagePaths);
                    gridAdapter.notifyDataSetChanged();
                }
            });
            gridView.setOnDragListener(new DynamicGridView.OnDragListener() {
                @Override
                public void onDragStart(int position) {
                }

                // x and y are grid positions; each step of a drag swaps those two entries in
                // imagePaths, keeping the list in the order shown. Entries with equal path strings
                // are not swapped.
                @Override
                public void onDrag(int x, int y) {
                    String firstPath = imagePaths.get(x);
                    String secondPath = imagePaths.get(y);
                    if (!firstPath.equals(secondPath)) {
                        Collections.swap(imagePaths, x, y);
                    }
                }
            });
            // A long press leaves delete mode and starts dragging that item; returning true
            // consumes the press so the item click does not also open the editor.
            gridView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
                @Override
                public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                    gridAdapter.setDeleteMode(false);
                    gridAdapter.notifyDataSetChanged();
                    gridView.startEditing(position);
                    return true;
                }
            });
            gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // imagePaths follows the drags, so the position maps to the path now shown
                    // there.
                    openEditor(imagePaths.get(position));
                }
            });
        }
    }

    public void openEditor(String path) {
        Intent intent = new Intent(SortAndEditActivity.this, EditPhotoActivity.class);
        intent.putExtra(Constants.EXTRA_PATH, path);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    /**
     * Whatever the result code, returning from the editor hands imagePaths to the adapter again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
        } else if (resultCode == RESULT_CANCELED && requestCode == REQUEST_EDIT) {
            Log.e(LOG_TAG, "RESULT_CANCELED");
        }
        if (requestCode == REQUEST_EDIT) {
            gridAdapter.setItems(imagePaths);
            Log.e(LOG_TAG, "RESULT_OK");
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the first entry equal to the path at this position, then gives the shortened list to
     * the adapter through both setPaths and setItems.
     */
    public void removeImageAt(int position) {
        imagePaths.remove(imagePaths.get(position));
        gridAdapter.setPaths(imagePaths);
        gridAdapter.setItems(imagePaths);
    }

    @Override
    public void onBackPressed() {
        // Back first ends drag mode. Only when not dragging does it finish directly after an
        // export, or ask for confirmation before leaving.
        if (gridView.isEditing()) {
            gridView.stopEditing();
        } else {
            if (processingDone) {
                finish();
            } else {
                new MaterialDialog.Builder(this).title(getString(R.string.app_name)).content("Are you sure you want to exit from app?").positiveText("YES").onPositive(
                        new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(MaterialDialog dialog, DialogAction which) {
                                finish();
                            }
                        }
                ).negativeText("NO").show();
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Toggles delete mode, leaving drag mode first so the two modes are not active
            // together.
            case R.id.btnDelete: {
                if (gridView.isEditing()) {
                    gridView.stopEditing();
                }
                if (gridAdapter.isDeleteMode()) {
                    gridAdapter.setDeleteMode(false);
                } else {
                    gridAdapter.setDeleteMode(true);
                }
                gridAdapter.notifyDataSetChanged();
                break;
            }
            // Toggles drag mode for the whole grid after turning delete mode off, so again only
            // one mode is on.
            case R.id.btnSwap:
                gridAdapter.setDeleteMode(false);
                gridAdapter.notifyDataSetChanged();
                if (gridView.isEditing()) {
                    gridView.stopEditing();
                } else {
                    gridView.startEditing();
                }
                break;
            case R.id.btnTime:
                showDurationDialog();
                break;
            default:
        }
    }

    /**
     * The list opens with the current durationIndex marked.
     */
    private void showDurationDialog() {
        new MaterialDialog.Builder(this)
                .title(R.string.tittle_change_duration)
                .items(R.array.duration_config)
                .itemsCallbackSingleChoice(durationIndex, new MaterialDialog.ListCallbackSingleChoice() {
                    @Override
                    public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        // Choosing an item only marks it; OK below takes it and refreshes the
                        // label, so Cancel keeps the duration the label shows.
                        return true;
                    }
                })
                .alwaysCallSingleChoiceCallback()
                .positiveText(R.string.ok)
                .negativeText(R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                        // The marked item's index becomes durationIndex; e.g. index 3 gives 1.5f
                        // at export.
                        durationIndex = dialog.getSelectedIndex();
                        timeText.setText("Time(" + durationLabels[durationIndex] + ")");
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * An empty list does nothing: no dialog and no export. The dialog can't be cancelled by back
     * or an outside touch, so it stays up until onPostExecute dismisses it. The progress views and
     * the export task are only set up when the custom view exists.
     */
    private void exportImages(final ArrayList<String> paths) {
        final int total = paths.size();
        if (total > 0) {
            exportDialog = new MaterialDialog.Builder(this)
                    .cancelable(false)
                    .canceledOnTouchOutside(false)
                    .title(R.string.strTitleTextDialog)
                    .titleColor(ContextCompat.getColor(this, R.color.textColorPrimary))
                    .contentColor(ContextCompat.getColor(this, R.color.textColorPrimary))
                    .customView(R.layout.dialog_download, false)
                    .show();
            final View view = exportDialog.getCustomView();
            if (view != null) {
                outOfText = view.findViewById(R.id.txtOutOf);
                progressBar = view.findViewById(R.id.progressBar);
                percentText = view.findViewById(R.id.txtPercent);
                progressBar.setMax(total);
                outOfText.setText("0/" + total);
                progressBar.getProgressDrawable().setColorFilter(ContextCompat.getColor(this, R.color.colorPrimaryDark), PorterDuff.Mode.SRC_IN);
                runTask(new TaskCallback() {
                    @Override
                    public void doInBackground(boolean cancelled) {
                        // The image directory is emptied first so files from a larger earlier
                        // export can't remain beside this run's files.
                        StorageUtils.clearPath(StorageUtils.getImageDir());
                        // i runs from 1 so it is the count of images done when passed to
                        // updateProgress, while i - 1 is the list index and file number.
                        for (int i = 1; i <= total; i++) {
                            String dst = StorageUtils.getImageDir() + "/." + (i - 1) + ".jpg";
                            Bitmap bitmap = BitmapUtils.decodeSampled(paths.get(i - 1), DisplayUtils.screenWidth);
                            // An image that fails to decode is skipped: no file is written and the
                            // counter is not advanced for it.
                            if (bitmap != null) {
                                BitmapUtils.saveBitmap(dst, bitmap);
                                updateProgress(i, total);
                            }
                        }
                    }

                    @Override
                    public void onPostExecute() {
                        // processingDone is set before the video maker opens, so coming back here
                        // and pressing back closes without the dialog.
                        processingDone = true;
                        exportDialog.dismiss();
                        // The duration for the current durationIndex goes to VideoMakerActivity;
                        // the images are only in the image directory, not in the intent.
                        openVideoMaker(durationValues[durationIndex]);
                    }
                });
            }
        }
    }

    private void openVideoMaker(float duration) {
        Intent intent = new Intent(SortAndEditActivity.this, VideoMakerActivity.class);
        intent.putExtra(durationExtraKey, duration);
        startActivity(intent);
    }

    /**
     * Called from the background loop, so the view changes are posted to the UI thread through
     * outOfText. Percent uses integer division: 2 of 3 gives 200 / 3 = 66%.
     */
    private void updateProgress(final int current, final int total) {
        outOfText.post(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(current);
                outOfText.setText(current + "/" + total);
                percentText.setText((progressBar.getProgress() * 100 / total) + "%");
            }
        });
    }

    @Override
    public void onDone() {
        // Exports imagePaths in the order the grid now shows.
        exportImages(imagePaths);
    }

    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onClose() {
    }
}
