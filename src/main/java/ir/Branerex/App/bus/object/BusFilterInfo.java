/*
 * Each filter kind keeps an insertion-ordered map from a value to its selected flag, filled
 * lazily. getItems refills an empty map with every value of the matching static set marked true,
 * and changeStatus flips single entries. The company and terminal include methods take an
 * all-selected flag as an argument, so a kind whose isAllSelected is true lets every result
 * through without a lookup. The depart time labels are static as well, so every new instance
 * rewrites them from the given context.
 */
package ir.Branerex.App.bus.object;

import android.content.Context;

import ir.Branerex.App.R;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;

/**
 * Holds the bus list filter: selected companies, source terminals, destination terminals and
 * depart time ranges. The selectable values are the static sets, rebuilt by BusList from each
 * search reply; a kind with all or none selected does not filter.
 */
public class BusFilterInfo {

    public enum EBusFilterSelectionType {
        COMPANY, SOURCE_TERMINAL, DESTINATION_TERMINAL, DEPART_TIME
    }

    /**
     * Filled from outside; insertion order gives the chip order, and a set drops duplicate names.
     */
    public static LinkedHashSet<String> allCompanies = new LinkedHashSet<String>();
    public static LinkedHashSet<String> allSourceTerminals = new LinkedHashSet<String>();
    public static LinkedHashSet<String> allDestinationTerminals = new LinkedHashSet<String>();
    /**
     * Depart time range key (its first hour) to chip label. A key covers six hours, e.g. "6" is
     * 06:00 to 11:59.
     */
    public static final LinkedHashMap<String, String> allDepartsTime = new LinkedHashMap<>();

    /**
     * Empty until first read through getItems or set through selectAll; a value absent from its
     * map counts as not selected in the include checks.
     */
    private LinkedHashMap<String, Boolean> companies = new LinkedHashMap<>();
    private LinkedHashMap<String, Boolean> sourceTerminals = new LinkedHashMap<>();
    private LinkedHashMap<String, Boolean> destinationTerminals = new LinkedHashMap<>();
    private LinkedHashMap<String, Boolean> departTimes = new LinkedHashMap<>();

    public BusFilterInfo(Context context) {
        // Cleared first so the labels come from this context; insertion order here is the chip
        // order, from night to evening.
        allDepartsTime.clear();
        allDepartsTime.put("0", context.getString(R.string.bus_depart_time_night));
        allDepartsTime.put("6", context.getString(R.string.bus_depart_time_morning));
        allDepartsTime.put("12", context.getString(R.string.bus_depart_time_noon));
        allDepartsTime.put("18", context.getString(R.string.bus_depart_time_evening));
    }

    /**
     * Drops every choice. The getters then refill the maps all selected from the static sets.
     */
    public void reset() {
        companies.clear();
        sourceTerminals.clear();
        destinationTerminals.clear();
        departTimes.clear();
    }

    /**
     * Replaces the whole map, so values no longer in the set disappear; with an empty set the map
     * stays empty and reads as all selected.
     */
    private static void selectAll(LinkedHashMap<String, Boolean> map, Iterable<String> keys, boolean status) {
        map.clear();
        for (String key : keys)
            map.put(key, status);
    }

    public void selectAll(EBusFilterSelectionType type, boolean status) {
        switch (type) {
            case COMPANY:
                selectAll(companies, allCompanies, status);
                break;
            case SOURCE_TERMINAL:
                selectAll(sourceTerminals, allSourceTerminals, status);
                break;
            case DESTINATION_TERMINAL:
                selectAll(destinationTerminals, allDestinationTerminals, status);
                break;
            case DEPART_TIME:
                selectAll(departTimes, allDepartsTime.keySet(), status);
                break;
        }
    }

    /**
     * The map of one kind, refilled all selected when it is empty.
     */
    public LinkedHashMap<String, Boolean> getItems(EBusFilterSelectionType type) {
        LinkedHashMap<String, Boolean> map = getMap(type);
        // Only an empty map is refilled; a map whose entries are all false is kept as it is.
        if (map.size() == 0)
            selectAll(type, true);
        return map;
    }

    public void changeStatus(EBusFilterSelectionType type, String key, boolean isSelected) {
        // A key not yet in the map is added at the end of the order.
        getMap(type).put(key, isSelected);
    }

    private LinkedHashMap<String, Boolean> getMap(EBusFilterSelectionType type) {
        switch (type) {
            case COMPANY:
                return companies;
            case SOURCE_TERMINAL:
                return sourceTerminals;
            case DESTINATION_TERMINAL:
                return destinationTerminals;
            default:
                return departTimes;
        }
    }

    /**
     * True when every entry is selected, when none is, or when the map is empty.
     */
    public boolean isAllSelected(EBusFilterSelectionType type) {
        HashMap<String, Boolean> map = getMap(type);
        boolean anySelected = false;
        boolean anyUnselected = false;
        for (Boolean selected : map.values()) {
            if (selected)
                anySelected = true;
            else
                anyUnselected = true;
        }
        // Example: {A:true, B:false} gives false, while {A:false, B:false} gives true, so
        // deselecting everything shows every result.
        return !(anySelected && anyUnselected);
    }

    public boolean includeCompany(BusSearchResult result, boolean allSelected) {
        // Boolean.TRUE.equals treats a name missing from the map, or a null value, as not selected
        // instead of failing on unboxing.
        return allSelected || Boolean.TRUE.equals(companies.get(result.getCompanyName()));
    }

    public boolean includeSourceTerminal(BusSearchResult result, boolean allSelected) {
        return allSelected || Boolean.TRUE.equals(sourceTerminals.get(result.getSourceTerminalName()));
    }

    public boolean includeDestinationTerminal(BusSearchResult result, boolean allSelected) {
        return allSelected || Boolean.TRUE.equals(destinationTerminals.get(result.getDestinationTerminalName()));
    }

    /**
     * depart is the plain digit form, e.g. "1415" falls in the range "12".
     */
    public boolean includeDepartTime(String depart) {
        // Example: "545" gives hour 5, and 5 - 5 % 6 = 0, so the range is "0". There is no
        // all-selected flag here, so every result fails until the map has been filled through
        // getItems or selectAll, and non-digit text throws NumberFormatException.
        int hour = Integer.parseInt(depart) / 100;
        return Boolean.TRUE.equals(departTimes.get(String.valueOf(hour - hour % 6)));
    }
}
