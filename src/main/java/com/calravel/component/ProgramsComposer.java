package com.calravel.component;

import com.calravel.rbm.data.Program;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Builds the On Demand list in alphabetical mode: the station's top programs under the station's name, then
 * every program under the letter its title begins with. Also keeps where each letter's section starts.
 */
public class ProgramsComposer {
    private final Map<String, Integer> alphabetIndexer = new HashMap<>();

    /**
     * The result mixes String headers (title, letters, "#") with Program rows. A top program is
     * listed again under its letter. For example, 2 top programs put the first letter section's
     * header at index 3.
     */
    public List<Object> aggregate(List<Program> programs, List<Program> topPrograms, String[] alphabet, String title) {
        final List<Object> result = new ArrayList<>();
        // The indexer describes only the latest call.
        alphabetIndexer.clear();

        if (!topPrograms.isEmpty()) {
            result.add(title);
            result.addAll(topPrograms);
        }

        // letters without programs keep the index of the previous section
        int lvItem = 0;
        for (String letter : alphabet) {
            final List<Program> section = new ArrayList<>();
            for (Program program : programs) {
                // Titles are upper-cased with Locale.US, so alphabet entries must be single
                // upper-case letters to match.
                if (letter.equals(firstLetter(program))) {
                    section.add(program);
                }
            }
            if (!section.isEmpty()) {
                // The header's position is taken before the header is added.
                lvItem = result.size();
                result.add(letter);
                result.addAll(section);
            }
            alphabetIndexer.put(letter, lvItem);
        }

        // titles that begin with no letter of the alphabet (digits, signs) come last
        final List<Program> others = new ArrayList<>();
        for (Program program : programs) {
            // A null or blank title gives an empty first letter and lands here as well, unless
            // alphabet has an empty entry.
            if (!contains(alphabet, firstLetter(program))) {
                others.add(program);
            }
        }
        if (!others.isEmpty()) {
            result.add("#");
            result.addAll(others);
        }
        return result;
    }

    public Map<String, Integer> getAlphabetIndexer() {
        return alphabetIndexer;
    }

    private static String firstLetter(Program program) {
        final String title = program.getTitle();
        // Trimming first means leading spaces do not decide the section.
        return title == null || title.trim().isEmpty()
                ? ""
                : title.trim().substring(0, 1).toUpperCase(Locale.US);
    }

    private static boolean contains(String[] alphabet, String letter) {
        for (String l : alphabet) {
            if (l.equals(letter)) {
                return true;
            }
        }
        return false;
    }
}
