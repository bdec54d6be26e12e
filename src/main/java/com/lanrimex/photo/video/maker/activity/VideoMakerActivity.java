/*
 * Builds a slideshow video from the numbered JPEGs in the image directory with FFmpeg, plays it in
 * a square preview, and lets the user add one music track and one overlay image before saving it
 * under a chosen name. Every FFmpeg job goes through runFFmpeg, whose request code picks the
 * follow-up step: 111 makes the slide video, 110 concatenates a repeated track and then starts
 * 112, 112 muxes audio into the slide video, and 113 draws the overlay and opens the preview
 * screen. The hasMusic and hasFrame flags record what the user picked, and saveVideo reads them to
 * choose between a plain file copy and an overlay run. Temporary outputs use fixed hidden file
 * names, so each new run reuses the same paths.
 */
package com.lanrimex.photo.video.maker.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.adapters.FilterAdapter;
import com.lanrimex.photo.video.maker.gallery.ui.ToolbarView;
import com.lanrimex.photo.video.maker.media.BitmapUtils;
import com.lanrimex.photo.video.maker.media.FfmpegCommands;
import com.lanrimex.photo.video.maker.media.StorageUtils;
import com.lanrimex.photo.video.maker.music.MusicPlayer;
import com.lanrimex.photo.video.maker.music.MusicTrack;
import com.lanrimex.photo.video.maker.util.Constants;
import com.lanrimex.photo.video.maker.util.DisplayUtils;
import com.lanrimex.photo.video.maker.util.TaskCallback;
import com.lanrimex.photo.video.maker.videoplayer.UniversalMediaController;
import com.lanrimex.photo.video.maker.videoplayer.UniversalVideoView;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import nl.bravobit.ffmpeg.ExecuteBinaryResponseHandler;
import nl.bravobit.ffmpeg.FFmpeg;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

/**
 * The activity is its own click listener for the music controls and its own toolbar listener. Back
 * leads to the exit dialog and done leads to the name dialog.
 */
public class VideoMakerActivity extends BaseActivity implements View.OnClickListener, ToolbarView.OnBackListener,
        ToolbarView.OnDoneListener, ToolbarView.OnCloseListener {

    /**
     * Drawable ids for the two overlay lists. Index 0 in each is icon_none, the "no overlay"
     * choice. Adapter positions index straight into these arrays.
     */
    int effectResIds[], frameResIds[];
    ToolbarView toolbar;
    /**
     * Fixed file in the video directory where the chosen overlay bitmap is written. Picks from the
     * effect list and the frame list both overwrite this one file.
     */
    String imageBorderPath;
    RecyclerView filterRecyclerView, frameRecyclerView;
    TabLayout toolsTabs;
    /**
     * Output of the concat run (110). It is set in mergeSlides, used as the audio input when 110
     * chains to 112, and deleted once 112 succeeds.
     */
    private String mergeFilePath = null;
    /**
     * The values match the order of tabs added in initTabs (Theme 0, Music 1, Effect 2), and
     * showSelectedPanel compares them with TabLayout positions.
     */
    private enum ToolTab {
        FRAME(0),
        MUSIC(1),
        EFFECT(2);

        public int getValue() {
            return value;
        }

        public int value;

        ToolTab(int value) {
            this.value = value;
        }
    }

    /**
     * Playback position in milliseconds, recorded in onPause. onResume only seeks and restarts
     * when it is above 0, then sets it back to 0.
     */
    private int savedPosition;
    private Button changeMusicButton, deleteMusicButton;
    /**
     * Position of the last selected tab. It starts at 0, the FRAME tab.
     */
    private int currentTab = 0;
    private UniversalVideoView videoView;
    private TextView songNameText;
    private ImageView albumArtView;
    private LinearLayout musicPanel;
    private AppBarLayout framePanel, effectPanel;
    private MaterialDialog ffmpegDialog;
    private FFmpeg ffmpeg;
    private ImageView borderImageView;
    /**
     * Passed as the height argument to both slide-video commands.
     */
    public int videoHeight = 720;

    /**
     * Slide video length in milliseconds, read only after run 111 succeeds. While it is 0, any
     * positive track length fails the audioDuration < videoDuration test, so the track is merged
     * once without repeating.
     */
    private long videoDuration = 0;

    private TextView artistNameText;

    /**
     * borderImagePath holds the path returned by BitmapUtils.saveBitmap after an overlay bitmap
     * loads, and addFrame passes it to the overlay command. namedVideoPath is the output of run
     * 113 and the file the preview opens.
     */
    private String borderImagePath = "", namedVideoPath;
    /**
     * Source chosen inside saveVideo's background task for the copy to the named file.
     */
    private String finalVideoPath;
    /**
     * hasMusic selects audioVideoPath over slideVideoPath as the input when saving. hasFrame
     * selects the overlay run over a plain copy.
     */
    private boolean hasMusic = false, hasFrame = false;
    /**
     * Set once an overlay run (113) succeeds.
     */
    boolean frameApplied = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // DisplayUtils is set up first because initPreview later reads DisplayUtils.screenWidth.
        DisplayUtils.init(this);
        super.onCreate(savedInstanceState);
        // Android requires requestWindowFeature to be called before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_video_maker);
        toolbar = findViewById(R.id.mMainToolbar);
        // Each setter returns the toolbar, so the three listeners are attached in one chain.
        toolbar.setOnBackListener(this).setOnDoneListener(this).setOnCloseListener(this);
        toolbar.setTitle(getString(R.string.video_maker_name));

        // ffmpeg must be assigned before initViews, because initViews ends in createSlideVideo,
        // which calls runFFmpeg on this field.
        initFFmpeg();
        initViews();
    }

    /**
     * Takes the FFmpeg singleton with the application context. An unsupported device only gets a
     * dialog here, so initViews still runs afterwards.
     */
    private void initFFmpeg() {
        ffmpeg = FFmpeg.getInstance(getApplicationContext());
        checkDeviceSupport();
    }

    private void checkDeviceSupport() {
        if (!FFmpeg.getInstance(this).isSupported()) {
            showUnsupportedDialog();
        }
    }

    /**
     * The dialog cannot be cancelled, and its only button closes the activity.
     */
    private void showUnsupportedDialog() {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.device_not_supported))
                .content(getString(R.string.device_not_supported_message))
                .cancelable(false)
                .positiveText(R.string.ok)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        VideoMakerActivity.this.finish();
                    }
                })
                .show();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On first start savedPosition is 0, so nothing starts here. The slide video starts itself
        // in loadVideo. A saved position is used once.
        if (videoView != null && savedPosition > 0) {
            videoView.seekTo(savedPosition);
            videoView.start();
            savedPosition = 0;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The position is recorded only while playing. Otherwise savedPosition stays 0, so resume
        // leaves the video paused.
        if (videoView != null && videoView.isPlaying()) {
            savedPosition = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        // The player is released before the superclass teardown.
        if (videoView != null) {
            videoView.release();
        }
        super.onDestroy();
    }

    private void initViews() {
        // The leading dot gives the overlay file a hidden name.
        imageBorderPath = StorageUtils.getVideoDir() + "/.imageborder.png";
        framePanel = findViewById(R.id.appBarFrame);
        musicPanel = findViewById(R.id.llVideoMusic);
        effectPanel = findViewById(R.id.appBarEffect);
        filterRecyclerView = findViewById(R.id.recycler_filter_video);
        frameRecyclerView = findViewById(R.id.recycler_frame_video);

        // initPreview runs last. Inside it, initVideoPlayer assigns videoView before
        // createSlideVideo starts run 111, whose success callback calls loadVideo on that view.
        initTabs();
        initMusicControls();
        initFrameList();
        initEffectList();
        initPreview();
    }

    private void initPreview() {
        // The preview container is as tall as the screen is wide, which gives a square preview.
        findViewById(R.id.rlVideoView).getLayoutParams().height = DisplayUtils.screenWidth;
        borderImageView = findViewById(R.id.iv_video_border);
        initVideoPlayer();
        createSlideVideo();
    }

    private void createSlideVideo() {
        // Clearing the thumb directory removes the previous slide video, audio video and concat
        // list before the new run writes there.
        StorageUtils.clearPath(StorageUtils.getThumbDir());
        // Every entry in the image directory counts as one input image. Exactly one entry switches
        // to the single-image command.
        int inputLength = new File(StorageUtils.getImageDir()).listFiles().length;
        // The duration comes from the sort screen's intent, defaults to 1 when absent, and is
        // passed unchanged to the command.
        float duration = getIntent().getFloatExtra(SortAndEditActivity.durationExtraKey, 1);

        slideVideoPath = StorageUtils.getThumbDir() + "/.slide_video_tmp.mp4";
        // With one image the input is .0.jpg. With several, %d is FFmpeg's image-sequence
        // placeholder, so three images are read as .0.jpg, .1.jpg and .2.jpg.
        if (inputLength == 1) {
            String input = StorageUtils.getImageDir() + "/.0.jpg";
            runFFmpeg(FfmpegCommands.imageToVideo(input, slideVideoPath, duration, videoHeight), 111);
        } else {
            String inputPathPattern = StorageUtils.getImageDir() + "/.%d.jpg";
            runFFmpeg(FfmpegCommands.framesToVideo(duration, inputPathPattern, slideVideoPath, videoHeight), 111);
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Request 3 comes from openMusicPicker. The returned intent must be non-null, but its
        // contents are not read: the track comes from the MusicPlayer singleton.
        if (data != null && resultCode == RESULT_OK) {
            switch (requestCode) {
                case 3:
                    MusicTrack track = MusicPlayer.getInstance().getCurrentTrack();
                    if (track != null) {
                        updateMusicInfo(track);
                        // The raw duration is parsed as a long and compared directly with
                        // videoDuration, which is in milliseconds.
                        long audioDuration = Long.parseLong(track.getRawDuration());
                        if (audioDuration > 0) {
                            if (audioDuration < videoDuration) {
                                // Repeat the track so the audio covers the whole slide video
                                ArrayList<String> inputFiles = new ArrayList<>();
                                // The loop adds count + 1 copies. For example, with a 30000 ms
                                // video and an 8000 ms track, count is 3, so four copies give
                                // 32000 ms, which covers the video.
                                int count = (int) (videoDuration / audioDuration);
                                for (int i = 0; i <= count; i++) {
                                    inputFiles.add(track.getPath());
                                }
                                // The second argument is used only for its file extension when
                                // mergeSlides names the concat output.
                                mergeSlides(inputFiles, track.getPath());
                            } else {
                                mergeAudio(slideVideoPath, track.getPath());
                            }
                        } else {
                            // A track length of 0 or less skips the repeat and merges the track
                            // once.
                            mergeAudio(slideVideoPath, track.getPath());
                        }
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Writes an ffmpeg concat list with one "file '<path>'" line per input, then runs request 110.
     * Each path is wrapped in single quotes, and a quote in it is written as '\''.
     */
    private void mergeSlides(ArrayList<String> inputFiles, String finalPath) {
        // Any earlier list is removed before the new list is written.
        StorageUtils.deletePath(StorageUtils.getThumbDir() + "/" + Constants.CONCAT_LIST_FILE);
        PrintWriter writer = null;
        try {
            writer = new PrintWriter(StorageUtils.getThumbDir() + "/" + Constants.CONCAT_LIST_FILE);
            for (int i = 0; i < inputFiles.size(); i++) {
                // For example, the path /m/it's.mp3 is written as file '/m/it'\''s.mp3'.
                writer.write("file '" + inputFiles.get(i).replace("'", "'\\''") + "'");
                writer.println();
            }
            writer.flush();
        } catch (FileNotFoundException e) {
            // If the list cannot be created, the stack trace is printed and the concat run below
            // still starts.
            e.printStackTrace();
        } finally {
            if (writer != null) {
                writer.close();
            }
        }

        // The concat output keeps the track's extension. For example, an .mp3 track gives
        // .mergefile.mp3 in the frame directory.
        mergeFilePath = StorageUtils.getFrameDir() + "/.mergefile." + StorageUtils.getFileExtension(finalPath);
        runFFmpeg(FfmpegCommands.concatFiles(StorageUtils.getThumbDir() + "/" + Constants.CONCAT_LIST_FILE, mergeFilePath), 110);
    }

    public void updateMusicInfo(MusicTrack track) {
        if (track != null) {
            // The album art URI is built from the MediaStore track id. If Glide cannot load it,
            // bg_default_album_art is shown instead.
            String albumUri = "content://media/external/audio/media/" + track.getTrackId() + "/albumart";
            Glide.with(this).load(albumUri)
                    .apply(new RequestOptions()
                            .error(R.drawable.bg_default_album_art)
                            .diskCacheStrategy(DiskCacheStrategy.ALL)
                    )
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .into(albumArtView);
            songNameText.setText(track.getTitle());
            artistNameText.setText(track.getArtist());
            deleteMusicButton.setVisibility(View.VISIBLE);
            changeMusicButton.setVisibility(View.GONE);
            // hasMusic becomes true as soon as a track is shown, before the merge finishes; a
            // failed merge sets it back. With null, only the texts are cleared; the buttons and
            // hasMusic are left to the caller.
            hasMusic = true;
        } else {
            songNameText.setText("");
            artistNameText.setText("");
        }
    }

    private String slideVideoPath = null, audioVideoPath = null;

    // requestCode: 110 concat repeated audio, 111 slide video, 112 add audio, 113 add frame
    private void runFFmpeg(String cmd[], final int requestCode) {
        try {
            // execute runs the command asynchronously and reports back through the handler. Any
            // exception it throws is only printed.
            ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                @Override
                public void onFailure(String s) {
                    // Failures of the audio steps clear hasMusic, so a later save falls back to
                    // the slide video without sound.
                    switch (requestCode) {
                        case 110:
                            // The 112 run that would dismiss the dialog does not follow.
                            ffmpegDialog.dismiss();
                            hasMusic = false;
                            showMessage("Merge video fail");
                            break;
                        case 111:
                            showCenteredToast("Create slide video failure");
                            break;
                        case 112:
                            hasMusic = false;
                            showMessage("Add audio to video failure");
                            break;
                        case 113:
                            showMessage("Add Frame to video failure");
                            break;
                    }
                }

                @Override
                public void onSuccess(String s) {
                    switch (requestCode) {
                        case 110:
                            // The concatenated track becomes the audio input for the 112 run.
                            mergeAudio(slideVideoPath, mergeFilePath);
                            break;
                        case 111:
                            // The video loads and videoDuration is read only if the output file
                            // exists. Otherwise videoDuration keeps its previous value.
                            if (new File(slideVideoPath).exists()) {
                                loadVideo(slideVideoPath);
                                videoDuration = getVideoDuration(slideVideoPath);
                            }
                            break;
                        case 112:
                            // The concat file is no longer needed once the muxed video exists, so
                            // it is removed before the video with sound is played.
                            if (new File(audioVideoPath).exists()) {
                                StorageUtils.deletePath(mergeFilePath);
                                loadVideo(audioVideoPath);
                                hasMusic = true;
                            }
                            break;
                        case 113:
                            frameApplied = true;
                            // The overlay output already carries the user's file name, so the
                            // preview opens it directly.
                            previewVideo(namedVideoPath);
                            break;
                    }
                }

                @Override
                public void onProgress(String s) {
                    // Each progress line resets the dialog text for its stage. Run 110 leaves the
                    // text as it is.
                    switch (requestCode) {
                        case 110:
                            break;
                        case 111:
                            ffmpegDialog.setContent(getString(R.string.generating_video));
                            break;
                        case 112:
                            ffmpegDialog.setContent(getString(R.string.generating_audio));
                            break;
                        case 113:
                            ffmpegDialog.setContent(getString(R.string.generating_video));
                            break;
                    }
                }

                @Override
                public void onStart() {
                    // A new progress dialog is built when a command begins, unless one is still
                    // showing: the 112 run takes over the dialog that the 110 run left open.
                    if (ffmpegDialog == null || !ffmpegDialog.isShowing()) {
                        // The dialog shows an indeterminate spinner and cannot be cancelled, so
                        // the user waits for onFinish or onFailure.
                        ffmpegDialog = new MaterialDialog.Builder(VideoMakerActivity.this)
                                .title("Processing...")
                                .titleColorRes(R.color.black)
                                .cancelable(false)
                                .progress(true, 0)
                                .show();
                    }
                }

                @Override
                public void onFinish() {
                    // Request 110 skips the dismiss here, since the 112 run that follows it
                    // dismisses the same dialog, and a failed 110 dismisses it in onFailure.
                    if (requestCode != 110) {
                        ffmpegDialog.dismiss();
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Hands the finished file path to PreviewVideoActivity through the intent extras.
     */
    private void previewVideo(String path) {
        Intent videoIntent = new Intent(this, PreviewVideoActivity.class);
        videoIntent.putExtra(Constants.EXTRA_VIDEO_PATH, path);
        startActivity(videoIntent);
    }

    /**
     * METADATA_KEY_DURATION is returned as a string of milliseconds. The retriever is released
     * once it is read.
     */
    public long getVideoDuration(String videoPath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(this, Uri.fromFile(new File(videoPath)));
            return Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
        } finally {
            try {
                retriever.release();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Playback starts immediately each time a new path is loaded.
     */
    private void loadVideo(String videoPath) {
        videoView.setVideoPath(videoPath);
        videoView.start();
    }

    public void mergeAudio(String videoPath, String audioPath) {
        // Deleting the fixed output first means the exists check after a successful 112 cannot
        // pick up a file left by an earlier run.
        audioVideoPath = StorageUtils.getThumbDir() + "/.audio_video_tmp.mp4";
        StorageUtils.deletePath(audioVideoPath);
        runFFmpeg(FfmpegCommands.mergeAudioVideo(videoPath, audioPath, audioVideoPath), 112);
    }

    private void initVideoPlayer() {
        videoView = findViewById(R.id.videoView);
        UniversalMediaController mediaController = findViewById(R.id.media_controller);
        // The controller comes from the layout, so its placement is set by the layout rather than
        // by code here.
        videoView.setMediaController(mediaController);
    }

    private void initEffectList() {
        // Forty-five entries: icon_none followed by effect_theme1 to effect_theme44.
        effectResIds = new int[]{
                R.drawable.icon_none,
                R.drawable.effect_theme1,
                R.drawable.effect_theme2,
                R.drawable.effect_theme3,
                R.drawable.effect_theme4,
                R.drawable.effect_theme5,
                R.drawable.effect_theme6,
                R.drawable.effect_theme7,
                R.drawable.effect_theme8,
                R.drawable.effect_theme9,
                R.drawable.effect_theme10,
                R.drawable.effect_theme11,
                R.drawable.effect_theme12,
                R.drawable.effect_theme13,
                R.drawable.effect_theme14,
                R.drawable.effect_theme15,
                R.drawable.effect_theme16,
                R.drawable.effect_theme17,
                R.drawable.effect_theme18,
                R.drawable.effect_theme19,
                R.drawable.effect_theme20,
                R.drawable.effect_theme21,
                R.drawable.effect_theme22,
                R.drawable.effect_theme23,
                R.drawable.effect_theme24,
                R.drawable.effect_theme25,
                R.drawable.effect_theme26,
                R.drawable.effect_theme27,
                R.drawable.effect_theme28,
                R.drawable.effect_theme29,
                R.drawable.effect_theme30,
                R.drawable.effect_theme31,
                R.drawable.effect_theme32,
                R.drawable.effect_theme33,
                R.drawable.effect_theme34,
                R.drawable.effect_theme35,
                R.drawable.effect_theme36,
                R.drawable.effect_theme37,
                R.drawable.effect_theme38,
                R.drawable.effect_theme39,
                R.drawable.effect_theme40,
                R.drawable.effect_theme41,
                R.drawable.effect_theme42,
                R.drawable.effect_theme43,
                R.drawable.effect_theme44
        };

        // The list scrolls horizontally under the preview.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        // These colours are passed to FilterAdapter together with the drawable array.
        int textcolor = getResources().getColor(R.color.textColorPrimary);
        int color = getResources().getColor(R.color.colorPrimaryDark);

        FilterAdapter adapter = new FilterAdapter(this, effectResIds, new FilterAdapter.OnFilterSelectedListener() {

                    @Override
                    public void onFilterSelected(final int position) {
                        // Position 0 is icon_none: it clears the overlay view and hasFrame, so
                        // saving copies the video without an overlay. Other positions load the
                        // drawable asynchronously, show it, and save it for the overlay step.
                        // hasFrame is set before that save completes. The effect and frame lists
                        // share borderImageView and imageBorderPath, so the latest pick from
                        // either list is the one applied.
                        if (position > 0) {
                            Glide.with(VideoMakerActivity.this).asBitmap()
                                    .load(effectResIds[position])
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                            borderImageView.setImageBitmap(resource);
                                            borderImagePath = BitmapUtils.saveBitmap(imageBorderPath, resource);
                                        }
                                    });
                            hasFrame = true;
                        } else if (position == 0) {
                            borderImageView.setImageResource(android.R.color.transparent);
                            hasFrame = false;
                        }
                    }
                }
                , textcolor, color, true);
        // The adapter is attached after the layout manager is set.
        filterRecyclerView.setLayoutManager(layoutManager);
        filterRecyclerView.setAdapter(adapter);
        filterRecyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
    }

    private void initFrameList() {
        // Thirty-one entries: icon_none followed by theme_frame01 to theme_frame30.
        frameResIds = new int[]{
                R.drawable.icon_none,
                R.drawable.theme_frame01,
                R.drawable.theme_frame02,
                R.drawable.theme_frame03,
                R.drawable.theme_frame04,
                R.drawable.theme_frame05,
                R.drawable.theme_frame06,
                R.drawable.theme_frame07,
                R.drawable.theme_frame08,
                R.drawable.theme_frame09,
                R.drawable.theme_frame10,
                R.drawable.theme_frame11,
                R.drawable.theme_frame12,
                R.drawable.theme_frame13,
                R.drawable.theme_frame14,
                R.drawable.theme_frame15,
                R.drawable.theme_frame16,
                R.drawable.theme_frame17,
                R.drawable.theme_frame18,
                R.drawable.theme_frame19,
                R.drawable.theme_frame20,
                R.drawable.theme_frame21,
                R.drawable.theme_frame22,
                R.drawable.theme_frame23,
                R.drawable.theme_frame24,
                R.drawable.theme_frame25,
                R.drawable.theme_frame26,
                R.drawable.theme_frame27,
                R.drawable.theme_frame28,
                R.drawable.theme_frame29,
                R.drawable.theme_frame30
        };

        // Built the same way as the effect list, with its own layout manager, because a
        // RecyclerView needs its own instance.
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        int textcolor = getResources().getColor(R.color.textColorPrimary);
        int color = getResources().getColor(R.color.colorPrimaryDark);

        FilterAdapter adapter = new FilterAdapter(this, frameResIds, new FilterAdapter.OnFilterSelectedListener() {

            @Override
            public void onFilterSelected(final int position) {
                // Same rules as the effect list: position 0 clears the view and hasFrame, and other
                // picks replace the shared overlay file.
                if (position > 0) {
                    Glide.with(VideoMakerActivity.this).asBitmap()
                            .load(frameResIds[position])
                            .into(new SimpleTarget<Bitmap>() {
                                @Override
                                public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                                    borderImageView.setImageBitmap(resource);
                                    borderImagePath = BitmapUtils.saveBitmap(imageBorderPath, resource);
                                }
                            });
                    hasFrame = true;
                } else if (position == 0) {
                    borderImageView.setImageResource(android.R.color.transparent);
                    hasFrame = false;
                }
            }
        }
                , textcolor, color, true);
        // The frame list is wired to its own RecyclerView in the same way as the effect list.
        frameRecyclerView.setLayoutManager(layoutManager);
        frameRecyclerView.setAdapter(adapter);
        frameRecyclerView.setItemAnimator(new androidx.recyclerview.widget.DefaultItemAnimator());
    }

    /**
     * Both the add area and the change button open the picker. The delete button starts hidden
     * because hasMusic is false at this point.
     */
    private void initMusicControls() {
        findViewById(R.id.rlAddMusic).setOnClickListener(this);
        changeMusicButton = findViewById(R.id.btnMusicChange);

        deleteMusicButton = findViewById(R.id.btnDeleteMusic);
        deleteMusicButton.setOnClickListener(this);
        if (!hasMusic) {
            deleteMusicButton.setVisibility(View.GONE);
        }

        changeMusicButton.setOnClickListener(this);

        // These views are filled by updateMusicInfo after a track is picked.
        songNameText = findViewById(R.id.txt_playesongname);
        artistNameText = findViewById(R.id.txt_songartistname);
        albumArtView = findViewById(R.id.img_bottom_slideone);
    }

    private void initTabs() {
        // Tabs are added before the listener is attached, so the automatic selection of the first
        // added tab fires no callback here.
        toolsTabs = findViewById(R.id.tabsToolsMenu);
        if (toolsTabs != null) {
            toolsTabs.setTabTextColors(
                    androidx.core.content.ContextCompat.getColor(this, R.color.white),
                    androidx.core.content.ContextCompat.getColor(this, R.color.white)
            );
            toolsTabs.setSelectedTabIndicatorColor(
                    androidx.core.content.ContextCompat.getColor(this, R.color.white));
            toolsTabs.addTab(toolsTabs.newTab().setText("Theme"));
            toolsTabs.addTab(toolsTabs.newTab().setText("Music"));
            toolsTabs.addTab(toolsTabs.newTab().setText("Effect"));
        }

        toolsTabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // The position is stored before showSelectedPanel reads it.
                currentTab = tab.getPosition();
                showSelectedPanel();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Reselecting a tab brings its panel to the front again.
                showSelectedPanel();
            }
        });
    }

    /**
     * The chosen panel is made visible and raised above its siblings. The other panels are not
     * hidden here, so stacking order alone decides which panel is seen.
     */
    private void showSelectedPanel() {
        if (currentTab == ToolTab.FRAME.getValue()) {
            framePanel.setVisibility(View.VISIBLE);
            framePanel.bringToFront();
        } else if (currentTab == ToolTab.MUSIC.getValue()) {
            showMusicPanel();
        } else if (currentTab == ToolTab.EFFECT.getValue()) {
            effectPanel.setVisibility(View.VISIBLE);
            effectPanel.bringToFront();
        }
    }

    /**
     * The music panel is made visible and raised above the other panels.
     */
    private void showMusicPanel() {
        musicPanel.setVisibility(View.VISIBLE);
        musicPanel.bringToFront();
    }

    @Override
    public void onClick(View v) {
        // Dispatch is by view id. The add area and the change button both lead to the picker.
        switch (v.getId()) {
            case R.id.rlAddMusic:
                openMusicPicker();
                break;
            case R.id.btnMusicChange:
                openMusicPicker();
                break;
            case R.id.btnDeleteMusic:
                // Deleting music swaps the buttons back, removes the muxed file, and clears the
                // title and artist texts. The player is pointed back at the silent slide video but
                // not restarted.
                deleteMusicButton.setVisibility(View.GONE);
                changeMusicButton.setVisibility(View.VISIBLE);

                File audioVideoFile = new File(StorageUtils.getThumbDir() + "/.audio_video_tmp.mp4");
                if (audioVideoFile.exists()) {
                    audioVideoFile.delete();
                }
                updateMusicInfo(null);
                videoView.setVideoPath(slideVideoPath);
                // hasMusic is cleared here because updateMusicInfo(null) leaves it unchanged.
                hasMusic = false;
                break;
        }
    }

    private void openMusicPicker() {
        Intent musicIntent = new Intent(this, MusicActivity.class);
        // Request code 3 is the case handled in onActivityResult.
        startActivityForResult(musicIntent, 3);
    }

    @Override
    public void onBack() {
        // The toolbar back button goes through the same exit confirmation as the system back key.
        onBackPressed();
    }

    @Override
    public void onDone() {
        // Saving always starts by asking for a file name.
        showNameDialog();
    }

    @Override
    public void onClose() {

    }

    /**
     * super.onBackPressed is not called, so back only opens this confirmation. YES closes the
     * activity, and NO just closes the dialog.
     */
    @Override
    public void onBackPressed() {
        new MaterialDialog.Builder(this)
                .title(getString(R.string.app_name))
                .content("Are you sure you want to exit from app?")
                .positiveText("YES")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        VideoMakerActivity.this.finish();
                    }
                })
                .negativeText("NO")
                .show();
    }

    /**
     * Names may be up to 30 characters, and spaces are removed, so "my trip" becomes mytrip.mp4 in
     * the frame directory. An empty name uses the app name plus the current time in milliseconds.
     * A name that already exists shows a toast and reopens the dialog.
     */
    private void showNameDialog() {
        new MaterialDialog.Builder(this)
                .content(R.string.type_name_video)
                .inputRangeRes(0, 30, R.color.colorPrimaryDark)
                .negativeText(R.string.cancel)
                .input(getString(R.string.app_name), null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        final String fileName;
                        if (input.length() == 0) {
                            fileName = (getString(R.string.app_name) + System.currentTimeMillis()).replace(" ", "");
                        } else {
                            fileName = input.toString().replace(" ", "");
                        }
                        if (new File(StorageUtils.getFrameDir() + "/" + fileName + ".mp4").exists()) {
                            showCenteredToast(getString(R.string.type_name_exited));
                            showNameDialog();
                        } else {
                            saveVideo(fileName);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        dialog.dismiss();
                    }
                }).show();
    }

    /**
     * Without an overlay, the chosen source is copied in the background and then previewed. With
     * an overlay, FFmpeg writes straight to the named file instead. Either way the source is
     * audioVideoPath when hasMusic is set and slideVideoPath otherwise.
     */
    private void saveVideo(final String fileName) {
        if (!hasFrame) {
            toggleProgress(getString(R.string.str_create_complete));
            runTask(new TaskCallback() {
                @Override
                public void doInBackground(boolean cancelled) {
                    if (hasMusic) {
                        finalVideoPath = audioVideoPath;
                    } else {
                        finalVideoPath = slideVideoPath;
                    }
                    // The copy runs inside the background task, and the preview opens only after
                    // onPostExecute hides the progress.
                    StorageUtils.copyFile(finalVideoPath, StorageUtils.getFrameDir() + "/" + fileName + ".mp4");
                }

                @Override
                public void onPostExecute() {
                    hideProgress();
                    previewVideo(StorageUtils.getFrameDir() + "/" + fileName + ".mp4");
                }
            });
        } else {
            if (hasMusic) {
                addFrame(audioVideoPath, fileName);
            } else {
                addFrame(slideVideoPath, fileName);
            }
        }
    }

    /**
     * Draws the saved overlay image onto the input video and writes the result under the user's
     * name. The preview opens from the 113 success callback.
     */
    public void addFrame(String inputVideo, String fileName) {
        namedVideoPath = StorageUtils.getFrameDir() + "/" + fileName + ".mp4";
        runFFmpeg(FfmpegCommands.overlayVideos(
                inputVideo, borderImagePath, namedVideoPath
        ), 113);
    }
}
