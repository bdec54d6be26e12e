/*
 * Manages the app's folders on external storage and basic file operations. Every folder path is
 * the storage root, Constants.ROOT_FOLDER and a sub-folder constant joined by plain concatenation,
 * so each constant must begin with its own separator. Each getter creates its folder if absent and
 * returns the path, createFolders makes all five with any missing parents, the delete helpers
 * empty directories depth-first, and copyFile streams one file into another.
 */
package com.lanrimex.photo.video.maker.media;

import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import com.lanrimex.photo.video.maker.util.Constants;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class StorageUtils 
{

    private static final String videoDir = Constants.VIDEO_FOLDER;
    private static final String imageDir = Constants.IMAGE_FOLDER;
    private static final String cacheDir = Constants.CACHE_FOLDER;
    private static final String frameDir = Constants.FRAME_FOLDER;
    private static final String thumbDir = Constants.THUMB_FOLDER;
    private static final String rootDir = Constants.ROOT_FOLDER;

    public static void deletePath(String pathToDelete) {
        // Null and empty paths are ignored, since TextUtils.isEmpty covers both; clearPath below
        // does the same.
        if (!TextUtils.isEmpty(pathToDelete)) deleteRecursively(new File(pathToDelete));
    }

    public static void clearPath(String pathToClear) {
        if (!TextUtils.isEmpty(pathToClear)) clearDirectory(new File(pathToClear));
    }

    /**
     * Empties a directory but keeps it; missing or unwritable directories are skipped, and if
     * listFiles returns null nothing is removed.
     */
    public static void clearDirectory(File file) {
        if (file != null && file.canWrite() && file.exists() && file.isDirectory()) {
            File[] children = file.listFiles();
            if (children == null) return;
            for (File child : children) deleteRecursively(child);
        }
    }

    /**
     * Children go first because File.delete does not remove a non-empty directory; an unwritable
     * entry is left in place with everything under it, and failed deletes are not reported.
     */
    public static void deleteRecursively(File file) {
        if (file != null && file.canWrite() && file.exists()) {
            if (file.isDirectory()) {
                File[] children = file.listFiles();
                if (children != null) {
                    for (File child : children) deleteRecursively(child);
                }
            }
            file.delete();
        }
    }



    public static String getThumbDir() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + rootDir + thumbDir);
        // mkdir makes only the last level, so the folder appears only when the root folder already
        // exists, as after createFolders; the path is returned whether or not the folder was made,
        // and the other getters repeat these steps.
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        return Environment.getExternalStorageDirectory()
                + rootDir + thumbDir;
    }


    public static String getFrameDir() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + rootDir + frameDir);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        return Environment.getExternalStorageDirectory()
                + rootDir + frameDir;
    }

    /**
     * Takes the text after the last dot; lastPoint > 0 rejects a leading dot, so ".mp4" and
     * "video" give "", "a.b.mp4" gives "mp4", and "dir.v/file" gives "v/file" because the whole
     * path is searched.
     */
    public static String getFileExtension(String path){
        int lastPoint = path.lastIndexOf('.');
        String fileExtension="";
        if (lastPoint > 0) {
            fileExtension = path.substring(lastPoint+1);
        }
        return fileExtension;
    }



    public static void createFolders() {

        // mkdirs also creates the root folder when missing, so calling this first lets the
        // getters' single-level mkdir succeed.
        String[]  dirs = {
                imageDir, cacheDir, thumbDir, frameDir, videoDir};

        for (String dir : dirs) {
            File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                    + rootDir + dir);
            if (!mediaStorageDir.exists()) {
                mediaStorageDir.mkdirs();
            }
        }
    }

    /**
     * Streams in 1024-byte chunks; the destination is created or truncated when opened,
     * try-with-resources closes both streams on any outcome, and errors are only logged, so a
     * failed copy returns normally.
     */
    public static void copyFile(String fileSrc, String fileDst) {
        try (InputStream input = new FileInputStream(fileSrc);
             OutputStream output = new FileOutputStream(fileDst)) {
            byte[] buf = new byte[1024];
            int len;
            while ((len = input.read(buf)) != -1) {
                output.write(buf, 0, len);
            }

            output.flush();
        } catch (FileNotFoundException e) {
            Log.e("tag", e.getMessage());
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
        }
    }


    public static String getImageDir() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + rootDir + imageDir);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        return Environment.getExternalStorageDirectory()
                + rootDir + imageDir;
    }

    public static String getCacheDir() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + rootDir + cacheDir);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        return Environment.getExternalStorageDirectory()
                + rootDir + cacheDir;
    }

    public static String getVideoDir() {
        File mediaStorageDir = new File(Environment.getExternalStorageDirectory()
                + rootDir + videoDir);
        if (!mediaStorageDir.exists()) {
            mediaStorageDir.mkdir();
        }
        return Environment.getExternalStorageDirectory()
                + rootDir + videoDir;
    }

}
