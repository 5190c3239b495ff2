/*
 * Binds the inline schedule elements of an XML response for Simple XML; required = false lets a
 * response with no schedule elements still parse.
 */
package com.calravel.rbm.impl;

import com.calravel.rbm.data.Schedule;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ScheduleList extends ListResponse<Schedule> {
    public ScheduleList(@ElementList(inline = true, name = "list", required = false) List<Schedule> list) {
        super(list);
    }

    @ElementList(inline = true, name = "list", required = false)
    public List<Schedule> getList() {
        return list;
    }
}
