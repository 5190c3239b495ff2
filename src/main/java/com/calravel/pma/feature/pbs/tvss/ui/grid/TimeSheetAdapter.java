/*
 * Renders the labels of the grid's time column. BaseTimeSheetAdapter hands each DateTime to
 * getView, which inflates a label row, unattached, against the parent and shows the time in two
 * lines.
 */
package com.calravel.pma.feature.pbs.tvss.ui.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calravel.R;
import com.calravel.pma.feature.pbs.tvss.ui.BaseTimeSheetAdapter;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;

import java.util.List;

import org.joda.time.DateTime;

class TimeSheetAdapter extends BaseTimeSheetAdapter {
    TimeSheetAdapter(ViewGroup parent, List<Listing> listings) {
        super(parent, listings);
    }


    @Override
    protected View getView(DateTime dateTime) {
        // The pattern "hh:mm\na" is a 12-hour clock with the half-day marker on a second line:
        // 19:05 becomes "07:05", then "PM".
        final View convertView = getLayoutInflater().inflate(R.layout.pbs_grid_time_sheet_item, getParent(), false);
        ((TextView) convertView.findViewById(R.id.time)).setText(dateTime.toString("hh:mm\na"));
        return convertView;
    }
}
