/*
 * Common base for mappers: it holds the metadata map and a splitter that breaks dotted paths such
 * as a.b.c into segments.
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper;

import com.google.common.base.Splitter;

abstract class BaseMapper<T> implements Mapper<T> {
    final Splitter pathSplitter = Splitter.on('.');
    final MetadataMap metadataMap;

    BaseMapper(MetadataMap metadataMap) {
        this.metadataMap = metadataMap;
    }
}
