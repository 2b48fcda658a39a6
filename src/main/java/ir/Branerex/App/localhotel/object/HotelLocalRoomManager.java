/*
 * Serializes the inherited rooms into the passenger-count array of the domestic search: one object
 * per room with its adult count, child count and child ages. Adding, removing and storing rooms
 * stays with HotelRoomManager.
 */
package ir.Branerex.App.localhotel.object;

import ir.Branerex.App.hotel.object.HotelRoomInfo;
import ir.Branerex.App.hotel.object.HotelRoomManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rooms of a domestic hotel search. It keeps its rooms like HotelRoomManager and differs only
 * in the JSON the domestic search sends as "passengerCounts".
 */
public class HotelLocalRoomManager extends HotelRoomManager {

    /**
     * Produces e.g. [{"adultCount":2,"childCount":1,"childAges":[5]}], one entry per room.
     */
    @Override
    public JSONArray getJsonArray() throws JSONException {
        // Rooms are written in getRooms order, so array index i describes room i.
        JSONArray json = new JSONArray();
        for (HotelRoomInfo room : getRooms()) {
            JSONObject roomJson = new JSONObject();
            roomJson.put("adultCount", room.getnAdult());
            roomJson.put("childCount", room.getnChilds());
            JSONArray ages = new JSONArray();
            // Ages are copied one by one. A room with no children gets an empty "childAges" array,
            // not a missing key.
            for (int age : room.getChildrenAges()) {
                ages.put(age);
            }
            roomJson.put("childAges", ages);
            json.put(roomJson);
        }
        return json;
    }
}
