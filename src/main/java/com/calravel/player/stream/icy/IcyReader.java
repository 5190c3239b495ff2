/*
 * Connects IcyInputStream's raw byte callbacks to typed listeners. Each block is parsed on the
 * parser handler's thread, and the resulting IcyMetadata is delivered on the callback handler's
 * thread. The constructor gives LangUtils.check a main-looper handler, the parser handler and the
 * default charset as the alternatives to its three nullable arguments.
 */
package com.calravel.player.stream.icy;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.Nullable;

import com.calravel.commons.lang.ListContainter;
import com.calravel.commons.lang.LangUtils;

import java.nio.charset.Charset;

public class IcyReader implements IcyInputStream.OnMetadataListener {

    private static final String TAG = "IcyReader";
    private final OnMetadataListener mListener;
    private final Handler mParserHandler;
    private final Handler mCallbackHandler;
    private final Charset mCharset;

    public IcyReader(OnMetadataListener listener) {
        this(null, null, null, listener);
    }

    public IcyReader(@Nullable Handler parserHandler, @Nullable Handler callbackHandler, @Nullable Charset charset, OnMetadataListener listener) {
        mParserHandler = LangUtils.check(parserHandler, new Handler(Looper.getMainLooper()));
        mCallbackHandler = LangUtils.check(callbackHandler, mParserHandler);
        mCharset = LangUtils.check(charset, Charset.defaultCharset());
        mListener = listener;
    }

    @Override
    public void onMetadata(byte[] s) {
        // Posting returns at once, so the caller, such as IcyInputStream's read, does not wait for
        // parsing.
        mParserHandler.post(parsing(s));
    }

    private Runnable parsing(byte[] s) {
        return () -> {
            final IcyMetadata metadata = IcyMetadataParser.parse(s, mCharset);
            // A second post moves the listener call onto the callback handler. When that handler
            // is the parser handler, the call runs as a later message on the same thread.
            mCallbackHandler.post(() -> mListener.onMetadata(metadata));
        };
    }

    public interface OnMetadataListener {
        void onMetadata(IcyMetadata metadata);

        /**
         * Forwards each parsed metadata, in list order, to every listener in its inherited list.
         */
        class Composite extends ListContainter<OnMetadataListener> implements OnMetadataListener {
            @Override
            public void onMetadata(IcyMetadata metadata) {
                for (OnMetadataListener listener : list) listener.onMetadata(metadata);
            }
        }
    }
}
