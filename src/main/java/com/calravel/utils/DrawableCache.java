/*
 * Delivers a Bitmap for a URL to a callback, trying an in-memory map first, then an app-private
 * file, then an HTTP download. A memory hit calls the handler at once on the caller's thread.
 * Otherwise a DownloadImageTask reads the disk or downloads on AsyncTask's thread pool and hands
 * the result, possibly null, to the handler in onPostExecute. Downloaded images are written to
 * disk as PNG and put into the shared map, whose creation and access are guarded by the class
 * lock.
 */
package com.calravel.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import com.google.common.io.Closeables;
import com.calravel.App;
import com.calravel.commons.connection.http.Httpx;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.WeakHashMap;

public class DrawableCache {
    public static final String TAG = "DrawableCache";

    /**
     * Created on the first fetch. WeakHashMap holds its keys weakly, so an entry stays only while
     * its URL string is still strongly referenced somewhere.
     */
    private static WeakHashMap<String, Bitmap> bitmapCacheMap;

    public static void fetchDrawble(String url, DrawableHandler handler) {
        boolean cached;
        Bitmap bitmap = null;
        // containsKey and get run under one lock, so a concurrent put from a download cannot slip
        // between them.
        synchronized (DrawableCache.class) {
            if (bitmapCacheMap == null) {
                bitmapCacheMap = new WeakHashMap<>();
            }
            cached = bitmapCacheMap.containsKey(url);
            if (cached) {
                bitmap = bitmapCacheMap.get(url);
            }
        }

        if (cached) {
            if (handler != null) {
                handler.handle(bitmap);
            }
        } else {
            // THREAD_POOL_EXECUTOR lets several image loads run in parallel instead of queuing on
            // AsyncTask's default serial executor.
            new DownloadImageTask(handler).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, url);
        }
    }

    private static class DownloadImageTask extends AsyncTask<String, Void, Bitmap> {
        private DrawableHandler handler;

        public DownloadImageTask(DrawableHandler handler) {
            this.handler = handler;
        }

        @Override
        protected Bitmap doInBackground(String... params) {
            String url = params[0];

            InputStream inputStream = null;
            Bitmap bitmap = null;
            try {
                // A file saved by an earlier download is preferred over the network; a bitmap
                // found on disk is returned but not put into the memory map.
                bitmap = loadBitmapFromDisk(url);
                if (bitmap == null) {
                    inputStream = Httpx.getInputStream(url);
                    bitmap = BitmapFactory.decodeStream(inputStream);
                    if (bitmap != null) {
                        // Only a bitmap that decoded successfully is saved and cached; a response
                        // BitmapFactory cannot decode yields null for the handler.
                        saveBitmapToDisk(bitmap, url);
                        synchronized (DrawableCache.class) {
                            bitmapCacheMap.put(url, bitmap);
                        }
                    }
                }
            } catch (Throwable e) {
                // Any Throwable, including an OutOfMemoryError while decoding, is logged, and the
                // bitmap variable is returned as it stands, usually null.
                Log.e(TAG, String.format("Failed to download %s", url), e);
            } finally {
                // Guava's closeQuietly accepts null, which covers the disk-hit and failure paths
                // where no HTTP stream was opened.
                Closeables.closeQuietly(inputStream);
            }

            return bitmap;
        }

        @Override
        protected void onPostExecute(Bitmap bitmap) {
            if (handler != null) {
                handler.handle(bitmap);
            }
        }
    }

    private static Bitmap loadBitmapFromDisk(String url) {
        Bitmap result = null;

        FileInputStream inputStream = null;
        try {
            // The file name is EncryptionUtils.md5(url), the same name saveBitmapToDisk writes, so
            // both methods must derive it the same way; a missing file leaves the result null.
            inputStream = App.ctx().openFileInput(EncryptionUtils.md5(url));
        } catch (FileNotFoundException e) {
            Log.v(TAG, "Can't load image from disk");
            e.printStackTrace();
        }
        if (inputStream != null) {
            // decodeStream returns null for a file that is not a decodable image, in which case
            // the task falls through to a download.
            result = BitmapFactory.decodeStream(inputStream);
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return result;
    }

    private static void saveBitmapToDisk(Bitmap bitmap, String url) {
        FileOutputStream outputStream = null;
        try {
            outputStream = App.ctx().openFileOutput(EncryptionUtils.md5(url), Context.MODE_PRIVATE);
            // PNG is lossless, so the quality argument of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
        } catch (FileNotFoundException e) {
            Log.v(TAG, "Can't save image to disk");
            e.printStackTrace();
        }
        try {
            // Closeables.close with swallowIOException set to true accepts a null stream (when
            // opening failed) and swallows close errors.
            Closeables.close(outputStream, true);
        } catch (IOException e) { }
    }

    /**
     * Receives the bitmap, or null if neither disk nor network produced one; on the download path
     * it is called on the main thread from onPostExecute.
     */
    public interface DrawableHandler {
        public void handle(Bitmap bitmap);
    }
}
