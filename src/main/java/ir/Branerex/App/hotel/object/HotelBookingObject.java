/*
 * Gson fills these exposed fields from the hotels/book answer by their serialized names. There are
 * no setters, so the values come only from that parse. Being Serializable lets HotelFactorActivity
 * pass the whole answer to HotelBooking as the "book" intent extra.
 */
package ir.Branerex.App.hotel.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The answer of a hotel booking: the booking reference, the hotel, and the key of the order that
 * the payment dialog pays.
 */
public class HotelBookingObject implements Serializable {
    @Expose
    @SerializedName("reference")
    private String reference;
    @Expose
    @SerializedName("hotel_name")
    private String hotelName;
    @Expose
    @SerializedName("hotel_address")
    private String hotelAddress;
    /**
     * The star rating as text, e.g. "4".
     */
    @Expose
    @SerializedName("hotel_rating")
    private String hotelRating;
    /**
     * Read back through getOrderKey. It is null if the answer omits it, as with every field here.
     */
    @Expose
    @SerializedName("order_key")
    private String orderKey;

    public String getReference() {
        return reference;
    }

    public String getHotelName() {
        return hotelName;
    }

    public String getHotelAddress() {
        return hotelAddress;
    }

    public String getHotelRating() {
        return hotelRating;
    }

    public String getOrderKey() {
        return orderKey;
    }
}
