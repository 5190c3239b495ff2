/*
 * Checked exception for a failed traversal step. It keeps the path where the step failed and the
 * key or index applied there, and builds its message from both.
 */
package com.solvevia.gson.traversing;

import androidx.annotation.Nullable;

import com.annimon.stream.Optional;

public class TraversingException extends Exception {

    private final String mPath;
    @Nullable
    private final Object mSource;

    TraversingException( Throwable cause, String path, @Nullable Object source ) {
        super( msg( path, source ), cause );
        mPath = path;
        mSource = source;
    }

    public String getPath() {
        return mPath;
    }

    @Nullable
    public Object getSource() {
        return mSource;
    }

    private static String msg( String path, @Nullable Object source ) {
        // Examples: source 2 at $.items gives Applying array operator [2] on "$.items". Source
        // "name" at $ gives No such element "name" at "$". A null source gives Error getting "$".
        return Optional.ofNullable( source )
            .map( TraversingException::msgSource )
            .orElse( "Error getting " ) + "\"" + path + "\"";
    }

    private static String msgSource( Object source ) {
        return source instanceof Integer ?
            "Applying array operator [" + source + "] on " :
            "No such element \"" + source + "\" at ";
    }

}
