/*
 * Picks which station layouts to show for the current screen, and builds analytics names and
 * thumbnail URLs for a layout. selectForConfiguration groups layouts by sort order and layout
 * type. It then reduces each group to one layout with GetBetterLayoutFunction, using the
 * ScreenSize label and the current orientation. Thumbnail URLs are resolved through the layout's
 * thumbnail overlay and, unless the layout is a news river or fit-width, passed to the Resizer
 * with a justification taken from the text overlay position.
 */
package com.calravel.model;

import android.content.Context;
import android.content.res.Configuration;
import android.util.Pair;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.calravel.App;
import com.calravel.R;
import com.calravel.commons.android.app.Ctx;
import com.calravel.commons.func.Seq;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.common.imageloader.Resizer;
import com.calravel.rbm.data.ElementOverlay;
import com.calravel.rbm.data.StationLayout;

import java.util.Collection;
import java.util.List;

public final class StationLayouts {

    /**
     * Chooses one layout from a group of candidates sharing sort order and type, and falls back to
     * the group's first layout.
     */
    public static class GetBetterLayoutFunction implements Function<Seq<StationLayout>, StationLayout> {
        private final String mScrSize;
        private final int mScrOrientation;
        private final boolean mScrInLandscape;
        private final boolean mScrInPortrait;

        GetBetterLayoutFunction(String scrSize, int scrOrientation) {
            mScrSize = scrSize;
            mScrOrientation = scrOrientation;
            mScrInLandscape = scrOrientation == Configuration.ORIENTATION_LANDSCAPE;
            mScrInPortrait = scrOrientation == Configuration.ORIENTATION_PORTRAIT;
        }

        @Override
        public StationLayout apply(Seq<StationLayout> seq) {
            Collection<StationLayout> layouts = seq.asCollection();
            // An empty group would throw NoSuchElementException here. The first element's type is
            // taken as the type of the whole group.
            StationLayout firstLayout = layouts.iterator().next();

            String type = firstLayout.getLayoutType();
            boolean isHtml = type.equalsIgnoreCase("HTML");
            boolean isPlaylist = type.equalsIgnoreCase("Playlist");

            if (layouts.size() == 1) {
                return firstLayout;
            }

            // HTML layouts are chosen by the section width closest to the screen width, preferring
            // layouts that match the orientation.
            if (isHtml) {
                StationLayout byWidth = findByWidth(layouts);
                return byWidth != null ? byWidth : firstLayout;
            }

            // Playlist layouts with an orientation are matched by orientation. All others are
            // matched on the screen-size label, case-insensitively. The first match in group order
            // wins.
            for (StationLayout item : layouts) {
                if (isPlaylist && item.getOrientation() != null) {
                    if (isMatchOrientation(item)) {
                        return item;
                    }
                } else {
                    if (mScrSize.equalsIgnoreCase(item.getScreenSize())) {
                        return item;
                    }
                }
            }

            return firstLayout;
        }

        public StationLayout findByWidth(Collection<StationLayout> layouts) {
            StationLayout found = null;
            final int screen = Ctx.res().getDisplayMetrics().widthPixels;

            for (StationLayout item : layouts) {
                if (isMatchOrientation(item)) {
                    found = closest(found, item, screen);
                }
            }

            // If no layout matches the orientation, the closest width among all layouts is used
            // instead.
            if (found == null) {
                for (StationLayout item : layouts) {
                    found = closest(found, item, screen);
                }
            }
            return found;
        }

        private StationLayout closest(StationLayout found, StationLayout item, int screen) {
            if (found == null) {
                return item;
            }
            if (item == null) {
                return found;
            }
            // Ties keep the earlier candidate: with a 1080-pixel screen, widths 1000 and 1160 are
            // both 80 away, so the one found first stays.
            int distance = Math.abs(found.getSectionWidth() - screen);
            int distance2 = Math.abs(item.getSectionWidth() - screen);
            return distance > distance2 ? item : found;
        }

        /**
         * Square or undefined screen orientations never match, since only the landscape and
         * portrait flags are ever set.
         */
        public boolean isMatchOrientation(StationLayout i) {
            boolean landMatch = mScrInLandscape && "Landscape".equalsIgnoreCase(i.getOrientation());
            boolean portMatch = mScrInPortrait && "Portrait".equalsIgnoreCase(i.getOrientation());

            return landMatch || portMatch;
        }
    }


    public static List<StationLayout> selectForConfiguration(List<StationLayout> layouts, Context ctx) {
        Function<StationLayout, Pair<Integer,String>> groupingFn = new Function<StationLayout, Pair<Integer, String>>() {
            @Override
            public Pair<Integer,String> apply(StationLayout input) {
                return Pair.create(input.getSortOrder(), input.getLayoutType());
            }
        };

        Function<Seq<StationLayout>, StationLayout> getBetterLayoutFn =
                new GetBetterLayoutFunction(ScreenSize.getAsString(), ctx.getResources().getConfiguration().orientation);

        // Yields one chosen layout per group, in the order the groups come out of groupBy.
        List<StationLayout> list = Seq.from(layouts)
            .groupBy(groupingFn)
            .mapOnValues(getBetterLayoutFn)
            .toList();

        return list;
    }


    public static String getNameForAnalytic(StationLayout layout) {
        String headerTitle = layout.getHeaderTitle();
        if (LangUtils.isNotEmpty(headerTitle)) {
            return headerTitle;
        }
        // Without a header title, the name is built from type and sort order, so a Playlist with
        // order 3 gives "Playlist_3".
        return String.format("%s_%d", layout.getLayoutType(), layout.getSortOrder());
    }

    public static String resolveThumbnailUrl(StationLayout layout, String url) {
        final ElementOverlay overlay = layout.searchThumbnailOverlay();
        final String resolveUrl = overlay.resolve(url);
        // When the resolved URL equals the overlay value itself, an empty text fallback is passed;
        // otherwise the raw overlay value is passed.
        final String fallbackForTextOverlay = Objects.equal(resolveUrl, overlay.value) ? "" : overlay.value;
        final int textHeightPercent = App.ctx().getResources().getInteger(R.integer.textBelowPercentage);

        // News rivers and fit-width styles use the resolved URL as-is. Other layouts get a resized
        // URL built from the style's image size and the text-below percentage from resources.
        if (layout.isNewsRivers()) {
            return resolveUrl;
        } else if (layout.getDisplayStyle().isFitWidth()) {
            return resolveUrl;
        } else {
            return Resizer.getResizedImageUrl(
                    layout.getDisplayStyle().getImageWidth(),
                    layout.getDisplayStyle().getImageHeight(),
                    textHeightPercent,
                    getImageJustify(layout),
                    resolveUrl,
                    fallbackForTextOverlay);
        }
    }

    private static Resizer.ImageJustify getImageJustify(final StationLayout layout) {
        final String textOverlayPosition = layout.getTextOverlayPosition();
        StationLayout.DisplayStyle displayStyle = StationLayout.DisplayStyle.parse(layout.getDisplayStyle().getValue());

        // every aspect ratio uses the same justification
        switch (displayStyle.aspectRatio) {
        default:
            // Text on top justifies the image to the bottom, text at the bottom justifies it to
            // the top, and any other value means none. A null position would throw
            // NullPointerException in this string switch.
            switch (textOverlayPosition) {
            case "top":
                return Resizer.ImageJustify.BOTTOM;
            case "bottom":
                return Resizer.ImageJustify.TOP;
            default:
                return Resizer.ImageJustify.NONE;
            }
        }
    }

}
