/*
 * A three-element tuple over Tuple's storage; each getter casts the value at its position, 0 to 2,
 * to its type parameter without a check.
 */
package com.calravel.commons.func;

public final class Tuple3<T1, T2, T3> extends Tuple {

    Tuple3(T1 o1, T2 o2, T3 o3) {
        super(o1, o2, o3);
    }

    @SuppressWarnings("unchecked")
    public T1 get1() {
        return (T1) this.get(0);
    }

    @SuppressWarnings("unchecked")
    public T2 get2() {
        return (T2) this.get(1);
    }

    @SuppressWarnings("unchecked")
    public T3 get3() {
        return (T3) this.get(2);
    }
}
