package com.calravel.player.stream.icy;

import android.net.Uri;

import androidx.annotation.Nullable;

import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.upstream.HttpDataSource;
import com.google.android.exoplayer2.upstream.TransferListener;
import com.calravel.commons.lang.LangUtils;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * DataSource that wraps original DefaultHttpDataSource with Icy aware implementation. Icy aware
 * means that it finds Icy-aware headers and then checks does the stream supports Icy meta or not.
 * If so, it wraps original input stream with {@link IcyInputStream}. After that ExoPlayer is still
 * able to play this wrapped stream and Icy reader can fetch Icy metadata
 */
public class IcyDataSource implements DataSource {

    private final DefaultHttpDataSource mHttpDataSource;
    private final IcyReader mIcyReader;

    private Map<String, List<String>> responseHeaders;

    public IcyDataSource(DefaultHttpDataSource httpDataSource, IcyReader icyReader) {
        mHttpDataSource = httpDataSource;
        mIcyReader = icyReader;
        // this header forces server to interleave audio stream with meta info
        httpDataSource.setRequestProperty("icy-metadata", "1");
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
        // Reads go through whatever stream open left in the connection, which is the
        // IcyInputStream when the server sent a metadata interval.
        return mHttpDataSource.read(buffer, offset, length);
    }

    @Nullable
    @Override
    public Uri getUri() {
        return mHttpDataSource.getUri();
    }

    @Nullable
    @Override
    public Map<String, List<String>> getResponseHeaders() {
        return responseHeaders == null ? Collections.emptyMap() : responseHeaders;
    }

    private long openWithIcyStreamReplacing(DefaultHttpDataSource dataSource, DataSpec dataSpec)
            throws HttpDataSource.HttpDataSourceException {
        // Must connect first: the response headers and the connection's inputStream field only
        // exist after open.
        long bytesToRead = dataSource.open(dataSpec);
        try {
            // Kept so getResponseHeaders returns them; before the first open it returns an empty
            // map.
            Map<String, List<String>> headers = this.responseHeaders = mHttpDataSource.getResponseHeaders();
            List<String> val = headers.get("icy-metaint");
            // A missing or empty icy-metaint header gives 0 and the stream is left unwrapped. A
            // value that is not a number throws NumberFormatException out of open.
            int interval = LangUtils.isNotEmpty(val) ? Integer.parseInt(val.get(0).trim()) : 0;
            if (interval > 0) {
                overrideInputStream(mHttpDataSource, interval);
            }
            return bytesToRead;
        } catch (NoSuchFieldException e) {
            throw new HttpDataSource.HttpDataSourceException("Unable to instantiate Icy Input Stream. Original field is absent!", new IOException(e), dataSpec, HttpDataSource.HttpDataSourceException.TYPE_OPEN);
        } catch (IllegalAccessException e) {
            throw new HttpDataSource.HttpDataSourceException("Unable to instantiate Icy Input Stream. Original field access error!", new IOException(e), dataSpec, HttpDataSource.HttpDataSourceException.TYPE_OPEN);
        }
    }

    /**
     * We need to override original input stream with {@link IcyInputStream} if the stream is
     * managed by Icy
     * @throws NoSuchFieldException - if original protected field does not exist
     * @throws IllegalAccessException - if we can't get access to the field via reflection
     */
    private void overrideInputStream(DefaultHttpDataSource dataSource, int interval)
            throws NoSuchFieldException, IllegalAccessException {

        // Depends on DefaultHttpDataSource having a field named exactly "inputStream". If it is
        // absent, open fails with HttpDataSourceException instead of playing without metadata.
        Field streamField = DefaultHttpDataSource.class.getDeclaredField("inputStream");
        streamField.setAccessible(true);
        // The field is read from mHttpDataSource and written to dataSource. These are the same
        // object because open always passes mHttpDataSource.
        InputStream originalStream = (InputStream) streamField.get(mHttpDataSource);
        streamField.set(dataSource, new IcyInputStream(originalStream, interval, mIcyReader));
    }
}
