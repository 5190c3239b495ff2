/*
 * Adapts one already-open InputStream to the DataSource interface: open only records the URI, and
 * reads go straight to the stream.
 */
package com.calravel.player.exo;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.C;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.TransferListener;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class InputStreamDataSource implements DataSource {

    private static final String TAG = InputStreamDataSource.class.getSimpleName();

    @Nullable
    private Uri uri;

    private final InputStream inputStream;

    InputStreamDataSource(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
        //DO NOTHING
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        // The position and length in dataSpec are ignored. Reading continues from wherever the
        // stream currently is, and the length is reported as unset.
        uri = dataSpec.uri;
        return C.LENGTH_UNSET;
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return Collections.emptyMap();
    }

    @Override
    public void close() throws IOException {
        // Only forgets the URI; the stream is not closed here, so whoever supplied it must close
        // it.
        uri = null;
    }

    @Override
    public int read(byte[] buffer, int offset, int readLength) throws IOException {
        return inputStream.read(buffer, offset, readLength);
    }

    @Override
    public @Nullable
    Uri getUri() {
        return uri;
    }
}
