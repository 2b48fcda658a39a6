/*
 * Keeps the user's per-airline on/off choices apart from the shared static list of codes.
 * getAirlines merges the two for display, and include checks one result by looking its airline
 * code up in the choices.
 */
package ir.Branerex.App.flight.object;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * The airline filter of the flight result list. allAirlines holds the airline codes of the last
 * answer, in result order; a code missing from the selection counts as selected.
 */
public class FlightFilterInfo {

    /**
     * Static, so every instance sees the same code list.
     */
    public static LinkedHashSet<String> allAirlines = new LinkedHashSet<String>();

    private final LinkedHashMap<String, Boolean> airlines = new LinkedHashMap<>();

    /**
     * Forgets the choices, so every airline is selected again.
     */
    public void reset() {
        airlines.clear();
    }

    /**
     * Every airline of the last answer with its selection state.
     */
    public LinkedHashMap<String, Boolean> getAirlines() {
        // Builds a fresh map on each call, so editing it changes no choice; use setSelected
        // instead.
        LinkedHashMap<String, Boolean> items = new LinkedHashMap<>();
        for (String code : allAirlines)
            items.put(code, isSelected(code));
        return items;
    }

    public void setSelected(String airlineCode, boolean selected) {
        airlines.put(airlineCode, selected);
    }

    private boolean isSelected(String airlineCode) {
        Boolean selected = airlines.get(airlineCode);
        // Absent means selected: after setSelected("AB", false), only "AB" reads false and every
        // other code reads true.
        return selected == null || selected;
    }

    public boolean include(FlightSearchResult result) {
        return isSelected(result.getAirlineCode());
    }
}
