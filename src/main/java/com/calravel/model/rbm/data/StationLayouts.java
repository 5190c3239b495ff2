/*
 * Picks, for each group of station layouts that share a sort order and layout type, the one
 * variant best suited to the current screen, and offers predicates and an analytics name for
 * layouts. selectForConfiguration groups the list and hands each group to GetBetterLayoutFunction,
 * which is built from the screen size string and the current orientation. HTML groups are matched
 * by section width, Playlist groups by orientation and the rest by screen size, with the group's
 * first member as the fallback.
 */
package com.calravel.model.rbm.data;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Pair;

import androidx.annotation.Nullable;

import com.solvevia.android.app.Ctx;
import com.solvevia.func.Seq;
import com.solvevia.lang.LangUtils;
import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.calravel.model.ScreenSize;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.Contract;

public final class StationLayouts {

    /**
     * Variants of one layout are those with equal sort order and equal layout type, and each group
     * collapses to one layout, so the result has one entry per distinct pair. Screen size and
     * orientation are read once per call, so a rotation needs a new call.
     */
    public static List<StationLayout> selectForConfiguration(List<StationLayout> layouts, Context cxt) {
        return Seq.from(layouts)
                .groupBy(new GroupingFn() {
                    @Override
                    public Pair<Integer, String> apply(StationLayout layout) {
                        return Pair.create(layout.getSortOrder(), layout.getLayoutType());
                    }
                })
                .mapOnValues(new GetBetterLayoutFunction(ScreenSize.getAsString(), cxt.getResources().getConfiguration().orientation))
                .toList();
    }

    public static final Predicate<StationLayout> IS_NEWS_RIVERS = new IsNewsRivers();

    public static class IsNewsRivers implements Predicate<StationLayout> {
        @Override
        public boolean apply(StationLayout lay) {
            return lay.isNewsRivers();
        }
    }

    /**
     * Fixes the type arguments of the grouping function so the key extractor above can be written
     * as a plain anonymous subclass.
     */
    private abstract static class GroupingFn implements Function<StationLayout, Pair<Integer, String>> {
    }

    public static class GetBetterLayoutFunction implements Function<Seq<StationLayout>, StationLayout> {
        private final String mScrSize;
        private final int mScrOrientation;
        /**
         * Both flags are false for an orientation that is neither portrait nor landscape, so no
         * layout then matches by orientation.
         */
        private final boolean mScrInLandscape;
        private final boolean mScrInPortrait;

        /** @apiNote special cases: HTML, Playlist */
        @Override public StationLayout apply(Seq<StationLayout> layouts) {
            // The checks run in this order: a one-member group is returned as is, and an HTML
            // group goes by closest section width. Otherwise the first member wins whose
            // orientation matches (Playlist layouts with an orientation set) or whose screen size
            // equals the device's, ignoring case. When the group comes from
            // selectForConfiguration, the type taken from the first member holds for all members.
            final Collection<StationLayout> layoutList = layouts.asCollection();
            // The first element is read unconditionally, so an empty collection is not accepted.
            final StationLayout first = layoutList.iterator().next();
            final String layoutType = first.getLayoutType();
            boolean isHTMLLayout = layoutType.equalsIgnoreCase("HTML");
            boolean isPlaylistLayout = layoutType.equalsIgnoreCase("Playlist");
            if (layoutList.size() == 1) {
                return first;
            } else if (isHTMLLayout) {
                StationLayout layout = findByWidth(layoutList);
                if (layout != null) return layout;
                return first;
            } else {
                for (StationLayout layout : layoutList) {
                    if (isPlaylistLayout && layout.getOrientation() != null) {
                        if (isMatchOrientation(layout)) return layout;
                    } else {
                        if (mScrSize.equalsIgnoreCase(layout.getScreenSize())) {
                            return layout;
                        }
                    }
                }
            }
            return first;
        }

        /**
         * Among layouts whose orientation matches the screen, picks the one whose section width is
         * nearest the display width in pixels. Only if none matches does it search all layouts, so
         * null comes back only for an empty collection.
         */
        @Nullable public StationLayout findByWidth(Collection<StationLayout> layoutList) {
            int scrWidth = Ctx.res().getDisplayMetrics().widthPixels;
            @Nullable StationLayout closestLayout = null;
            for (StationLayout layout : layoutList) {
                if (layout.getOrientation() != null && isMatchOrientation(layout))
                    closestLayout = closest(closestLayout, layout, scrWidth);
            }
            if (closestLayout == null) { // didn't found in the same orientation. We'll trying to find any.
                for (StationLayout layout : layoutList)
                    closestLayout = closest(closestLayout, layout, scrWidth);
            }
            return closestLayout;
        }

        /**
         * Callers check for a null orientation first, since this dereferences it; the comparison
         * ignores case.
         */
        public boolean isMatchOrientation(StationLayout layout) {
            boolean isLandscape = mScrInLandscape && layout.getOrientation().equalsIgnoreCase("Landscape");
            boolean isPortrait = mScrInPortrait && layout.getOrientation().equalsIgnoreCase("Portrait");
            return isLandscape || isPortrait;
        }

        /**
         * On a tie the earlier layout stays: with a width of 1080, sections of 1000 and 1160 both
         * differ by 80, so lay1 is kept.
         */
        @Contract("null, null, _ -> null")
        private @Nullable StationLayout closest(@Nullable StationLayout lay1, @Nullable StationLayout lay2, int value) {
            if (lay1 == null) return lay2;
            if (lay2 == null) return lay1;
            return Math.abs(lay1.getSectionWidth() - value) > Math.abs(lay2.getSectionWidth() - value) ? lay2 : lay1;
        }

        GetBetterLayoutFunction(String scrSize, int scrOrientation) {
            mScrSize = scrSize; mScrOrientation = scrOrientation;
            mScrInLandscape = mScrOrientation == Configuration.ORIENTATION_LANDSCAPE;
            mScrInPortrait = mScrOrientation == Configuration.ORIENTATION_PORTRAIT;
        }
    }

    public static final Predicate<StationLayout> IS_GRID_SCHEDULE = new IsGridSchedule();

    public static class IsGridSchedule implements Predicate<StationLayout> {
        @Override
        public boolean apply(StationLayout lay) {
            return lay.isGridSchedule();
        }
    }

    /**
     * Without a header title, joins type and sort order with an underscore: type Playlist with
     * sort order 3 gives Playlist_3.
     */
    public static String getNameForAnalytic(StationLayout layout) {
        final String headerTitle = layout.getHeaderTitle();
        if (LangUtils.isNotEmpty(headerTitle))
            return headerTitle;
        return String.format("%s_%d", layout.getLayoutType(), layout.getSortOrder());
    }

}
