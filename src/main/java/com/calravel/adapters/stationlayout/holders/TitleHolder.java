/*
 * Header row that shows the bound station layout's header title in the title TextView of
 * item_live_header.
 */
package com.calravel.adapters.stationlayout.holders;

import android.view.ViewGroup;
import android.widget.TextView;

import com.calravel.R;
import com.calravel.adapters.stationlayout.HolderContext;
import com.calravel.adapters.stationlayout.ListItem;
import com.calravel.commons.android.util.Ui;
import com.calravel.pma.core.view.Holder;
import com.calravel.rbm.data.StationLayout;

public class TitleHolder extends Holder {

    private final TextView mTextView;

    public TitleHolder(ViewGroup parent, HolderContext holderContext) {
        super(R.layout.item_live_header, parent);
        mTextView = (TextView) Ui.findView(itemView, R.id.title);
    }

    @Override
    public void update(ListItem<StationLayout> item) {
        // Set on every bind so a reused view never keeps another layout's title.
        mTextView.setText(item.value.getHeaderTitle());
    }
}
