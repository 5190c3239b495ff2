package com.calravel.rbm.data;

import org.simpleframework.xml.Root;

/** The program a {@link Schedule} airs, as the schedules name it: its id, title and page. */
@Root(name = "program", strict = false)
public class ProgramSchedule extends Program {
	/**
	 * Inherits all of Program's mapping, including equality by title.
	 */
	private static final long serialVersionUID = 1L;
}
