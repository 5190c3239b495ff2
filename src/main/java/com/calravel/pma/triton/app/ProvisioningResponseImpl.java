/*
 * Reads a provisioning XML reply into a ProvisioningResponse by choosing one mountpoint element
 * and reading its fields with relative XPath expressions. The public parse wraps the DOM helper,
 * so any parse exception is printed and becomes a null result, which TritonImpl wraps in an
 * Optional.
 */
package com.calravel.pma.triton.app;

import com.calravel.commons.xml.dom.Dom;
import com.calravel.pma.triton.Triton;

import java.io.InputStream;

import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

public class ProvisioningResponseImpl {

    /**
     * Selects mountpoints whose status code is 200 and whose sse-sideband metadata is enabled.
     * Because the expression is evaluated as NODE, only the first match in document order is used.
     */
    private static final String XPATH_MOUNTPOINT = "/live_stream_config/mountpoints/mountpoint[./status/status-code='200' and ./metadata/sse-sideband/@enabled='true']";

    /**
     * These paths begin with ./ so they resolve against the chosen mountpoint rather than the
     * document root.
     */
    private static final String XPATH_MP_METADATASUFFIX = "./metadata/sse-sideband/@metadataSuffix";
    private static final String XPATH_MP_STREAMSUFFIX = "./metadata/sse-sideband/@streamSuffix";
    private static final String XPATH_MP_SERVER_IP = "./servers/server/ip";
    private static final String XPATH_MP_SERVER_PORT = "./servers/server/ports/port";
    private static final String XPATH_MP_SERVER_TYPE = "./servers/server/ports/port/@type";
    private static final String XPATH_MP_MOUNT = "./mount";

    public static Triton.ProvisioningResponse parse(InputStream inputStream) {
        return Dom.with().input(inputStream)
                .tryParseWithXpath(ProvisioningResponseImpl::parse)
                .ifException(Throwable::printStackTrace)
                .getOrElse(((Triton.ProvisioningResponse) null));

    }


    private static Triton.ProvisioningResponse parse(Document document, XPath xPath) throws XPathExpressionException {
        Triton.ProvisioningResponse pr = new Triton.ProvisioningResponse();
        Object mountpointNode = xPath.evaluate(XPATH_MOUNTPOINT, document, XPathConstants.NODE);
        pr.metadataSuffix = xPath.evaluate(XPATH_MP_METADATASUFFIX, (Node) mountpointNode);
        pr.streamSuffix = xPath.evaluate(XPATH_MP_STREAMSUFFIX, (Node) mountpointNode);
        pr.serverIp = xPath.evaluate(XPATH_MP_SERVER_IP, (Node) mountpointNode);
        // Evaluated as strings, so with several server or port elements only the first in document
        // order is taken, and a missing node yields an empty string.
        pr.serverPort = xPath.evaluate(XPATH_MP_SERVER_PORT, (Node) mountpointNode);
        pr.serverProtocol = xPath.evaluate(XPATH_MP_SERVER_TYPE, (Node) mountpointNode);
        pr.mount = xPath.evaluate(XPATH_MP_MOUNT, (Node) mountpointNode);

        return pr;
    }
}
