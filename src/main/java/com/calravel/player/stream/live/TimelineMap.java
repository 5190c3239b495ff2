/*
 * Keeps a sliding window of stream packets, each with a byte count and a duration in milliseconds,
 * and estimates how much play time a buffer of the configured byte size holds. addLast keeps the
 * running sums mBytes and mTime in step as packets enter and leave the window. A negative duration
 * marks a packet that recalculateTime later prices from a bitrate, and getBufferTimeEstimate
 * scales the summed time to the buffer size.
 */
package com.calravel.player.stream.live;

import android.util.Log;

import androidx.collection.CircularArray;

import com.calravel.commons.lang.LangUtils;

// Converts (bytes of the media stream) -> (time location)
// Used to estimate the remaining buffer time for the live stream.
/*package*/ class TimelineMap {
    private static final String TAG = "TimelineMap";

    /**
     * Mutable pair that is reused after eviction; a negative time means the duration is still
     * unknown, and mTime leaves it out until recalculateTime fills it in.
     */
    static class Packet {
        int bytes;
        int time;

        Packet init(int bytes, int time) {
            this.bytes = bytes;
            this.time = time;
            return this;
        }

        @Override
        public String toString() {
            return "Packet[" + bytes + "b," + time + "ms]";
        }
    }

    private final CircularArray<Packet> mPackets;
    private int mBytes;
    private long mTime;

    private final int mBufferSize;

    TimelineMap(int bufferSize, int... typicalPacketSize) {
        // Capacity is the expected packet count for a full buffer, e.g. 64000 / 1600 = 40;
        // CircularArray rejects a capacity below 1 and grows past this one when needed.
        final int size
                = LangUtils.isNotEmpty(typicalPacketSize)
                  ? (bufferSize / typicalPacketSize[0])
                  : 10;

        mBufferSize = bufferSize;
        mPackets = new CircularArray<>(size);
    }

    public void addLast(int bytes, int time) {
        Packet recycle = null;

        // always keep just the needed amount of data
        while (mBytes > mBufferSize) {
            // Eviction runs before the new packet is added, so the window may exceed the buffer by
            // up to one packet: with a 1000-byte buffer and 400-byte packets, the fourth add drops
            // one packet (1200 to 800) and ends at 1200 again.
            recycle = mPackets.popFirst();
            mBytes -= recycle.bytes;
            if (recycle.time > 0) {
                mTime -= recycle.time;
            }
        }

        mBytes += bytes;
        if(time > 0) {
            mTime += time;
        }

        // Reuses the last evicted Packet object instead of allocating a new one.
        if (null == recycle) {
            recycle = new Packet();
        }
        mPackets.addLast(recycle.init(bytes, time));
    }

    public long recalculateTime(long bitrate) {
        Log.d(TAG, "----------- replace downloaded timestamps ---------");
        int downloadedPacks = 0;
        int accumBytes = 0;
        for(int i = 0; i < mPackets.size(); i++) {
            Packet packet = mPackets.get(i);
            Log.d(TAG, i + ": " + packet);
            if (packet.time < 0) {
                downloadedPacks += 1;
                accumBytes += packet.bytes;
            }
        }

        // averagePiecDuration is only logged; the loop below prices each packet on its own.
        int averagePiecDuration = downloadedPacks == 0
                                  ? 0
                                  : (int) (ms(accumBytes, bitrate) / downloadedPacks);
        Log.d(TAG, "unspecified time packed: " + downloadedPacks);
        Log.d(TAG, "total downloaded bytes: " + accumBytes);
        Log.d(TAG, "average downloaded duration : " + ms(accumBytes, bitrate));
        Log.d(TAG, "bitrate : " + bitrate);
        Log.d(TAG, "avgPiecDur: " + averagePiecDuration);
        Log.d(TAG, "-----------------------------");
        mTime = 0;

        for(int i = 0; i < mPackets.size(); i++) {
            Packet packet = mPackets.get(i);
            if (packet.time < 0) {
                // 8000 converts bytes to bits and seconds to milliseconds, e.g. 16000 bytes at
                // 128000 bps gives 1000 ms.
                packet.time = Math.round(8000.f * packet.bytes / bitrate);
                mTime += packet.time;
            }
            else {
                mTime += packet.time;
            }
            Log.d(TAG, i + ": " + packet);
        }

        Log.d(TAG, "----------- replaced ---------");


        return mTime;
    }

    /**
     * Leaves a single zero-byte, zero-time packet in the window, which adds nothing to either sum.
     */
    public void reset() {
        mPackets.clear();
        mPackets.addFirst(new Packet().init(0, 0));
        mBytes = 0;
        mTime = 0;
    }

    // returns the maximum estimated buffer time in milliseconds
    public long getBufferTimeEstimate() {
        // An empty window gives 0 instead of dividing by zero; e.g. a 1000-byte buffer with 1200
        // bytes covering 3000 ms gives 1000 * 3000 / 1200 = 2500 ms.
        return (0 == mBytes)
               ? 0
               : mBufferSize * mTime / mBytes;
    }

    public int size() {
        return mPackets.size();
    }

    public Packet get(int to) {
        return mPackets.get(to);
    }

    public long getTime() {
        return mTime;
    }

    /**
     * Bits per second from a byte count and milliseconds, e.g. 16000 bytes over 1000 ms is 128000.
     */
    public static float bps(long bytes, long time) {
        return 8000.f * bytes / time;
    }

    /**
     * Inverse of bps, truncated to whole milliseconds.
     */
    public static long ms(long bytes, float bitsPerSecond) {
        return (long)(8000.f * bytes / bitsPerSecond);
    }
}
