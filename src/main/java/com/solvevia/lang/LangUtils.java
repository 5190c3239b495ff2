/*
 * Static helpers: null-tolerant equality, comparison and unboxing with zero or false defaults;
 * parsing that gives null or an absent Optional instead of throwing; number text without a
 * trailing ".0"; guards that throw AssertionError, IllegalArgumentException or
 * ApplicationErrorException; emptiness checks for strings, collections, arrays and maps; and null
 * fallbacks, JSON field reads and memoised suppliers.
 */
package com.solvevia.lang;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;

import java.lang.reflect.Array;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.jetbrains.annotations.Contract;
import org.json.JSONObject;

/** Collection of different utils and replacements used like constants and simple functions. */
public final class LangUtils {

    public static final String UTF_8 = "UTF-8";
    public static final String MIMETYPE_TEXT_HTML = "text/html";
    public static final String WHAT_A_TERRIBLE_FAILURE = "What a terrible failure!";
    /**
     * Void has no instances, so null is its only possible value.
     */
    public static final Void VOID = null;
    /**
     * One shared Random instance. java.util.Random is thread-safe, but concurrent callers contend
     * on it.
     */
    public static final Random RNG = new Random();

    /**
     * Two nulls are equal, and a null expected never equals a non-null actual. In every other case
     * expected.equals decides.
     */
    public static boolean equals( @Nullable Object expected, @Nullable Object actual ) {
        if ( expected == null ) {
            return actual == null;
        }
        else {
            return expected.equals( actual );
        }
    }

    /**
     * Null sorts before any value: compare(null, 5) is -1, compare(5, null) is 1, and two nulls
     * give 0.
     */
    public static <T extends Comparable<T>> int compare( @Nullable T lhs, @Nullable T rhs ) {
        if ( lhs == null ) {
            if ( rhs == null ) {
                return 0;
            }
            else {
                return -1;
            }
        }
        else if ( rhs == null ) {
            return 1;
        }
        else {
            return lhs.compareTo( rhs );
        }
    }

    /**
     * These unboxing helpers map null to false, 0, 0L or 0f instead of throwing
     * NullPointerException.
     */
    public static boolean booleanValue( @Nullable Boolean b ) {
        return b != null && b;
    }

    public static int intValue( @Nullable Integer i ) {
        return i != null ? i : 0;
    }

    @Contract( "null -> _" )
    public static long longValue( @Nullable Long i ) {
        return i != null ? i : 0;
    }

    public static float floatValue( @Nullable Float i ) {
        return i != null ? i : 0f;
    }

    public static Integer parseInteger( String intValueStr ) {
        // Unlike the Quietly variants, malformed, out-of-range or null input throws
        // NumberFormatException.
        return Integer.parseInt( intValueStr );
    }

    @Nullable
    public static Long parseLongQuietly( String str ) {
        try {
            // parseLong throws NumberFormatException for null, malformed and out-of-range strings
            // alike, so all three give null.
            return Long.parseLong( str );
        } catch ( NumberFormatException nfe ) {
            return null;
        }
    }

    @Nullable
    public static Integer parseIntegerQuietly( String str ) {
        try {
            return Integer.parseInt( str );
        } catch ( NumberFormatException nfe ) {
            return null;
        }
    }

    public static Optional<Integer> parseHexIntegerQuietly( String str ) {
        try {
            // Reads base 16 with no prefix: "ff" gives 255 and "-1a" gives -26. "0xff" fails, and
            // so does "ffffffff", because it is above Integer.MAX_VALUE. Both give absent.
            return Optional.of( Integer.parseInt( str, 16 ) );
        } catch ( NumberFormatException nfe ) {
            return Optional.absent();
        }
    }

    public static Optional<Long> parseHexLongQuietly( String str ) {
        try {
            return Optional.of( Long.parseLong( str, 16 ) );
        } catch ( NumberFormatException nfe ) {
            return Optional.absent();
        }
    }

    public static String toStringTrimZeros( double d ) {
        // Whole values use %.0f, so 3.0 gives "3" and 1e20 gives all its digits instead of
        // "1.0E20". NaN is not equal to itself, so it goes to Double.toString and gives "NaN".
        if ( d == Math.floor( d ) ) {
            return String.format( "%.0f", d );
        }
        else {
            return Double.toString( d );
        }
    }

    public static String toStringTrimZeros( float d ) {
        // The float is widened for the comparison, but a fractional value is printed with
        // Float.toString, so 0.1f gives "0.1".
        if ( d == Math.floor( d ) ) {
            return String.format( "%.0f", d );
        }
        else {
            return Float.toString( d );
        }
    }

    public static void assertion( boolean assertion, String message ) {
        // Throws whether or not the JVM was started with -ea, unlike the assert statement.
        if ( !assertion ) {
            throw new AssertionError( message );
        }
    }

    public static void require( boolean condition, String message ) {
        if ( !condition ) {
            throw new IllegalArgumentException( message );
        }
    }

    public static ApplicationErrorException error( String message, Throwable throwable ) {
        return new ApplicationErrorException( message, throwable );
    }

    public static ApplicationErrorException error( String message ) {
        return new ApplicationErrorException( message );
    }

    public static ApplicationErrorException wtf( Throwable throwable ) {
        // Puts the fixed message together with a cause. The String overload below uses the
        // caller's message and has no cause.
        return new ApplicationErrorException( WHAT_A_TERRIBLE_FAILURE, throwable );
    }

    public static ApplicationErrorException wtf() {
        return new ApplicationErrorException( WHAT_A_TERRIBLE_FAILURE );
    }

    public static ApplicationErrorException wtf( String message ) {
        return new ApplicationErrorException( message );
    }

    public static <T> T notImplemented() {
        // The generic return type lets a call be written as the return value of any method, such
        // as return notImplemented(). It always throws.
        throw new NotImplementedException();
    }

    public static <T> T notImplemented( String message ) {
        throw new NotImplementedException( message );
    }

    public static class NotImplementedException extends RuntimeException {
        public NotImplementedException( String message ) {
            super( message );
        }

        public NotImplementedException() {
            this( "Not implemented" );
        }
    }

    public static class ApplicationErrorException extends RuntimeException {
        public ApplicationErrorException( String message ) {
            super( message );
        }

        public ApplicationErrorException( String message, Throwable throwable ) {
            super( message, throwable );
        }
    }

    public static final class units {
        public static int KB( int value ) {
            // A shift by 10 multiplies by 1024, so KB(4) is 4096. A shift by 20 multiplies by
            // 1048576, so MB(2) is 2097152. MB(2048) and above overflow int.
            return value << 10;
        }

        public static int MB( int value ) {
            return value << 20;
        }
    }

    public static boolean isEmpty( @Nullable CharSequence str ) {
        return str == null || str.length() == 0;
    }

    public static boolean isNotEmpty( @Nullable CharSequence str ) {
        return !( str == null || str.length() == 0 );
    }

    public static boolean isEmpty( @Nullable Collection<?> objects ) {
        return objects == null || objects.isEmpty();
    }

    public static boolean isNotEmpty( @Nullable Collection<?> objects ) {
        return !isEmpty( objects );
    }

    public static <T> boolean isEmpty( @Nullable T[] objects ) {
        return objects == null || objects.length == 0;
    }

    public static <T> boolean isNotEmpty( @Nullable T[] objects ) {
        return !isEmpty( objects );
    }

    public static <T> boolean isEmpty( @Nullable int[] objects ) {
        return objects == null || objects.length == 0;
    }

    public static <T> boolean isNotEmpty( @Nullable int[] objects ) {
        return !isEmpty( objects );
    }

    private static boolean isEmpty( @Nullable Map<?, ?> map ) {
        return map == null || map.isEmpty();
    }

    public static boolean isNotEmpty( @Nullable Map<?, ?> map ) {
        return !isEmpty( map );
    }

    public static <T> T[] toArray( Class<T> clazz, List<T> collection ) {
        // The array is created with the runtime type clazz so the cast to T[] holds. An element
        // that is not a clazz instance causes ArrayStoreException.
        return collection.toArray( (T[]) Array.newInstance( clazz, collection.size() ) );
    }

    @NonNull
    public static <T> List<T> listOrEmpty( @Nullable List<T> list ) {
        // emptyList() is not a Supplier, so this calls the fallback overload of check. A null list
        // becomes the shared immutable empty list.
        return check( list, Collections.emptyList() );
    }

    @NonNull
    public static <T> T check( @Nullable T t, @NonNull Supplier<T> supplier ) {
        return t == null ? supplier.get() : t;
    }

    public static String optString( JSONObject json, String fieldName, String fallback ) {
        // isNull is true both for a missing key and for JSON null, so neither can give the text
        // "null". Other values come back as optString's string form.
        return json.isNull( fieldName ) ? fallback : json.optString( fieldName, fallback );
    }

    @Nullable
    public static String optString( JSONObject json, String fieldName ) {
        return json.isNull( fieldName ) ? null : json.optString( fieldName, null );
    }

    public static <T> Supplier<T> lazy( Supplier<T> supplier ) {
        // Guava's memoize runs the supplier once, on the first get, and returns that result
        // afterwards, also when called from several threads.
        return Suppliers.memoize( supplier );
    }

    @NonNull
    public static <T> T check( @Nullable T t, @NonNull T fallback ) {
        return t == null ? fallback : t;
    }

}
