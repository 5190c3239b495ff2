package com.calravel.rbm.api;

import com.calravel.rbm.data.Program;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/** The on-demand programs of a station, each with its segments ({@code /v2/stations/{id}/progseg.xml}). */
@Root(strict = false)
public class OnDemandOverview {

    /**
     * The list is inline, so program elements sit directly under the root. With none, the list
     * stays empty rather than null.
     */
    @ElementList(entry = "program", inline = true, required = false)
    private List<Program> programs = new ArrayList<>();

    public List<Program> programs() {
        return programs;
    }
}
