/*
 * SAX handler that builds one LogingData from an authenticated-content element, filling station
 * id, content type and authenticated flag from the text of the matching child elements.
 * startElement resets the text buffer, characters appends to it, and endElement parses it when a
 * known child closes; getLoginData returns the result after parsing.
 */
package com.calravel.utils;

import com.calravel.rbm.data.LogingData;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class LoginDataXmlHandler extends DefaultHandler {

	private Boolean currentElement = false;
	private String currentValue = "";
	
	private LogingData item = null;

	@Override
	public void startElement(String s, String localName, String qName, Attributes attributes) throws SAXException {
		currentElement = true;
		currentValue = "";
		// Element names are compared case-insensitively by local name.
		if (localName.equalsIgnoreCase("authenticated-content")) {
			item = new LogingData();
		}
	}

	@Override
	public void endElement(String s, String localName, String qName) throws SAXException {
		currentElement = false;
		if (localName.equalsIgnoreCase("station-id")) {
			// Integer.parseInt throws NumberFormatException on non-numeric text.
			item.setStationId(Integer.parseInt(currentValue));
		} else if (localName.equalsIgnoreCase("content-type")) {
			item.setContentType(currentValue);
		} else if (localName.equalsIgnoreCase("authenticated")) {
			// Boolean.parseBoolean gives true only for "true", ignoring case; any other text gives
			// false.
			item.setAuthenticated(Boolean.parseBoolean(currentValue));
		}
	}

	@Override
	public void characters(char[] ac, int offset, int length) throws SAXException {
		if (currentElement) {
			// SAX may deliver one element's text in several chunks, so the chunks are
			// concatenated.
			currentValue = currentValue + new String(ac, offset, length);
		}
	}
	
	public LogingData getLoginData() {
		return item;
	}
}
