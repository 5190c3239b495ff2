/*
 * Shows programs as clickable image tiles in a RecyclerView and narrows them with a search filter.
 * setItems replaces both the displayed list and the filter, and each search runs over the filter's
 * own snapshot of the full list. The filter's results then replace the displayed list and redraw
 * the grid. Each bind sizes the tile from the supplier's flag, read anew every time, and loads the
 * program logo through a resizing URI matched to the tile size.
 */
package com.calravel.adapters;

import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.annimon.stream.function.Supplier;
import com.calravel.R;
import com.calravel.fragments.OnDemandFragment;
import com.calravel.pma.common.imageloader.Resizer;
import com.calravel.rbm.data.Program;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * The On Demand screen's grid: a tile per program with its logo and title, filtered by the search box.
 * PBS on-demand stations get wide tiles, the others square ones.
 */
public class OnDemandGridAdapter extends RecyclerView.Adapter<OnDemandGridAdapter.ProgramHolder> implements Filterable {
    /**
     * These options are shared by every tile, and a null logo URI or a failed load shows the
     * no_image drawable.
     */
    private static final DisplayImageOptions IMAGE_OPTIONS = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.no_image)
            .showImageOnFail(R.drawable.no_image)
            .build();

    /**
     * The flag is read on every bind, so a change shows on the next redraw.
     */
    private final Supplier<Boolean> isPbs;
    private final OnDemandFragment.OnProgramSelectListener listener;
    /**
     * Holds the programs on screen: either the full list or the last filter result.
     */
    private List<Program> shown = new ArrayList<>();
    /**
     * The filter starts over an empty list, so filtering before setItems yields nothing.
     */
    private Filter filter = newFilter(new ArrayList<>());

    public OnDemandGridAdapter(Supplier<Boolean> isPbs, OnDemandFragment.OnProgramSelectListener listener) {
        this.isPbs = isPbs;
        this.listener = listener;
    }

    public void setItems(List<Program> programs) {
        // Separate copies keep later changes to the caller's list out of both the grid and the
        // filter.
        shown = new ArrayList<>(programs);
        filter = newFilter(new ArrayList<>(programs));
        notifyDataSetChanged();
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    @Override
    public int getItemCount() {
        return shown.size();
    }

    @NonNull
    @Override
    public ProgramHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.thumbnail, parent, false);
        return new ProgramHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ProgramHolder holder, int position) {
        final Program program = shown.get(position);
        final Resources res = holder.itemView.getResources();
        // A null from the supplier counts as false.
        final boolean pbs = Boolean.TRUE.equals(isPbs.get());
        final int width = (int) (pbs ? res.getDimension(R.dimen.ondemand_pbs_box_width) : res.getDimension(R.dimen.ondemand_box_size));
        // Wide tiles use a 16:9 ratio with integer division, so a 320 px width gives a 180 px
        // height; other tiles are square.
        final int height = pbs ? width * 9 / 16 : width;
        final int padding = pbs ? (int) res.getDimension(R.dimen.ondemand_pbs_padding) : 0;

        final ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
        lp.width = width;
        lp.height = height;
        holder.itemView.setLayoutParams(lp);
        holder.itemView.setPadding(padding, padding, padding, padding);

        holder.title.setText(program.getTitle());
        final String logo = program.getProgramLogo();
        // The logo is resized to the tile's pixel size, and a null logo passes a null URI so the
        // empty-URI image shows.
        ImageLoader.getInstance().displayImage(
                logo == null ? null : Resizer.createResizerUri(width, height, logo), holder.image, IMAGE_OPTIONS);
        // Each bind sets a fresh listener for the program bound now, replacing the one left from a
        // recycled view's earlier use.
        holder.itemView.setOnClickListener(v -> listener.onProgramSelect(program));
    }

    private Filter newFilter(List<Object> all) {
        return new ProgramFilter(all) {
            @Override
            @SuppressWarnings("unchecked")
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A new list is built instead of clearing shown, casting each result back to
                // Program before the grid redraws in full.
                shown = new ArrayList<>();
                for (Object item : (List<Object>) results.values) {
                    shown.add((Program) item);
                }
                notifyDataSetChanged();
            }
        };
    }

    static class ProgramHolder extends RecyclerView.ViewHolder {
        final ImageView image;
        final TextView title;

        ProgramHolder(View itemView) {
            super(itemView);
            // The views are looked up once per holder, so binding does no view searches.
            image = itemView.findViewById(android.R.id.background);
            title = itemView.findViewById(android.R.id.title);
        }
    }
}
