/*
 * Feeds a RecyclerView grid of favorite thumbnails that ends with one extra "add new" tile.
 * setItems copies the given favorites and appends a shared sentinel item. Because of that
 * sentinel, getItemViewType treats the last position as the add tile and every earlier position as
 * a favorite. Both holder types size their cells from the same Size and forward taps to one
 * listener: a favorite reports its bound item, and the add tile reports a request to add. The list
 * starts empty, so nothing shows until setItems is called.
 */
package com.calravel.adapters.stationlayout;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.R;
import com.calravel.commons.android.util.Ui;
import com.calravel.model.FavoriteItem;
import com.calravel.rbm.data.Station;
import com.calravel.utils.Size;
import com.calravel.utils.UiUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FavoriteGridAdapter extends RecyclerView.Adapter<FavoriteGridAdapter.Holder> {

    private static final int VIEW_TYPE_ITEM = 0;
    private static final int VIEW_TYPE_ADD_NEW = 1;

    /**
     * Shared sentinel appended after the real items. Its fields are null, so it is only ever bound
     * to AddFavoriteHolder, whose update ignores its argument.
     */
    private static final FavoriteItem ITEM_ADD_NEW = new FavoriteItem(null, null, null);

    private final Station mStation;
    private final List<FavoriteItem> mItems;
    private final LayoutInflater mInflater;
    private final Size mSize;
    private final OnFavoriteItemSelectedListener mListener;

    public FavoriteGridAdapter(LayoutInflater inflater, Station station, Size size, OnFavoriteItemSelectedListener listener) {
        this.mInflater = inflater;
        this.mStation = station;
        this.mItems = new ArrayList<>(10);
        this.mSize = size;
        this.mListener = listener;
    }

    /**
     * Replaces the contents rather than merging, then appends the sentinel. An empty collection
     * therefore yields a grid holding only the add tile. No change notification is sent from here.
     */
    public void setItems(Collection<FavoriteItem> items) {
        mItems.clear();
        mItems.addAll(items);
        mItems.add(ITEM_ADD_NEW);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        return viewType == VIEW_TYPE_ITEM ?
                new FavoriteItemHolder(mInflater, parent, mSize, mListener) :
                new AddFavoriteHolder(mInflater, parent, mSize, mListener);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        // At the last position this passes the sentinel, which AddFavoriteHolder.update ignores.
        holder.update(mItems.get(position));
    }

    @Override
    public int getItemViewType(int position) {
        // Chosen by position rather than by comparing against ITEM_ADD_NEW, so it relies on
        // setItems placing the sentinel last. With 3 favorites the count is 4, and only position 3
        // becomes the add tile.
        return position != getItemCount()-1 ? VIEW_TYPE_ITEM : VIEW_TYPE_ADD_NEW;
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    Station getStation() {
        return mStation;
    }

    public abstract static class Holder extends RecyclerView.ViewHolder {
        protected Holder(LayoutInflater inflater, int layoutId, ViewGroup parent) {
            super(inflater.inflate(layoutId, parent, false));
        }

        protected abstract void update(FavoriteItem item);
    }

    private static class FavoriteItemHolder extends Holder implements View.OnClickListener {
        private final ImageView mImageView;
        private final TextView mTextView;
        private final OnFavoriteItemSelectedListener mListener;
        private FavoriteItem mFavoriteItem;

        FavoriteItemHolder(LayoutInflater inflater, ViewGroup parent, Size size, OnFavoriteItemSelectedListener listener) {
            super(inflater, R.layout.thumbnail, parent);
            mListener = listener;

            // If dp2px(5) gives 10 px and size.width is 300, the cell is 320 px wide with a
            // further 10 px margin outside each side. The height is size.height with no margin.
            int margin = UiUtils.dp2px(5);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            lp.height = size.height;
            lp.width = size.width + margin + margin;
            lp.leftMargin = margin;
            lp.rightMargin = margin;
            // Both lookups use framework ids, so R.layout.thumbnail must contain views with
            // android.R.id.background and android.R.id.title.
            mImageView = Ui.findView(itemView, android.R.id.background);
            mTextView = Ui.findView(itemView, android.R.id.title);

            itemView.setOnClickListener(this);
        }

        @Override
        protected void update(FavoriteItem item) {
            // Storing the item lets onClick report whichever favorite is bound now, even after the
            // holder is recycled to another position.
            mFavoriteItem = item;
            ImageLoader.getInstance().displayImage(item.thumbUrl, mImageView);
        }

        @Override
        public void onClick(View v) {
            mListener.onFavoriteItemSelected(mFavoriteItem);
        }
    }

    private static class AddFavoriteHolder extends Holder implements View.OnClickListener {
        private final OnFavoriteItemSelectedListener mListener;

        AddFavoriteHolder(LayoutInflater inflater, ViewGroup parent, Size size, OnFavoriteItemSelectedListener listener) {
            super(inflater, R.layout.thumbnail_add_new, parent);

            // Same sizing as FavoriteItemHolder, so the add tile lines up with the favorite cells.
            int margin = UiUtils.dp2px(5);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) itemView.getLayoutParams();
            lp.height = size.height;
            lp.width = size.width + margin + margin;
            lp.leftMargin = margin;
            lp.rightMargin = margin;

            mListener = listener;
            // Styling runs once at creation, and update does nothing, so the add tile never
            // changes after it is built.
            createView(itemView, size);

            itemView.setOnClickListener(this);
        }

        /**
         * Scales the add tile's glyph and caption from the smaller side of the cell. For a 300 x
         * 250 size, dim is 250, the icon text is about 166.7 px, and since 250 > 200 the caption
         * gets 10 px padding at 14dip. For dim 150 the icon is 100 px and the padding is 3 px
         * (integer division) at 10dip.
         */
        public static View createView(View view, Size size) {
            int dim = Math.min(size.width, size.height);
            view.setBackgroundColor(Color.parseColor("#DCDCDC"));
            TextView icon = Ui.findView(view, android.R.id.icon);
            icon.setTextColor(Color.parseColor("#B4B4B4"));
            icon.setTextSize(TypedValue.COMPLEX_UNIT_PX, dim / 1.5f);
            TextView text = Ui.findView(view, android.R.id.text1);
            text.setTextColor(Color.parseColor("#B4B4B4"));
            if (dim > 200) {
                int pad = dim / 25;
                text.setPadding(pad, pad, pad, pad);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
            } else {
                int pad = dim / 40;
                text.setPadding(pad, pad, pad, pad);
                text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
            }
            return view;
        }

        @Override protected void update(FavoriteItem item) {}

        @Override
        public void onClick(View v) {
            mListener.onAddFavoriteSelected();
        }
    }

    /**
     * Receives both tap outcomes. onFavoriteItemSelected gets the item the tapped holder last
     * bound.
     */
    public interface OnFavoriteItemSelectedListener {
        void onFavoriteItemSelected(FavoriteItem favoriteItem);
        void onAddFavoriteSelected();
    }
}
