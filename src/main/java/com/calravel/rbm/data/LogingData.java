/*
 * Mutable holder for a station id, a content type and an authenticated flag, used through plain
 * accessors. Fields that are never set stay 0, null and false.
 */
package com.calravel.rbm.data;

public class LogingData {
	private int stationId;
	private String contentType;
	private boolean authenticated;

	public void setStationId(int stationId) {
		this.stationId = stationId;
	}
	
	public int getStationId() {
		return this.stationId;
	}

	
	public void setContentType(String contentType) {
		this.contentType = contentType;
		
	}
	
	public String getContentType() {
		return this.contentType;
	}

	
	public void setAuthenticated(boolean authenticated) {
		this.authenticated = authenticated;
		
	}
	
	public boolean getAuthenticated() {
		return this.authenticated;
	}
}
