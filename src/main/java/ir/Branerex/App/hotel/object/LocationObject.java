/*
 * Gson-mapped place entry with a name, coordinates as strings, country, code and a parent
 * reference. The level field has no @Expose or @SerializedName; it is filled through setLevel, and
 * a Gson set to require @Expose skips it. Unlike the other objects here, it is not Serializable,
 * so it cannot be passed through Java serialization as it stands.
 */
package ir.Branerex.App.hotel.object;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LocationObject {
    @Expose
    @SerializedName("name")
    private String name;
    @Expose
    @SerializedName("longitude")
    private String longitude;
    @Expose
    @SerializedName("latitude")
    private String latitude;
    @Expose
    @SerializedName("country")
    private String country;
    @Expose
    @SerializedName("code")
    private String code;
    @Expose
    @SerializedName("parent")
    private String parent;


    /**
     * Holds a level set by the caller through setLevel, with no value read from the JSON.
     */
    private int level;

    public String getCode() {
        return code;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getParent() {
        return parent;
    }

    public void setParent(String parent) {
        this.parent = parent;
    }

    public int getLevel() {
        return level;
    }
}
