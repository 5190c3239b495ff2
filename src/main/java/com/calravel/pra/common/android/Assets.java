package com.calravel.pra.common.android;

import android.content.Context;
import android.util.Log;

import com.calravel.commons.android.app.Ctx;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

/**
 * Text files of the app's assets folder.
 */
public final class Assets {

    private static final String TAG = "Assets";

    private Assets() {
    }

    /** The UTF-8 text of the asset at {@code path}. */
    public static String read(Context context, String path) throws IOException {
        StringBuilder text = new StringBuilder();
        // The reader, and with it the asset stream, is closed even when reading fails.
        try (BufferedReader reader = open(context, path)) {
            char[] buf = new char[4096];
            int n;
            while ((n = reader.read(buf)) != -1) {
                text.append(buf, 0, n);
            }
        }
        return text.toString();
    }

    /** The text of the asset, or an empty string (logged) when it can't be read. */
    public static String readQuietly(Context context, String path) {
        try {
            return read(context, path);
        } catch (IOException e) {
            Log.e(TAG, "Can't read asset " + path, e);
            // Callers can't tell an unreadable asset from an empty one.
            return "";
        }
    }

    /**
     * The script of the asset as one line, to run as a {@code javascript:} URL: its lines trimmed and joined with
     * spaces, without blank lines and whole-line {@code //} comments. Empty when it can't be read (logged).
     */
    public static String loadJsAsOneliner(String path) {
        StringBuilder js = new StringBuilder();
        try (BufferedReader reader = open(Ctx.get(), path)) {
            String line;
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Only whole-line // comments are dropped. A // after code would, once the lines
                // are joined, comment out all the code that follows it.
                if (line.isEmpty() || line.startsWith("//")) {
                    continue;
                }
                if (js.length() > 0) {
                    // Lines are joined by a single space, so each statement in the script needs
                    // its own semicolon.
                    js.append(' ');
                }
                js.append(line);
            }
        } catch (IOException e) {
            Log.e(TAG, "Can't read asset " + path, e);
            return "";
        }
        return js.toString();
    }

    private static BufferedReader open(Context context, String path) throws IOException {
        return new BufferedReader(new InputStreamReader(context.getAssets().open(path), StandardCharsets.UTF_8));
    }
}
