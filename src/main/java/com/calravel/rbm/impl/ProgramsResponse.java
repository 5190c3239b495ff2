package com.calravel.rbm.impl;

import com.calravel.rbm.data.Program;

import java.util.ArrayList;
import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

/** The programs of the on-demand catalogue ({@code programs.xml}): a list of {@code <program>}. */
@Root(strict = false)
public class ProgramsResponse {

    /**
     * inline means <program> entries sit directly under the root; when none are present the
     * initial empty list is kept.
     */
    @ElementList(entry = "program", inline = true, required = false)
    private List<Program> programs = new ArrayList<>();

    public List<Program> getPrograms() {
        return programs;
    }
}
