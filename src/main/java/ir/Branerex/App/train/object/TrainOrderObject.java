/*
 * Gson fills this holder for one train order. Each field maps to the JSON key in its
 * SerializedName, and the getters only read the values back. A key missing from the reply leaves
 * its field at the Java default of 0, false or null.
 */
package ir.Branerex.App.train.object;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * A booked train order as the server returns it from the booking (tour_url "Train/Reserve") and in
 * the user's train order list: the order id, its creation time in seconds, whether it is
 * paid, the booked legs with their company numbers, and the passenger count.
 */
public class TrainOrderObject implements Serializable {

    /**
     * Sent as "id" but read through getOrderId.
     */
    @SerializedName("id")
    private String orderId;

    @SerializedName("creation_time")
    private long creationTime;

    @SerializedName("paid")
    private boolean paid;

    @SerializedName("passengers_count")
    private int passengersCount;

    /**
     * The outbound leg, a full TrainSearchResult nested in the reply.
     */
    @SerializedName("depart")
    private TrainSearchResult departResult;

    /**
     * Null for a one-way order.
     */
    @SerializedName("return")
    private TrainSearchResult returnResult;

    public String getOrderId() {
        return orderId;
    }

    public long getCreationTime() {
        return creationTime;
    }

    public boolean isPaid() {
        return paid;
    }

    public int getPassengersCount() {
        return passengersCount;
    }

    public TrainSearchResult getDepartResult() {
        return departResult;
    }

    public TrainSearchResult getReturnResult() {
        return returnResult;
    }
}
