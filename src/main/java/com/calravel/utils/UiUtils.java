/*
 * Converts between dp and pixels using the app resources' display metrics, reads the display
 * width, and hides the soft keyboard.
 */
package com.calravel.utils;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.calravel.commons.android.app.Ctx;

public final class UiUtils {

	private UiUtils() {
	}

	public static int dp2px(int dp) {
		// The result is truncated: 3 dp at density 1.5 gives 4.5, which becomes 4.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, Ctx.res().getDisplayMetrics());
	}

	public static float px2dp(int px) {
		// The division is done in float, so 5 px at density 2 gives 2.5.
		return px / Ctx.res().getDisplayMetrics().density;
	}

	public static float getDisplayWidthPx(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return metrics.widthPixels;
	}

	public static void hideKeyboard(EditText editText) {
		InputMethodManager imm = (InputMethodManager) editText.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		// getSystemService can return null, in which case nothing is hidden.
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}
}
