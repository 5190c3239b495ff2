/*
 * Binds paged Segment items to search rows, each showing a title, a date and program line, and a
 * thumbnail. DiffItemCallback compares items for list updates, and the single listener set through
 * setOnItemClickListener is attached to each bound row with that row's segment.
 */
package com.calravel.pra.search;

import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.R;
import com.calravel.commons.func.Consumer;
import com.calravel.commons.lang.LangUtils;
import com.calravel.rbm.data.Segment;
import com.calravel.rbm.impl.TimeUtils;

class SearchResultAdapter extends PagedListAdapter<Segment, SearchResultAdapter.VH> {

    private Consumer<? super Segment> onItemClickListener;

    protected SearchResultAdapter() {
        super(new DiffItemCallback());
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new VH(parent);
    }

    @Override
    public void onBindViewHolder(@NonNull VH holder, int position) {
        // getItem returns null for an item not yet loaded; such rows are cleared and lose their
        // click listener so a recycled row shows no earlier segment.
        Segment segment = getItem(position);
        if (segment != null) {
            holder.bind(segment);

            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(view -> onItemClickListener.accept(segment));
            }
        } else {
            holder.clean();
            holder.itemView.setOnClickListener(null);
        }
    }

    void setOnItemClickListener(Consumer<? super Segment> listener) {
        onItemClickListener = listener;
    }

    static class DiffItemCallback extends DiffUtil.ItemCallback<Segment> {
        static String TAG = "Pager Diff";

        @Override
        public boolean areItemsTheSame(@NonNull Segment oldItem, @NonNull Segment newItem) {
            oldItem.equals(newItem);
            return false;
        }

        @Override
        public boolean areContentsTheSame(@NonNull Segment oldItem, @NonNull Segment newItem) {
            // Equality of the Segment objects decides whether a row needs rebinding.
            return  oldItem.equals(newItem);
        }
    }

    static class VH extends RecyclerView.ViewHolder {

        private final TextView title;
        private final TextView description;
        private final ImageView thumbnail;


        VH(ViewGroup root) {
            // Inflated without attaching, since RecyclerView adds the row itself.
            super(LayoutInflater.from(root.getContext()).inflate(R.layout.item_search, root, false));

            title = itemView.findViewById(R.id.segment_title);
            description = itemView.findViewById(R.id.segment_description);
            thumbnail = itemView.findViewById(R.id.imageView_searchItem);
        }

        void bind(Segment segment) {
            title.setText(segment.getTitle());
            description.setText(formatDescription(segment));

            String imageUrl = segment.getImageUrl();
            // When the segment's own image URL is empty, the program logo is used instead.
            if(!LangUtils.isNotEmpty(imageUrl)) {
                imageUrl = segment.getProgram().getProgramLogo();
            }
            // Image loading is handed to Universal Image Loader's shared instance.
            ImageLoader.getInstance().displayImage(imageUrl, thumbnail);
        }

        void clean() {
            title.setText("");
            description.setText("");
            thumbnail.setImageBitmap(null);
        }

        private static String formatDescription(Segment segment) {
            // Produces the air date in the search date format, two spaces, then the program title.
            return TimeUtils.getSearchDateFormat().format(segment.getAirDate())  + "  " + segment.getProgram().getTitle();
        }
    }
}
