/*
 * Maps an XML document holding a repeated element into one SongInfo per element. The root path
 * from the metadata map locates the element list, the paths are rebased onto that element's
 * parent, and a SnapshotXmlMapper builds each item.
 */
package com.calravel.pra.nowplaying.service.producers.scheduler.parsers.mapper;

import com.solvevia.func.Tuple;
import com.solvevia.lang.LangUtils;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.google.common.base.Joiner;
import com.google.common.base.Splitter;
import com.calravel.pra.nowplaying.service.SongInfo;

import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class ListXmlMapper extends BaseMapper<Document> {

    public ListXmlMapper(final MetadataMap metadataMap) {
        super(metadataMap);
    }

    @Override
    public Stream<SongInfo> apply(Document doc) {
        // orElseThrow fails when the metadata paths yield no root path.
        Optional<String> rootPath = metadataMap.findRootPath();
        Tuple.Tuple2<NodeList, String> tmp = findXmlArray(doc, pathSplitter.splitToList(rootPath.orElseThrow()));

        NodeList array = tmp.get1();
        String begin = removeLastSegement(tmp.get2());

        MetadataMap map = metadataMap.removeRootPath(begin);
        int length = array.getLength();

        SnapshotXmlMapper mapper = new SnapshotXmlMapper(map);
        return Stream.range(0, length)
                .map(array::item)
                .map(Element.class::cast)
                .map(mapper::buildSnapshot);
    }

    /*
     * Find array pattern in path. Path format and exammple:
     * a.b.c.d.e
     */
    static Tuple.Tuple2<NodeList, String> findXmlArray(Document doc, List<String> path) {
        // Descends from the document element, which must match the first segment, taking each next
        // segment while it matches exactly one descendant at any depth. The first segment with
        // zero or several matches, or the last segment, ends the walk. The path needs at least two
        // segments. Example: for list.song under a list root with three song elements, the result
        // is those three nodes and list.song.
        Element current = doc.getDocumentElement();
        if (!current.getTagName().equals(path.get(0))) {
            throw LangUtils.error("path mismatch: expected:" + path.get(0) + ", found:" + current.getTagName());
        }
        NodeList nodes = null;
        boolean recursion = true;
        int nodesLength = 0;

        int i = 1;
        while (recursion) {
            nodes = current.getElementsByTagName(path.get(i));
            nodesLength = nodes.getLength();
            if ((++i) < path.size() && nodesLength == 1) {
                current = (Element) nodes.item(0);
            } else {
                recursion = false;
            }
        }

        boolean pathOk = nodesLength > 0 && isRemainingPathOkay(nodes, path, i);
        if (!pathOk) {
            throw LangUtils.error("Not found array");
        }

        return Tuple.create(nodes, Joiner.on(".").join(path.subList(0, i)));
    }

    /**
     * The remaining segments are checked only inside the first array element.
     */
    static boolean isRemainingPathOkay(NodeList nodes, List<String> path, int i) {
        boolean pathOk = true;
        while (pathOk && i < path.size()) {
            nodes = ((Element)nodes.item(0)).getElementsByTagName(path.get(i));
            pathOk = nodes.getLength() > 0;
            i++;
        }
        return pathOk;
    }

    static String removeLastSegement(String path) {
        List<String> p = Splitter.on('.').splitToList(path);
        return Joiner.on('.')
            .join(p.subList(0, p.size() - 1));
    }

}
