/*
 * A one-element tuple over Tuple's storage; append passes the held value and the new one to of,
 * giving a Tuple2.
 */
package com.calravel.commons.func;

public final class Tuple1<T1> extends Tuple {

    Tuple1(T1 o1) {
        super(o1);
    }

    @SuppressWarnings("unchecked")
    public T1 get1() {
        return (T1) this.get(0);
    }

    public <T2> Tuple2<T1, T2> append(T2 o2) {
        return of(get1(), o2);
    }
}
