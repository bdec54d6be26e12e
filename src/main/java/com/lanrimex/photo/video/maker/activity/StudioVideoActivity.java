/*
 * Lists the videos found in the frame directory in a two-column grid and opens a preview when one
 * is tapped. loadVideos scans the directory on a new thread. It builds a VideoItem for each file,
 * with a duration read by MediaMetadataRetriever, publishes the list to VideoStore, then sends
 * code 100 or 101 to the handler. Code 100 builds the grid through setupList, and code 101 hides
 * the list and shows the empty view. The worker writes the videos field; setupList and openVideo
 * read it later through the handler, and adapter positions match indexes in that list.
 */
package com.lanrimex.photo.video.maker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.video.VideoAdapter;
import com.lanrimex.photo.video.maker.video.VideoItem;
import com.lanrimex.photo.video.maker.video.VideoStore;
import com.lanrimex.photo.video.maker.util.Constants;
import com.lanrimex.photo.video.maker.util.DisplayUtils;
import com.lanrimex.photo.video.maker.util.RecyclerClickHelper;
import com.lanrimex.photo.video.maker.gallery.ui.SpaceItemDecoration;
import com.lanrimex.photo.video.maker.gallery.ui.ToolbarView;
import com.lanrimex.photo.video.maker.media.StorageUtils;

import java.io.File;
import java.util.ArrayList;

public class StudioVideoActivity extends BaseActivity implements View.OnClickListener, ToolbarView.OnBackListener, ToolbarView.OnCloseListener {

    private RecyclerView recyclerView;
    private LinearLayout emptyView;
    /**
     * Stays null unless the frame directory exists, and is replaced by a new list on each scan.
     */
    private ArrayList<VideoItem> videos;

    ToolbarView toolbar;

    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 100:
                    setupList();
                    break;
                case 101:
                    showEmptyState();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DisplayUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which throws
        // AndroidRuntimeException once content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_studio);
        this.toolbar = findViewById(R.id.mMainToolbar);
        this.toolbar.setOnBackListener(this).setOnCloseListener(this);
        this.toolbar.setTitle(getString(R.string.studio_activity_name));
        this.toolbar.init();

        this.recyclerView = findViewById(R.id.recycler_view);
        this.emptyView = findViewById(R.id.ll_no_video);

        findViewById(R.id.btn_create).setOnClickListener(this);
        // Called after recyclerView and emptyView are found, since the handler messages it
        // triggers use both.
        loadVideos();
    }

    private void setupList() {
        VideoAdapter adapter = new VideoAdapter(this, this.videos);
        this.recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        // dpToPx(5) resolves to this class's private int overload, not BaseActivity's float one,
        // so the 5 dp spacing rounds to the nearest pixel rather than up.
        this.recyclerView.addItemDecoration(new SpaceItemDecoration(2, dpToPx(5), true));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(adapter);
        RecyclerClickHelper.attachTo(this.recyclerView).setOnItemClickListener(new RecyclerClickHelper.OnItemClickListener() {
            @Override
            public void onItemClick(RecyclerView recyclerView, View view, int position, long id) {
                // The position indexes videos directly.
                openVideo(position);
            }
        });
    }

    public void showEmptyState() {
        this.emptyView.setVisibility(View.VISIBLE);
        this.recyclerView.setVisibility(View.GONE);
    }

    private void openVideo(int position) {
        Intent intent = new Intent(this, PreviewVideoActivity.class);
        // position must be within videos; the adapter was built from this same list.
        intent.putExtra(Constants.EXTRA_VIDEO_PATH, this.videos.get(position).getPath());
        startActivity(intent);
    }

    /**
     * The result is rounded to the nearest pixel. For example, 5 dp at density 2.625 gives 13.125,
     * which becomes 13.
     */
    private int dpToPx(int dp) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources().getDisplayMetrics()));
    }

    private void loadVideos() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    File file = new File(StorageUtils.getFrameDir());
                    if (file.isDirectory()) {
                        StudioVideoActivity.this.videos = new ArrayList<>();
                        // list() can return null even for a directory, for example on an I/O
                        // error. Then list.length throws, and the outer catch shows the empty
                        // state.
                        String[] list = file.list();
                        for (int i = 0; i < list.length; i++) {
                            try {
                                File videoFile = new File(file, list[i]);
                                VideoItem videoItem = new VideoItem();
                                // The id is the index in the directory listing, not in videos, so
                                // a skipped file leaves a gap in the ids.
                                videoItem.setId(i);
                                videoItem.setDate(videoFile.lastModified());
                                videoItem.setPath(videoFile.getAbsolutePath());
                                videoItem.setName(videoFile.getName());
                                MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
                                try {
                                    mediaMetadataRetriever.setDataSource(StudioVideoActivity.this, Uri.fromFile(videoFile));
                                    // The duration is in milliseconds. A missing value makes
                                    // parseLong throw, and that file is dropped by the inner catch.
                                    videoItem.setDuration(Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)));
                                } finally {
                                    // Released in finally, even when setDataSource or parsing
                                    // throws.
                                    mediaMetadataRetriever.release();
                                }
                                StudioVideoActivity.this.videos.add(videoItem);
                            } catch (Exception e) {
                                // A failing file is skipped and the loop moves on to the next one.
                                e.printStackTrace();
                            }
                        }
                        // VideoStore gets the same list object, even when it is empty.
                        VideoStore.setVideos(StudioVideoActivity.this.videos);
                        if (StudioVideoActivity.this.videos.size() > 0) {
                            StudioVideoActivity.this.handler.sendEmptyMessage(100);
                        } else {
                            StudioVideoActivity.this.handler.sendEmptyMessage(101);
                        }
                    } else {
                        StudioVideoActivity.this.handler.sendEmptyMessage(101);
                    }
                } catch (Exception e2) {
                    // Any other failure during the scan also shows the empty state.
                    StudioVideoActivity.this.handler.sendEmptyMessage(101);
                }
            }
        }).start();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.btn_create) {
            // The create button starts PickImageActivity.
            startActivity(new Intent(this, PickImageActivity.class));
        }
    }

    @Override
    public void onBack() {
        // Back and close both act as the system back press.
        this.onBackPressed();
    }

    @Override
    public void onClose() {
        this.onBackPressed();
    }
}
