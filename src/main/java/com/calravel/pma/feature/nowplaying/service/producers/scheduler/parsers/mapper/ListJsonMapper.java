/*
 * Maps a JSON array, or an object that encloses one, into SongInfo entries. It finds the array
 * along the metadata root path, rebases the metadata paths onto one element, and builds one
 * snapshot per element with SnapshotJsonMapper. Elements that cannot be read as JSON objects are
 * dropped. parseObjectOrArray prepares the raw input by trying an array first and then an object.
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper;

import com.annimon.stream.Exceptional;
import com.annimon.stream.Stream;
import com.annimon.stream.function.Function;
import com.annimon.stream.function.Supplier;
import com.annimon.stream.function.ThrowableFunction;
import com.annimon.stream.function.ThrowableSupplier;
import com.google.common.base.Joiner;
import com.calravel.commons.func.Tuple;
import com.calravel.commons.func.Tuple2;
import com.calravel.pma.feature.nowplaying.service.SongInfo;

import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ListJsonMapper extends BaseMapper<Object> {
    public ListJsonMapper(MetadataMap metadataMap) {
        super(metadataMap);
    }

    @Override
    public Stream<SongInfo> apply(Object rawList) throws JSONException {
        String rootPath = metadataMap.findRootPath().orElse("");
        Tuple2<JSONArray, String> result = findJsonArray(rawList, pathSplitter.splitToList(rootPath));
        JSONArray array = result.get1();
        // The walk stops at the first array it meets, which can come before the end of the root
        // path, so the path actually consumed replaces it. For example, root "data.items" over a
        // top-level array gives "".
        rootPath  = result.get2();
        int length = array.length();
        // With an empty consumed path, the metadata paths already start at the element and are
        // used unchanged.
        MetadataMap metadata = rootPath.isEmpty()
        ? metadataMap
        : metadataMap.removeRootPath(rootPath);
        SnapshotJsonMapper jsonMapper = new SnapshotJsonMapper(metadata);

        // getJSONObject is wrapped so that an index whose element is not an object yields nothing
        // instead of aborting the whole stream.
        return Stream.range(0, length)
               .custom(flatMap(array::getJSONObject))
               .map(jsonMapper::buildSnapshot)
        ;
    }

    private static <T,R> Function<Stream<T>, Stream<R>> flatMap(ThrowableFunction<T, R, ?> f) {
        return inputStream -> inputStream.flatMap(rawRaw -> tryit(() -> f.apply(rawRaw)));
    }

    // Elements that fail to load are skipped instead of failing the whole stream
    @SuppressWarnings("unchecked")
    private static <T> Stream<T> tryit(ThrowableSupplier<T, ?> fun) {
        // Exceptional captures any thrown exception, and Stream.ofNullable turns a null result
        // into an empty stream as well.
        return Exceptional.of(fun::get)
                          .map(Stream::ofNullable)
                          .getOrElse(Stream::empty);
    }

    /**
     * Follows one key per token until a JSONArray appears or the tokens run out. Each value along
     * the way is cast to JSONObject, and map.get throws JSONException for a missing key. Example:
     * {"a":{"b":[...]}} with tokens [a, b, c] stops at depth 2 and returns the array with "a.b".
     */
    static Tuple2<JSONArray, String> findJsonArray(Object rawList, List<String> pathTokens) throws JSONException {
        int length = pathTokens.size();
        int depth = 0;
        while (!(rawList instanceof JSONArray) && depth < length) {
            JSONObject map = (JSONObject) rawList;
            String key = pathTokens.get(depth++);
            rawList = map.get(key);
        }
        if (!(rawList instanceof JSONArray)) {
            throw new NoSuchElementException("Not found array");
        }
        return Tuple.of((JSONArray) rawList, Joiner.on(".").join(pathTokens.subList(0, depth)));
    }

    public static Exceptional<Object> parseObjectOrArray(String schedule) {
        // Tries the array parse first; if it fails, the object parse runs, and that parse's
        // exception, if any, is what the Exceptional holds.
        return Exceptional.<Object>of(() -> new JSONArray(schedule))
                .recover(error -> new JSONObject(schedule));
    }
}
