/*
 * Parameter object for item-open events, adding channel, title, length and format to the
 * connected-interface and session fields it inherits.
 */
package com.calravel.pra.metrics.google;

public class CommonOpenItemParams extends CommonParams {
    @Param("channel_id")
    public final String stationId;

    @Param("channel_name")
    public final String stationName;

    @Param("title")
    public final String title;

    /**
     * An Integer rather than an int, so an unknown length can be null and left out of the event; a
     * non-null value is logged as an int.
     */
    @Param("length")
    public final Integer length;

    @Param("format")
    public final String format;

    CommonOpenItemParams(String stationId, String stationName, String title, Integer length, String format) {
        super();

        this.stationId = stationId;
        this.stationName = stationName;
        this.title = title;
        this.length = length;
        this.format = format;
    }
}
