/*
 * Holds the order id that the booking call returns; being Serializable, it travels to
 * TravelInsuranceBooking as an Intent extra.
 */
package ir.Branerex.App.travel_insurance.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The answer to an insurance booking: the new, unpaid order.
 */
public class TravelInsurancePaymentBookResponseObject implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Filled from the JSON key order_id, and there is no setter, so only deserialization sets it.
     */
    @Expose
    @SerializedName("order_id")
    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
