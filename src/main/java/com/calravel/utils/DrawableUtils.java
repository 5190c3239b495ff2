/*
 * Builds StateListDrawables that show one image while pressed and another otherwise, and installs
 * them on views. The pressed look comes either from a second drawable resource or from a
 * ColorFilter applied to the normal drawable. On Lollipop and later the filter is baked into a
 * mutated copy of the drawable. On older releases FilterableStateListDrawable keeps a filter per
 * child index and applies it whenever selectDrawable switches children.
 */
package com.calravel.utils;

import android.graphics.ColorFilter;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.util.StateSet;
import android.view.View;
import android.widget.ImageView;

public class DrawableUtils {
    private final static int THRESHOLD = 10;
    private final static int[] FROM_COLOR = {0xFF, 0xFF, 0xFF};

    /**
     * normalScheme and pressedScheme are drawable resource ids, resolved with the view's own
     * resources.
     */
    public static void setBackground(final View view, final int normalScheme, final int pressedScheme) {
        //noinspection deprecation
        view.setBackground(getStateListDrawable(
                view.getResources().getDrawable(normalScheme),
                view.getResources().getDrawable(pressedScheme))
        );
    }

    public static void setImage(final ImageView imageView, final int normalScheme, final int pressedScheme) {
        imageView.setImageDrawable(getStateListDrawable(
                imageView.getResources().getDrawable(normalScheme),
                imageView.getResources().getDrawable(pressedScheme))
        );
    }

    /**
     * Wraps whatever drawable the ImageView shows at the time of the call, so its image must be
     * set first.
     */
    public static void addPressetState(final ImageView imageView, final ColorFilter colorFilter) {
        imageView.setImageDrawable(getStateListDrawable(imageView.getDrawable(), colorFilter));
    }

    private static StateListDrawable getStateListDrawable(final Drawable normalState, final Drawable pressedState) {
        final StateListDrawable drawable = new StateListDrawable();
        // States are matched in insertion order and WILD_CARD matches every state, so the pressed
        // entry has to be added first or it would never be chosen.
        drawable.addState(new int[]{android.R.attr.state_pressed}, pressedState);
        drawable.addState(StateSet.WILD_CARD, normalState);

        return drawable;
    }

    public static StateListDrawable getStateListDrawable(final Drawable normalState, final ColorFilter pressedState) {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final StateListDrawable drawable = new StateListDrawable();
            //noinspection deprecation
            final Drawable pressedDrawable = normalState.getConstantState().newDrawable().mutate();
            //noinspection deprecation
            pressedDrawable.setColorFilter(pressedState);
            drawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);
            drawable.addState(StateSet.WILD_CARD, normalState);
            return drawable;
        } else {
            final FilterableStateListDrawable drawable = new FilterableStateListDrawable();
            // The filter is tied to the pressed child at index 0; the wildcard child at index 1
            // has none, so selecting it clears the filter.
            drawable.addState(new int[]{android.R.attr.state_pressed}, normalState, pressedState);
            drawable.addState(StateSet.WILD_CARD, normalState);
            return drawable;
        }
    }

    static class FilterableStateListDrawable extends StateListDrawable {
        /**
         * Maps a child index to its filter; an index with no entry yields null, meaning no filter.
         */
        private final SparseArray<ColorFilter> filterMap = new SparseArray<>();

        /**
         * Counts added children, so the next addState knows which index StateListDrawable will
         * give the new child.
         */
        private int childrenCount;
        /**
         * Index of the child whose filter is currently applied, or -1 when no child is shown.
         */
        private int currIdx = -1;

        public void addState(
                final int[] stateSet,
                final Drawable drawable) {
            super.addState(stateSet, drawable);
            childrenCount++;
        }

        public void addState(
                final int[] stateSet,
                final Drawable drawable,
                final ColorFilter cf) {
            // The index is read before adding because addState increments childrenCount; on an
            // empty drawable idx is 0 and the count then becomes 1.
            final int idx = childrenCount;
            addState(stateSet, drawable);
            filterMap.put(idx, cf);
        }

        @Override
        public boolean selectDrawable(final int index) {
            // The filter is set before super.selectDrawable so the newly chosen child is drawn
            // with its own filter.
            if (currIdx != index) {
                setColorFilter(getColorFilterForIdx(index));
            }

            final boolean changed = super.selectDrawable(index);

            if (getCurrent() != null) {
                // If the selection did not change, currIdx keeps its old index and that index's
                // filter is restored, undoing the filter set above for the rejected index.
                currIdx = !changed ? currIdx : index;
                if (!changed) {
                    setColorFilter(getColorFilterForIdx(currIdx));
                }
            } else if (getCurrent() == null) {
                // With no current child, tracking resets to -1 and the filter is cleared.
                currIdx = -1;
                setColorFilter(null);
            }

            return changed;
        }

        private ColorFilter getColorFilterForIdx(final int index) {
            // filterMap can be null only if this runs before the field initializers, as when a
            // superclass constructor calls selectDrawable.
            return filterMap != null ? filterMap.get(index) : null;
        }
    }
}
