/*
 * Builds a MetadataMap from a JSON object whose string values are templates such as "${a.b.title}
 * - ${a.b.artist}". Each value is split into literal text and ${...} expressions. Each distinct
 * expression path is added once to a shared path list and replaced by a positional specifier
 * pointing at it, so a path used by several fields reuses one index. Keys with null values are
 * skipped entirely.
 */
package com.calravel.pma.feature.nowplaying.service.producers.scheduler.parsers.mapper;

import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;
import com.calravel.commons.lang.LangUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class MetadataMapParser {
    public static MetadataMap parse(String metadataJson) throws JSONException {
        Tokenizer tokenizer = new SimpleTokenizer();
        JSONObject json = new JSONObject(metadataJson);
        int fieldCount = json.length();
        List<String> paths = new ArrayList<>(fieldCount);
        Map<String, String> fields = new HashMap<>(fieldCount);
        Iterator<String> keys = json.keys();

        while (keys.hasNext()) {
            String key = keys.next();
            if (!json.isNull(key)) {
                String v = json.getString(key);
                fields.put(key, evaluateTemplate(v, paths, tokenizer));
            }
        }
        return new MetadataMap(fields, LangUtils.toArray(String.class, paths));
    }

    // Turns "${path}" expressions into positional format specifiers, collecting the paths
    private static String evaluateTemplate(String template, List<String> paths, Tokenizer tokenizer) {
        StringBuilder buff = new StringBuilder(template.length());
        List<Token> tokens = tokenizer.parse(template);

        for (Token token : tokens) {
            switch (token.type) {
                case TEMPLATE_EXPRESSION:
                    // Format indices start at 1. With paths [x.title], "${x.artist}" adds x.artist
                    // at position 1 and emits "%2$s", while a repeated "${x.title}" emits "%1$s".
                    int idx = getIndexOrAdd(paths, token.value) + 1;
                    buff.append("%").append(idx).append("$s");
                    break;
                case STRING_LITERAL:
                    // Literal text goes into the format string unchanged, so String.format in
                    // SnapshotBaseMapper later interprets any % it contains.
                    buff.append(token.value);
                    break;
            }
        }
        return buff.toString();
    }

    /**
     * Linear search that returns the existing position or appends the item and returns the new
     * last index.
     */
    private static <T> int getIndexOrAdd(List<T> list, T t) {
        int index = list.indexOf(t);

        if (index == -1) {
            list.add(t);
            index = list.size() - 1;
        }
        return index;
    }

    static class SimpleTokenizer implements Tokenizer {
        private static final String TAG = "SimpleTokenizer";
        /**
         * The first alternative lazily captures text before "${" and the expression up to the
         * first "}". The second captures any remaining text that has no further expression. "Now:
         * ${a.b} !" gives the literal "Now: ", the expression "a.b", then the tail " !".
         */
        private final Pattern pattern = Pattern.compile("(?:(.*?)\\$\\{(.*?)\\})|(.+)");

        @Override
        public List<Token> parse(String templateString) {
            List<Token> tokens = new LinkedList<>();
            Matcher matcher = pattern.matcher(templateString);
            CharMatcher ws = CharMatcher.whitespace();

            while (matcher.find()) {
                String literal = matcher.group(1);
                // Group 2 is null when the tail alternative matched. Trimming turns "${ a.b }"
                // into "a.b", and an empty "${}" produces no token.
                String expr = ws.trimFrom(Strings.nullToEmpty(matcher.group(2)));
                String tail = matcher.group(3);

                if (LangUtils.isNotEmpty(literal)) {
                    tokens.add(new Token(Token.Type.STRING_LITERAL, literal));
                }
                if (LangUtils.isNotEmpty(expr)) {
                    tokens.add(new Token(Token.Type.TEMPLATE_EXPRESSION, expr));
                }
                if (LangUtils.isNotEmpty(tail)) {
                    tokens.add(new Token(Token.Type.STRING_LITERAL, tail));
                }
            }

            return tokens;
        }

    }

    public static interface Tokenizer {
        List<Token> parse(String templateString);
    }

    /**
     * A value is either literal text or a trimmed path expression, as indicated by type.
     */
    public static class Token {
        public final Type type;
        public final String value;

        public Token(Type type, String data) {
            this.type = type;
            this.value = data;
        }

        public static enum Type {
            STRING_LITERAL,
            TEMPLATE_EXPRESSION
        }
    }
}
