/*
 * Holds a value with its type and a packed view type, plus an optional untyped extra.
 */
package com.calravel.adapters.stationlayout;

/**
 * <p>List item with a view type packed from its type and sub type
 *
 */
public class ListItem<T> {
    public final int type;
    public final int viewType;
    public final T value;

    private Object mExtra;

    public ListItem(int type, T value) {
        this(type, 0, value);
    }

    public ListItem(int type, int subType, T value) {
        this.type = type;
        this.value = value;
        this.viewType = pack(type, subType);
    }

    public <T> T getExtra() {
        return (T)mExtra;
    }

    public void setExtra(Object extra) {
        mExtra = extra;
    }

    /**
     * The type must stay below 256 to round-trip. Type 3 with sub type 2 packs to 3 | 512 = 515,
     * and unpack(515) returns 3.
     */
    public static int pack(int type, int subType) {
        return type | (subType << 8);
    }

    public static int unpack(int viewType) {
        return viewType & 0x00FF;
    }
}
