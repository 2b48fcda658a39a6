/*
 * Gson target for one row of the insurance order list, read-only after parsing. The JSON key id
 * lands in orderId, while title and destination are kept as sent. The destination is a code that
 * needs a lookup in Splash.insuranceCountryTitles before it can be displayed.
 */
package ir.Branerex.App.travel_insurance.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One insurance order of the user's order list, as the server stores it at booking.
 * creationTime is in epoch seconds; status is 20 while unpaid, 50 once paid
 * (issued) and 100 when refunded.
 */
public class TravelInsuranceOrderObject {
    @Expose
    @SerializedName("id")
    private String orderId;
    @Expose
    @SerializedName("title")
    private String title;
    @Expose
    @SerializedName("destination")
    private String destination;
    @Expose
    @SerializedName("first_name")
    private String firstName;
    @Expose
    @SerializedName("last_name")
    private String lastName;
    /**
     * In seconds, not milliseconds: multiply by 1000 before handing it to java.util.Date. The
     * train order request's range body, by contrast, uses epoch milliseconds.
     */
    @Expose
    @SerializedName("creation_time")
    private long creationTime;
    /**
     * Only 20, 50 and 100 are described; 50 matches the number TrainOrdersAdapter passes for a
     * paid train order.
     */
    @Expose
    @SerializedName("status")
    private int status;

    public String getOrderId() {
        return orderId;
    }

    public String getTitle() {
        return title;
    }

    /**
     * The destination country code, a key of Splash.insuranceCountryTitles.
     */
    public String getDestination() {
        return destination;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public int getStatus() {
        return status;
    }
}
