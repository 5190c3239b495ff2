/*
 * Resolves a tag path inside a DOM element and returns the text content of the element the path
 * ends on, logging and returning empty when a step finds nothing.
 */
package com.calravel.pra.nowplaying.service.producers.scheduler.parsers.mapper;

import android.util.Log;

import com.annimon.stream.Optional;

import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SnapshotXmlMapper extends SnapshotBaseMapper<Element>{
    private static final String TAG = "XmlMapper";

    public SnapshotXmlMapper(MetadataMap metadataMap) {
        super(metadataMap);
    }

    @Override
    protected Optional<String> findValue(Element element, List<String> xpath) {
        Element cursor = element;
        // The first segment is skipped, so the walk starts from element itself.
        // getElementsByTagName searches all descendants, not only direct children, and item(0)
        // takes the first match in document order, or null if there is none.
        for (String key: xpath.subList(1, xpath.size())) {
            if (cursor != null) {
                NodeList nodes = cursor.getElementsByTagName(key);
                cursor = (Element) nodes.item(0);
            } else {
                break;
            }
        }
        return Optional.ofNullable(cursor)
                .map(Node::getTextContent)
                .executeIfAbsent(() -> Log.w(TAG, "Can't find element"));
    }
}
