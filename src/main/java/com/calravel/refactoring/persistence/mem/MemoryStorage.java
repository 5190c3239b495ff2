package com.calravel.refactoring.persistence.mem;

import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Predicate;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Objects kept in memory for the time the app runs: a list that is read, replaced, filtered and added to
 * from any thread.
 */
public class MemoryStorage<T> {

    /** Shared in-memory stores. */
    public static final class Daos {
        /** When a program was last viewed, by program id (On Demand "recent" sort). */
        public static final Map<Integer, Date> programViewDate = new ConcurrentHashMap<>();
    }

    /**
     * delete and update replace this list instead of changing it. getAsList and stream hand out
     * copies, so a caller's list never changes under it.
     */
    private List<T> items = new ArrayList<>();

    public synchronized List<T> getAsList() {
        return new ArrayList<>(items);
    }

    public synchronized void setAsList(List<T> list) {
        items = new ArrayList<>(list);
    }

    public synchronized void insert(T item) {
        items.add(item);
    }

    public synchronized void delete(Predicate<? super T> predicate) {
        items = Stream.of(items).filterNot(predicate).toList();
    }

    /**
     * The function gets a stream of the current items. Its result becomes the new list, under the
     * same lock.
     */
    public synchronized void update(Function<Stream<T>, Stream<T>> change) {
        items = new ArrayList<>(change.apply(Stream.of(items)).toList());
    }

    /**
     * Not synchronized itself, since it streams a copy taken under the lock. Later changes don't
     * show in a stream already returned.
     */
    public Stream<T> stream() {
        return Stream.of(getAsList());
    }
}
