package com.calravel.pra.metrics.google;

/** An item of a station layout section (or of a program) was opened. */
public final class OpenSectionItemParams extends CommonOpenItemParams {
    /**
     * Logged as section, next to the common item fields that the superclass sets.
     */
    @Param("section")
    public final String section;

    public OpenSectionItemParams(String stationId, String stationName, String section, String title,
                                 Integer length, String format) {
        super(stationId, stationName, title, length, format);

        this.section = section;
    }
}
