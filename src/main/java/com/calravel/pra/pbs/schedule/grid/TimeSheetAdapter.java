package com.calravel.pra.pbs.schedule.grid;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calravel.R;
import com.calravel.pra.pbs.schedule.BaseTimeSheetAdapter;
import com.calravel.pra.pbs.schedule.model.Listing;

import java.util.List;

import org.joda.time.DateTime;

class TimeSheetAdapter extends BaseTimeSheetAdapter {
    TimeSheetAdapter(ViewGroup parent, List<Listing> listings) {
        super(parent, listings);
    }


    @Override
    protected View getView(DateTime dateTime) {
        final View convertView = getLayoutInflater().inflate(R.layout.pbs_grid_time_sheet_item, getParent(), false);
        ((TextView) convertView.findViewById(R.id.time)).setText(dateTime.toString("hh:mm\na"));
        return convertView;
    }
}
