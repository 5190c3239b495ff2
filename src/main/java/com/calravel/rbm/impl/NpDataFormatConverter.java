/*
 * Simple XML converter that maps fixed element strings to NpDataFormat values; it supports reading
 * only.
 */
package com.calravel.rbm.impl;

import com.calravel.rbm.data.NpDataFormat;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class NpDataFormatConverter implements Converter<NpDataFormat> {
    @Override
    public NpDataFormat read(InputNode inputNode) throws Exception {
        final String value = inputNode.getValue();
        // Missing text maps to NONE, as does any string reaching the default branch.
        if (value == null) return NpDataFormat.NONE;
        // Matching is exact and case-sensitive: "jsonLiveMap" gives MAPPING_SNAPSHOT_JSON, but
        // "JSONLiveMap" falls through to NONE.
        switch (value) {
            case "Stream ID3":
                return NpDataFormat.ICY_METADATA;
            case "NPR Composer HTML Widget":
                return NpDataFormat.NPR_COMPOSER_DATA;
            case "xmlLiveMap":
                return NpDataFormat.MAPPING_SNAPSHOT_XML;
            case "xmlLiveMapDaily":
                return NpDataFormat.MAPPING_DAILY_XML;
            case "jsonLiveMap":
                return NpDataFormat.MAPPING_SNAPSHOT_JSON;
            case "jsonLiveMapDaily":
                return NpDataFormat.MAPPING_DAILY_JSON;
            default:
                return NpDataFormat.NONE;
        }
    }

    @Override
    public void write(OutputNode outputNode, NpDataFormat npDataFormat) {
        // Writing is unsupported; serializing this type always throws.
        throw new UnsupportedOperationException();
    }
}
