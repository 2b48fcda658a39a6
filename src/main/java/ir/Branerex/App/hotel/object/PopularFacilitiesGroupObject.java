/*
 * Unlike the answer-only classes, this one has setters, so it can also be built or changed in
 * code. Its id is what HotelListObject matches against a hotel's facility list, and what
 * HotelFilterInfo sends as a facility filter value.
 */
package ir.Branerex.App.hotel.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * One popular facility: its id, name and icon-font glyph. Splash fills it from the asset
 * popularfacilities.json, and a hotel of the search answer lists those it offers.
 */
public class PopularFacilitiesGroupObject implements Serializable {
    @Expose
    @SerializedName("id")
    private String id;
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("icon")
    private String icon;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }
}
