/*
 * Gson-mapped guest breakdown of a booked room, nested inside HotelProvisionRoomObject. It holds
 * adult and child quantities as strings, plus the children's ages.
 */
package ir.Branerex.App.hotel.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class HotelProvisionRoomPaxObject implements Serializable
{
    @Expose
    @SerializedName("adult_quantity")
    private String adultQuantity ;
    @Expose
    @SerializedName("child_quantity")
    private String childQuantity ;
    /**
     * Typed as List<Object>, so Gson fills it with whatever JSON values arrive; plain Gson turns
     * JSON numbers into Double here.
     */
    @Expose
    @SerializedName("children_ages")
    private List<Object> childrenAges = null ;

    public String getAdultQuantity ( )
    {
        return adultQuantity;
    }

    public String getChildQuantity ( )
    {
        return childQuantity;
    }

    public List<Object> getChildrenAges ( )
    {
        return childrenAges;
    }

    public void setAdultQuantity ( String adultQuantity )
    {
        this.adultQuantity = adultQuantity;
    }

    public void setChildQuantity ( String childQuantity )
    {
        this.childQuantity = childQuantity;
    }

    public void setChildrenAges ( List<Object> childrenAges )
    {
        this.childrenAges = childrenAges;
    }
}
