package com.calravel;

import android.graphics.Interpolator;

import java.util.HashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The device's key-frame interpolator (the native half of {@link Interpolator}), which Robolectric's legacy graphics
 * leave out: there every time reads as between the key frames, so a view's scroll bars never finish fading and the
 * window is drawn again on every frame. Values go linearly from key frame to key frame; before the first and after
 * the last they hold (FREEZE_START, FREEZE_END). Tests whose screens scroll name it in {@code @Config(shadows)}.
 */
@Implements(Interpolator.class)
public class ShadowGraphicsInterpolator {
    private static final int NORMAL = 0;
    private static final int FREEZE_START = 1;
    private static final int FREEZE_END = 2;

    /**
     * Each frame is {msec, value 1..n}, so its length is valueCount + 1. An instance's frames
     * start all zero.
     */
    private static final Map<Long, float[][]> frames = new HashMap<>(); // per instance: {msec, values...} a frame
    private static long lastInstance;

    @Implementation
    protected static synchronized long nativeConstructor(int valueCount, int frameCount) {
        // Handles count up from 1, so 0 is never one.
        frames.put(++lastInstance, new float[frameCount][valueCount + 1]);
        return lastInstance;
    }

    @Implementation
    protected static synchronized void nativeDestructor(long instance) {
        frames.remove(instance);
    }

    @Implementation
    protected static synchronized void nativeReset(long instance, int valueCount, int frameCount) {
        frames.put(instance, new float[frameCount][valueCount + 1]);
    }

    @Implementation
    protected static synchronized void nativeSetKeyFrame(long instance, int index, int msec, float[] values, float[] blend) {
        // blend is not read, so every segment is linear.
        final float[] frame = frames.get(instance)[index];
        frame[0] = msec;
        System.arraycopy(values, 0, frame, 1, frame.length - 1);
    }

    @Implementation
    protected static void nativeSetRepeatMirror(long instance, float repeatCount, boolean mirror) {
        // played once: no repeats
    }

    @Implementation
    protected static synchronized int nativeTimeToValues(long instance, int msec, float[] values) {
        final float[][] keys = frames.get(instance);
        final float[] first = keys[0];
        final float[] last = keys[keys.length - 1];
        // Frame times must ascend for this and the search below.
        if (msec < first[0]) {
            copy(first, values);
            return FREEZE_START;
        }
        if (msec >= last[0]) {
            copy(last, values);
            return FREEZE_END;
        }
        int i = 0;
        // Ends at the i with keys[i] ≤ msec < keys[i+1]. msec is below the last frame here, so it
        // stops.
        while (keys[i + 1][0] <= msec) {
            i++;
        }
        // Frames at 0 ms → 0 and 200 ms → 1: 50 ms gives t = 0.25 and the value 0.25.
        final float t = (msec - keys[i][0]) / (keys[i + 1][0] - keys[i][0]);
        // Fills only as many values as both the array and the frame hold. A null array gets none.
        for (int v = 0; values != null && v < values.length && v + 1 < keys[i].length; v++) {
            values[v] = keys[i][v + 1] + t * (keys[i + 1][v + 1] - keys[i][v + 1]);
        }
        return NORMAL;
    }

    private static void copy(float[] frame, float[] values) {
        for (int v = 0; values != null && v < values.length && v + 1 < frame.length; v++) {
            values[v] = frame[v + 1];
        }
    }
}
