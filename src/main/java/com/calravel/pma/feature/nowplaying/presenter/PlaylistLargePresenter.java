package com.calravel.pma.feature.nowplaying.presenter;

import android.content.Context;

import androidx.annotation.Nullable;

import com.google.common.base.Joiner;
import com.calravel.R;
import com.calravel.commons.lang.LangUtils;
import com.calravel.pma.common.resource.ResourceReaderForStation;
import com.calravel.pma.feature.nowplaying.model.SongInfoMapper;
import com.calravel.pma.feature.nowplaying.service.SongInfo;
import com.calravel.rbm.data.Station;

import java.util.function.Function;
import java.util.function.IntFunction;
import java.util.stream.Stream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PlaylistLargePresenter {
    /**
     * Group 1 is the key after the %% prefix. For example, "%%artistName - %%trackName" yields the
     * keys artistName and trackName.
     */
    private static final Pattern REGEX_TEMPLATE_VARIABLE = Pattern.compile("%%(\\w+)");

    /**
     * Reads configuration resources for the given {@link Station}.
     */
    private static class ConfigProvider extends ResourceReaderForStation {
        /**
         * Stays null until a station is set, and may be set back to null.
         */
        @Nullable
        private Station station;

        ConfigProvider(Context context) {
            super(context);
        }

        void setStation(Station station) {
            this.station = station;
        }

        @Override
        @Nullable
        protected Integer getStationId() {
            // A null station gives a null id, so resources are read without a station.
            return station == null ? null : station.getId();
        }
    }

    private final ConfigProvider configProvider;

    public PlaylistLargePresenter(Context context) {
        this.configProvider = new ConfigProvider(context);
    }

    /**
     * Gets the {@link SongInfo} mapped to the given lines count using the mapping template defined
     * for the given {@link Station}.
     *
     * @param song Current playing {@link SongInfo}.
     * @param linesCount The number of lines in the playlist text field.
     * @param station The current playing station.
     * @return Lines of the formatted and mapped {@link SongInfo}.
     */
    public String[] applyTemplateMapping(SongInfo song, int linesCount, @Nullable Station station) {
        // This must run before getStringArray, because the array is resolved for whichever station
        // is set at read time.
        configProvider.setStation(station);

        final String[] format =
                configProvider.getStringArray(R.array.nowplaying_metadata_mapping_large_playlist);

        // An empty template is returned as is, so linesCount is not applied and the result has
        // zero lines.
        if (format.length == 0) {
            return format;
        }

        return getLines(song, format, linesCount);
    }

    private String[] getLines(SongInfo song, String[] format, int linesCount) {
        final Map<String, String> songMapping = SongInfoMapper.toMap(song);

        final String[] mappedSong = Stream.of(format)
                .map(m -> formatWithMapping(m, songMapping))
                .toArray(String[]::new);

        return adjustToSize(mappedSong, linesCount);
    }

    /**
     * Apply the mapping to the formatted template string. If all mapped values are empty string
     * then an empty string is returned. Mapping values are define as {@code %%variable_name}.
     *
     * @param formatted String template format to map. The pattern will be replace by his key mapping
     * value.
     * @param mapping Map of values where mapping values are found using the key. Values can be empty
     * string but not {@code null}.
     * @return Formatted string, or an empty string if mapping values are all empty.
     */
    private static String formatWithMapping(String formatted, Map<String, String> mapping) {
        // The template length is only a capacity hint. The list holds one value per token found.
        final List<String> mappingValueList = new ArrayList<>(formatted.length());

        Function<Matcher, String> replacementStrategy = (matcher) -> {
            final String mappedValue = mapping.get(matcher.group(1));

            // Records every replaced value, in order, for the all-empty check below.
            mappingValueList.add(mappedValue);

            return mappedValue;
        };

        final String mappedTemplate =
                replaceToken(REGEX_TEMPLATE_VARIABLE, formatted, replacementStrategy);

        // A line is blanked only when every token resolved to empty; the literal text alone does
        // not keep it. For example, "%%artistName - %%trackName" with both values empty gives ""
        // rather than " - ". A template with no tokens also gives "", because allMatch on an empty
        // stream is true.
        return mappingValueList.stream().allMatch(LangUtils::isEmpty) ? "" : mappedTemplate;
    }

    /**
     * Replace the pattern template by transformed replacement used the given strategy.
     *
     * @param pattern {@link Pattern} used to find the template token to replace.
     * @param template {@link CharSequence} string to apply replacement token.
     * @param replacementStrategy Function wiring how to replace the matching token by another
     * value.
     * @return String where token are replaced using the strategy provided.
     */
    private static String replaceToken(Pattern pattern,
                                       final String template,
                                       Function<Matcher, String> replacementStrategy) {

        final StringBuilder replaceText = new StringBuilder();

        final Matcher templateMatcher = pattern.matcher(template);

        int lastCaptureEnd = 0;

        while (templateMatcher.find()) {
            // Copies the literal text between the previous match and this one.
            replaceText.append(template, lastCaptureEnd, templateMatcher.start());

            replaceText.append(replacementStrategy.apply(templateMatcher));

            lastCaptureEnd = templateMatcher.end();
        }

        // Copies the trailing literal text after the last match, if there is any.
        if (lastCaptureEnd < template.length()) {
            replaceText.append(template, lastCaptureEnd, template.length());
        }

        return replaceText.toString();
    }

    // Merges the overflowing lines into the last one, or pads with empty lines
    private static String[] adjustToSize(String[] src, int expectedSize) {
        if (src.length > expectedSize) {
            // Keeps the first expectedSize-1 lines and joins the rest into the last slot. For
            // example, 4 lines with expectedSize 2 give [l0, "l1\nl2\nl3"]. expectedSize must be
            // at least 1 here, since 0 gives baseIndex -1.
            return mergeLasts(src, expectedSize - 1, Joiner.on("\n")::join);
        } else {
            // Pads with empty strings. For example, 1 line with expectedSize 3 gives [l0, "", ""].
            return extendArray(src, expectedSize, i -> "");
        }
    }

    private static <T> T[] extendArray(T[] src, int newSize, IntFunction<T> generator) {
        final int originalSize = src.length;

        if (originalSize >= newSize) {
            // Returns the same array, not a copy, when no padding is needed.
            return src;
        }

        // copyOf fills the new slots with null, and the loop below overwrites them.
        final T[] copy = Arrays.copyOf(src, newSize);

        for (int i = originalSize; i < newSize; i++) {
            copy[i] = generator.apply(i);
        }

        return copy;
    }

    private static <T> T[] mergeLasts(T[] src, int baseIndex, Function<T[], T> merger) {
        // Keeps elements 0..baseIndex. The last kept slot is then replaced by the merge of
        // src[baseIndex..end].
        final T[] copy = Arrays.copyOfRange(src, 0, baseIndex + 1);

        copy[baseIndex] = merger.apply(Arrays.copyOfRange(src, baseIndex, src.length));
        return copy;
    }
}
