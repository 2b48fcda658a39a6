/*
 * Holds the insurance search choices between screens and turns them into the JSON body that
 * TravelInsurancePassengerList.book then extends with the plan code and the traveller's fields.
 * Each of the two enums carries two things: the value sent to the server (a day count, or the
 * constant's name) and a string resource for display, which its toString(Context) resolves. The
 * whole object is Serializable, so it travels in Intent extras under "searchInfo".
 */
package ir.Branerex.App.travel_insurance.object;

import android.content.Context;

import ir.Branerex.App.R;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The insurance search form: destination country code, the traveller's birth date in seconds
 * (0 means not chosen), trip duration and visa type. getJsonString is the search request body.
 */
public class TravelInsuranceSearchInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Trip durations in the order of the form's popup list, which getEnumByIndex follows.
     */
    public enum ETravelDurationType {
        DAYS_7(7, R.string.insurance_duration_7_days),
        DAYS_15(15, R.string.insurance_duration_15_days),
        DAYS_31(31, R.string.insurance_duration_31_days),
        /**
         * Months are sent as day counts, so 3 months is 92 days and 6 months is 186; "duration"
         * always carries these numbers, not the enum name.
         */
        MONTHS_3(92, R.string.insurance_duration_3_months),
        MONTHS_6(186, R.string.insurance_duration_6_months),
        YEARS_1(365, R.string.insurance_duration_1_year);

        private final int days;
        private final int titleId;

        ETravelDurationType(int days, int titleId) {
            this.days = days;
            this.titleId = titleId;
        }

        public String toString(Context context) {
            return context.getString(titleId);
        }

        /**
         * Reordering the constants changes which duration an index picks. For example, index 2
         * gives DAYS_31, and an index outside 0..5 throws ArrayIndexOutOfBoundsException.
         */
        public static ETravelDurationType getEnumByIndex(int index) {
            return values()[index];
        }
    }

    public enum EVisaType {
        SINGLE(R.string.insurance_visa_single),
        MULTI(R.string.insurance_visa_multi);

        private final int titleId;

        EVisaType(int titleId) {
            this.titleId = titleId;
        }

        public String toString(Context context) {
            return context.getString(titleId);
        }
    }

    /**
     * The "param" JSON of the offer that opened the form, or null.
     */
    private String json;
    private String destinationId = "";
    /**
     * Zero until a birth date is chosen, and getJsonString sends it as it is, so 0 goes out when
     * none was picked.
     */
    private long ageTimeStamp;
    private ETravelDurationType durationType = ETravelDurationType.DAYS_7;
    private EVisaType visaType = EVisaType.SINGLE;

    public TravelInsuranceSearchInfo() {
    }

    public void setJson(String json) {
        this.json = json;
    }

    public String getDestinationId() {
        return destinationId;
    }

    public void setDestinationId(String destinationId) {
        this.destinationId = destinationId;
    }

    public long getAgeTimeStamp() {
        return ageTimeStamp;
    }

    public void setAgeTimeStamp(long ageTimeStamp) {
        this.ageTimeStamp = ageTimeStamp;
    }

    public ETravelDurationType getDurationType() {
        return durationType;
    }

    public void setDurationType(ETravelDurationType durationType) {
        this.durationType = durationType;
    }

    public EVisaType getVisaType() {
        return visaType;
    }

    public void setVisaType(EVisaType visaType) {
        this.visaType = visaType;
    }

    /**
     * {"destination": code, "birth_date": seconds, "duration": days, "visa_type": "SINGLE"|"MULTI"},
     * plus the offer's JSON under "offer" when the form was opened from an offer.
     */
    public String getJsonString() {
        JSONObject object = new JSONObject();
        try {
            object.put("destination", destinationId);
            object.put("birth_date", ageTimeStamp);
            object.put("duration", durationType.days);
            // The constant's name is what the server gets, so renaming SINGLE or MULTI changes the
            // request value.
            object.put("visa_type", visaType.name());
            // A malformed offer string makes new JSONObject throw; the catch then returns the
            // object with the four search keys already put but with no "offer".
            if (json != null)
                object.put("offer", new JSONObject(json));
        } catch (JSONException ignored) {
        }
        return object.toString();
    }
}
