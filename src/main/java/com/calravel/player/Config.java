/*
 * Holds player tuning values: retry count and delay, success and live-distance thresholds in
 * milliseconds, packet and read-buffer sizes, and a factory for the ExoPlayer load control.
 * Instances come only from Builder, whose fields start at the constants below; its setters can
 * override them before build copies them into final fields.
 */
package com.calravel.player;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.LoadControl;
import com.calravel.commons.lang.LangUtils;

import java.util.function.Supplier;

public class Config {

	public static final int MAX_RETRY_ATTEMPTS_COUNT = 5;
	public static final int TIME_TO_WAIT_BEFORE_CONNECTION_RETRY = 3000; // 3 seconds
	public static final int TIME_OF_READING_STREAM_TO_COUNT_IT_SUCCESS = 15000; // 15 seconds
	public static final int PACKET_SIZE = LangUtils.units.KB(8); // 8 KB
	public static final int READ_BUFFER_SIZE = LangUtils.units.KB(2); // 2 KB
	public static final long MIN_DISTANCE_TO_LIVE = 2000; // 2 seconds

	public final int maxRetryAttemptsCount;
	public final int timeToWaitBeforeConnectionRetry;
	public final int timeThresholdOfSuccessIndication;
	public final long minDistanceToLive;
	public final int packetSize;
	public final int readBufferSize;
	/**
	 * A supplier rather than a LoadControl, so the default produces a new DefaultLoadControl on
	 * each get().
	 */
	public final Supplier<LoadControl> exoPlayerLoadControl;

	private Config(Builder builder) {
		this.timeThresholdOfSuccessIndication = builder.timeThresholdOfSuccessIndication;
		this.timeToWaitBeforeConnectionRetry = builder.timeToWaitBeforeConnectionRetry;
		this.minDistanceToLive = builder.minDistanceToLive;
		this.packetSize = builder.packetSize;
		this.readBufferSize = builder.readBufferSize;
		this.maxRetryAttemptsCount = builder.maxRetryAttemptsCount;
		this.exoPlayerLoadControl = builder.exoPlayerLoadControl;
	}

	public static class Builder {

		/**
		 * Has no setter here, so outside this package it always keeps the default factory.
		 */
		Supplier<LoadControl> exoPlayerLoadControl = Builder::defaultExoLoadControl;

		int timeThresholdOfSuccessIndication = TIME_OF_READING_STREAM_TO_COUNT_IT_SUCCESS;
		int timeToWaitBeforeConnectionRetry = TIME_TO_WAIT_BEFORE_CONNECTION_RETRY;
		long minDistanceToLive = MIN_DISTANCE_TO_LIVE;
		int packetSize = PACKET_SIZE;
		int readBufferSize = READ_BUFFER_SIZE;
		int maxRetryAttemptsCount = MAX_RETRY_ATTEMPTS_COUNT;

		/**
		 * Keeps a 50 s minimum and maximum buffer, starts playback with 0 ms buffered, and needs 5
		 * s buffered to resume after a rebuffer.
		 */
		public static DefaultLoadControl defaultExoLoadControl() {
			return new DefaultLoadControl.Builder().setBufferDurationsMs(
					50000,
					50000,
					0,
					5000
			).build();
		}

		/**
		 * The setters return void, so calls cannot be chained.
		 */
		public void setTimeThresholdOfSuccessIndication(int timeThresholdOfSuccessIndication) {
			this.timeThresholdOfSuccessIndication = timeThresholdOfSuccessIndication;
		}

		public void setTimeToWaitBeforeConnectionRetry(int timeToWaitBeforeConnectionRetry) {
			this.timeToWaitBeforeConnectionRetry = timeToWaitBeforeConnectionRetry;
		}

		public void setMinDistanceToLive(long minDistanceToLive) {
			this.minDistanceToLive = minDistanceToLive;
		}

		public void setPacketSize(int packetSize) {
			this.packetSize = packetSize;
		}

		public void setReadBufferSize(int readBufferSize) {
			this.readBufferSize = readBufferSize;
		}

		public void setMaxRetryAttemptsCount(int maxRetryAttemptsCount) {
			this.maxRetryAttemptsCount = maxRetryAttemptsCount;
		}

		/**
		 * Copies the current values; the builder can be changed and built again without affecting
		 * Config objects already built.
		 */
		public Config build() {
			return new Config(this);
		}

	}

}
