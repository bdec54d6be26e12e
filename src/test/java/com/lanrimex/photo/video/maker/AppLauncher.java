/*
 * Boots the app under Robolectric with the manifest's application class and grants both storage
 * permissions. It then takes MainActivity through setup and draws the window's decor view into an
 * ARGB bitmap, which it writes out as a PNG. The test passes when the application class matches
 * and the written file is not empty.
 */
package com.lanrimex.photo.video.maker;

import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.lanrimex.photo.video.maker.activity.MainActivity;
import com.lanrimex.photo.video.maker.app.VideoMakerApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.File;
import java.io.FileOutputStream;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app on the Robolectric host (the README's start command): the application class from
 * the manifest, then the launcher activity, and saves what the main screen shows as
 * target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof VideoMakerApplication);
        // Granted before the activity is built, so permission checks during its setup find them
        // already held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        // The size comes from the laid-out decor view: w360dp-h640dp at xhdpi (density 2) is a 720
        // by 1280 pixel display. createBitmap throws if either size is 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // This relative path resolves against the working directory, and the target folder must
        // already exist or the stream fails to open.
        File out = new File("target/main-screen.png");
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        assertTrue(out.length() > 0);
    }
}
