package com.calravel.model.rbm.data;

public enum Codec {
	MP3,
	AAC,
	REAL,
	WMA,
	FLASH_MP3,
	AUTHENTICATED_MP3,
	AUTHENTICATED_AAC
}
