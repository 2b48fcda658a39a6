/*
 * Gson model of one room type and its price. The list shows the lowest price among a hotel's
 * products, and the room dialog lists each as name and price.
 */
package ir.Branerex.App.localhotel.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One room type of a domestic hotel, priced for the whole searched stay and all searched rooms.
 */
public class HotelLocalListProductObject implements Serializable {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("price")
    private Double price;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public Double getPrice() {
        return price;
    }
}
