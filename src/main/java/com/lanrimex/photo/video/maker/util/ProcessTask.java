package com.lanrimex.photo.video.maker.util;

/**
 * Runs a ProgressTask: onPreExecute on the calling thread, doInBackground on a new thread, then
 * onPostExecute, or onCancelled once cancel was called, on the task's handler.
 */
public class ProcessTask {
    private volatile boolean cancelled;

    public void execute(final ProgressTask progressTask) {
        progressTask.onPreExecute();
        new Thread(new Runnable() {
            @Override
            public void run() {
                progressTask.doInBackground();
                progressTask.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (cancelled) {
                            progressTask.onCancelled(true);
                        } else {
                            progressTask.onPostExecute();
                        }
                    }
                });
            }
        }).start();
    }

    public void cancel() {
        cancelled = true;
    }

    public boolean isCancelled() {
        return cancelled;
    }
}
