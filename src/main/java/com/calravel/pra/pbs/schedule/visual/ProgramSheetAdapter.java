/*
 * Supplies the concrete cells for BaseProgramSheetAdapter's timeline of listings: a detailed cell,
 * a compact cell and a blank filler. Each cell is forced to the pixel width passed in as length. A
 * full cell shows the title, a description and a row of program logo images loaded through
 * Universal Image Loader. The half-hour size tells the base adapter how many pixels one half hour
 * of time takes.
 */
package com.calravel.pra.pbs.schedule.visual;

import android.content.res.Resources;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solvevia.lang.LangUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.calravel.R;
import com.calravel.pra.pbs.schedule.BaseProgramSheetAdapter;
import com.calravel.pra.pbs.schedule.model.Listing;
import com.calravel.utils.Resizer;

import java.util.List;

public class ProgramSheetAdapter extends BaseProgramSheetAdapter {

    /**
     * Shared by every logo request. Results are cached in memory and on disk, and a missing or
     * failed logo shows the no-image drawable instead.
     */
    private final DisplayImageOptions mDisplayImageOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true)
            .cacheOnDisc(true)
            .showImageForEmptyUri(R.drawable.pbs_no_image_available)
            .showImageOnFail(R.drawable.pbs_no_image_available)
            .build();

    public ProgramSheetAdapter(ViewGroup parent, String startTime, String finishTime, List<Listing> listings) {
        super(parent, startTime, finishTime, listings);
    }

    @Override
    protected int getHalfHourSize() {
        // One half-hour slot is the image width plus a margin on each side, so a size of 100 px
        // with a 4 px margin gives 108 px.
        Resources resources = getContext().getResources();
        return resources.getDimensionPixelSize(R.dimen.pbs_visual_half_hour_size)
            + resources.getDimensionPixelSize(R.dimen.pbs_visual_half_hour_margin) * 2;
    }

    @Override
    protected View getMinimizedView(Listing listing, int length, int position) {
        View view = getLayoutInflater().inflate(R.layout.pbs_visual_program_sheet_item_minimized, getParent(), false);
        // Inflating with the parent as root makes getLayoutParams non-null, so only its width has
        // to be overridden here.
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = length;
        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    protected View getFullView(Listing listing, int length, int position) {
        // The episode description is preferred, and the general description is used when it is
        // null or empty.
        View view = getLayoutInflater().inflate(R.layout.pbs_visual_program_sheet_item, getParent(), false);

        ((TextView) view.findViewById(R.id.visual_title)).setText(listing.title);
        ((TextView) view.findViewById(R.id.visual_description)).setText(TextUtils.isEmpty(listing.episode_description)
                ? listing.description
                : listing.episode_description);

        LinearLayout images = (LinearLayout) view.findViewById(R.id.visual_images);
        // One logo per full half hour, with at least one: 20 min gives 1, 45 gives 1, 60 gives 2
        // and 95 gives 3.
        int count = listing.minutes < 30 ? 1 : listing.minutes/30;

        Resources resources = getContext().getResources();
        int imageWidth = resources.getDimensionPixelSize(R.dimen.pbs_visual_half_hour_size);
        int imageHeight = resources.getDimensionPixelSize(R.dimen.pbs_visual_half_hour_height);

        for (int i = 0; i < count; i++) {
            // Inflated with the images row as root, so each logo has LinearLayout params before
            // addView.
            ImageView image = (ImageView) getLayoutInflater().inflate(R.layout.pbs_visual_image, images, false);
            String programLogo = listing.program != null ? listing.program.getProgramLogo() : null;
            // Without a logo the URL stays null, and the options above turn that into the no-image
            // placeholder instead of a request.
            String url = LangUtils.isNotEmpty(programLogo)
                    ? Resizer.createResizerUri(imageWidth, imageHeight, programLogo)
                    : null;
            ImageLoader.getInstance().displayImage(url, image, mDisplayImageOptions);
            images.addView(image);
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = length;
        view.setLayoutParams(layoutParams);
        return view;
    }

    @Override
    protected View getEmptyView(int length) {
        // Fills a stretch of time that has no listing, using the same width rule as the other
        // cells.
        View view =  getLayoutInflater().inflate(R.layout.pbs_program_sheet_item_empty, getParent(), false);
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.width = length;
        view.setLayoutParams(layoutParams);
        return view;
    }

}
