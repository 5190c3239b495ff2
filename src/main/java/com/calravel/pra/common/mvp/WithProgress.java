package com.calravel.pra.common.mvp;

/**
 * A view that shows that its presenter is busy.
 */
public interface WithProgress {

    /**
     * Paired with hideProgress, which ends what this starts.
     */
    void showProgress();

    void hideProgress();
}
