/*
 * Builds the file where a voice recording is kept: a fixed base name in the app's external cache
 * directory, with an extension chosen from the recorder output format. The format-to-extension
 * table is built once when the class loads, and file() and fileName() read it through
 * outputFormat(), so any output format change goes through that one method.
 */
package com.calravel.pra.voicerecording.view;

import android.content.Context;
import android.media.MediaRecorder;
import android.os.Build;
import android.util.SparseArray;

import java.io.File;

final class VoiceRecordingHelper {

    private static final String FILE_NAME_BASE = "audiorecord";
    private static final int DEFAULT_OUTPUT_FORMAT = MediaRecorder.OutputFormat.MPEG_4;
    /**
     * Built during class initialisation. An output format with no entry here gives a file name
     * with no extension.
     */
    private static final SparseArray<String> FILE_EXTENSIONS_MAP = createFileExtensionMap();


    private VoiceRecordingHelper() {

    }

    static File file(final Context context) {
        // Every call returns the same path, so each new recording replaces the previous file.
        return new File(context.getExternalCacheDir(), fileName());
    }

    static String fileName() {
        final String extension = extensionFor(outputFormat());
        // With the default MPEG_4 format this gives "audiorecord.m4a". A format missing from the
        // map gives plain "audiorecord".
        return extension != null ? FILE_NAME_BASE + "." + extension : FILE_NAME_BASE;
    }


    private static String extensionFor(final int outputFormat) {
        return FILE_EXTENSIONS_MAP.get(outputFormat);
    }

    private static SparseArray<String> createFileExtensionMap() {
        final SparseArray<String> fileExtensionMap = new SparseArray<>();

        fileExtensionMap.put(MediaRecorder.OutputFormat.AAC_ADTS, "aac");
        fileExtensionMap.put(MediaRecorder.OutputFormat.AMR_NB, "amr");
        fileExtensionMap.put(MediaRecorder.OutputFormat.AMR_WB, "awb");
        fileExtensionMap.put(MediaRecorder.OutputFormat.MPEG_4, "m4a");
        fileExtensionMap.put(MediaRecorder.OutputFormat.THREE_GPP, "3gp");

        // Below Android O these two formats have no entry, so they fall back to the bare base
        // name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            fileExtensionMap.put(MediaRecorder.OutputFormat.MPEG_2_TS, "tsa");
            fileExtensionMap.put(MediaRecorder.OutputFormat.WEBM, "webm");
        }

        return fileExtensionMap;
    }

    static int outputFormat() {
        return DEFAULT_OUTPUT_FORMAT;
    }

}
