/*
 * Gson-mapped description of one booked room. It holds the room's type, category, description and
 * number as strings, plus the guest breakdown in a nested HotelProvisionRoomPaxObject.
 */
package ir.Branerex.App.hotel.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class HotelProvisionRoomObject implements Serializable
{
    /**
     * Nested guest counts for this room. It is a Serializable type too, so the room can be
     * serialized together with it.
     */
    @Expose
    @SerializedName("pax")
    private HotelProvisionRoomPaxObject pax ;
    @Expose
    @SerializedName("room_type")
    private String roomType ;
    @Expose
    @SerializedName("room_category")
    private String roomCategory ;
    @Expose
    @SerializedName("room_description")
    private String roomDescription ;
    /**
     * The room number is kept as a string exactly as sent, with no numeric parsing.
     */
    @Expose
    @SerializedName("room_no")
    private String roomNo ;

    public HotelProvisionRoomPaxObject getPax ( )
    {
        return pax;
    }

    public String getRoomCategory ( )
    {
        return roomCategory;
    }

    public String getRoomDescription ( )
    {
        return roomDescription;
    }

    public String getRoomNo ( )
    {
        return roomNo;
    }

    public String getRoomType ( )
    {
        return roomType;
    }

    public void setPax ( HotelProvisionRoomPaxObject pax )
    {
        this.pax = pax;
    }

    public void setRoomCategory ( String roomCategory )
    {
        this.roomCategory = roomCategory;
    }

    public void setRoomDescription ( String roomDescription )
    {
        this.roomDescription = roomDescription;
    }

    public void setRoomNo ( String roomNo )
    {
        this.roomNo = roomNo;
    }

    public void setRoomType ( String roomType )
    {
        this.roomType = roomType;
    }
}
