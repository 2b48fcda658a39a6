/*
 * Keeps the user's hotel list filter as mutable state and turns it into request JSON on demand.
 * Star counts live in a list. Facilities live in a map keyed by the localized title text, which
 * getJsonArray maps back to popular facilities and their group ids through
 * HotelListObject.findPopularFacilities. The constructor fills the facility map right away, so the
 * context must be usable at that point and Splash.popularFacilities should already be loaded.
 */
package ir.Branerex.App.hotel.object;

import android.content.Context;

import ir.Branerex.App.ui.Splash;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the hotel list filter: the chosen star counts and the popular facilities. getJsonArray
 * turns it into the "filters" of a hotels/search request, e.g.
 * [{"field":"stars","value":[4,5]},{"field":"facilities","value":["1","2"]}].
 */
public class HotelFilterInfo {
    private Context mContext;
    /**
     * Star counts, in the order they were last selected. There are no duplicates, because
     * changeStarStatus always removes before it adds.
     */
    private ArrayList<Integer> mStars;
    /**
     * Localized facility title to selected. All selected and none selected both mean no filter.
     */
    private LinkedHashMap<String, Boolean> mFacilities;

    public HotelFilterInfo(Context context) {
        mContext = context;
        mStars = new ArrayList<>();
        mFacilities = new LinkedHashMap<>();
        selectAllFacilities(true);
    }

    public ArrayList<Integer> getStars() {
        return mStars;
    }

    public void changeStarStatus(int stars, boolean isSelected) {
        // Integer.valueOf makes this remove(Object), which removes by value, rather than
        // remove(int), which removes by index. For example, deselecting 4 from [5, 4] leaves [5],
        // and selecting 4 twice still keeps a single 4.
        mStars.remove(Integer.valueOf(stars));
        if (isSelected)
            mStars.add(stars);
    }

    public LinkedHashMap<String, Boolean> getFacilities() {
        return mFacilities;
    }

    public void changeFacilityStatus(String title, boolean isSelected) {
        mFacilities.put(title, isSelected);
    }

    /**
     * Replaces the map instead of clearing it, so a map taken earlier from getFacilities no longer
     * reflects the filter. With no popular facilities loaded, the map stays empty. Two facilities
     * whose titles resolve to the same text share one key.
     */
    public void selectAllFacilities(boolean status) {
        mFacilities = new LinkedHashMap<>();
        if (null == Splash.popularFacilities) return;

        for (int i = 0; i < Splash.popularFacilities.size(); i++) {
            // Each facility title names a string resource; its text is the key.
            int key = mContext.getResources().getIdentifier(Splash.popularFacilities.get(i).getTitle(), "string", mContext.getPackageName());
            mFacilities.put(mContext.getString(key), status);
        }
    }

    /**
     * True when every facility is selected or none is.
     */
    public boolean isAllFacilitiesSelected() {
        boolean anySelected = false, anyNotSelected = false;
        for (Boolean selected : mFacilities.values()) {
            if (selected)
                anySelected = true;
            else
                anyNotSelected = true;
        }
        // An empty map has neither flag set, so it counts as all selected and sends no facility
        // filter.
        return !(anySelected && anyNotSelected);
    }

    public JSONArray getJsonArray() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        if (mStars.size() > 0) {
            JSONObject starObj = new JSONObject();
            starObj.put("field", "stars");
            JSONArray starValue = new JSONArray();
            for (int i = 0; i < mStars.size(); i++) {
                starValue.put(mStars.get(i));
            }
            starObj.put("value", starValue);
            jsonArray.put(starObj);
        }
        // The facility ids of the selected popular facilities are sent only when some but not all
        // of them are selected.
        if (!isAllFacilitiesSelected()) {
            JSONArray facilityValue = new JSONArray();
            for (String key : mFacilities.keySet()) {
                if (!mFacilities.get(key)) continue;
                PopularFacilitiesObject facility = HotelListObject.findPopularFacilities(mContext, key);
                if (facility == null) continue;
                for (PopularFacilitiesGroupObject group : facility.getArrayList()) {
                    facilityValue.put(group.getId());
                }
            }
            JSONObject facilityObj = new JSONObject();
            facilityObj.put("field", "facilities");
            facilityObj.put("value", facilityValue);
            jsonArray.put(facilityObj);
        }
        return jsonArray;
    }
}
