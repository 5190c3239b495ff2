/*
 * Builds the display texts for a bookmark. The segment text falls back from the segment's title to
 * a message about when it becomes available, and the program text falls back from the program
 * title to the segment title, then to an empty string.
 */
package com.calravel.model;

import android.content.Context;

import com.calravel.R;
import com.calravel.rbm.data.Bookmark;
import com.calravel.rbm.impl.TimeUtils;

import java.util.Calendar;

/** Texts of a {@link Bookmark} and the "station streams changed" flag (the current half of model.rbm.impl.StationUtils). */
public final class StationUtils {
	public static boolean isStreamsChanged = false;

	public static String getSegmentName(Bookmark bookmark, Context ctx){
		if(bookmark.getSegment() != null)
			return bookmark.getSegment().getTitle();
		else
			if(bookmark.getSegmentExpectedAt() != null){
				int hours = TimeUtils.getRangeInHours(Calendar.getInstance().getTime(), bookmark.getSegmentExpectedAt());
				if(hours == 1)
					return ctx.getString(R.string.title_available_in_hour);
				// A count of exactly 1 was handled above. A count of 2 or more fills the format,
				// so 5 gives title_available with "5". Zero or less gives the "soon" text.
				if(hours > 0)
					return String.format(ctx.getString(R.string.title_available), String.valueOf(hours));
				else
					return ctx.getString(R.string.title_available_soon);
			}else
				return ctx.getString(R.string.title_not_available);
		
	}
	
	public static String getProgramName(Bookmark bookmark){
		if(bookmark.getProgram() != null)
				return bookmark.getProgram().getTitle();
			else
				if(bookmark.getSegment() != null)
					return bookmark.getSegment().getTitle();
				else
					return "";
	}
}
