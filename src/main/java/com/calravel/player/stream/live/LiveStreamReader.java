/*
 * Downloads a live stream on a background computation thread into a fixed-size RingBuffer and
 * records how long each packet took to arrive, so callers can open InputStreams shifted back in
 * time. listenTo starts run once. run wraps listen in an Rx Completable that retries while holding
 * a wake lock. listen resets the buffer and calculator, opens the current source URL by resolving
 * a playlist and trying each track, and copies bytes into the buffer and the TimelineCalculator
 * until end of stream or stop. Progress and failures reach the event Handler as the MSG_ codes.
 */
package com.calravel.player.stream.live;

import android.net.Uri;
import android.os.Handler;
import android.os.PowerManager;
import android.os.SystemClock;
import android.util.Log;

import androidx.core.content.ContextCompat;

import com.google.android.exoplayer2.upstream.DataSpec;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.common.io.Closeables;
import com.calravel.commons.android.app.BaseApp;
import com.calravel.commons.connection.http.Httpx;
import com.calravel.commons.func.Function;
import com.calravel.commons.lang.LangUtils;
import com.calravel.player.SbtMediaItem;
import com.calravel.player.stream.icy.IcyInputStream;
import com.calravel.player.stream.icy.IcyReader;
import com.calravel.player.util.playlist.Playlists;
import com.calravel.player.util.playlist.TrackInfo;

import io.reactivex.Completable;
import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.io.InputStream;
import java.net.URISyntaxException;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

import okhttp3.Response;

import org.reactivestreams.Publisher;

/**
 * Reads data from live stream on a background thread into a ring buffer.
 * Reconnects after a fixed delay if needed, switching to the next source url
 * after too many failed attempts.
 */
public class LiveStreamReader {

    private static final String TAG = "LiveStreamReader";

    /**
     * Value InputStream.read returns at end of stream; it ends the read loop in listen.
     */
    private static final int EOS = -1;

    public static final long MIN_DISTANCE_TO_LIVE = 2000;

    /**
     * Message codes sent to the event Handler. MSG_READ_FAIL carries the error of each failed
     * attempt, MSG_ERROR carries the final one, and MSG_FOUND_DURATION carries a recalculated
     * time.
     */
    public static final int MSG_BUFFERING = 1;
    public static final int MSG_START = 2;
    /** Recovery failed at the end */
    public static final int MSG_ERROR = 4;
    public static final int MSG_READ_FAIL = 3;
    public static final int MSG_FOUND_DURATION = 5;
    public static final int MSG_TRIGGER_ON_BYTES_COUNT = 6;

    /**
     * Packet threshold for TimelineCalculator: a packet closes once more than this many bytes have
     * arrived since the previous one closed.
     */
    public final static int PACKET_SIZE = LangUtils.units.KB(8);

    /**
     * Size of each chunk requested from the network stream per read in listen.
     */
    public final static int READ_BUFFER_SIZE = LangUtils.units.KB(2);

    /**
     * If the attempt that failed had run longer than this many ms, the recovery strategy treats
     * the error as new and resets the attempt count.
     */
    public static final int TIME_OF_READING_STREAM_TO_COUNT_IT_SUCCESS = 15000;
    public static final int TIME_TO_WAIT_BEFORE_CONNECTION_RETRY  = 3000;
    /**
     * Packet time counted after the initial phase at which the timeline is recalculated from the
     * bitrate estimate, once per attempt.
     */
    private static final long CHECK_BITRATE_TIME = 4000;
    /**
     * Packet time during which packets are stored with no duration, before the bandwidth meter is
     * replaced and real timing starts.
     */
    private static final long DOWNLOAD_TIME = 4000;
    /**
     * Failures allowed per source URL before the recovery strategy moves on to the next URL.
     */
    private static final int MAX_RETRY_ATTEMPTS_COUNT = 5;

    private SbtMediaItem source;
    /**
     * Index into source.getAllUrls() for the current attempt; run sets it to 0 and the recovery
     * strategy advances it.
     */
    private int urlIndex = 0;

    private final RingBuffer mBuffer;
    private final TimelineCalculator mCalc;

    private IcyReader.OnMetadataListener mIcyMetadataListener;

    /** The stream opened last, for the bandwidth meter. */
    private volatile DataSpec mDataSpec;

    /**
     * Number of bytes we supposed to read before sending MSG_TRIGGER_ON_BYTES_COUNT message
     */
    private volatile int mTriggerBytesNumber;

    /**
     * Bytes read since the trigger was enabled; cleared by resetTriggerOnBytesCount.
     */
    private int mTriggerBytesCount;
    final Handler mEventHandler;

    /**
     * Cleared by stop. listen checks it between reads, and the recovery strategy will not retry
     * once it is false.
     */
    private volatile boolean running;

    /**
     * bufferSize sets both the ring buffer capacity and the TimelineMap size.
     */
    public LiveStreamReader(Handler eventHandler, int bufferSize) {
        mBuffer = new RingBuffer(bufferSize);
        mCalc = new TimelineCalculator(bufferSize, PACKET_SIZE);
        mEventHandler = eventHandler;
    }

    public void listenTo(SbtMediaItem source) {
        // A second call while running is ignored, so stop must come before listening to a new
        // source.
        if (running) {
            return;
        }
        running = true;
        this.source = source;
        run();
    }

    public void run() {
        // The attempt count and start time are captured by the recovery lambda and shared across
        // every retry of this run.
        AtomicInteger attemptCount = new AtomicInteger(0);
        AtomicLong startTime = new AtomicLong(0L);
        urlIndex = 0;

        // Called for each error from listen; it returns a 3 s timer to resubscribe or the error to
        // give up. Trace with two URLs: quick failures raise attemptCount 0→4; the fifth sees 4+1
        // == 5, resets it and moves urlIndex to 1; five more move urlIndex to 2, which is not
        // below size 2, so the error is returned. An attempt that ran over 15 s resets the count
        // instead.
        Function<Throwable, Publisher<?>> recoveryStrategy = error -> {
            Log.w(TAG, "Recovery: Failed on attempt #" + attemptCount.get() + ". Reason: " + error.getMessage(), error);
            // Every failure is reported, even when a retry follows.
            mEventHandler.obtainMessage(MSG_READ_FAIL, error).sendToTarget();
            long time = System.currentTimeMillis() - startTime.get();
            if (time > TIME_OF_READING_STREAM_TO_COUNT_IT_SUCCESS) {
                Log.i(TAG, "Recovery: first error in a while");
                attemptCount.set(0);
            }
            else if (attemptCount.get() + 1 == MAX_RETRY_ATTEMPTS_COUNT && urlIndex < source.getAllUrls().size()) {
                Log.i(TAG, "Recovery: try next url");
                attemptCount.set(0);
                urlIndex++;
            }
            else {
                attemptCount.incrementAndGet();
            }
            final boolean recoveryAvailable = isRunning() && attemptCount.get() < MAX_RETRY_ATTEMPTS_COUNT && urlIndex < source.getAllUrls().size();
            return recoveryAvailable ? Flowable.timer(TIME_TO_WAIT_BEFORE_CONNECTION_RETRY, TimeUnit.MILLISECONDS) : Flowable.error(error);
        };

        // A partial wake lock keeps the CPU running from the first subscription until the whole
        // retry chain ends.
        PowerManager powerManager = ContextCompat.getSystemService(BaseApp.getInstance(), PowerManager.class);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "LiveStreamReader:wakelock");
        // The first doOnSubscribe sits above retryWhen, so it runs on every resubscription and
        // startTime marks the current attempt. The wake lock hooks sit below retryWhen, so the
        // lock is acquired once and released only when all retries end.
        Completable.fromCallable(this::listen).subscribeOn(Schedulers.computation())
                .doOnSubscribe(disposable -> startTime.set(System.currentTimeMillis()))
                .retryWhen(flowable -> flowable.flatMap(recoveryStrategy))
                .doOnSubscribe(subscription -> wakeLock.acquire())
                .doFinally(wakeLock::release)
                .subscribe(() -> {}, e -> {
                    // Reached only when recovery gives up; a normal completion of listen, at end
                    // of stream or after stop, is not retried.
                    Log.w(TAG, "Recovery: unable to recover. Last cause: " + e.getMessage(), e);
                    mEventHandler.obtainMessage(MSG_ERROR, e).sendToTarget();
                });
    }

    private Void listen() throws IOException, URISyntaxException {
        // Each attempt starts from an empty buffer and timeline, so data buffered from a failed
        // connection is discarded.
        mBuffer.reset();
        mCalc.reset();
        InputStream in = null;
        try {
            if (!isRunning()) {
                return null;
            }
            in = openStream(source.getAllUrls().get(urlIndex), source.getOnPrepare());
            // stop may have been called while the connection was opening; the finally block still
            // closes the stream.
            if (!isRunning()) {
                return null;
            }
            mEventHandler.sendEmptyMessage(MSG_BUFFERING);
            // MSG_START follows two seconds after MSG_BUFFERING; stop removes it if it is still
            // pending.
            mEventHandler.sendEmptyMessageDelayed(MSG_START, 2000L);
            Log.d("TRACK_PLAYER_START", "MSG_BUFFERING sent");
            int n = 0;
            final byte[] readBuffer = new byte[READ_BUFFER_SIZE];
            while (n != EOS) {
                if (!isRunning()) {
                    break;
                }
                n = in.read(readBuffer);
                // Each chunk is written and timed before the trigger check.
                mBuffer.write(readBuffer, n);
                mCalc.onBytesTransferred(n);

                // The trigger is off while its threshold is 0. Otherwise n is added on each read
                // until the count reaches the threshold; the next read sends
                // MSG_TRIGGER_ON_BYTES_COUNT and turns it off. E.g. threshold 5000 with 2048-byte
                // reads counts 2048, 4096, 6144, and the fourth read fires.
                if (!(mTriggerBytesNumber > 0)) {
                    continue;
                }
                if (mTriggerBytesCount < mTriggerBytesNumber) {
                    mTriggerBytesCount += n;
                }
                else {
                    mEventHandler.sendEmptyMessage(MSG_TRIGGER_ON_BYTES_COUNT);
                    resetTriggerOnBytesCount();
                }
            }
        } finally {
            Closeables.closeQuietly(in);
        }
        return null;
    }


    /**
     * Absolute change of value relative to base in whole percent; the float cast keeps the
     * fraction. E.g. base 100 and value 150 give |100*(1.5-1)| = 50. Base 0 with a positive value
     * gives Integer.MAX_VALUE, since the float division yields infinity.
     */
    static int percentageDiff(long base, long value) {
        return (int) Math.abs(100 * ((float)value/base - 1));
    }

    private InputStream openStream(String sourceUrl, Function<Uri, Uri> onPrepare) throws IOException, URISyntaxException, IllegalArgumentException {
        // onPrepare may rewrite the URL before it is read as a playlist; tracks are tried from
        // index 0.
        Uri uri = onPrepare.apply(Uri.parse(sourceUrl));
        return getInputStream(Playlists.getTracksFromPlaylist(uri.toString()).getTracks(), 0, null);
    }

    private InputStream getInputStream(List<TrackInfo> trackInfoList, int index, Exception lastNestedException) throws IOException {
        // Tries the tracks in order by recursion; once all have failed, the IOException carries
        // the last track's cause. An empty list fails at once with a null cause.
        if (index == trackInfoList.size()) {
            throw new IOException("Can't open any track.", lastNestedException);
        }
        String trackUrl = null;
        try {
            trackUrl = trackInfoList.get(index).getUrl().toExternalForm();
            final Response response = Httpx
                    .request(trackUrl)
                    .addHeader("icy-metadata", "1") // forces server to interleave audio stream with meta info
                    .execute();
            if (!response.isSuccessful()) {
                throw new IOException("Connection error: " + response);
            }
            // A positive icy-metaint means metadata is interleaved every interval bytes, so the
            // body is wrapped in IcyInputStream. A missing header defaults to "0" and leaves the
            // raw body stream.
            final int interval = LangUtils.intValue(LangUtils.parseIntegerQuietly(response.header("icy-metaint", "0")));
            InputStream in = response.body().byteStream();
            // Records the opened track for the bandwidth meter calls in TimelineCalculator.
            mDataSpec = new DataSpec(Uri.parse(trackUrl));
            // With no listener set, the IcyReader passed is null.
            return interval > 0 ? new IcyInputStream(in, interval, obtainIcyReader(mIcyMetadataListener)) : in;
        } catch (Exception e) {
            // Any failure, including a response that is not successful, moves on to the next
            // track.
            Log.i(TAG, "Exception while loading track. index=" + index + " url=" + trackUrl, e);
            return getInputStream(trackInfoList, index + 1, e);
        }
    }

    private static IcyReader obtainIcyReader(IcyReader.OnMetadataListener metadataListener) {
        return metadataListener == null ? null : new IcyReader(metadataListener);
    }

    /**
     * Only flags the reading thread, whose loop exits after its current read returns; the buffer,
     * timeline and trigger are cleared at once.
     */
    public void stop() {
        running = false;
        mEventHandler.removeMessages(MSG_START);
        mBuffer.reset();
        mCalc.reset();
        resetTriggerOnBytesCount();
    }

    /**
     * position is a time shift behind live, in the ms units of the packet timings, converted to a
     * byte offset back from the write position.
     */
    public InputStream getInputStream(long position) {
        int offset = mCalc.calcOffsetForShift(position);
        return mBuffer.createInputStream(offset);
    }

    public InputStream getInputStreamFromBeginning() {
        return mBuffer.createInputStreamBeginning();
    }

    public void setIcyMetadataListener(IcyReader.OnMetadataListener icyMetadataListener) {
        this.mIcyMetadataListener = icyMetadataListener;
    }

    public boolean isBufferFilled() {
        return mBuffer.isFilled();
    }

    public TimelineCalculator getTimelineCalculator () {
        return mCalc;
    }

    /**
     * After this many bytes have been read, the read loop sends MSG_TRIGGER_ON_BYTES_COUNT once.
     */
    public void enableTriggerOnBytesCount(int bytesCountBeforeSeekTo) {
        mTriggerBytesNumber = bytesCountBeforeSeekTo;
    }

    public void resetTriggerOnBytesCount() {
        mTriggerBytesNumber = 0;
        mTriggerBytesCount = 0;
    }

    /**
     * Maps packets read from the stream to the time they took to arrive, so that a time shift
     * can be converted into a byte offset in the buffer.
     */
    public class TimelineCalculator {
        /**
         * Replaced when the initial phase ends, so later estimates use only packets timed after
         * it.
         */
        DefaultBandwidthMeter meter = new DefaultBandwidthMeter();
        private long mTotalBytesStreamed;
        private final int mPacketSize;

        /**
         * Bytes in the packet currently being accumulated.
         */
        private int mBytesStreamed;
        private final TimelineMap mTimelineMap;

        /**
         * Time the first bytes of the current packet arrived.
         */
        private long mLastTime;
        private int mIteration;

        /// Fields to check buffer downloading
        private boolean mDownloadingBuffer = true;
        /**
         * Sum of packet durations, compared with DOWNLOAD_TIME and, after it is reset, with
         * CHECK_BITRATE_TIME.
         */
        private long mTotalElapsedTime;
        /**
         * Highest bitrate estimate since the last reset.
         */
        private long mAvgLast;
        /// End of buffer downloading fields

        /// Fields to check bitrate
        private static final int BUFF_TIME_DEVIATION = 2000; // The time we don't bother re-calculating our timelineMap
        /**
         * Ensures MSG_FOUND_DURATION is sent once per reset.
         */
        private boolean mNeedCheckBitrate = true;
        /**
         * Last buffer time estimate returned by getApproximatedBufferTime.
         */
        private long mApproximatedBufferTime;
        /// End of fields to check bitrate

        public TimelineCalculator(int bufferSize, int packetSize) {
            mPacketSize = packetSize;
            mTimelineMap = new TimelineMap(bufferSize, packetSize);
        }

        /**
         * A packet opens with the first bytes after the previous one closed and closes once it
         * holds more than mPacketSize bytes, so packet sizes vary. With 8 KB packets and 2 KB
         * reads, four reads give 8192, which is not over, and the fifth closes a 10240-byte packet
         * timed from the first read.
         */
        public void onBytesTransferred(int data) {
            if (mBytesStreamed == 0) {
                mLastTime = SystemClock.elapsedRealtime();
                // Each packet is reported to the bandwidth meter as its own transfer.
                meter.onTransferStart(null, mDataSpec, true);
            }
            mBytesStreamed += data;
            meter.onBytesTransferred(null, mDataSpec, true, data);
            if (mBytesStreamed <= mPacketSize) {
                return;
            }
            mTotalBytesStreamed += mBytesStreamed;

            long elapsed = SystemClock.elapsedRealtime() - mLastTime;
            mTotalElapsedTime += elapsed;
            meter.onTransferEnd(null, mDataSpec, true);

            // BPS handling section
            // ********
            long newAvg = meter.getBitrateEstimate();
            boolean error = newAvg > 0;
            if (error) {
                int percentage = percentageDiff(mAvgLast, newAvg);
            }

            mAvgLast = Math.max(mAvgLast, newAvg);

            // Until DOWNLOAD_TIME of packet time has passed, packets are stored with time -1. The
            // packet that ends the phase is still stored that way, after the meter and totals are
            // reset.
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
                mTimelineMap.addLast(mBytesStreamed, -1);
            }
            else {
                // Once more than CHECK_BITRATE_TIME has been timed after the initial phase, the
                // map is recalculated from the current bitrate estimate and the result is sent as
                // MSG_FOUND_DURATION.
                if (mNeedCheckBitrate && mTotalElapsedTime > CHECK_BITRATE_TIME) {
                    long recalculatedTime = mTimelineMap.recalculateTime(meter.getBitrateEstimate());
                    mEventHandler.obtainMessage(MSG_FOUND_DURATION, recalculatedTime).sendToTarget();
                    Log.d("TRACK_PLAYER_START", "MSG_FOUND_DURATION send with obj = " + recalculatedTime + "ms");
                    mNeedCheckBitrate = false;
                }
                // Packets after the initial phase keep their measured arrival time, narrowed to
                // int.
                mTimelineMap.addLast(mBytesStreamed, (int) elapsed);
            }

            // ********
            // end of BPS handling section

            mBytesStreamed = 0;
            mIteration++;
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

        /**
         * Applies hysteresis: with 10000 cached, a new estimate of 11500 differs by 1500 and is
         * ignored, while 12500 differs by 2500 and replaces it.
         */
        public long getApproximatedBufferTime() {
            long time = mTimelineMap.getBufferTimeEstimate();
            // only take the new estimate if it deviates by at least BUFF_TIME_DEVIATION
            if (Math.abs(mApproximatedBufferTime - time) >= BUFF_TIME_DEVIATION) {
                mApproximatedBufferTime = time;
            }
            return mApproximatedBufferTime;
        }

        /**
         * @return time of the timeline map
         */
        public long getTimelineTime() {
            return mTimelineMap.getTime();
        }

        /**
         * Sums packets from the newest backwards until their time reaches position, so the offset
         * rounds up to whole packets. With newest packets of 1000 ms and 10240 bytes each,
         * position 2500 takes three packets: 3000 ms and offset 30720. The walk stops before index
         * 0, and position 0 means live, with offset 0.
         */
        public int calcOffsetForShift(long position) {
            long totalTime = 0;
            int offset = 0;
            if (position == 0)  {
                return 0;
            }
            for (int i = mTimelineMap.size() - 1; i > 0 && totalTime < position; i--) {
                TimelineMap.Packet p = mTimelineMap.get(i);
                totalTime += p.time;
                offset += p.bytes;
            }
            return offset;
        }
    }

    public boolean isRunning() {
        return running;
    }
}
