/*
 * Wraps a DefaultHttpDataSource so ICY streams can be played. Every request asks the server for
 * in-band metadata. When the response announces a metadata interval, the wrapped source's private
 * input stream is swapped by reflection for an IcyInputStream that uses the given IcyReader. Open,
 * read, close and getUri all go straight to the wrapped source, so after the swap every read
 * passes through the ICY stream.
 */
package com.calravel.player.exo;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.solvevia.lang.LangUtils;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.calravel.player.icy.IcyInputStream;
import com.calravel.player.icy.IcyReader;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class IcyDataSource implements DataSource {

    private final DefaultHttpDataSource mHttpDataSource;
    private final IcyReader mIcyReader;

    @Nullable
    private Map<String, List<String>> responseHeaders;

    public IcyDataSource(DefaultHttpDataSource httpDataSource, IcyReader icyReader) {
        mHttpDataSource = httpDataSource;
        mIcyReader = icyReader;
        // Set once here, so the header goes with every request this wrapped source makes.
        mHttpDataSource.setRequestProperty("icy-metadata", "1");
    }

    @Override
    public void addTransferListener(TransferListener transferListener) {
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        return openWithIcyStreamReplacing(mHttpDataSource, dataSpec);
    }

    @Override
    public void close() throws IOException {
        mHttpDataSource.close();
    }

    @Override
    public int read(byte[] buffer, int offset, int length) throws IOException {
        return mHttpDataSource.read(buffer, offset, length);
    }

    @Override
    public @Nullable
    Uri getUri() {
        return mHttpDataSource.getUri();
    }

    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders == null ? Collections.emptyMap() : responseHeaders;
    }

    private long openWithIcyStreamReplacing(DefaultHttpDataSource httpDataSource, DataSpec dataSpec) throws HttpDataSource.HttpDataSourceException {
        // The connection must be open first: only then are headers available, and only then does
        // the stream field hold the response stream that gets wrapped.
        long open = httpDataSource.open(dataSpec);
        try {
            responseHeaders = mHttpDataSource.getResponseHeaders();
            List<String> values = responseHeaders.get("icy-metaint");
            int interval;
            if (LangUtils.isNotEmpty(values)) {
                // Only the first header value counts, after trimming. A non-numeric value throws
                // NumberFormatException out of open. A missing or empty header gives 0, which
                // leaves the stream untouched.
                interval = Integer.parseInt(values.get(0).trim());
            } else {
                interval = 0;
            }
            if (interval > 0) overrideInputStream(mHttpDataSource, interval);
            return open;
        } catch (NoSuchFieldException e) {
            IOException exception = new IOException(e);
            throw new HttpDataSource.HttpDataSourceException("Unable to instantiate Icy Input Stream. Original field is absent!", exception, dataSpec, HttpDataSource.HttpDataSourceException.TYPE_OPEN);
        } catch (IllegalAccessException e) {
            IOException exception = new IOException(e);
            throw new HttpDataSource.HttpDataSourceException("Unable to instantiate Icy Input Stream. Original field access error!", exception, dataSpec, HttpDataSource.HttpDataSourceException.TYPE_OPEN);
        }
    }

    private void overrideInputStream(DefaultHttpDataSource httpDataSource, int icyInterval) throws NoSuchFieldException, IllegalAccessException {
        // Reaches the library's private field by name. If the field is absent, this throws
        // NoSuchFieldException, which open reports as an open failure.
        Field declaredField = DefaultHttpDataSource.class.getDeclaredField("inputStream");
        declaredField.setAccessible(true);
        InputStream inputStream = (InputStream) declaredField.get(mHttpDataSource);
        IcyInputStream icyInputStream = new IcyInputStream(inputStream, icyInterval, mIcyReader);
        // Writing the wrapper back into the same field makes the wrapped source's own read()
        // consume bytes through IcyInputStream.
        declaredField.set(httpDataSource, icyInputStream);
    }

}
