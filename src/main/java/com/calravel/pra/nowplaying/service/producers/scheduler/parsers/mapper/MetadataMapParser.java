package com.calravel.pra.nowplaying.service.producers.scheduler.parsers.mapper;

import com.solvevia.lang.LangUtils;
import com.google.common.base.CharMatcher;
import com.google.common.base.Strings;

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

    /**
     * Parse JSON string with metadata. Output of the function is mapping of
     * metadata names to string format and paths in document. For
     * example:<code>
     {
       "Name": "${artist.name}",
       "SingerName": "${artist.name}",
       "Title": "${trackname}"
     }
     </code> gives these fields:<br>
     * "Name" -> "%1$s"<br>
     * "SingerName" -> "%1$s"<br>
     * "Title" -> "%2$s"<br>
     * and 2 metadata paths: "artist.name" and "trackname".
     *
     * @param text JSON object with string fields
     * @return string->(key, text) mapping
     */
    public static MetadataMap parse(String text) throws JSONException {
        Tokenizer cc = new SimpleTokenizer();
        JSONObject root = new JSONObject(text);
        int rootSize = root.length();
        List<String> templateArgs = new ArrayList<>(rootSize);
        Map<String, String> metadataMap = new HashMap<>(rootSize);

        // Argument indices follow key iteration order, and a path used by several fields shares
        // one index.
        Iterator<String> keys = root.keys();

        while (keys.hasNext()) {
            String fieldName = keys.next();
            // Fields with a null value get no template.
            if (!root.isNull(fieldName)) {
                String fieldTemplate = evaluateTemplate(root.getString(fieldName), templateArgs, cc);
                metadataMap.put(fieldName, fieldTemplate);
            }
        }
        return new MetadataMap(metadataMap, LangUtils.toArray(String.class, templateArgs));
    }

    /**
     * Parse template strings like a form of format("String ${path} here", arg1)
     * using {@link Tokenizer} object. Found expressions are replaced by
     * positional format arguments; template path arguments are saved in
     * templateArgs.
     *
     * @param template template to translate into Java formatter
     * @param templateArgs mutable list with arguments
     * @param tokenizer template tokenizer
     * @return metadata template like a pattern-string (something like %1$s)
     */
    private static String evaluateTemplate(String template, List<String> templateArgs, Tokenizer tokenizer) {
        // Literal text is copied without escaping, and the result is later used as a String.format
        // pattern. For example, "${a} - ${b}" gives "%1$s - %2$s" and appends a and b to
        // templateArgs.
        StringBuilder sb = new StringBuilder(template.length());

        for (Token token : tokenizer.parse(template)) {
            switch (token.type) {
                case TEMPLATE_EXPRESSION:
                    // getIndexOrAdd is zero-based, while format arguments count from 1.
                    int index = getIndexOrAdd(templateArgs, token.value) + 1;
                    sb.append("%").append(index).append("$s");
                    break;
                case STRING_LITERAL:
                    sb.append(token.value);
                    break;
            }
        }

        return sb.toString();
    }

    private static <T> int getIndexOrAdd(List<T> list, T element) {
        int index = list.indexOf(element);
        if (index == -1) {
            list.add(element);
            return list.size() - 1;
        } else {
            return index;
        }
    }

    public interface Tokenizer {

        /**
         * Parse string with substitutions (e.g.
         * "${somePathToValue}Now playing" to
         * "{templateExpression=somePathToValue}{stringLiteral=Now playing}") into
         * string literals and expressions enclosed in ${}.
         */
        List<Token> parse(String templateText);
    }

    static class SimpleTokenizer implements Tokenizer {

        private static final String TAG = "SimpleTokenizer";
        private final Pattern pattern;

        SimpleTokenizer() {
            // Each match is either literal text followed by ${path}, or trailing text with no
            // expression, so an unclosed ${ stays literal. '.' does not match line breaks, so they
            // end up in no token.
            pattern = Pattern.compile("(?:(.*?)\\$\\{(.*?)\\})|(.+)");
        }

        @Override
        public List<Token> parse(String text) {
            List<Token> parts = new LinkedList<>();
            Matcher matcher = pattern.matcher(text);
            CharMatcher trim = CharMatcher.whitespace();

            // "Now ${a} on ${b}!" yields literal "Now ", expression a, literal " on ", expression
            // b, then literal "!".
            while (matcher.find()) {

                String stringLiteral = matcher.group(1);
                // Group 2 is null when the second alternative matched. A blank path such as ${ }
                // yields no token at all.
                String pathLiteral = trim.trimFrom(Strings.nullToEmpty(matcher.group(2)));
                String noExpressionText = matcher.group(3);

                if (LangUtils.isNotEmpty(stringLiteral)) {
                    parts.add(new Token(Token.Type.STRING_LITERAL, stringLiteral));
                }
                if (LangUtils.isNotEmpty(pathLiteral)) {
                    parts.add(new Token(Token.Type.TEMPLATE_EXPRESSION, pathLiteral));
                }
                if (LangUtils.isNotEmpty(noExpressionText)) {
                    parts.add(new Token(Token.Type.STRING_LITERAL, noExpressionText));
                }
            }
            return parts;
        }
    }

    public static class Token {

        public final Type type;
        public final String value;

        public Token(Type type, String value) {
            this.type = type;
            this.value = value;
        }

        public enum Type {
            STRING_LITERAL,
            TEMPLATE_EXPRESSION
        }
    }
}
