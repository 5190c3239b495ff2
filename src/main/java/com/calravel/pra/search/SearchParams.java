/*
 * Immutable set of keywords, source and station group id for a search request; each setter-style
 * method returns a new copy with one value replaced, so keywords(value) keeps source and id and
 * leaves the original unchanged.
 */
package com.calravel.pra.search;

import com.google.common.base.MoreObjects;

/**
 * Collection of parameters required for search request.
 *
 */
class SearchParams {

    private final String keywords;
    private final String source;
    /**
     * Boxed, so it may be null.
     */
    private final Integer stationGroupdId;

    SearchParams(String keywords, String source, Integer stationGroupdId) {
        this.keywords = keywords;
        this.source = source;
        this.stationGroupdId = stationGroupdId;
    }

    String getKeywords() {
        return keywords;
    }

    String getSource() {
        return source;
    }

    Integer getStationGroupdId() {
        return stationGroupdId;
    }

    SearchParams keywords(String value) {
        return new SearchParams(value, source, stationGroupdId);
    }

    SearchParams source(String value) {
        return new SearchParams(keywords, value, stationGroupdId);
    }

    SearchParams stationGroupdId(Integer value) {
        return new SearchParams(keywords, source, value);
    }

    @Override
    public String toString() {
        return MoreObjects.toStringHelper(this)
                .add("keywords", keywords)
                .add("source", source)
                .add("stationGroupdId", stationGroupdId)
                .toString();
    }
}
