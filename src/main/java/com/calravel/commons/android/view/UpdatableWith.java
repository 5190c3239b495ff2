package com.calravel.commons.android.view;

/**
 * A View Holder that may be updated with data of specified type.
 *
 * @param <D> type of the data corresponding this view
 */
public interface UpdatableWith<D> {

    /**
     * Shows the given data in this holder's views; may be called again with new data.
     */
    void updateWith(D data);

}
