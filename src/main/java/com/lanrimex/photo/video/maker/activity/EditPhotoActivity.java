/*
 * Loads the photo named by the EXTRA_PATH intent extra and scales it so its longer side is 1028
 * px. It shows that photo in a CropperView over a blurred copy of itself, which acts as the
 * background. Six menu tabs drive the editing: blur strength, a pattern background, a colour tint
 * on the background, image stickers, text stickers and crop/rotate/flip tools. All of them change
 * the same shared state: currentBitmap for the cropped image, originalBitmap as the background
 * source, blurredImage as the background view, stickerLayer and activeSticker for stickers, and
 * panelSize for layout sizes. Saving draws the whole playerContainer into one bitmap, writes it
 * over the source file and finishes with RESULT_OK.
 */
package com.lanrimex.photo.video.maker.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.adapters.ResourceAdapter;
import com.lanrimex.photo.video.maker.adapters.ResourceListAdapter;
import com.lanrimex.photo.video.maker.sticker.StickerEntry;
import com.lanrimex.photo.video.maker.sticker.StickerView;
import com.lanrimex.photo.video.maker.color.LineColorPicker;
import com.lanrimex.photo.video.maker.color.OnColorChangedListener;
import com.lanrimex.photo.video.maker.util.Constants;
import com.lanrimex.photo.video.maker.util.DisplayUtils;
import com.lanrimex.photo.video.maker.util.RecyclerClickHelper;
import com.lanrimex.photo.video.maker.util.RecyclerTouchListener;
import com.lanrimex.photo.video.maker.util.StickerGroup;
import com.lanrimex.photo.video.maker.util.TaskCallback;
import com.lanrimex.photo.video.maker.gallery.ui.ToolbarView;
import com.lanrimex.photo.video.maker.media.BitmapUtils;
import com.lanrimex.photo.video.maker.media.StickerCatalog;
import com.lanrimex.photo.video.maker.media.StorageUtils;
import com.lanrimex.photo.video.maker.widget.CropperView;
import com.lanrimex.photo.video.maker.widget.GestureImageView;
import com.flask.colorpicker.ColorPickerView;
import com.flask.colorpicker.OnColorSelectedListener;
import com.flask.colorpicker.builder.ColorPickerClickListener;
import com.flask.colorpicker.builder.ColorPickerDialogBuilder;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.qiujuer.genius.graphics.Blur;

import org.adw.library.widgets.discreteseekbar.DiscreteSeekBar;

public class EditPhotoActivity extends BaseActivity implements SeekBar.OnSeekBarChangeListener, ToolbarView.OnBackListener, ToolbarView.OnDoneListener, ToolbarView.OnCloseListener {

    /**
     * Tint palette read from R.array.color_items; setupColorPicker preselects index 1, so the
     * array needs at least two entries.
     */
    private int[] colors;
    private CropperView cropper;
    private ImageView blurredImage;
    /**
     * The foreground image after rotations and flips; each transform replaces it with a new bitmap
     * and pushes it to the cropper.
     */
    private Bitmap currentBitmap;
    private TextView blurLabel;
    /**
     * The scaled image as first loaded. Transforms never touch it, so blur and clearBlur always
     * work from the unrotated, unflipped photo.
     */
    private Bitmap originalBitmap;
    ToolbarView toolbar;
    SeekBar blurSeekBar;
    private LinearLayout blurPanel;
    private AppBarLayout patternBar, stickerBar, patternItemBar;

    private FrameLayout playerContainer;
    private LinearLayout colorPanel, stickerPanel;

    private AppBarLayout toolsBar;
    private String tag = EditPhotoActivity.class.getSimpleName();

    private String imagePath;

    /**
     * Height left over for the bottom menus once the square preview and two 50dp bars are taken
     * from the screen height; onCreate must set it before initViews, because every setup method
     * sizes views from it.
     */
    private int panelSize = 0;
    private RelativeLayout stickerLayer;
    /**
     * The sticker that is currently in edit mode, or null before any sticker is added; menu
     * changes, gestures and saving all switch it out of edit mode.
     */
    private StickerView activeSticker;
    /**
     * Blur radius passed to Blur.onStackBlur; 50 is used for the first background, and each
     * release of the blur seek bar updates it.
     */
    private int blurLevel = 50;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate so that the DisplayUtils screen sizes are ready for the
        // layout maths below.
        DisplayUtils.init(this);
        super.onCreate(savedInstanceState);
        // The feature must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_edit_photo);
        this.toolbar = (ToolbarView) findViewById(R.id.mMainToolbar);
        this.toolbar.setOnBackListener(this).setOnDoneListener(this).setOnCloseListener(this);
        this.toolbar.setTitle(getString(R.string.edit_activity_name));
        this.toolbar.setActionText(getString(R.string.strSave));
        // For example, on a 1080x1920 screen where dpToPx(50) returns 150, panelSize = 1920 - (300
        // + 1080) = 540; the menus then use 270 for bar heights and 180 for tab icons.
        this.panelSize = DisplayUtils.screenHeight - ((dpToPx(50.0f) * 2) + DisplayUtils.screenWidth);
        initViews();
    }


    private void initViews() {
        this.colors = getResources().getIntArray(R.array.color_items);
        this.playerContainer = findViewById(R.id.rlPlayerVideo);
        // The preview is square: its height equals the screen width, so a saved image has the same
        // width and height.
        this.playerContainer.getLayoutParams().height = DisplayUtils.screenWidth;
        findViewById(R.id.viewMenuBot).getLayoutParams().height = this.panelSize / 2;

        toolsBar = (AppBarLayout) findViewById(R.id.appBarTools);

        this.blurPanel = (LinearLayout) findViewById(R.id.llBlur);
        this.blurSeekBar = (SeekBar) findViewById(R.id.seekbarBlur);
        this.blurSeekBar.setOnSeekBarChangeListener(this);
        this.blurLabel = (TextView) findViewById(R.id.tvBlur);

        this.blurredImage = (ImageView) findViewById(R.id.image_blur);
        this.cropper = (CropperView) findViewById(R.id.image_crop);
        // Fits the image inside the frame at start, which is the same state the Inside tool tab
        // restores.
        this.cropper.fitImage();
        // The crop grid is shown only while a pan or zoom gesture runs; starting a gesture also
        // takes the active sticker out of edit mode, so its handles do not cover the image.
        this.cropper.getImageView().setGestureCallback(new GestureImageView.GestureCallback() {
            @Override
            public void onGestureCompleted() {
                EditPhotoActivity.this.cropper.getGridView().setShowGrid(false);
            }

            @Override
            public void onGestureStarted() {
                if (EditPhotoActivity.this.activeSticker != null) {
                    EditPhotoActivity.this.activeSticker.setInEdit(false);
                }
                EditPhotoActivity.this.cropper.getGridView().setShowGrid(true);
            }
        });

        setupTabs();

        // Without this extra nothing is decoded, currentBitmap stays null and the rotate and flip
        // tools do nothing because of their null checks.
        imagePath = getIntent().getStringExtra(Constants.EXTRA_PATH);

        if (imagePath != null) {
            toggleProgress(getString(R.string.strTitleTextDialog));
            // doInBackground sets currentBitmap and originalBitmap; onPostExecute reads both, so
            // it must not run before the load has finished.
            runTask(new TaskCallback() {
                @Override
                public void onPostExecute() {
                    cropper.setImageBitmap(currentBitmap);
                    // The background is a half-scaled mutable copy of originalBitmap blurred with
                    // the starting blurLevel of 50, so the original is never changed by the blur.
                    blurredImage.setImageBitmap(Blur.onStackBlur(BitmapUtils.scaleDown(getBitmapCopy(), 2), blurLevel));
                    hideProgress();
                }

                @Override
                public void doInBackground(boolean cancelled) {
                    // Decodes at full size first; the scaling below then caps the longer side at
                    // 1028 px.
                    currentBitmap = BitmapFactory.decodeFile(imagePath);
                    int newWidth = 0;
                    int newHeight = 0;
                    // Target length of the longer side, whichever way the photo is turned; the
                    // shorter side keeps the aspect ratio through integer division.
                    int size = 1028;

                    if (currentBitmap.getWidth() >= currentBitmap.getHeight()) {
                        newHeight = (currentBitmap.getHeight() * size) / currentBitmap.getWidth();
                        newWidth = size;
                    } else {
                        newWidth = (currentBitmap.getWidth() * size) / currentBitmap.getHeight();
                        newHeight = size;
                    }
                    // resize takes the height first and the width second. For a 4000x3000
                    // landscape photo, newHeight = 3000 * 1028 / 4000 = 771 and newWidth =
                    // 1028, so this call gets (771, 1028). For 3000x4000 portrait it gets (1028,
                    // 771).
                    currentBitmap = BitmapUtils.resize(currentBitmap, newHeight, newWidth);
                    // A separate copy, so later rotations of currentBitmap do not change the
                    // background source.
                    originalBitmap = BitmapUtils.duplicate(currentBitmap);
                }
            });
        }
    }

    /**
     * Gives a mutable copy, so blurring and scaling work on fresh pixels each time; it returns
     * null until loading has set originalBitmap.
     */
    protected Bitmap getBitmapCopy() {
        if (this.originalBitmap == null) {
            return null;
        }
        return this.originalBitmap.copy(this.originalBitmap.getConfig(), true);
    }

    /**
     * Tool tab positions map to these constants through values()[position]. That depends on
     * declaration order, which matches both index and the order in createToolItems.
     */
    public enum TransformMode {
        FILL(0), INSIDE(1), LEFT(2), RIGHT(3), HORIZONTAL(4), VERTICAL(5);
        public int index;

        private TransformMode(int idx) {
            this.index = idx;
        }
    }

    /**
     * Menu tab positions map here through values()[position], so the order must match
     * createMenuTabs: blur, pattern, colour, sticker, text, tools.
     */
    public enum MenuTab {
        BLUR(0), PATTERN(1), COLOR(2), STICKER(3), TEXT(4), TOOLS(5);
        public int index;

        private MenuTab(int idx) {
            this.index = idx;
        }
    }

    /**
     * Builds the main menu, then the sub-panels it switches between; all of them take their
     * heights from panelSize.
     */
    private void setupTabs() {
        TabLayout menuTabs = (TabLayout) findViewById(R.id.tabsToolsMenu);
        menuTabs.setTabTextColors(ContextCompat.getColor(this, R.color.white), ContextCompat.getColor(this, R.color.white));
        menuTabs.setSelectedTabIndicatorHeight(0);
        // A throwaway ToolItem instance is used only as a factory for the tab list.
        for (ToolItem item : new ToolItem().createMenuTabs()) {
            menuTabs.addTab(menuTabs.newTab().setText(item.getLabel()).setIcon(item.getIconRes()));
        }

        // Selected before the listener is attached, so the start does not call selectMenuTab, and
        // the Tools tab shows as active with the layout's default panels.
        menuTabs.getTabAt(MenuTab.TOOLS.ordinal()).select();

        menuTabs.getLayoutParams().height = this.panelSize / 2;
        menuTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                EditPhotoActivity.this.selectMenuTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            // Reselecting Sticker reopens the panel that a grid click hid, and reselecting Text
            // opens a new text dialog; other tabs do nothing on reselect.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                MenuTab menuTab = MenuTab.values()[tab.getPosition()];
                if (menuTab == MenuTab.STICKER) {
                    EditPhotoActivity.this.showStickerPanel();
                }
                if (menuTab == MenuTab.TEXT) {
                    new TextDialog(EditPhotoActivity.this).show();
                }
            }
        });
        // Order matters: these setups fill stickerBar, patternBar and the other fields that
        // selectMenuTab and the hide and show methods use later.
        setupToolsTabs();
        setupPatternPanel();
        setupColorPicker();
        setupStickerPanel();
    }

    /**
     * Used for text stickers: the bitmap comes from TextDialog.renderText, and the new view
     * becomes the active sticker at once.
     */
    private void addSticker(Bitmap sticker) {
        final StickerView stickerView = new StickerView(this, false);
        stickerView.setBitmap(sticker);
        // Each sticker view fills the layer. The same params are reused when it is moved to the
        // top.
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.stickerLayer.addView(stickerView, params);

        // The entry keeps a reference to the view, so the delete and to-top callbacks remove
        // exactly this sticker.
        final StickerEntry entry = new StickerEntry(stickerView, sticker);
        setActiveSticker(stickerView);

        // The listener keeps at most one sticker in edit mode: onEdit switches the old one off
        // before switching the new one on.
        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onEdit(StickerView stickerView) {
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onDelete() {
                stickerLayer.removeView(entry.stickerView);
            }

            // Removing the view and adding it again with the same full-size params places it last
            // among the layer's children, so it draws above the other stickers.
            @Override
            public void onTop(StickerView stickerView) {
                stickerLayer.removeView(entry.stickerView);
                stickerLayer.addView(stickerView, params);
            }
        });
    }

    // setup sticker panel
    private void setupStickerPanel() {
        // Stickers are added to this layer as full-size children, one per sticker.
        this.stickerLayer = (RelativeLayout) findViewById(R.id.rlMainSticker);
        this.stickerPanel = (LinearLayout) findViewById(R.id.viewSticker);

        // One tab per group; the grid shows the resource ids of the selected group.
        final List<StickerGroup> stickerGroups = StickerCatalog.getStickerGroups();

        this.stickerBar = (AppBarLayout) findViewById(R.id.appBarSticker);
        final TabLayout stickerTabs = (TabLayout) findViewById(R.id.tabsSticker);
        stickerTabs.setMinimumHeight(this.panelSize / 2);
        stickerTabs.setTabMode(TabLayout.MODE_FIXED);

        for (int i = 0; i < stickerGroups.size(); i++) {
            final TabLayout.Tab tab = stickerTabs.newTab();
            RelativeLayout.LayoutParams params;

            RelativeLayout rl = new RelativeLayout(this);
            ImageView iv = new ImageView(this);
            rl.addView(iv);

            tab.setCustomView(rl);
            iv.setImageResource(stickerGroups.get(i).getIconRes());

            // set image size
            params = new RelativeLayout.LayoutParams(this.panelSize / 3, this.panelSize / 3);
            // Centers the icon in its tab.
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            iv.setLayoutParams(params);

            stickerTabs.addTab(tab);
        }

        // setup grid view
        final GridView gridSticker = (GridView) findViewById(R.id.gridSticker);
        // Six columns with seven 1dp gaps; on a 1080 px screen with 3 px per dp, (1080 - 21) / 6 =
        // 176 px per column after integer division.
        int w = (DisplayUtils.screenWidth - (dpToPx(1.0f) * 7)) / 6;
        gridSticker.setNumColumns(6);
        gridSticker.setColumnWidth(w);

        // load data
        final ResourceListAdapter adapter = new ResourceListAdapter(this, stickerGroups.get(0).getResourceIds(), w);
        // The grid starts with group 0, which matches the first tab, selected by default.
        gridSticker.setAdapter(adapter);
        // The group is read from the selected tab at click time, and the position picks the asset
        // number inside that group's prefix.
        gridSticker.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // add new sticker into sticker layer
                addAssetSticker((stickerGroups.get(stickerTabs.getSelectedTabPosition())).assetPrefix, position);

                // The panel closes after each pick; reselecting the Sticker tab opens it again.
                hideStickerPanel();
            }
        });

        stickerTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // update grid data
                adapter.setResourceIds((stickerGroups.get(tab.getPosition())).getResourceIds());
                // A full refresh is needed because the whole id list is swapped.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
    }

    // set current active sticker
    private void setActiveSticker(StickerView stickerView) {
        // Clears edit mode on the old sticker first, so at most one sticker shows its handles.
        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }

        this.activeSticker = stickerView;
        this.activeSticker.setInEdit(true);
    }


    /**
     * Asset files are numbered from 1, so grid position 0 loads prefix + "1" and position 5 loads
     * prefix + "6".
     */
    public void addAssetSticker(final String asset, int position) {
        final StickerView stickerView = new StickerView(this);

        // The asset is copied to a temp file and decoded from there with ARGB_8888.
        Bitmap bitmap = loadBitmap(copyAssetToTemp(asset + String.valueOf( position + 1)));
        // The size is capped against the screen width before display, so a large asset cannot fill
        // more than the preview.
        bitmap = BitmapUtils.scaleToMax(bitmap, DisplayUtils.screenWidth);
        stickerView.setBitmap(bitmap);
        final RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        this.stickerLayer.addView(stickerView, params);

        final StickerEntry entry = new StickerEntry(stickerView, bitmap);
        setActiveSticker(stickerView);

        stickerView.setOperationListener(new StickerView.StickerOperationListener() {
            @Override
            public void onEdit(StickerView stickerView) {
                activeSticker.setInEdit(false);
                activeSticker = stickerView;
                activeSticker.setInEdit(true);
            }

            @Override
            public void onDelete() {
                stickerLayer.removeView(entry.stickerView);
            }

            @Override
            public void onTop(StickerView stickerView) {
                stickerLayer.removeView(entry.stickerView);
                stickerLayer.addView(stickerView, params);
            }
        });
    }

    /**
     * Copies ecoticon/<name> from assets to one fixed temp.png, in 1024-byte chunks until read
     * returns -1, and returns its path. Every call overwrites the same file, so callers decode it
     * straight away.
     */
    private String copyAssetToTemp(String name) {

        String path = "";
        try {
            // On any exception the catch below swallows it, and the method returns whatever path
            // had been set so far.
            InputStream in = getAssets().open("ecoticon/" + name);
            // copyRawToTemp writes to this same file.
            path = "/data/data/" + getPackageName() + "/temp.png";
            FileOutputStream out = new FileOutputStream(path);
            byte[] buffer = new byte[1024];
            while (true) {
                int count = in.read(buffer);
                // read returns -1 only at end of stream; a count of zero or more is written as is.
                if (count == -1) {
                    break;
                }
                out.write(buffer, 0, count);
            }
            in.close();
            out.flush();
            out.close();

        } catch (Exception e) {
        }
        // Callers pass this path straight to loadBitmap.
        return path;
    }

    // setup color picker
    private void setupColorPicker() {
        // The chosen colour is applied as a filter on the background view, not on the cropped
        // photo.
        this.colorPanel = (LinearLayout) findViewById(R.id.viewColorPick);
        final LineColorPicker colorPicker = (LineColorPicker) findViewById(R.id.lineColorPick);
        colorPicker.setColors(this.colors);
        // Preselects the second palette entry as the marker only; no tint is applied until the
        // user picks a colour.
        colorPicker.setSelectedColor(this.colors[1]);
        colorPicker.setOnColorChangedListener(new OnColorChangedListener() {
            @Override
            public void onColorChanged(int c) {
                Log.d(EditPhotoActivity.this.tag, "Selected color " + Integer.toHexString(c));
                // The tint applies to the background image only. Blur and pattern changes reset it
                // to a transparent filter.
                EditPhotoActivity.this.blurredImage.setColorFilter(c);
            }
        });
    }

    // setup pattern panel
    private void setupPatternPanel() {

        // Two bars make up the pattern panel, the group tabs and the item strip, and they are
        // always shown and hidden together.
        patternBar = (AppBarLayout) findViewById(R.id.appBarPattern);
        patternItemBar = (AppBarLayout) findViewById(R.id.appBarPatternItem);
        patternItemBar.getLayoutParams().height = panelSize / 2;


        // The same group shape as stickers, but each entry points to raw resources used as
        // background textures.
        final List<StickerGroup> patternGroups = StickerCatalog.getCategories();


        // Recycler view
        RecyclerView listPattern = (RecyclerView) patternItemBar.findViewById(R.id.recycler_pattern);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.HORIZONTAL);
        // Each item is sized panelSize / 2, so it fits the item bar set to that height above.
        final ResourceAdapter rcAdapter = new ResourceAdapter(this, patternGroups.get(0).getResourceIds(), panelSize / 2);
        listPattern.setLayoutManager(linearLayoutManager);
        listPattern.setItemAnimator(new DefaultItemAnimator());
        listPattern.setAdapter(rcAdapter);

        // Tabs
        final TabLayout patternTabs = (TabLayout) findViewById(R.id.tabsPattern);
        patternTabs.setMinimumHeight(panelSize / 2);
        patternTabs.setTabMode(TabLayout.MODE_FIXED);

        // One icon tab per category, with the icon centred and sized like the sticker tabs.
        for (int i = 0; i < patternGroups.size(); i++) {
            final TabLayout.Tab tab = patternTabs.newTab();
            RelativeLayout rl = new RelativeLayout(this);
            ImageView icon = new ImageView(this);
            rl.addView(icon);

            tab.setCustomView(rl);
            icon.setImageResource(patternGroups.get(i).getIconRes());

            // set image size
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(panelSize / 3, panelSize / 3);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            icon.setLayoutParams(params);

            patternTabs.addTab(tab);
        }

        patternTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // update list data
                rcAdapter.setResourceIds(patternGroups.get(tab.getPosition()).getResourceIds());
                // The whole list is replaced, so a full refresh is needed.
                rcAdapter.notifyDataSetChanged();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        // Picking an item replaces the blurred background with a pattern built from that raw
        // resource.
        RecyclerClickHelper.attachTo(listPattern).setOnItemClickListener(new RecyclerClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                // A transparent filter, so a tint chosen earlier no longer shows over the new
                // pattern.
                blurredImage.setColorFilter(Color.TRANSPARENT);
                // The category comes from the selected tab at click time, and the raw id is copied
                // to temp.png and decoded from there.
                Bitmap bitmap = loadBitmap(copyRawToTemp(patternGroups.get(patternTabs.getSelectedTabPosition()).getResourceIds()[position]));
                blurredImage.setImageBitmap(BitmapUtils.createPattern(bitmap));
            }
        });
    }

    /**
     * Works the same way as copyAssetToTemp, but the source is a raw resource id, and it writes to
     * the same temp.png path.
     */
    private String copyRawToTemp(int id) {

        String path = "";
        try {
            InputStream in = getResources().openRawResource( id);
            path = "/data/data/" + getPackageName() + "/temp.png";
            FileOutputStream out = new FileOutputStream(path);
            byte[] buffer = new byte[1024];
            while (true) {
                int count = in.read(buffer);
                if (count == -1) {
                    break;
                }
                out.write(buffer, 0, count);
            }
            in.close();
            out.flush();
            out.close();

        } catch (Exception e) {
        }
        return path;
    }


    /**
     * Decodes in ARGB_8888, so stickers and patterns keep their alpha.
     */
    private Bitmap loadBitmap(String path) {
        File imgFile = new File(path);
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        return BitmapFactory.decodeFile(imgFile.getAbsolutePath(), options);
    }

    // setup tools tabs
    private void setupToolsTabs() {
        // Icon-only tabs; the positions map to TransformMode.
        TabLayout toolsTabs = (TabLayout) findViewById(R.id.tabsTools);
        toolsTabs.setTabTextColors(ContextCompat.getColor(this, R.color.textColorPrimary), ContextCompat.getColor(this, R.color.textColorPrimary));
        toolsTabs.setSelectedTabIndicatorHeight(0);

        for (ToolItem item : new ToolItem().createToolItems()) {
            toolsTabs.addTab(toolsTabs.newTab().setIcon(item.getIconRes()));

        }

        // Selecting or reselecting a tab runs its action, so Rotate and Flip can be applied again
        // and again without switching tabs.
        toolsTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                EditPhotoActivity.this.applyTransform(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                EditPhotoActivity.this.applyTransform(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
    }

    /**
     * Leaves sticker edit mode first, then runs the action for the tab index; the index must be
     * below the six TransformMode constants.
     */
    private void applyTransform(int index) {
        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }

        switch (TransformMode.values()[index]) {
            case FILL:
                cropFill();
                break;
            case INSIDE:
                cropInside();
                break;
            case LEFT:
                rotateLeft();
                break;
            case RIGHT:
                rotateRight();
                break;
            case HORIZONTAL:
                flipHorizontal();
                break;
            case VERTICAL:
                flipVertical();
                break;
        }
    }

    /**
     * Fill and Inside only change how the cropper scales the current image; currentBitmap stays as
     * it is.
     */
    private void cropFill() {
        this.cropper.fillImage();
    }

    private void cropInside() {
        this.cropper.fitImage();
    }

    /**
     * Rotate and flip build a new bitmap from currentBitmap and hand it to the cropper. Nothing
     * happens before the image has loaded.
     */
    private void rotateRight() {
        if (this.currentBitmap != null) {
            this.currentBitmap = BitmapUtils.rotate(this.currentBitmap, 90.0f);
            this.cropper.setImageBitmap(this.currentBitmap);
        }
    }

    private void rotateLeft() {
        if (this.currentBitmap != null) {
            this.currentBitmap = BitmapUtils.rotate(this.currentBitmap, -90.0f);
            this.cropper.setImageBitmap(this.currentBitmap);
        }
    }

    private void flipHorizontal() {
        if (this.currentBitmap != null) {
            this.currentBitmap = BitmapUtils.flipHorizontal(this.currentBitmap);
            this.cropper.setImageBitmap(this.currentBitmap);
        }
    }


    private void flipVertical() {
        if (this.currentBitmap != null) {
            this.currentBitmap = BitmapUtils.flipVertical(this.currentBitmap);
            this.cropper.setImageBitmap(this.currentBitmap);
        }
    }

    /**
     * Handles a newly selected menu tab. The chosen panel is shown and brought to the front.
     */
    private void selectMenuTab(int index) {
        if (this.activeSticker != null) {
            this.activeSticker.setInEdit(false);
        }

        // Only the pattern and sticker panels are hidden here; the blur, colour and tools panels
        // stay visible and are simply covered by whichever panel is brought to the front.
        hidePatternPanel();
        hideStickerPanel();
        switch (MenuTab.values()[index]) {
            case BLUR:
                showBlurPanel();
                return;
            case PATTERN:
                showPatternPanel();
                return;
            case COLOR:
                showColorPanel();
                return;
            case STICKER:
                showStickerPanel();
                return;
            case TOOLS:
                showToolsPanel();
                return;
            default:
                return;
            // Text opens a dialog instead of a panel; it is placed after default, so it falls to
            // the end of the switch.
            case TEXT:
                new TextDialog(this).show();
        }
    }

    private void showToolsPanel() {
        this.toolsBar.setVisibility(View.VISIBLE);
        this.toolsBar.bringToFront();
    }

    /**
     * The tab bar and the grid panel are shown together; hideStickerPanel undoes both.
     */
    private void showStickerPanel() {
        this.stickerBar.setVisibility(View.VISIBLE);
        this.stickerPanel.setVisibility(View.VISIBLE);
        this.stickerBar.bringToFront();
    }

    private void showBlurPanel() {
        this.blurPanel.setVisibility(View.VISIBLE);
        this.blurPanel.bringToFront();
    }

    private void showPatternPanel() {
        this.patternBar.setVisibility(View.VISIBLE);
        this.patternItemBar.setVisibility(View.VISIBLE);
        this.patternBar.bringToFront();
    }

    private void showColorPanel() {
        this.colorPanel.setVisibility(View.VISIBLE);
        this.colorPanel.bringToFront();
    }

    /**
     * The pattern tabs and item bar are hidden as a pair, matching showPatternPanel.
     */
    private void hidePatternPanel() {
        this.patternBar.setVisibility(View.GONE);
        patternItemBar.setVisibility(View.GONE);
    }

    private void hideStickerPanel() {
        this.stickerBar.setVisibility(View.GONE);
        this.stickerPanel.setVisibility(View.GONE);
    }

    /**
     * The label follows every step of the drag; the costly blur runs only when the drag ends.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        this.blurLabel.setText("Blur: " + progress + "%");
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    /**
     * Blurring runs once, when the finger is lifted, using the final progress value.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        this.blurLevel = seekBar.getProgress();
        // Before loading finishes there is no source to blur, so the level is only stored.
        if (this.originalBitmap != null) {
            // Any tint or earlier filter is cleared, so the new blur shows untinted.
            this.blurredImage.setColorFilter(Color.TRANSPARENT);
            // A level of zero or less shows the half-scaled image without blur.
            if (this.blurLevel <= 0) {
                clearBlur();
            } else {
                applyBlur(this.blurLevel);
            }
        }
    }

    /**
     * The blur is always rebuilt from a fresh copy of originalBitmap at half size, so blurs never
     * stack. The radius is read from the blurLevel field, and the parameter only decides whether
     * the result is shown.
     */
    public void applyBlur(int blurLevel) {
        Bitmap tmp = BitmapUtils.scaleDown(getBitmapCopy(), 2);
        if (tmp != null) {
            Bitmap out = Blur.onStackBlur(tmp, this.blurLevel);
            // The result is set only when it is a valid, unrecycled bitmap and the level is not
            // zero; otherwise the old background stays.
            if (out != null && !out.isRecycled() && blurLevel != 0) {
                this.blurredImage.setImageBitmap(out);
            }
        }
    }

    /**
     * Shows the same half-scaled copy with no blur, so the background keeps the same resolution as
     * the blurred version.
     */
    public void clearBlur() {
        Bitmap tmp = BitmapUtils.scaleDown(getBitmapCopy(), 2);
        if (tmp != null) {
            this.blurredImage.setImageBitmap(tmp);
        }
    }

    @Override
    public void onDone() {
        saveImage();
    }

    /**
     * Saves the edited photo. Everything drawn inside playerContainer is flattened into one
     * ARGB_8888 bitmap, which replaces the file at imagePath.
     */
    private void saveImage() {
        toggleProgress(getString(R.string.str_save_image));
        // The active sticker leaves edit mode before the container is drawn.
        StickerView stickerView = this.activeSticker;
        if (stickerView != null) {
            stickerView.setInEdit(false);
        }
        runTask(new TaskCallback() {
            @Override
            public void doInBackground(boolean cancelled) {
                // The output size equals the container's laid-out size: screen width by screen
                // width, as set in initViews.
                Bitmap mergedBitmap = Bitmap.createBitmap(EditPhotoActivity.this.playerContainer.getWidth(), EditPhotoActivity.this.playerContainer.getHeight(), Bitmap.Config.ARGB_8888);
                EditPhotoActivity.this.playerContainer.draw(new Canvas(mergedBitmap));
                // The old file is deleted before the merged bitmap is written to the same path.
                StorageUtils.deletePath(imagePath);
                BitmapUtils.saveBitmap(imagePath, mergedBitmap);
            }

            @Override
            public void onPostExecute() {
                hideProgress();
                // The file is rescanned so media listings pick up the new content; then RESULT_OK
                // is returned to the caller.
                scanMediaFile(imagePath);
                setResult(RESULT_OK, new Intent());
                finish();
            }
        });
    }

    /**
     * Holds a label and icon for one tab; the two factory methods define the tab order that
     * MenuTab and TransformMode depend on.
     */
    private class ToolItem {
        int iconRes = -1;
        String label = "";

        ToolItem() {
        }

        ToolItem(String label, int iconRes) {
            this.label = label;
            this.iconRes = iconRes;
        }

        /**
         * The labels become tab text in the main menu; the order matches MenuTab.
         */
        ArrayList<ToolItem> createMenuTabs() {
            ArrayList<ToolItem> out = new ArrayList<>();
            out.add(new ToolItem("BLUR", R.drawable.ic_invert_colors));
            out.add(new ToolItem("PATTERN", R.drawable.ic_texture));
            out.add(new ToolItem("COLOR", R.drawable.ic_palette));
            out.add(new ToolItem("STICKER", R.drawable.ic_insert_emoticon));
            out.add(new ToolItem("TEXT", R.drawable.ic_format_color));
            out.add(new ToolItem("TOOLS", R.drawable.ic_tune));
            return out;
        }

        /**
         * Only the icons are shown; the order matches TransformMode.
         */
        ArrayList<ToolItem> createToolItems() {
            ArrayList<ToolItem> out = new ArrayList<>();
            out.add(new ToolItem("Fill", R.drawable.ic_fullscreen_white));
            out.add(new ToolItem("Inside", R.drawable.ic_fullscreen_exit_white));
            out.add(new ToolItem("Left", R.drawable.ic_rotate_left_white));
            out.add(new ToolItem("Right", R.drawable.ic_rotate_right_white));
            out.add(new ToolItem("Horizontal", R.drawable.ic_flip_h_white));
            out.add(new ToolItem("Vertical", R.drawable.ic_flip_v_white));
            return out;
        }

        public String getLabel() {
            return this.label;
        }

        public int getIconRes() {
            return this.iconRes;
        }


    }

    /**
     * The text sticker editor. The user styles the text in an EditText, and OK turns the preview
     * area into a bitmap sticker through addSticker.
     */
    private class TextDialog extends Dialog implements View.OnClickListener {
        Activity activity;

        EditText textInput;
        RecyclerView fontList;
        RelativeLayout previewLayer;
        DiscreteSeekBar sizeSeekBar;
        TextView okButton, cancelButton;
        ImageView colorButton, boldButton, italicButton, boldItalicButton, normalButton;

        /**
         * Stays null until a font is chosen from the list; the style buttons then apply their
         * style to this typeface.
         */
        Typeface selectedTypeface;

        /**
         * The dialog keeps the activity for toasts and for the font list's layout manager.
         */
        private TextDialog(Activity activity) {
            super(activity);
            this.activity = activity;
        }

        /**
         * Views and listeners are set up here, on the dialog's first creation, not in the
         * constructor.
         */
        @Override
        protected void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            setContentView(R.layout.popupdialogtext);

            // Each entry is a file name under assets/font/, read by both the list items and the
            // click handler.
            final List<String> fontNames = Arrays.asList(EditPhotoActivity.this.getResources().getStringArray(R.array.fontcategory));

            this.previewLayer = (RelativeLayout) findViewById(R.id.imglayout);
            this.okButton = (TextView) findViewById(R.id.llokbutton);
            this.textInput = (EditText) findViewById(R.id.tatootext);
            this.colorButton = (ImageView) findViewById(R.id.imgtextcolor);
            this.cancelButton = (TextView) findViewById(R.id.llcancelbutton);
            this.boldButton = (ImageView) findViewById(R.id.textstypebold);
            this.italicButton = (ImageView) findViewById(R.id.textstypeitalik);
            this.boldItalicButton = (ImageView) findViewById(R.id.textstypebolditalik);
            this.normalButton = (ImageView) findViewById(R.id.textstypenormal);
            this.fontList = (RecyclerView) findViewById(R.id.recyclerFont);
            this.fontList.setLayoutManager(new LinearLayoutManager(this.activity, RecyclerView.HORIZONTAL, false));
            // A 1px shadow offset by 2px in textColorPrimary, so the text stays readable on light
            // and dark previews.
            this.textInput.setShadowLayer(1.0f, 2.0f, 2.0f, ContextCompat.getColor(this.activity, R.color.textColorPrimary));

            FontAdapter adapter = new FontAdapter(this.activity, fontNames);
            this.fontList.setAdapter(adapter);
            // A tap on a font applies it to the input and remembers it in selectedTypeface for the
            // style buttons.
            this.fontList.addOnItemTouchListener(new RecyclerTouchListener(EditPhotoActivity.this, this.fontList, new RecyclerTouchListener.RecyclerTouchCallback() {
                @Override
                public void onClick(View view, int position) {
                    // A new Typeface is created from assets on every tap.
                    selectedTypeface = Typeface.createFromAsset(EditPhotoActivity.this.getAssets(), "font/" + fontNames.get(position));
                    textInput.setTypeface(selectedTypeface);
                }

                @Override
                public void onLongClick(View view, int position) {
                }
            }));

            this.okButton.setOnClickListener(this);
            this.cancelButton.setOnClickListener(this);
            this.colorButton.setOnClickListener(this);
            this.boldButton.setOnClickListener(this);
            this.italicButton.setOnClickListener(this);
            this.boldItalicButton.setOnClickListener(this);
            this.normalButton.setOnClickListener(this);

            // The value sets the text size in sp through TextView.setTextSize(float).
            this.sizeSeekBar = (DiscreteSeekBar) findViewById(R.id.seekbarbrightness);
            // Set before the listener is attached, so this starting value does not change the
            // input's size.
            this.sizeSeekBar.setProgress(25);
            this.sizeSeekBar.setOnProgressChangeListener(new DiscreteSeekBar.OnProgressChangeListener() {
                @Override
                public void onStartTrackingTouch(DiscreteSeekBar seekBar) {
                }

                @Override
                public void onStopTrackingTouch(DiscreteSeekBar seekBar) {
                }

                @Override
                public void onProgressChanged(DiscreteSeekBar seekBar, int value, boolean fromUser) {
                    textInput.setTextSize(value);
                }
            });
        }

        /**
         * Routes the OK, cancel, colour and four style buttons by view id.
         */
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.llokbutton) {
                // Empty input shows a toast and leaves the dialog open, so no blank sticker is
                // made.
                if (!this.textInput.getText().toString().equals("")) {
                    // Editing marks are cleared before renderText takes its snapshot.
                    this.textInput.setCursorVisible(false);
                    this.textInput.setSelectAllOnFocus(false);
                    this.textInput.setError(null);
                    this.textInput.setSelected(false);
                    this.textInput.clearComposingText();
                    addSticker(renderText(this.textInput.getText().toString(), this.textInput.getTextSize(), this.textInput.getCurrentTextColor(), this.textInput.getTypeface()));
                    dismiss();
                } else {
                    Toast.makeText(this.activity, "Please write text.", Toast.LENGTH_SHORT).show();
                }
            } else if (view.getId() == R.id.llcancelbutton) {
                dismiss();
            } else if (view.getId() == R.id.imgtextcolor) {
                pickColor();
            } else if (view.getId() == R.id.textstypebold) {
                // Before a font is picked, selectedTypeface is null and the default family is used.
                this.textInput.setTypeface(selectedTypeface, Typeface.BOLD);
            } else if (view.getId() == R.id.textstypeitalik) {
                this.textInput.setTypeface(selectedTypeface, Typeface.ITALIC);
            } else if (view.getId() == R.id.textstypebolditalik) {
                this.textInput.setTypeface(selectedTypeface, Typeface.BOLD_ITALIC);
            } else if (view.getId() == R.id.textstypenormal) {
                this.textInput.setTypeface(selectedTypeface, Typeface.NORMAL);
            }
        }

        /**
         * Opens a circular colour wheel that starts at white; only the OK button applies the
         * colour, so cancelling leaves the text colour unchanged.
         */
        private void pickColor() {
            ColorPickerDialogBuilder.with(EditPhotoActivity.this).setTitle("Choose color").initialColor(Color.WHITE).wheelType(ColorPickerView.WHEEL_TYPE.CIRCLE).density(12).setOnColorSelectedListener(new OnColorSelectedListener() {
                @Override
                public void onColorSelected(int color) {
                }
            }).setPositiveButton("ok", new ColorPickerClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int selectedColor, Integer[] allColors) {
                    applyTextColor(selectedColor);
                }
            }).setNegativeButton("cancel", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                }
            }).build().show();
        }

        /**
         * Sets the text colour on the input; the preview reads it at render time.
         */
        private void applyTextColor(int color) {
            this.textInput.setTextColor(color);
        }

        /**
         * Snapshots previewLayer at its current width and height into an ARGB_8888 bitmap; the
         * layout call sets its bounds to the origin so it draws at the bitmap's top-left.
         */
        private Bitmap renderText(String text, float size, int color, Typeface font) {
            Bitmap image = Bitmap.createBitmap(this.previewLayer.getWidth(), this.previewLayer.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(image);
            this.previewLayer.layout(0, 0, this.previewLayer.getWidth(), this.previewLayer.getHeight());
            this.previewLayer.draw(canvas);
            return image;
        }
    }

    /**
     * Lists font names, each drawn in its own typeface, and marks the selected one with a visible
     * border.
     */
    public class FontAdapter extends RecyclerView.Adapter {

        LayoutInflater inflater;
        List<String> fontNames;
        /**
         * Starts at 0, so the first font shows the border before any tap, even though no typeface
         * has been applied yet.
         */
        private int selectedPosition = 0;
        Context context;

        FontAdapter(Context context, List<String> list) {
            this.inflater = LayoutInflater.from(context);
            this.context = context;
            this.fontNames = list;
        }

        public FontViewHolder createHolder(ViewGroup viewGroup, int viewType) {
            return new FontViewHolder(LayoutInflater.from(this.context).inflate(R.layout.adapter_font, viewGroup, false));
        }

        /**
         * The position is captured in the click listener; the font list here is a fixed
         * Arrays.asList view, so positions never shift.
         */
        public void bindHolder(FontViewHolder viewHolder, @SuppressLint({"RecyclerView"}) final int position) {
            if (this.selectedPosition == position) {
                viewHolder.border.setVisibility(View.VISIBLE);
            } else {
                viewHolder.border.setVisibility(View.GONE);
            }
            // A Typeface is loaded from assets each time a row is bound.
            final Typeface font = Typeface.createFromAsset(EditPhotoActivity.this.getAssets(), "font/" + this.fontNames.get(position));
            viewHolder.label.setTypeface(font);
            viewHolder.label.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The old and the new row are both refreshed, so the border moves from one to
                    // the other.
                    notifyItemChanged(selectedPosition);
                    selectedPosition = position;
                    notifyItemChanged(selectedPosition);
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.fontNames.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, @SuppressLint({"RecyclerView"}) int position) {
            bindHolder((FontViewHolder) viewHolder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        /**
         * Holds the label that shows the font and the border layout that marks the selection.
         */
        public class FontViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout border;
            TextView label;

            public FontViewHolder(View view) {
                super(view);
                this.label = (TextView) view.findViewById(R.id.textView);
                this.border = (RelativeLayout) view.findViewById(R.id.border);
            }
        }
    }

    /**
     * Leaving by back saves nothing and reports RESULT_CANCELED, so the file at imagePath stays
     * unchanged.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED, new Intent());
        finish();
    }

    /**
     * The toolbar's back action follows the same cancel path as the system back button.
     */
    @Override
    public void onBack() {
        onBackPressed();
    }

    @Override
    public void onClose() {

    }
}
