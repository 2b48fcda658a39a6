/*
 * Holds the order id that FlightPassengerList reads from a 200 answer of FlightApi.bookFlight.
 * That id then drives the payment dialog and the order status check.
 */
package ir.Branerex.App.flight.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Gson model of the flights/book answer: the id of the order the booking made.
 */
public class FlightPaymentBookResponseObject implements Serializable {

    private static final long serialVersionUID = 1L;

    @Expose
    @SerializedName("order_id")
    private String orderId;

    public String getOrderId() {
        return orderId;
    }
}
