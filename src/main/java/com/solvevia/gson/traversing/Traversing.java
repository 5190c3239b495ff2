/*
 * Walks a tree of parsed values (maps, lists, numbers, strings) by key and index, building a path
 * such as $.items[0].name. Each step casts the current value inside an Exceptional. A failed cast
 * or lookup does not throw. It returns a FakeTraversing that holds a TraversingException and
 * returns itself on every later get. The first error, with its path, therefore reaches the final
 * asNumber, asString, asMap or asList call, so callers can chain steps and check only the
 * resulting Exceptional.
 */
package com.solvevia.gson.traversing;

import androidx.annotation.Nullable;

import com.annimon.stream.Exceptional;

import java.util.List;
import java.util.Map;

public class Traversing {

    private final Object mObject;
    private final String mPath;

    Traversing( Object object, String path ) {
        mObject = object;
        mPath = path;
    }

    public static Traversing of( Object parsedObject ) {
        return new Traversing( parsedObject, "$" );
    }

    /**
     * A key missing from the map gives a Traversing over null. Casting null succeeds, so no error
     * is recorded for that key. A current value that is not a map turns into a FakeTraversing that
     * records the key.
     */
    public Traversing get( String key ) {
        return asMap()
            .map( map -> new Traversing( map.get( key ), mPath + "." + key ) )
            .recover( throwable -> fakeTraversing( throwable, key ) )
            .get();
    }

    public Traversing get( int index ) {
        // An error from asList or from the indexed lookup is turned by recover into a
        // FakeTraversing that records the index.
        return asList()
            .map( list -> new Traversing( list.get( index ), mPath + "[" + index + "]" ) )
            .recover( throwable -> fakeTraversing( throwable, index ) )
            .get();
    }

    public Exceptional<Number> asNumber() {
        // A wrong type's ClassCastException is replaced by a TraversingException for this path. A
        // null value casts without error.
        return Exceptional.of( () -> (Number) mObject )
            .recoverWith( this::error );
    }

    public Exceptional<String> asString() {
        return Exceptional.of( () -> (String) mObject )
            .recoverWith( this::error );
    }

    public Exceptional<Map<String, Object>> asMap() {
        // The cast checks only that the value is a Map. The key and value types are unchecked.
        return Exceptional.of( () -> (Map<String, Object>) mObject )
            .recoverWith( this::error );
    }

    public Exceptional<List<Object>> asList() {
        return Exceptional.of( () -> (List<Object>) mObject )
            .recoverWith( this::error );
    }

    /**
     * With no source, the message reads Error getting "<path>".
     */
    protected <T> Exceptional<T> error( Throwable e ) {
        return Exceptional.of( createError( e, null ) );
    }

    /**
     * index is either a String key or an Integer index. TraversingException picks its message
     * wording from that type.
     */
    private Traversing fakeTraversing( Throwable throwable, Object index ) {
        return new FakeTraversing( createError( throwable, index ) );

    }

    private TraversingException createError( Throwable throwable, @Nullable Object value ) {
        return new TraversingException( unpack( throwable ), mPath, value );
    }

    private static Throwable unpack( Throwable throwable ) {
        // An error from asMap or asList is already a TraversingException for this path. Taking its
        // cause keeps get from wrapping it a second time, so only the key or index is added.
        return throwable instanceof TraversingException ? throwable.getCause() : throwable;
    }

    private static class FakeTraversing extends Traversing {

        private final TraversingException mError;

        FakeTraversing( TraversingException error ) {
            // Object and path are null. They are never read, because every method that uses them
            // is overridden here.
            super( null, null );
            mError = error;
        }

        @Override
        public Exceptional<Number> asNumber() {
            return error();
        }

        @Override
        public Exceptional<String> asString() {
            return error();
        }

        @Override
        public Exceptional<Map<String, Object>> asMap() {
            return error();
        }

        @Override
        public Exceptional<List<Object>> asList() {
            return error();
        }

        private <T> Exceptional<T> error() {
            return Exceptional.of( mError );
        }

        @Override
        public Traversing get( int index ) {
            return this;
        }

        @Override
        public Traversing get( String key ) {
            return this;
        }
    }
}
