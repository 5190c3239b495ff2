package com.calravel.pra.nowplaying.service.producers.scheduler.parsers.mapper;

import com.annimon.stream.Collectors;
import com.annimon.stream.Optional;
import com.annimon.stream.Stream;
import com.calravel.pra.nowplaying.service.SongInfo;

import java.util.List;
import java.util.Map;

/**
 * Builds one SongInfo per source by looking up every metadata path in it.
 */
public abstract
class SnapshotBaseMapper<T> extends BaseMapper<T> {

  SnapshotBaseMapper(MetadataMap metadataMap) {
    super(metadataMap);
  }

  @Override
  public Stream<SongInfo> apply(T source) {
    return Stream.of(buildSnapshot(source));
  }

  /*
   * Subclasses should write own implementations which returns metadata value for
   * path parameter.
   * @see #buildDataMap(Object)
   */
  protected
  abstract Optional<String> findValue(T source, List<String> path);

  /*
   * "Assemble" data object with metadata paths and metadata field names into
   * a SongInfo (key-value from current data snapshot).
   */
  protected SongInfo buildSnapshot(T source) {
    return createSongInfo(buildDataMap(source));
  }

  private
  Map<String, String> buildDataMap(T source) {
    final String[] paths = metadataMap.paths;
    final int size = paths.length;
    // metadata[i] holds the value found for paths[i], or an empty string, and the whole array goes
    // to each template. With paths [artist.name, trackname], %2$s takes the trackname value.
    final Object[] metadata = new Object[size];

    for (int i = 0; i < size; i++) {
      List<String> path = split(paths[i]);
      metadata[i] = findValue(source, path).orElse("");
    }

    return Stream.of(metadataMap.fields)
      .collect(Collectors.toMap(e -> e.getKey(), e -> String.format(e.getValue(), metadata)));
  }

  protected List<String> split(CharSequence path) {
    return pathSplitter.splitToList(path);
  }

}
