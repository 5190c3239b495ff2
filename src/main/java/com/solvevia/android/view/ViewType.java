/*
 * Lets a type value pick itself for a position and supply the adapter's updater.
 */
package com.solvevia.android.view;

import android.widget.ListAdapter;

public interface ViewType<E extends ViewType<E, A>, A extends ListAdapter> {

    E match(A adapter, int position);

    ViewUpdater getViewUpdater(A adapter);

}
