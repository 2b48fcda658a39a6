/*
 * Gson model of one hotel in a search answer, read only through getters. The list row and the room
 * dialog take its name, address, stars and products. It is passed whole between activities as a
 * Serializable extra.
 */
package ir.Branerex.App.localhotel.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * One hotel of the domestic search answer, with its room types for the searched stay.
 */
public class HotelLocalListObject implements Serializable {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("address")
    private String address;
    @Expose
    @SerializedName("stars")
    private float stars;
    /**
     * Decimal text; null when the hotel has no position.
     */
    @Expose
    @SerializedName("latitude")
    private String latitude;
    /**
     * Decimal text like latitude, and absent in the same cases.
     */
    @Expose
    @SerializedName("longitude")
    private String longitude;
    /**
     * Iterated with no null check by the list row and the room dialog, so the answer must include
     * it, even if empty.
     */
    @Expose
    @SerializedName("products")
    private List<HotelLocalListProductObject> products;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    public float getStars() {
        return stars;
    }

    public String getLatitude() {
        return latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public List<HotelLocalListProductObject> getProducts() {
        return products;
    }
}
