/*
 * Adds two flight-only keys to the shared TourList shape so that one flight answer entry can be
 * read in a single Gson pass.
 */
package ir.Branerex.App.flight.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import ir.Branerex.App.tour.object.TourList;

/**
 * Gson model of one flights/search answer entry: the TourList flight shape, plus the agency code
 * and own flag of the flight. The return flight of a round trip is read as a plain TourList, so it
 * carries neither.
 */
public class FlightList extends TourList {

    @Expose
    @SerializedName("agency_code")
    private String agencyCode = "";

    @Expose
    @SerializedName("is_own")
    private int isOwn;

    public String getAgencyCode() {
        return agencyCode;
    }

    public int getIsOwn() {
        return isOwn;
    }
}
