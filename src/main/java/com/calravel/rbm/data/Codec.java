/*
 * Nine audio stream formats: plain MP3 and AAC plus authenticated and HLS variants.
 */
package com.calravel.rbm.data;

public enum Codec {
	MP3,
	AAC,
	REAL,
	WMA,
	FLASH_MP3,
	AUTHENTICATED_MP3,
	AUTHENTICATED_AAC,
	HLS_MP3,
	HLS_AAC
}
