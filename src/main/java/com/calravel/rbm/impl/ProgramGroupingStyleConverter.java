/*
 * Simple XML converter between element text and Program.ProgramGroupingStyle, recognising five
 * fixed names in any letter case.
 */
package com.calravel.rbm.impl;

import com.calravel.rbm.data.Program;

import org.simpleframework.xml.convert.Converter;
import org.simpleframework.xml.stream.InputNode;
import org.simpleframework.xml.stream.OutputNode;

public class ProgramGroupingStyleConverter implements Converter<Program.ProgramGroupingStyle> {

    @Override
    public Program.ProgramGroupingStyle read(InputNode inputNode) {
        String codecString = null;

        // A read failure is printed and then handled like missing text.
        try {
            codecString = inputNode.getValue();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Each name is compared ignoring case, so "Week" and "WEEK" both give WEEK; missing text
        // or text outside the five names falls through to null.
        if (codecString != null) {
            if (codecString.equalsIgnoreCase("separate")) {
                return Program.ProgramGroupingStyle.SEPARATE;
            } else if (codecString.equalsIgnoreCase("day")) {
                return Program.ProgramGroupingStyle.DAY;
            } else if (codecString.equalsIgnoreCase("week")) {
                return Program.ProgramGroupingStyle.WEEK;
            } else if (codecString.equalsIgnoreCase("month")) {
                return Program.ProgramGroupingStyle.MONTH;
            } else if (codecString.equalsIgnoreCase("year")) {
                return Program.ProgramGroupingStyle.YEAR;
            }
        }

        return null;
    }

    @Override
    public void write(OutputNode outputNode, Program.ProgramGroupingStyle groupingStyle) {
        // Upper-cases the style's toString(); read accepts that form because it ignores case.
        outputNode.setValue(groupingStyle.toString().toUpperCase());
    }
}
