/*
 * Gson model holding only the order number, which the hotel orders adapter binds into a row.
 */
package ir.Branerex.App.localhotel.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One hotel order of the user's order list.
 */
public class HotelLocalOrderObject implements Serializable {
    /**
     * The order's number as text, e.g. "1003".
     */
    @Expose
    @SerializedName("id")
    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
