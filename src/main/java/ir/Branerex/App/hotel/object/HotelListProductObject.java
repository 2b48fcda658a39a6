/*
 * Gson-bound, read-only offer data. The meal type is a code to look up in Splash.mealTypeNames,
 * not display text.
 */
package ir.Branerex.App.hotel.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One bookable offer of a hotel for the searched stay: a room type with its meal plan and the
 * price of the whole stay for all the searched rooms.
 */
public class HotelListProductObject implements Serializable {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("room_type")
    private String roomType;
    /**
     * A key of Splash.mealTypeNames, e.g. "BB".
     */
    @Expose
    @SerializedName("meal_type")
    private String mealType;
    /**
     * A primitive float, so a price missing from the answer is left as 0 rather than null.
     */
    @Expose
    @SerializedName("price")
    private float price;

    public String getId() {
        return id;
    }

    public String getRoomType() {
        return roomType;
    }

    public String getMealType() {
        return mealType;
    }

    public float getPrice() {
        return price;
    }
}
