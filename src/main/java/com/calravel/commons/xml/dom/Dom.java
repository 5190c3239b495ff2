/*
 * Parses XML into a W3C DOM Document, either through the static parseDoc calls or through the
 * chain with(), an input choice, and then a parse call. All parsing goes through one factory
 * helper, which turns off external entity and external DTD loading where the parser allows it. The
 * builder stores a supplier rather than a stream, opens it only at parse time and closes it after
 * parsing. The try variants capture failures in an Exceptional, and the XPath variants hand the
 * parsed document and a new XPath to a mapper.
 */
package com.calravel.commons.xml.dom;

import com.annimon.stream.Exceptional;
import com.annimon.stream.function.ThrowableSupplier;
import com.google.common.io.ByteSource;
import com.calravel.commons.func.ThrowableBiFunction;

import java.io.IOException;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Document;
import org.xml.sax.SAXException;

public class Dom {
    public static Document parseDoc(String xml) throws IOException, ParserConfigurationException, SAXException {
        return parseDoc(xml, "UTF-8");
    }

    public static Document parseDoc(String xml, String encoding) throws IOException, ParserConfigurationException, SAXException {
        // The string is encoded with the named charset; an unknown name throws
        // UnsupportedEncodingException, which is an IOException.
        return parseDoc(ByteSource.wrap(xml.getBytes(encoding)).openBufferedStream());
    }

    public static Document parseDoc(InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {
        // The caller's stream is closed once parsing ends, whether it succeeds or fails.
        try (InputStream xml = inputStream) {
            return newDocumentBuilderFactory()
                    .newDocumentBuilder()
                    .parse(xml);
        }
    }

    // Parser factory with external entity resolution turned off where the platform supports it.
    private static DocumentBuilderFactory newDocumentBuilderFactory() {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        trySetFeature(factory, "http://xml.org/sax/features/external-general-entities");
        trySetFeature(factory, "http://xml.org/sax/features/external-parameter-entities");
        trySetFeature(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd");
        return factory;
    }

    private static void trySetFeature(DocumentBuilderFactory factory, String feature) {
        try {
            // Passing false disables the feature. A parser that does not know the name throws, and
            // then that feature is skipped and parsing goes on with the parser's defaults.
            factory.setFeature(feature, false);
        } catch (ParserConfigurationException | RuntimeException ignored) {
            // feature not supported by this parser
        }
    }

    public static class Builder {
        /**
         * Created with each Builder and exposed by with(), so an input must be chosen before any
         * parse method can be reached.
         */
        final InputSelector inputSelector = new InputSelector();
        private ThrowableSupplier<InputStream, IOException> inputSupplier;

        public final class InputSelector {
            private InputSelector() {}

            public Builder input(String xml) {
                return input(xml, "UTF-8");
            }

            public Builder input(String xml, String encode) {
                // The string is encoded again on every supplier call, so repeated parses each read
                // it afresh.
                return input(() -> ByteSource.wrap(xml.getBytes(encode)).openBufferedStream());
            }

            public Builder input(InputStream inputStream) {
                // Returns the same stream every time. The first parse closes it, so a second parse
                // on this builder gets a closed stream.
                return input(() -> inputStream);
            }

            public Builder input(ThrowableSupplier<InputStream, IOException> supplier) {
                inputSupplier = supplier;
                return Builder.this;
            }
        }

        public Document parseDocument() throws ParserConfigurationException, IOException, SAXException {
            // inputSupplier stays null until an input method has run. The stream it returns is
            // closed when parsing ends.
            try (InputStream stream = inputSupplier.get()) {
                return newDocumentBuilderFactory()
                        .newDocumentBuilder()
                        .parse(stream);
            }
        }

        public Exceptional<Document> tryParseDocument() {
            // Parser configuration, IO and SAX errors are captured in the Exceptional instead of
            // being thrown.
            return Exceptional.of(() -> parseDocument());
        }

        public <T> Exceptional<T> tryParseWithXpath(ThrowableBiFunction<Document, XPath, T, XPathException> mapper) {
            // The mapper runs only if parsing succeeded, and an exception it throws is captured in
            // the Exceptional too.
            return tryParseDocument().map(document -> mapper.apply(document, xpath()));
        }

        public <T> T parseWithXpath(ThrowableBiFunction<Document, XPath, T, XPathException> mapper) throws IOException, SAXException, ParserConfigurationException, XPathException {
            return mapper.apply(parseDocument(), xpath());
        }

        private XPath xpath() {
            // Each parse gets a new XPath instance from a new factory.
            return XPathFactory.newInstance().newXPath();
        }
    }

    /**
     * Each call starts a fresh Builder, so input choices are never shared between chains.
     */
    public static Builder.InputSelector with() {
        return new Builder().inputSelector;
    }
}
