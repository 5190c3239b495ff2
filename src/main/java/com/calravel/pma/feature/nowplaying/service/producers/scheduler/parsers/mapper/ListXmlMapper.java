/*
 * Maps an XML document into SongInfo entries. findXmlArray follows the root path from the document
 * element down to the repeated element list. The metadata paths are rebased onto that list's
 * parent, and each element becomes a snapshot through SnapshotXmlMapper. Unlike the JSON mapper, a
 * root path is required: orElseThrow fails when the metadata paths yield none.
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper;

import com.annimon.stream.Stream;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.feature.nowplaying.service.SongInfo;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ListXmlMapper extends BaseMapper<Document> {
    public ListXmlMapper(MetadataMap metadataMap) {
        super(metadataMap);
    }

    @Override
    public Stream<SongInfo> apply(Document rawDoc) {
        String rootPath = metadataMap.findRootPath().orElseThrow();
        Tuple2<NodeList, String> result = findXmlArray(rawDoc, pathSplitter.splitToList(rootPath));
        NodeList arrayNodes = result.get1();
        // The last segment is kept in the rebased paths because SnapshotXmlMapper skips the first
        // segment, which names the list element itself. Example: consumed "rss.channel.item"
        // rebases "rss.channel.item.title" to "item.title".
        rootPath = removeLastSegement(result.get2());
        MetadataMap meta = metadataMap.removeRootPath(rootPath);
        int length = arrayNodes.getLength();
        SnapshotXmlMapper xmlMapper = new SnapshotXmlMapper(meta);

        return Stream.range(0, length)
                .map(arrayNodes::item)
                .map(Element.class::cast)
                .map(xmlMapper::buildSnapshot);
    }

    static Tuple2<NodeList, String> findXmlArray(Document rawDoc, List<String> pathTokens) {
        Element root = rawDoc.getDocumentElement();
        // The first token must equal the document element's tag.
        if (!root.getTagName().equals(pathTokens.get(0))) {
            throw LangUtils.error("path mismatch: expected:" + pathTokens.get(0) + ", found:" + root.getTagName());
        }
        NodeList nodes = null;
        boolean contGo = true;
        int length = 0;
        int depth = 1;

        while (contGo) {
            // getElementsByTagName searches all descendants, not just children. Descent continues
            // only while exactly one element matches and tokens remain; several matches are taken
            // as the repeated list.
            nodes = root.getElementsByTagName(pathTokens.get(depth++));
            length = nodes.getLength();
            // Example: for tokens [rss, channel, item], channel matches once at depth 2 of 3, so
            // it becomes the new root. Then item matches n times, depth becomes 3, and the loop
            // stops.
            if (length == 1 && depth < pathTokens.size()) {
                root = (Element) nodes.item(0);
            } else {
                contGo = false;
            }
        }
        // If descent stopped at a level with several matches, the remaining tokens are checked
        // only under the first match, and the returned path still ends at that repeated level.
        if (length <= 0 || !isRemainingPathOkay(nodes, pathTokens, depth)) {
            throw LangUtils.error("Not found array");
        }
        return Tuple.of(nodes, Joiner.on(".").join(pathTokens.subList(0, depth)));
    }

    /**
     * Confirms that each remaining token has a match below the first node of the previous level.
     * It works on local copies, so the caller's nodes and depth are unchanged.
     */
    static boolean isRemainingPathOkay(NodeList nodes, List<String> pathTokens, int depth) {
        boolean ok = true;
        while (ok && depth < pathTokens.size()) {
            nodes = ((Element) nodes.item(0)).getElementsByTagName(pathTokens.get(depth));
            ok = nodes.getLength() > 0;
            ++depth;
        }

        return ok;
    }

    /**
     * Drops the final dotted segment: "a.b.c" becomes "a.b", and a single segment "a" becomes "".
     */
    static String removeLastSegement(String rootPath) {
        Splitter splitter = Splitter.on('.');
        List<String> tokens = splitter.splitToList(rootPath);

        return Joiner.on('.').join(tokens.subList(0, tokens.size() - 1));
    }
}
