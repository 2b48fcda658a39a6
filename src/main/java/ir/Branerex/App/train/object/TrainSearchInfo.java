/*
 * Gathers the train search form's choices in one mutable object and turns them into the request
 * body with getJsonString. Fields start at the form's defaults: one adult, no children or infants,
 * mixed passengers, no exclusive wagon, one-way, the Persian calendar, and zero dates until they
 * are set. Station names are kept for display beside the ids that the request sends. The scope is
 * set only in the constructor and is not part of the JSON.
 */
package ir.Branerex.App.train.object;

import ir.Branerex.App.ui.Types;
import ir.Branerex.App.ui.dialog.rangedatepicker.RangeDateAdapter;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Train search criteria: source and destination stations, depart and return dates, passenger
 * counts and wagon options. It travels as the "searchInfo" extra from the search form to the
 * list, passengers and booking screens.
 */
public class TrainSearchInfo implements Serializable {

    /**
     * Numbered from 1 in the order of the PassengerTypeDialog list.
     */
    public enum PassengerType {
        /**
         * These numbers are sent as passenger_type, so they must not change.
         */
        MIX(1), MALE(2), FEMALE(3);

        private final int value;

        PassengerType(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }

        /**
         * Unknown values such as 0 or 4 fall back to MIX rather than failing.
         */
        public static PassengerType getEnumByValue(int value) {
            for (PassengerType type : values()) {
                if (type.value == value)
                    return type;
            }
            return MIX;
        }
    }

    private Types.ScopeType mScope;
    private RangeDateAdapter.CalendarType mCalendarType = RangeDateAdapter.CalendarType.PERSIAN;
    /**
     * 0 means no date has been chosen yet.
     */
    private long mDepartDateTimeStamp = 0;
    /**
     * Kept when the trip is switched to one-way, so switching back restores the date.
     */
    private long mReturnDateTimeStamp = 0;
    private boolean mTwoWay = false;
    /**
     * Defaults to one adult, so a fresh search always has a passenger.
     */
    private int nAdults = 1;
    private int nChilds = 0;
    private int nInfants = 0;
    private PassengerType mPassengerType = PassengerType.MIX;
    private boolean mExclusiveWagon = false;
    private String mSourceName;
    private String mDestinationName;
    private int mSourceId;
    private int mDestinationId;

    public TrainSearchInfo(Types.ScopeType scope) {
        mScope = scope;
    }

    public long getDepartDateTimeStamp() {
        return mDepartDateTimeStamp;
    }

    public void setDepartDateTimeStamp(long departDateTimeStamp) {
        mDepartDateTimeStamp = departDateTimeStamp;
    }

    public long getReturnDateTimeStamp() {
        return mReturnDateTimeStamp;
    }

    public void setReturnDateTimeStamp(long returnDateTimeStamp) {
        mReturnDateTimeStamp = returnDateTimeStamp;
    }

    public RangeDateAdapter.CalendarType getCalendarType() {
        return mCalendarType;
    }

    public void setCalendarType(RangeDateAdapter.CalendarType calendarType) {
        mCalendarType = calendarType;
    }

    public boolean isTwoWay() {
        return mTwoWay;
    }

    public void setTwoWay(boolean twoWay) {
        mTwoWay = twoWay;
    }

    public int getnAdults() {
        return nAdults;
    }

    public void setnAdults(int nAdults) {
        this.nAdults = nAdults;
    }

    public int getnChilds() {
        return nChilds;
    }

    public void setnChilds(int nChilds) {
        this.nChilds = nChilds;
    }

    public int getnInfants() {
        return nInfants;
    }

    public void setnInfants(int nInfants) {
        this.nInfants = nInfants;
    }

    /**
     * Adults, children and infants together; each takes a seat.
     */
    public int getPassengersCount() {
        // For example, 2 adults, 1 child and 1 infant give 4.
        return nAdults + nChilds + nInfants;
    }

    public PassengerType getPassengerType() {
        return mPassengerType;
    }

    public void setPassengerType(PassengerType passengerType) {
        mPassengerType = passengerType;
    }

    public boolean isExclusiveWagon() {
        return mExclusiveWagon;
    }

    public void setExclusiveWagon(boolean exclusiveWagon) {
        mExclusiveWagon = exclusiveWagon;
    }

    public String getmSourceName() {
        return mSourceName;
    }

    public void setmSourceName(String sourceName) {
        mSourceName = sourceName;
    }

    public String getmDestinationName() {
        return mDestinationName;
    }

    public void setmDestinationName(String destinationName) {
        mDestinationName = destinationName;
    }

    public int getmSourceId() {
        return mSourceId;
    }

    public void setmSourceId(int sourceId) {
        mSourceId = sourceId;
    }

    public int getmDestinationId() {
        return mDestinationId;
    }

    public void setmDestinationId(int destinationId) {
        mDestinationId = destinationId;
    }

    /**
     * The search request body. The return date is sent only for a round trip, otherwise 0.
     */
    public String getJsonString() {
        try {
            JSONObject object = new JSONObject();
            // The ids go to the server, not the station names.
            object.put("source", mSourceId);
            object.put("destination", mDestinationId);
            object.put("depart_date", mDepartDateTimeStamp);
            object.put("return_date", mTwoWay ? mReturnDateTimeStamp : 0);
            object.put("adults", nAdults);
            object.put("children", nChilds);
            object.put("infants", nInfants);
            // Sent as its number, so FEMALE goes out as 3.
            object.put("passenger_type", mPassengerType.getValue());
            object.put("exclusive", mExclusiveWagon);
            return object.toString();
        } catch (JSONException e) {
            // On failure the caller gets null instead of a body.
            e.printStackTrace();
            return null;
        }
    }
}
