package com.lanrimex.photo.video.maker.util;

/**
 * Work for BaseActivity.runTask: doInBackground runs off the main thread, then onPostExecute on
 * the main thread.
 */
public interface TaskCallback {
    void doInBackground(boolean cancelled);

    void onPostExecute();
}
