/*
 * Holds the train list's filter state and decides for each train through include.
 * selectAllCompanies and selectAllDepartTimes rebuild the company and depart-time maps from their
 * key sources, so a map taken earlier from a getter no longer tracks changes after those calls.
 * isAllSelected treats all on and all off the same way, and include skips that whole check in both
 * cases.
 */
package ir.Branerex.App.train.object;

import ir.Branerex.App.ui.Splash;

import java.io.Serializable;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The train list filter: wagon type, companies and depart-time ranges. Companies and depart times
 * start out all selected, which, like none selected, lets every train through.
 */
public class TrainFilterInfo implements Serializable {

    public enum EWagonType {
        ALL, SALON, WAGON
    }

    /**
     * Depart-time ranges, keyed by their first and last hour ("0-6" holds 00:00 to 05:59), with
     * their chip labels.
     */
    public static Map<String, String> allDepartsTime = new LinkedHashMap<>();

    static {
        // LinkedHashMap keeps this order for selectAllDepartTimes and for the loop in include.
        allDepartsTime.put("0-6", "00:00 - 06:00");
        allDepartsTime.put("6-12", "06:00 - 12:00");
        allDepartsTime.put("12-18", "12:00 - 18:00");
        allDepartsTime.put("18-24", "18:00 - 24:00");
    }

    private EWagonType mWagonType = EWagonType.ALL;
    /**
     * Insertion order follows the key order of Splash.trainCompanyNames at the last
     * selectAllCompanies call.
     */
    private LinkedHashMap<String, Boolean> mCompanies = new LinkedHashMap<>();
    private LinkedHashMap<String, Boolean> mDepartTimes = new LinkedHashMap<>();

    public TrainFilterInfo() {
        selectAllCompanies(true);
        selectAllDepartTimes(true);
    }

    public EWagonType getWagonType() {
        return mWagonType;
    }

    public void setWagonType(EWagonType wagonType) {
        mWagonType = wagonType;
    }

    /**
     * Keyed by the keys of Splash.trainCompanyNames.
     */
    public LinkedHashMap<String, Boolean> getCompanies() {
        return mCompanies;
    }

    public LinkedHashMap<String, Boolean> getDepartTimes() {
        return mDepartTimes;
    }

    public void selectAllCompanies(boolean status) {
        mCompanies = new LinkedHashMap<>();
        // When the company names are not loaded yet, the map stays empty; isAllSelected reports
        // that as all selected, so no train is dropped by company.
        if (Splash.trainCompanyNames == null) return;
        for (String key : Splash.trainCompanyNames.keySet()) {
            mCompanies.put(key, status);
        }
    }

    public void selectAllDepartTimes(boolean status) {
        mDepartTimes = new LinkedHashMap<>();
        for (String key : allDepartsTime.keySet()) {
            mDepartTimes.put(key, status);
        }
    }

    public void changeCompanyStatus(String key, boolean isSelected) {
        mCompanies.put(key, isSelected);
    }

    public void changeDepartStatus(String key, boolean isSelected) {
        mDepartTimes.put(key, isSelected);
    }

    /**
     * true asks about the companies, false about the depart times. True when all or none are
     * selected, or the map is empty.
     */
    public boolean isAllSelected(Boolean isCompany) {
        // For example, values {true, false} give false, while {true, true}, {false, false} and {}
        // all give true.
        HashMap<String, Boolean> map = isCompany ? mCompanies : mDepartTimes;
        boolean anySelected = false;
        boolean anyUnselected = false;
        for (Boolean selected : map.values()) {
            if (selected)
                anySelected = true;
            else
                anyUnselected = true;
        }
        return !(anySelected && anyUnselected);
    }

    /**
     * Whether a train passes the wagon type, company and depart time choices.
     */
    public boolean include(TrainSearchResult result) {
        // The train's wagon type must equal the enum name exactly, so SALON matches only "SALON".
        if (mWagonType != EWagonType.ALL && !mWagonType.name().equals(result.getWagonType()))
            return false;
        // A company missing from the map counts as unselected, so with a partial selection its
        // trains are dropped.
        if (!isAllSelected(true) && !Boolean.TRUE.equals(mCompanies.get(result.getCompany())))
            return false;
        if (!isAllSelected(false)) {
            // The plain digits divided by 100 give the hour: "0830" is 830, which gives hour 8.
            // That falls in "6-12" because each range includes its first hour and excludes its
            // last.
            int hour = Integer.parseInt(result.getDepart(false)) / 100;
            for (String key : mDepartTimes.keySet()) {
                String[] range = key.split("-");
                // Any selected range that holds the hour lets the train through.
                if (mDepartTimes.get(key) && hour >= Integer.parseInt(range[0]) && hour < Integer.parseInt(range[1]))
                    return true;
            }
            return false;
        }
        return true;
    }
}
