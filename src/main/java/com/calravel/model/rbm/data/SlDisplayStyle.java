/*
 * Wraps a layout display-style string and turns it into sizes for drawing. The aspect-ratio checks
 * and image dimensions come from a StationLayout.DisplayStyle that is parsed from the string once
 * and cached. getHeight instead maps the raw string straight to a dimension resource. Widths
 * follow by applying the parsed aspect ratio to the matching height.
 */
package com.calravel.model.rbm.data;

import android.content.res.Resources;

import androidx.annotation.Nullable;

import com.solvevia.android.app.Ctx;
import com.annimon.stream.Exceptional;
import com.calravel.R;

import java.io.Serializable;

public class SlDisplayStyle implements Serializable {

	private static final long serialVersionUID = -3284877327617272648L;

	String value;

	/**
	 * Transient, so it is not serialized; after deserialization it is parsed again on first use.
	 */
	@Nullable private transient StationLayout.DisplayStyle parsedValue;

	public SlDisplayStyle(String value) {
		this.value = value;
	}

	public boolean is4x3()
	{
		return getDisplayStyle().aspectRatio == StationLayout.DisplayStyle.AspectRatio.RATIO_4x3;
	}

	public boolean isRect()
	{
		return getDisplayStyle().aspectRatio == StationLayout.DisplayStyle.AspectRatio.RECT;
	}

	public boolean isFitWidth()
	{
		return getDisplayStyle().aspectRatio == StationLayout.DisplayStyle.AspectRatio.FIT_WIDTH;
	}

	/**
	 * Matches case-sensitively on the raw string. Unknown styles return 0, and a null value throws
	 * NullPointerException from the String switch. The FitWidth styles reuse the box dimensions.
	 */
	public float getHeight()
	{
		Resources res = Ctx.res();
		switch(value)
		{
			case "smallBox":
				return res.getDimension(R.dimen.small_box_size);
			case "medBox":
				return res.getDimension(R.dimen.medium_box_size);
			case "largeBox":
				return res.getDimension(R.dimen.big_box_size);

			case "smallRect":
				return res.getDimension(R.dimen.small_rect_height);
			case "medRect":
				return res.getDimension(R.dimen.medium_rect_height);
			case "largeRect":
				return res.getDimension(R.dimen.big_rect_height);

			case "small4x3":
				return res.getDimension(R.dimen.small_4x3_height);
			case "med4x3":
				return res.getDimension(R.dimen.medium_4x3_height);
			case "large4x3":
				return res.getDimension(R.dimen.big_4x3_height);

			case "smallFitWidth":
				return res.getDimension(R.dimen.small_box_size);
			case "medFitWidth":
				return res.getDimension(R.dimen.medium_box_size);
			case "largeFitWidth":
				return res.getDimension(R.dimen.big_box_size);

			case "small16x9":
				return res.getDimension(R.dimen.small_16x9_height);
			case "med16x9":
				return res.getDimension(R.dimen.medium_16x9_height);
			case "large16x9":
				return res.getDimension(R.dimen.big_16x9_height);
		}
		return 0;
	}

	public float getWidth()
	{
		return getDisplayStyle().aspectRatio.applyToHeightSafe(getHeight());
	}

	public int getImageHeight()
	{
		// Fixed numbers that do not depend on getHeight or on resources. Any size outside the
		// three cases yields 0.
		switch(getDisplayStyle().size) {
			case SMALL:
				return 140;
			case MEDIUM:
				return 196;
			case LARGE:
				return 238;
		}
		return 0;
	}

	public int getImageWidth()
	{
		return getDisplayStyle().aspectRatio.applyToHeightSafe(getImageHeight());
	}

	public boolean isVisualSchedule()
	{
		// Matches ignoring case, unlike getHeight, which has no case for these values and returns
		// 0 for them.
		return "medVisualSchedule".equalsIgnoreCase(value) || "largeVisualSchedule".equalsIgnoreCase(value);
	}

	public String getValue() {
		return value;
	}

	private StationLayout.DisplayStyle getDisplayStyle() {
		// If parsing throws, it falls back to parse(null). The result is cached, so parsing
		// happens only once per instance.
		if (parsedValue == null) parsedValue = Exceptional.of(() -> StationLayout.DisplayStyle.parse(value)).getOrElse(StationLayout.DisplayStyle.parse(null));
		return parsedValue;
	}
}
