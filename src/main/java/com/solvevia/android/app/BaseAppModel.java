/*
 * A model whose initialize step is annotated to run on a worker thread.
 */
package com.solvevia.android.app;

import androidx.annotation.WorkerThread;

public interface BaseAppModel {
    @WorkerThread
    void initialize();
}
