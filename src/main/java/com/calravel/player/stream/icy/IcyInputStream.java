/*
 * Wraps an audio stream that carries ICY metadata. After every icyMetaInt audio bytes it reads one
 * length byte and that many 16-byte blocks, passes those bytes to a listener, and hides them from
 * the caller, so reads return audio only. mRemaining counts the audio bytes left before the next
 * block. Both read methods decrement it, and bulk reads are capped so a single read never crosses
 * a metadata boundary.
 */
package com.calravel.player.stream.icy;

import androidx.annotation.Nullable;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

public class IcyInputStream extends FilterInputStream {
    private static final String TAG = "IcyInputStream";
    /**
     * 256 bytes; fetchMetadata replaces the buffer when a block is larger.
     */
    private static final int INITIAL_BUFFER_SIZE = 128 << 1;
    private final int mPeriod;
    private final OnMetadataListener mListener;
    private int mRemaining;
    private byte[] mBuffer;

    public IcyInputStream(InputStream in, int icyMetaInt, @Nullable OnMetadataListener listener) {
        super(in);
        mPeriod = icyMetaInt;
        mListener = listener == null ? new EmptyListener() : listener;
        mRemaining = icyMetaInt;
        mBuffer = new byte[INITIAL_BUFFER_SIZE];
    }

    @Override
    public int read() throws IOException {
        int b = super.read();
        count(1);
        return b;
    }

    @Override
    public int read(byte[] b, int off, int len) throws IOException {
        // Capping len at mRemaining keeps metadata bytes out of b. For example, with 10 audio
        // bytes left, a 4096-byte read returns at most 10.
        int l = in.read(b, off, Math.min(mRemaining, len));
        count(l);
        return l;
    }

    private void count(int l) throws IOException {
        mRemaining -= l;
        if (mRemaining == 0) {
            mRemaining = mPeriod;
            fetchMetadata();
        }
    }

    protected void fetchMetadata() throws IOException {
        // The length byte counts 16-byte blocks
        int length = in.read() << 4;
        // A zero length byte means no metadata in this period. End of stream shifts -1 to -16,
        // which is also skipped.
        if (length < 1) return;

        // The buffer only grows, reaching at most 255 * 16 = 4080 bytes, and is reused for smaller
        // blocks.
        if (mBuffer.length < length) mBuffer = new byte[length];
        final int n = readFully(mBuffer, 0, length);

        // Copies only the n bytes read, because the buffer may be longer and may still hold bytes
        // from an earlier block.
        mListener.onMetadata(Arrays.copyOf(mBuffer, n));
    }

    /**
     * Loops until len bytes have arrived or the stream ends, and returns the count actually read,
     * which can be fewer than len.
     */
    protected final int readFully(byte[] b, int off, int len) throws IOException {
        int done = off, rem = len, l;
        while (rem > 0 && (l = in.read(b, done, rem)) != -1) {
            done += l;
            rem -= l;
        }
        return done - off;
    }

    public interface OnMetadataListener {
        void onMetadata(byte[] s);
    }

    private static class EmptyListener implements OnMetadataListener {
        @Override
        public void onMetadata(byte[] s) {
        }
    }
}
