package com.lanrimex.photo.video.maker.util;

import android.os.Handler;
import android.os.Looper;

/**
 * The steps of one ProcessTask run. onPreExecute runs on the caller's thread and doInBackground on
 * a worker thread; the completion steps run on the handler's thread, the main thread when the
 * handler is null.
 */
public class ProgressTask {
    final Handler handler;

    public ProgressTask(Handler handler) {
        this.handler = handler != null ? handler : new Handler(Looper.getMainLooper());
    }

    public void onPreExecute() {
    }

    public void doInBackground() {
    }

    public void onProgressUpdate() {
    }

    public void onPostExecute() {
    }

    public void onCancelled(boolean z) {
    }
}
