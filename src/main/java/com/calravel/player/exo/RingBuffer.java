/*
 * Fixed-size circular byte store with one writer: writes copy bytes at mWritePos and wrap to 0,
 * and mFilled becomes true at the first wrap. Readers either copy snapshots (read, readLast) or
 * follow the writer through ShiftableInputStream. That stream keeps its own position and polls
 * until new bytes arrive. reset rewinds the position and zeroes the array.
 */
package com.calravel.player.exo;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.util.Arrays;

public class RingBuffer {

    private final byte[] mBytes;

    private volatile int mWritePos;

    private boolean mFilled;

    public RingBuffer(int intBufferSize) {
        mBytes = new byte[intBufferSize];
    }

    public void write(byte[] bytes) {
        write(bytes, bytes.length);
    }

    /**
     * size must not exceed the buffer length. Example with length 10, mWritePos 7 and size 5:
     * dstEnd is 12, so 3 bytes go to 7..9 and 2 to 0..1, and mWritePos becomes 2.
     */
    public void write(byte[] source, int size) {
        byte[] target = mBytes;
        int len = target.length;
        int dstPos = mWritePos;
        int dstEnd = dstPos + size;

        if (dstEnd < len) { //this is simplest - we can write full chunk
            System.arraycopy(source, 0, target, dstPos, size);
            mWritePos = dstEnd;
        } else if (dstEnd == len) { // we can write full chunk but buffer will be full
            System.arraycopy(source, 0, target, dstPos, size); // dstPos is at the end of buffer
            mWritePos = 0;
            mFilled = true;
        } else { // we need split write and start new cycle
            int fill = len - dstPos;
            System.arraycopy(source, 0, target, dstPos, fill);
            System.arraycopy(source, fill, mBytes, 0, size - fill);
            mWritePos = dstEnd - len;
            mFilled = true;
        }
    }

    public void writePerBytes(byte[] bytes, int readed) {
        for (int i = 0; i < readed; i++) {
            write(bytes[i]);
        }
    }

    public void write(int b) {
        byte[] bytes = mBytes;
        bytes[mWritePos] = (byte) b;
        mWritePos++;
        if (mWritePos == bytes.length) {
            mWritePos = 0;
            mFilled = true;
        }
    }

    public void read(byte[] dst, int readed) {
        // Copies starting at the oldest byte: mWritePos once the buffer has wrapped, otherwise
        // index 0.
        readAbs(dst, mFilled ? mWritePos : 0, readed);
    }

    public InputStream createInputStream(int offsetBehind) {
        return new ShiftableInputStream(offsetBehind);
    }

    public InputStream createInputStreamBeginning() {
        return new ShiftableInputStream(mWritePos);
    }

    public class ShiftableInputStream extends InputStream {

        int pos;

        public ShiftableInputStream(int offsetBehind) {
            // A start before index 0 wraps once the buffer is filled, otherwise it clamps. With
            // length 10, mWritePos 3 and offset 5, pos is 8 when filled and 0 otherwise.
            pos = mWritePos - offsetBehind;
            if (pos < 0) {
                if (mFilled) {
                    byte[] bytes = mBytes;
                    pos = bytes.length + pos;
                } else {
                    pos = 0;
                }
            }
        }

        @Override
        public int available() throws IOException {
            if (pos == mWritePos) return 0;
            if (pos < mWritePos) {
                return mWritePos - pos;
            } else {
                return mBytes.length - pos + mWritePos;
            }
        }

        @Override
        public synchronized int read() throws IOException {
            // Never reports end of stream; it waits until the writer moves. The writer does not
            // notify this monitor, so the 100 ms timeout acts as polling.
            while (pos == mWritePos) {
                try {
                    notifyAll();
                    wait(100);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                    throw new InterruptedIOException();
                }
            }

            int read = mBytes[pos++];
            if (pos == mBytes.length) pos = 0; // relocate pos
            notifyAll();
            return read & 0xff; //unsigned byte
        }

    }

    public void readLast(byte[] dst, int readed) {
        // Copies the last readed bytes, ending at the write position. With length 10, mWritePos 2
        // and readed 5, the start is 7, so it copies 7..9 then 0..1.
        int pos = mWritePos - readed;
        if (pos < 0) pos += mBytes.length;
        readAbs(dst, pos, readed);
    }

    public void reset() {
        mWritePos = 0;
        mFilled = false;
        Arrays.fill(mBytes, (byte) 0);
    }

    private void readAbs(byte[] dst, int srcPos, int readed) {
        byte[] src = mBytes;
        int len = src.length;
        if (srcPos + readed <= len) {
            System.arraycopy(src, srcPos, dst, 0, readed);
        } else {
            int fill = len - srcPos;
            System.arraycopy(src, srcPos, dst, 0, fill);
            System.arraycopy(mBytes, 0, dst, fill, readed - fill);
        }
    }

    public byte[] getBytes() {
        // Returns the backing array itself, so later writes show through.
        return mBytes;
    }

    public int getWritePos() {
        return mWritePos;
    }

    public boolean isFilled() {
        return mFilled;
    }

    public int getConsumedSize() {
        return mFilled ? mBytes.length : mWritePos;
    }

}
