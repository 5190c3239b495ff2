/*
 * Holds the parameters of one underwriting event. Each field is logged under the name in its
 * @Param annotation, such as channel_id for stationId. The first constructor takes every value,
 * and the second derives most of them from a visual ad.
 */
package com.calravel.pra.metrics.google;

import com.calravel.rbm.data.extra.ExtrasService;

/** An underwriting (sponsor ad) was shown, clicked or skipped. */
public final class UnderwritingOpParams extends CommonParams {
    @Param("channel_id")
    public final String stationId;

    @Param("channel_name")
    public final String stationName;

    @Param("underwriting_id")
    public final String underwritingId;

    @Param("underwriting_name")
    public final String underwritingName;

    @Param("format")
    public final String format;

    @Param("size")
    public final String size;

    @Param("content_type")
    public final String contentType;

    @Param("placement")
    public final String placement;

    @Param("position")
    public final String position;

    public UnderwritingOpParams(String stationId, String stationName, String underwritingId, String underwritingName,
                                String format, String size, String contentType, String placement, String position) {
        super();

        this.stationId = stationId;
        this.stationName = stationName;
        this.underwritingId = underwritingId;
        this.underwritingName = underwritingName;
        this.format = format;
        this.size = size;
        this.contentType = contentType;
        this.placement = placement;
        this.position = position;
    }

    /** A visual ad, told by the data its underwriting filled in ({@link ExtrasService.VisualAdsExtra#fill}). */
    public UnderwritingOpParams(ExtrasService.VisualAdsExtra ad, String placement, String position) {
        // The station id is turned into text with String.valueOf, and the content type is left
        // null for visual ads.
        this(String.valueOf(ad.stationId), ad.stationName, ad.underwritingId, ad.underwritingName,
                ad.format, ad.size, null, placement, position);
    }
}
