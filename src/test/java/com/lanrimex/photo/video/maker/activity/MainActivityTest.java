/*
 * Robolectric tests of the start screen: the storage request with code 222, creation of the app
 * folders once storage is granted, the two menu buttons, the exit confirmation, and the denied and
 * rationale paths. Each test builds a fresh MainActivity, and permission answers are fed in
 * directly through onRequestPermissionsResult or shadow settings. latestDialog() drains the main
 * looper first, so dialogs shown from posted work exist before they are read.
 */
package com.lanrimex.photo.video.maker.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;


import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.app.VideoMakerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The only permission the screen requests; compared with the requested array and passed back
     * in results.
     */
    private static final String[] WRITE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
    private final Application app = RuntimeEnvironment.getApplication();

    private MaterialDialog latestDialog() {
        shadowOf(Looper.getMainLooper()).idle();
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    /** Start without permission: the prompt, the grant, the folders, then both menu buttons and back. */
    @Test
    public void startAsksForStorageCreatesFoldersAndOpensTheScreens() throws Exception {
        assertTrue(app instanceof VideoMakerApplication);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = controller.get();
        TextView title = activity.findViewById(R.id.textTitle);
        // The title must use the font loaded from that asset.
        assertEquals(Typeface.createFromAsset(activity.getAssets(), "font/SweetSensations.ttf"), title.getTypeface());

        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        // 222 is the code the request uses, and the same code delivers the answers below.
        assertEquals(222, request.requestCode);
        assertArrayEquals(WRITE, request.requestedPermissions);
        // Android grants READ along with WRITE (READ is split from WRITE for every target SDK).
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Delivers the grant as the system would, which starts folder creation.
        activity.onRequestPermissionsResult(222, WRITE, new int[]{PackageManager.PERMISSION_GRANTED});
        File root = new File(Environment.getExternalStorageDirectory(), "PhotoVideoMaker");
        String[] folders = {".images", ".cache", ".thumb", "Videos", ".video"};
        // The folders may appear after the call returns, so the test waits up to 100 × 20 ms for
        // .video, the last one listed, before checking all five.
        for (int i = 0; i < 100 && !new File(root, ".video").isDirectory(); i++) Thread.sleep(20);
        for (String folder : folders) assertTrue(folder, new File(root, folder).isDirectory());

        activity.findViewById(R.id.linearSlideshow).performClick();
        // getNextStartedActivity removes the intent it returns, so each button's launch is checked
        // on its own.
        assertEquals(PickImageActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.linearMyVideo).performClick();
        assertEquals(StudioVideoActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The first back press is declined with the negative button and must not finish; the
        // second is confirmed and must finish.
        activity.onBackPressed();
        MaterialDialog exit = latestDialog();
        assertEquals("Are you sure you want to exit from app?", exit.getContentView().getText().toString());
        exit.getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        latestDialog().getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(activity.isFinishing());
        controller.pause().stop().destroy();
    }

    /** Refused: the error dialog, no folders, and a button asks again instead of opening its screen. */
    @Test
    public void refusedPermissionShowsErrorAndKeepsTheScreensClosed() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A denied answer must show the storage message and leave the app root folder uncreated.
        activity.onRequestPermissionsResult(222, WRITE, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals(activity.getString(R.string.request_permission_storage), latestDialog().getContentView().getText().toString());
        assertFalse(new File(Environment.getExternalStorageDirectory(), "PhotoVideoMaker").exists());

        activity.findViewById(R.id.linearMyVideo).performClick();
        // Without permission the button requests it again; Robolectric records that request as a
        // started ACTION_REQUEST_PERMISSIONS intent, and nothing else follows.
        assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, shadowOf(activity).getNextStartedActivity().getAction());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** After an earlier denial the rationale comes first; its OK asks the system. */
    @Test
    public void afterADenialTheRationaleExplainsBeforeAsking() {
        // The rationale flag is set for READ even though WRITE is what gets requested; with it
        // set, setup shows the explanation instead of requesting.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(activity).getLastRequestedPermission());
        MaterialDialog rationale = latestDialog();
        assertEquals(activity.getString(R.string.storage), rationale.getTitleView().getText().toString());
        assertEquals(activity.getString(R.string.request_permission_storage), rationale.getContentView().getText().toString());
        rationale.getActionButton(DialogAction.POSITIVE).performClick();
        // Only the rationale's OK triggers the request with code 222.
        assertEquals(222, shadowOf(activity).getLastRequestedPermission().requestCode);
    }
}
