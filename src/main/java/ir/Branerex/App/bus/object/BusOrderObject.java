/*
 * Read by Gson from the orders reply and has no setters, so its fields are filled only by
 * deserialization. It is Serializable, so a whole order can be written and read back with Java
 * serialization.
 */
package ir.Branerex.App.bus.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One bus order of the user, as the orders list receives it: the booked bus, its seats and the
 * status (20 provisioned, 50 issued, 100 refunded).
 */
public class BusOrderObject implements Serializable {
    /**
     * The JSON "id" is kept as text and exposed as the order id.
     */
    @SerializedName("id")
    private String orderId;
    @SerializedName("company")
    private String company;
    @SerializedName("source_name")
    private String sourceName;
    @SerializedName("destination_name")
    private String destinationName;
    /**
     * Departure day, in seconds.
     */
    @SerializedName("date")
    private long date;
    /**
     * Kept unparsed as text.
     */
    @SerializedName("depart_time")
    private String departTime;
    /**
     * The seat numbers of the order; null when the key is missing.
     */
    @SerializedName("seats")
    private ArrayList<Integer> seats;
    @SerializedName("status")
    private int status;

    public String getOrderId() {
        return orderId;
    }

    public String getCompany() {
        return company;
    }

    public String getSourceName() {
        return sourceName;
    }

    public String getDestinationName() {
        return destinationName;
    }

    public long getDate() {
        return date;
    }

    public String getDepartTime() {
        return departTime;
    }

    public ArrayList<Integer> getSeats() {
        return seats;
    }

    public int getStatus() {
        return status;
    }
}
