/*
 * Maps an errors XML element whose inline error children become a string list. contains does an
 * exact, case-sensitive equals match against that list.
 */
package com.calravel.rbm.data;

import java.util.List;

import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "errors")
public class Errors {

    public static final String LOGIN_TAKEN = "Login has already been taken";

    @ElementList(entry = "error", inline = true)
    public List<String> errors;

    public boolean contains(String message) {
        return errors.contains(message);
    }
}
