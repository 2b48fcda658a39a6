/*
 * Data holder that Gson fills from one element of the tour search reply; each field maps to the
 * JSON key in its SerializedName, and the getters only read it back.
 */
package ir.Branerex.App.tour.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One tour of a tour search answer. Dates are Unix timestamps in seconds.
 */
public class TourResult implements Serializable {

    @SerializedName("id")
    private String id;

    @SerializedName("title")
    private String title;

    @SerializedName("hotel")
    private String hotel;

    /**
     * TourList shows this count beside the hotel name in the tour_hotel text.
     */
    @SerializedName("stars")
    private int stars;

    @SerializedName("nights")
    private int nights;

    @SerializedName("start_date")
    private long startDate;

    @SerializedName("end_date")
    private long endDate;

    /**
     * Whole units with no fraction; TourList prints it with thousands separators, so 1250000 shows
     * as 1,250,000.
     */
    @SerializedName("price")
    private long price;

    /**
     * When true, TourList shows the row's offer label; otherwise it hides it.
     */
    @SerializedName("offer")
    private boolean offer;

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getHotel() {
        return hotel;
    }

    public int getStars() {
        return stars;
    }

    public int getNights() {
        return nights;
    }

    public long getStartDate() {
        return startDate;
    }

    public long getEndDate() {
        return endDate;
    }

    public long getPrice() {
        return price;
    }

    public boolean isOffer() {
        return offer;
    }
}
