/*
 * Holds the tour list filter state and turns it into a JSON array of field/value filters for a
 * search request. Regions and facilities are maps from label to a selected flag, and stars, a name
 * query and an offer flag complete the state. Both maps start with every entry selected. Region
 * labels come from the static allRegions map, and facility labels are resolved from the names in
 * Splash.popularFacilities, so those must be filled before the maps are built. After reset, the
 * getters rebuild either emptied map with everything selected.
 */
package ir.Branerex.App.tour.object;

import android.content.Context;
import android.text.TextUtils;

import ir.Branerex.App.flight.object.FlightFilterInfo;
import ir.Branerex.App.hotel.object.HotelListObject;
import ir.Branerex.App.hotel.object.PopularFacilitiesGroupObject;
import ir.Branerex.App.hotel.object.PopularFacilitiesObject;
import ir.Branerex.App.ui.Splash;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TourFilterInfo implements Serializable {
    /**
     * Transient, so a deserialized instance has a null context, and the facility methods use it.
     */
    transient Context mContext;
    private LinkedHashMap<String, Boolean> mRegions;
    private ArrayList<Integer> mStars;
    private LinkedHashMap<String, Boolean> mFacilities;
    /**
     * Static and shared by every instance; selectAllRegions copies its keys, so regions added
     * later appear only after the map is rebuilt.
     */
    public static final LinkedHashMap<String, String> allRegions = new LinkedHashMap<>();
    private String mQuery;
    private boolean mOffer;

    public TourFilterInfo(Context context) {
        mContext = context;
        mQuery = "";
        mOffer = false;
        mStars = new ArrayList<>();
        mRegions = new LinkedHashMap<>();
        // mContext is assigned first because selectAllFacilities uses it to resolve facility
        // labels.
        selectAllRegions(true);
        selectAllFacilities(true);
    }

    public void reset() {
        mRegions.clear();
        mFacilities.clear();
        // Also clears the static airline map in FlightFilterInfo, which is shared beyond this
        // class; stars, query and offer stay as they are.
        FlightFilterInfo.allAirlines.clear();
    }

    public void selectAllRegions(boolean status) {
        // A new map replaces the old one, so a map returned earlier by getRegions no longer
        // reflects this instance.
        mRegions = new LinkedHashMap<>();
        if (null == allRegions) return;

        for (String key : allRegions.keySet()) {
            mRegions.put(key, status);
        }
    }

    public void selectAllFacilities(boolean status) {
        mFacilities = new LinkedHashMap<>();
        if (null == Splash.popularFacilities) return;

        for (int i = 0; i < Splash.popularFacilities.size(); i++) {
            // Each facility title is a string resource name, and the map is keyed by its
            // translated text, which getJsonArray later passes to findPopularFacilities. A title
            // with no matching resource gives id 0, and getString then throws
            // Resources.NotFoundException.
            int key = mContext.getResources().getIdentifier(Splash.popularFacilities.get(i).getTitle(), "string", mContext.getPackageName());
            mFacilities.put(mContext.getString(key), status);
        }
    }

    public boolean isAllSelected(Boolean isRegion) {
        HashMap myMap;
        if (isRegion)
            myMap = mRegions;
        else
            myMap = mFacilities;

        boolean isAllSelected = true;
        // The result is true when the map is empty or all flags agree, so all cleared counts the
        // same as all selected; {a:true, b:false} gives false.
        if (myMap.size() > 0) {
            boolean isAllSelectTrue = true;
            boolean isAllSelectFalse = true;
            for (Object key : myMap.keySet()) {
                if ((boolean) myMap.get(key)) {
                    isAllSelectFalse = false;
                } else {
                    isAllSelectTrue = false;
                }
            }
            isAllSelected = isAllSelectTrue || isAllSelectFalse;


        }

        return isAllSelected;
    }

    public void changeRegionStatus(String title, boolean isSelected) {
        // A title not already present is added as a new key.
        mRegions.put(title, isSelected);
    }

    public void changeFacilityStatus(String title, boolean isSelected) {
        mFacilities.put(title, isSelected);
    }

    public JSONArray getJsonArray() throws JSONException {
        JSONArray jsonArray = new JSONArray();
        // Each filter is an object {"field": name, "value": [...]} and is added only when it
        // narrows the search.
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
        if (!TextUtils.isEmpty(mQuery)) {
            JSONObject nameObj = new JSONObject();
            nameObj.put("field", "name");
            JSONArray nameValue = new JSONArray();
            nameValue.put(mQuery);
            nameObj.put("value", nameValue);
            jsonArray.put(nameObj);
        }
        if(mOffer){
            JSONObject offerObj = new JSONObject();
            offerObj.put("field", "offer");
            JSONArray offerValue = new JSONArray();
            offerValue.put(mOffer);
            offerObj.put("value", offerValue);
            jsonArray.put(offerObj);
        }
        // Destinations are sent only when some but not all regions are selected, so all selected
        // or none selected adds no filter; with 3 regions and 2 selected, those 2 are sent.
        if (mRegions.size() > 0) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("field", "destination");
            JSONArray regionValue = new JSONArray();
            for (String key : mRegions.keySet()) {
                if (mRegions.get(key)) {
                    regionValue.put(key);
                }
            }
            if (regionValue.length() > 0) {
                if (regionValue.length() != mRegions.keySet().size()) {
                    jsonObject.put("value", regionValue);
                    jsonArray.put(jsonObject);
                }
            }
        }

        // facilityCount sums the child ids of every matched group, selected or not, so it equals
        // what selecting all would send.
        JSONArray facilityJsonArray = new JSONArray();
        int facilityCount = 0;
        for (String key : mFacilities.keySet()) {
            PopularFacilitiesObject mainObject = HotelListObject.findPopularFacilities(mContext, key);

            // A label that finds no facility group is skipped and adds nothing to the total.
            if (mainObject == null) continue;

            facilityCount += mainObject.getArrayList().size();

            if (!mFacilities.get(key)) continue;
            for (PopularFacilitiesGroupObject childObject : mainObject.getArrayList()) {
                facilityJsonArray.put(childObject.getId());
            }
        }
        if (facilityJsonArray.length() > 0) {
            // With groups of 3 and 2 ids and only the first selected, 3 ids are collected against
            // a total of 5, so the filter is sent; selecting both gives 5 of 5 and sends nothing.
            if (facilityJsonArray.length() != facilityCount) {
                JSONObject facilityObject = new JSONObject();
                facilityObject.put("field", "facilities");
                facilityObject.put("value", facilityJsonArray);
                jsonArray.put(facilityObject);
            }
        }

        return jsonArray;
    }

    public LinkedHashMap<String, Boolean> getRegions() {
        // An emptied map, e.g. after reset, is rebuilt with every region selected.
        if (mRegions.size() == 0) {
            selectAllRegions(true);
        }
        return mRegions;
    }

    public LinkedHashMap<String, Boolean> getFacilities() {
        if (mFacilities.size() == 0) {
            selectAllFacilities(true);
        }
        return mFacilities;
    }

    public ArrayList<Integer> getStars() {
        // Returns the live list; stars are chosen by editing it, since there is no setter.
        return mStars;
    }

    public void setQuery(String query) {
        mQuery = query;
    }

    public String getQuery() {
        return mQuery;
    }

    public boolean isOffer() {
        return mOffer;
    }

    public void setOffer(boolean offer) {
        this.mOffer = offer;
    }
}
