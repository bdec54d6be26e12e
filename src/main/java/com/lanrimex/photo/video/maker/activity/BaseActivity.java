/*
 * Provides shared plumbing for the app's activities: a handler that runs queued Action objects,
 * progress dialog control, background task launching, file sharing through a FileProvider, and
 * small display and toast helpers. runTask, toggleProgress and hideProgress all go through
 * postAction, so their work runs on the handler's thread one message at a time, in the order sent.
 * The task and progressDialog fields are the state those calls share. Sharing builds an
 * ACTION_SEND intent with a content URI from the FileProvider authority string, either through a
 * chooser or aimed at one installed package.
 */
package com.lanrimex.photo.video.maker.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.lanrimex.photo.video.maker.R;
import com.lanrimex.photo.video.maker.util.Action;
import com.lanrimex.photo.video.maker.util.DisplayUtils;
import com.lanrimex.photo.video.maker.util.LifecycleHelper;
import com.lanrimex.photo.video.maker.util.ProcessTask;
import com.lanrimex.photo.video.maker.util.ProgressTask;
import com.lanrimex.photo.video.maker.util.TaskCallback;

import java.io.File;

public class BaseActivity extends AppCompatActivity implements ActivityCompat.OnRequestPermissionsResultCallback {

    private LifecycleHelper lifecycleHelper;
    /**
     * Holds the latest ProcessTask. onCreate stores an initial one so the field is non-null before
     * any runTask call.
     */
    public ProcessTask task;
    /**
     * Null means no dialog is showing. toggleProgress and hideProgress reset it to null after
     * dismissing, and both only touch it inside handler-run actions.
     */
    MaterialDialog progressDialog;

    @SuppressLint("HandlerLeak")
    final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            ((Action) message.obj).run();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is applied before super.onCreate so it is in place before the window and views
        // are created.
        DisplayUtils.applyTheme(this);
        super.onCreate(savedInstanceState);
        lifecycleHelper = new LifecycleHelper(this);
        task = new ProcessTask();
    }

    /**
     * A fresh ProcessTask is stored on every call, so task always refers to the latest run. The
     * callback's background work gets the cancelled flag of its own run, and its completion runs
     * after it.
     */
    public void runTask(final TaskCallback callback) {
        // Posting defers the task's creation to the handler, so a call made from a background
        // thread still starts the run from the handler's thread.
        postAction(new Action() {
            @Override
            public void run() {
                final ProcessTask run = new ProcessTask();
                task = run;
                run.execute(new ProgressTask(null) {
                    @Override
                    public void doInBackground() {
                        // isCancelled() is read once, when doInBackground starts, so a cancel
                        // after that point is not reflected in this argument.
                        callback.doInBackground(run.isCancelled());
                    }

                    @Override
                    public void onPostExecute() {
                        super.onPostExecute();
                        callback.onPostExecute();
                    }

                    @Override
                    public void onPreExecute() {
                        super.onPreExecute();
                    }

                    @Override
                    public void onProgressUpdate() {
                        super.onProgressUpdate();
                    }

                    @Override
                    public void onCancelled(boolean cancelled) {
                        super.onCancelled(cancelled);
                    }
                });
            }
        });
    }

    /**
     * Toggles rather than shows. If a dialog is open, it is dismissed and message is ignored.
     */
    public void toggleProgress(final String message) {
        postAction(new Action() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                    return;
                }
                // Not cancelable, with an indeterminate spinner from progress(true, 0), so it
                // stays until toggleProgress or hideProgress dismisses it.
                progressDialog = new MaterialDialog.Builder(BaseActivity.this).title("Processing...").titleColorRes(R.color.black).content(message).cancelable(false).progress(true, 0).show();
            }
        });
    }

    /**
     * Unlike toggleProgress, this never opens a dialog; with none showing it does nothing.
     */
    public void hideProgress() {
        postAction(new Action() {
            @Override
            public void run() {
                if (progressDialog != null) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        });
    }

    /**
     * Below API 23, permissions are granted at install time.
     */
    public boolean hasStoragePermission() {
        // Only READ_EXTERNAL_STORAGE is checked; the method does not request it.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void postAction(Action action) {
        // obtainMessage stores the action as obj. Messages sent from one thread are handled in
        // send order.
        messageHandler.sendMessage(messageHandler.obtainMessage(0, action));
    }

    public void shareFile(String path, String sub, String text) {
        try {
            File file = new File(path);
            // Takes the text after the last dot, e.g. "movie.mp4" gives "mp4". With no dot,
            // lastIndexOf returns -1, so +1 gives 0 and the whole name is used.
            String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1);
            String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType(mimeType);
            // getUriForFile throws IllegalArgumentException for a file outside the provider's
            // configured paths; the catch below only logs it and no chooser appears.
            intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), file));
            intent.putExtra(Intent.EXTRA_SUBJECT, sub);
            intent.putExtra(Intent.EXTRA_TEXT, text);
            startActivity(Intent.createChooser(intent, "Share using"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike shareFile there is no try/catch, so a FileProvider or startActivity failure
     * propagates to the caller.
     */
    public void shareFileToPackage(String path, String sub, String text, String packageName) {
        File file = new File(path);
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1));
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType(mimeType);
        intent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), file));
        intent.putExtra(Intent.EXTRA_SUBJECT, sub);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        PackageManager packageManager = getPackageManager();
        boolean found = false;
        for (ResolveInfo resolveInfo : packageManager.queryIntentActivities(intent, 0)) {
            // A prefix match: the first resolved activity whose package starts with packageName
            // wins, so "com.example" also matches "com.example.lite".
            if (resolveInfo.activityInfo.packageName.startsWith(packageName)) {
                ActivityInfo activityInfo = resolveInfo.activityInfo;
                ComponentName componentName = new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name);
                intent.addCategory(Intent.CATEGORY_LAUNCHER);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.setComponent(componentName);
                found = true;
                break;
            }
        }
        if (found) {
            startActivity(intent);
            return;
        }
        // Reached only when no installed activity matched. It opens the store listing for
        // packageName through the market: scheme.
        Intent storeIntent = new Intent(Intent.ACTION_VIEW);
        storeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        storeIntent.setData(Uri.parse("market://details?id=" + packageName));
        startActivity(storeIntent);
    }

    public int dpToPx(float v) {
        // Rounds up. For example, 5 dp at density 2.625 is 13.125, and ceil gives 14.
        return (int) Math.ceil(this.getResources().getDisplayMetrics().density * v);
    }

    public void showMessage(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void showCenteredToast(String message) {
        Toast toast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        // The default offsets are halved.
        toast.setGravity(Gravity.CENTER, toast.getXOffset() / 2, toast.getYOffset() / 2);
        toast.show();
    }

    public void scanMediaFile(String path) {
        // Null MIME types let the scanner infer the type from the file, and a null callback means
        // no completion is reported.
        MediaScannerConnection.scanFile(getApplicationContext(), new String[] {path}, null, null);
    }

    public void showErrorDialog(int messageRes) {
        // The single OK button only dismisses the dialog.
        new MaterialDialog.Builder(this).content(messageRes).positiveText(R.string.ok).onPositive(new MaterialDialog.SingleButtonCallback() {
            @Override
            public void onClick(MaterialDialog dialog, DialogAction what) {
                dialog.dismiss();
            }
        }).show();
    }

    public int dpToPx(Context context, int dp) {
        context.getResources();
        // This overload uses the system display metrics and truncates, so 5 dp at density 2.625
        // gives 13. The context argument does not change the result.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density);
    }

    protected void setTranslucentStatus(boolean translucent) {
        // Below Lollipop the call does nothing.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        if (translucent) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            return;
        }
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    }
}
