/*
 * Builds the time-column items for the visual time sheet by overriding getView of
 * BaseTimeSheetAdapter, one inflated label per DateTime.
 */
package com.calravel.pma.feature.pbs.tvss.ui.visual;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calravel.R;
import com.calravel.pma.feature.pbs.tvss.ui.BaseTimeSheetAdapter;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;

import java.util.List;

import org.joda.time.DateTime;

public class TimeSheetAdapter extends BaseTimeSheetAdapter {

    public TimeSheetAdapter(ViewGroup parent, List<Listing> listings) {
        super(parent, listings);
    }

    @Override
    protected View getView(DateTime time) {
        View view = getLayoutInflater().inflate(R.layout.pbs_visual_time_sheet_item, getParent(), false);
        ((TextView) view.findViewById(R.id.time)).setText(time.toString("hh:mma"));
        return view;
    }

}
