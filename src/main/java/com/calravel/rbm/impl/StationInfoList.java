/*
 * Binds the inline station elements of a station-group response; strict = false skips unmatched
 * elements, and the list is required.
 */
package com.calravel.rbm.impl;

import com.calravel.rbm.data.Station;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class StationInfoList extends ListResponse<Station> {
    public StationInfoList(@ElementList(inline = true, name = "list") List<Station> list) {
        super(list);
    }

    @ElementList(inline = true, name = "list")
    public List<Station> getList() {
        return list;
    }
}
