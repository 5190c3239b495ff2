/*
 * Holds one metric record for XML serialization. The record id is fixed at construction, and the
 * device and app fields are static constants that every record shares. The action fields are
 * filled through chainable setters that each return this. Request.send posts a finished record.
 */
package com.calravel.pra.metrics;

import android.os.Build;

import androidx.annotation.Nullable;

import com.solvevia.android.util.Device;
import com.calravel.utils.ToStringXmlSerializer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

/**
 * Container for the metric data things.
 */
@Root(name = "metric")
public class Data {
    @Element(name = "record-id") public final int id;

    /**
     * These static values are captured once, when the class is initialized, and are the same for
     * every record.
     */
    @Element(name = "device-unique-id") public static final String deviceId = Device.SERIAL;
    @Element(name = "device-type", required = false) public static final String deviceType = Device.name();
    @Element(name = "os-name", required = false) public static final String osName = Device.OS.name();
    @Element(name = "os-version", required = false) public static final String osVersion = Build.VERSION.RELEASE;
    @Element(name = "app-name", required = false) public static final String appName = "wbgo";
    @Element(name = "app-version", required = false) public static final String appVersion = "4.4.4";

    @Element(name = "network-type", required = false) public NetworkType networkType;

    /**
     * Both action fields go through ToStringXmlSerializer, so their string forms are what is
     * written.
     */
    @Element(name = "action-type") @Convert(ToStringXmlSerializer.class) public Metrics.Action.Type<?> actionType;
    @Element(name = "action-detail") @Convert(ToStringXmlSerializer.class) public Metrics.Action.Detail actionDetail;

    @Element(name = "station-id", required = false) public Integer stationId;

    /**
     * A primitive int is always present and stays 0 unless depth is called.
     */
    @Element(name = "action-level") public int actionLevel;
    @Element(name = "audio-detail", required = false) public String audioDetail;
    /**
     * With a null Integer and required = false, the element can be left out of the output.
     */
    @Element(name = "audio-position", required = false) @Nullable public Integer audioPosition;

    public Data(int id) {
        this.id = id;
    }

    /**
     * Sets both action fields from one Action, which is the same as chaining actionType and
     * actionDetails.
     */
    public Data of(Metrics.Action action) {
        actionType = action.type;
        actionDetail = action.detail;
        return this;
    }

    public Data actionType(Metrics.Action.Type<?> t) {
        this.actionType = t;
        return this;
    }

    public Data actionDetails(Metrics.Action.Detail d) {
        this.actionDetail = d;
        return this;
    }

    public Data depth(int depth) {
        this.actionLevel = depth;
        return this;
    }

    /**
     * All three details overloads store text in audioDetail. details(5) stores "5". A literal null
     * resolves to the String overload and stays null, while a null typed as Object is stored as
     * the text "null".
     */
    public Data details(int i) {
        this.audioDetail = String.valueOf(i);
        return this;
    }

    public Data details(String s) {
        this.audioDetail = s;
        return this;
    }

    public Data details(Object o) {
        this.audioDetail = String.valueOf(o);
        return this;
    }

    public Data audioPosition(Integer position) {
        this.audioPosition = position;
        return this;
    }

    /**
     * Copies only the per-action fields. id and networkType are kept from this record, so a new
     * record can reuse another's action data under its own id.
     */
    public Data copyFrom(Data data) {
        actionType = data.actionType;
        actionDetail = data.actionDetail;
        stationId = data.stationId;
        actionLevel = data.actionLevel;
        audioDetail = data.audioDetail;
        audioPosition = data.audioPosition;

        return this;
    }

    public enum NetworkType {
       Cell, WIFI, Network;
    }
}
