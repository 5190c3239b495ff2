/*
 * Builds the row views for one program column of a schedule grid, as overrides of
 * BaseProgramSheetAdapter's hooks. It supplies the pixel height of a half-hour slot, and returns
 * an empty, full or minimized row for the height it is given. Each row is inflated against the
 * parent without being attached, then forced to that height. Full and minimized rows alternate
 * between two background colors chosen by the parity of their index.
 */
package com.calravel.pma.feature.pbs.tvss.ui.grid;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calravel.R;
import com.calravel.pma.feature.pbs.tvss.ui.BaseProgramSheetAdapter;
import com.calravel.pma.feature.pbs.tvss.ui.alarm.ScheduleAlarmView;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;

import java.util.List;

class ProgramSheetAdapter extends BaseProgramSheetAdapter {
    /**
     * Both colors are read once in the constructor. The parity of a row's index picks one of them:
     * index 0 uses the even color, index 1 the odd one.
     */
    private final int mEvenBackgroundColor;
    private final int mOddBackgroundColor;

    public ProgramSheetAdapter(ViewGroup parent, String state, String channelId, List<Listing> listings, int stationId) {
        super(parent, state, channelId, listings, stationId);

        // The parent's Resources are used here because this constructor reads both colors before
        // any row exists.
        final Resources res = parent.getResources();
        mEvenBackgroundColor = res.getColor(R.color.pbs_grid_even_list_item);
        mOddBackgroundColor = res.getColor(R.color.pbs_grid_odd_list_item);
    }

    @Override
    protected int getHalfHourSize() {
        // Resources are read again on every call, so the value follows the current configuration.
        final Resources res = getContext().getResources();
        final int height = res.getDimensionPixelSize(R.dimen.pbs_grid_time_sheet_half_hour_height);
        final int margin = res.getDimensionPixelSize(R.dimen.pbs_grid_time_sheet_half_hour_margin);

        // The margin is counted twice. For example, a height of 48 px and a margin of 4 px give 56
        // px per half hour.
        return height + 2 * margin;
    }

    @Override
    protected View getEmptyView(int height) {
        // Inflating with the parent as root but attachToRoot false makes the parent generate
        // layout params for the view without adding it. That is why getLayoutParams on the next
        // line is not null; adding the view is left to the caller.
        final View convertView = getLayoutInflater().inflate(R.layout.pbs_program_sheet_item_empty, getParent(), false);
        final ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.height = height;
        convertView.setLayoutParams(params);
        return convertView;
    }

    @Override
    protected View getFullView(Listing listing, int height, int index) {
        // The description shows episode_description, and falls back to listing.description when
        // TextUtils.isEmpty reports it null or empty. The alarm view receives the whole listing.
        final View convertView = getLayoutInflater().inflate(R.layout.pbs_grid_program_sheet_item, getParent(), false);
        ((TextView) convertView.findViewById(R.id.item_title)).setText(listing.title);
        ((TextView) convertView.findViewById(R.id.item_description)).setText(TextUtils.isEmpty(listing.episode_description) ? listing.description : listing.episode_description);
        ((ScheduleAlarmView) convertView.findViewById(R.id.item_alarm)).setListing(listing);

        // change the background color based on odd/even position
        final int backgroundColor = (index % 2 == 0) ? mEvenBackgroundColor : mOddBackgroundColor;
        convertView.setBackgroundColor(backgroundColor);

        // The height passed in replaces whatever height the layout file declares, so each row
        // spans the slot size computed for its listing.
        final ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.height = height;
        convertView.setLayoutParams(params);

        return convertView;
    }

    @Override
    protected View getMinimizedView(Listing listing, int height, int index) {
        // A minimized row shows only the title, with no description or alarm view. It keeps the
        // same height and alternating background as a full row.
        final View convertView = getLayoutInflater().inflate(R.layout.pbs_grid_program_sheet_item_minimized, getParent(), false);

        ((TextView) convertView.findViewById(R.id.item_title)).setText(listing.title);

        final ViewGroup.LayoutParams params = convertView.getLayoutParams();
        params.height = height;
        convertView.setLayoutParams(params);

        // change the background color based on odd/even position
        final int backgroundColor = (index % 2 == 0) ? mEvenBackgroundColor : mOddBackgroundColor;
        convertView.setBackgroundColor(backgroundColor);

        return convertView;
    }
}
