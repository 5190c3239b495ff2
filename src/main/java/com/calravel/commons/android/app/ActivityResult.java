/*
 * Immutable holder pairing a finished activity's result code with its returned Intent.
 */
package com.calravel.commons.android.app;

import android.content.Intent;

public class ActivityResult {

	public final int code;
	public final Intent data;

	public ActivityResult(int code, Intent data) {
		this.code = code;
		this.data = data;
	}
}
