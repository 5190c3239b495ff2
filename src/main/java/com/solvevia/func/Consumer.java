/*
 * Callback that receives one value of type T and returns nothing.
 */
package com.solvevia.func;

public interface Consumer<T> {
    void accept(T reqLocation);
}
