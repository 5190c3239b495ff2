/*
 * Shows Segment items in a list, one row per segment with an HTML-rendered title and a line giving
 * length and air date. Recycled rows keep their looked-up TextViews in a Holder stored as the
 * row's tag, so findViewById runs once per row view.
 */
package com.calravel.component;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.calravel.R;
import com.calravel.rbm.data.Segment;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.List;

public class SingleSegmentAdapter extends ArrayAdapter<Segment> {

    /**
     * Uses the full month name, an unpadded day and a four-digit year, in the default locale. It
     * is one static instance shared by every adapter.
     */
    public final static DateFormat DATE_FORMAT = new SimpleDateFormat("MMMM d, yyyy");

    private final LayoutInflater inflater;

    public SingleSegmentAdapter(Context context, int textViewResourceId, List<Segment> objects) {
        super(context, textViewResourceId, objects);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is inflated only when no recycled view is offered.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_segment, parent, false);
        }
        Holder holder = Holder.from(convertView);

        Segment segment = getItem(position);
        // A null item clears both texts so a recycled row does not show the previous segment.
        if (segment == null) {
            holder.titleView.setText("");
            holder.descriptionView.setText("");
        } else {
            bindData(holder, segment);
        }

        return convertView;
    }

    static void bindData(Holder holder, Segment segment) {
        holder.titleView.setText(Html.fromHtml(segment.getTitle()));

        String date = DATE_FORMAT.format(segment.getAirDate());

        Integer originalLength = segment.getOriginalLength();
        String desc;
        // originalLength is in seconds. Example: 125 gives min 2 and sec 5, and "%2d" pads each to
        // two characters: " 2 min.  5 sec., " followed by the date. Without a length only the date
        // is shown.
        if (originalLength == null) {
            desc = String.format("%s", date);
        } else {
            int min = originalLength / 60;
            int sec = originalLength % 60;
            desc = String.format("%2d min. %2d sec., %s", min, sec, date);
        }
        holder.descriptionView.setText(desc);
    }

    static class Holder {
        final TextView descriptionView;
        final TextView titleView;

        private Holder(View itemView) {
            titleView = (TextView) itemView.findViewById(R.id.segment_title);
            descriptionView = (TextView) itemView.findViewById(R.id.segment_description);
        }

        /**
         * The first call on a row creates the Holder and stores it as the tag; later calls reuse
         * it. This assumes nothing else sets the row's tag.
         */
        static Holder from(View itemView) {
            final Holder holder;
            if (itemView.getTag() == null) {
                holder = new Holder(itemView);
                itemView.setTag(holder);
            } else {
                holder = (Holder) itemView.getTag();
            }
            return holder;
        }
    }
}
