/*
 * Builds recording file names from MediaRecorder output format constants and places them in the
 * app's external cache directory. The format-to-extension table is filled once, when the class
 * loads, so what it holds depends on the API level of the running device.
 */
package com.calravel.pra.voicerecording.service;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.SparseArray;

import androidx.annotation.Nullable;

import java.io.File;

final class VoiceRecordingHelper {

    private static final String FILE_NAME_BASE = "audiorecord";

    private static final SparseArray<String> FILE_EXTENSIONS_MAP = createFileExtensionMap();

    private VoiceRecordingHelper() {}

    static File file(Context ctx, String fileName) {
        return new File(ctx.getExternalCacheDir(), fileName);
    }

    static String fileName(int outputType) {
        final var ext = extensionFor(outputType);
        // An unmapped format gives "audiorecord.unknown.m4a", while a mapped one such as MPEG_4
        // gives "audiorecord.m4a".
        return ext != null ? FILE_NAME_BASE + "." + ext : FILE_NAME_BASE + ".unknown.m4a";
    }

    @Nullable
    private static String extensionFor(int outputType) {
        return FILE_EXTENSIONS_MAP.get(outputType);
    }

    private static SparseArray<String> createFileExtensionMap() {
        SparseArray<String> map = new SparseArray<>();
        map.put(MediaRecorder.OutputFormat.AAC_ADTS, "aac");
        map.put(MediaRecorder.OutputFormat.AMR_NB, "amr");
        map.put(MediaRecorder.OutputFormat.AMR_WB, "awb");
        map.put(MediaRecorder.OutputFormat.MPEG_4, "m4a");
        map.put(MediaRecorder.OutputFormat.THREE_GPP, "3gp");
        // MPEG_2_TS and WEBM are only mapped on API 26 (O) and above, so on older devices they
        // fall back to the unknown name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            map.put(MediaRecorder.OutputFormat.MPEG_2_TS, "tsa");
            map.put(MediaRecorder.OutputFormat.WEBM, "webm");
        }
        // DEFAULT maps to a double extension so that its name still ends in .m4a.
        map.put(MediaRecorder.OutputFormat.DEFAULT, "default.m4a");
        return map;
    }
}
