/*
 * Shows the app's start menu, with one entry opening PickImageActivity and one opening
 * StudioVideoActivity, in a fullscreen window whose title uses a font from the assets. On creation
 * it checks storage permission. If access is already granted, or the platform predates runtime
 * permissions, it creates the app folders on a background thread; otherwise it asks for access,
 * first through a rationale dialog when the platform calls for one. The answer to request code 222
 * either creates the folders or shows an error dialog. Both menu entries repeat the permission
 * check instead of opening their screen while access is missing, and back asks for confirmation
 * before finishing.
 */
package com.lanrimex.photo.video.maker.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.github.javiersantos.materialstyleddialogs.MaterialStyledDialog;
import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.media.StorageUtils;

/**
 * Main activity
 */

public class MainActivity extends BaseActivity implements View.OnClickListener {
    LinearLayout slideshowButton, myVideoButton;
    TextView titleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features have to be requested before setContentView, which is why this comes
        // first; requesting them once content is set throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_menu);

        setTranslucentStatus(true);

        // Runs on every creation of the activity, including recreation, so the permission prompt
        // or folder thread can start more than once.
        requestPermissionsIfNeeded();
        bindViews();
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    void handleBackPress() {
        showExitDialog();
    }

    void showExitDialog() {
        // YES finishes the activity; NO has no callback, so the dialog just closes and the menu
        // stays.
        new MaterialDialog.Builder(this)
                .title(getString(R.string.app_name))
                .content("Are you sure you want to exit from app?")
                .positiveText("YES")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(MaterialDialog dialog, DialogAction which) {
                        finish();
                    }
                })
                .negativeText("NO")
                .show();
    }

    private void bindViews() {
        slideshowButton = findViewById(R.id.linearSlideshow);
        myVideoButton = findViewById(R.id.linearMyVideo);
        titleText = findViewById(R.id.textTitle);

        // createFromAsset throws when the font file is not in the assets, so a renamed font breaks
        // onCreate.
        Typeface typeface = Typeface.createFromAsset(getAssets(), "font/SweetSensations.ttf");
        titleText.setTypeface(typeface);

        slideshowButton.setOnClickListener(this);
        myVideoButton.setOnClickListener(this);
    }

    public void requestPermissionsIfNeeded() {
        // The version test short-circuits, so checkSelfPermission, which exists only from API 23,
        // is never called on older devices; there the folders are created straight away.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {

            requestStoragePermission();

        } else {
            createFolders();
        }
    }

    /**
     * Folder work runs on a new thread to keep file system access off the main thread; it runs
     * again after each granted request.
     */
    private void createFolders() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                StorageUtils.createFolders();
            }
        }).start();

    }

    public void requestStoragePermission() {
        // The rationale check is true only after the user has denied the request before without
        // opting out of further prompts; the dialog then explains the need first.
        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                Manifest.permission.READ_EXTERNAL_STORAGE)) {
            new MaterialStyledDialog.Builder(this)
                    .setTitle(R.string.storage)
                    .setDescription(R.string.request_permission_storage)
                    .setHeaderColor(R.color.colorAccent)
                    .withDialogAnimation(true)
                    .withIconAnimation(true)
                    .setIcon(Integer.valueOf(R.drawable.image))
                    .setPositiveText(R.string.ok)
                    .setNegativeText(R.string.cancel)
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Uses the same request code 222 as the direct request below, so both
                            // paths end in the 222 branch of onRequestPermissionsResult.
                            ActivityCompat.requestPermissions(MainActivity.this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
                        }
                    })
                    .onNegative(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(MaterialDialog dialog, DialogAction which) {
                            // Cancel only closes the dialog: no request is made and the folders
                            // are not created until a menu entry runs the check again.
                            dialog.dismiss();
                        }
                    })
                    .show();
        } else {
            ActivityCompat.requestPermissions(this,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 222);
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.linearSlideshow:
                openSlideshow();
                break;
            case R.id.linearMyVideo:
                openMyVideos();
                break;
        }
    }

    private void openSlideshow() {
        // Without access, the tap only starts the permission flow; the user taps again after
        // granting to open the screen.
        if (hasStoragePermission()) {
            startActivity(new Intent(MainActivity.this,
                    PickImageActivity.class));
        } else {
            requestPermissionsIfNeeded();
        }
    }

    private void openMyVideos() {
        if (hasStoragePermission()) {
            startActivity(new Intent(MainActivity.this,
                    StudioVideoActivity.class));
        } else {
            requestPermissionsIfNeeded();
        }

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 222:
                // Exactly one result is expected because one permission was requested; an empty
                // array, as when the request is interrupted, counts as a denial and shows the
                // error.
                if (grantResults.length == 1
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    createFolders();

                } else {
                    showErrorDialog(R.string.request_permission_storage);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

}
