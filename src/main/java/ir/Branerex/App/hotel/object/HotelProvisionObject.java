/*
 * Gson fills the held offer from the provision answer. The class is Serializable, so
 * HotelFactorActivity can receive it as the "provision" extra and read the provision id and total
 * price. getRoomsMappingSet condenses the per-room list into counts for display.
 */
package ir.Branerex.App.hotel.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * The answer of hotels/provision: the priced offer held for booking, one entry per searched room,
 * the total price of the stay and the cancellation policies (which may be absent).
 */
public class HotelProvisionObject implements Serializable {
    /**
     * Sent back with the guests when the offer is booked.
     */
    @Expose
    @SerializedName("provision_id")
    private String provisionId;
    @Expose
    @SerializedName("rooms")
    private List<HotelProvisionRoomObject> rooms;
    @Expose
    @SerializedName("policies")
    private HotelProvisionPoliciesObject policies;
    @Expose
    @SerializedName("total_price")
    private float totalPrice;

    public String getProvisionId() {
        return provisionId;
    }

    public List<HotelProvisionRoomObject> getRooms() {
        return rooms;
    }

    public HotelProvisionPoliciesObject getPolicies() {
        return policies;
    }

    public float getTotalPrice() {
        return totalPrice;
    }

    /**
     * Counts the rooms by room type, e.g. two "Double" rooms and one "Single" give
     * {Double=2, Single=1}.
     */
    public HashMap<String, Integer> getRoomsMappingSet() {
        HashMap<String, Integer> set = new HashMap<>();
        // rooms must not be null here, since the loop reads it directly. Each occurrence of a room
        // type adds one.
        for (HotelProvisionRoomObject room : rooms) {
            Integer count = set.get(room.getRoomType());
            // A type seen for the first time stores 1, and each later one stores the old count
            // plus one. The HashMap keeps no order, so the types come back in no fixed sequence.
            set.put(room.getRoomType(), count == null ? 1 : count + 1);
        }
        return set;
    }
}
