/*
 * Downloads a live stream on its own thread into a RingBuffer and measures how fast bytes arrive,
 * so callers can get an InputStream that starts a chosen number of milliseconds behind live.
 * listenTo starts the thread, and run wraps listen in a retry loop. listen resolves the playlist,
 * opens the first track that answers, then copies chunks into the ring buffer and the
 * TimelineCalculator until end of stream or stop. Progress and failures reach the event Handler as
 * the MSG_ codes. stop clears mRunning, which the download loop and retry handler both check, and
 * resets buffer, timing and trigger state.
 */
package com.calravel.player.exo;

import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import androidx.annotation.CallSuper;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.solvevia.connection.http.Httpx;
import com.solvevia.func.trycatch.FailureProof;
import com.solvevia.lang.LangUtils;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.common.base.Function;
import com.google.common.io.Closeables;
import com.calravel.player.icy.IcyInputStream;
import com.calravel.player.icy.IcyReader;
import com.calravel.player.legacy.Playlists;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.Callable;

import okhttp3.Response;

public class LiveStreamReader implements Runnable {

    private static final String TAG = "LiveStreamReader";

    public static final long MIN_DISTANCE_TO_LIVE = 2_000;

    /**
     * The buffer value of KB.
     */
    public static final int READ_BUFFER_SIZE = (int) LangUtils.units.KB(2);

    /**
     * Size of the packet consisting of a long time downloading the skew estimate.
     */
    public static final int PACKET_SIZE = (int) LangUtils.units.KB(8);

    private static final long CHECK_BITRATE_TIME = 4000L;// 4 * 1000 = 4 sec

    private static final long DOWNLOAD_TIME = 4000L;// 4 * 1000 = 4 sec

    /**
     * Start playback
     */
    public static final int MSG_START = 2;

    /**
     * Initialize playback
     */
    public static final int MSG_BUFFERING = 1;

    /**
     * Posted once per failed attempt, with the exception as obj.
     */
    public static final int MSG_READ_FAIL = 3;

    public static final int MSG_FOUND_DURATION = 5; // for correct calculations

    public static final int MAX_RETRY_ATTEMPTS_COUNT = 5;

    public static final int TIME_OF_READING_STREAM_TO_COUNT_IT_SUCCESS = 15_000;

    public static final int TIME_TO_WAIT_BEFORE_CONNECTION_RETRY = 3_000;

    /**
     * Error playback
     */
    public static final int MSG_ERROR = 4;

    static final int MSG_TRIGGER_ON_BYTES_COUNT = 6;

    private static final int EOS = -1;

    final Handler mEventHandler;

    private final RingBuffer mBuffer;

    private final TimelineCalculator mCalc;

    private String mUrl;

    volatile boolean mRunning; // true, while loading buffer from server

    /**
     * Byte target of the trigger, with 0 meaning off; volatile because the setters may run on a
     * thread other than the download thread.
     */
    private volatile int mTriggerBytesNumber;

    public LiveStreamReader(Handler eventHandler, int internalBufferSize) {
        mBuffer = new RingBuffer(internalBufferSize);
        mCalc = new TimelineCalculator(internalBufferSize, PACKET_SIZE);
        mEventHandler = eventHandler;
    }

    /**
     * A call while a download is running is ignored; otherwise each call starts a new thread that
     * runs run().
     */
    public void listenTo(String url) {
        if (mRunning) return;
        mUrl = url;
        new Thread(this).start();
    }

    @Override
    @WorkerThread
    public void run() {
        try {
            // Each attempt calls listen() through OpenAndReadStream, with OnReadStreamFail
            // registered for failures. An exception escaping the loop is posted as MSG_ERROR's
            // obj.
            new FailureProof.RetryLoop(MAX_RETRY_ATTEMPTS_COUNT)
                    .successTime(TIME_OF_READING_STREAM_TO_COUNT_IT_SUCCESS)
                    .onFail(new OnReadStreamFail())
                    .applyOrThrow(new OpenAndReadStream());
        } catch (Exception e) {
            Log.d(TAG, "RetryLoop: Final exception", e);
            mEventHandler.obtainMessage(MSG_ERROR, e)
                    .sendToTarget();
        }
    }

    class OpenAndReadStream implements Callable<Void> {

        @Override
        public Void call() throws Exception {
            return listen();
        }

    }

    class OnReadStreamFail implements Function<Exception, Boolean> {

        @Override
        public Boolean apply(Exception e) {
            Log.d(TAG, "RetryLoop: Fail on attempt", e);
            mEventHandler.obtainMessage(MSG_READ_FAIL, e)
                    .sendToTarget();
            // Pauses only while still running, so after stop() a failed attempt returns at once.
            // An interrupt ends the pause early and re-sets the thread's interrupt flag.
            if (mRunning) try {
                Thread.sleep(TIME_TO_WAIT_BEFORE_CONNECTION_RETRY);
            } catch (InterruptedException ex) {
                Thread.currentThread()
                        .interrupt();
            }
            return !mRunning; //if Thread is still running - try to recover, otherwise try only once, and after - exit
        }

    }

    @Nullable
    Void listen() throws IOException, URISyntaxException {
        // Set here, on the download thread, so each retry marks the reader as running again.
        // Buffer and calculator are cleared so data from a failed attempt is not mixed with the
        // new one.
        mRunning = true;
        byte[] bytes = new byte[READ_BUFFER_SIZE];
        mBuffer.reset();
        mCalc.reset();
        InputStream stream = null;
        try {
            List<Playlists.TrackInfo> playlist = Playlists.getTracksFromPlaylist(mUrl, null);
            stream = getInputStream(playlist, 0, null);
            // stop() may have been called while the playlist was resolved and the connection
            // opened; then no messages are sent, and finally still closes the stream.
            if (!mRunning) {
                return null;
            }
            // мы запустили фоновое скачивание трека, можно отобразить это пользователю
            mEventHandler.sendEmptyMessage(MSG_BUFFERING);
            // stop() removes this delayed MSG_START, so stopping within the first two seconds
            // cancels it.
            mEventHandler.sendEmptyMessageDelayed(MSG_START, 2_000);
            Log.d("TRACK_PLAYER_START", "MSG_BUFFERING sent");
            int read = 0;
            while (read != EOS && mRunning) {
                read = stream.read(bytes);
                mBuffer.write(bytes, read);
                mCalc.onBytesTransferred(read);

                // Example: with a target of 5000 and reads of 2000 bytes, the count goes 2000,
                // 4000, 6000. The fourth read sees 6000 >= 5000, posts MSG_TRIGGER_ON_BYTES_COUNT
                // and resets, which disables the trigger until it is enabled again. The fourth
                // read's bytes are not counted.
                if (mTriggerBytesNumber > 0) {
                    if (mTriggerBytesCount < mTriggerBytesNumber) {
                        mTriggerBytesCount += read;
                    } else {
                        mEventHandler.sendEmptyMessage(MSG_TRIGGER_ON_BYTES_COUNT);
                        resetTriggerOnBytesCount();
                    }
                }
            }
        } finally {
            Closeables.closeQuietly(stream); // полное завершение чтения
        }
        return null;
    }

    @NonNull
    private InputStream getInputStream(List<Playlists.TrackInfo> playlist, int i, Exception cause) throws IOException {
        // Tries tracks in playlist order by recursion. Any failure, including a non-2xx response,
        // moves on to the next index and carries that exception as cause. Past the last track, or
        // at once for an empty playlist, an IOException is thrown carrying the last failure.
        if (i == playlist.size())
            throw new IOException("Can't open any track.", cause);
        String url = null;
        try {
            url = playlist.get(i).getUrl().toExternalForm();
            Response response = Httpx.request(url)
                    .addHeader("icy-metadata", "1")
                    .execute();
            if (!response.isSuccessful())
                throw new IOException("Connection error: " + response);
            // A missing header falls back to "0". Only a positive interval wraps the body in
            // IcyInputStream, and its reader is null when no metadata listener is set.
            int icyInterval = LangUtils.intValue(LangUtils.parseIntegerQuietly(response.header("icy-metaint", "0")));
            InputStream stream = response.body().byteStream();
            if (icyInterval > 0)
                return new IcyInputStream(stream, icyInterval, obtainIcyReader(mIcyMetadataListener));
            else
                return stream;
        } catch (Exception exception) {
            Log.i(TAG, "Exception while loading track. index=" + i + " url=" + url, exception);
            return getInputStream(playlist, i + 1, exception);
        }
    }

    @CallSuper
    public void stop() {
        mRunning = false;
        mEventHandler.removeMessages(LiveStreamReader.MSG_START);
        mBuffer.reset();
        mCalc.reset();
        resetTriggerOnBytesCount();
    }

    public InputStream getInputStream(long millisBehind) {
        // Turns the delay into a byte count from the recorded packet times, then opens a reader
        // that many bytes behind the write position; a delay of 0 gives the live edge.
        int offset = mCalc.calcOffsetForShift(millisBehind);
        return mBuffer.createInputStream(offset);
    }

    public InputStream getInputStreamFromBeginning() {
        // Starts the reader at index 0 of the array. Before the first wrap that is the oldest
        // byte; after it, it is the first byte of the current lap.
        return mBuffer.createInputStreamBeginning();
    }

    @Nullable
    private IcyReader.OnMetadataListener mIcyMetadataListener;

    public void setIcyMetadataListener(@Nullable IcyReader.OnMetadataListener icyMetadataListener) {
        mIcyMetadataListener = icyMetadataListener;
    }

    @Nullable
    private static IcyReader obtainIcyReader(@Nullable IcyReader.OnMetadataListener streamListener) {
        return streamListener == null ? null : new IcyReader(streamListener);
    }

    public boolean isBufferFilled() {
        return mBuffer.isFilled();
    }

    public TimelineCalculator getTimelineCalculator() {
        return mCalc;
    }

    private static int percentageDiff(long x1, long x2) {
        // Absolute relative change in percent, truncated: percentageDiff(1000, 1500) and
        // percentageDiff(1000, 500) both give 50.
        return (int) Math.abs((((float) x2 / x1) - 1) * 100);
    }

    void enableTriggerOnBytesCount(int count) {
        mTriggerBytesNumber = count;
    }

    private int mTriggerBytesCount;

    void resetTriggerOnBytesCount() {
        mTriggerBytesNumber = 0;
        mTriggerBytesCount = 0;
    }

    /**
     * Splits the byte flow into packets just over mPacketSize bytes and records each one in a
     * TimelineMap with its download time. This happens in two phases. While the initial burst
     * fills the buffer, packets get time -1. Once more than DOWNLOAD_TIME of packet time has
     * passed, the totals and the bandwidth meter restart, and later packets carry their measured
     * time. calcOffsetForShift uses those times to turn milliseconds into bytes.
     */
    public class TimelineCalculator {

        /**
         * Size of the packet consisting of a long time downloading the skew estimate.
         */
        private final int mPacketSize;

        private final TimelineMap mTimelineMap;

        private int mBytesStreamed;

        private long mLastTime;

        private int mIteration;

        private long mTotalElapsedTime;

        private boolean mDownloadingBuffer = true;

        private boolean mNeedCheckBitrate = true;

        private long mAvgLast;

        private long mTotalBytesStreamed;

        DefaultBandwidthMeter meter = new DefaultBandwidthMeter();

        public void onBytesTransferred(int bytesTransferred) {
            if (mBytesStreamed == 0) {
                mLastTime = SystemClock.elapsedRealtime();
                meter.onTransferStart(null, null, true);
            }
            mBytesStreamed += bytesTransferred;
            meter.onBytesTransferred(null, null, true, bytesTransferred);

            // A packet closes only when strictly larger than mPacketSize. With a packet size of
            // 100 and reads of 30, it closes on the fourth read at 120 bytes, timed from when the
            // first of those reads arrived.
            if (mBytesStreamed <= mPacketSize) {
                return;
            }

            long downloadTime = SystemClock.elapsedRealtime() - mLastTime;
            mTotalBytesStreamed += mBytesStreamed;
            mTotalElapsedTime += downloadTime;
            meter.onTransferEnd(null, null, true);
            long avg = meter.getBitrateEstimate();
            if (avg > 0) Math.abs(percentageDiff(mAvgLast, avg));
            mAvgLast = Math.max(mAvgLast, avg);

            if (mDownloadingBuffer) {
                if (mTotalElapsedTime > DOWNLOAD_TIME) {
                    Log.d(TAG, "----------- buffer downloaded / reset values ---------");
                    mDownloadingBuffer = false;
                    Log.d("TRACK_PLAYER_START", "downloading for " + mTotalElapsedTime + "ms");
                    mTotalElapsedTime = 0;
                    mTotalBytesStreamed = 0;
                    meter = new DefaultBandwidthMeter();
                    mIteration = 0;
                    mAvgLast = 0;
                }
                // The packet that crosses DOWNLOAD_TIME is still added with time -1; the switch
                // only affects later packets.
                mTimelineMap.addLast(mBytesStreamed, -1);
            } else {
                // Runs once per reset. Because the totals were cleared at the phase switch, this
                // fires CHECK_BITRATE_TIME after it. The post-buffer bitrate estimate goes to
                // TimelineMap.recalculateTime, and the result is posted as MSG_FOUND_DURATION.
                if (mNeedCheckBitrate && mTotalElapsedTime > CHECK_BITRATE_TIME) {
                    long timeEstimation = mTimelineMap.recalculateTime(meter.getBitrateEstimate());
                    mEventHandler.obtainMessage(MSG_FOUND_DURATION, timeEstimation)
                            .sendToTarget();
                    Log.d("TRACK_PLAYER_START", "MSG_FOUND_DURATION send with obj = " + timeEstimation + "ms");
                    mNeedCheckBitrate = false;
                }
                mTimelineMap.addLast(mBytesStreamed, (int) downloadTime);
            }
            mBytesStreamed = 0;
            mIteration++;
        }

        public TimelineCalculator(int internalBufferSize, int packetSize) {
            mPacketSize = packetSize;
            mTimelineMap = new TimelineMap(internalBufferSize, mPacketSize);
        }

        public void reset() {
            mTimelineMap.reset();
            mTotalBytesStreamed = 0;
            mBytesStreamed = 0;
            mLastTime = 0;
            mIteration = 0;
            mDownloadingBuffer = true;
            mTotalElapsedTime = 0;
            mAvgLast = 0;
            mNeedCheckBitrate = true;
            mApproximatedBufferTime = 0;
        }

        private static final int BUFF_TIME_DEVIATION = 2_000;

        private long mApproximatedBufferTime;

        /**
         * Replaces the cached value only when the new estimate differs by at least
         * BUFF_TIME_DEVIATION, so jitter does not move it. With 10000 cached, an estimate of 11500
         * still returns 10000, while 12000 replaces it.
         */
        public long getApproximatedBufferTime() {
            long buffTime = mTimelineMap.getBufferTimeEstimate();
            if (Math.abs(mApproximatedBufferTime - buffTime) >= BUFF_TIME_DEVIATION) {
                mApproximatedBufferTime = buffTime;
            }
            return mApproximatedBufferTime;
        }


        public long getTimelineTime() {
            return mTimelineMap.getTime();
        }

        public int calcOffsetForShift(long shiftMilliseconds) {
            if (shiftMilliseconds == 0) return 0;

            int size = mTimelineMap.size();
            int offset = 0;

            long time = 0;
            // Walks from newest to oldest, adding whole packets until the summed time reaches the
            // shift, so the offset can overshoot. For a 3000 ms shift and newest times of 1000,
            // 1500 and 1000, it takes three packets (3500 ms). With too few packets, it returns
            // the bytes of all packets except index 0.
            for (int i = size - 1; i > 0; i--) { // packet at index 0 is not counted

                if (time >= shiftMilliseconds) {
                    break;
                }

                TimelineMap.Packet packet = mTimelineMap.get(i);
                time += packet.time;
                offset += packet.bytes;
            }

            return offset;
        }

    }
}
