/*
 * One lambda type usable as an Annimon, RxJava 2 and RxJava 3 consumer.
 */
package com.calravel.commons.func;

@FunctionalInterface
public interface Consumer<T> extends com.annimon.stream.function.Consumer<T>, io.reactivex.functions.Consumer<T>, io.reactivex.rxjava3.functions.Consumer<T> {
}
