/*
 * Builds one SongInfo from one raw record. Each metadata path is split on dots and resolved by the
 * subclass's findValue, with missing values becoming empty strings. Each field's format string is
 * filled positionally with those values, and the resulting map goes to SongInfoMapper. apply wraps
 * the single result in a stream.
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.calravel.pma.feature.nowplaying.model.SongInfoMapper;
import com.calravel.pma.feature.nowplaying.service.SongInfo;

import java.util.List;
import java.util.Map;

public abstract class SnapshotBaseMapper<T> extends BaseMapper<T> {

    SnapshotBaseMapper(MetadataMap options) {
        super(options);
    }

    @Override
    public Stream<SongInfo> apply(final T raw) {
        return Stream.of(buildSnapshot(raw));
    }

    protected SongInfo buildSnapshot(final T raw) {
        return SongInfoMapper.createSongInfo(buildDataMap(raw));
    }

    protected abstract Optional<String> findValue(T rowSchedule, List<String> pathTokens);

    private Map<String, String> buildDataMap(T raw) {
        String[] pathExpressions = metadataMap.paths;
        int n = pathExpressions.length;
        // Position i holds the value for path i, which is what %(i+1)$s in the field templates
        // refers to.
        Object[] args = new Object[n];

        for (int i = 0; i < n; i++) {
            String javascriptPath = pathExpressions[i];
            List<String> pathTokens = split(javascriptPath);

            // An unresolved path becomes "" so the formatted text never contains "null".
            args[i] = findValue(raw, pathTokens).orElse("");
        }
        // Example: fields {title: "%1$s - %2$s"} with args ["Song", "Band"] give title "Song -
        // Band".
        return Stream.of(metadataMap.fields)
            .collect(Collectors.toMap(Map.Entry::getKey, e -> String.format(e.getValue(), args)));
    }

    protected List<String> split(CharSequence javascriptPath) {
        return pathSplitter.splitToList(javascriptPath);
    }
}
