/*
 * Simple-xml mapping of a network element. Every child element is optional and the mapping is not
 * strict, so a missing field stays null and unknown elements are skipped.
 */
package com.calravel.rbm.data;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/** The network a {@link Program} comes from. */
@Root(name = "network", strict = false)
public class Network implements Serializable {
	/**
	 * A fixed value; changing it makes previously serialized networks unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * Boxed so that a missing id stays null rather than becoming 0.
	 */
	@Element(name = "id", required = false)
	private Integer id;

	@Element(name = "name", required = false)
	private String name;

	@Element(name = "logo-url", required = false)
	private String logoUrl;

	@Element(name = "url", required = false)
	private String url;

	public void setId(Integer id) { this.id = id; }

	public void setName(String name) { this.name = name; }

	public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }

	public void setUrl(String url) { this.url = url; }
}
