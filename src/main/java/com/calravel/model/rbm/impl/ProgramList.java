/*
 * Simple XML root for a response holding inline Program elements; strict = false lets unknown
 * elements be skipped.
 */
package com.calravel.model.rbm.impl;

import com.calravel.model.rbm.data.Program;
import com.calravel.utils.xml.ListResponse;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(strict = false)
public class ProgramList extends ListResponse<Program> {

    /**
     * The parameter annotation matches the getter's so Simple XML can build the object through
     * this constructor.
     */
    public ProgramList(@ElementList(inline = true, name = "list") List<Program> list) {
        super(list);
    }

    @ElementList(inline = true, name = "list")
    public List<Program> getList() {
        return list;
    }

}
