/*
 * Builds the cells of one row of a visual program schedule for BaseProgramSheetAdapter, which
 * supplies the inflater, parent, context and the width each cell should take. Full cells show the
 * title, the episode description or else the general description, and one resized image per half
 * hour of the program. Minimized and empty cells only get their width set. Every cell is inflated
 * against the parent without attaching, then forced to the given width, so the row lays out by
 * time span.
 */
package com.calravel.pma.feature.pbs.tvss.ui.visual;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.R;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.common.imageloader.Resizer;
import com.calravel.pma.feature.pbs.tvss.ScheduleManager;
import com.calravel.pma.feature.pbs.tvss.data.net.dto.Listing;
import com.calravel.pma.feature.pbs.tvss.ui.BaseProgramSheetAdapter;

import java.util.List;

public class ProgramSheetAdapter extends BaseProgramSheetAdapter {

    /**
     * Shared by every image in every cell and cached in memory and on disk. The same placeholder
     * appears for a null URI and for a failed load.
     */
    private final DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisk(true)
            .showImageForEmptyUri(R.drawable.pbs_no_image_available)
            .showImageOnFail(R.drawable.pbs_no_image_available)
            .build();

    @SuppressWarnings({ "SameParameterValue" })
    public ProgramSheetAdapter(ViewGroup parent,
                               String station,
                               String channelName,
                               List<Listing> programs,
                               int index) {

        super(parent, station, channelName, programs, index);
    }

    @Override
    protected int getHalfHourSize() {
        Resources resources = getContext().getResources();

        int halfHour = resources.getDimensionPixelSize(R.dimen.pbs_visual_half_hour_size);
        int halfHourMargins = resources.getDimensionPixelSize(R.dimen.pbs_visual_half_hour_margin);

        // A half-hour slot spans the image width plus a margin on each side, so a 100 px size with
        // 4 px margins gives 108 px.
        return halfHour + 2 * halfHourMargins;
    }

    @Override
    protected View getMinimizedView(Listing program, int size, int index) {
        // Inflating with the parent but without attaching gives the view layout params of the
        // parent's type, so getLayoutParams below is not null.
        View view = getLayoutInflater().inflate(R.layout.pbs_visual_program_sheet_item_minimized, getParent(), false);

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = size;

        view.setLayoutParams(lp);
        
        return view;
    }

    @Override
    protected View getFullView(Listing program, int size, int index) {
        View view = getLayoutInflater().inflate(R.layout.pbs_visual_program_sheet_item, getParent(), false);

        TextView title = view.findViewById(R.id.visual_title);
        
        title.setText(program.title);
        
        TextView description = view.findViewById(R.id.visual_description);
        
        description.setText(!TextUtils.isEmpty(program.episode_description) ?
            program.episode_description : program.description);

        LinearLayout images = view.findViewById(R.id.visual_images);
        
        // Integer division: 90 minutes gives 3 images and 45 gives 1. Anything under 30, including
        // zero, still gives 1.
        int halfHourLength = program.minutes < 30 ? 1 : program.minutes / 30;
        
        Resources resources = getContext().getResources();
        int imageWidth = resources.getDimensionPixelSize(R.dimen.pbs_visual_half_hour_size);
        int imageHeight = resources.getDimensionPixelSize(R.dimen.pbs_visual_half_hour_height);

        for (int i = 0; i < halfHourLength; i++) {
            ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.pbs_visual_image, images, false);

            // The same image is fetched for each slot, so a long program repeats it side by side.
            String uri = ScheduleManager.getImage(program);

            // With no image URI the loader receives null and shows the placeholder set for empty
            // URIs.
            String resizerUri = LangUtils.isNotEmpty(uri) ? Resizer.createResizerUri(imageWidth, imageHeight, uri) : null;

            ImageLoader.getInstance().displayImage(resizerUri, image, mDisplayImageOptions);
            
            images.addView(image);
        }
       
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = size;

        view.setLayoutParams(lp);

        return view;
    }

    @Override
    protected View getEmptyView(int size) {
        View view = getLayoutInflater().inflate(R.layout.pbs_program_sheet_item_empty, getParent(), false);

        ViewGroup.LayoutParams lp = view.getLayoutParams();
        lp.width = size;

        view.setLayoutParams(lp);

        return view;
    }

}
