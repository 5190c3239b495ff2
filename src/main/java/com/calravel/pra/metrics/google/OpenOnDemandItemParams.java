package com.calravel.pra.metrics.google;

/** An on-demand segment was opened (from the app or Android Auto). */
public final class OpenOnDemandItemParams extends CommonOpenItemParams {
    /**
     * Logged as program, next to the common item fields that the superclass sets.
     */
    @Param("program")
    public final String program;

    public OpenOnDemandItemParams(String stationId, String stationName, String program, String title,
                                  Integer length, String format) {
        super(stationId, stationName, title, length, format);

        this.program = program;
    }
}
