/*
 * Gives access to a model whose type extends BaseAppModel.
 */
package com.solvevia.android.app;

public interface AppModelProvider<M extends BaseAppModel> {
    M model();
}
