package com.calravel.pma.feature.pbs.tvss.data.net.dto;

import com.calravel.rbm.data.Program;

import javax.annotation.Nullable;

/**
 * What the app finds for a listing after loading: its RBM program and the image to show.
 */
public final class AssociatedData {
    /** Marks a listing that was looked up and has no RBM program. */
    public static final Program NO_PROGRAM_FOUND = new Program();

    /**
     * Holds static helpers only.
     */
    private AssociatedData() {
    }

    /** The program found for the listing, {@link #NO_PROGRAM_FOUND}, or null when not looked up yet. */
    @Nullable
    public static Program getProgramFor(Listing listing) {
        return listing.program;
    }

    public static void setFoundProgram(Listing listing, @Nullable Program program) {
        // Null becomes NO_PROGRAM_FOUND, so a finished lookup can be told apart from one not yet
        // done. Compare against that instance.
        listing.program = program != null ? program : NO_PROGRAM_FOUND;
    }

    @Nullable
    public static String getImageOrNull(Listing listing) {
        return listing.image;
    }

    public static void setFoundImage(Listing listing, @Nullable String image) {
        // Unlike the program, a null image is stored as is, so a missing image looks the same as
        // one not yet loaded.
        listing.image = image;
    }
}
