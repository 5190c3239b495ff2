/*
 * Resolves a dotted path against an XML element whose tag is the path's first segment. Each later
 * segment descends to the first matching descendant, and the final element's text content is
 * returned; a one-segment path returns the element's own text.
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper;

import android.util.Log;

import com.annimon.stream.Optional;

import java.util.List;
import java.util.ListIterator;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SnapshotXmlMapper extends SnapshotBaseMapper<Element> {
    private static final String TAG = "XmlMapper";

    public SnapshotXmlMapper(MetadataMap metadataMap) {
        super(metadataMap);
    }

    @Override
    protected Optional<String> findValue(Element root, List<String> javascriptPathT) {
        // The first path segment names the element itself
        ListIterator<String> pathIterator = javascriptPathT.listIterator(1);
        Element element = root;

        // Only the first match at any depth is used. item(0) on an empty list gives null, which
        // ends the loop and leads to an empty result.
        while (pathIterator.hasNext() && element != null) {
            NodeList nodeList = element.getElementsByTagName(pathIterator.next());
            element = (Element) nodeList.item(0);
        }

        return Optional.ofNullable(element)
                   .map(Node::getTextContent)
                   .executeIfAbsent(() -> Log.w(TAG, "Can't find element"));
    }

}
