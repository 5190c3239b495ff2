package com.solvevia.func;

import com.solvevia.lang.ArrayIterator;
import com.annimon.stream.function.BiConsumer;
import com.annimon.stream.function.BiFunction;

import java.util.Iterator;

public abstract class Tuple implements Iterable<Object> {
    private final Object[] mData;

    public static <T1, T2> Tuple2<T1, T2> create(T1 o1, T2 o2) {
        return new Tuple2<>(o1, o2);
    }

    public static <T1, T2, T3> Tuple3<T1, T2, T3> create(T1 o1, T2 o2, T3 o3) {
        return new Tuple3<>(o1, o2, o3);
    }

    Tuple(Object[] data) {
        this.mData = data;
    }

    public final int arity() {
        return this.mData.length;
    }

    protected final Object get(int index) {
        return this.mData[index];
    }

    protected final void set(int index, Object value) {
        this.mData[index] = value;
    }

    @Override
    public Iterator<Object> iterator() {
        return new ArrayIterator<>(this.mData);
    }

    public static final class Tuple2<T1, T2> extends Tuple {
        public final T1 first;
        public final T2 second;

        Tuple2(T1 o1, T2 o2) {
            super(new Object[]{o1, o2});
            this.first = o1;
            this.second = o2;
        }

        public T1 get1() {
            return (T1) this.get(0);
        }

        public T2 get2() {
            return (T2) this.get(1);
        }

        public void run(BiConsumer<T1, T2> function) {
            function.accept(get1(), get2());
        }

        public <R> R call(BiFunction<T1, T2, R> function) {
            return function.apply(get1(), get2());
        }
    }

    public static final class Tuple3<T1, T2, T3> extends Tuple {
        Tuple3(T1 o1, T2 o2, T3 o3) {
            super(new Object[]{o1, o2, o3});
        }

        public T1 get1() {
            return (T1) this.get(0);
        }

        public T2 get2() {
            return (T2) this.get(1);
        }

        public T3 get3() {
            return (T3) this.get(2);
        }
    }
}
