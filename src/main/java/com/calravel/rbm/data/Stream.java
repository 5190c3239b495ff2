/*
 * Holds one audio stream of a station as read by Simple XML: id, bitrate, codec, default flag and
 * url, all optional. Absent object elements stay null, while the default flag stays false.
 */
package com.calravel.rbm.data;

import com.calravel.rbm.impl.CodecConverter;

import java.io.Serializable;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * An audio stream of a {@link Station}: its url, bitrate and codec.
 * 
 */
@Root(strict = false)
public class Stream implements Serializable {

	private static final long serialVersionUID = 2577941928307986321L;
	
	@Element(name = "id", required = false)
	private Integer id;

	@Element(name = "bitrate", required = false)
	private Integer bitrate;

	/**
	 * The codec text is turned into a Codec by CodecConverter during reading.
	 */
	@Element(name = "codec", required = false)
	@Convert(CodecConverter.class)
	private Codec codec;

	/**
	 * A primitive boolean, so an absent element reads as false.
	 */
	@Element(name = "default-stream", required = false)
	private boolean defaultStream;
	
	@Element(name = "url", required = false)
	private String url;
	
	public Integer getId() {
		return id;
	}
	
	public void setId(Integer id) {
		this.id = id;
	}
	
	public Integer getBitrate() {
		return bitrate;
	}
	
	public void setBitrate(Integer bitrate) {
		this.bitrate = bitrate;
	}
	
	public Codec getCodec() {
		return codec;
	}
	
	public void setCodec(Codec codec) {
		this.codec = codec;
	}
	
	public boolean isDefaultStream() {
		return defaultStream;
	}
	
	public void setDefaultStream(boolean defaultStream) {
		this.defaultStream = defaultStream;
	}
	
	public String getUrl() {
		return url;
	}
	
	public void setUrl(String url) {
		this.url = url;
	}

}
