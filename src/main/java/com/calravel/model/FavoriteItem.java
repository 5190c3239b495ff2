/*
 * Immutable favorite entry pairing a program with a title and logo URL; create() takes both from
 * the given program.
 */
package com.calravel.model;

import com.calravel.rbm.data.Program;

public class FavoriteItem {
    public final String title;
    public final String thumbUrl;
    public final Program program;

    public FavoriteItem(String title, String thumbUrl, Program program) {
        this.title = title;
        this.thumbUrl = thumbUrl;
        this.program = program;
    }
    public static FavoriteItem create(Program p) {
        return new FavoriteItem(p.getTitle(), p.getProgramLogo(), p);
    }
}
