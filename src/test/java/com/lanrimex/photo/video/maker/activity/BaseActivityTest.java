/*
 * Checks that BaseActivity.runTask runs the callback's background step off the main thread with
 * cancelled false, and then its completion step on the main thread, in that order.
 */
package com.lanrimex.photo.video.maker.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lanrimex.photo.video.maker.util.TaskCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * Labels a step by comparing the current thread with the main looper's thread.
     */
    private static String where(String step) {
        return step + (Thread.currentThread() == Looper.getMainLooper().getThread() ? " on main" : " off main");
    }

    @Test
    public void runTaskRunsBackgroundOffMainThenCompletionOnMain() throws Exception {
        BaseActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // A thread-safe list is needed because the worker thread adds to it while the test thread
        // reads its size.
        final List<String> steps = new CopyOnWriteArrayList<>();
        activity.runTask(new TaskCallback() {
            @Override
            public void doInBackground(boolean cancelled) {
                steps.add(where("background, cancelled=" + cancelled));
            }

            @Override
            public void onPostExecute() {
                steps.add(where("completion"));
            }
        });
        // Polls up to 300 times, 20 ms apart (about 6 s). Sleeping lets the worker finish, and
        // idling the main looper runs the posted completion, which Robolectric holds back until
        // idled.
        for (int i = 0; i < 300 && steps.size() < 2; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Comparing the whole list checks both the steps and their order; a step still missing
        // after the polling fails here.
        assertEquals(Arrays.asList("background, cancelled=false off main", "completion on main"), steps);
    }
}
