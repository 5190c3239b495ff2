/*
 * Fixed-size circular byte buffer filled by one writer and read through ShiftableInputStream
 * cursors. The write position advances and wraps to 0, setting the filled flag the first time it
 * reaches the end. Readers start some bytes behind it and block once they catch up. mWritePos is
 * volatile so readers on other threads see the writer's progress.
 */
package com.calravel.player.stream.live;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Arrays;

public class RingBuffer {
    private final byte[] mBytes;
    private boolean mFilled;
    private volatile int mWritePos;

    public RingBuffer(int bufferSize) {
        mBytes = new byte[bufferSize];
    }

    public void write(byte[] data) {
        write(data, data.length);
    }

    /**
     * Handles three cases: the data fits below the end, it ends exactly at the end (wrap to 0 and
     * mark filled), or it is split. E.g. with capacity 10, write position 8 and length 5, 2 bytes
     * go to 8–9, 3 go to 0–2, and the new position is 3.
     */
    public void write(byte[] data, int length) {
        final int total = mBytes.length;
        final int requiredWritePos = mWritePos + length;
        if (requiredWritePos < total) {
            System.arraycopy(data, 0, mBytes, mWritePos, length);
            mWritePos = requiredWritePos;
            return;
        }

        if (requiredWritePos == total) {
            System.arraycopy(data, 0, mBytes, mWritePos, length);
            mWritePos = 0;
            mFilled = true;
            return;
        }

        final int firstPartLength = total - mWritePos;
        System.arraycopy(data, 0, mBytes, mWritePos, firstPartLength);
        System.arraycopy(data, firstPartLength, mBytes, 0, length - firstPartLength);
        mWritePos = requiredWritePos - total;
        mFilled = true;
    }

    public void writePerBytes(byte[]data, int length) {
        for (int i = 0 ; i < length; i ++) {
            write(data[i]);
        }
    }

    public void write(int b) {
        mBytes[mWritePos] = (byte)b;
        if (++mWritePos == mBytes.length) {
            mWritePos = 0;
            mFilled = true;
        }
    }

    /**
     * Copies the oldest length bytes: from the write position once filled, otherwise from index 0.
     */
    public void read(byte[] dst, int length) {
        int readPos = mFilled ? mWritePos : 0;
        readAbs(dst, readPos, length);
    }

    /**
     * Copies the newest length bytes ending at the write position, wrapping back past index 0 when
     * needed.
     */
    public void readLast(byte[] dst, int length) {
        int readPos = mWritePos - length;
        readAbs(dst, readPos < 0 ? (readPos + mBytes.length) : readPos, length);
    }

    public void reset() {
        mWritePos = 0;
        mFilled = false;
        Arrays.fill(mBytes, (byte)0);
    }

    private void readAbs(byte[] dst, int readPos, int length) {
        int bytesLength = mBytes.length;
        if (readPos + length <= bytesLength) {
            System.arraycopy(mBytes, readPos, dst, 0, length);
            return;
        }

        int firstPartLength = bytesLength - readPos;
        System.arraycopy(mBytes, readPos, dst, 0, firstPartLength);
        System.arraycopy(mBytes, 0, dst, firstPartLength, length - firstPartLength);
    }

    /**
     * Returns the backing array itself, not a copy.
     */
    public byte[] getBytes() {
        return mBytes;
    }

    public int getWritePos() {
        return mWritePos;
    }

    public boolean isFilled() {
        return mFilled;
    }

    /**
     * Count of bytes holding written data; this is the full capacity once the buffer has wrapped.
     */
    public int getConsumedSize() {
        return mFilled ? mBytes.length : mWritePos;
    }

    public InputStream createInputStream(int shift) {
        return new ShiftableInputStream(shift);
    }

    /**
     * @return InputStream shifted back by the current write position
     */
    public InputStream createInputStreamBeginning() {
        // A shift equal to the write position places the cursor at index 0 of the backing array.
        return new ShiftableInputStream(mWritePos);
    }

    public class ShiftableInputStream extends InputStream {
        int pos;
        /**
         * Starts shift bytes behind the write position. E.g. with capacity 100, write position 10
         * and shift 30, -20 becomes 80 once filled, or 0 if the buffer has not wrapped, since
         * nothing older exists.
         */
        public ShiftableInputStream(int shift) {
            pos = mWritePos - shift;
            if (pos < 0) {
                pos = mFilled ? (pos + mBytes.length): 0;
            }
        }

        /**
         * Never returns end of stream: while caught up with the writer it polls every 100 ms until
         * new bytes arrive. An interrupt restores the flag and surfaces as InterruptedIOException.
         */
        @Override
        public synchronized int read() throws IOException {
            while (pos == mWritePos) {
                try {
                    notifyAll();
                    wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }
            final byte b = mBytes[pos++];
            if (pos == mBytes.length) { // wrap
                pos = 0;
            }
            notifyAll();
            // Masking yields 0–255, so a 0xFF byte is not mistaken for -1.
            return b & 0xFF;
        }

        /**
         * Bytes between this cursor and the write position, counted across the wrap: capacity 100,
         * pos 90 and write position 5 give 15.
         */
        @Override
        public int available() throws IOException {
            if (pos == mWritePos) {
                return 0;
            }
            if (pos < mWritePos) {
                return mWritePos - pos;
            }
            return mBytes.length - pos + mWritePos;
        }
    }
}
