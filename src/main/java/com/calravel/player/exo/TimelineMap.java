package com.calravel.player.exo;

import android.util.Log;

import androidx.collection.CircularArray;

import com.solvevia.lang.LangUtils;

/**
 * This is simple collection of actual piece (actually "Packet") durations received from server.<br/>
 * Usually server don't add audio track duration in response header, so we need to calculate piece
 * duration by length and audio track bit rate.<br/>
 * However sometimes Server  sends that information and we need to trust it's value as more accurate
 * Because we trust server those durations are called "specified", we also call them "trusted".
 */
class TimelineMap {

    private static final String TAG = "TimelineMap";

    private final int mBufferSize;
    private int mBytes;
    private long mTime;

    private final CircularArray<Packet> mPackets;

    TimelineMap(int bufferSize, int... packetSizes) {
        // With no sizes given the capacity is 10. CircularArray grows past this when needed.
        int arrayCapacity = LangUtils.isNotEmpty(packetSizes) ? (bufferSize / packetSizes[0]) : 10;
        mBufferSize = bufferSize;
        mPackets = new CircularArray<>(arrayCapacity);
    }

    /**
     * @param packetSize size of the downloaded packet
     * @param time       duration of the packet in milliseconds, negative if not provided
     */
    public void addLast(final int packetSize, final int time) {
        Packet packet = null;

        // Eviction happens only while the total already exceeds bufferSize before the add, so the
        // total can exceed it by up to one packet. The last evicted Packet is reused.
        while (mBytes > mBufferSize) {
            packet = mPackets.popFirst();
            mBytes -= packet.bytes;
            // A non-positive time means no duration is known; such packets were never added to
            // mTime.
            if (packet.time > 0) {
                mTime -= packet.time;
            }
        }

        mBytes += packetSize;

        if (time > 0) {
            mTime += time;
        }

        if (packet == null) {
            packet = new Packet();
        }

        mPackets.addLast(packet.init(packetSize, time));
    }

    /**
     * Replaces unspecified packet durations (with <0 time duration) with ones calculated from the bit rate.
     *
     * @return total time after the recalculation
     */
    public long recalculateTime(long bitRate) {

        Log.d(TAG, "----------- replace downloaded timestamps ---------");

        int totalTimelessPackets = 0;
        int totalUsedBytes = 0;

        for (int i = 0, size = mPackets.size(); i < size; i++) {
            Packet packet = mPackets.get(i);

            Log.d(TAG, i + ": " + packet);

            if (packet.time < 0) {
                totalTimelessPackets++;
                totalUsedBytes += packet.bytes;
            }
        }

        long totalUsedTime = ms(totalUsedBytes, bitRate);
        int averagePacketDuration = totalTimelessPackets == 0 ? 0 : (int) (totalUsedTime / totalTimelessPackets);

        Log.d(TAG, "unspecified time packed: " + totalTimelessPackets);
        Log.d(TAG, "total downloaded bytes: " + totalUsedBytes);
        Log.d(TAG, "average downloaded duration : " + totalUsedTime);
        Log.d(TAG, "bitrate : " + bitRate);
        Log.d(TAG, "avgPiecDur: " + averagePacketDuration);
        Log.d(TAG, "-----------------------------");

        mTime = 0;
        for (int i = 0, size = mPackets.size(); i < size; i++) {
            Packet packet = mPackets.get(i);

            if (packet.time < 0) {
                // bytes * 8000 / bitRate gives milliseconds for a rate in bits per second: 16000
                // bytes at 128000 is 1000 ms. Afterwards no packet has a negative time, and mTime
                // is rebuilt from zero.
                packet.time = Math.round(bps(packet.bytes, bitRate));
                mTime += packet.time;
            } else {
                mTime += packet.time;
            }

            Log.d(TAG, i + ": " + packet);
        }

        Log.d(TAG, "----------- replaced ---------");
        return mTime;
    }

    public void reset() {
        mPackets.clear();
        // After reset the array holds one empty packet, so size() returns 1, not 0.
        mPackets.addFirst(new Packet().init(0, 0));
        mBytes = 0;
        mTime = 0;
    }

    /**
     * @return converts total bytes captured to time duration
     */
    public long getBufferTimeEstimate() {
        // Extrapolates time to a full buffer. For example, 10000 ms over 500000 bytes with
        // bufferSize 2000000 gives 40000 ms. Zero bytes gives 0, which avoids division by zero.
        return mBytes == 0 ? 0 : mTime * mBufferSize / mBytes;
    }

    public int size() {
        return mPackets.size();
    }

    public Packet get(int i) {
        return mPackets.get(i);
    }

    public long getTime() {
        return mTime;
    }

    public static float bps(long bytes, long time) {
        return bytes * 8000f / time;
    }

    public static long ms(long bytes, float bitRate) {
        return (long) (bytes * 8000f / bitRate);
    }


    /**
     * Time duration of piece
     */
    static class Packet {
        /** packet size in bytes */
        int bytes;

        /** duration of the packet in milliseconds*/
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
}
