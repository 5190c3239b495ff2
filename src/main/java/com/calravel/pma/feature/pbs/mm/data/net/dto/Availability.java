/*
 * Availability levels with their wire names: SerializedName drives Gson decoding, and toString
 * returns the same name, so a constant used as a request parameter is sent as, for example,
 * "station_members".
 */
package com.calravel.pma.feature.pbs.mm.data.net.dto;

import com.google.gson.annotations.SerializedName;

public enum Availability {
    @SerializedName("unavailable") UNAVAILABLE("unavailable"),
    @SerializedName("public") PUBLIC("public"),
    @SerializedName("all_members") ALL_MEMBERS("all_members"),
    @SerializedName("station_members") STATION_MEMBERS("station_members");

    private final String serializationName;
    Availability(final String serializationName) { this.serializationName = serializationName; }
    @Override
    public String toString() { return serializationName;}
}
