/*
 * Holds one metric record that the Simple XML framework reads and writes as a "metric" element.
 * Callers start from a record id and chain the setter methods, each returning this, to fill in
 * action, level, audio and station data. The action type and detail get a custom converter through
 * @Convert. Elements marked required = false may stay null; id and device-unique-id have no such
 * flag.
 */
package com.calravel.rbm.data.metrics;

import com.calravel.commons.serialization.simplexml.ToStringXmlSerializer;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.convert.Convert;

@Root(name = "metric")
public class Data {

    public enum NetworkType {
        Cell,
        WIFI,
        Network
    }

    /**
     * Final and set only by the constructor, so chained calls and copyFrom never change it.
     */
    @Element(name = "record-id")
    public final int id;

    @Element(name = "action-detail")
    @Convert(ToStringXmlSerializer.class)
    public Action.Detail actionDetail;

    @Element(name = "action-type")
    @Convert(ToStringXmlSerializer.class)
    public Action.Type<?> actionType;

    @Element(name = "action-level")
    public int actionLevel;

    /**
     * All three details() overloads fill this field, because it holds text.
     */
    @Element(name = "audio-detail", required = false)
    public String audioDetail;

    @Element(name = "device-unique-id")
    public String deviceId;

    @Element(name = "audio-position", required = false)
    public Integer audioPosition;

    @Element(name = "network-type", required = false)
    public NetworkType networkType;

    @Element(name = "station-id", required = false)
    public Integer stationId;

    @Element(name = "device-type", required = false)
    public String deviceType;

    @Element(name = "os-name", required = false)
    public String osName;

    @Element(name = "os-version", required = false)
    public String osVersion;

    @Element(name = "app-name", required = false)
    public String appName;

    @Element(name = "app-version", required = false)
    public String appVersion;

    public Data(int id) {
        this.id = id;
    }

    /**
     * Sets type and detail together from an Action, so they match the pairing that
     * Action.Type.as() enforces.
     */
    public Data of(Action action) {
        actionType = action.type;
        actionDetail = action.detail;
        return this;
    }

    public Data actionType(Action.Type<?> actionType) {
        this.actionType = actionType;
        return this;
    }

    public Data actionDetails(Action.Detail actionDetail) {
        this.actionDetail = actionDetail;
        return this;
    }

    public Data depth(int actionLevel) {
        this.actionLevel = actionLevel;
        return this;
    }

    public Data details(int details) {
        // For example, 5 is stored as "5".
        this.audioDetail = String.valueOf(details);
        return this;
    }

    /**
     * A null String stays null here, and the element is then absent because it is optional.
     */
    public Data details(String details) {
        this.audioDetail = details;
        return this;
    }

    public Data details(Object details) {
        // A null object becomes the text "null", unlike the String overload.
        this.audioDetail = String.valueOf(details);
        return this;
    }

    public Data audioPosition(long milliseconds) {
        // The division truncates to whole seconds: 90500 ms becomes 90. Values past the int range
        // wrap when cast.
        this.audioPosition = (int) ( milliseconds / 1000);
        return this;
    }

    /**
     * Copies the action fields, station and audio fields. It leaves id, deviceId, networkType and
     * the device, OS and app fields as they are.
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
}
