/*
 * Reads the inline "list" elements of a response into a list of programs for ListResponse.
 */
package com.calravel.rbm.impl;

import com.calravel.rbm.data.Program;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ProgramList extends ListResponse<Program> {

    /**
     * The constructor parameter carries the same annotation as the getter, so Simple XML can build
     * the object from the parsed list.
     */
    public ProgramList(@ElementList(name = "list", inline = true) List<Program> list) {
        super(list);
    }

    @ElementList(name = "list", inline = true)
    public List<Program> getList() {
        return list;
    }

}
